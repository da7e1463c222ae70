/*
 * Shows a dialog listing regions from a JSON map whose values are objects carrying "title", "id"
 * and an optional "son" map of child entries in the same shape. Each entry becomes an inflated row
 * with a label and a +/- toggle. Tapping a label passes that label and the entry's "id" to the
 * Onclick callback. Tapping "+" builds the child rows inside that row, and tapping "-" removes
 * them. The rows are built in onCreate from the map given to the constructor, so the map must be
 * complete before the dialog is first shown.
 */
package MyView.show_html;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择对话框
 */


public class Area_addressChoose extends Dialog implements
        View.OnClickListener {

    private Context mContext;
    private WindowManager windowManager;
    /**
     * Receives label taps. The two-argument constructor leaves this null, and then label taps only
     * play the animation.
     */
    private Onclick onclick;
    private LinearLayout layout_group;
    private TextView validation_tvDelete;
    /**
     * Top-level map of region entries. A value that is not a JSON object throws when read, and
     * initView catches that and skips the entry.
     */
    private JSONObject jsonObjects;

    /**
     * Uses the default dialog theme and sets no callback.
     */
    public Area_addressChoose(Context context, JSONObject jsonObject) {
        super(context);
        this.mContext = context;
        this.jsonObjects = jsonObject;
        setCanceledOnTouchOutside(true); // 外部点击取消
    }

    public Area_addressChoose(Context context, int theme, Onclick onclick,JSONObject jsonObject) {
        super(context, theme);
        this.mContext = context;
        this.onclick = onclick;
        this.jsonObjects=jsonObject;
        setCanceledOnTouchOutside(true); // 外部点击取消
    }


    /**
     * Called with the tapped label view and the integer "id" of that label's entry.
     */
    public interface Onclick {
        void OnClickLisener(TextView text, int id);
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rows must exist before the close button's listener is attached, so initView runs
        // before anything else reads the layout.
        initView();
        windowManager = getWindow().getWindowManager();
    }

    private void initView() {
        setContentView(R.layout.area_address_choose);
        layout_group = (LinearLayout) findViewById(R.id.layout_group);
        validation_tvDelete = (TextView) findViewById(R.id.validation_tvDelete);
        Iterator<?> iterator = jsonObjects.keys();
        while (iterator.hasNext()) {
            final String key = (String) iterator.next();
            try {
                // Type 1 marks a top-level row, which is the only kind that gets a left margin.
                // Child rows are added with type 2.
                addView(layout_group, jsonObjects.getJSONObject(key), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        validation_tvDelete.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils = new AnimationUtils();
        // Plays the bg_alpha animation on the tapped view as feedback before acting on the tap.
        v.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.validation_tvDelete:
                this.dismiss();
                break;
            default:
                break;
        }
    }


    /**
     * Builds one row for jsonObject and appends it to layout. Expanding a row calls this method
     * again with the row's own layout_add container, so nesting goes as deep as the "son" maps do.
     */
    private void addView(final LinearLayout layout, final JSONObject jsonObject, int type) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater
                .from(getContext()).inflate(R.layout.area_address_chooseitem, null);//自己定义布局
        final LinearLayout layout_add= (LinearLayout) view.findViewById(R.id.layout_add);
        final TextView tv_add = (TextView) view.findViewById(R.id.tv_add);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        // One listener serves both the label and the toggle and branches on the view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils animationUtils = new AnimationUtils();
                v.startAnimation(android.view.animation.AnimationUtils.loadAnimation(getContext(), R.anim.bg_alpha));
                switch (v.getId()) {
                    case R.id.tv_content:
                        try {
                            if (onclick != null) {
                                // If "id" is missing or not an int, getInt throws, the catch
                                // prints the trace, and the callback is not called.
                                onclick.OnClickLisener((TextView) v,jsonObject.getInt("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.tv_add:
                        // The expanded state is read back from the toggle text: "+" means
                        // collapsed and anything else means expanded.
                        if(tv_add.getText().toString().contains("+")){
                            try {
                                // getJSONObject throws when "son" is absent rather than returning
                                // null. The outer catch prints the trace, and the toggle still
                                // switches to "-" with no children added.
                                if(jsonObject.getJSONObject("son")!=null){
                                    Iterator<?> iterator = jsonObject.getJSONObject("son").keys();
                                    while (iterator.hasNext()) {
                                        final String key = (String) iterator.next();
                                        try {
                                            // Children go into this row's own container, so
                                            // collapsing it later removes exactly these rows.
                                            addView(layout_add,jsonObject.getJSONObject("son").getJSONObject(key),2);
                                        } catch (Exception  e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            tv_add.setText("-");
                        }else{
                            tv_add.setText("+");
                            // Also drops any grandchildren that were expanded beneath. Expanding
                            // again rebuilds the rows from the JSON, so nested expansions are not
                            // kept.
                            layout_add.removeAllViews();
                        }
                        break;
                }
            }
        };
        tv_content.setOnClickListener(onClickListener);
        tv_add.setOnClickListener(onClickListener);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        try {
            // A missing "title" leaves the label with the layout's default text.
            tv_content.setText(jsonObject.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(type==1){
            // Top-level rows are indented by the width_28_8 dimension. Nested rows keep zero
            // margin and sit inside their parent's container.
            lp.leftMargin = (int) getContext().getResources().getDimension(R.dimen.width_28_8);
        }
        view.setLayoutParams(lp);
        layout.addView(view);
    }


}
