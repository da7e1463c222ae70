/*
 * Returns the View held in evalution_view as this platform Fragment's content; nothing is inflated
 * and the inflater, container and saved state go unused.
 */
package Fragments.MerchantsFragments_child;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
* 店铺评论
*/

public class EvaluationFragment extends Fragment {
    private View evalution_view;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return evalution_view;
    }
}
