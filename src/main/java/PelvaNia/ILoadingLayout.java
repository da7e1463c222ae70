package PelvaNia;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Lets callers restyle a pull-to-refresh loading layout: one drawable shown above the text, one
 * label for each state (pull, release, refreshing), a last-updated line, and one typeface applied
 * to every label.
 */
public interface ILoadingLayout {

    /**
     * Set the Drawable to display above the text.
     * 
     * @param imageDrawable - Drawable to display
     */
    public void setLoadingDrawable(Drawable imageDrawable);

    /**
     * Set the text to display when in the pull-to-refresh state.
     * 
     * @param pullLabel - Text to display
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text to display when pull-to-refresh is in the 'refreshing'
     * state.
     * 
     * @param refreshingLabel - Text to display
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the text to display when the pull-to-refresh is in the 'release to
     * refresh' state.
     * 
     * @param releaseLabel - Text to display
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * set the last updated text for this loading layout.
     * 
     * @param label - Text to display
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * Set's the Typeface that all labels should be displayed with.
     * 
     * @param tf - Typeface to use.
     */
    public void setTextTypeface(Typeface tf);
}
