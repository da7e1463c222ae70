/*
 * Shows a paged, pull-to-refresh list of area statistics records fetched by a signed POST, with a
 * header view that shows the money total and the filter currently applied. onCreate builds the
 * views, scollViewss attaches the header and adapter, and update installs the refresh listener and
 * starts the first load through getOrder. The fields list, page, first and jsonObject are shared
 * between the refresh callbacks and the network callbacks. The search dialog from showGetData2
 * replaces jsonObject and reloads from page 1. The province/city/county pickers read address JSON
 * cached in SharedPreferences and must be opened in that order.
 */
package galmezo.activity;

import MyView.Area_Order;
import MyView.MyPopupDialogWindow;
import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_DoOrder_Manege_Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pulldown.PullDowntools;
import pulldown.PullToRefreshBase;
import pulldown.PullToRefreshListView;

/**
 * 划区统计页面
 */

public class DoOderManageActivity extends BaseActivity implements View.OnClickListener {


    private PullToRefreshListView fzt_doOrder_manage_pulltoRefresh;
    private Fzt_DoOrder_Manege_Adapter fzt_offLine_oder_Adapter;
    private View view_head;
    private RelativeLayout fzt_doOrder_relayout_serch, fzt_basicinformatin_relayout__city, fzt_doOrder_relayout_notice, fzt_doOrder_relayout_title, fzt_basicinformatin_relayout_province, fzt_basicinformatin_relayout_county;
    private TextView tv_type, tv_address, tv_time, tv_money, tv_key, tv_total, fzt_doOrder_tv_delete, fzt_basicinformatin_tv_privence, fzt_basicinformatin_tv_city, fzt_basicinformatin_tv_county;
    /**
     * jsonObject is the filter sent as "data" and signed; it stays null until getOrder seeds it
     * with {"type": type} or the dialog replaces it. jsonArray maps province key to name,
     * jsonArray_city maps province key to a map of cities, and jsonArray_country maps city key to
     * a map of counties.
     */
    private JSONObject jsonObject, jsonArray, jsonArray_city, jsonArray_country;
    private DisplayMetrics dm;
    private ListView listView;
    /**
     * first is 1 while the next non-empty response should be treated as page one, which rebuilds
     * the header labels; getOrder sets it to 2 after that. page is the page number sent, reset to
     * 1 on pull-down, raised on pull-up and lowered again if that request fails.
     */
    private int first = 1;
    private int page = 1;
    /**
     * The adapter holds this same list, so appending to it and calling notifyDataSetChanged is how
     * new rows appear.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * Entries have the form "name,key": split(",")[0] is the label shown, and split(",")[1] is the
     * key into the next level's map. For example, key "11" with name "A" is stored as "A,11".
     */
    private List<String> list_address = new ArrayList<>();
    private List<String> list_address_city = new ArrayList<>();
    private List<String> list_address_county = new ArrayList<>();
    private MyPopupDialogWindow popupwindow;
    private SharedPreferences preferences_address;
    private MyPopupwindow popupwindow2;
    /**
     * Each position_ field is an index into the matching list_address list. chooseAddress records
     * the deepest level picked (0 none, 1 province, 2 city, 3 county), and onClick uses it to
     * block the city picker before a province and the county picker before a city.
     */
    private int position_provence = -1, position_city = -1, postion_country = -1, chooseAddress = 0, state = 0;
    private MyPopupwindow.Listener listener2;
    private MyPopupDialogWindow.Listener listener;
    private String privence, city, county;
    private Area_Order.Onclick onclick_notice;
    private Area_Order dialog_notice;
    private TextView tv_members, tv_modify;
    /**
     * type is used only to seed jsonObject when it is null and as the fallback in optString, so
     * after the dialog supplies a filter, that filter's own "type" decides the labels.
     */
    private String type = "shops";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_oder_manage);
        // dm is kept for showGetData2, which sizes the dialog from the screen height.
        dm = getResources().getDisplayMetrics();
        initView();
    }

    private void initView() {

        // The header is inflated with no parent and is not part of the content view. Its widgets
        // must therefore be found through view_head, and this has to happen before scollViewss
        // adds the header and starts the first load that writes to them.
        view_head = LayoutInflater.from(this).inflate(R.layout.fzt_dooder_manage_header, null);
        fzt_doOrder_relayout_serch = (RelativeLayout) findViewById(R.id.fzt_doOrder_relayout_serch);
        fzt_doOrder_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_doOrder_relayout_notice);
        fzt_doOrder_relayout_title = (RelativeLayout) findViewById(R.id.fzt_doOrder_relayout_title);
        fzt_doOrder_tv_delete = (TextView) findViewById(R.id.fzt_doOrder_tv_delete);
        fzt_doOrder_manage_pulltoRefresh = (PullToRefreshListView) findViewById(R.id.fzt_doOrder_manage_pulltoRefresh);
        fzt_basicinformatin_tv_county = (TextView) view_head.findViewById(R.id.fzt_basicinformatin_tv_county);
        fzt_basicinformatin_tv_privence = (TextView) view_head.findViewById(R.id.fzt_basicinformatin_tv_privence);
        fzt_basicinformatin_tv_city = (TextView) view_head.findViewById(R.id.fzt_basicinformatin_tv_city);
        tv_type = (TextView) view_head.findViewById(R.id.tv_type);
        tv_total = (TextView) view_head.findViewById(R.id.tv_total);
        tv_modify = (TextView) view_head.findViewById(R.id.tv_modify);
        tv_address = (TextView) view_head.findViewById(R.id.tv_address);
        tv_members = (TextView) view_head.findViewById(R.id.tv_memebers);
        tv_time = (TextView) view_head.findViewById(R.id.tv_time);
        tv_money = (TextView) view_head.findViewById(R.id.tv_money);
        tv_key = (TextView) view_head.findViewById(R.id.tv_key);
        fzt_basicinformatin_relayout_county = (RelativeLayout) view_head.findViewById(R.id.fzt_basicinformatin_relayout_county);
        fzt_basicinformatin_relayout__city = (RelativeLayout) view_head.findViewById(R.id.fzt_basicinformatin_relayout_city);
        fzt_basicinformatin_relayout_province = (RelativeLayout) view_head.findViewById(R.id.fzt_basicinformatin_relayout_province);

        scollViewss();
        fzt_doOrder_relayout_title.setOnClickListener(this);
        tv_modify.setOnClickListener(this);
        fzt_doOrder_relayout_serch.setOnClickListener(this);
        fzt_doOrder_tv_delete.setOnClickListener(this);
        fzt_basicinformatin_relayout_province.setOnClickListener(this);
        fzt_basicinformatin_relayout__city.setOnClickListener(this);
        fzt_basicinformatin_relayout_county.setOnClickListener(this);
    }

    private void scollViewss() {
        // Loading the next page by pulling past the end is turned off, but loading triggered by
        // scrolling is turned on, so onPullUpToRefresh fires through scrolling.
        fzt_doOrder_manage_pulltoRefresh.setPullLoadEnabled(false);
        fzt_doOrder_manage_pulltoRefresh.setScrollLoadEnabled(true);
        listView = fzt_doOrder_manage_pulltoRefresh.getRefreshableView();
        // Removing the divider drawable and then setting a height leaves a blank gap of width_1_8
        // between rows.
        listView.setDivider(null);
        listView.setDividerHeight((int) getResources().getDimension(R.dimen.width_1_8));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setVerticalFadingEdgeEnabled(false);
        // The header is added before setAdapter and sits at list position 0, ahead of the
        // adapter's rows.
        listView.addHeaderView(view_head, null, true);
        fzt_offLine_oder_Adapter = new Fzt_DoOrder_Manege_Adapter(this, list);
        listView.setAdapter(fzt_offLine_oder_Adapter);
        update(type);
    }

    private void update(final String type) {
        // Each call replaces the listener with one that captures the type passed in, and then
        // starts a pull-down refresh at once. A dialog confirm therefore always reloads from page
        // 1.
        fzt_doOrder_manage_pulltoRefresh.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Resetting first makes the next response rebuild the header. The filter
                        // labels are hidden so that only the keys in the new filter become visible
                        // again, and the list is cleared before the request so old rows do not
                        // stay on screen.
                        first = 1;
                        page = 1;
                        list.clear();
                        tv_type.setVisibility(View.GONE);
                        tv_members.setVisibility(View.GONE);
                        tv_address.setVisibility(View.GONE);
                        tv_time.setVisibility(View.GONE);
                        tv_money.setVisibility(View.GONE);
                        tv_key.setVisibility(View.GONE);
                        fzt_offLine_oder_Adapter.notifyDataSetChanged();
                        getOrder(DoOderManageActivity.this, type);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // The page is raised before the request; onError rolls it back so a failed
                        // page is asked for again next time.
                        page = page + 1;
                        getOrder(DoOderManageActivity.this, type);
                    }
                });
        PullDowntools.setLastUpdateTime(fzt_doOrder_manage_pulltoRefresh);
        fzt_doOrder_manage_pulltoRefresh.doPullRefreshing(true, 500);
    }

    /**
     * Used for the second and later pages: it redraws the rows, ends both refresh states and
     * allows more loading.
     */
    private void Jiazai(BaseAdapter adapter, List<JSONObject> list) {
        adapter.notifyDataSetChanged();
        fzt_doOrder_manage_pulltoRefresh.onPullDownRefreshComplete();
        fzt_doOrder_manage_pulltoRefresh.onPullUpRefreshComplete();
        fzt_doOrder_manage_pulltoRefresh.setHasMoreData(true);
        PullDowntools.setLastUpdateTime(fzt_doOrder_manage_pulltoRefresh);
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.3f dims the activity while a picker popup is open; the popup's dismiss listener
        // restores 1f.
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化popwindow中的listview项
     *
     * @param list 要设置show的内容
     */
    private void initListItem2(List<String> list, String selectName, final int state) {
        // The listener must be built first because it is passed into the popup's constructor.
        // Every level's popup is given the province layout as its view argument, and selectName is
        // the text shown with the list.
        setPopupWindowListener2(state);
        popupwindow2 = null;
        popupwindow2 = new MyPopupwindow(
                DoOderManageActivity.this, list, selectName, listener2, fzt_basicinformatin_relayout_province, 1);
        backgroundAlpha(0.3f);
    }

    private void setPopupWindowListener2(final int states) {
        listener2 = null;
        listener2 = new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onItemClickListener(int position) {
                // states is 1 for province, 2 for city and anything else for county. Picking a
                // level resets the labels of the levels below it to placeholders and records that
                // level in chooseAddress.
                if (states == 1) {
                    chooseAddress = 1;
                    position_provence = position;
                    privence = list_address.get(position);
                    fzt_basicinformatin_tv_privence.setText(privence.split(",")[0]);
                    fzt_basicinformatin_tv_city.setText("市/区");
                    fzt_basicinformatin_tv_county.setText("县/区");
                } else if (states == 2) {
                    chooseAddress = 2;
                    position_city = position;
                    city = list_address_city.get(position);
                    fzt_basicinformatin_tv_city.setText(city.split(",")[0]);
                    fzt_basicinformatin_tv_county.setText("县/区");
                } else {
                    chooseAddress = 3;
                    postion_country = position;
                    county = list_address_county.get(position);
                    fzt_basicinformatin_tv_county.setText(county.split(",")[0]);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fzt_basicinformatin_relayout_province:
                // Provinces are loaded lazily on the first tap. If the cache has no "allCity"
                // entry, the list stays empty and an empty popup is shown.
                if (list_address.size() == 0) {
                    initCity();
                }
                state = 1;
                initListItem2(list_address, "请选择所在地区", 1);
                break;
            case R.id.fzt_basicinformatin_relayout_city:

                if (chooseAddress != 0) {
                    list_address_city.clear();
                    state = 2;
                    try {
                        // The key of the chosen province comes from the second part of its
                        // "name,key" entry. Each city under that key is added as "title,key". For
                        // example, city key "1101" with title "B" becomes "B,1101".
                        Iterator<?> iterator_city = jsonArray_city.getJSONObject(
                                list_address.get(position_provence).split(",")[1]).keys();
                        while (iterator_city.hasNext()) {
                            String key = (String) iterator_city.next();
                            list_address_city.add(
                                    jsonArray_city.getJSONObject(
                                            list_address.get(position_provence).split(",")[1])
                                            .getJSONObject(key).getString("title") + "," + key);
                        }
                        // Any exception, including a province key that has no city map, is treated
                        // as a province with one level only, and a toast is shown instead of the
                        // popup.
                        initListItem2(list_address_city, privence.split(",")[0], 2);
                    } catch (Exception e) {

                        MyToast.makeText(this, "当前省会只有一级。", Toast.LENGTH_LONG, 2).show();
                    }
                } else {
                    MyToast.makeText(this, "请先选择省", Toast.LENGTH_LONG, 2).show();
                }
                break;
            case R.id.fzt_basicinformatin_relayout_county:
                // The county picker needs chooseAddress of at least 2, meaning a city was picked.
                // Its list is rebuilt from jsonArray_country using the city key, in the same way
                // as the city list.
                if (chooseAddress >= 2) {
                    state = 3;
                    list_address_county.clear();
                    try {
                        Iterator<?> iterator_country = jsonArray_country.getJSONObject(
                                list_address_city.get(position_city).split(",")[1]).keys();
                        while (iterator_country.hasNext()) {
                            String key = (String) iterator_country.next();
                            list_address_county.add(
                                    jsonArray_country.getJSONObject(
                                            list_address_city.get(position_city).split(",")[1])
                                            .getJSONObject(key)
                                            .getString("title") + "," + key);
                        }
                        initListItem2(list_address_county, city.split(",")[0], 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyToast.makeText(this, "当前城市没有县/区。", Toast.LENGTH_LONG, 2).show();
                    }
                } else {
                    MyToast.makeText(this, "请先选择市", Toast.LENGTH_LONG, 2).show();
                }
                break;

            case R.id.fzt_doOrder_relayout_title:
                finish();
                break;
            case R.id.fzt_doOrder_relayout_serch:
                showGetData2(this);
                break;
            case R.id.fzt_doOrder_tv_delete:
                fzt_doOrder_relayout_notice.setVisibility(View.GONE);
                break;
        }
    }

    private void initCity() {
        // Three JSON strings are read from the "json_allAddress" preferences. Only "allCity" is
        // checked for null; if either of the others is missing, the JSONObject constructor fails
        // inside the try. Province values are plain names, while city and county values are
        // objects that carry a "title".
        preferences_address = getSharedPreferences("json_allAddress", Context.MODE_PRIVATE);
        if (preferences_address.getString("allCity", null) != null) {
            try {
                jsonArray = new JSONObject(preferences_address.getString("allProvence", null));
                jsonArray_city = new JSONObject(preferences_address.getString("allCity", null));
                jsonArray_country = new JSONObject(preferences_address.getString("allCountry", null));

                if (jsonArray != null) {
                    Iterator<?> iterator = jsonArray.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        try {
                            // Entries are appended without clearing the list first; onClick calls
                            // this only while list_address is empty, which prevents duplicates.
                            list_address.add(jsonArray.getString(key) + "," + key);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getOrder(final Context context, String type) {
        final IntetnetState state = new IntetnetState();
        // A loading indicator tied to fzt_doOrder_tv_delete is shown, and both callbacks dismiss
        // it.
        state.showGetData(fzt_doOrder_tv_delete, this);
        final long time = System.currentTimeMillis();
        // The default filter is created only once. After that, the existing jsonObject, whether
        // the default or one from the dialog, is reused for every page.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String url = MyUrl.url + MyUrl.areaStatistics;
        Map<String, Object> map = new HashMap<String, Object>();
        // The sign is computed from the exact data string and the same time value that is also
        // sent as "time", so both must stay in step. Building the request ties the sign to the
        // JSON text.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        MyApplication.getInstance();
        map.put("uid", "" + MyApplication.uid);
        map.put("time", "" + time);
        map.put("page", "" + page);
        map.put("data", jsonObject.toString());
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // The total is money divided by 1000 using integer division, for example 12345
                    // becomes "12". It is set before the list check, so the total updates even
                    // when the page has no rows.
                    tv_total.setText(result.getJSONObject("data").getInt("money") / 1000 + "");
                    // getJSONArray throws JSONException rather than returning null when "list" is
                    // missing, so that case ends up in the catch block, not the empty-list branch.
                    if (result.getJSONObject("data").getJSONArray("list") != null && result.getJSONObject("data").getJSONArray("list").length() != 0) {
                        // On page one, rows are added, the adapter's label is chosen from the
                        // filter's type, the refresh indicators are ended and first becomes 2.
                        // Then each filter key makes its matching header label visible.
                        if (first == 1) {
                            for (int i = 0; i < result.getJSONObject("data").getJSONArray("list").length(); i++) {
                                list.add(result.getJSONObject("data").getJSONArray("list").getJSONObject(i));
                            }
                            // optString falls back to the type argument, which matters only if the
                            // filter has no "type" key.
                            if (jsonObject.optString("type", type).contains("shops")) {
                                fzt_offLine_oder_Adapter.setType("商家录单");
                            } else {
                                fzt_offLine_oder_Adapter.setType("会员消费");
                            }
                            fzt_offLine_oder_Adapter.notifyDataSetChanged();
                            listView.setVerticalScrollBarEnabled(true);
                            fzt_doOrder_manage_pulltoRefresh.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            fzt_doOrder_manage_pulltoRefresh.onPullDownRefreshComplete();
                            fzt_doOrder_manage_pulltoRefresh.onPullUpRefreshComplete();
                            fzt_doOrder_manage_pulltoRefresh.setHasMoreData(true);
                            first = 2;
                            Iterator<?> iterator;
                            iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                // Keys are matched with contains, not equality; "end_time" and
                                // "upper" match no branch and are read only as partners of
                                // start_time and lower.
                                if (key.contains("type")) {
                                    tv_type.setVisibility(View.VISIBLE);
                                    if (jsonObject.getString(key).contains("shops")) {
                                        tv_type.setText("类型：商家录单");
                                    } else {
                                        tv_type.setText("类型：会员消费");
                                    }
                                }
                                // For an area filter, only the fixed prefix is shown.
                                if (key.contains("area_id")) {

                                    tv_address.setVisibility(View.VISIBLE);
                                    tv_address.setText("地区：");
                                }
                                if (key.contains("start_time")) {
                                    tv_time.setVisibility(View.VISIBLE);
                                    // If start_time is present without end_time, getString throws;
                                    // the catch then ends the refresh and shows the parse-error
                                    // toast.
                                    tv_time.setText("时间：" + jsonObject.getString(key) + "--" + jsonObject.getString("end_time"));
                                }
                                if (key.contains("lower")) {
                                    tv_money.setVisibility(View.VISIBLE);
                                    tv_money.setText("金额：" + jsonObject.getInt(key) + "-" + jsonObject.getInt("upper"));
                                }
                                if (key.contains("keyword")) {
                                    // An empty keyword keeps its label hidden.
                                    if (!jsonObject.getString(key).isEmpty()) {
                                        tv_key.setVisibility(View.VISIBLE);
                                        tv_key.setText("关键字：" + jsonObject.getString(key));
                                    }
                                }
                            }
                        } else {
                            // Later pages are appended after the existing rows, and Jiazai
                            // finishes the refresh.
                            for (int i = 0; i < result.getJSONObject("data").getJSONArray("list").length(); i++) {
                                list.add(result.getJSONObject("data").getJSONArray("list").getJSONObject(i));
                            }
                            Jiazai(fzt_offLine_oder_Adapter, list);
                        }
                    } else {
                        // An empty page ends both refresh states and marks that there is no more
                        // data, so scroll loading stops. first is left unchanged, so a later
                        // non-empty response is still handled as page one.
                        fzt_doOrder_manage_pulltoRefresh.onPullDownRefreshComplete();
                        fzt_doOrder_manage_pulltoRefresh.onPullUpRefreshComplete();
                        fzt_doOrder_manage_pulltoRefresh.setHasMoreData(false);
                    }
                } catch (JSONException e) {
                    // A parse failure ends the refresh indicators but does not roll back page,
                    // unlike onError.
                    e.printStackTrace();
                    fzt_doOrder_manage_pulltoRefresh.onPullDownRefreshComplete();
                    fzt_doOrder_manage_pulltoRefresh.onPullUpRefreshComplete();
                    MyToast.makeText(
                            context, "数据格式解析异常，请稍后重试。.",
                            Toast.LENGTH_SHORT, 2).show();
                }
                // This dismiss runs after both the success path and the parse-error path.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                // The page is only lowered from values above 1, so a failed first page stays at 1
                // and the failed page number is reused on the next pull-up.
                if (page > 1) {
                    page = page - 1;
                }
                fzt_doOrder_manage_pulltoRefresh.onPullDownRefreshComplete();
                fzt_doOrder_manage_pulltoRefresh.onPullUpRefreshComplete();
                MyToast.makeText(
                        context, "网络连接异常，请检查网络后重试.",
                        Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * The click listener and the dialog are created once and reused on every tap. On confirm, the
     * dialog's JSON becomes the filter and update reloads the list from page 1.
     */
    public void showGetData2(Context context) {
        if (onclick_notice == null) {
            onclick_notice = new Area_Order.Onclick() {
                @Override
                public void OnClickLisener(View v, JSONObject jsonObject_dialog) {
                    switch (v.getId()) {
                        case R.id.tv_confirm:
                            jsonObject = jsonObject_dialog;
                            update(type);
                            break;
                    }
                }
            };
        }
        if (dialog_notice == null) {//避免多次加载对话框
            dialog_notice = new Area_Order(context, R.style.loading_dialog, onclick_notice);
            dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_notice.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        // The height is applied after show. It is the screen height minus 2.5 times the title bar
        // height, for example 1920 - 2.5 × 120 = 1620 pixels.
        dialog_notice.show();
        if (dm == null) {
            dm = getResources().getDisplayMetrics();
        }
        WindowManager.LayoutParams lp = dialog_notice.getWindow().getAttributes();
        lp.height = (int) (dm.heightPixels - fzt_doOrder_relayout_title.getHeight() * 2.5);
        dialog_notice.getWindow().setAttributes(lp);
    }
}
