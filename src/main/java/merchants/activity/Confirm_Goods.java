/*
 * Lets a merchant ship one order: the order arrives as a JSON string extra, the order number and
 * amount are filled in at once, and the recipient's name, phone and address are fetched from the
 * server. Tapping the courier field loads the courier list once into list_kuaidi and builds a
 * popup from it; picking an item records position_k. The confirm button opens a dialog, and its
 * confirm click posts the courier, tracking number and remark, then returns result code 2 and
 * finishes on success. Each request is a POST of data, sign, appid, uid and time, with an
 * IntetnetState that both callbacks dismiss.
 */
package merchants.activity;

import MyView.Confirm_false;
import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.Address_Detail;
import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家发货界面
 */
public class Confirm_Goods extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout fzt_confirmGoods_relayout_title;
    private EditText et_number,
            et_money,
            et_name,
            et_phone,
            et_address,
            et_beizhu;
    private TextView tv_confirm,
            tv_express,
            et_expressNumber;
    /**
     * Stays null if the "order" extra does not parse, in which case initView skips all prefilling
     * and the address request.
     */
    private JSONObject jsonObject_order;
    //快递公司列表
    private List<String> list_kuaidi = new ArrayList<>();
    private MyPopupwindow popupwindow;//物流公司列表PopupWindow实例
    private MyPopupwindow.Listener listener;//物流公司列表点击监听器
    /**
     * -1 means no courier chosen; the confirm dialog refuses to ship while it is -1, and only the
     * popup item click sets it.
     */
    private int position_k = -1;//物流公司索引

    //提示弹窗
    private DisplayMetrics dm;
    /**
     * A new dialog is built on every confirm tap, while onclick_notice is created once and shared
     * by all of them.
     */
    private Confirm_false dialog_notice;
    private Confirm_false.Onclick onclick_notice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm__goods);
        try {
            // The order must be passed as a JSON string under the "order" extra.
            jsonObject_order=new JSONObject(getIntent().getExtras().getString("order"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after parsing because initView reads jsonObject_order.
        initView();
    }

    //初始化界面
    private void initView() {
        fzt_confirmGoods_relayout_title=(RelativeLayout)findViewById(R.id.fzt_confirmGoods_relayout_title);
        et_number=(EditText)findViewById(R.id.et_number);
        et_money=(EditText)findViewById(R.id.et_money);
        et_name=(EditText)findViewById(R.id.et_name);
        et_phone=(EditText)findViewById(R.id.et_phone);
        et_address=(EditText)findViewById(R.id.et_address);
        tv_express=(TextView)findViewById(R.id.tv_express);
        et_expressNumber=(TextView) findViewById(R.id.et_expressNumber);
        et_beizhu=(EditText)findViewById(R.id.et_beizhu);
        tv_confirm=(TextView)findViewById(R.id.tv_confirm);


        // One onClick handles the confirm button, the courier field and the title bar.
        tv_confirm.setOnClickListener(this);
        tv_express.setOnClickListener(this);
        fzt_confirmGoods_relayout_title.setOnClickListener(this);

        if(jsonObject_order!=null){
            // The recipient fields fill in later, when the request returns; number and amount are
            // set right away below.
            getInformation(this,jsonObject_order);
            try {
                et_number.setText(jsonObject_order.getString("number"));//订单号
                // Shown amount is money/1000 plus courier_money, e.g. money 25000 and
                // courier_money 8 give 25.0 + 8 = "33.0". A missing "number" throws before this
                // line, so the amount is then left empty too.
                et_money.setText((jsonObject_order.getDouble("money")/1000+jsonObject_order.getDouble("courier_money"))+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    //确认发货弹窗
    public void showGetData2(String data){
        if(onclick_notice==null){

            onclick_notice=new Confirm_false.Onclick() {
                @Override
                public void OnClickLisener(View v) {
                    switch (v.getId()){
                        // Only a click on the view with id tv_confirm acts; other ids in the
                        // dialog fall through.
                        case R.id.tv_confirm:
                            // Shipping without a courier is blocked here; confirmGoods is only
                            // reached with a chosen index.
                            if(position_k==-1){
                                MyToast.makeText(Confirm_Goods.this,"请选择快递类型。",Toast.LENGTH_SHORT,2).show();
                            }else{
                                //开始配货并发货
                                confirmGoods(Confirm_Goods.this,jsonObject_order);
                            }

                            break;
                    }
                }
            };
        }
        dialog_notice = new Confirm_false (this,R.style.loading_dialog,onclick_notice);
        dialog_notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_notice.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog_notice.show();
        if(dm==null){
            dm = getResources().getDisplayMetrics();
        }
        // The size is applied after show(), via the window's current attributes.
        android.view.WindowManager.LayoutParams lp=dialog_notice.getWindow().getAttributes();
        lp.height =dm.heightPixels/3;
        lp.width = dm.widthPixels/2;
        dialog_notice.getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fzt_confirmGoods_relayout_title:
                finish();
                break;
            case R.id.tv_express://选择快递
                // The list is fetched only while empty; once filled, later taps reuse it without a
                // request.
                if(list_kuaidi.size()==0){
                    getKuaiAllType(this);
                }else{
                    initListItem(list_kuaidi,"请选择快递类型");
                }
                break;
            case R.id.tv_confirm://确认发货
                // Only opens the dialog; the shipping request starts from the dialog's own confirm
                // click.
                showGetData2("");
                break;
        }
    }

    /**
     * 获取收件人信息
     */
    private void getInformation( final Context context,final JSONObject onlineOrder){
        final IntetnetState state=new IntetnetState();
        state.showGetData(null, context);

        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.addressInformation;
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            // If address_id is missing the exception also skips putting uid, but the request is
            // still sent.
            json.put("id", onlineOrder.getString("address_id"));
            map.put("uid", onlineOrder.getInt("uid")+"");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("data", json.toString());
        // The signature is computed over the same data string and time that are sent, so both must
        // stay unchanged after this line.
        map.put("sign", XUtil.md5(json.toString(), time)+"");
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if(result.getInt("status")==0){
                        et_name.setText(result.getJSONObject("data").getString("name"));
                        et_phone.setText(result.getJSONObject("data").getString("tel"));
                        Address_Detail address_detail=new Address_Detail(Confirm_Goods.this);
                        String s=address_detail.initCity(
                                result.getJSONObject("data").getInt("province"),
                                result.getJSONObject("data").getInt("city"),
                                result.getJSONObject("data").getInt("country"));
                        // A null region text leaves the address field empty even when a detail
                        // address exists.
                        if(s!=null){
                            if(result.getJSONObject("data").getString("address")!=null){
                                et_address.setText(s+result.getJSONObject("data").getString("address"));
                            }else{
                                et_address.setText(s);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the try so a parse failure still clears the state.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
            }
        });
    }


    /**
     * 配货并发货
     */
    private void confirmGoods(final Context context,final JSONObject onlineOrder){
        final IntetnetState state=new IntetnetState();
        state.showGetData(null, context);

        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.deliverGoods;
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("type", getIntent().getStringExtra("type"));
            json.put("id", onlineOrder.getInt("id"));

            if(position_k!=-1){
                // E.g. an entry "12,SomeCourier,p.png" sends courier_id "12".
                json.put("courier_id",list_kuaidi.get(position_k).split(",")[0]);
            }

            json.put("courier_number", et_expressNumber.getText().toString());
            json.put("send_remark", et_beizhu.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("data", json.toString());
        map.put("sign", XUtil.md5(json.toString(), time)+"");
        map.put("appid", MyUrl.appId);
        // Unlike getInformation, uid here is the logged-in user's from MyApplication.
        map.put("uid", MyApplication.getInstance().uid+"");
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if(result.getInt("status")==0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        // Result code 2 with no data tells the caller the order was shipped.
                        Confirm_Goods.this.setResult(2,null);
                        finish();
                    }else{
                        // A non-zero status keeps the screen open and shows the server's msg.
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }


    /**
     * 查询所有快递公司
     */
    private void getKuaiAllType(final Context context){
        final IntetnetState state=new IntetnetState();
        state.showGetData(null, context);

        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getAllBankTyp;
        Map<String, Object> map = new HashMap<String, Object>();
        JSONObject json = new JSONObject();
        try {
            json.put("mark", "courier");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        map.put("data", json.toString());
        map.put("sign", XUtil.md5(json.toString(), time)+"");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid+"");
        map.put("time", "" + time);
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if(result.getInt("status")==0) {
                        JSONObject jsonObject=result.getJSONObject("data");
                        if(jsonObject!=null){
                            JSONObject iteObject=null;
                            Iterator<?> iterator=jsonObject.keys();
                            // Cleared before refilling so repeated loads do not duplicate entries.
                            list_kuaidi.clear();
                            while(iterator.hasNext()){
                                String key=(String)iterator.next();

                                // An entry that throws JSONException is skipped alone; the rest
                                // still load.
                                try {
                                    iteObject=jsonObject.optJSONObject(key);
                                    list_kuaidi.add(iteObject.getInt("id")+","+iteObject.getString("title")+","+iteObject.getString("pic"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // On success the popup is built at once, so the first tap both loads
                            // and opens the list.
                            initListItem(list_kuaidi,"请选择快递类型");
                        }else{
                            MyToast.makeText(context, "数据异常，请稍后重试。", Toast.LENGTH_SHORT, 2).show();
                        }
                    }else{
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context, "网络异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * 初始化快递公司列表
     */
    private void initListItem(List<String> list,String selectName){
        setPopupWindowListener();//设置物流公司列表监听器
        popupwindow = null;
        popupwindow = new MyPopupwindow(Confirm_Goods.this,
                list, selectName, listener,fzt_confirmGoods_relayout_title, 0);
        backgroundAlpha(0.3f);
    }

    /**
     * 物流公司列表选择 监听器
     */
    private void setPopupWindowListener(){
        listener=null;
        listener=new MyPopupwindow.Listener() {

            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onItemClickListener(int position) {
                try{
                    // If the entry cannot be split, the exception is caught before position_k
                    // changes, so the previous choice stays.
                    tv_express.setText(list_kuaidi.get(position).split(",")[1]);
                    position_k=position;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * 设置背景透明度
     */
    public  void backgroundAlpha(float bgAlpha){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
