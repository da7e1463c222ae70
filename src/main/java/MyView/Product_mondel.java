package MyView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.fzt.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chooses the goods' option before adding it to the cart or buying it. The options are the
 * goods' "param" entries {id, title, money}, money being the surcharge in thousandths; the price
 * shown is the goods' price plus the chosen surcharge. Confirm reports the chosen id (the buy
 * parameter) and that price, then closes the dialog; without a choice it asks for one.
 */
public class Product_mondel extends Dialog {

    private final Onclick onclick;
    private final JSONArray params;
    private final double money;
    private JSONObject chosen;
    private TextView tv_price;

    public Product_mondel(Context context, int theme, Onclick onclick, JSONArray params, double money) {
        super(context, theme);
        this.onclick = onclick;
        this.params = params;
        this.money = money;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_product_dialog);
        tv_price = (TextView) findViewById(R.id.view_product_price);
        tv_price.setText("￥" + price());
        RadioGroup group = (RadioGroup) findViewById(R.id.view_product_params);
        for (int i = 0; i < params.length(); i++) {
            final JSONObject param = params.optJSONObject(i);
            RadioButton button = new RadioButton(getContext());
            button.setText(param.optString("title"));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chosen = param;
                    tv_price.setText("￥" + price());
                }
            });
            group.addView(button);
        }
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));
                if (chosen == null) {
                    MyToast.makeText(getContext(), "请选择商品参数。", Toast.LENGTH_SHORT, 2).show();
                } else {
                    onclick.OnClickLisener(v, chosen.optString("id"), price());
                    dismiss();
                }
            }
        });
    }

    private Double price() {
        return chosen == null ? money : money + chosen.optDouble("money", 0) / 1000d;
    }

    public interface Onclick {
        void OnClickLisener(View v, String buyParam, Double money);
    }
}
