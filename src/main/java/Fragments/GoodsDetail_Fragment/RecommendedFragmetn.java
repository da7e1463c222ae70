/*
 * Shows recommended goods in a grid, built from a JSON array string passed in the "json" argument
 * through StateFragment_addAdapter. When that argument is missing, a network-failure toast is
 * shown and the grid stays empty. A parse error also leaves the grid without an adapter.
 */
package Fragments.GoodsDetail_Fragment;

import MyView.MyGridView;
import MyView.MyToast;

import adapter.StateFragment_addAdapter;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

import org.json.JSONArray;
import org.json.JSONException;

public class RecommendedFragmetn extends Fragment {
    private View view;
    private MyGridView recommended_grid;
    private StateFragment_addAdapter adapter2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recommended_fragment, null);
        recommended_grid = (MyGridView) view.findViewById(R.id.recommended_grid);
        // Arguments are expected to be set, because getArguments is used without a null check.
        if (getArguments().getString("json")!=null) {
            try {
                JSONArray jsonArray = new JSONArray(getArguments().getString("json"));
                adapter2 = new StateFragment_addAdapter(getActivity(), jsonArray);
                recommended_grid.setAdapter(adapter2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            // 数据未加载时提示
            MyToast.makeText(getActivity(), ",由于网络原因，导致数据未加载完成，请稍后重试。",Toast.LENGTH_SHORT,2).show();
        }
        return view;
    }
}
