/*
 * Backs an address picker list with a string array and highlights the row at clickPosition.
 * Colours depend on flag: 1 and 2 each choose a pair of selected and unselected backgrounds. Each
 * row shows only the text before the first comma of its entry. changePosition moves the highlight
 * and redraws the list.
 */
package adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

public class Fzt_MainAddress_Adpter extends ArrayAdapter<String> {
    private String[] list;
    private int flag;
    private LayoutInflater layout;
    /**
     * Starts at 0, so the first row is highlighted until changePosition is called.
     */
    private int clickPosition = 0;
    private Context context;

    /**
     * The array is also passed to the superclass, but getItem and getCount read the local field
     * directly.
     */
    public Fzt_MainAddress_Adpter(@NonNull Context context, @LayoutRes int resource, @NonNull String[] objects, int flag) {
        super(context, resource, objects);
        this.context = context;
        list = objects;
        this.flag = flag;
        layout = LayoutInflater.from(context);
    }

    @Nullable
    @Override
    public String getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return list.length;
    }

    public void changePosition(int index) {
        clickPosition = index;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layout.inflate(R.layout.main_address_pop_child, null);
            holder.tv_address = convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // With flag 1, the selected row uses address_dialog and the others
        // address_dialog_provence. With flag 2, the selected row is white and the others use
        // address_dialog. Any other flag leaves the background as it was.
        if (clickPosition == position) {
            if (flag == 1) {
                holder.tv_address.setBackgroundColor(ContextCompat.getColor(context, R.color.address_dialog));
            } else if (flag == 2) {
                holder.tv_address.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
        } else {
            if (flag == 1) {
                holder.tv_address.setBackgroundColor(ContextCompat.getColor(context, R.color.address_dialog_provence));
            } else if (flag == 2) {
                holder.tv_address.setBackgroundColor(ContextCompat.getColor(context, R.color.address_dialog));
            }
        }
        try {
            // "A,B" shows "A", and a string without a comma shows whole. A null entry throws, so
            // position 3 would then show "3".
            holder.tv_address.setText(list[position].split(",")[0]);
        } catch (Exception e) {
            holder.tv_address.setText(position + "");
        }
        return convertView;
    }

    class ViewHolder {
        TextView tv_address;
    }
}
