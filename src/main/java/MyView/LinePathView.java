/*
 * Keeps finished strokes in an off-screen bitmap and the stroke under the finger in a Path, and
 * onDraw paints the bitmap with the live path on top. When the finger lifts, the path is drawn
 * into the bitmap and reset, so the bitmap alone holds the picture that save writes out. Finger
 * movement raises the touched flag, and clear or a size change lowers it.
 */
package MyView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A signature pad: the finger draws black strokes on white. It knows whether anything has been
 * drawn since the last clear, and saves the drawing as a PNG.
 */
public class LinePathView extends View {

    private static final int BACKGROUND = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private float lastX, lastY;
    private boolean touched;

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size replaces the bitmap with a blank white one, so anything drawn before is
        // dropped and touched is reset.
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.drawColor(BACKGROUND);
        touched = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control and the midpoint to the new point is the end,
                // which gives a smooth curve through the touch samples instead of straight
                // segments.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                touched = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (cacheCanvas != null) {
                    cacheCanvas.drawPath(path, paint);
                }
                path.reset();
                break;
        }
        // Stored after the switch so the next MOVE curves from this event's position; DOWN also
        // sets it for the first MOVE.
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true for every action, DOWN included, keeps the following MOVE and UP events
        // coming to this view.
        return true;
    }

    public void clear() {
        if (cacheCanvas != null) {
            cacheCanvas.drawColor(BACKGROUND);
        }
        path.reset();
        touched = false;
        invalidate();
    }

    /** Whether anything has been drawn since the pad was cleared. */
    public boolean getTouched() {
        return touched;
    }

    /**
     * Writes the drawing to path as a PNG. With clearBlank, the picture is cut down to the drawn
     * strokes plus blank pixels of margin on each side.
     */
    public void save(String path, boolean clearBlank, int blank) throws IOException {
        // cutToStrokes returns the cache bitmap itself when no pixel differs from white, so a
        // blank pad is saved at full size.
        Bitmap bitmap = clearBlank ? cutToStrokes(cacheBitmap, blank) : cacheBitmap;
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    private static Bitmap cutToStrokes(Bitmap bitmap, int blank) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        int left = width, right = -1, top = height, bottom = -1;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                // Any pixel that is not exactly opaque white counts as ink, including the
                // anti-aliased grey at stroke edges.
                if (row[x] != BACKGROUND) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        // The margin is clamped to the bitmap: strokes spanning x 40 to 120 with blank 10 on a
        // bitmap 200 wide give left 30, right 130 and a width of 101.
        left = Math.max(0, left - blank);
        top = Math.max(0, top - blank);
        right = Math.min(width - 1, right + blank);
        bottom = Math.min(height - 1, bottom + blank);
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
