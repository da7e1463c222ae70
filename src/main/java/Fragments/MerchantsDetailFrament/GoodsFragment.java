/*
 * Loads one shop's goods from the server and shows them in a grid. onCreateView inflates the
 * layout and starts the request at once, reading the shop id from the fragment's arguments, so the
 * fragment must be created with an int "id" argument. The request is a signed POST. On a zero
 * status the returned array replaces the list field and a new adapter is set on the grid;
 * otherwise the server's message or a network error is shown as a toast. The class implements the
 * click listener, but its onClick has an empty body.
 */
package Fragments.MerchantsDetailFrament;

import MyView.MyGridView;
import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.GoodsFragment_addAdapter;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsFragment extends Fragment implements View.OnClickListener {
    private GoodsFragment_addAdapter fzt_Commodity_Manage_online_Adapter;
    private MyGridView listView;
    private JSONArray list = new JSONArray();
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.goods_fragment, null);
        listView = (MyGridView) view.findViewById(R.id.fzt_goodsFragment_pulltoRefresh);
        getMerchantsGoods(getActivity());
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * 获取商家商品
     */
    private void getMerchantsGoods(final Context context) {
        // One timestamp is taken up front so the value sent as "time" is the same one mixed into
        // the sign.
        final long time = System.currentTimeMillis();
        // 请求服务器
        String getMeFragmentStorePhotoUrl = MyUrl.url + MyUrl.getMeFragmentData;
        Map<String, Object> getMeFragmentStorePhotoMap =
                new HashMap<String, Object>();
        // 请求数据
        JSONObject getMeFragmentStorePhotoObject = new JSONObject();
        try {
            // Asks for the first page of up to 100 items of type "online", filtered by this shop
            // id. For example, with an id of 7 the where clause becomes `shop_id`=7.
            getMeFragmentStorePhotoObject.put("type", "online");
            getMeFragmentStorePhotoObject.put("where", "`shop_id`=" + getArguments().getInt("id"));
            getMeFragmentStorePhotoObject.put("page", 1);
            getMeFragmentStorePhotoObject.put("pagesize", 100);
            getMeFragmentStorePhotoObject.put("info", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getMeFragmentStorePhotoMap.put("data", getMeFragmentStorePhotoObject.toString());
        // The sign comes from the md5 helper over the same serialized JSON string placed under
        // "data", plus the shared timestamp.
        getMeFragmentStorePhotoMap.put("sign",
                "" + XUtil.md5(getMeFragmentStorePhotoObject.toString(),
                        time));
        getMeFragmentStorePhotoMap.put("appid", MyUrl.appId);
        getMeFragmentStorePhotoMap.put("time", "" + time);
        getMeFragmentStorePhotoMap.put("uid", MyApplication.uid);
        XUtil.Post(getMeFragmentStorePhotoUrl, getMeFragmentStorePhotoMap,
                new MyCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        super.onSuccess(result);
                        try {
                            // A missing "status", "msg" or "data" key throws a JSONException,
                            // which is only printed. The grid then stays as it was and no message
                            // is shown.
                            if (result.getInt("status") == 0) {
                                // 请求商家商品成功
                                list = result.getJSONArray("data");
                                fzt_Commodity_Manage_online_Adapter =
                                        new GoodsFragment_addAdapter(getActivity(), list);
                                listView.setAdapter(fzt_Commodity_Manage_online_Adapter);
                            } else {
                                MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        super.onError(ex, isOnCallback);
                        // Network errors from the post helper land here and show a fixed toast.
                        // Any grid content already set is kept.
                        MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
                    }
                });
    }


}
