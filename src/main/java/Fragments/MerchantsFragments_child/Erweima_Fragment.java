/*
 * Gives the platform Fragment framework the View held in erweima_view as its content; onCreateView
 * inflates nothing itself and ignores its inflater, container and saved state.
 */
package Fragments.MerchantsFragments_child;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
* 店铺二维码
*/

public class Erweima_Fragment extends Fragment{
    private View erweima_view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return erweima_view;
    }

}
