package MyView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round avatar of the transfer screen; the same round image as CircleImageView.
 */
public class MyImageviews extends CircleImageView {

    public MyImageviews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
