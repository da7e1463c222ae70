/*
 * Fetches the address tree from the server and flattens it into three JSON maps stored in
 * SharedPreferences. getAddress posts a signed request carrying appid, uid and a timestamp. On
 * status 0 it walks the provinces in "data", then each province's "son" cities, and builds three
 * maps: province id to title, province id to city object, and city id to that city's "son" object.
 * The three maps are saved under "allProvence", "allCity" and "allCountry" in the
 * "json_allAddress" preferences with one commit. A non-zero status shows the server's "msg" as a
 * toast, and parse or network failures show fixed toasts.
 */
package Utils.imagescan;

import MyView.MyToast;

import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Address {
    /**
     * 获取最新地址列表
     * @param context
     */
    public static void getAddress(final Context context){
        // The time is read once so that the signature and the "time" field carry the same value.
        long time = System.currentTimeMillis();
        String url = MyUrl.url+MyUrl.getAddress;
        Map<String, Object> map = new HashMap<>();
        map.put("sign",""+XUtil.md5("",time));
        map.put("appid", MyUrl.appId);
        MyApplication.getInstance();
        map.put("uid",""+MyApplication.uid);
        map.put("time",""+time);
        XUtil.Post(url,map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if(result.getInt("status")==0) {

                        Gson gson = new Gson();


                        // "data" is read as a JSON object whose keys are iterated, one entry per
                        // province.
                        JSONObject jsonArray = result.getJSONObject("data");
                        JSONObject jsonObject_provence = new JSONObject();//省json对象
                        JSONObject jsonObject_city = new JSONObject();//市json对象
                        JSONObject jsonObject_country = new JSONObject();//县json对象

                        // An empty "data" writes nothing, so any previously saved maps stay as
                        // they were.
                        if (jsonArray.length() > 0) {// 第一层遍历

                            Iterator iterator = jsonArray.keys();


                            SharedPreferences preferences = context.getSharedPreferences("json_allAddress", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();


                            // Example: a province
                            // {"id":1,"title":"A","son":{"k":{"id":10,"son":{...}}}} yields
                            // allProvence {"1":"A"}, allCity {"1":{"k":...}} and allCountry
                            // {"10":{...}}.
                            while (iterator.hasNext()) {//便利省份取城市

                                String key = (String) iterator.next();
                                try {

                                    jsonObject_provence.put("" + jsonArray.getJSONObject(key).getInt("id"),
                                            jsonArray.getJSONObject(key).getString("title"));


                                    // This inner catch swallows everything. A province without
                                    // "son" keeps its title entry but gets no city entry, and an
                                    // error on one city skips the rest of that province's cities.
                                    try {
                                        jsonObject_city.put("" + jsonArray.getJSONObject(key).getInt("id"),
                                                jsonArray.getJSONObject(key).getJSONObject("son"));

                                        Iterator iterator_city = jsonArray.getJSONObject(key).getJSONObject("son").keys();
                                        while (iterator_city.hasNext()) {
                                            String key_city = (String) iterator_city.next();

                                            // Counties from every province go into one flat map
                                            // keyed by city id, so a repeated city id overwrites
                                            // the earlier entry.
                                            jsonObject_country.put("" + jsonArray.getJSONObject(key).getJSONObject("son").getJSONObject(key_city).getInt("id"),
                                                    jsonArray.getJSONObject(key).getJSONObject("son").getJSONObject(key_city).getJSONObject("son"));

                                        }

                                    } catch (Exception e) {

                                    }
                                } catch (JSONException e) {
                                    // A province lacking "id" or "title" is logged and skipped,
                                    // and the loop moves on to the next key.
                                    e.printStackTrace();
                                }
                            }

                            editor.putString("allProvence", jsonObject_provence.toString());
                            editor.putString("allCity", jsonObject_city.toString());
                            editor.putString("allCountry", jsonObject_country.toString());
                            // commit writes all three keys together and synchronously before the
                            // callback returns.
                            editor.commit();

                        }

                    }else {
                        // Any status other than 0 shows the server-supplied message instead of
                        // saving.
                        MyToast.makeText(context,result.getString("msg"),Toast.LENGTH_SHORT, 2).show();
                    }
                }catch(org.json.JSONException e){
                    e.printStackTrace();
                    // Reached when "status", "data" or "msg" is missing or has the wrong type.
                    MyToast.makeText(context,"数据格式解析异常，请稍后重试。",Toast.LENGTH_SHORT, 2).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context,"网络连接异常，请检查网络后重试.",Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}
