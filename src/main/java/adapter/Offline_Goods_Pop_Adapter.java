/*
 * Shows cart entries (JSONObjects) in a popup list; each row has a picture, name, unit price,
 * quantity, and add, reduce and delete buttons. Each button posts a signed request to the same
 * cart endpoint. On success the row's quantity text and the entry's "buy_number" are updated; for
 * delete, the row slides off to the right and its entry is removed from the list. After each
 * successful change the owner gets the new totals through the countChange callback. The list is
 * held by reference, so removals here also change the caller's list.
 */
package adapter;

import MyView.CircleImageView;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Offline_Goods_Pop_Adapter extends BaseAdapter {
    private List<JSONObject> list;
    private Context context;
    private TextView tv, tv_pay;
    private LayoutInflater inflater;
    /**
     * Filled with one false for each entry present when the adapter is built.
     */
    private List<Boolean> isDelete;
    /**
     * Receives the totals after each successful quantity change or deletion.
     */
    private Offline_Goods_Pop_Adapter.countChange change;


    public Offline_Goods_Pop_Adapter(List<JSONObject> list, Context context, TextView tv, TextView tv_pay, Offline_Goods_Pop_Adapter.countChange change) {
        this.list = list;
        this.context = context;
        this.change = change;
        inflater = LayoutInflater.from(context);
        this.tv = tv;
        this.tv_pay = tv_pay;
        isDelete = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            isDelete.add(false);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Offline_Goods_Pop_Adapter.ViewHolder holder;
        if (convertView == null) {
            holder = new Offline_Goods_Pop_Adapter.ViewHolder();
            convertView = inflater.inflate(R.layout.offline_goods_fragment_pop, null);
            holder.offline_goods_pop_tv_delete = convertView.findViewById(R.id.offline_goods_pop_tv_delete);
            holder.offline_goods_pop_imgPic = convertView.findViewById(R.id.offline_goods_pop_imgPic);
            holder.offline_goods_pop_tv_name = convertView.findViewById(R.id.offline_goods_pop_tv_name);
            holder.offline_goods_pop_tv_price = convertView.findViewById(R.id.offline_goods_pop_tv_price);
            holder.offline_goods_pop_tv_reduce = convertView.findViewById(R.id.offline_goods_pop_tv_reduce);
            holder.offline_goods_pop_tv_count = convertView.findViewById(R.id.offline_goods_pop_tv_count);
            holder.offline_goods_pop_tv_add = convertView.findViewById(R.id.offline_goods_pop_tv_add);
            convertView.setTag(holder);
        } else {
            holder = (Offline_Goods_Pop_Adapter.ViewHolder) convertView.getTag();
            // A recycled row may be one that startPropertyAnim slid off to the right, so its
            // offset is reset to 0 before reuse.
            convertView.setTranslationX(0);
        }
        try {
            XUtil.display(holder.offline_goods_pop_imgPic, list.get(position).getString("wap_pic"), true);
            holder.offline_goods_pop_tv_name.setText(list.get(position).getString("title"));
            // "money" is divided by 1000 for display, so a value of 12500 shows as ￥12.5/份.
            holder.offline_goods_pop_tv_price.setText("￥" + list.get(position).getDouble("money") / 1000 + "/份");
            holder.offline_goods_pop_tv_count.setText(list.get(position).getInt("buy_number") + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is rebuilt on every bind, so it captures this row's position, holder and
        // view rather than those of the row the view last showed.
        final View finalConvertView = convertView;
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils au = new AnimationUtils();
                v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bg_alpha));
                switch (v.getId()) {
                    case R.id.offline_goods_pop_tv_delete:
                        delete_item(finalConvertView, position, context, "jian");
                        break;
                    case R.id.offline_goods_pop_tv_reduce:
                        // The check reads the displayed count, not the model. Reducing is refused
                        // once the text is exactly "1", and a toast is shown instead.
                        if (!holder.offline_goods_pop_tv_count.getText().toString().equals("1"))
                            addCount(position, holder.offline_goods_pop_tv_count, context, "jian");
                        else
                            MyToast.makeText(context, "已是最少数量，不能再减了。", Toast.LENGTH_LONG, 2).show();
                        break;
                    case R.id.offline_goods_pop_tv_add:
                        addCount(position, holder.offline_goods_pop_tv_count, context, "jia");
                        break;
                }
            }

        };
        holder.offline_goods_pop_tv_add.setOnClickListener(onClickListener);
        holder.offline_goods_pop_tv_reduce.setOnClickListener(onClickListener);
        holder.offline_goods_pop_tv_delete.setOnClickListener(onClickListener);
        return convertView;
    }

    private void startPropertyAnim(View view, int positon) {
        // The item is captured now and removed by object when the animation ends, so the right
        // entry is removed even if indices shift during the 800 ms.
        final Object item = list.get(positon);
        float h = view.getTranslationX();
        // Slides the row from its current horizontal offset to 2000 px.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view,
                "translationX", h, 2000);
        anim.setDuration(800);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                /**
                 * 动画结束后移除
                 */
                try {
                    list.remove(item);
                    // Refreshes the list so the removed row disappears and the remaining rows are
                    // rebound to their new positions.
                    notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
                }
                animation.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

        });
        anim.start();
    }


    /**
     * Writes "true" or "false" under the "type" key of the entry at posi. Only for a row now on
     * screen does it find that row's view, by subtracting the first visible position (e.g. posi 7
     * with first visible 5 is child 2), and read its holder. Throws JSONException from the put.
     */
    public void updataView(int posi, ListView listView, Boolean bool) throws JSONException {

        int visibleFirstPosi = listView.getFirstVisiblePosition();
        int visibleLastPosi = listView.getLastVisiblePosition();
        if (bool) {
            list.get(posi).put("type", "true");
        } else {
            list.get(posi).put("type", "false");
        }
        if (posi < visibleFirstPosi || posi > visibleLastPosi) {
            return;
        } else {
            View view = listView.getChildAt(posi - visibleFirstPosi);
            Offline_Goods_Pop_Adapter.ViewHolder holder = (Offline_Goods_Pop_Adapter.ViewHolder) view.getTag();
        }

    }

    /**
     * Asks the server to change one entry's quantity in the direction given by ac_type ("jia" from
     * the add button, "jian" from reduce), with is_all 0. A progress indicator stays up until the
     * reply or error.
     */
    private void addCount(final int position, final TextView textView, final Context context, String ac_type) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.gowucheCount;
        Map<String, Object> map = new HashMap<>();//key:服务器字段，value：字段内容。
        JSONObject jsonObject = null;
        jsonObject = new JSONObject();
        try {
            // Both "cart_type" and "shop_id" take the entry's "shop_id". A JSONException here is
            // only logged, and the request is still sent.
            jsonObject.put("cart_type", list.get(position).getInt("shop_id"));
            jsonObject.put("type", "line");
            jsonObject.put("cart_id", list.get(position).getInt("cart_id"));
            jsonObject.put("cz_type", ac_type);
            jsonObject.put("shop_id", list.get(position).getInt("shop_id"));
            jsonObject.put("is_all", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        // The same time value goes into the signature and the "time" field, so both come from this
        // single reading.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));//data+time md5加密
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);//当前时间
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success. The server's "number" becomes both the shown count
                    // and the entry's "buy_number", so later rebinds show it too.
                    if (result.getInt("status") == 0) {
                        textView.setText("" + result.getJSONObject("data").getInt("number"));
                        list.get(position).put("buy_number", result.getJSONObject("data").getInt("number"));
                        // The owner gets "total_money" twice: as an int and as a double divided by
                        // 1000, e.g. 45000 gives 45000 and 45.0.
                        change.change(result.getJSONObject("data").getInt("total_money"), result.getJSONObject("data").getDouble("total_money") / 1000);
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2)
                            .show();
                }
                // The progress indicator is dismissed after a success, a server error message, or
                // a parse failure alike.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On a network error the indicator is dismissed before the toast, and the shown
                // quantity and model are left as they were.
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2)
                        .show();
                return;
            }
        });
    }

    /**
     * Sends the same request as addCount but with is_all 1 and "jian". On status 0 the client
     * treats this as removing the whole entry.
     */
    private void delete_item(final View view, final int position, final Context context, String ac_type) {
        final IntetnetState state = new IntetnetState();
        state.showGetData(null, context);
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.gowucheCount;
        Map<String, Object> map = new HashMap<>();//key:服务器字段，value：字段内容。
        JSONObject jsonObject = null;
        jsonObject = new JSONObject();
        try {
            jsonObject.put("cart_type", list.get(position).getInt("shop_id"));
            jsonObject.put("type", "line");
            jsonObject.put("cart_id", list.get(position).getInt("cart_id"));
            jsonObject.put("cz_type", ac_type);
            jsonObject.put("shop_id", list.get(position).getInt("shop_id"));
            jsonObject.put("is_all", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept so the reply can find the entry's current index, since the list may have changed
        // while the request was pending.
        final JSONObject item = list.get(position);
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));//data+time md5加密
        map.put("appid", MyUrl.appId);
        map.put("uid", "" + MyApplication.getInstance().uid);
        map.put("time", "" + time);//当前时间
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        int current = list.indexOf(item);
                        // If the entry is no longer in the list, no animation runs, but the totals
                        // are still passed on.
                        if (current >= 0)
                            startPropertyAnim(view, current);
                        change.change(result.getJSONObject("data").getInt("total_money"), result.getJSONObject("data").getDouble("total_money") / 1000);
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2)
                            .show();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2)
                        .show();
                return;
            }
        });
    }

    /**
     * Callback from the adapter to its owner: total is the int form of "total_money", and
     * totalPrice is that value divided by 1000.
     */
    public interface countChange {
        void change(int total, Double totalPrice);
    }

    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    class ViewHolder {

        private CircleImageView offline_goods_pop_imgPic;
        private TextView offline_goods_pop_tv_name;
        private TextView offline_goods_pop_tv_price;
        private TextView offline_goods_pop_tv_count;
        private TextView offline_goods_pop_tv_reduce;
        private TextView offline_goods_pop_tv_add;
        private TextView offline_goods_pop_tv_delete;
    }
}
