/*
 * Hands back the View stored in map_view as this platform Fragment's content, inflating nothing
 * and ignoring the inflater, container and saved state.
 */
package Fragments.MerchantsFragments_child;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
* 商家地址
*/

public class MapFragment extends Fragment{
    private View map_view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return map_view;
    }
}
