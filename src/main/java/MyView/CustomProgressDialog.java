/*
 * Builds its view in code when first created: the animation drawable centred above a white
 * message. It restarts the animation each time the dialog starts.
 */
package MyView;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The loading indicator: a frame animation with a message under it, running while shown.
 */
public class CustomProgressDialog extends Dialog {

    private final String message;
    private final int animationRes;
    private ImageView image;

    public CustomProgressDialog(Context context, String message, int animationRes, int theme) {
        super(context, theme);
        this.message = message;
        this.animationRes = animationRes;
        // Taps outside do not close it; the back key still can, since the cancelable setting is
        // left as it is.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        image = new ImageView(getContext());
        image.setImageResource(animationRes);
        TextView text = new TextView(getContext());
        text.setText(message);
        text.setTextColor(Color.WHITE);
        layout.addView(image);
        layout.addView(text);
        setContentView(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only an AnimationDrawable resource animates, and any other drawable stays still.
        // Starting here rather than in onCreate runs the animation once the window is being shown.
        if (image.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) image.getDrawable()).start();
        }
    }
}
