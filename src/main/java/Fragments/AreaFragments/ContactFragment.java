/*
 * Supplies one read-only tab view by inflating the shared tab layout and setting the contact
 * string resource as its text.
 */
package Fragments.AreaFragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

/**
 * 报备详情：联系方式（只读）
 */
public class ContactFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast holds only while report_detail_tab's root is a TextView; passing false lets the
        // container attach the view itself.
        TextView view = (TextView) inflater.inflate(R.layout.report_detail_tab, container, false);
        view.setText(R.string.report_contact);
        return view;
    }
}
