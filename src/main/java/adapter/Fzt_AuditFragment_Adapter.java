/*
 * List adapter that shows one row per string with a checkable tick, keeping each row's selection
 * in list_isCheaked, which runs parallel to list by index. The constructor and
 * notifyDataSetChanged append false flags until the flags cover every string. allChoose sets every
 * flag to the opposite of isAll and redraws. getView restores each row's tick from its flag and
 * binds a click listener that toggles both the view and the flag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

public class Fzt_AuditFragment_Adapter extends BaseAdapter{
    private Context context;
    private LayoutInflater linearLayout;
    private List<String> list;
    /**
     * Entries are only ever appended, never removed, so this list is at least as long as list
     * after construction or notifyDataSetChanged.
     */
    private List<Boolean> list_isCheaked = new ArrayList<>();

    /**
     * isAll records the direction of the last allChoose, not the actual state; per-row taps do not
     * change it.
     */
    private boolean isAll = false;//默认全选按钮为false

    public Fzt_AuditFragment_Adapter(Context context,List<String> list) {

        this.list=list;
        this.context=context;
        /**
         * 循环遍历，初始话选中为否
         */
        for(int i=0;i<list.size();i++){
            list_isCheaked.add(false);
        }

        this.linearLayout=LayoutInflater.from(context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Example: with 3 flags and 5 strings, two false flags are appended, so getView's
        // get(position) has an entry for every row.
        for(int i=list_isCheaked.size();i<list.size();i++){
            list_isCheaked.add(false);
        }
    }

    public void allChoose() {
        // isAll is assigned inside the loops, so with no flags it keeps its old value.
        if (isAll){
            for (int i=0;i<list_isCheaked.size();i++){
                list_isCheaked.set(i,false);
                isAll = false;
            }
        }
        else {
            for (int i=0;i<list_isCheaked.size();i++){
                list_isCheaked.set(i,true);
                isAll = true;
            }
        }
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final ViewHolder holder1;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = linearLayout.inflate(R.layout.fzt_audit_fragment_item,null);

            holder.fzt_me_layout_bussinessManage_relayout_modify = (RelativeLayout)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_relayout_modify);
            holder.fzt_me_layout_bussinessManage_relayout_delete = (RelativeLayout)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_relayout_delete);
            holder.fzt_me_layout_bussinessManage_img_right = (CheckedTextView)convertView.findViewById(R.id.fzt_me_layout_bussinessManage_img_right);


            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }


        // Recycled views carry the previous row's tick, so the flag must be applied on every bind.
        if (list_isCheaked.get(position)) {
            holder.fzt_me_layout_bussinessManage_img_right.setChecked(true);
        }
        else {
            holder.fzt_me_layout_bussinessManage_img_right.setChecked(false);
        }

        holder1 = holder;
        // A new listener is made on each bind so that it captures this row's position and holder.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                Animation animation = AnimationUtils.loadAnimation(context,R.anim.bg_alpha);
                v.startAnimation(animation);
                switch (v.getId()){

                    case R.id.fzt_me_layout_bussinessManage_img_right://选中或者取消
                        // The view's checked state was just synced from the flag above, so
                        // toggling it keeps the two in step.
                        if (holder1.fzt_me_layout_bussinessManage_img_right.isChecked()) {
                            holder1.fzt_me_layout_bussinessManage_img_right.setChecked(false);
                            list_isCheaked.set(position,false);
                        }else {
                            holder1.fzt_me_layout_bussinessManage_img_right.setChecked(true);
                            list_isCheaked.set(position,true);
                        }

                        break;
                    // Delete and modify clicks only play the bg_alpha tap animation.
                    case R.id.fzt_me_layout_bussinessManage_relayout_delete:


                        break;

                    default:
                        break;
                }
            }
        };

        // All three views share one listener, which dispatches on the clicked view's id.
        holder.fzt_me_layout_bussinessManage_img_right.setOnClickListener(click);
        holder.fzt_me_layout_bussinessManage_relayout_delete.setOnClickListener(click);
        holder.fzt_me_layout_bussinessManage_relayout_modify.setOnClickListener(click);


        return convertView;
    }

    class ViewHolder {
        private RelativeLayout fzt_me_layout_bussinessManage_relayout_modify,fzt_me_layout_bussinessManage_relayout_delete;
        private CheckedTextView fzt_me_layout_bussinessManage_img_right;//右侧全选按钮（如果是编辑，则显示为全选按钮）
    }

}
