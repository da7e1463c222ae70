/*
 * List adapter that renders feedback records, kept as JSONObjects, one row per object. getView
 * inflates feedback_item only for new views and caches its TextViews in a ViewHolder. It then
 * fills the row: read state from "rid", weekday and date from "addtime", and a problem-type label
 * looked up by the integer "type". It also sets a reply badge from "accept_rep" and "accept_rid",
 * the "title" text, and an attachment count from "pics". matcherSearchText colours the unread part
 * of the reply badge.
 */
package adapter;

import Utils.TimeUtils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack_Adapter extends BaseAdapter {
    private List<JSONObject> list_jsonObjects;//反馈列表集合
    private List<JSONArray> list_state = new ArrayList<>();//解决状态集合
    private List<String> list_problemType = new ArrayList<>();//问题类型集合
    private LayoutInflater inflater;
    private Context context;

    /**
     * The lists are kept by reference, so the caller's later changes show after
     * notifyDataSetChanged. list_problemType needs an entry for every "type" value that appears.
     */
    public FeedBack_Adapter(Context context,List<JSONObject> list_jsonObjects,List<JSONArray> list_state,List<String> list_problemType) {
        this.list_problemType=list_problemType;

        this.context = context;
        this.list_state = list_state;
        this.list_jsonObjects = list_jsonObjects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list_jsonObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return list_jsonObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder hoder = null;
        // Views are inflated and looked up only once per recycled row; later binds reuse the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feedback_item, null);
            hoder = new ViewHolder();
            hoder.tv_readState = (TextView) convertView.findViewById(R.id.tv_readState);
            hoder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
            hoder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            hoder.tv_checkState = (TextView) convertView.findViewById(R.id.tv_checkState);
            hoder.tv_problemType = (TextView) convertView.findViewById(R.id.tv_problemType);
            hoder.tv_readNot = (TextView) convertView.findViewById(R.id.tv_readNot);
            hoder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            hoder.tv_accessory = (TextView) convertView.findViewById(R.id.tv_accessory);


            convertView.setTag(hoder);
        } else {
            hoder = (ViewHolder) convertView.getTag();
        }

        try {
            // A "rid" above 0 shows the row as read, and 0 or below shows it as unread.
            if(list_jsonObjects.get(position).getInt("rid")>0){//有一个以上的回复记录存在,则表示已读
                hoder.tv_readState.setText("[已读]");//显示已读记录
                hoder.tv_readState.setTextColor(ContextCompat.getColor(context,R.color.feedback_state));
            }else{
                //未读状态存在
                hoder.tv_readState.setText("[未读]");//显示未读记录
                hoder.tv_readState.setTextColor(ContextCompat.getColor(context,R.color.themeColor));
            }


            hoder.tv_week.setText(TimeUtils.getWeek(list_jsonObjects.get(position).getLong("addtime")));//周几
            hoder.tv_time.setText(TimeUtils.timeslash(""+list_jsonObjects.get(position).getLong("addtime")));//时间
            // "type" is used directly as an index. For type 2 the label is "[" +
            // list_problemType.get(2) + "]", and an out-of-range index throws
            // IndexOutOfBoundsException, which the JSONException catch does not handle.
            hoder.tv_problemType.setText("["+list_problemType.get(list_jsonObjects.get(position).getInt("type"))+"]");//问题类型

            // There are three badge states: no replies, replies with nothing unread, and replies
            // with an unread count.
            if(list_jsonObjects.get(position).getInt("accept_rep")==0){//如果商家未回复，则标志未待回复

                hoder.tv_readNot.setText("[待回复]");
                hoder.tv_readNot.setTextColor(ContextCompat.getColor(context,R.color.themeColor));
            }else{

                if(list_jsonObjects.get(position).getInt("accept_rid")==0){//店铺已回复，但是没有未读回复

                    hoder.tv_readNot.setText("[回复"+list_jsonObjects.get(position).getInt("accept_rep")+"]");
                    hoder.tv_readNot.setTextColor(ContextCompat.getColor(context,R.color.feed_back_read));

                }else{//店铺已回复，但是有未读回复
                    hoder.tv_readNot.setTextColor(ContextCompat.getColor(context,R.color.feed_back_read));

                    // Example: accept_rep 3 and accept_rid 1 give "[回复3 未读1]". Only " 未读1" is
                    // drawn in themeColor, and the rest uses feed_back_read.
                    hoder.tv_readNot.setText(matcherSearchText(ContextCompat.getColor(context,R.color.themeColor),
        "["+"回复"+list_jsonObjects.get(position).getInt("accept_rep")+" 未读"+list_jsonObjects.get(position).getInt("accept_rid")+"]"," 未读"+list_jsonObjects.get(position).getInt("accept_rid")));

                }

            }



            hoder.tv_content.setText(list_jsonObjects.get(position).getString("title"));


            // getJSONArray throws JSONException when "pics" is absent or is not an array, which
            // jumps to the catch below.
            if(list_jsonObjects.get(position).getJSONArray("pics")!=null&&list_jsonObjects.get(position).getJSONArray("pics").length()!=0){//如果有附件，则显示附件个数
                hoder.tv_accessory.setVisibility(View.VISIBLE);
                hoder.tv_accessory.setText("[附件"+list_jsonObjects.get(position).getJSONArray("pics").length()+"]");
            }else{
                hoder.tv_accessory.setVisibility(View.GONE);
            }
            


        } catch (JSONException e) {
            // A missing or mistyped key ends the assignments for this row at that point; the
            // exception is only logged, and the row is still returned.
            e.printStackTrace();
        }







        return convertView;
    }


    //for关键字添加关键字高亮
    private CharSequence matcherSearchText(int color, String string, String key) {
        // Only the first occurrence of key is coloured. If key is absent, the text is returned
        // without any span.
        SpannableStringBuilder builder = new SpannableStringBuilder(string);
        int fIndex = string.indexOf(key);
        if(fIndex!=-1){
            //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            // With EXCLUSIVE_EXCLUSIVE, text later inserted at either edge of the range does not
            // take the colour.
            builder.setSpan(colorSpan, fIndex, fIndex+key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//flag=如果在指定范围的前面和后面插入新字符，如何处理
        }
        return builder;
    }




    /**
     * Holds the looked-up views of one inflated row so getView avoids repeated findViewById calls.
     */
    class ViewHolder {
        private TextView tv_readState,//已读相关
                tv_week,//周
                tv_time,//时间
                tv_checkState,//审核状态
                tv_problemType,//问题类型
                tv_readNot,//已读未读
                tv_content,//问题内容
                tv_accessory;//反馈附件个数
    }

}
