/*
 * Offers five payment options as clickable rows in a dialog that closes on an outside touch.
 * initView binds each id in layoutIds and registers the dialog as the listener for every row.
 * onClick animates the tapped row, then gives the Onclick callback that view and the option's
 * label. The dialog does not close itself after a choice.
 */
package MyView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.example.tanbo.fzt.R;

public class Type_choose extends Dialog implements View.OnClickListener{

    private Onclick onclick;
    private WindowManager m;
    private Context mContext;
    /**
     * Index i holds the row found for layoutIds[i].
     */
    private LinearLayout[] layouViews;
    private int[] layoutIds={R.id_2.layout1,
            R.id_2.layout2,
            R.id_2.layout3,
            R.id_2.layout4,
            R.id_2.layout5};

    public Type_choose(Context context, int theme, Onclick onclick) {
        super(context, theme);
        mContext=context;
        this.onclick=onclick;
        setCanceledOnTouchOutside(true);
    }

    /**
     * Ignores the string and sets no callback, so clicks only animate.
     */
    public Type_choose(Context context, String s) {
        super(context);
        mContext=context;
        setCanceledOnTouchOutside(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        m=getWindow().getWindowManager();
    }

    private void initView(){
        setContentView(R.layout.pay_typechoose);
       // The array is sized from layoutIds, so adding an id there adds a bound row, as long as the
       // layout contains that id.
       layouViews=new LinearLayout[layoutIds.length];
        for (int i=0;i<layoutIds.length;i++){
            layouViews[i] = (LinearLayout) findViewById(layoutIds[i]);
            layouViews[i].setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        AnimationUtils animationUtils=new AnimationUtils();
        view.startAnimation(animationUtils.loadAnimation(getContext(),R.anim.bg_alpha));
        // The animation plays even without a callback. With one, each case calls OnClickLisener
        // first and conten second with that row's fixed label; for example, layout3 sends the
        // combined balance-plus-points label.
        if (onclick==null) return;
        switch (view.getId()){
            case R.id_2.layout1:
                onclick.OnClickLisener(view);
                onclick.conten("余额支付");
                break;

            case R.id_2.layout2:
                onclick.OnClickLisener(view);
                onclick.conten("积分支付");
                break;

            case R.id_2.layout3:
                onclick.OnClickLisener(view);
                onclick.conten("余额+积分");
                break;

            case R.id_2.layout4:
                onclick.OnClickLisener(view);
                onclick.conten("支付宝支付");
                break;
            case R.id_2.layout5:
                onclick.OnClickLisener(view);
                onclick.conten("微信支付");
                break;
        }
    }
    public interface Onclick{
        void OnClickLisener(View view);
        void conten(String s);
    }
}
