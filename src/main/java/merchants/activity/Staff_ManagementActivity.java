/*
 * Shows the shop's staff, held as a JSON array, in a ListView. getStaff loads the array from the
 * merchants staff-list endpoint with a signed request. Other code reaches the live screen through
 * the static handler: arg1 1 reloads the list, and any other arg1 writes obj at index what. Adding
 * a staff member goes to NewAddActivity, and the list reloads on RESULT_OK. onDestroy clears the
 * static handler only if it still belongs to this instance.
 */
package merchants.activity;

import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import adapter.Fzt_Staff_Adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工管理：本店员工列表（修改、呼叫、删除在 Fzt_Staff_Adapter），添加到 NewAddActivity。
 * handler: arg1 1 重新加载（删除后）；arg1 0 用 obj 替换第 what 项（修改后）。
 */
public class Staff_ManagementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so other classes can post into the live screen. It becomes null once this screen is
     * destroyed, so senders have to check it first.
     */
    public static Handler handler;
    /**
     * This instance's own handler, kept so onDestroy can tell whether the static field still
     * points at it.
     */
    private Handler ownHandler;
    private ListView listView;
    /**
     * getStaff swaps in a new array and builds a new adapter over it. The adapter made in onCreate
     * only ever sees this empty starting array.
     */
    private JSONArray list = new JSONArray();
    private Fzt_Staff_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_management);
        listView = (ListView) findViewById(R.id.list_staff);
        findViewById(R.id.relayout_title).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        adapter = new Fzt_Staff_Adapter(this, list);
        listView.setAdapter(adapter);
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.arg1 == 1) {
                    getStaff();
                } else if (msg.what >= 0 && msg.what < list.length()) {
                    try {
                        // Writes into the array that was handed to the current adapter, then asks
                        // the list to redraw.
                        list.put(msg.what, msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        ownHandler = handler;
        getStaff();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relayout_title:
                finish();
                break;
            case R.id.tv_add:
                // Request code 1 is matched in onActivityResult. The "flag" extra is read by
                // NewAddActivity.
                startActivityForResult(new Intent(this, NewAddActivity.class).putExtra("flag", true), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新员工的 id 由服务器给出，所以重新加载
        if (requestCode == 1 && resultCode == RESULT_OK) {
            getStaff();
        }
    }

    @Override
    protected void onDestroy() {
        if (ownHandler != null) {
            // Drops pending messages so none are handled after this screen is gone.
            ownHandler.removeCallbacksAndMessages(null);
            // A newer instance may already have replaced the static handler. Clearing it only when
            // it is still ours keeps that newer handler working.
            if (handler == ownHandler) {
                handler = null;
            }
            ownHandler = null;
        }
        super.onDestroy();
    }

    private void getStaff() {
        final IntetnetState state = new IntetnetState();
        // The loading state is dismissed in both the success and the error callback.
        state.showGetData(null, this);
        long time = System.currentTimeMillis();
        Map<String, Object> map = new HashMap<>();
        // The sign is computed over an empty data string with the same time value that is sent as
        // "time".
        map.put("sign", XUtil.md5("", time) + "");
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(MyUrl.url + MyUrl.merchants_staffList, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // A missing "status" or "data" key throws JSONException and leads to the
                // parse-error toast. A non-zero status shows an empty list plus the server's msg.
                try {
                    // 非 0 表示没有员工了（或出错），列表清空
                    list = result.getInt("status") == 0 ? result.getJSONArray("data") : new JSONArray();
                    // A new adapter is needed because list now refers to a different array.
                    adapter = new Fzt_Staff_Adapter(Staff_ManagementActivity.this, list);
                    listView.setAdapter(adapter);
                    if (result.getInt("status") != 0)
                        MyToast.makeText(Staff_ManagementActivity.this, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(Staff_ManagementActivity.this, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // Runs after the catch too, so the loading state closes whether or not parsing
                // succeeded.
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(Staff_ManagementActivity.this, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}
