package MyView;

import android.content.Context;
import android.graphics.PointF;
import android.widget.ImageView;

/**
 * The image that flies into the shopping cart: an ObjectAnimator drives its "mPointF" property
 * along a curve, and each point moves the view there.
 */
public class MoveImageView extends ImageView {

    public MoveImageView(Context context) {
        super(context);
    }

    public void setMPointF(PointF pointF) {
        setX(pointF.x);
        setY(pointF.y);
    }
}
