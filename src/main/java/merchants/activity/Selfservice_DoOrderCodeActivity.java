/*
 * Runs a screen that loads a self-service ordering setup from the server, lets the user edit it,
 * and posts the whole setup back. getCopy fills list_json with one JSONObject per item and
 * inflates a matching row into fzt_selfService_layout_add, so list index and child index line up.
 * It also fills the discount choices, the two switches and the default discount. Row clicks record
 * their index in deletePosition, and the popups then act on that index. When a popup opens,
 * backgroundAlpha dims the window, and dismissing the popup restores it. exitCopy serializes the
 * switches, the default discount and list_json, then reloads through getCopy once the save
 * succeeds.
 */
package merchants.activity;

import MyView.Agreement_Dialog;
import MyView.MyPopupDialogWindow;
import MyView.MyPopupwindow;
import MyView.MySimplePopuwindow;
import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.GetAgreement;
import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助点餐设置
 */
public class Selfservice_DoOrderCodeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Passed to GetAgreement.get_agreement when the configuration row is clicked.
     */
    private Agreement_Dialog agreement_dialog;
    private Agreement_Dialog.Onclick agreement_onclick;
    private MyPopupwindow.Listener listener;
    private MyPopupwindow popupwindow;
    /**
     * Passed with popupwindow2 to MenuePopinow.pop by the share menu click.
     */
    private MyTopMnuePopupwindow.Listener listener2;
    private MyTopMnuePopupwindow popupwindow2;
    /**
     * One JSONObject per item row, kept in the same order as the child views of
     * fzt_selfService_layout_add; each has title, disc and id, and an empty id marks a row added
     * here and not yet saved on the server.
     */
    private List<JSONObject> list_json=new ArrayList<>();
    private LinearLayout fzt_selfservice_layout_erweima,//支付码显示
        fzt_selfService_layout_add,//子项目添加布局；
            fzt_selfService_layout_discount,//统一折扣率
            fzt_selfService_layout_share;//更多菜单；
    private RelativeLayout
            fzt_selfService_relayout_title,//返回；
            fzt_selfService_relayout_configulation,//自助点餐设置；
            fzt_selfService_relayout_notice,//说明；
            fzt_selfservice_button_oderGrey,
            fzt_selfservice_button_oder,
            fzt_selfservice_button_project,
            fzt_selfservice_button_projectGrey;
    private TextView fzt_selfService_tv_add,//添加子项目；
            fzt_selfService_tv_exit,//退出；
            fzt_selfService_tv_delete,//删除,清除该说明;
            tv_defaltDis;//折扣率默认值；
    private ImageView img_erweima;//二维码图标；
    /**
     * 多选开关
     */
    private SwitchButton switch_button1;
    private SwitchButton switch_button2;
    //该项目支持的系数集合；
    private List<String>list_discount=new ArrayList<>();
    private ScrollView fzt_selfservice_scrollVoew;
    /**
     * Handed to GetAgreement.get_agreement for sizing the agreement dialog.
     */
    private DisplayMetrics dm;
    /**
     * Set true when a row is added and reset to false each time getCopy rebuilds the rows.
     */
    private Boolean isAdd=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfservice__do_order_code);
        dm = getResources().getDisplayMetrics();
        initView();
    }
    /**
     * Binds every view, registers this activity as the click handler for the screen-level
     * controls, then starts the first load through getCopy.
     */
    private void initView() {
        tv_defaltDis= (TextView) findViewById(R.id_2.tv_defaltDis);
        img_erweima= (ImageView) findViewById(R.id_2.img_erweima);
        switch_button2 = (SwitchButton) findViewById(R.id_2.switch_button2);
        switch_button1 = (SwitchButton) findViewById(R.id_2.switch_button1);
        fzt_selfservice_scrollVoew= (ScrollView) findViewById(R.id_2.fzt_selfservice_scrollVoew);
        fzt_selfservice_layout_erweima= (LinearLayout) findViewById(R.id_2.fzt_selfservice_layout_erweima);
        fzt_selfService_tv_add= (TextView) findViewById(R.id_2.fzt_selfService_tv_add);
        fzt_selfService_tv_exit= (TextView) findViewById(R.id_2.fzt_selfService_tv_exit);
        fzt_selfService_relayout_configulation= (RelativeLayout) findViewById(R.id_2.fzt_selfService_relayout_configuration);
        fzt_selfService_layout_discount= (LinearLayout) findViewById(R.id_2.fzt_selfService_layout_discount);
        fzt_selfService_tv_delete= (TextView) findViewById(R.id_2.fzt_selfService_tv_delete);
        fzt_selfService_layout_share= (LinearLayout) findViewById(R.id_2.fzt_selfService_layout_share);
        fzt_selfService_relayout_notice= (RelativeLayout) findViewById(R.id_2.fzt_selfService_relayout_notice);
        fzt_selfService_relayout_title= (RelativeLayout) findViewById(R.id_2.fzt_selfService_relayout_title);
        fzt_selfService_layout_add= (LinearLayout) findViewById(R.id_2.fzt_selfService_layout_add);
        fzt_selfservice_button_oderGrey= (RelativeLayout) findViewById(R.id_2.fzt_selfservice_button_oderGrey);
        fzt_selfservice_button_oder= (RelativeLayout) findViewById(R.id_2.fzt_selfservice_button_oder);
        fzt_selfservice_button_project= (RelativeLayout) findViewById(R.id_2.fzt_selfservice_button_project);
        fzt_selfservice_button_projectGrey= (RelativeLayout) findViewById(R.id_2.fzt_selfservice_button_projectGrey);
        fzt_selfService_relayout_title.setOnClickListener(this);
        fzt_selfService_tv_delete.setOnClickListener(this);
        fzt_selfService_layout_share.setOnClickListener(this);
        fzt_selfService_layout_discount.setOnClickListener(this);
        fzt_selfService_relayout_configulation.setOnClickListener(this);
        fzt_selfService_tv_exit.setOnClickListener(this);
        fzt_selfService_tv_add.setOnClickListener(this);
        fzt_selfservice_button_oderGrey.setOnClickListener(this);
        fzt_selfservice_button_oder.setOnClickListener(this);
        fzt_selfservice_button_project.setOnClickListener(this);
        fzt_selfservice_button_projectGrey.setOnClickListener(this);
        //初始化操作；
        getCopy(this);
    }
    //删除子项目的时候，删除那个项目子选项；
    private int deletePosition=-1;

    /**获取子项目的布局及控件对象，并添加到父布局当中；
     * 初次添加布局，获取的就是全部子项目选项；然后遍历显示；
     * @param projectId 布局对象
     */
    private void addView1(int projectId,JSONObject jsonObject){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with a null parent, so the row's layout params are set explicitly below.
            final View view = inflater.inflate(projectId,null);//获取布局对象；
            final LinearLayout project_layout_discount= (LinearLayout) view.findViewById(R.id_2.project_layout_discount_delete);//折扣率选择
            final TextView fzt_self_child_project_tv_edit= (TextView) view.findViewById(R.id_2.fzt_self_child_project_tv_edit_delete);//项目名称
            final TextView fzt_self_child_project_et_edit= (TextView) view.findViewById(R.id_2.fzt_self_child_project_et_edit_delete);
            final ImageView fzt_self_child_project_img_edit= (ImageView) view.findViewById(R.id_2.fzt_self_child_project_img_edit_delete);
            final TextView project_tv_discount= (TextView) view.findViewById(R.id_2.project_tv_discount_delete);//折扣；
            final TextView projecy_tv_delete= (TextView) view.findViewById(R.id_2.project_tv_delete);//删除；
        if(jsonObject!=null){
                try {
                    fzt_self_child_project_tv_edit.setText(jsonObject.getString("title"));
                    // getDouble also parses numeric strings, so a disc of "95" shows as "95.0%".
                    project_tv_discount.setText(jsonObject.getDouble("disc")+"%");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }

            // One handler shared by the row's four clickable views; it captures this row's view
            // and jsonObject.
            View.OnClickListener onClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationUtils animationUtils = new AnimationUtils();
                    v.startAnimation(animationUtils.loadAnimation(Selfservice_DoOrderCodeActivity.this, R.anim.bg_alpha));
                    //获取布局
                    deletePosition=((ViewGroup) view.getParent()).indexOfChild(view);
                    switch (v.getId()){
                        case R.id_2.fzt_self_child_project_tv_edit_delete://项目名称编辑；
                            deletePosition=((ViewGroup) view.getParent()).indexOfChild(view);
                            initListItem4();
                            break;
                        case R.id_2.fzt_self_child_project_img_edit_delete:
                            deletePosition=((ViewGroup) view.getParent()).indexOfChild(view);
                            initListItem4();
                            break;

                        case R.id_2.project_layout_discount_delete://折扣率选择；
                            deletePosition=((ViewGroup) view.getParent()).indexOfChild(view);
                            initListItem(project_tv_discount, list_discount, "请选择折扣率");
                            break;
                        case R.id_2.project_tv_delete://删除
                            // Blocks repeated taps while the confirm dialog or server request is
                            // pending; cancel or the deleteCopy response turns it back on.
                            projecy_tv_delete.setClickable(false);
                            deletePosition=((ViewGroup) view.getParent()).indexOfChild(view);
                            int i=0;
                            try {
                                // Looks for the row's choice: an empty id goes on the first pass
                                // to a local-only delete (type 0), while an id equal to a
                                // list_json entry's id goes to a server delete (type 1). If
                                // nothing matches, no dialog opens.
                                for(i=0;i<list_json.size();i++)
                                {
                                    if(jsonObject.getString("id").isEmpty())//空id,说明没有保存到服务器上，直接删除；
                                    {
                                        initListItem("" + jsonObject.getString("id"),projecy_tv_delete, i, 0);
                                    break;
                                    }
                                    if(jsonObject.getString("id").equals(list_json.get(i).getString("id")))
                                    {
                                        //说明已经保存到服务器上，要向服务器发送删除当前子项目的请求；
                                        initListItem("" + jsonObject.getInt("id"),projecy_tv_delete, i, 1);
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };
        //设置点击监听；
        fzt_self_child_project_tv_edit.setOnClickListener(onClickListener);
        fzt_self_child_project_img_edit.setOnClickListener(onClickListener);
        project_layout_discount.setOnClickListener(onClickListener);
        projecy_tv_delete.setOnClickListener(onClickListener);
        // Converts the dimension resource to pixels and truncates it to int for the top gap
        // between rows.
        lp.topMargin=(int)getResources().getDimension(R.dimen.width_20_8);
        view.setLayoutParams(lp);
        fzt_selfService_layout_add.addView(view);
    }


    /**
     * 初始化popActivity
     */
    private void initListItem(TextView textView,List<String> list,String title) {
        //得到popActivity弹出后的回调监听；
        setPopupWindowListener(textView);
        popupwindow = null;
        popupwindow = new MyPopupwindow(this, list, title, listener,fzt_selfService_relayout_title,2);
        //背景变暗
        backgroundAlpha(0.3f);
    }

    /**
     * popwindow的监听事件；
     */
    private void setPopupWindowListener(final TextView textView) {
        listener=null;
        listener=new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onItemClickListener(int position) {
                try {
                    // Stores the picked key without the percent sign as the row's disc string,
                    // which exitCopy later sends as is.
                    if(deletePosition!=-1)
                    list_json.get(deletePosition).put("disc",list_discount.get(position).substring(0,list_discount.get(position).lastIndexOf(",")).replace("%",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // list_discount entries have the form "key%,value", and cutting at the last comma
                // keeps "key%". For example, "95%,x" becomes "95%", which is shown with the
                // percent sign and stored without it.
                textView.setText(list_discount.get(position).substring(0,list_discount.get(position).lastIndexOf(",")));
            }
        };
    }
    /**初始化修改dialog
     *
     */
    private MyPopupDialogWindow popupwindow4;
    private MyPopupDialogWindow.Listener listener4;
    /**
     * Opens the rename dialog; the confirm handler in listener4 applies the typed text to the row
     * at deletePosition.
     */
    private void initListItem4() {
        //得到popActivity弹出后的回调监听；
        setPopupWindowListener4();
        popupwindow4 = null;
        popupwindow4 = new MyPopupDialogWindow(this, "修改项目名称", listener4,fzt_selfService_tv_delete);
        //背景变暗
        backgroundAlpha(0.3f);
    }
    /**
     * popwindow的监听事件；
     */
    private void setPopupWindowListener4() {
        listener4=null;
        listener4=new MyPopupDialogWindow.Listener() {

            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onClickListener(View v, String text) {
            switch (v.getId())
            {
                // Confirm closes the dialog, stores the text as the row's title in list_json, and
                // updates the row's title view.
                case R.id.popwindow_dialog_relayout_serch:
                    popupwindow4.dismiss();//关闭对话框
                    TextView textView= (TextView) fzt_selfService_layout_add.getChildAt(deletePosition).findViewById(R.id_2.fzt_self_child_project_tv_edit);
                    try {
                        list_json.get(deletePosition).put("title",text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Rows inflated from fzt_self_child_project_delete carry the _delete id, so
                    // the lookup falls back to it when the first id finds no view.
                    if(textView==null)
                    {
                        textView= (TextView) fzt_selfService_layout_add.getChildAt(deletePosition).findViewById(R.id_2.fzt_self_child_project_tv_edit_delete);

                    }
                    textView.setText(text);
                    break;
            }
            }
        };
    }
    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window: 0.3 while a popup is open, 1 after it
        // closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }



    @Override
    public void onClick(View v) {
        // Every click plays the same fade animation before being dispatched.
        AnimationUtils animationUtils = new AnimationUtils();
        v.startAnimation(animationUtils.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id_2.fzt_selfService_relayout_title:
                finish();
                break;
            case R.id_2.fzt_selfService_layout_share:
                MenuePopinow.pop(this, fzt_selfService_relayout_title, popupwindow2, listener2);
                break;
            //关闭说明；
            case R.id_2.fzt_selfService_tv_delete:
                fzt_selfService_relayout_notice.setVisibility(View.GONE);
                break;
            // Both views of each pair call visOrGon with the same arguments, so tapping either one
            // swaps which of the pair is shown.
            case R.id_2.fzt_selfservice_button_oderGrey://单项多选的选择；
                visOrGon(fzt_selfservice_button_oder,fzt_selfservice_button_oderGrey);
                break;
            case R.id_2.fzt_selfservice_button_oder:
                visOrGon(fzt_selfservice_button_oder,fzt_selfservice_button_oderGrey);
                break;
            case R.id_2.fzt_selfservice_button_project://单项多选的选择；
                visOrGon(fzt_selfservice_button_project,fzt_selfservice_button_projectGrey);
                break;
            case R.id_2.fzt_selfservice_button_projectGrey:
                visOrGon(fzt_selfservice_button_project,fzt_selfservice_button_projectGrey);
                break;
            case R.id_2.fzt_selfService_layout_discount:
                // -1 makes the picker change only tv_defaltDis, which new rows and exitCopy read
                // later.
                deletePosition=-1;//管理的是全局的折扣率选项；
                initListItem(tv_defaltDis, list_discount, "请选择折扣率");
                break;
            case R.id_2.fzt_selfService_relayout_configuration://自助点餐设置；
                // Shows the agreement text for the "shop_offline_set" key with a single confirm
                // button.
                GetAgreement.get_agreement(this, dm, "", fzt_selfService_relayout_title, "shop_offline_set", agreement_dialog, agreement_onclick, "我知道了");
                break;
            case R.id_2.fzt_selfService_tv_add://添加子项目布局,将其布局添加到父布局当中，折扣率取默认值
                // A new row gets placeholder title text, the current default discount without "%"
                // (shown "90%" becomes "90"), and an empty id so deletion stays local until it is
                // saved.
                isAdd=true;
                JSONObject jsonObject=new JSONObject();
                try {
                    jsonObject.put("title","请填写");
                    jsonObject.put("disc",tv_defaltDis.getText().toString().replace("%",""));//默认值；
                    jsonObject.put("id","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Added to the list before the view so list index and child index stay equal.
                list_json.add(jsonObject);
                addView1(R.layout.fzt_self_child_project_delete, jsonObject);
                break;
            case R.id_2.fzt_selfService_tv_exit://退出并保存
                // Saving with no rows is refused with a toast and no request is made.
                if (list_json.size()==0){
                    MyToast.makeText(this,"请添加项目。",Toast.LENGTH_SHORT,2).show();
                    return;
                }
                exitCopy(this);
                break;

        }

    }

    /**
     * Swaps visibility of the pair: if viewGone is hidden, it is shown and viewVisi hidden;
     * otherwise the reverse. One of the two is visible afterward.
     */
    private void visOrGon(View viewGone,View viewVisi){
        if (viewGone.getVisibility() == View.GONE) {
            viewGone.setVisibility(View.VISIBLE);
            viewVisi.setVisibility(View.GONE);
        } else {
            viewGone.setVisibility(View.GONE);
            viewVisi.setVisibility(View.VISIBLE);
        }
    }
    private MySimplePopuwindow popupwindow3;
    private MySimplePopuwindow.Listener listener3;
    /**
     * Opens the delete confirmation; type 1 deletes on the server first, any other type removes
     * the row locally.
     */
    private void initListItem(String id,TextView projecy_tv_delete,int position,int type) {
        //得到popActivity弹出后的回调监听；
        setPopupWindowListener3(id,projecy_tv_delete,position,type);
        popupwindow3 = null;
        popupwindow3 = new MySimplePopuwindow(this, "删除项目",
                "确定要删除当前项目吗？删除后不可恢复。", listener3, fzt_selfService_relayout_title);
        //背景变暗
        backgroundAlpha(0.3f);
    }
    /**
     * popwindow的监听事件；
     */
    private void setPopupWindowListener3(final String id,final TextView projecy_tv_delete,final int position,final int type) {
        listener3=null;
        listener3=new MySimplePopuwindow.Listener() {

            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onClickListener(View v) {
                switch (v.getId())
                {
                    // Cancel only closes the dialog and re-enables the row's delete button.
                    case R.id.zt_popSimple_tv_cancel:
                        popupwindow3.dismiss();
                        projecy_tv_delete.setClickable(true);
                        break;
                    case R.id.zt_popSimple_tv_delete:
                        //删除当前的子项目布局；
                        if(type==1)
                            deleteCopy(Selfservice_DoOrderCodeActivity.this,id,projecy_tv_delete,deletePosition);
                        else{
                            fzt_selfService_layout_add.removeViewAt(deletePosition);
                            try {
                                list_json.remove(deletePosition);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        popupwindow3.dismiss();
                        break;
                }
            }
        };
    }
    /**
     * 获取自助点餐设置数据；
     */
    private void  getCopy(final Context context){
        final IntetnetState state=new IntetnetState();
        state.showGetData(null,this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getCopyConfiguration;
        Map<String, Object> map = new HashMap<>();
        map.put("sign", XUtil.md5("", time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // These resets leave list_json, deletePosition, isAdd and the row views in
                        // step with the rows rebuilt below.
                        fzt_selfService_layout_add.removeAllViews();
                        list_json.clear();//清空原先的数据；
                        deletePosition=-1;//初始化删除子项目时的当前删除点；
                        isAdd=false;
                        // The code image is shown only when shop_syser is non-empty, loaded from
                        // MyUrl.urlPic plus that path.
                        if(!result.getJSONObject("data").getString("shop_syser").isEmpty()){
                            fzt_selfservice_layout_erweima.setVisibility(View.VISIBLE);
                            XUtil.display(img_erweima,MyUrl.urlPic+result.getJSONObject("data").getString("shop_syser"),false);
                        }
                        //自助点餐数据的获取；
                        if(result.getJSONObject("data").getJSONArray("xf")!=null||result.getJSONObject("data").getJSONArray("xf").length()>0)
                        {
                            // Each xf element is appended to list_json and inflated as a row in
                            // the same pass, keeping both in the same order.
                            for(int i=0;i<result.getJSONObject("data").getJSONArray("xf").length();i++)
                            {
                                //获取子项数据；
                                list_json.add(result.getJSONObject("data").getJSONArray("xf").getJSONObject(i));
                                addView1(R.layout.fzt_self_child_project_delete, result.getJSONObject("data").getJSONArray("xf").getJSONObject(i));
                            }
                        }
                        list_discount.clear();
                        // Builds picker entries from data.disc.color: key "95" with value v
                        // becomes "95%,v", in the JSONObject's key order.
                        Iterator keys=result.getJSONObject("data").getJSONObject("disc").getJSONObject("color").keys();
                        while(keys.hasNext())
                        {
                            String temp_key= (String) keys.next();
                            try {
                                list_discount.add(temp_key+"%,"+result.getJSONObject("data").getJSONObject("disc").getJSONObject("color").getString(temp_key));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // A value of "1" checks the switch; any other value unchecks it.
                        if(result.getJSONObject("data").getJSONObject("shops_set").getJSONObject("content").getString("on").equals("1"))
                        switch_button1.setChecked(true);
                        else
                            switch_button1.setChecked(false);
                        if(result.getJSONObject("data").getJSONObject("shops_set").getJSONObject("content").getString("diy").equals("1"))
                        switch_button2.setChecked(true);
                        else
                            switch_button2.setChecked(false);
                        //默认值设置
                        tv_defaltDis.setText(result.getJSONObject("data").getJSONObject("shops_set").getJSONObject("content").getString("disc")+"%");
                    } else {
                        MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
    /**
     * 删除自助点餐设置子项目数据；
     */
    private void  deleteCopy(final Context context, String id, final TextView projecy_tv_delete, final int position){
        final IntetnetState state=new IntetnetState();
        state.showGetData(null,this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.deleteCopyConfiguration;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("id",id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", XUtil.md5(jsonObject.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        //移除指定位置的子项目及子项目数据；
                        fzt_selfService_layout_add.removeViewAt(deletePosition);
                        list_json.remove(position);
                        MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                    } else {
                        MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                projecy_tv_delete.setClickable(true);
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                projecy_tv_delete.setClickable(true);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
    /**
     * 保存自助点餐设置数据；
     */
    private void  exitCopy(final Context context){
        final IntetnetState state=new IntetnetState();
        state.showGetData(null,this);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.editCopyConfiguration;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject=new JSONObject();
        try {
            JSONObject jsonObject_set=new JSONObject();
            if(switch_button1.isChecked())
            {
                jsonObject_set.put("on",1);
            }
            else
                jsonObject_set.put("on",0);
            if(switch_button2.isChecked())
                jsonObject_set.put("diy",1);
            else
                jsonObject_set.put("diy",0);

            // Shown "90%" is sent as "90".
            jsonObject_set.put("disc",tv_defaltDis.getText().toString().replace("%",""));//默认值；

            jsonObject.put("set",jsonObject_set);
            JSONArray jsonArrays=new JSONArray();
            for(int i=0;i<list_json.size();i++)
            {
             if(list_json.get(i)!=null)
                 jsonArrays.put(list_json.get(i));
            }
            jsonObject.put("xf",jsonArrays);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", XUtil.md5(jsonObject.toString(), time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        map.put("head", MyApplication.head);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        // getCopy clears list_json and the row views together on a successful
                        // reload, so the rows are not duplicated.
                        //显示二维码
                        fzt_selfservice_layout_erweima.setVisibility(View.VISIBLE);
                        fzt_selfservice_scrollVoew.fullScroll(View.FOCUS_DOWN);//自助滑到底部；
                        // The saved response's path is loaded into the code image before getCopy
                        // rebuilds the rows.
                        XUtil.display(img_erweima,MyUrl.urlPic+result.getString("path"),false);
                        getCopy(context);
                    } else {
                        MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                fzt_selfService_tv_exit.setClickable(true);
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                fzt_selfService_tv_exit.setClickable(true);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

}
