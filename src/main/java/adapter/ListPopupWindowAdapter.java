/*
 * Builds popup-list rows from plain strings. Each string picks one of three row layouts, and extra
 * data is packed into comma-separated fields. getItemViewType inspects each string's content.
 * getView uses that type both to inflate a new row with its matching holder and to cast the tag of
 * a recycled row, then binds text, height, colour and images. viewMethod is fixed at construction;
 * it splits type-one rows between two layouts and decides whether they show a drawable from
 * imgArray. Bank-style rows load their icon through XUtil from MyUrl.urlPic plus a file field.
 */
package adapter;

import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListPopupWindow的适配器
 */
public class ListPopupWindowAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mStringList = new ArrayList<>();
    private String nowSeleteName;
    /**
     * Row height in pixels, truncated from the float passed in (120.7 becomes 120). getView writes
     * it into the type-one text view's layout params.
     */
    private int itemHeight;
    /**
     * A value of 1 selects address_popwindow_item for type-one rows. Any other value selects
     * address_popwindow_item2, and values above 2 also show the imgArray drawable at the row's
     * position.
     */
    private int viewMethod = 1;      //默认选择类型一
   /**
    * The type constants start at 1, so getViewTypeCount has to report more than the highest value,
    * 3, for ListView to accept them.
    */
   public static final int LAYOUTONE = 1;   //item布局类型1
   public static final int LAYOUTTWO = 2;   //item布局类型2
    public static final int LAYOUTThr = 3;   //item布局类型3

    /**
     * Indexed by list position, not by string content, so position 0 shows the first drawable.
     * With viewMethod above 2, the list must have no more entries than this array.
     */
    private int[] imgArray = {
            R.mipmap.jifen_cdr0,
            R.mipmap.yue_cdr0,
            R.mipmap.zhifubao_cdr0,
            R.mipmap.weixin_zf_cdr0,
    };

    /**
     * The list is stored by reference, so getCount and getView read the caller's list. height is
     * truncated into itemHeight, and method becomes viewMethod.
     */
    public ListPopupWindowAdapter(Context context, List<String> stringList, String selectName, float height,int method) {
        mContext = context;
        mStringList = stringList;
        this.nowSeleteName = selectName;
        this.itemHeight = (int) height;
        viewMethod = method;
    }

    @Override
    public int getCount() {
        return mStringList.size();
    }

    @Override
    public Object getItem(int i) {
        return mStringList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public int getItemViewType(int position) {
//        在getItemViewType(int position) 方法中识别不同的 View 类型
        String dml = mStringList.get(position);
        // Null or empty strings stay LAYOUTONE because each check calls TextUtils.isEmpty first.
        // The first branch wins, so a string matching a first-check marker and also "的订单" is
        // LAYOUTTWO.
        int type = LAYOUTONE;
        if (!TextUtils.isEmpty(dml) && (dml.contains("王明")||dml.contains("银行"))) {
            type = LAYOUTTWO;
        }else if (!TextUtils.isEmpty(dml) && dml.contains("的订单")){
            type = LAYOUTThr;
        }
        return type;
    }

    /**
     * ListView sizes its recycle bins from this count and needs every getItemViewType result below
     * it. 4 covers the values 1 to 3, and 0 is never returned.
     */
    @Override
    public int getViewTypeCount() {
//        返回 View 类型的种数
        return 4;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // The type decides which layout and holder a new row gets. It also decides which holder
        // class the tag of a recycled row is cast to.
        int viewType = getItemViewType(i);

        ViewHolder viewHolder = null;
        ViewHolder_2 viewHolder2 = null;
        ViewHolder_3 viewHolder3 = null;
        if (view == null) {

            switch (viewType) {
                case LAYOUTONE:
                    viewHolder = new ViewHolder();
                    // viewMethod 1 uses the RelativeLayout-based layout and leaves img_item2 null.
                    // The binding below reads img_item2 only when viewMethod is not 1.
                    if (viewMethod == 1) {
                        view = View.inflate(mContext, R.layout.address_popwindow_item, null);
                        viewHolder.pop_relayout = (RelativeLayout) view.findViewById(R.id.pop_relayout);
                        viewHolder.itemTextView = (TextView) view.findViewById(R.id.fzt_address_popwindow_tv_address);
                    } else {
                        view = View.inflate(mContext, R.layout.address_popwindow_item2, null);
                        viewHolder.pop_layout = (LinearLayout) view.findViewById(R.id.pop_layout);
                        viewHolder.itemTextView = (TextView) view.findViewById(R.id.fzt_address_popwindow_tv_address);
                        viewHolder.img_item2 = (ImageView) view.findViewById(R.id.img_item2);
                    }
                    view.setTag(viewHolder);


                    break;
                case LAYOUTTWO:
                    //布局银行卡选择的
                    view = View.inflate(mContext, R.layout.bank_popwindow_item, null);
                    viewHolder2 = new ViewHolder_2();
                    viewHolder2.bank_popwindow_item_tv_content = (TextView) view.findViewById(R.id.bank_popwindow_item_tv_content);
                    viewHolder2.bank_popwindow_item_imgPic = (ImageView) view.findViewById(R.id.bank_popwindow_item_imgPic);
                    view.setTag(viewHolder2);
                    break;
                case LAYOUTThr:
                    //订单管理筛选选择的
                        view = View.inflate(mContext, R.layout.order_manage_popwindow_item, null);
                         viewHolder3 = new ViewHolder_3();
                        viewHolder3.oder_manage_popwindow_tv_type = (TextView) view.findViewById(R.id.oder_manage_popwindow_tv_type);
                        viewHolder3.oder_manage_popwindow_layout_type = (LinearLayout) view.findViewById(R.id.oder_manage_popwindow_layout_type);
                        viewHolder3.oder_manage_popwindow_tv_members = (TextView) view.findViewById(R.id.oder_manage_popwindow_tv_members);
                        viewHolder3.oder_manage_popwindow_layout_members = (LinearLayout) view.findViewById(R.id.oder_manage_popwindow_layout_members);
                        viewHolder3.oder_manage_popwindow_tv_beginTime = (TextView) view.findViewById(R.id.oder_manage_popwindow_tv_beginTime);
                        viewHolder3.oder_manage_popwindow_tv_endTime = (TextView) view.findViewById(R.id.oder_manage_popwindow_tv_endTime);
                        viewHolder3.oder_manage_popwindow_et_moneyUp = (EditText) view.findViewById(R.id.oder_manage_popwindow_et_moneyUp);
                        viewHolder3.oder_manage_popwindow_et_moneyDown = (EditText) view.findViewById(R.id.oder_manage_popwindow_et_moneyDown);
                        viewHolder3.oder_manage_popwindow_et_key = (TextView) view.findViewById(R.id.oder_manage_popwindow_et_key);
                        viewHolder3.oder_manage_popwindow_relayout_serch = (RelativeLayout) view.findViewById(R.id.oder_manage_popwindow_relayout_serch);
                        view.setTag(viewHolder3);
                    break;
            }

        } else {
            // ListView only passes back a view that was built for the same type, so the tag here
            // is the holder class created for that type.
            switch (viewType) {
                case LAYOUTONE:
                    viewHolder = (ViewHolder) view.getTag();
                    break;
                case LAYOUTTWO:
                    viewHolder2 = (ViewHolder_2) view.getTag();
                    break;
                case LAYOUTThr:
                    viewHolder3 = (ViewHolder_3) view.getTag();
                    break;
            }
        }


        switch (viewType) {
            case LAYOUTONE:
                // The full string is set first. Afterwards it is either replaced by the first
                // comma field or, when viewMethod is above 2, kept whole.
                viewHolder.itemTextView.setText(mStringList.get(i));
                if (viewMethod == 1) {
                    // The RelativeLayout params cast must match the inflation choice made with the
                    // same viewMethod test. The other layout needs LinearLayout params.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.itemTextView.getLayoutParams();
                    lp.height = itemHeight;
                    viewHolder.itemTextView.setLayoutParams(lp);
                    viewHolder.itemTextView.setText(mStringList.get(i).split(",")[0]);
                } else {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.itemTextView.getLayoutParams();
                    lp.height = itemHeight;
                    viewHolder.itemTextView.setLayoutParams(lp);
                    if (viewMethod > 2) {
                        //取值大于2时，显示支付方式图片
                        viewHolder.img_item2.setImageDrawable(ContextCompat.getDrawable(mContext, imgArray[i]));
                        viewHolder.img_item2.setVisibility(View.VISIBLE);
                    } else {
                        // Entries read "text,#colour", so "Cash,#FF0000" shows "Cash" in red.
                        // Colour is applied only when a second field exists and the string
                        // contains "#".
                        viewHolder.itemTextView.setText(mStringList.get(i).split(",")[0]);
                        if (mStringList.get(i).split(",").length > 1 && mStringList.get(i).contains("#")) {
                            viewHolder.itemTextView.setTextColor(Color.parseColor(mStringList.get(i).split(",")[1]));
                        }
                        viewHolder.itemTextView.setGravity(Gravity.CENTER);
                        viewHolder.img_item2.setVisibility(View.GONE);
                    }

                }
                break;
            case LAYOUTTWO:
                //银行选择列表
                if (mStringList.get(i).contains("银行")) {
                    if (mStringList.get(i).split(",").length > 3) {
                        viewHolder2.bank_popwindow_item_tv_content.setText(mStringList.get(i).split(",")[0] + mStringList.get(i).split(",")[1]);
                        if (!mStringList.get(i).split(",")[2].isEmpty()) {
                            XUtil.display(viewHolder2.bank_popwindow_item_imgPic, MyUrl.urlPic + mStringList.get(i).split(",")[2], true);
                        }
                    } else {
                        // With three fields or fewer only the second field is shown, so at least
                        // two fields are required. A second field that contains "银行" and is under
                        // five characters gets six spaces appended.
                        if (mStringList.get(i).split(",")[1].contains("银行") && mStringList.get(i).split(",")[1].length() < 5) {
                            viewHolder2.bank_popwindow_item_tv_content.setText(mStringList.get(i).split(",")[1] + "      ");
                        } else {
                            viewHolder2.bank_popwindow_item_tv_content.setText(mStringList.get(i).split(",")[1]);
                        }
                        if (mStringList.get(i).split(",").length == 3 && !mStringList.get(i).split(",")[2].isEmpty()) {
                            XUtil.display(viewHolder2.bank_popwindow_item_imgPic, MyUrl.urlPic + mStringList.get(i).split(",")[2], true);
                        }
                    }
                } else {
                    // Rows matched only by the other marker read "text,icon". "A,b.png" shows "A"
                    // and loads MyUrl.urlPic + "b.png". The icon loads only when there are exactly
                    // two fields.
                    viewHolder2.bank_popwindow_item_tv_content.setText(mStringList.get(i).split(",")[0]);
                    if (mStringList.get(i).split(",").length == 2 && !mStringList.get(i).split(",")[1].isEmpty()) {
                        XUtil.display(viewHolder2.bank_popwindow_item_imgPic, MyUrl.urlPic + mStringList.get(i).split(",")[1], true);
                    }
                }

                break;
        }
        return view;
    }

    /**
     * Holder for type-one rows. pop_relayout is filled only with viewMethod 1; pop_layout and
     * img_item2 are filled only otherwise.
     */
    private class ViewHolder {
        TextView itemTextView;
        LinearLayout pop_layout;
        RelativeLayout pop_relayout;
        ImageView img_item2;

    }

    /**
     * Holder for bank-style rows: the label, and the image that XUtil loads the icon into.
     */
    private class ViewHolder_2 {
        TextView bank_popwindow_item_tv_content;
        ImageView bank_popwindow_item_imgPic;
    }

    /**
     * Holder for order-filter rows, filled from order_manage_popwindow_item when such a row is
     * inflated.
     */
    private class ViewHolder_3 {
        TextView oder_manage_popwindow_tv_type;
        LinearLayout oder_manage_popwindow_layout_type;
        TextView oder_manage_popwindow_tv_members;
        LinearLayout oder_manage_popwindow_layout_members;
        TextView oder_manage_popwindow_tv_beginTime;
        TextView oder_manage_popwindow_tv_endTime;
        EditText oder_manage_popwindow_et_moneyUp;
        EditText oder_manage_popwindow_et_moneyDown;
        TextView oder_manage_popwindow_et_key;
        RelativeLayout oder_manage_popwindow_relayout_serch;
        ImageView img_item2;
        LinearLayout pop_layout;
        RelativeLayout pop_relayout;
    }
}
