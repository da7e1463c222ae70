/*
 * Builds its views in code: a centred row holding a small spinner and a column with the hint line
 * and the time line, placed at the bottom of the frame. setState is the one place the hint and the
 * spinner change. Each label setter stores its text and re-applies the current state, so the
 * change shows at once. The header flag picks the default labels and decides whether the time line
 * can ever appear.
 */
package pulldown;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The strip above (header) or below (footer) a pull-to-refresh view: a spinner while refreshing,
 * one hint per state and, on the header, the last-updated time. It also takes the label setters
 * of PelvaNia.ILoadingLayout, so the grid's loading-layout proxy is this same strip.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout, PelvaNia.ILoadingLayout {

    /**
     * Fixed at construction; it picks the pull, release and refreshing texts and whether
     * setLastUpdatedLabel has any effect.
     */
    private final boolean header;
    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView tv_hint;
    private final TextView tv_time;
    private CharSequence pullLabel, releaseLabel, refreshingLabel;
    private State state = State.NONE;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        this.header = header;
        pullLabel = header ? "下拉可以刷新" : "上拉加载更多";
        releaseLabel = header ? "松开后刷新" : "松开后加载";
        refreshingLabel = header ? "正在刷新..." : "正在加载...";
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        // This 60dp minimum is what getContentSize reports before the first layout, so the owner
        // has a refresh threshold before the strip is ever measured.
        content.setMinimumHeight(dp(60));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(dp(10), 0, 0, 0);
        tv_hint = new TextView(context);
        tv_hint.setTextColor(Color.DKGRAY);
        tv_time = new TextView(context);
        tv_time.setTextColor(Color.GRAY);
        tv_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_time.setVisibility(View.GONE);
        texts.addView(tv_hint);
        texts.addView(tv_time);
        content.addView(texts);
        // Bottom gravity keeps the content against the strip's lower edge, so a partly opened
        // strip shows the lower part of its content first.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Leaves state at RESET rather than NONE and fills the hint with the pull label.
        setState(State.RESET);
    }

    private int dp(int v) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. For example, density 2.0
        // turns 60 into 120, and density 1.5 turns 10 into 15.5, which becomes 15.
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Height the strip needs to show completely (its content's minimum before the first layout). */
    @Override
    public int getContentSize() {
        // Before layout getHeight() is 0, so the 60dp minimum is used; afterwards the measured
        // height counts if it is larger, for example with bigger text.
        return Math.max(content.getHeight(), content.getMinimumHeight());
    }

    @Override
    public void onPull(float scaleOfLayout) {
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void setState(State state) {
        this.state = state;
        // The spinner is visible only in REFRESHING.
        progressBar.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
        switch (state) {
            case RELEASE_TO_REFRESH:
                tv_hint.setText(releaseLabel);
                break;
            case REFRESHING:
                tv_hint.setText(refreshingLabel);
                break;
            case NO_MORE_DATA:
                tv_hint.setText("没有更多数据了");
                break;
            // Every other state, including RESET, PULL_TO_REFRESH and NONE, shows the pull label.
            default:
                tv_hint.setText(pullLabel);
        }
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // Footers ignore this call. A null or empty label hides the line, even though its text is
        // still set with the "最后更新：" prefix.
        if (header) {
            tv_time.setText("最后更新：" + label);
            tv_time.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
        progressBar.setIndeterminateDrawable(imageDrawable);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
        // Re-applying the current state makes the new text visible at once if it is the label now
        // on screen.
        setState(state);
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
        setState(state);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
        setState(state);
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        tv_hint.setTypeface(tf);
        tv_time.setTypeface(tf);
    }
}
