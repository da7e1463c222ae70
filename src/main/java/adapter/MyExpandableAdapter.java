/*
 * Builds a two-level category list in which each group row shows a name from list_parent. A group
 * has zero or one child, depending on whether list_child holds an array under the group index
 * written as a string ("0", "1", ...). That single child is a MyGridView filled by a fresh
 * MyAdapter_pop over the array. Tapping a grid cell opens Goods_kindActivity with a class_id extra
 * built from the cell's id.
 */
package adapter;

import MyView.MyGridView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.example.tanbo.activity.Goods_kindActivity;
import com.example.tanbo.fzt.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Category pop-up: a group per second-level category, and under it one child, a grid of its
 * sub-categories (MyAdapter_pop). Tapping one lists its goods. The children are keyed by the group
 * index as a string.
 */
public class MyExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> list_parent;
    private Map<String, JSONArray> list_child;
    private LayoutInflater inflater;

    public MyExpandableAdapter(Context context, List<String> list_parent, Map<String, JSONArray> list_child) {
        this.context = context;
        this.list_parent = list_parent;
        this.list_child = list_child;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return list_parent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The one child is the whole sub-category grid. The count is 0 when no array is stored
        // under the key and 1 otherwise; for example, groupPosition 2 looks up key "2".
        return list_child.get("" + groupPosition) == null ? 0 : 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return list_parent.get(groupPosition);
    }

    @Override
    public JSONArray getChild(int groupPosition, int childPosition) {
        // childPosition is ignored, since the only child is the full array of the group.
        return list_child.get("" + groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not reported as stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_expandlist_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pop_expandlist_child, parent, false);
        }
        MyGridView gridView = (MyGridView) convertView;
        // A new MyAdapter_pop and a new click listener are set on each call, even for a recycled
        // convertView, so the grid always shows the group being bound. The adapter is final so the
        // listener can read it.
        final MyAdapter_pop adapter = new MyAdapter_pop(context, getChild(groupPosition, childPosition));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item makes the tap do nothing.
                JSONObject item = (JSONObject) adapter.getItem(position);
                if (item != null) {
                    // The extra is an expression, not a bare id: for item id 15 it is
                    // "INSTR(`class_id`,15)", passed as is to Goods_kindActivity.
                    context.startActivity(new Intent(context, Goods_kindActivity.class).putExtra("class_id", "INSTR(`class_id`," + item.optInt("id") + ")"));
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
