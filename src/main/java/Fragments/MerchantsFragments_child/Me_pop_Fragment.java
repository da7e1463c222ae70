/*
 * Builds a two-level category browser: a column of top-level tabs from the "mark='products'" type
 * reply, and an expandable list of the selected tab's subgroups fetched with "parent_id=<id>".
 * Both lookups try ACache first and call GetTypeInterface only on a miss; replies with status 0
 * are stored under their query string. onCreateView builds the views, runs initData and then loads
 * the tabs. addType adds each tab and loads the first one, and tab clicks swap the list content.
 * The fields id, key and lastPosition track the selected tab and are shared by the tab click
 * handlers, keyedCallBack and getResult.
 */
package Fragments.MerchantsFragments_child;

import Fragments.MeFragment;

import MyView.MyToast;

import Utils.ACache;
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
public class Me_pop_Fragment extends Fragment implements View.OnClickListener {

    private View view;
    private ExpandableListView store_fragment_pop_type_exListView;
    private RelativeLayout fzt_storePop_relayout_title;

    /**
     * Child arrays of the shown groups, keyed by the group's position as a string ("0", "1", ...);
     * filled by getResult together with list_parent and cleared with it on a tab switch.
     */
    private Map<String, JSONArray> list_child;
    /**
     * Group titles in reply order; the title at index i belongs with the entry under key "" + i in
     * list_child.
     */
    private List<String> list_parent;
    /**
     * Created lazily by the first getResult call, so it is null until a subgroup reply has been
     * shown; the tab click handler checks for that before notifying.
     */
    private MyExpandableAdapter adapter;
    /**
     * Holds one inflated item per top-level tab; addType treats an empty container as meaning the
     * tab being added is the first one.
     */
    private LinearLayout layout_addType;
    private TextView tv_type;
    private JSONArray jsonArray;

    private ACache mCache;
    /**
     * Index in layout_addType of the highlighted tab; it starts at 0 because addType highlights
     * the first tab it adds.
     */
    private int lastPosition = 0;
    /**
     * Id of the selected tab, used in the subgroup query and in the Goods_kindActivity extra; it
     * is -1 until addType handles the first tab.
     */
    private int id = -1;

    /**
     * Cache key of the selected tab's subgroup query; keyedCallBack compares against it to decide
     * whether a reply is still current.
     */
    private String key = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.store_fragment_pop_type, null);
        layout_addType = view.findViewById(R.id.layout_addType);
        tv_type = view.findViewById(R.id.tv_type);
        store_fragment_pop_type_exListView = view.findViewById(R.id.store_fragment_pop_type_exListView);
        // initData must come after the lookups above, because it reads the inflated root and sets
        // a listener on the list view found here.
        initData();
        // The cache has to exist before any addType call, since addType reads it for the first
        // tab's subgroups.
        mCache = ACache.get(getActivity());
        tv_type.setOnClickListener(this);
        // A cached tab reply skips the network; on a miss the tabs are requested with arguments 1
        // and 100, ordered by `sort` ascending.
        if (mCache.getAsJSONObject("mark='products'") == null) {
            GetTypeInterface.getType("mark='products'", 1, 100, new MyCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    // The reply can arrive after the fragment has been detached; addType needs the
                    // activity for inflating and for resources, so a late reply is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        // Only a reply with status 0 is cached.
                        if (result.getInt("status") == 0) {
                            mCache.put("mark='products'", result, 1800);
                            // The first element of data is the root type: its id goes to
                            // MyApplication.me_popId and its own data array lists the tabs.
                            MyApplication.me_popId = result.getJSONArray("data").getJSONObject(0).getInt("id");
                            jsonArray = result.getJSONArray("data").getJSONObject(0).getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each tab is passed as "title,id", for example title Shoes with
                                // id 12 gives "Shoes,12", which addType splits at the last comma.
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
            }, "`sort` ASC");
        } else {
            try {
                // A cached reply is parsed exactly like a fresh one, and no activity check is
                // needed because onCreateView only runs while the fragment is attached.
                JSONObject result = mCache.getAsJSONObject("mark='products'");
                if (result.getInt("status") == 0) {
                    MyApplication.me_popId = result.getJSONArray("data").getJSONObject(0).getInt("id");
                    jsonArray = result.getJSONArray("data").getJSONObject(0).getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        addType(jsonArray.getJSONObject(i).getString("title") + "," + jsonArray.getJSONObject(i).getInt("id"));
                    }
                } else {
                    MyToast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Must run after the list view has been found in onCreateView; it also makes the title bar
     * clickable.
     */
    private void initData() {
        fzt_storePop_relayout_title = view.findViewById(R.id.fzt_storePop_relayout_title);
        list_child = new HashMap<>();
        list_parent = new ArrayList<>();
        fzt_storePop_relayout_title.setOnClickListener(this);
        //传什么都不展开了
        store_fragment_pop_type_exListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so groups never expand or collapse by
                // tap; getResult expands all of them instead.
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
                // Passes the selected id inside an INSTR expression, for example id 12 gives
                // "INSTR(`class_id`,12)"; before any tab has loaded the id is -1.
                startActivity(new Intent(getActivity(), Goods_kindActivity.class).putExtra("class_id", "INSTR(`class_id`," + id + ")"));
                break;
            case R.id.fzt_storePop_relayout_title:
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // Reuses the fragment tagged "MeFragment" if the manager already holds one, so
                // repeated clicks don't add new instances.
                Fragment fragment = fm.findFragmentByTag("MeFragment");
                if (fragment == null) {
                    fragment = new MeFragment();
                }
                if (fragment.isAdded()) {
                    transaction.hide(this).show(fragment).commit();
                } else {
                    // Adding it with this tag is what lets the lookup above find it next time;
                    // this fragment is only hidden, so its tabs and list stay as they are.
                    transaction.hide(this).add(R.id.Fzt_main_viewpager, fragment, "MeFragment").commit();
                }
                break;
        }
    }

    /**
     * Builds one tab item from a "title,id" string and appends it to layout_addType; the first
     * call also selects that tab and loads its subgroups.
     */
    private void addType(String s) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This local view shadows the field of the same name; the click handler below works on
        // this item view, not on the fragment's root.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.store_fragment_pop_typeitem, null);
        final TextView tv = view.findViewById(R.id.store_fragment_popType_tv2);
        // Splitting at the last comma keeps commas inside a title: "A,B,7" yields the title "A,B"
        // and the id 7.
        final String title = s.substring(0, s.lastIndexOf(","));
        final int typeId = Integer.parseInt(s.substring(s.lastIndexOf(",") + 1));
        tv.setText(title);
        // The item joins the container only at the end of this method, so the count is 0 only
        // during the first call.
        if (layout_addType.getChildCount() == 0) {
            tv.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.themeColor4));
            tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.themeColor));
            tv_type.setText("直接进入 " + title + " 分类 ");
            id = typeId;
            // Each request is tied to key, so key must be set before the request starts.
            key = "parent_id=" + id;
            // A cached subgroup reply is shown at once; otherwise the request's callback is bound
            // to the key value just set.
            if (mCache.getAsJSONObject(key) != null) {
                getResult(mCache.getAsJSONObject(key));
            } else {
                GetTypeInterface.getTypeId("parent_id=" + id, 1, 100, keyedCallBack(key));
            }
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's current index in the container identifies the tab; clicking the tab
                // that is already selected only shows a toast.
                if (((ViewGroup) view.getParent()).indexOfChild(view) == lastPosition) {
                    MyToast.makeText(getActivity(), "已处于当前类别。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    // Old groups are cleared and the adapter notified before loading, because
                    // getResult appends to these collections rather than replacing them.
                    list_parent.clear();
                    list_child.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    id = typeId;
                    tv_type.setText("直接进入" + title + "分类 >");
                    tv.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.themeColor4));
                    tv.setTextColor(ContextCompat.getColor(getActivity(), R.color.themeColor));
                    // Resets the previous tab's colours; the cast needs each container child, the
                    // root of the inflated item, to be a TextView.
                    layout_addType.getChildAt(lastPosition).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
                    ((TextView) layout_addType.getChildAt(lastPosition)).setTextColor(ContextCompat.getColor(getActivity(), R.color.themeColor6));
                    // lastPosition moves only after the old tab has been reset, since up to here
                    // it still points at that tab.
                    lastPosition = ((ViewGroup) view.getParent()).indexOfChild(view);
                    // key changes before the lookup or request, so a reply for the previously
                    // selected tab no longer matches it in keyedCallBack.
                    key = "parent_id=" + id;
                    if (mCache.getAsJSONObject(key) != null) {
                        getResult(mCache.getAsJSONObject(key));
                    } else {
                        GetTypeInterface.getTypeId("parent_id=" + id, 1, 100, keyedCallBack(key));
                    }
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

    // Caches a status 0 reply under the key of its own request, and shows the reply only if that
    // tab is still current.
    private MyCallBack<JSONObject> keyedCallBack(final String requestKey) {
        return new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // optInt with a default of -1 lets a reply without a usable status skip caching
                // instead of throwing here.
                if (result.optInt("status", -1) == 0) {
                    mCache.put(requestKey, result, 1800);
                }
                // Example: tab 5 is clicked, then tab 9 before tab 5's reply returns; that reply
                // is still cached under "parent_id=5" but not shown, since key is now
                // "parent_id=9".
                if (requestKey.equals(key)) {
                    getResult(result);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(getActivity(), "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        };
    }

    /**
     * Appends the reply's groups to list_parent and list_child, then refreshes and expands the
     * list; callers clear the collections first when switching tabs.
     */
    private void getResult(JSONObject result) {
        try {
            if (result.getInt("status") == 0) {
                JSONArray jsonArray_fenlei = result.getJSONArray("data");
                for (int i = 0; i < jsonArray_fenlei.length(); i++) {
                    list_parent.add(jsonArray_fenlei.getJSONObject(i).getString("title"));
                    // Children are stored under the group's index as a string, for example the
                    // third group's data array under "2".
                    list_child.put("" + i, jsonArray_fenlei.getJSONObject(i).getJSONArray("data"));
                }
                // The adapter is built over the shared collections on the first shown reply, so
                // later replies only need a notify.
                if (adapter == null) {
                    adapter = new MyExpandableAdapter(getActivity(), list_parent, list_child);
                    store_fragment_pop_type_exListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    store_fragment_pop_type_exListView.expandGroup(i);
                }
            } else {
                // A non-zero status shows the server's msg text and leaves the list as it was,
                // which is empty after a tab switch.
                MyToast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
