/*
 * Shows credit records from a JSONArray, one row per element, with total spending, points already
 * exchanged, exchangeable points and an action label. getView rereads the element at the position
 * for every field and clears the four texts before filling them.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fzt_Credit_Adapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private JSONArray jsonArray;

    public Fzt_Credit_Adapter(Context context, JSONArray jsonObjects) {
        this.context = context;
        this.jsonArray = jsonObjects;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the position is out of range or the element is not
        // a JSON object.
        JSONObject jsonObject=null;
        try {
            jsonObject=jsonArray.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold viewHold = null;
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = inflater.inflate(R.layout.credit_adpter_item, null);
            viewHold.creditAdapter_tv_data = (TextView) convertView.findViewById(R.id.creditAdapter_tv_data);
            viewHold.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
            viewHold.tv_send = (TextView) convertView.findViewById(R.id.tv_send);
            viewHold.tv_duihuan = (TextView) convertView.findViewById(R.id.tv_duihuan);
            viewHold.tv_post = (TextView) convertView.findViewById(R.id.tv_post);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }
        // A missing key skips the remaining setters for this row, leaving those fields blank.
        viewHold.tv_total.setText("");
        viewHold.tv_send.setText("");
        viewHold.tv_duihuan.setText("");
        viewHold.tv_post.setText("");
        try {
            // Values are read as doubles, so a stored 25 appears as 25.0 in the text.
            viewHold.tv_total.setText("总消费："+jsonArray.getJSONObject(position).getDouble("money"));
            viewHold.tv_send.setText("已兑换："+jsonArray.getJSONObject(position).getDouble("interal"));
            viewHold.tv_duihuan.setText(""+jsonArray.getJSONObject(position).getDouble("duihuan"));
            // Only a strictly positive duihuan offers an exchange; zero or a negative amount shows
            // that nothing can be exchanged.
            if(jsonArray.getJSONObject(position).getDouble("duihuan")>0){
                viewHold.tv_post.setText("兑换积分");
            }else{
                viewHold.tv_post.setText("无可兑积分");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's five text views so that lookups run only when the row is inflated.
     */
    class ViewHold {
        TextView creditAdapter_tv_data, tv_total, tv_send, tv_duihuan, tv_post;

    }
}
