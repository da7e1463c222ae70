/*
 * Keeps one Matrix from bitmap pixels to view coordinates. Gestures post-scale or post-translate
 * it, and fitToFrame then re-centres the frame and enlarges or shifts the picture until it covers
 * the frame again. onDraw paints through that matrix and shades around the frame, and getOutput
 * maps the frame back through the inverse matrix to pick bitmap pixels. The builder setters must
 * run before initialize, which decodes the file and creates the zoom detector.
 */
package MyView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Crops a picture: a frame of the chosen aspect stays in the middle of the view, and the picture
 * under it is moved with one finger and zoomed with two; it never leaves a gap inside the frame.
 * getOutput cuts out what lies inside the frame, at the chosen output size.
 * Use: of(uri).withAspect(w, h).withOutputSize(w, h).initialize(context).
 */
public class CropView extends View {

    private Uri source;
    /**
     * The aspect defaults to 1:1; an output size of 0 means no down-sampling on decode and no
     * rescaling of the result.
     */
    private int aspectX = 1, aspectY = 1;
    private int outputX, outputY;
    /**
     * Null until initialize; drawing and touch handling do nothing until it is set.
     */
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x99 black dims everything outside the frame.
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2);
    }

    public CropView of(Uri source) {
        this.source = source;
        return this;
    }

    public CropView withAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    public CropView withOutputSize(int x, int y) {
        outputX = x;
        outputY = y;
        return this;
    }

    /** Loads the picture, scaled down on decoding to at most twice the output size. */
    public void initialize(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the image bounds into options; no pixels are decoded.
        BitmapFactory.decodeFile(source.getPath(), options);
        int sample = 1;
        // Doubles the sample while the halved width still stays at least twice the output width:
        // 4000 px wide with output 500 gives 2 (2000 ≥ 1000), then 4 (1000 ≥ 1000), then stops at
        // 8 (500), so the image decodes 1000 px wide.
        while (outputX > 0 && options.outWidth / (sample * 2) >= outputX * 2) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Zooming out past the frame is undone here, because fitToFrame scales the picture
                // back up until it covers the frame.
                fitToFrame();
                return true;
            }
        });
        // Before the view has a size this uses the bitmap's size, and onSizeChanged places the
        // frame again later.
        fitToFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize discards the earlier pan and zoom and fits again from the bitmap's natural
        // size.
        matrix.reset();
        fitToFrame();
    }

    /** Places the frame and keeps the picture covering it. */
    private void fitToFrame() {
        if (bitmap == null) {
            return;
        }
        float w = getWidth() > 0 ? getWidth() : bitmap.getWidth();
        float h = getHeight() > 0 ? getHeight() : bitmap.getHeight();
        float frameW = w * 0.9f;
        float frameH = frameW * aspectY / aspectX;
        // If 90% of the width would make the frame too tall, its height is capped instead: a
        // 1000x800 view at 1:1 gives 900 → 720, so the frame is 720x720.
        if (frameH > h * 0.9f) {
            frameH = h * 0.9f;
            frameW = frameH * aspectX / aspectY;
        }
        frame.set((w - frameW) / 2, (h - frameH) / 2, (w + frameW) / 2, (h + frameH) / 2);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        // The larger of the two ratios makes the picture cover the frame on both axes; values at
        // or below 1 are skipped, so this only ever enlarges.
        float scale = Math.max(frame.width() / image.width(), frame.height() / image.height());
        if (scale > 1) {
            matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
        }
        // Shifts the picture so no edge lies inside the frame: image.left 60 with frame.left 50
        // gives dx = -10; otherwise the right edge is checked the same way, and covering needs no
        // shift.
        float dx = image.left > frame.left ? frame.left - image.left : Math.max(0, frame.right - image.right);
        float dy = image.top > frame.top ? frame.top - image.top : Math.max(0, frame.bottom - image.bottom);
        matrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        // Four non-overlapping bands (above, below, left, right) shade everything but the frame.
        canvas.drawRect(0, 0, getWidth(), frame.top, shade);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shade);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shade);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shade);
        canvas.drawRect(frame, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The detector sees every event first, so it can tell when a pinch is in progress.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning stops during a pinch, but the last position is still updated, so the
                // picture does not jump when the pinch ends.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    fitToFrame();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of the fingers lifts, tracking continues from another pointer so the
                // next pan step starts where that finger is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
        }
        return true;
    }

    /** The part of the picture inside the frame, at the output size when one was given. */
    public Bitmap getOutput() {
        Matrix inverse = new Matrix();
        // The inverse maps the frame from view coordinates back into bitmap pixels.
        matrix.invert(inverse);
        RectF area = new RectF(frame);
        inverse.mapRect(area);
        int left = Math.max(0, Math.round(area.left));
        int top = Math.max(0, Math.round(area.top));
        // Rounding can reach one pixel past the bitmap, so the size is clamped to what remains
        // from left and top.
        int width = Math.min(bitmap.getWidth() - left, Math.round(area.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(area.height()));
        // createBitmap rejects zero sizes, hence the floor of 1.
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
        if (outputX > 0 && outputY > 0) {
            // Scales to the exact output size; the result stretches if that size's ratio differs
            // from the frame's aspect.
            return Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        return cropped;
    }
}
