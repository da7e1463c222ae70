/*
 * Fills a shop card from a JSON string passed in the "json" argument. The card shows the logo,
 * title, discount, goods and order counts, plus up to three flag labels chosen from the goods'
 * attribute titles. Tapping the card opens the merchant detail screen with the shop id. With no
 * arguments the bare layout is returned and no listener is set. A parse failure skips both
 * initView and the listener.
 */
package Fragments.GoodsDetail_Fragment;

import Utils.MyUrl;
import Utils.XUtil;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.tanbo.activity.MerchantsFragment_DetailActivity;
import com.example.tanbo.fzt.R;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BabyFragment extends Fragment{
	private View view;
	private LinearLayout layout_shop;
	private JSONObject jsonObject;
	private TextView tv_merchantsTile,tv_merchantsDisc,tv_total,tv_newGoods,tv_sell
			,tv_flag_1,tv_flag_2,tv_flag_3;
	private ImageView img_merchantsPic;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		view	=inflater.inflate(R.layout.baby_fragment,null);
		layout_shop= (LinearLayout) view.findViewById(R.id.layout_shop);
		if (getArguments()!=null){
			try {
				// jsonObject must be set before initView, which reads every value from it.
				jsonObject=new JSONObject(getArguments().getString("json"));
				initView();
				// The listener reads jsonObject when the card is tapped, not when the listener is
				// set.
				layout_shop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnimationUtils animationUtils = new AnimationUtils();
						v.startAnimation(animationUtils.loadAnimation(getActivity(), R.anim.bg_alpha));
						try {
							// A missing shop.id is caught below, so the tap then only animates and
							// does not navigate.
							startActivity(new Intent(getActivity(), MerchantsFragment_DetailActivity.class)
									.putExtra("id", jsonObject.getJSONObject("shop").getInt("id")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return view;
	}

	private void initView(){
		img_merchantsPic= (ImageView) view.findViewById(R.id.img_merchantsPic);
		tv_merchantsTile= (TextView) view.findViewById(R.id.tv_merchantsTile);
		tv_merchantsDisc= (TextView) view.findViewById(R.id.tv_merchantsDisc);
		tv_flag_1= (TextView) view.findViewById(R.id.tv_flag_1);
		tv_flag_2= (TextView) view.findViewById(R.id.tv_flag_2);
		tv_flag_3= (TextView) view.findViewById(R.id.tv_flag_3);
		tv_total= (TextView) view.findViewById(R.id.tv_total);
		tv_newGoods= (TextView) view.findViewById(R.id.tv_newGoods);
		tv_sell= (TextView) view.findViewById(R.id.tv_sell);
		try {
			// The image URL is MyUrl.urlPic followed by the shop's logo path.
			XUtil.display(img_merchantsPic, MyUrl.urlPic+jsonObject.getJSONObject("shop").getString("logo"),false);
			tv_merchantsTile.setText(jsonObject.getJSONObject("shop").getString("title"));
			// A disc_prop of "95" is shown as "（95%）".
			tv_merchantsDisc.setText("（"+jsonObject.getJSONObject("shop").getString("disc_prop")+"%）");
			// The total and the new-goods fields both show count_goods.
			tv_total.setText(jsonObject.getJSONObject("shop").getString("count_goods"));
			tv_newGoods.setText(jsonObject.getJSONObject("shop").getString("count_goods"));
			if (jsonObject.getJSONObject("shop").getString("count_order")!=null) {
				tv_sell.setText(jsonObject.getJSONObject("shop").getString("count_order"));
			}else {
				tv_sell.setText(jsonObject.getJSONObject("shop").getString("count_order"));
			}
			if (jsonObject.getJSONObject("goods").getJSONObject("attribute")!=null){
				// Every attribute value must be an object with a "title".
				Iterator<?> iterator=jsonObject.getJSONObject("goods").getJSONObject("attribute").keys();
				while (iterator.hasNext()) {
					String key=(String) iterator.next();
					if (jsonObject.getJSONObject("goods").getJSONObject("attribute").getJSONObject(key)!=null) {
						// Flags are only ever made visible, never hidden. For example, one title
						// "推荐" is enough to show tv_flag_1 for the life of the view.
						if (jsonObject.getJSONObject("goods").getJSONObject("attribute").getJSONObject(key).getString("title").contains("推")) {
							tv_flag_1.setVisibility(View.VISIBLE);
						}
						if (jsonObject.getJSONObject("goods").getJSONObject("attribute").getJSONObject(key).getString("title").contains("营")) {
							tv_flag_2.setVisibility(View.VISIBLE);
						}
						if (jsonObject.getJSONObject("goods").getJSONObject("attribute").getJSONObject(key).getString("title").contains("认")) {
							tv_flag_3.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
