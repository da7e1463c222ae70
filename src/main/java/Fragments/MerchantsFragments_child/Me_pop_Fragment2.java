/*
 * Builds the same two-level category browser for the "mark='shops'" type reply, always fetching
 * over the network with no cache. onCreateView inflates the views, then runs initData, which binds
 * an adapter to empty collections, and setCallBack, and then requests the tabs. addType adds each
 * tab, selects the first one and requests its subgroups with "parent_id=<id>". A single shared
 * callBack receives every subgroup reply and appends the groups to list_parent and list_child,
 * which a tab click clears first. id and lastPosition track the selected tab for the click
 * handlers.
 */
package Fragments.MerchantsFragments_child;

import Fragments.MerchantFragment;

import MyView.MyToast;

import Utils.GetTypeInterface;
import Utils.MyCallBack;

import adapter.MyExpandableAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.Goods_kindActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺分类列表展示
 */
public class Me_pop_Fragment2 extends Fragment implements View.OnClickListener {

    private View view;
    private ExpandableListView store_fragment_pop_type_exListView;
    private RelativeLayout fzt_storePop_relayout_title;

    /**
     * The one callback used for every subgroup request; setCallBack creates it, and onCreateView
     * calls setCallBack before the tab request, so addType never passes null.
     */
    private MyCallBack callBack;

    /**
     * Group children keyed by group index string; these same instances are bound to the adapter in
     * initData, so they are cleared and refilled, never replaced.
     */
    private Map<String, JSONArray> list_child;
    private List<String> list_parent;
    /**
     * Created in initData before any data arrives, so the click handler and the callback can use
     * it without a null check.
     */
    private MyExpandableAdapter adapter;
    private LinearLayout layout_addType;
    private TextView tv_type;
    private JSONArray jsonArray;

    /**
     * Index in layout_addType of the highlighted tab; it starts at 0 because the first tab added
     * is highlighted.
     */
    private int lastPosition = 0;
    /**
     * Id of the selected tab for the subgroup query and the Goods_kindActivity extra; it is -1
     * until the first tab is added.
     */
    private int id = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.store_fragment_pop_type, null);
        layout_addType = view.findViewById(R.id.layout_addType);
        tv_type = view.findViewById(R.id.tv_type);
        store_fragment_pop_type_exListView = view.findViewById(R.id.store_fragment_pop_type_exListView);
        // initData needs the root and the list view found above, and setCallBack must run before
        // any addType call reads callBack.
        initData();
        setCallBack();
        tv_type.setOnClickListener(this);
        // Tabs are requested with arguments 1 and 100, ordered by `sort` ascending; no cached copy
        // is read or stored.
        GetTypeInterface.getType("mark='shops'", 1, 100, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // A reply that arrives after detaching is dropped, because addType needs the
                // activity to inflate items and read resources.
                if (getActivity() == null) {
                    return;
                }
                try {
                    if (result.getInt("status") == 0) {
                        // The first element of data is the root type: its id goes to
                        // MyApplication.me_popId and its inner data array lists the tabs.
                        MyApplication.me_popId = result.getJSONArray("data").getJSONObject(0).getInt("id");
                        jsonArray = result.getJSONArray("data").getJSONObject(0).getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each tab is handed over as "title,id", which addType splits at the
                            // last comma.
                            addType(jsonArray.getJSONObject(i).getString("title") + "," + jsonArray.getJSONObject(i).getInt("id"));
                        }
                    } else {
                        MyToast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(getActivity(), "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        },"`sort` ASC");
        return view;
    }

    /**
     * Binds the adapter to the empty collections at once, so later changes only need a notify; it
     * also makes the title bar clickable.
     */
    private void initData() {
        fzt_storePop_relayout_title = view.findViewById(R.id.fzt_storePop_relayout_title);
        list_child = new HashMap<>();
        list_parent = new ArrayList<>();
        adapter = new MyExpandableAdapter(getActivity(),list_parent,list_child);
        store_fragment_pop_type_exListView.setAdapter(adapter);
        fzt_storePop_relayout_title.setOnClickListener(this);
        //传什么都不展开了
        store_fragment_pop_type_exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click keeps taps from expanding or collapsing groups; the
                // callback expands them all instead.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        new AnimationUtils();
        // Both clickable views play the bg_alpha animation before acting.
        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.tv_type:
                // The selected id goes into an INSTR expression, for example id 3 gives
                // "INSTR(`class_id`,3)"; it is -1 before any tab has loaded.
                startActivity(new Intent(getActivity(), Goods_kindActivity.class).putExtra("class_id", "INSTR(`class_id`," + id + ")"));
                break;
            case R.id.fzt_storePop_relayout_title:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // Looks up the target fragment by its class name as the tag, the same tag used
                // when it is added below.
                Fragment fragment = fm.findFragmentByTag(MerchantFragment.class.getName());
                if (fragment == null) {
                    fragment = new MerchantFragment();
                }
                if (fragment.isAdded()) {
                    transaction.hide(this).show(fragment).commit();
                } else {
                    // This fragment is only hidden, so its tabs and list remain when it is shown
                    // again.
                    transaction.hide(this).add(R.id.Fzt_main_viewpager, fragment, MerchantFragment.class.getName()).commit();
                }
                break;
        }
    }

    /**
     * Builds one tab item from "title,id" and appends it to layout_addType; the first call also
     * selects that tab and requests its subgroups.
     */
    private void addType(String s) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.store_fragment_pop_typeitem, null);
        final TextView tv = view.findViewById(R.id.store_fragment_popType_tv2);
        // Splitting at the last comma keeps commas inside titles: "A,B,7" yields the title "A,B"
        // and the id 7.
        final String title = s.substring(0, s.lastIndexOf(","));
        final int typeId = Integer.parseInt(s.substring(s.lastIndexOf(",") + 1));
        tv.setText(title);
        // The item is added only at the end of this method, so the count is 0 only while the first
        // tab is being built.
        if (layout_addType.getChildCount() == 0) {
            tv.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.themeColor4));
            tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.themeColor));
            tv_type.setText("直接进入" + title + "分类");
            id = typeId;
            // The first tab's subgroups are requested right away through the shared callback.
            GetTypeInterface.getTypeId("parent_id=" + id, 1, 100, callBack);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked item's current index in the container identifies the tab; clicking
                // the selected tab only shows a toast.
                if (((ViewGroup) view.getParent()).indexOfChild(view) == lastPosition) {
                    MyToast.makeText(getActivity(), "已处于当前类别。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    // The lists are emptied and the adapter notified first, because the callback
                    // appends to them rather than replacing them.
                    list_child.clear();
                    list_parent.clear();
                    adapter.notifyDataSetChanged();
                    tv_type.setText("直接进入" + title + "分类 >");
                    id = typeId;
                    tv.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.themeColor4));
                    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.themeColor));
                    // Resets the previous tab's colours; the cast needs each container child, the
                    // inflated item root, to be a TextView.
                    layout_addType.getChildAt(lastPosition).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                    ((TextView) layout_addType.getChildAt(lastPosition)).setTextColor(ContextCompat.getColor(getActivity(), R.color.themeColor6));
                    // lastPosition moves only after the old tab has been reset, since until here
                    // it still points at that tab.
                    lastPosition = ((ViewGroup) view.getParent()).indexOfChild(view);
                    // Every tab's request uses the same callBack, so its reply is appended to
                    // whatever the lists hold when it arrives.
                    GetTypeInterface.getTypeId("parent_id=" + id, 1, 100, callBack);
                }
            }
        });
        try {
            // Width and top margin come from dimension resources; if anything here throws, the
            // error is printed and the item is not added.
            lp.width = (int) getActivity().getResources().getDimension(R.dimen.width_160_8);
            lp.topMargin = (int) (getActivity().getResources().getDimension(R.dimen.width_2_8));
            view.setLayoutParams(lp);
            layout_addType.addView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取回调
    private void setCallBack() {
        // Kept in a field so that the first addType call and every tab click hand the same
        // instance to getTypeId.
        callBack = new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        JSONArray jsonArray_fenlei = result.getJSONArray("data");
                        for (int i = 0; i < jsonArray_fenlei.length(); i++) {
                            list_parent.add(jsonArray_fenlei.getJSONObject(i).getString("title"));
                            // Children are stored under the group's index as a string, for example
                            // the second group's data array under "1".
                            list_child.put("" + i, jsonArray_fenlei.getJSONObject(i).getJSONArray("data"));
                        }
                        // The group count comes from the adapter over the shared lists, and every
                        // group is expanded because taps cannot expand them.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            store_fragment_pop_type_exListView.expandGroup(i);
                        }
                    } else {
                        // A non-zero status shows the server's msg text and leaves the lists as
                        // they were.
                        MyToast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A failed request only shows a toast; the lists stay as they were, which is empty
                // right after a tab switch.
                MyToast.makeText(getActivity(), "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        };
    }

}
