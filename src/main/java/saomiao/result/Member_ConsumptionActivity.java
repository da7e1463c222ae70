/*
 * A consumption entry screen where tapping layout rows opens pickers and toggles checkable
 * options. The category row opens a Project_Dialog whose choice is written to
 * tv_consumption_title. The unit row opens a MyPopupwindow whose choice is written to tv_danwei,
 * and it dims the window until the popup reports it was dismissed. The payment-type row shows or
 * hides the payment panel, and each payment row flips its own circle. The dialog listener and the
 * display metrics are built once and kept in fields; the popup and its listener are rebuilt on
 * each tap.
 */
package saomiao.result;

import MyView.MyPopupwindow;
import MyView.Project_Dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

//会员消费界面
public class Member_ConsumptionActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout fzt_consumption_relayout_consumptionClassify;
    private TextView tv_consumption_title;
    private RelativeLayout fzt_consumption_relayout_payCount;
    private TextView tv_danwei;
    private LinearLayout layout_payType;
    private RelativeLayout relayout_payType_check;
    private RelativeLayout relayout_weixin;
    private RelativeLayout relayout_zhifu;
    private CheckedTextView fzt_zhifubao_ct_circle;
    private CheckedTextView fzt_weixin_ct_circle;
    private CheckedTextView ct_payType;//支付界面的选择


    private MyPopupwindow popupwindow;
    /**
     * Unit labels for the unit popup, filled in onCreate; the popup's item position indexes this
     * list to set tv_danwei.
     */
    private List<String> list_danwei = new ArrayList<String>();
    /**
     * Category labels for the dialog, filled on the first showGetData call only, so opening the
     * dialog again adds no duplicates.
     */
    private List<String> list_project = new ArrayList<String>();
    private Project_Dialog.Linstener linstener;
    private Project_Dialog dialog;
    /**
     * Read on the first dialog opening and reused to size every later dialog.
     */
    private DisplayMetrics dm;
    private boolean isTrue = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member__consumption);
        // initView must come after setContentView, because findViewById looks up views in the
        // layout inflated there.
        initView();
        list_danwei.add("份");
        list_danwei.add("千克");
        list_danwei.add("辆");
        list_danwei.add("驾");
        list_danwei.add("件");
    }

    private void initView() {
        fzt_consumption_relayout_consumptionClassify = (RelativeLayout) findViewById(R.id.fzt_consumption_relayout_consumptionClassify);
        tv_consumption_title = (TextView) findViewById(R.id.tv_consumption_title);
        fzt_consumption_relayout_payCount = (RelativeLayout) findViewById(R.id.fzt_consumption_relayout_payCount);
        tv_danwei = (TextView) findViewById(R.id.tv_danwei);
        layout_payType = (LinearLayout) findViewById(R.id.layout_payType);
        relayout_payType_check = (RelativeLayout) findViewById(R.id.relayout_payType_check);
        relayout_weixin = (RelativeLayout) findViewById(R.id.relayout_weixin);
        relayout_zhifu = (RelativeLayout) findViewById(R.id.relayout_zhifu);
        fzt_zhifubao_ct_circle = (CheckedTextView) findViewById(R.id.fzt_zhifubao_ct_circle);
        fzt_weixin_ct_circle = (CheckedTextView) findViewById(R.id.fzt_weixin_ct_circle);
        ct_payType = (CheckedTextView) findViewById(R.id.ct_payType);

        relayout_zhifu.setOnClickListener(this);
        relayout_weixin.setOnClickListener(this);
        relayout_payType_check.setOnClickListener(this);
        fzt_consumption_relayout_consumptionClassify.setOnClickListener(this);
        fzt_consumption_relayout_payCount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fzt_consumption_relayout_consumptionClassify://消费分类
                showGetData();
                break;
            case R.id.fzt_consumption_relayout_payCount://选择单位
                initListItem(list_danwei, "请选择产品单位");
                break;
            case R.id.relayout_payType_check://是否选择付款方式
                // The checked state of ct_payType and the panel's visibility are flipped together,
                // so checked always goes with the payment panel being shown.
                if (ct_payType.isChecked()) {
                    ct_payType.setChecked(false);
                    layout_payType.setVisibility(View.GONE);
                } else {
                    ct_payType.setChecked(true);
                    layout_payType.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.relayout_zhifu:
                // Each payment circle toggles on its own and nothing clears the other one, so both
                // can be checked at the same time.
                if (fzt_zhifubao_ct_circle.isChecked()) {
                    fzt_zhifubao_ct_circle.setChecked(false);
                } else {
                    fzt_zhifubao_ct_circle.setChecked(true);
                }
                break;
            case R.id.relayout_weixin:
                if (fzt_weixin_ct_circle.isChecked()) {
                    fzt_weixin_ct_circle.setChecked(false);
                } else {
                    fzt_weixin_ct_circle.setChecked(true);
                }
                break;
        }
    }

    /*
    * 展示项目
    * */
    public void showGetData() {

        // Built once and reused across openings: click shows the text it is given, while clickItem
        // turns an index into a label from list_project.
        if (linstener == null) {
            linstener = new Project_Dialog.Linstener() {

                @Override
                public void click(String result) {

                    tv_consumption_title.setText(result);
                }

                @Override
                public void clickItem(int i) {
                    tv_consumption_title.setText(list_project.get(i));
                }
            };
        }
        if (list_project.size() == 0) {
            list_project.add("汽车");
            list_project.add("火车");
            list_project.add("飞机");
            list_project.add("坦克");
            list_project.add("大炮飞得快");
        }
        // A new dialog is built on each call and replaces the field, so dismiss() acts on the one
        // opened most recently.
        dialog = new Project_Dialog(Member_ConsumptionActivity.this, list_project, R.style.loading_dialog, linstener, isTrue);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.show();
        if (dm == null) {
            dm = getResources().getDisplayMetrics();
        }
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Example: on a 1080 by 1920 screen the dialog becomes 864 by 1536 pixels; the int cast
        // drops any fraction.
        lp.width = (int) (dm.widthPixels * 0.8); // 宽度
        lp.height = (int) (dm.heightPixels * 0.8); // 高度
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Needs showGetData to have run first, because the dialog field is only assigned there.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /*
    * 初始化PopupWindow 控件
    * */
    private void initListItem(List<String> list, String selectName) {

        // The listener field has to be set first, because the popup constructor below is given
        // that field.
        setPopupWindowListener(list, selectName);
        popupwindow = null;
        popupwindow = new MyPopupwindow(Member_ConsumptionActivity.this, list, selectName,
                listener, ct_payType, 2);
        // Dims the activity window to 0.3 while the popup is open; the listener's dismiss callback
        // sets it back to 1.
        backgroundAlpha(0.3f);//0.0-1.0
    }

    /*
    * 获取PopupWindow中包含的内容的回调函数
    * */
    private MyPopupwindow.Listener listener;

    private void setPopupWindowListener(List<String> list, String name) {
        listener = null;
        listener = new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1);
            }

            @Override
            public void onItemClickListener(int position) {
                // Reads list_danwei rather than the list passed in, so the position is always
                // taken as an index into the unit list.
                tv_danwei.setText(list_danwei.get(position));
            }
        };

    }

    /*
    * 设置窗口背景透明度
    * */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window and ranges from 0 (fully transparent) to 1
        // (opaque).
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
}
