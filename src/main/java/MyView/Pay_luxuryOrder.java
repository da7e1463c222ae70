/*
 * Presents a checkout dialog with one offline payment option, showing the order total and that
 * option's title and logo, and reports the choice back through Onclick. initView inflates the
 * layout, connects the option row and both buttons to this dialog, writes the total into both
 * amount fields and scans the payment-method JSON for an entry whose type contains "other". The
 * option row toggles a checkable mark. Confirm passes the type string "other" to the callback only
 * when that mark is set, and otherwise shows a toast asking the user to pick a payment method.
 */
package MyView;

import Utils.MyUrl;
import Utils.XUtil;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay_luxuryOrder extends Dialog implements View.OnClickListener {
    private Context mContext;
    private WindowManager m;
    private CheckedTextView gouwuCar_offline;
    private TextView tv_orderMoney, tv_residueMoney, tv_title, tv_confirm,tv_delete;
    private ImageView img_offLine;
    private Onclick onclick;
    private RelativeLayout relayout_offLine;
    private JSONObject jsonObject;
    private Double total_money;

    /**
     * Starts with an empty method object, so the scan in initView finds nothing; the total stays
     * unset and the callback stays null.
     */
    public Pay_luxuryOrder(Context context, String nameStr) {
        super(context);
        mContext = context;
        this.jsonObject = new JSONObject();
        this.setCanceledOnTouchOutside(true);
    }

    public Pay_luxuryOrder(Context context, int theme, Onclick onchickLisner, JSONObject jsonObject, String total_money) {
        super(context, theme);
        mContext = context;
        this.onclick = onchickLisner;
        this.jsonObject = jsonObject;
        // The total arrives as text, and Double.parseDouble throws NumberFormatException for a
        // non-numeric string such as "" before the dialog is built.
        this.total_money = Double.parseDouble(total_money);
        this.setCanceledOnTouchOutside(true);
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
    private void initView() {
        this.setContentView(R.layout.pay_luxury);
        gouwuCar_offline = (CheckedTextView) findViewById(R.id.gouwuCar_offline);
        tv_orderMoney = (TextView) findViewById(R.id.tv_orderMoney);

        relayout_offLine = (RelativeLayout) findViewById(R.id.relayout_offLine);
        tv_residueMoney = (TextView) findViewById(R.id.tv_residueMoney);

        img_offLine = (ImageView) findViewById(R.id.img_offLine);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_delete = (TextView) findViewById(R.id.tv_delete);

        relayout_offLine.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_delete.setOnClickListener(this);


        // Both fields show the parsed Double, so "12" becomes "12.0元"; tv_residueMoney is set
        // nowhere else, so the remaining amount here is the full total.
        tv_residueMoney.setText(total_money+"元");
        tv_orderMoney.setText(total_money+"元");


        // Each value must be an object with a "type" key. An entry that fails to read is logged
        // and skipped. If several types contain "other", the last one iterated sets the title and
        // icon.
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String conten = (String) it.next();
            try {
                // The match uses contains rather than equals, so a type such as "other_pay"
                // matches too.
                if (jsonObject.getJSONObject(conten).getString("type").contains("other")) {
                    tv_title.setText(jsonObject.getJSONObject(conten).getString("name"));
                    // The logo path from the entry is appended to the shared picture base URL
                    // before it is loaded into the option's image.
                    XUtil.display(img_offLine, MyUrl.urlPic + jsonObject.getJSONObject(conten).getString("mobile_logo"), false);
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils = new AnimationUtils();
        Animation animation = animationUtils.loadAnimation(getContext(), R.anim.bg_alpha);
        v.startAnimation(animation);

        switch (v.getId()) {
            case R.id.tv_delete:
                this.dismiss();
                break;
            case R.id.tv_confirm:
                // The type sent is fixed, since this dialog offers only the offline option.
                if (gouwuCar_offline.isChecked()) {
                    onclick.OnClickLisener(v, "other");
                } else {
                    MyToast.makeText(getContext(), "请选择支付方式。", Toast.LENGTH_SHORT, 2).show();
                }
                break;

            case R.id.relayout_offLine:
                // Tapping anywhere on the row flips the mark, so a second tap clears it.
                if (gouwuCar_offline.isChecked()) {
                    gouwuCar_offline.setChecked(false);
                } else {
                    gouwuCar_offline.setChecked(true);
                }
                break;
        }

    }

    public interface Onclick {
        /**
         * type names the chosen payment method.
         */
        void OnClickLisener(View v, String type);
    }

}
