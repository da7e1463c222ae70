/*
 * Drives a list of member rows from a list of strings. The strings set only the row count, because
 * getView writes no text into a row. Each row has a menu layout that slides in from the right when
 * its menu icon is tapped, and a call layout that opens the phone dialer. The menu layout's view
 * tag stores, as a string, the position whose menu was opened. Each rebind compares that tag with
 * the row's position to decide whether the menu is visible or hidden.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.List;

public class Fzt_Diamond_MyMember_Adapter extends BaseAdapter {
    private List<String> list;
    private LayoutInflater linearLayout;
    private Context context;
    /**
     * Holds -1 and is not read anywhere in this class.
     */
    private int choosePositio = -1;


    public Fzt_Diamond_MyMember_Adapter(Context context, List<String> list) {
        this.list = list;
        this.context = context;
        linearLayout = LayoutInflater.from(context);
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
        // Final alias of the holder for the click listener below, so the listener always acts on
        // the views of the row it was bound with.
        final Fzt_Diamond_MyMember_Adapter.ViewHolder clickHolder;
        Fzt_Diamond_MyMember_Adapter.ViewHolder holder;
        if (convertView == null) {
            holder = new Fzt_Diamond_MyMember_Adapter.ViewHolder();
            // Inflated with a null parent, so the row's own layout parameters come from the list
            // when it is attached.
            convertView = linearLayout.inflate(R.layout.fzt_mymember_item, null);
            holder.fzt_me_layout_myMember_layout_menu = convertView.findViewById(R.id.fzt_me_layout_myMember_layout_menu);
            holder.fzt_me_layout_myMember_layout_call = convertView.findViewById(R.id.fzt_me_layout_myMember_layout_call);
            holder.fzt_me_layout_myMember_layout_edit = convertView.findViewById(R.id.fzt_me_layout_myMember_layout_edit);
            holder.fzt_myMember_img_userPic = convertView.findViewById(R.id.fzt_me_layout_myMember_img_userPic);
            holder.fzt_myMember_img_menu = convertView.findViewById(R.id.fzt_me_layout_myMember_img_menu);
            holder.fzt_myMember_tv_userName = convertView.findViewById(R.id.fzt_me_layout_myMember_tv_userName);
            holder.fzt_myMember_tv_memberLevel = convertView.findViewById(R.id.fzt_me_layout_myMember_tv_memberLevel);

            clickHolder = holder;
            // Storing the holder on the row lets a recycled row skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            clickHolder = holder = (Fzt_Diamond_MyMember_Adapter.ViewHolder) convertView.getTag();
        }
        // The tag travels with a recycled view. The menu shows only when the stored position
        // string equals this row's position, e.g. tag "3" at position 3, and stays hidden for
        // every other position.
        if (holder.fzt_me_layout_myMember_layout_menu.getTag() != null && holder.fzt_me_layout_myMember_layout_menu.getTag().equals(position + "")) {
            holder.fzt_me_layout_myMember_layout_menu.setVisibility(View.VISIBLE);
        } else {
            holder.fzt_me_layout_myMember_layout_menu.setVisibility(View.INVISIBLE);
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                // Every tapped view, whichever of the three it is, first plays the bg_alpha
                // animation before the switch picks an action.
                v.startAnimation(animationUtils.loadAnimation(context, R.anim.bg_alpha));
                switch (v.getId()) {
                    case R.id.fzt_me_layout_myMember_img_menu:
                        // Records this position on the menu layout so later rebinds of the same
                        // position keep it visible.
                        clickHolder.fzt_me_layout_myMember_layout_menu.setTag(position + "");
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            // The menu becomes visible only once the slide-in ends, and
                            // clearAnimation drops the finished animation from the view.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                clickHolder.fzt_me_layout_myMember_layout_menu.setVisibility(View.VISIBLE);
                                clickHolder.fzt_me_layout_myMember_layout_menu.clearAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        clickHolder.fzt_me_layout_myMember_layout_menu.startAnimation(animation);
                        break;
                    case R.id.fzt_me_layout_myMember_layout_call:
                        // ACTION_DIAL only opens the dialer with the number filled in and places
                        // no call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "00000000000"));
                        // The new-task flag lets startActivity run from a context that is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                }
            }
        };
        // The listeners are set again on every bind so that a recycled row captures the current
        // position and holder.
        holder.fzt_me_layout_myMember_layout_edit.setOnClickListener(onClickListener);
        holder.fzt_me_layout_myMember_layout_call.setOnClickListener(onClickListener);
        holder.fzt_myMember_img_menu.setOnClickListener(onClickListener);

        return convertView;
    }

    class ViewHolder {
        private LinearLayout fzt_me_layout_myMember_layout_menu, fzt_me_layout_myMember_layout_call, fzt_me_layout_myMember_layout_edit;
        private ImageView fzt_myMember_img_userPic, fzt_myMember_img_menu;
        private TextView fzt_myMember_tv_userName, fzt_myMember_tv_memberLevel;
    }
}
