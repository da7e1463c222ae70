/*
 * Sends paged news-list queries to the getNewsType endpoint and passes the raw reply to the
 * caller's MyCallBack, so parsing and any loading UI stay with the caller. Both methods pack
 * where, page and pagesize into a JSON data string, sign it with the current timestamp, and add
 * appid and the uid held in MyApplication.
 */
package Utils;

import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTypeInterface {
    //资讯模块通用的调用接口
    public static void getType(String value, int page, int pagesize, final MyCallBack callBack, String orderby) {
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getNewsType;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("where", value);
            jsonObject.put("page", page);
            // Only getType sends orderby; getTypeId leaves it out.
            jsonObject.put("orderby", orderby);
            jsonObject.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        // uid is read from MyApplication at call time, so the query carries whatever user is
        // stored there when it is sent.
        map.put("uid", MyApplication.uid);
        XUtil.Post(url, map, callBack);
    }

    //资讯模块通用的调用接口
    public static void getTypeId(String id, int page, int pagesize, MyCallBack callBack) {
        long time = System.currentTimeMillis();
        String url = MyUrl.url + MyUrl.getNewsType;
        Map<String, Object> map = new HashMap<>();
        JSONObject jsonObject = new JSONObject();
        try {
            // The id string goes in as the where value, the same key getType uses for its filter.
            jsonObject.put("where", id);
            jsonObject.put("page", page);
            jsonObject.put("pagesize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("time", "" + time);
        map.put("uid", MyApplication.uid);
        // An exception thrown while starting the request is shown as a long toast through the
        // application context rather than reaching the caller; errors reported later still go to
        // callBack.
        try {
            XUtil.Post(url, map, callBack);
        } catch (Exception e) {
            Toast.makeText(MyApplication.getContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }


}
