/*
 * Runs a merchant checkout screen. It loads the merchant's profile, its consumption projects with
 * their discounts and three server-side rates. The user picks a project, a unit and an optional
 * third-party payment method, and the discounted, service-fee and payable amounts are recomputed
 * as the amount or points fields change. Amounts at or above the maximum reveal six photo slots;
 * each chosen image is compressed, uploaded and remembered by slot. Confirming goes through a
 * payment-password dialog for a logged-in user or a phone-code dialog for a guest; both end in
 * postOrder, which packs the form via setData and hands the returned data to PayType.
 */
package merchants.activity;

import MyView.EmptyLayout;
import MyView.MyPopupwindow;
import MyView.MyToast;
import MyView.Pay_Dialog;
import MyView.PhoneCode_dialog;
import MyView.Project_Dialog;

import Utils.GetMoneyDetail;
import Utils.GetTypeInterface;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.ShowMainImageActivity2;
import com.example.tanbo.fzt.R;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pay.PayType;

//商户扫码点餐界面----立即结算

public class SaoMaActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_merchantsTitle,tv_memberLevel,tv_merchantsInfo,tv_payType,tv_endMoney,tv_member,tv_obligation,tv_serviceMoney,tv_title,tv_unit,tv_merchatnsAccount;
    private TextView tv_yue,tv_integral;
    private EditText et_count,et_money,et_integral;
    private LayoutInflater inflater;
    private ImageView img_merchantsPic;
    private LinearLayout layout_postPic,layout_payType;
    private CheckedTextView ct_payType;
    /**
     * Set anew by each choosePic call. It is public and static so it can be reached without a
     * reference to this activity; its callback expects msg.what to be the 1-based slot and msg.obj
     * an image file path.
     */
    public static Handler handler_pic;
    private ImageView[] fzt_offline_doOrder_imgViews;
    private DisplayMetrics dm;
    private IntetnetState state_pay;
    private String moren_disc=null;
    /**
     * The six photo slots. An array index plus one is the slot number used by choosePic and the
     * image handler, and the index itself, as a string, is the key under which the uploaded
     * picture is stored in list_pic.
     */
    private int[] fzt_offline_doOrder_imgViewsId = { R.id.fzt_offline_doOrder_img_img1, R.id.fzt_offline_doOrder_img_img2,
            R.id.fzt_offline_doOrder_img_img3, R.id.fzt_offline_doOrder_img_img4, R.id.fzt_offline_doOrder_img_img5, R.id.fzt_offline_doOrder_img_img6 };
    private RelativeLayout fzt_offline_doOrder_relayout_title,fzt_offline_doOder_relayout_consumptionClassify,fzt_offline_doOrder_relayout_payCount,fzt_offline_doOrder_relayout_notice,relayout_ctPay;
    private TextView fzt_offline_doOrder_tv_delete,fzt_offline_doOrder_tv_serch,fzt_offline_doOrder_tv_confirm;
    /**
     * Holds "title,disc" strings built by deal; clickItem splits them on the comma to get the
     * shown title and the discount.
     */
    private List<String> list_project = new ArrayList<>();
    /**
     * Holds "title,id" strings built by getUnit; the title part is displayed and the id part is
     * what setData sends as the unit.
     */
    private List<String> list_unit = new ArrayList<>();
    private List<String> list_payCount = new ArrayList<>();
    /**
     * position_unit stays -1 until a unit is picked, and setData then sends an empty unit; method
     * is passed unchanged to every MyPopupwindow.
     */
    private int position_unit=-1,method=0;
    /**
     * Default until the create_order_server reply arrives, which stores the server's percentage
     * divided by 100.
     */
    private Double servise_bl=0.01;//服务费比例
    private MyPopupwindow popupwindow;
    /**
     * Replaced by the order_max_monty reply; onTextChanged compares the typed amount against it
     * with >=.
     */
    private Double maxMoney=50000.0;//订单最大金额，达到时需上传图片
    private MyPopupwindow.Listener listener;
    /**
     * Weight applied to points when they count toward payment: 0.84 until the web_integral reply
     * replaces it. moneyChang multiplies jifen by this value.
     */
    private Double integral_bl=0.84;
    private int shop_id=-1;//商家所在门店id
    /**
     * True only while a third-party row is checked; unchecking the switch or the row resets it,
     * and a guest cannot submit while it is false.
     */
    private boolean ischeck=false;
    private Project_Dialog dialog;
    /**
     * Set by deal from the diy flag ("0" makes it false) and handed to Project_Dialog.
     */
    private boolean isTrue=true;//是否可以自定义
    /**
     * Keys are slot indexes "0" to "5" as strings. The map is created only when the first upload
     * succeeds, so null means no picture has been uploaded yet.
     */
    private Map<String,String>list_pic;//存储上传的图片
    private String xiaofei_disc=null;//消费类别折扣
    private Project_Dialog.Linstener linstener;
    /**
     * Filled either from MyApplication's cached user data or, when that is missing, by getMoney.
     * Both stay 0.0 for a guest, so the payable amount then equals the full amount.
     */
    private Double yue=0.0,jifen=0.0;//余额，积分
    private int uid=-1;
    private int merchants_id=-1;//商户id
    private Pay_Dialog.Onclick onclick;
    private PhoneCode_dialog dialog_login;
    private PhoneCode_dialog.Onclick onclick_login;
    /**
     * Id of the checked third-party row; postOrder sends it as otherPay only when ischeck is true.
     */
    private int pay_id=0;

    /**
     * Reads the merchant id before initView, because initView at once calls getMerchantsInfor,
     * which sends merchants_id. A missing extra or an extra of 0 leaves the id at -1, which also
     * skips loading projects and rates below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sao_ma);
        if (getIntent().getIntExtra("id",0)!=0){
            merchants_id=getIntent().getIntExtra("id",0);
        }
        dm=getResources().getDisplayMetrics();
        initView();
        // A uid of 0 means no logged-in user; the balance views then show 0, and yue and jifen
        // keep 0.0.
        if (MyApplication.uid!=0){
            uid=MyApplication.uid;
            if (MyApplication.getMyData()!=null){
                tv_merchatnsAccount.setText(MyApplication.getMyData().getName()+"（"+MyApplication.getMyData().getMobile()+"）");
            }
            GetMoneyDetail.getMoney(SaoMaActivity.this,MyApplication.uid,tv_yue,tv_integral);
            // The balance is fetched from the server only when no cached user data exists;
            // otherwise the cached money and points are parsed through their string form.
            if (MyApplication.getMyData()==null){
                getMoney(SaoMaActivity.this,uid);
            }else {
                yue=Double.parseDouble(MyApplication.getMyData().getMoney()+"");
                jifen=Double.parseDouble(MyApplication.getMyData().getInteral()+"");
            }
        }else {
            tv_merchatnsAccount.setText("未登录");
            tv_yue.setText("0");
            tv_integral.setText("0");
        }

        if (merchants_id!=-1){
            // Without a "json" extra, getCopy requests the project data and chains the three rate
            // requests after its reply. With the extra, the same handling runs directly on the
            // passed JSON, and a parse failure there skips the rate requests too, leaving the
            // defaults in place.
            if (getIntent().getStringExtra("json")==null){
                getCopy(SaoMaActivity.this);
            }else{
                try {
                    deal(SaoMaActivity.this,new JSONObject(getIntent().getStringExtra("json")));        //服务器请求返回来的数据二次处理
                    getConfiguration(SaoMaActivity.this,"create_order_server");
                    getConfiguration(SaoMaActivity.this,"order_max_monty");
                    getConfiguration(SaoMaActivity.this,"web_integral");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds views and registers this activity as click listener for the title, notice, search,
     * payment switch, project, unit, confirm and image-slot views. The same watcher class goes on
     * both the amount and the points fields. Ends by requesting the merchant profile, so it must
     * run after merchants_id is set.
     */
    private void initView() {
        relayout_ctPay = (RelativeLayout) findViewById(R.id.relayout_ctPay);
        ct_payType = (CheckedTextView) findViewById(R.id.ct_payType);
        layout_payType  = (LinearLayout) findViewById(R.id.layout_payType);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        tv_merchantsInfo = (TextView) findViewById(R.id.tv_merchantsInfo);
        img_merchantsPic = (ImageView) findViewById(R.id.img_merchantsPic);
        tv_merchantsTitle = (TextView) findViewById(R.id.tv_merchantsTitle);
        tv_memberLevel = (TextView) findViewById(R.id.tv_memberLevel);
        tv_payType = (TextView) findViewById(R.id.tv_payType);
        tv_endMoney = (TextView) findViewById(R.id.tv_endMoney);
        et_count = (EditText) findViewById(R.id.et_count);
        tv_member = (TextView) findViewById(R.id.tv_member);
        et_integral = (EditText) findViewById(R.id.et_integral);
        tv_obligation = (TextView) findViewById(R.id.tv_obligation);
        tv_serviceMoney = (TextView) findViewById(R.id.tv_serviceMoney);
        tv_title = (TextView) findViewById(R.id.tv_title);
        et_money = (EditText) findViewById(R.id.et_money);
        layout_postPic = (LinearLayout) findViewById(R.id.layout_postPic);
        tv_merchatnsAccount = (TextView) findViewById(R.id.tv_merchatnsAccount);
        tv_yue = (TextView) findViewById(R.id.tv_yue);
        tv_integral = (TextView) findViewById(R.id.tv_integral);

        fzt_offline_doOrder_relayout_title = (RelativeLayout) findViewById(R.id.fzt_offline_doOrder_relayout_title);
        fzt_offline_doOrder_relayout_notice = (RelativeLayout) findViewById(R.id.fzt_offline_doOrder_relayout_notice);
        fzt_offline_doOrder_tv_delete = (TextView) findViewById(R.id.fzt_offline_doOrder_tv_delete);
        fzt_offline_doOrder_tv_serch = (TextView) findViewById(R.id.fzt_offline_doOrder_tv_serch);
        fzt_offline_doOder_relayout_consumptionClassify = (RelativeLayout) findViewById(R.id.fzt_offline_doOder_relayout_consumptionClassify);
        fzt_offline_doOrder_relayout_payCount = (RelativeLayout) findViewById(R.id.fzt_offline_doOrder__relayout_payCount);
        fzt_offline_doOrder_tv_confirm = (TextView) findViewById(R.id.fzt_offline_doOrder_tv_confirm);

        // Each slot is found by its id and shares this activity's click handling; the order of the
        // id array fixes the slot numbers.
        fzt_offline_doOrder_imgViews = new ImageView[fzt_offline_doOrder_imgViewsId.length];
        for (int i = 0; i < fzt_offline_doOrder_imgViewsId.length; i++) {
            fzt_offline_doOrder_imgViews[i] = (ImageView) findViewById(fzt_offline_doOrder_imgViewsId[i]);
            fzt_offline_doOrder_imgViews[i].setOnClickListener(this);
        }

        fzt_offline_doOrder_relayout_title.setOnClickListener(this);
        fzt_offline_doOrder_tv_delete.setOnClickListener(this);
        fzt_offline_doOrder_tv_serch.setOnClickListener(this);
        relayout_ctPay.setOnClickListener(this);
        fzt_offline_doOder_relayout_consumptionClassify.setOnClickListener(this);
        fzt_offline_doOrder_relayout_payCount.setOnClickListener(this);
        fzt_offline_doOrder_tv_confirm.setOnClickListener(this);
        et_money.addTextChangedListener(new EditChangedListener());
        et_integral.addTextChangedListener(new EditChangedListener());

        getMerchantsInfor(SaoMaActivity.this);

    }

    /**
     * Builds a fresh MyPopupwindow anchored to the title row and dims the window to 30%; the
     * listener created just before restores full opacity when the popup closes.
     */
    private void initListItem(List<String> list,String name) {
        setPopupWindowListener(list,name);
        popupwindow=null;
        popupwindow=new MyPopupwindow(SaoMaActivity.this,list,name,listener,fzt_offline_doOrder_relayout_title,method);
        backgroundAlpha(0.3f);
    }

    private void setPopupWindowListener(final List<String> list,String name) {
        listener=null;
        listener=new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onItemClickListener(int pos) {
                // The tapped position always indexes list_unit, whatever list was passed in, so
                // the popup has to show list_unit in the same order. For an entry "Box,7" the unit
                // view shows "Box" and setData later sends "7".
                tv_unit.setText(list_unit.get(pos).split(",")[0]);
                position_unit=pos;
            }
        };
    }

   /**
    * Changes the whole window's alpha: 0.3f while the unit popup is open and 1f when it closes.
    */
   public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Every clicked view first plays the bg_alpha animation, before any branch below runs.
        AnimationUtils animationUtils = new AnimationUtils();
        Animation animation = animationUtils.loadAnimation(this,R.anim.bg_alpha);
        v.startAnimation(animation);
        switch (v.getId()){
            case R.id.fzt_offline_doOrder_tv_delete://删除通知
                fzt_offline_doOrder_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id.fzt_offline_doOrder_tv_serch://点击查询，获取余额和积分
                if (MyApplication.uid!=0){
                    GetMoneyDetail.getMoney(SaoMaActivity.this,uid,tv_yue,tv_integral);
                }else {
                    MyToast.makeText(SaoMaActivity.this,"不是登录用户，不能查询。",Toast.LENGTH_SHORT,2).show();
                }
                break;
            case R.id.fzt_offline_doOder_relayout_consumptionClassify://消费种类
                showGetData();
                break;
            case R.id.fzt_offline_doOrder__relayout_payCount://数字单位
                // The unit list is fetched only the first time. getUnit opens the popup itself
                // after filling list_unit, and later taps reuse the cached entries.
                if (list_unit.size()==0){
                    getUnit(SaoMaActivity.this);
                }else{
                    initListItem(list_unit,"选择数字单位");
                }
                break;
            case R.id.img_phone://打电话
                Intent intents = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:00000000000"));
                intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intents);
                break;
            // The number passed to choosePic is 1-based and matches the view's position in
            // fzt_offline_doOrder_imgViewsId.
            case R.id.fzt_offline_doOrder_img_img1:
                choosePic(1);
                break;
            case R.id.fzt_offline_doOrder_img_img2:
                choosePic(2);
                break;
            case R.id.fzt_offline_doOrder_img_img3:
                choosePic(3);
                break;
            case R.id.fzt_offline_doOrder_img_img4:
                choosePic(4);
                break;
            case R.id.fzt_offline_doOrder_img_img5:
                choosePic(5);
                break;
            case R.id.fzt_offline_doOrder_img_img6:
                choosePic(6);
                break;
            case R.id.fzt_offline_doOrder_tv_confirm://确认支付
                // Checks run in order. First, a project must be chosen: the title must no longer
                // hold its placeholder text containing "选择项目/". Second, the amount must not be
                // empty. Then a logged-in user goes to the password dialog, and a guest goes to
                // the phone-code dialog only when a third-party method is checked.
                if (tv_title.getText().toString().contains("选择项目/")){
                    MyToast.makeText(SaoMaActivity.this,"请先选择消费项目。",Toast.LENGTH_SHORT,2).show();
                }else if (et_money.getText().toString().isEmpty()){
                    MyToast.makeText(SaoMaActivity.this,"请先输入消费金额。",Toast.LENGTH_SHORT,2).show();
                }else{
                    if (MyApplication.uid!=0){
                        showGetData2(SaoMaActivity.this);
                    }else if (ischeck){
                        showGetData_phone(SaoMaActivity.this);
                    }else {
                        MyToast.makeText(SaoMaActivity.this,"未登录用户必须选择第三方支付。",Toast.LENGTH_SHORT,2).show();
                    }
                }
                break;
            case R.id.relayout_ctPay://是否选择第三方支付
                // Unchecking removes all payment rows and clears ischeck. Checking requests the
                // methods again and adds rows from the new reply.
                if (ct_payType.isChecked()){
                    ct_payType.setChecked(false);
                    layout_payType.removeAllViews();
                    ischeck=false;
                }else {
                    ct_payType.setChecked(true);
                    pay_type2(SaoMaActivity.this);
                }
                break;
        }
    }

    /**
     * Replaces handler_pic and then opens ShowMainImageActivity2, asking for one picture for
     * position num. The handler compresses the file at msg.obj, shows it in slot msg.what-1 and
     * uploads it under that index, so what 3 fills the third view and stores under "2". Returning
     * false also lets the Handler's own handleMessage run.
     */
    private void choosePic(final int num){
        {
            handler_pic = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.obj!=null){
                        Bitmap compressedImage = Compressor.getDefault(SaoMaActivity.this).compressToBitmap(new File((String) msg.obj));
                        fzt_offline_doOrder_imgViews[msg.what-1].setImageBitmap(compressedImage);
                        postPic(SaoMaActivity.this,XUtil.bitmapToBase64(compressedImage,(String) msg.obj),(msg.what-1)+"");
                    }
                    return false;
                }
            });
        }
        startActivity(new Intent(SaoMaActivity.this,ShowMainImageActivity2.class).putExtra("count",1).putExtra("activity","member_off").putExtra("position",num));
    }

    /**
     * Recomputes the three derived amounts from et_money. It does nothing while the amount is
     * empty, no discount is set, or the passed text ends with a dot. With amount 100, disc "90"
     * and servise_bl 0.01, the discounted amount is 100*(90-1)/100 = 89.0 and the service fee is
     * 1.0. For the payable amount, yue 20, jifen 50 and integral_bl 0.84 give 62, so 38.0 is
     * shown; a total above the amount shows 0.
     */
    private void moneyChang(String money){
        if (!et_money.getText().toString().isEmpty()&&xiaofei_disc!=null&&money.lastIndexOf(".") !=money.length()-1){//小数点不是最后一个字符
            tv_obligation.setText((Double.parseDouble(et_money.getText().toString())*((Double.parseDouble(xiaofei_disc))-(servise_bl*100))/100)+"");//计算打折金额
            tv_serviceMoney.setText((Double.parseDouble(et_money.getText().toString())*servise_bl)+"");//计算服务费
            if (yue+(jifen*integral_bl)>Double.parseDouble(et_money.getText().toString())){
                tv_endMoney.setText((0)+"");//计算最终支付金额
            }else {
                tv_endMoney.setText((Double.parseDouble(et_money.getText().toString())-(yue+(jifen*integral_bl)))+"");//计算最终支付金额
            }
        }
    }

    /**
     * The dialog listener is created once and reused; the dialog itself is rebuilt on every call
     * and sized to 80% of the screen in both directions.
     */
    public void showGetData(){
        if (linstener==null){
            linstener=new Project_Dialog.Linstener() {
                @Override
                public void click(String s) {
                    // A custom title typed by the user falls back to the merchant's default
                    // discount moren_disc.
                    tv_title.setText(s);
                    xiaofei_disc=moren_disc;
                    moneyChang(et_money.getText().toString());
                }
                @Override
                public void clickItem(int pos) {
                    // A listed project supplies its own discount, the part after the comma:
                    // "Lunch,95" shows "Lunch" and sets xiaofei_disc to "95".
                    tv_title.setText(list_project.get(pos).split(",")[0]);
                    xiaofei_disc=list_project.get(pos).split(",")[1];
                    moneyChang(et_money.getText().toString());
                }
            };
        }
        dialog=new Project_Dialog(SaoMaActivity.this,list_project,R.style.loading_dialog,linstener,isTrue);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        if (dm==null){
            dm=getResources().getDisplayMetrics();
        }
        WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
        lp.width= (int) (dm.widthPixels*0.8);
        lp.height= (int) (dm.heightPixels*0.8);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Closes the project dialog; call it only after showGetData has created one, since dialog is
     * null before then.
     */
    public void dismiss(){
        dialog.dismiss();
    }


    /**
     * Loads the merchant's projects and discount settings behind a loading indicator. The
     * signature is computed from an empty payload and the time, and uid carries the merchant id.
     * The three rate requests start only from onSuccess, so after a network error the default
     * rates stay in use.
     */
    private void getCopy(final Context context){
        final IntetnetState state=new IntetnetState();
        state.showGetData(null,SaoMaActivity.this);
        long time=System.currentTimeMillis();
        String url= MyUrl.url+MyUrl.getCopyConfiguration;
        Map<String,Object> map=new HashMap<>();
        map.put("sign",XUtil.md5("",time)+"");
        map.put("appid",MyUrl.appId);
        map.put("uid",merchants_id+"");
        map.put("time",time+"");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                deal(context,result);
                state.dismiss();
                getConfiguration(context,"create_order_server");
                getConfiguration(context,"order_max_monty");
                getConfiguration(context,"web_integral");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * Fetches one public configuration value by name and stores it in the matching field when
     * status is 0; an unrecognised name is ignored. A create_order_server value of 1 becomes
     * servise_bl 0.01. The three requests run independently and may finish in any order, and a new
     * rate changes the displayed amounts only at the next moneyChang.
     */
    private void getConfiguration(final Context context, final String type){
        long time=System.currentTimeMillis();
        String url= MyUrl.url+MyUrl.publicInformation;
        Map<String,Object> map=new HashMap<>();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("name",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data",jsonObject.toString());
        map.put("sign",XUtil.md5(jsonObject.toString(),time));
        map.put("appid",MyUrl.appId);
        map.put("time",time+"");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                        if (type.equals("create_order_server")){
                            servise_bl=result.getDouble("data")/100;
                        }else if (type.equals("order_max_monty")){
                            maxMoney=result.getDouble("data");
                        }else if (type.equals("web_integral")){
                            integral_bl=result.getDouble("data");
                        }
                    }else{
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * Builds and sends the order. A guest supplies phone and code; the logged-in path passes empty
     * strings and sends the password typed into state_pay instead.
     */
    private void postOrder(final Context context, String login_phone, String code){
        long time=System.currentTimeMillis();
        String url= MyUrl.url+MyUrl.saomaOrder;
        Map<String,Object> map=new HashMap<>();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("mobile",login_phone);
            jsonObject.put("code",code);
            // With a third-party method checked, the order carries its id and the channel value
            // "alipay"; otherwise both fields are empty strings.
            if (!ischeck){
                jsonObject.put("payother","");
                jsonObject.put("otherPay","");
            }else {
                jsonObject.put("otherPay",pay_id);
                jsonObject.put("payother","alipay");
            }
            jsonObject.put("shops_id",shop_id);
            jsonObject.put("shops_uid",merchants_id);
            if (list_pic!=null){
                // Pictures are joined in slot order, not upload order, and the last comma is cut:
                // list_pic {"3":"b","0":"a"} gives "a,b".
                StringBuilder builder=new StringBuilder();
                //按图片位置拼接已上传的图片
                for (int i=0;i<fzt_offline_doOrder_imgViewsId.length;i++){
                    if (list_pic.containsKey(i+"")){
                        builder.append(list_pic.get(i+"")+",");
                    }
                }
                jsonObject.put("pic",builder.toString().substring(0,builder.toString().length()-1));
            }else {
                jsonObject.put("pic",null);
            }
            if (MyApplication.uid!=0){
                jsonObject.put("pwd",state_pay.password());
            }else {
                jsonObject.put("pwd","");
            }
            jsonObject.put("data",setData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // setData is built again here only to decide whether to send; a null result means a JSON
        // error, and then no request is made.
        if (setData()==null){
            MyToast.makeText(context,"数据格式异常，请稍后重试",Toast.LENGTH_LONG,2).show();
        }else {
            // The default discount travels as its own form field beside the data; the sign covers
            // only the data string and the time.
            map.put("diydisc",moren_disc);
            map.put("data",jsonObject.toString());
            map.put("sign",XUtil.md5(jsonObject.toString(),time));
            map.put("appid",MyUrl.appId);
            map.put("time",time+"");
            if (MyApplication.uid!=0){
                map.put("uid",MyApplication.uid);
            }else {
                map.put("uid","");
            }
            XUtil.Post(url, map, new MyCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    super.onSuccess(result);
                    try {
                        if (result.getInt("status")==0){
                            // With status 0 and an empty data string, the message is shown and the
                            // screen closes. Otherwise data goes to pay_zfb2, whose callback
                            // closes the screen whatever result it reports.
                            if (result.getString("data").isEmpty()){
                                MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                                finish();
                            }else {
                                PayType payType=new PayType();
                                PayType.SucceedPay succeedPay=new PayType.SucceedPay() {
                                    @Override
                                    public void callBack(Boolean back, String s) {
                                        finish();
                                    }
                                };
                                payType.pay_zfb2(context,result.getString("data"),succeedPay);
                                // Any exception from closing the password dialog is swallowed.
                                // This covers the phone-code path, where state_pay may never have
                                // been created.
                                try {
                                    state_pay.payDialog_dismiss();
                                }catch (Exception e1){}
                            }
                        }else {
                            MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
                }
            });
        }
    }

    /**
     * Packs the form into the order's inner data object and returns null only when a put throws.
     * Amount, points and payable go out as the raw text of their views, so pay_money is whatever
     * moneyChang last displayed.
     */
    private JSONObject setData() {
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject2.put("title", tv_title.getText().toString());//名称
            jsonObject2.put("num", et_count.getText().toString());//数量

            if (position_unit == -1) {
                jsonObject2.put("unit", "");
            } else {
                jsonObject2.put("unit", list_unit.get(position_unit).split(",")[1]);
            }
            jsonObject2.put("pay_type", "user_pay");//支付类型
            jsonObject2.put("disc", xiaofei_disc);//折扣
            jsonObject2.put("money", et_money.getText().toString());//消费额
            jsonObject2.put("dfk", "");
            jsonObject2.put("fwf", "");//服务费
            jsonObject2.put("xfq", 0);
            jsonObject2.put("pay_interal", et_integral.getText().toString());//实际抵扣积分
            jsonObject2.put("pay_money", tv_endMoney.getText().toString());//实际支付
            jsonObject2.put("ty", "1");
            jsonObject2.put("sign_name","");

            return jsonObject2;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    //支付密码验证
    public void showGetData2(final Context context){
        // The click handler is created once. It requires at least six password characters and an
        // available network before calling postOrder with an empty phone and code.
        if (onclick==null){
            onclick=new Pay_Dialog.Onclick() {
                @Override
                public void OnClickLisener(View v) {
                    if (state_pay.inputLenth()<6){
                        MyToast.makeText(context,"支付密码至少6位，请重新输入。",Toast.LENGTH_SHORT,2).show();
                    }else if (EmptyLayout.isConnectivity(context)){//判断网络是否可用
                        postOrder(context,"","");
                    }else {
                        MyToast.makeText(context,"请检查网络是否链接",Toast.LENGTH_LONG,2).show();
                    }
                }
            };
        }
        // state_pay is created once and kept, because postOrder later reads the password from it
        // and closes its dialog through it.
        if (state_pay==null){
            state_pay=new IntetnetState();
        }
        state_pay.showGetData_pay(0,this,dm,onclick);
        state_pay.dismissLinsener(fzt_offline_doOrder_tv_confirm);
    }

    private void getUnit(final Context context) {
        // Requests the price_unit type list sorted by sort ascending. Each item of data[0].data is
        // appended to list_unit as "title,id", and the unit popup opens titled with data[0].title.
        // Entries are appended, not replaced; onClick calls this only while the list is empty.
        GetTypeInterface.getType("mark='price_unit'", 1, 100, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                       for (int i=0;i<result.getJSONArray("data").getJSONObject(0).getJSONArray("data").length();i++){
                            list_unit.add(result.getJSONArray("data").getJSONObject(0).getJSONArray("data").getJSONObject(i).getString("title")+","+result.getJSONArray("data").getJSONObject(0).getJSONArray("data").getJSONObject(i).getInt("id"));
                        }
                        initListItem(list_unit,result.getJSONArray("data").getJSONObject(0).getString("title"));
                    }else {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        },"`sort` ASC");
    }

    /**
     * Uploads one base64 image and stores the returned string under the slot key type. A second
     * upload to the same slot overwrites the earlier value, so postOrder sends only the latest
     * picture per slot.
     */
    private void postPic(final Context context, String base,final String type){
        long time=System.currentTimeMillis();
        String url= MyUrl.url+MyUrl.postPic;
        Map<String,Object> map=new HashMap<>();
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("img",base);
            map.put("data",jsonObject.toString());
            map.put("sign",XUtil.md5(jsonObject.toString(),time)+"");
            map.put("appid",MyUrl.appId);
            map.put("uid",MyApplication.getInstance().uid+"");
            map.put("time",time+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                        if (list_pic==null){
                            list_pic=new HashMap<>();
                        }
                        list_pic.put(type,result.getString("data"));
                    }else {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    MyToast.makeText(context,"数据格式解析异常，请确认重新编写，或稍后重试。.",Toast.LENGTH_SHORT,2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * Loads the profile for merchants_id. shop_id, sent as shops_id in postOrder, stays -1 unless
     * this reply has status 0. The loading indicator closes on success, even after a parse error,
     * and on failure.
     */
    private void getMerchantsInfor(final Context context){
        final IntetnetState state=new IntetnetState();
        state.showGetData(null,SaoMaActivity.this);
        long time=System.currentTimeMillis();
        String url= MyUrl.url+MyUrl.merchantsInformation;
        Map<String,Object> map=new HashMap<>();
        map.put("sign",XUtil.md5("",time)+"");
        map.put("appid",MyUrl.appId);
        map.put("time",time+"");
        map.put("uid",merchants_id);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                        shop_id=result.getJSONObject("data").getInt("id");
                        tv_merchantsTitle.setText(result.getJSONObject("data").getString("title"));
                        XUtil.display(img_merchantsPic,MyUrl.urlPic+result.getJSONObject("data").getString("wap_pic"),false);
                        tv_merchantsInfo.setText("电话："+result.getJSONObject("data").getString("mobile")+"（"+result.getJSONObject("data").getString("seller_name")+"）");
                    }else {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

//======================================添加第三方支付方式================================================================================
    public void pay_type2(final Context context){
        // Fetches the third-party payment methods for the current user and adds one row per entry
        // of data.other_pay. Any exception while parsing shows a toast and stops adding rows,
        // keeping those already added.
        final IntetnetState state=new IntetnetState();
        state.showGetData(null,context);
        long time=System.currentTimeMillis();
        String url= MyUrl.url+MyUrl.pay_type2;
        Map<String,Object> map=new HashMap<>();
        map.put("sign",XUtil.md5("",time)+"");
        map.put("appid",MyUrl.appId);
        map.put("uid",MyApplication.getInstance().uid+"");
        map.put("time",time+"");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                        for (int i=0;i<result.getJSONObject("data").getJSONArray("other_pay").length();i++){
                            addPayType(result.getJSONObject("data").getJSONArray("other_pay").getJSONObject(i));
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    MyToast.makeText(context,"数据解析异常，请稍候重试。.",Toast.LENGTH_SHORT,2).show();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * Inflates a row with the method's logo and name.
     */
    private void addPayType(final JSONObject jsonObject){
        if (inflater==null){
            inflater=LayoutInflater.from(this);
        }
        final View view=inflater.inflate(R.layout.paytype_add, null);
        ViewGroup.LayoutParams layoutParamss = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        ImageView img = (ImageView) view.findViewById(R.id.img_zhifu);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_payTitle);
        final CheckedTextView ct_type = (CheckedTextView) view.findViewById(R.id.ct_type);
        try {
            XUtil.display(img, MyUrl.urlPic+jsonObject.getString("mobile_logo"),false);
            tv_title.setText(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ct_type.isChecked()){
                    ischeck=false;
                    ct_type.setChecked(false);
                }else{
                    // Rows act as a single choice: checking one first unchecks every row in
                    // layout_payType. Unchecking the checked row clears ischeck, and postOrder
                    // then ignores pay_id.
                    for (int i=0;i<layout_payType.getChildCount();i++){
                        ((CheckedTextView) layout_payType.getChildAt(i).findViewById(R.id.ct_type)).setChecked(false);
                    }
                    ischeck=true;
                    ct_type.setChecked(true);
                    try {
                        pay_id=jsonObject.getInt("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        layout_payType.addView(view);
    }

    /**
     * Fetches money and points for uid and stores both divided by 1000, so a money value of 25000
     * becomes yue 25.0. Only these fields change, not the balance views.
     */
    private void getMoney(final Context context, int uid){
        final IntetnetState state=new IntetnetState();
        state.showGetData(null,context);
        long time=System.currentTimeMillis();
        String url= MyUrl.url+MyUrl.getMoneyInformation;
        Map<String,Object> map=new HashMap<>();
        map.put("sign",XUtil.md5("",time)+"");
        map.put("appid",MyUrl.appId);
        map.put("uid",uid);
        map.put("time",time+"");
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status")==0){
                        JSONObject jsonObject=result.getJSONObject("data");
                        yue=jsonObject.getDouble("money")/1000;
                        jifen=jsonObject.getDouble("interal")/1000;
                    }else {
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT,2).show();
            }
        });
    }

    /**
     * Opens a full-width dialog collecting a phone number and code. Only the view with id
     * tv_confirm submits, and it still refuses unless a third-party method is checked at that
     * moment.
     */
    public void showGetData_phone(final Context context){
        if (onclick_login==null){
            onclick_login=new PhoneCode_dialog.Onclick() {
                @Override
                public void OnClickLisener(View v, String phone, String code) {
                    if(v.getId()==R.id.tv_confirm){
                        if (ischeck){
                            postOrder(context,phone,code);
                        }else {
                            MyToast.makeText(context,"未登录用户，必须选择第三方支付。",Toast.LENGTH_SHORT,2).show();
                        }
                    }
                }
            };
        }
        dialog_login =new PhoneCode_dialog(SaoMaActivity.this,R.style.loading_dialog,onclick_login);
        dialog_login.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_login.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_login.show();
        dialog_login.changeTitle("验证信息","支付");
        if (dm==null){
            dm=getResources().getDisplayMetrics();
        }
        WindowManager.LayoutParams lp= dialog_login.getWindow().getAttributes();
        lp.width= dm.widthPixels;
        dialog_login.getWindow().setAttributes(lp);

    }

    /**
     * Parses the project reply for both getCopy and the passed JSON. Each xf item becomes
     * "title,disc" in list_project, the default discount comes from data.shops_set.content.disc,
     * and diy "0" turns custom projects off. A missing key throws JSONException, caught with a
     * toast; items added before the failure remain.
     */
    private void deal(final Context context,JSONObject result){
        try {
            if (result.getInt("status")==0){
                if (result.getJSONObject("data").getJSONArray("xf")!=null||result.getJSONObject("data").getJSONArray("xf").length()>0){
                    for (int i=0;i<result.getJSONObject("data").getJSONArray("xf").length();i++){
                        list_project.add(result.getJSONObject("data").getJSONArray("xf").getJSONObject(i).getString("title")+","+result.getJSONObject("data").getJSONArray("xf").getJSONObject(i).getString("disc"));
                    }
                }
                moren_disc=result.getJSONObject("data").getJSONObject("shops_set").getJSONObject("content").getString("disc");//默认折扣
                if (result.getJSONObject("data").getJSONObject("shops_set").getJSONObject("content").getString("diy").equals("0")){
                    isTrue=false;
                }else {
                    isTrue=true;
                }
            }else {
                MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT,2).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyToast.makeText(context,"数据格式解析异常，请稍后重试。.",Toast.LENGTH_SHORT,2).show();
        }
    }

    //输入内容变化监听器
    class EditChangedListener implements TextWatcher {
        /**
         * One instance each watches the amount and the points fields; both callbacks below read
         * et_money, whichever field changed.
         */
        private CharSequence temp;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Amounts at or above maxMoney show the photo section and smaller ones hide it: with
            // the default 50000, 50000 shows it and 49999.5 hides it. Text ending in a dot,
            // including a lone ".", leaves the visibility unchanged.
            String money=et_money.getText().toString();
            if (!money.isEmpty()&&money.lastIndexOf(".") != money.length()-1){//小数点不是最后一个字符
                if (Double.parseDouble(money)>=maxMoney){
                    layout_postPic.setVisibility(View.VISIBLE);
                }else {
                    layout_postPic.setVisibility(View.GONE);
                }
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            // While no project is chosen, each edit shows the reminder instead of recalculating.
            // Otherwise the edited field's text is passed on, so after a points edit moneyChang's
            // dot test looks at the points text while the amounts still come from et_money.
            if (tv_title.getText().toString().contains("选择项目/")){
                MyToast.makeText(SaoMaActivity.this,"请先选择消费项目",Toast.LENGTH_LONG,2).show();
            }else {
                moneyChang(s.toString());
            }
        }
    }
}
