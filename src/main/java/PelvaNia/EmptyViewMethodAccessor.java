package PelvaNia;

import android.view.View;

/**
 * Allows callers to set the empty view on the Pull-to-Refresh View.
 */
public interface EmptyViewMethodAccessor {

    /**
     * setEmptyView of the Pull-to-Refresh View.
     */
    public void setEmptyView(View emptyView);

    /**
     * setEmptyViewInternal of the Pull-to-Refresh View.
     */
    public void setEmptyViewInternal(View emptyView);

}
