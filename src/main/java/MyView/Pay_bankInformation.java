/*
 * Shows a dialog with the details of one selected bank card, read from a JSON object passed to the
 * four-argument constructor, and hands the confirm tap back to the caller through the Onclick
 * callback. onCreate inflates the layout via initView, which connects both buttons to this dialog
 * and fills the text fields. onClick plays the same fade animation on any tapped button, then
 * either dismisses or forwards the tap. The two-argument constructor sets no payload and no
 * callback, so its dialog shows only the layout's own text and confirm does nothing.
 */
package MyView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay_bankInformation extends Dialog implements View.OnClickListener {



    private Context mContext;
    private WindowManager m;
    private TextView tv_title,tv_name,tv_bankNumber,tv_bank,tv_bankStart,tv_confirm,tv_delete;
    private Onclick onclick;
    private JSONObject jsonObject;
    private  TextView tv_phone;
    /**
     * Leaves jsonObject and onclick null, and nameStr is not stored.
     */
    public Pay_bankInformation(Context context, String nameStr) {
        super(context);
        mContext = context;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * The JSON object is expected to carry string values under title, bank_name, bank_addr,
     * bank_id, bank_type and tel.
     */
    public Pay_bankInformation(Context context, int theme,Onclick onchickLisner,JSONObject jsonObject) {
        super(context, theme);
        mContext = context;
        this.onclick = onchickLisner;
        this.jsonObject = jsonObject;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * 接口回调方法
     */
    public interface Onclick{
        /**
         * Receives the tapped confirm view, so one listener can tell its source by id.
         */
        void OnClickLisener(View v);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        m = getWindow().getWindowManager();

    }

    /**
     * 加载视图
     */
    private void initView(){
        this.setContentView(R.layout.pay_bankinformation);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_bank = (TextView)findViewById(R.id.tv_bankName);
        tv_bankNumber = (TextView)findViewById(R.id.tv_bankNumber);
        tv_bankStart = (TextView)findViewById(R.id.tv_bankStart);
        tv_confirm = (TextView)findViewById(R.id.tv_confirm);
        tv_delete = (TextView)findViewById(R.id.tv_delete);

        tv_confirm.setOnClickListener(this);
        tv_delete.setOnClickListener(this);

        //加载选中的银行卡信息
        if (jsonObject!=null)
            try {
                tv_title.setText(jsonObject.getString("title"));//标题
                tv_name.setText(jsonObject.getString("bank_name"));//姓名
                tv_bankStart.setText(jsonObject.getString("bank_addr"));//归属地
                tv_bankNumber.setText(jsonObject.getString("bank_id"));//银行卡号
                tv_bank.setText(jsonObject.getString("bank_type"));//类型
                tv_phone.setText(jsonObject.getString("tel"));//电话号码
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }


    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils = new AnimationUtils();
        Animation animation = animationUtils.loadAnimation(getContext(), R.anim.bg_alpha);
        v.startAnimation(animation);

        switch (v.getId()) {
            case R.id.tv_delete:
               // Closing goes straight through dismiss without notifying the callback.
               this.dismiss();
                break;
            case R.id.tv_confirm:
                if (onclick != null)
                    onclick.OnClickLisener(v);
                break;

        }
    }
}
