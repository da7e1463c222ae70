package adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.List;

/**
 * Review rows that hold only the text of each review, in the review row layout.
 */
public class Fzt_evaluation_Adapter extends GridAdapter {

    public Fzt_evaluation_Adapter(Activity activity, List<String> list) {
        super(activity, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pl_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(list.get(position));
        return convertView;
    }
}
