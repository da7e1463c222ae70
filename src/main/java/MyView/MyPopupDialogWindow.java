/*
 * Builds and immediately shows one of four popup windows on an Activity, chosen by constructor
 * overload: a keyword search box, an order filter panel with expandable option rows and date
 * pickers, a three-column province, city and county picker, and a two-button confirmation. Each
 * constructor sizes the window from the display metrics, inflates its own layout, wires clicks,
 * shows itself, and reports back through the shared Listener field. The address picker also fills
 * shared arrays, maps and adapters: initCity loads saved data, setListViewData fills the columns
 * from it, and setListener's handlers then swap column contents and record the picked county,
 * which the dismiss handler forwards.
 */
package MyView;

import adapter.Fzt_MainAddress_Adpter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPopupDialogWindow extends PopupWindow {
    /**
     * Assigned first in every constructor because the click, dismiss and touch handlers created
     * below read it whenever they fire.
     */
    private Listener mListener;
    public MyPopupDialogWindow(final Activity context, String name, Listener listener, View parent) {
        mListener = listener;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int densityDPI = dm.densityDpi;
        float fz = 40f * density;
        float fz_tv = 12f * density;
        int width = dm.widthPixels;
        // Integer division runs before the multiply, so the window takes four fifths of the screen
        // width minus up to 4 px: 1080 gives 216 * 4 = 864, and 1084 also gives 864.
        setWidth(width/5*4);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_dialog, null);
        setContentView(view);
        TextView tv_bottom = (TextView) view.findViewById(R.id.tv_bottom);//修改项目查询按钮
        ImageView img_bottom = (ImageView) view.findViewById(R.id.img_bottom);//查询按钮
        TextView textView_pop = (TextView) view.findViewById(R.id.popwindow_dialog_tv_title);
        final EditText editText = (EditText) view.findViewById(R.id.popwindow_dialog_et_key);
        RelativeLayout popwindow_dialog_relayout_serch = (RelativeLayout) view.findViewById(R.id.popwindow_dialog_relayout_serch);
        TextView view1 = (TextView) view.findViewById(R.id.zt_popSimple_tv_delete);
        textView_pop.setText(name);
        // A substring test, so any title that contains the phrase shows the text button instead of
        // the search icon.
        if(name.contains("修改项目")){
            img_bottom.setVisibility(View.GONE);
            tv_bottom.setVisibility(View.VISIBLE);
        }else{
            img_bottom.setVisibility(View.VISIBLE);
            tv_bottom.setVisibility(View.GONE);
        }
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtils anim1 = new AnimationUtils();
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));//点击动画
                // The window is dismissed before the listener hears of the click, and the keyword
                // is read from the EditText, which still holds its text after dismissal.
                dismiss();
                mListener.onClickListener(view,editText.getText().toString());
            }
        };
        popwindow_dialog_relayout_serch.setOnClickListener(listener1);
        // 设置弹窗是否能被点击
        setFocusable(true);
        // Focusable is set before showAtLocation so the EditText can take keyboard input in the
        // shown window.
        setAnimationStyle(R.style.AnimList);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        // A non-null background drawable lets the window be closed by outside touches and the back
        // key on older platform levels, while the transparent colour keeps it invisible.
        setBackgroundDrawable(dw);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 显示窗口
        showAtLocation(parent, Gravity.CENTER, 0,0);
        // 设置消失监听
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal path (search click, touch on the panel, outside touch or
                // back), so the caller is told even when no result was chosen.
                mListener.onPopupWindowDismissListener();
            }
        });
        // 触摸内容区域时关闭弹窗
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only touches that no child view consumes reach the content root, so tapping an
                // empty part of the panel closes it; returning true stops the event there.
                setFocusable(false);
                dismiss();
                return true;
            }
        });
    }
    /**
     * Order filter panel: the type and member headers toggle lists built from the two given lists,
     * the date fields open pickers, and the search row closes the window.
     */
    public MyPopupDialogWindow(final Activity context, String name, Listener listener, View parent,List<String>list_type,List<String>list_members) {
        mListener = listener;
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int densityDPI = dm.densityDpi;
        float fz = 40f * density;
        float fz_tv = 13f * density;
        int width = dm.widthPixels;
        // Same four-fifths width calculation as the search dialog.
        setWidth(width/5*4);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.order_manage_popwindow_item, null);
        setContentView(view);
        TextView oder_manage_popwindow_tv_type = (TextView) view.findViewById(R.id.oder_manage_popwindow_tv_type);//1.1类型
        LinearLayout oder_manage_popwindow_layout_type = (LinearLayout) view.findViewById(R.id.oder_manage_popwindow_layout_type);
        TextView oder_manage_popwindow_tv_members = (TextView) view.findViewById(R.id.oder_manage_popwindow_tv_members);//1.2定向人员
        LinearLayout oder_manage_popwindow_layout_members = (LinearLayout) view.findViewById(R.id.oder_manage_popwindow_layout_members);
        TextView oder_manage_popwindow_tv_beginTime = (TextView) view.findViewById(R.id.oder_manage_popwindow_tv_beginTime);//1.3起始日期
        TextView oder_manage_popwindow_tv_endTime = (TextView) view.findViewById(R.id.oder_manage_popwindow_tv_endTime);//1.3终止日期
        EditText oder_manage_popwindow_et_moneyUp = (EditText) view.findViewById(R.id.oder_manage_popwindow_et_moneyUp);//1.4最大金额
        EditText oder_manage_popwindow_et_moneyDown = (EditText) view.findViewById(R.id.oder_manage_popwindow_et_moneyDown);//1.4最小金额
        final TextView view_key = (TextView) view.findViewById(R.id.oder_manage_popwindow_et_key);//2.1关键字
        RelativeLayout oder_manage_popwindow_relayout_serch = (RelativeLayout) view.findViewById(R.id.oder_manage_popwindow_relayout_serch);

        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils anim1 = new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));//点击动画
                // The switch uses resource ids as constant case labels, which needs them to be
                // compile-time constants in the module that builds this class.
                switch (v.getId()){
                    case R.id.oder_manage_popwindow_tv_type://1.1类型
                        // Acts as a toggle: an open list is collapsed, an empty one is filled with
                        // one row per entry. With an empty list_type nothing is added, so each
                        // later tap tries to fill it again.
                        if(oder_manage_popwindow_layout_type.getChildCount()>0){
                            oder_manage_popwindow_layout_type.removeAllViews();
                        }else {
                            for(int i=0;i<list_type.size();i++){
                                addView1(oder_manage_popwindow_layout_type,context,oder_manage_popwindow_tv_type,list_type.get(i));
                            }
                        }
                        break;
                    case R.id.oder_manage_popwindow_tv_members://1.2定向人员
                       if(oder_manage_popwindow_layout_members.getChildCount()>0){
                           oder_manage_popwindow_layout_members.removeAllViews();
                       }else {
                           for(int i=0;i<list_members.size();i++){
                               addView1(oder_manage_popwindow_layout_members,context,oder_manage_popwindow_tv_members,list_members.get(i));
                           }
                       }
                        break;
                    case R.id.oder_manage_popwindow_tv_beginTime://1.3起始日期
                        // A new Calendar on each tap makes the picker open on the current date,
                        // not on a date chosen earlier.
                        Calendar c = Calendar.getInstance();
                        timeDialog(c,oder_manage_popwindow_tv_beginTime,true,context);
                        break;
                    case R.id.oder_manage_popwindow_tv_endTime://1.3终止日期
                        Calendar cc = Calendar.getInstance();
                        timeDialog(cc,oder_manage_popwindow_tv_endTime,false,context);
                        break;
                    case R.id.oder_manage_popwindow_relayout_serch://确认按钮
                        // Only the search row closes the panel; header and date taps leave it
                        // open.
                        dismiss();
                        break;
                }
                // Reached after every case, including toggles and date taps, so the caller gets a
                // callback for each click and must tell them apart by the view's id; the text
                // argument is always empty here.
                mListener.onClickListener(v,"");
            }
        };
        // The four headers and the search row share one handler; other views in this layout get no
        // click handling here.
        oder_manage_popwindow_relayout_serch.setOnClickListener(listener1);
        oder_manage_popwindow_tv_type.setOnClickListener(listener1);
        oder_manage_popwindow_tv_endTime.setOnClickListener(listener1);
        oder_manage_popwindow_tv_beginTime.setOnClickListener(listener1);
        oder_manage_popwindow_tv_members.setOnClickListener(listener1);
        // 设置弹窗是否能被点击
        setFocusable(true);
        setAnimationStyle(R.style.AnimList);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        setBackgroundDrawable(dw);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 显示窗口
        showAtLocation(parent, Gravity.CENTER, 0,0);
        // 设置消失监听
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mListener.onPopupWindowDismissListener();
            }
        });
        // 触摸内容区域时关闭弹窗
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                setFocusable(false);
                dismiss();
                return true;
            }
        });
    }
    /**
     * 添加下拉选项并设置点击事件
     * */
    private void addView1(LinearLayout layout,Context context,TextView textView,String content) {
        // Each option row fills the full width of the list and wraps its height.
        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        View view1 = LayoutInflater.from(context).inflate(R.layout.order_manage_pop_additem, null);
        TextView textView1 = (TextView) view1.findViewById(R.id.oder_manage_popwindow_tv);
        textView1.setText(content);
        // Picking a row copies its text into the header and removes every row, which closes the
        // list; the next header tap then finds no children and rebuilds it.
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils anim1 = new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));//点击动画
                textView.setText(textView1.getText().toString());
                layout.removeAllViews();
            }
        });
        view1.setLayoutParams(lp);
        layout.addView(view1);
    }
    /**
     * 时间选择
     * */
    private void timeDialog(Calendar c, final TextView tv, Boolean zidong,Context context){
        // The picker opens on the year, month and day taken from c; the 0, false and zidong
        // arguments are passed straight through to the dialog.
        DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(context,
                0,
                new DoubleDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
                                          int startDayOfMonth){
                        // Month values from the picker start at 0, hence the +1: month 11 is shown
                        // as 12. Fields are not zero-padded, so day 5 is written as 5.
                        String textString = String.format("%d/%d/%d", startYear, startMonthOfYear+1, startDayOfMonth);
                        tv.setText(textString);
                    }
                },
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                false, zidong);
        dialog.show();
    }
    public interface Listener{
        /**
         * groupName carries the search keyword, the chosen address entry, or an empty string,
         * depending on which constructor built the window; the address picker passes a null view.
         */
        void onClickListener(View view, String groupName);
        void onPopupWindowDismissListener();
    }
    /**
     * Kept as fields so that click handlers can call changePosition and getItem on whichever
     * adapter currently backs each column.
     */
    Fzt_MainAddress_Adpter provinceAdapter = null;						// 省会适配器
    Fzt_MainAddress_Adpter cityAdapter = null;								// 地级市适配器
    Fzt_MainAddress_Adpter areaAdapter = null;								// 县级市适配器

    /**
     * Entries built by initCity have the form "title,key"; split(",")[1] pulls out the key used to
     * look up the next level, so "Name,K" gives "K".
     */
    private String[] allProv;													// 所有省会的数据
    private String[] allCity;													// 所有地级市市数据

    private String[] allArea;													// 所有县级市数据

    /**
     * initCity keys cityMap by province key and areaMap by city key; initDatas keys both by plain
     * names.
     */
    Map<String,String[]> cityMap = new HashMap<String, String[]>();			// 封装地级市数据
    Map<String,String[]> areaMap = new HashMap<String, String[]>();			// 封装县级市数据

    private SharedPreferences preferences_address;
    /**
     * Stays null until a county row is clicked; the dismiss handler only reports a result when it
     * has been set.
     */
    private String country_name  = null;

    /**
     * Address picker: data must be loaded before setListViewData runs, because that method returns
     * early while allProv is still null.
     */
    public MyPopupDialogWindow(final Activity context, String name , Listener listener, View parent, List<String>list_proven, List<String>list_city, List<String>list_countru) {
        mListener = listener;
        //初始化获取所有城市数据
        initJsonData(context);
        initCity(context);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int densityDPI = dm.densityDpi;
        float fz = 50f * density;
        float fz_tv = 13f * density;
        int width = dm.widthPixels;
        // Full screen width and four fifths of the height: 1920 gives 384 * 4 = 1536 px.
        setWidth(width);
        int h = dm.heightPixels;
        setHeight(h/5 * 4);
        View view = LayoutInflater.from(context).inflate(R.layout.main_address_pop, null);
        setContentView(view);
        ListView listview_provence = (ListView) view.findViewById(R.id.listview_provence);//省
        ListView listview_city = (ListView) view.findViewById(R.id.listview_city);//地级市
        ListView listview_country = (ListView) view.findViewById(R.id.listview_country);//县、区
        //设置数据与监听事件
        setListViewData(context,listview_provence,listview_city,listview_country);
        // The column roles rotate per call: for provinces listview2 is the city column and
        // listview3 the county column; for cities the handler uses listview1 (the city column
        // itself) and listview3; for counties only the window itself is used.
        setListener(this, context, listview_provence, listview_city, listview_country, 1);// 设置省会监听事件
        setListener(this, context, listview_city, listview_provence, listview_country, 2);// 设置地级市监听事件
        setListener(this, context, listview_country, listview_provence, listview_city, 3);// 设置县级市监听事件

        // 设置弹窗是否能被点击
        setFocusable(true);
        setAnimationStyle(R.style.AnimList);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        setBackgroundDrawable(dw);
        // 显示窗口
        showAsDropDown(parent);
        // 设置消失监听
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // The plain dismiss callback comes first, then the picked entry is sent as
                // groupName with a null view.
                mListener.onPopupWindowDismissListener();
                if(country_name != null){
                    mListener.onClickListener(null,country_name);
                }
            }
        });
        // 触摸内容区域时关闭弹窗
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                setFocusable(false);
                dismiss();
                return true;
            }
        });
    }

    /**
     * Confirmation dialog: both buttons close the window and report their own view with an empty
     * string, so the caller tells cancel from confirm by id; typ sets the confirm button's label.
     */
    public MyPopupDialogWindow(final Activity context, String tishi,String content, Listener listener, View parent,String typ) {
        mListener = listener;

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        int densityDPI = dm.densityDpi;
        float fz = 40f * density;
        float fz_tv = 12f * density;
        int width = dm.widthPixels;
        setWidth(width/5*4);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_warning_layout, null);
        setContentView(view);
        TextView textView_pop = (TextView) view.findViewById(R.id.fzt_popSimple_tv_title);
        TextView textView_content = (TextView) view.findViewById(R.id.fzt_popSimple_tv_content);
        TextView textView_cancel = (TextView) view.findViewById(R.id.zt_popSimple_tv_cancel);
        TextView textView_delete = (TextView) view.findViewById(R.id.zt_popSimple_tv_delete);
        textView_pop.setText(tishi);
        textView_content.setText(content);
        textView_delete.setText(typ);
        View.OnClickListener listener1 = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtils anim1 = new AnimationUtils();
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));//点击动画
                dismiss();
                mListener.onClickListener(view, "");
            }
        };
        textView_cancel.setOnClickListener(listener1);
        textView_delete.setOnClickListener(listener1);
        // 设置弹窗是否能被点击
        setFocusable(true);
        setAnimationStyle(R.style.AnimList);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.transparent));
        setBackgroundDrawable(dw);

        // 显示窗口
        showAtLocation(parent, Gravity.CENTER, 0,0);
        // 设置消失监听
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                mListener.onPopupWindowDismissListener();
            }
        });
        // 触摸内容区域时关闭弹窗
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                setFocusable(false);
                dismiss();
                return true;
            }
        });
    }
    /**
     * 根据按下的省。更新市的数据
     * @param object 选中省会数据
     */
    private void updateCityAndArea(Context context,ListView listview_city,Object object){

        // 更新城市数据
        allCity = cityMap.get(object);
        // Replaces the shared allCity, so later city clicks index the same array the new adapter
        // shows and positions line up.
        cityAdapter = new Fzt_MainAddress_Adpter(context, R.layout.main_address_pop_child,allCity,2);
        listview_city.setAdapter(cityAdapter);
    }

    /**
     * 根据按下的市，更新县级市的数据
     * @param object 选中的地级市数据
     */
    private void updateArea(String object,Context context,ListView listview_area){

        // 获取县级市的数据
        // 先判断这个地级市有没有对应的县级市

        if(areaMap.get(object) == null){
            // When a key has no county entry, the same key is looked up in cityMap. This lets a
            // province key fill the county column with that province's cities. If both lookups
            // miss, the list is emptied.
            allArea = cityMap.get(object);//没有县级数据则显示市级
        }else{
            allArea = areaMap.get(object);
        }


        //面积数据不等于空
        if(allArea != null){
            // The new adapter is stored in areaAdapter, which the county click handler reads with
            // getItem, so the recorded entry matches the rows on screen.
            areaAdapter = new Fzt_MainAddress_Adpter(context, R.layout.main_address_pop_child,allArea,3);
            listview_area.setAdapter(areaAdapter);
        }else{
            // A null adapter clears the county column when neither map has an entry for the key.
            listview_area.setAdapter(null);
        }

    }
    /**
     * Holds the parsed asset JSON between initJsonData and initDatas; initDatas sets it back to
     * null once it has read it.
     */
    JSONObject jsonObject = null;
    /**
     * 初始化省市县三级联动数据
     */
    private void initDatas() {
        // 获取所有省会数据
        try {
            // Expects {"citylist":[{"p":province,"c":[{"n":city,"a":[{"s":county}]}]}]}; a missing
            // "citylist" throws and ends parsing in the outer catch.
            JSONArray jsonArray = jsonObject.getJSONArray("citylist");
            allProv = new String[jsonArray.length()];


            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.getJSONObject(i);// 每个省的json对象
                String provStr = jsonP.getString("p");		  // 省会名称

                // The province is stored before its cities are read, so it stays in allProv even
                // when it has no "c" array.
                allProv[i] = provStr;

                JSONArray jsonCity = null;
                try {
                    // getJSONArray throws when the key is absent; the catch skips to the next
                    // province, so that province gets no cityMap entry.
                    jsonCity = jsonP.getJSONArray("c");
                } catch (Exception e1) {
                    continue;
                }

                // These locals shadow the fields of the same names, so the fields are left
                // untouched by this method.
                String[] allCity = new String[jsonCity.length()];

                for(int j=0; j<jsonCity.length(); j++){
                    JSONObject jsonCy = jsonCity.getJSONObject(j);
                    String cityStr = jsonCy.getString("n");
                    allCity[j] = cityStr;

                    JSONArray jsonArea = null;
                    try {
                        // A city without an "a" array keeps its slot in the city list but gets no
                        // areaMap entry.
                        jsonArea = jsonCy.getJSONArray("a");
                    } catch (Exception e1) {
                        continue;
                    }

                    String[] allArea = new String[jsonArea.length()];

                    for(int k=0; k<jsonArea.length(); k++){
                        JSONObject jsonAa = jsonArea.getJSONObject(k);
                        String areaStr = jsonAa.getString("s");
                        allArea[k] = areaStr;
                    }

                    areaMap.put(cityStr, allArea);
                }
                // Written after the inner loop, so a province's city list is registered only once
                // all its cities have been read.
                cityMap.put(provStr, allCity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObject = null;
    }

    /***
     *初始化省市三级联动数据
     */
    private void initCity(Context context){
        // Reads the private preferences file "json_allAddress", which holds three JSON strings:
        // province key to title, province key to cities, and city key to counties.
        preferences_address = context.getSharedPreferences("json_allAddress",Context.MODE_PRIVATE);
        // Only allCity is checked before parsing, yet allProvence and allCountry are read in the
        // same block. When allCity is absent, allProv stays unset and setListViewData leaves the
        // lists empty.
        if(preferences_address.getString("allCity",null) != null){
            try {
                JSONObject jsonArray = new JSONObject(preferences_address.getString("allProvence",null));
                JSONObject jsonArray_city = new JSONObject(preferences_address.getString("allCity",null));
                JSONObject jsonArray_country = new JSONObject(preferences_address.getString("allCountry",null));
                if(jsonArray != null){
                    Iterator<?> keys = jsonArray.keys();
                    int j = 0;
                    // Sized from the province key count; entries follow the JSONObject key
                    // iteration order, not any sort.
                    allProv = new String[jsonArray.length()];
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        try {
                            // The entry is set before the city lookup, so a province whose cities
                            // fail to parse still appears but has no cityMap entry; j advances
                            // either way to keep slots aligned.
                            allProv[j] = jsonArray.getString(key) + "," + key;
                            //声明地级市二位数组
                            String[] allCity = new String[jsonArray_city.getJSONObject(key).length()];
                            Iterator<?> iterator = jsonArray_city.getJSONObject(key).keys();
                            int i =0;
                            while(iterator.hasNext()){
                                String key_city = (String) iterator.next();
                                // Each city is stored as "title,key", with the title read from the
                                // nested object under its city key.
                                allCity[i] = jsonArray_city.getJSONObject(key).getJSONObject(key_city).getString("title")+","+key_city;
                                i++;
                            }
                            cityMap.put(key, allCity);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        j++;
                    }

                    //****获取县级市数据****

                    Iterator<?> iterator_country = jsonArray_country.keys();
                    while(iterator_country.hasNext()){

                        String key_area = (String) iterator_country.next();

                        String[] all_area = new String[jsonArray_country.getJSONObject(key_area).length()];
                        Iterator<?> iterator_area = jsonArray_country.getJSONObject(key_area).keys();
                        int j_c = 0;
                        while(iterator_area.hasNext()){
                            String value_area = (String) iterator_area.next();

                            all_area[j_c] = jsonArray_country.getJSONObject(key_area).getJSONObject(value_area).getString("title")+","+value_area;

                            j_c++;
                        }

                        areaMap.put(key_area, all_area);
                    }
                }


            } catch (JSONException e) {
                // A parse error here stops the remaining work, leaving whatever maps and province
                // entries were already filled.
                e.printStackTrace();
            }



        }

    }

    /**
     * 初始化省市县json
     * @param context
     */
    private void initJsonData(Context context) {
        try {
            StringBuffer sb = new StringBuffer();

            AssetManager am = context.getAssets();
            // Any failure opening or reading the asset is caught below, leaving jsonObject null.
            InputStream is = am.open("city.json");

            int len;
            // The buffer is sized by available(), and each chunk read is decoded as GB2312 before
            // being appended.
            byte[] by = new byte[is.available()];
            while ((len = is.read(by)) != -1) {
                sb.append(new String(by, 0, len, "gb2312"));
            }
            is.close();

            jsonObject = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***
     * 设置listview数据源
     * @param listview_provence  省会数据
     * @param listview_city		     地级市数据
     * @param listview_country   县级市数据
     */
    private void setListViewData(Context context,ListView listview_provence,ListView listview_city,ListView listview_country){

        // 设置省会数据
        if(allProv == null){
            // Without province data the three columns are left without adapters.
            return;
        }
        int selectPosition = 0;
        provinceAdapter = new Fzt_MainAddress_Adpter(context,R.layout.main_address_pop_child,allProv,1);
        listview_provence.setAdapter(provinceAdapter);
        // Scrolls to the first province; the city and county columns below are filled to match
        // position 0.
        listview_provence.setSelection(selectPosition);//选中第一条


        // 设置地级市数据
        allCity = cityMap.get(allProv[selectPosition].split(",")[1]);
        // City entries come from the first province's key; the same key format lets cityMap find
        // them.
        cityAdapter = new Fzt_MainAddress_Adpter(context,R.layout.main_address_pop_child,allCity,2);
        listview_city.setAdapter(cityAdapter);

        // 设置县级市数据
        if(areaMap.get(allCity[selectPosition].split(",")[1]) == null){//没有县级
            // When the first city has no counties, the city column is hidden and the county column
            // takes weight 2, showing the cities in its place.
            listview_city.setVisibility(View.GONE);
            setWeight(listview_country, 2);
            listview_country.setVisibility(View.VISIBLE);
            // County clicks then return city entries through areaAdapter.getItem, so the caller
            // receives a city as the result.
            allArea = allCity;//没有县级数据则显示市级
        }else{
            // selectPosition is 0 here as well, so this reads the first city's counties.
            allArea = areaMap.get(allCity[0].split(",")[1]);//默认取第一个市的县级数据
        }
        areaAdapter = new Fzt_MainAddress_Adpter(context,R.layout.main_address_pop_child,allArea,3);
        listview_country.setAdapter(areaAdapter);

    }

    /**
     * 设置三级列表监听事件
     * @param listview1 -- 选中项
     * @param listview2 -- 下一级的listview
     * @param listview3 -- 下下级的listview
     * @param index -- 级别（1-省；2-地级市级；3-县级市）
     */
    private void setListener(final MyPopupDialogWindow dialogWindow,final Context context,ListView listview1,final ListView listview2,final ListView listview3,final int index){
        // Handlers read the shared allProv, allCity and adapters when clicked, not when
        // registered, so they see whatever the last update stored.
        listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if(index == 1){
                    // 1 选中省会
                    if(cityMap.get(allProv[position].split(",")[1]) != null
                            && areaMap.get(cityMap.get(allProv[position].split(",")[1])[0].split(",")[1]) != null){
                        //省有市且市有县
                        listview2.setVisibility(View.VISIBLE);
                        // Case where the province has cities and its first city has counties: show
                        // the city column at weight 2 and hide the county column until a city is
                        // picked.
                        setWeight(listview2, 2);
                        listview3.setVisibility(View.GONE);
                        updateCityAndArea(context,listview2,allProv[position].split(",")[1]);//更新地级市数据
                        provinceAdapter.changePosition(position);
                    }else{
                        //市级没有县
                        listview2.setVisibility(View.GONE);
                        // Otherwise the city column is hidden and the county column filled via
                        // updateArea with the province key, which falls back to the province's
                        // city list.
                        setWeight(listview2, 2);
                        listview3.setVisibility(View.VISIBLE);
                        updateArea(allProv[position].split(",")[1],context,listview3);//更新地级市数据
                        provinceAdapter.changePosition(position);
                    }
                }else if(index == 2){
                    // 2 选中地级市
                    updateArea(allCity[position].split(",")[1],context,listview3);
                    listview3.setVisibility(View.VISIBLE);
                    // With counties shown, the city column drops to weight 1 so it shares the
                    // width with the county column.
                    setWeight(listview1, 1);
                    cityAdapter.changePosition(position);
                }else{
                    // 3 选中县级市，记录所选区域并关闭弹窗
                    country_name = areaAdapter.getItem(position);//传值回去
                    // Dismissing runs the dismiss handler, which forwards country_name to the
                    // caller.
                    dialogWindow.dismiss();
                }

            }
        });
    }

    /**
     * 设置listview的权重
     * @param listview4change
     * @param value
     */
    private void setWeight(ListView listview4change,int value){
        // The cast needs the list to sit directly in a LinearLayout; setting the params again
        // makes the new weight take effect on the next layout pass.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listview4change.getLayoutParams();
        params.weight = value;
        listview4change.setLayoutParams(params);
    }
}
