/*
 * Backs a grid whose cells are single TextViews, one for each string in the list. getView casts
 * the inflated root itself to TextView, so the root of grid_text_item must be a TextView.
 * Subclasses reuse the protected list and inflater and override getView with their own layouts.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.List;

/**
 * Text cells of a grid, e.g. the money types above the fund details.
 */
public class GridAdapter extends BaseAdapter {
    protected List<String> list;
    protected LayoutInflater inflater;

    public GridAdapter(Context context, List<String> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the cell the parent's layout params
            // without adding it yet.
            convertView = inflater.inflate(R.layout.grid_text_item, parent, false);
        }
        ((TextView) convertView).setText(list.get(position));
        return convertView;
    }
}
