/*
 * Loads the goods comments for the "id" argument and shows them as tags. The request is a signed
 * POST that asks for the first page of ten online comments. A successful response replaces
 * list_content with each comment's content, sets the "show all" label with the total count and
 * hands the list to MultipleTextViewGroup. Tapping the label opens PL_DetailActivity with the same
 * id. A progress indicator anchored on the label is dismissed after success, after a JSON error
 * and after a network error.
 */
package Fragments.GoodsDetail_Fragment;

import MyView.MultipleTextViewGroup;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.PL_DetailActivity;
import com.example.tanbo.fzt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationFragment extends Fragment {
	private View view;
	private TextView evaluation_fragment_tvAll;
	private MultipleTextViewGroup multipleTextViewGroup;
	private List<String> list_content=new ArrayList<>();
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		view	=inflater.inflate(R.layout.evaluation_fragmen,null);
		evaluation_fragment_tvAll=(TextView) view.findViewById(R.id.evaluation_fragment_tvAll);
		multipleTextViewGroup = (MultipleTextViewGroup) view.findViewById(R.id.main_rl);
		evaluation_fragment_tvAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PL_DetailActivity.class)
						.putExtra("id", getArguments().getInt("id")));
			}
		});
		getPl(getActivity());
		return view;
	}
	//商品评论
	private void getPl(final Context context){
		final IntetnetState state = new IntetnetState();
		// Shown before the request and dismissed on every callback path below.
		state.showGetData(evaluation_fragment_tvAll,getActivity());
		// The single time reading goes both into the md5 sign and into the "time" field, so the
		// two always match.
		long time = System.currentTimeMillis();
		String url = MyUrl.url + MyUrl.getGoodsPl;
		Map<String, Object> map = new HashMap<>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", getArguments().getInt("id"));
			jsonObject.put("type", "online");
			jsonObject.put("page",1);
			jsonObject.put("pagesize",10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("data", jsonObject.toString());
		// The sign is computed over the same JSON string sent as "data", so data must not change
		// after this line.
		map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
		map.put("appid", MyUrl.appId);
		map.put("time", "" + time);
		map.put("uid", MyApplication.uid);
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					// Status 0 means success; any other status shows the server's msg as a toast.
					if (result.getInt("status")==0) {
						// list_content is cleared first, so it holds only this response's comments.
						list_content.clear();
						for (int i=0;i<result.getJSONArray("data").length();i++){
							list_content.add(result.getJSONArray("data").getJSONObject(i).getString("content"));
						}
						// A count of "25" shows "（显示所有评价25）".
						evaluation_fragment_tvAll.setText("（显示所有评价"+result.getString("count")+"）");
						multipleTextViewGroup.setTextViews(list_content);
					}else {
						MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT,2).show();
					}
					state.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					state.dismiss();
				}

			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				state.dismiss();
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT,2).show();
			}
		});
	}
}
