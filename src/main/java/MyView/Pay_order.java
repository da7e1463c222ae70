/*
 * Runs a checkout dialog where the user pays an order total with account balance, points, Alipay
 * or a mix, and reports the chosen methods through Onclick. initView inflates the layout, connects
 * the method rows and buttons, and reads each method's logo and amounts from the JSON payload into
 * yu_money, ji_money and the labels. Tapping the balance or points row goes through choose, which
 * keeps the remaining-amount text and the visibility of the Alipay and remaining rows in step with
 * what is checked. On confirm, onClick reads that remaining amount back from its text and sends
 * the selection only when nothing is left unpaid or Alipay is checked.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

import java.text.DecimalFormat;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay_order extends Dialog implements View.OnClickListener {

    private Context mContext;
    private WindowManager m;
    private CheckedTextView gouwuCar_integral, gouwuCar_balance, getGouwuCar_zfb;
    private TextView tv_orderMoney, tv_residueMoney, tv_confirm, tv_delete, tv_balanceMoney, tv_integralMoney, tv_content;
    private ImageView img_ji, img_yu, img_zfb;
    /**
     * Formats to two decimal places with no forced leading digit, so 0.5 becomes ".50" and 12
     * becomes "12.00".
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    private Onclick onclick;
    private RelativeLayout relayout_balance, relayout_integral, relayout_residue, relayout_zfb, relayout_Paytype;
    private JSONObject jsonObject;
    private LinearLayout layout_yueOrjifen;
    /**
     * Balance and points values in currency units, null until initView finds their entries;
     * total_money is the order amount parsed in the constructor.
     */
    private Double ji_money, yu_money, total_money;

    public Pay_order(Context context, int theme, Onclick onchickLisner, JSONObject jsonObject, String total_money) {
        super(context, theme);
        mContext = context;
        this.onclick = onchickLisner;
        this.jsonObject = jsonObject;
        this.total_money = Double.parseDouble(total_money);
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Sets no payload, total or callback, and nameStr is not stored.
     */
    public Pay_order(Context context, String nameStr) {
        super(context);
        mContext = context;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * 接口回调方法
     */
    public interface Onclick {
        void OnClickLisener(View v, String type);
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
        this.setContentView(R.layout.pay_order2);
        tv_orderMoney = (TextView) findViewById(R.id.tv_orderMoney);

        img_ji = (ImageView) findViewById(R.id.img_ji);
        img_yu = (ImageView) findViewById(R.id.img_yu);
        img_zfb = (ImageView) findViewById(R.id.img_zhifu);

        relayout_residue = (RelativeLayout) findViewById(R.id.relayout_residue);
        relayout_balance = (RelativeLayout) findViewById(R.id.relayout_balance);
        relayout_integral = (RelativeLayout) findViewById(R.id.relayout_integral);
        relayout_zfb = (RelativeLayout) findViewById(R.id.relayout_zfb);


        gouwuCar_balance = (CheckedTextView) findViewById(R.id.gouwuCar_balance);
        gouwuCar_integral = (CheckedTextView) findViewById(R.id.gouwuCar_integral);
        getGouwuCar_zfb = (CheckedTextView) findViewById(R.id.gouwuCar_zfb);

        tv_balanceMoney = (TextView) findViewById(R.id.tv_balanceMoney);
        tv_integralMoney = (TextView) findViewById(R.id.tv_integralMoney);
        tv_residueMoney = (TextView) findViewById(R.id.tv_residueMoney);

        layout_yueOrjifen = (LinearLayout) findViewById(R.id.layout_yueOrjifen);
        relayout_Paytype = (RelativeLayout) findViewById(R.id.relayout_Paytype);

        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_delete = (TextView) findViewById(R.id.tv_delete);

        relayout_Paytype.setOnClickListener(this);
        relayout_balance.setOnClickListener(this);
        relayout_integral.setOnClickListener(this);
        relayout_zfb.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_delete.setOnClickListener(this);


        // Before any method is chosen, the remaining amount equals the whole total, printed as a
        // Double such as "100.0元".
        tv_residueMoney.setText(total_money + "元");
        tv_orderMoney.setText(total_money + "元");
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String conten = (String) it.next();
            try {
                if (jsonObject.getJSONObject(conten).getString("type").contains("money")) {
                    XUtil.display(img_yu, MyUrl.urlPic + jsonObject.getJSONObject(conten).getString("mobile_logo"), false);
                    // Amounts arrive as integers that are divided by 1000, so 15000 becomes 15.0.
                    yu_money = jsonObject.getJSONObject(conten).getInt("money") / 1000.0;
                    tv_balanceMoney.setText(jsonObject.getJSONObject(conten).getString("name") + "  （账户余额" + yu_money + "元）");
                } else if (jsonObject.getJSONObject(conten).getString("type").contains("interal")) {
                    XUtil.display(img_ji, MyUrl.urlPic + jsonObject.getJSONObject(conten).getString("mobile_logo"), false);
                    ji_money = jsonObject.getJSONObject(conten).getInt("money") / 1000.0;
                    // The label shows both the points count and its money value, each divided by
                    // 1000; for example interal 200000 and money 2000 give "200.0分=2.0元".
                    tv_integralMoney.setText(jsonObject.getJSONObject(conten).getString("name") + "  （账户积分" + jsonObject.getJSONObject(conten).getInt("interal") / 1000.0 + "分=" + jsonObject.getJSONObject(conten).getInt("money") / 1000.0 + "元）");

                } else if (jsonObject.getJSONObject(conten).getString("type").contains("alipay")) {
                    XUtil.display(img_zfb, MyUrl.urlPic + jsonObject.getJSONObject(conten).getString("mobile_logo"), false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes into tv_content, which exists only after onCreate has run, so call this once the
     * dialog has been shown.
     */
    public void setContent(String str) {
        tv_content.setText(str);
    }

    /**
     * Shows the combined balance-and-points section only when the text contains "余额+积分"; like
     * setContent, it needs the views created in onCreate.
     */
    public void setInput(String str) {
        if (str.contains("余额+积分")) {
            layout_yueOrjifen.setVisibility(View.VISIBLE);
        } else {
            layout_yueOrjifen.setVisibility(View.GONE);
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
                if (!gouwuCar_integral.isChecked() && !gouwuCar_balance.isChecked() && !getGouwuCar_zfb.isChecked()) {
                    MyToast.makeText(getContext(), "请选择支付方式。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    // The remaining amount is parsed from the label with 元 removed, so the label
                    // must stay a plain number followed by 元; any positive remainder needs Alipay
                    // checked to cover it.
                    if (Double.parseDouble(tv_residueMoney.getText().toString().replace("元", "")) > 0 && !getGouwuCar_zfb.isChecked()) {
                        MyToast.makeText(getContext(), "请选择正确的支付方式，以支付剩余金额。", Toast.LENGTH_SHORT, 2).show();
                    } else {
                        // Each checked method adds its type and a comma, so balance plus Alipay
                        // sends "money,alipay,".
                        StringBuffer stringBuffer = new StringBuffer();
                        if (gouwuCar_balance.isChecked())
                            stringBuffer.append("money,");
                        if (gouwuCar_integral.isChecked())
                            stringBuffer.append("interal,");
                        // Alipay counts only while its row is visible, because choose hides that
                        // row once balance and points cover the total.
                        if (relayout_zfb.getVisibility() == View.VISIBLE && getGouwuCar_zfb.isChecked()) {
                            stringBuffer.append("alipay,");
                        }
                        onclick.OnClickLisener(v, stringBuffer.toString());
                    }
                }
                break;

            case R.id.relayout_balance:
                // choose gets the tapped box and its amount first, then the other box and its
                // amount; both amounts must already be set by initView, because choose unboxes
                // them.
                choose(gouwuCar_balance, gouwuCar_integral, yu_money, ji_money);
                break;
            case R.id.relayout_integral:
                choose(gouwuCar_integral, gouwuCar_balance, ji_money, yu_money);
                break;
            case R.id.relayout_zfb:
                if (getGouwuCar_zfb.isChecked()) {
                    getGouwuCar_zfb.setChecked(false);
                } else {
                    getGouwuCar_zfb.setChecked(true);
                }
                break;


        }

    }

    /**
     * 支付方式选择方法
     *
     * @param gouwuCar_znt         　供选择按钮
     * @param z_money              　供选择按钮金额
     */
    private void choose(CheckedTextView gouwuCar_znt, CheckedTextView gouwuCar_ntz, Double z_money, Double n_money) {
        // Unchecking the tapped method recomputes the remainder from the other method alone, while
        // checking it subtracts both amounts when the other is checked. For example, with total
        // 100, balance 30 and points 80, checking balance gives "70.00元". Checking points next
        // gives 110 >= 100, which hides the Alipay and remaining rows and shows "0元".
        if (gouwuCar_znt.isChecked()) {
            gouwuCar_znt.setChecked(false);
            // In this branch the other method alone cannot cover the total, so the Alipay and
            // remaining rows are shown again; continuing the example, unchecking balance while
            // points is checked gives 100 - 80 = "20.00元".
            if (total_money > n_money) {
                relayout_zfb.setVisibility(View.VISIBLE);
                relayout_residue.setVisibility(View.VISIBLE);

                if (gouwuCar_ntz.isChecked()) {
                    tv_residueMoney.setText(df.format(total_money - n_money) + "元");
                } else {
                    tv_residueMoney.setText(df.format(total_money) + "元");
                }
            } else {
                // In this branch the other method covers the total by itself, so the remainder is
                // zero or negative; for example total 100 with 120 in points shows "-20.00元", and
                // confirm rejects only positive remainders.
                if (gouwuCar_ntz.isChecked()) {
                    relayout_zfb.setVisibility(View.GONE);
                    relayout_residue.setVisibility(View.GONE);
                    tv_residueMoney.setText(df.format(total_money - n_money) + "元");
                } else {
                    tv_residueMoney.setText(df.format(total_money) + "元");
                }
            }
        } else {
            gouwuCar_znt.setChecked(true);
            if (gouwuCar_ntz.isChecked()) {
                if (z_money + n_money >= total_money) {
                    relayout_zfb.setVisibility(View.GONE);
                    relayout_residue.setVisibility(View.GONE);
                    tv_residueMoney.setText("0元");
                } else {
                    relayout_zfb.setVisibility(View.VISIBLE);
                    relayout_residue.setVisibility(View.VISIBLE);
                    tv_residueMoney.setText(df.format(total_money - n_money - z_money) + "元");
                }
            } else {
                // With only the tapped method checked, row visibility changes only when that
                // method covers the whole total; otherwise the rows keep their current state.
                if (z_money >= total_money) {
                    relayout_zfb.setVisibility(View.GONE);
                    relayout_residue.setVisibility(View.GONE);
                    tv_residueMoney.setText("0元");
                } else {
                    tv_residueMoney.setText(df.format(total_money - z_money) + "元");
                }
            }
        }
    }


}
