/*
 * Runs a merchant report form: the user picks a province, city and county from address JSON cached
 * in shared preferences, fills in text fields, and attaches a logo, a business licence, and up to
 * five figure and five signing images. Images are chosen in ShowMainImageActivity2, which hands
 * the paths back through the static handler. The logo and licence are compressed, base64-encoded
 * and uploaded at once, and their returned URLs are kept for the report. The confirm button checks
 * these uploads and both image grids, then postReport builds the payload with setData and posts it
 * with a timestamped signature.
 */
package Fragments.AreaFragments;

import MyView.MyGridView;
import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;
import Utils.images.FengNiaoImageSource;

import adapter.Report_Fragment_logo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import galmezo.activity.ChooseSalesmanActivity;

import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.activity.PicViewActivity;
import com.example.tanbo.activity.ShowMainImageActivity2;
import com.example.tanbo.fzt.R;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import diamond.activity.ReportMerchantsActivity;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends Fragment implements View.OnClickListener{
	private View view;

	/**
	 * Static so the picker activity can reach whichever form is currently showing; it is null
	 * until initView runs and again after onDestroyView, if no newer form has replaced it.
	 */
	public static Handler handler = null;
	/**
	 * Remembers the handler this instance installed, so onDestroyView clears the static field only
	 * when it still points here.
	 */
	private Handler ownHandler;
	private TextView fzt_basicinformatin_tv_county;
	private TextView fzt_basicinformatin_tv_privence;
	private TextView fzt_basicinformatin_tv_city, tv_bank;
	/** 金额、银行账号，商家账号等输入框 **/
	private EditText et_qq,et_weixin,et_merchantsAddress,et_merchantsName, et_contactPerson, et_phone,
			et_bankCount, et_bankAddress, et_bankCountName,et_information;
	private RelativeLayout fzt_basicinformatin_relayout_county;
	private RelativeLayout fzt_basicinformatin_relayout_province;
	private RelativeLayout fzt_basicinformatin_relayout__city;
	private RelativeLayout relayout_yewuyuan,relayout_shangjia;
	private RelativeLayout report_fragment_relayout_delete_buss;
	private RelativeLayout report_fragment_relayout_delete_logo;
	private TextView report_fragment_confirm;

	private List<String> list_address = new ArrayList<>();
	private List<String> list_address_city = new ArrayList<>();
	private List<String> list_address_county = new ArrayList<>();
	/**
	 * Gate for the address steps: the city row needs a value other than 0, and the county row
	 * needs at least 2. Picking a new province drops it back to 1, so the county stays locked
	 * until a city is picked again.
	 */
	private int chooseAddress = 0;// 1代表选择了省 2代表选择了市 3代表选择了县/区
	private JSONObject jsonArray;
	private FragmentManager fm;
	private FragmentTransaction transaction;
	private JSONObject jsonObject;
	private int height, width;

	private JSONObject jsonArray_city;
	private JSONObject jsonArray_country;
	private SharedPreferences preferences_address;

	private AlertDialog dlg;
	private TextView fzt_report_tv_audit;

	private ImageView report_fragment_businessLicense;
	private MyPopupwindow popupwindow;
	private ImageView report_fragment_log;// 商家logo图片

	/**
	 * Tells the popup listener which address list was shown; it is set just before initListItem
	 * and is captured by setPopupWindowListener.
	 */
	private int state = 0;// 1代表选的省，2代表选的市，3代表选的县/区
	private Report_Fragment_logo adapter_figure;// 形象图
	private Report_Fragment_logo adapter_signing;// 签约
	private MyPopupwindow.Listener listener;		
	/**
	 * Indexes into list_address, list_address_city and list_address_county. The next level's JSON
	 * key is read from the entry at these positions.
	 */
	private int position_provence = -1;// listview省的选择位置
	private int position_city = -1;// listview市的选择位置
	private int postion_country = -1;// listview县/区的选择位置
	/**
	 * Each holds a whole "name,key" entry. Index 0 of a comma split is shown to the user, and
	 * index 1 is sent to the server.
	 */
	private String privence, city, county;
	private MyGridView report_fragment_figure, report_fragment_signing;
	/**
	 * setData uses these maps to turn local paths into server URLs. The "empty" entry pairs with
	 * the "" placeholder path, so the sizes of the map and the list can be compared on confirm.
	 */
	private Map<String, String> list_figure_intenet = new HashMap<>();// 网络图片
	private Map<String, String> list_siging_intenet = new HashMap<>();// 网络图片
	/**
	 * Local paths shown in the figure grid. While there are fewer than max_figure images, the last
	 * entry is "", which the adapter shows as the add slot.
	 */
	private List<String> list_figure = new ArrayList<>();// 形象图
	private List<String> list_siging = new ArrayList<>();// 签约图
	/**
	 * Caps on each grid. They also set the "count" extra sent to the picker, so it returns no more
	 * images than the grid can still take.
	 */
	private int max_signing = 5;
	private int max_figure = 5;
	/**
	 * A non-empty path means an image was chosen. The click handlers use this to choose between
	 * opening the picker and opening the viewer.
	 */
	private String url_businessLicense = "";// 营业执照图片本地路径
	private String url_log = "";// logo图片本地路径
	/**
	 * Filled only when postPic gets status 0. Confirm requires both URLs to be non-empty, so a
	 * failed upload blocks the report.
	 */
	private String logo_intenet = "";// logo图片网络地址
	private String business_intenet = "";// 营业执照图片网络地址
	private StringBuilder stringBuilder = new StringBuilder();

	private TextView tv_yewu,tv_sahngjia;
	private ProgressBar report_fragment_progress_signing,report_fragment_progress_figure;// 等待加载控件
	private DisplayMetrics dm2 = null;// 尺寸

	



	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated with no parent, so its root layout params are not taken from any
		// container.
		view = inflater.inflate(R.layout.report_fragment, null);
		fzt_report_tv_audit = (TextView) view
				.findViewById(R.id.fzt_report_tv_audit);
		report_fragment_confirm = (TextView) view
				.findViewById(R.id.report_fragment_confirm);
		fzt_report_tv_audit.setOnClickListener(this);
		report_fragment_confirm.setOnClickListener(this);

		// The placeholders must be in the lists before the adapters are built, so each grid starts
		// with just the add slot.
		list_figure.add("");// 添加一个空图片的路径
		list_siging.add("");// 添加一个空图片的路径
		list_siging_intenet.put("empty", "");
		list_figure_intenet.put("empty", "");
		adapter_figure = new Report_Fragment_logo(getActivity(),
				list_figure, list_figure_intenet);
		adapter_signing = new Report_Fragment_logo(getActivity(),
				list_siging, list_siging_intenet);
		fm = getActivity().getFragmentManager();
		transaction = fm.beginTransaction();
		initView();
		return view;
	}

	private void initView() {


		// Compares the exact class, so only ReportMerchantsActivity itself hides the choose
		// section, not a subclass of it.
		if (getActivity().getClass() == ReportMerchantsActivity.class) {// 报备界面
			view.findViewById(R.id.layout_choose).setVisibility(View.GONE);
		}
		report_fragment_progress_signing=(ProgressBar)view.findViewById(R.id.report_fragment_progress_signing);
		report_fragment_progress_figure=(ProgressBar)view.findViewById(R.id.report_fragment_progress_figure);
		report_fragment_relayout_delete_logo = (RelativeLayout) view.findViewById(R.id.report_fragment_relayout_delete_log);
		report_fragment_relayout_delete_buss = (RelativeLayout) view.findViewById(R.id.report_fragment_relayout_delete_buss);
		relayout_yewuyuan = (RelativeLayout) view.findViewById(R.id.relayout_yewuyuan);
		tv_yewu=(TextView)view.findViewById(R.id.tv_yewu);
		relayout_shangjia = (RelativeLayout) view.findViewById(R.id.relayout_shangjia);
		tv_sahngjia=(TextView)view.findViewById(R.id.tv_shangjia);
		fzt_basicinformatin_tv_county=(TextView)view.findViewById(R.id.fzt_basicinformatin_tv_county);
		fzt_basicinformatin_tv_privence=(TextView)view.findViewById(R.id.fzt_basicinformatin_tv_privence);// 省/直辖市/区
		fzt_basicinformatin_tv_city=(TextView)view.findViewById(R.id.fzt_basicinformatin_tv_city);// 市
		fzt_basicinformatin_relayout_county=(RelativeLayout)view.findViewById(R.id.fzt_basicinformatin_relayout_county);// 县/县级市
		fzt_basicinformatin_relayout__city=(RelativeLayout)view.findViewById(R.id.fzt_basicinformatin_relayout_city);// 市
		fzt_basicinformatin_relayout_province=(RelativeLayout)view.findViewById(R.id.fzt_basicinformatin_relayout_province);// 省地区
		report_fragment_businessLicense = (ImageView)view.findViewById(R.id.report_fragment_businessLicense);// 营业执照
		report_fragment_log = (ImageView)view.findViewById(R.id.report_fragment_log);// logo
		report_fragment_signing = (MyGridView)view.findViewById(R.id.report_fragment_signing);// 签约
		report_fragment_figure = (MyGridView)view.findViewById(R.id.report_fragment_figure);// 形象
		// /////////////////////////////////////////////////////////////////// 输入框
		et_merchantsName = (EditText)view.findViewById(R.id.et_merchantsName);// 商户名称
		et_merchantsAddress = (EditText)view.findViewById(R.id.et_merchantsAddress);// 门店地址
		et_contactPerson = (EditText)view.findViewById(R.id.et_contactPerson);// 联系人
		et_phone = (EditText)view.findViewById(R.id.et_phone);// 联系电话
		et_weixin = (EditText)view.findViewById(R.id.et_weixin);// 微信
		et_qq = (EditText)view.findViewById(R.id.et_qq);// QQ
		tv_bank = (TextView)view.findViewById(R.id.tv_bank);// 银行名称
		et_bankCountName = (EditText)view.findViewById(R.id.et_bankCountName);// 开户姓名
		et_bankAddress = (EditText)view.findViewById(R.id.et_bankAddress);// 开户行
		et_bankCount = (EditText)view.findViewById(R.id.et_bankCount);// 开户帐号
		et_information = (EditText)view.findViewById(R.id.et_information);// 说明
		// ///////////////////////////////////////////////////////////////////click
		report_fragment_log.setOnClickListener(this);
		report_fragment_relayout_delete_buss.setOnClickListener(this);
		report_fragment_relayout_delete_logo.setOnClickListener(this);
		report_fragment_businessLicense.setOnClickListener(this);// 营业执照
		fzt_basicinformatin_relayout_province.setOnClickListener(this);// 省
		fzt_basicinformatin_relayout__city.setOnClickListener(this);// 市
		fzt_basicinformatin_relayout_county.setOnClickListener(this);// 县/县级市
		relayout_yewuyuan.setOnClickListener(this);// 所属业务员
		relayout_shangjia.setOnClickListener(this);// 所属上级
		report_fragment_signing.setAdapter(adapter_signing);// 签约
		report_fragment_figure.setAdapter(adapter_figure);// 形象
		report_fragment_signing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long l) {
				// Tapping the placeholder opens the picker with the number of free slots. With
				// ["a","b",""], the count is 5 - 3 + 1 = 3. The +1 makes up for the placeholder
				// that is counted in size().
				if (list_siging.get(position).isEmpty()) {// 点击图片是否为空
					startActivity(new Intent(getActivity(),
							ShowMainImageActivity2.class).putExtra("count", 
									max_signing - list_siging.size() + 1).putExtra(
									"flag", 41));
				} else {
					// Looks up the image inside the tapped grid cell, so the viewer can start from
					// that thumbnail's size and on-screen position.
					ImageView imageView = (ImageView) view.findViewById(R.id.report_fragment_log);
					ImageViewAware thumbAware = new ImageViewAware(imageView);
					Thumb(imageView, thumbAware, list_siging.get(position), list_siging.get(position));
				}
			}
		});// 签约点击事件


		report_fragment_figure.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				
				// Same slot rule as the signing grid, but with max_figure and flag 21, so the
				// result comes back as message 21.
				if (list_figure.get(position).isEmpty()) {// 点击图片是否为空
					startActivity(new Intent(getActivity(),
							ShowMainImageActivity2.class).putExtra("count", 
									 max_figure - list_figure.size() + 1).putExtra(
									"flag", 21));
				} else {
					ImageView imageView = (ImageView) view.findViewById(R.id.report_fragment_log);
					ImageViewAware thumbAware = new ImageViewAware(imageView);
					Thumb(imageView, thumbAware, list_figure.get(position), list_figure.get(position));
				}
			}
		});// 形象图点击事件：空位选择图片，已有图片则放大查看
		
		
		// The static handler is how the picker activity hands back the chosen paths. Each new form
		// sets its own, so the paths reach the form on screen. The
		// message codes match the "flag" extras sent to the picker: 1 licence, 3 logo, 41 signing,
		// 21 figure.
		{
			// Replacing the static field here means that the most recently created form receives
			// the picker results.
			handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					if (msg != null) {
						// Assumes that msg.obj is always an ArrayList of paths. Codes other than
						// 1, 3, 41 and 21 are ignored.
						ArrayList<String> arrayList = (ArrayList<String>)  msg.obj;
						if (msg.what==1) {//营业执照
							// For the licence, each path overwrites url_businessLicense and starts
							// its own upload, so the last path in the list is the one kept. The
							// figure grid's progress bar is used as its spinner.
							for (int i = 0; i < arrayList.size(); i++) {
								report_fragment_progress_figure.setVisibility(View.VISIBLE);
								url_businessLicense = arrayList.get(i);
								showImage(url_businessLicense, report_fragment_businessLicense, report_fragment_progress_figure,"business");
								report_fragment_relayout_delete_buss.setVisibility(View.VISIBLE);
							}
						}else if (msg.what==3) {//logo
							for (int i = 0; i < arrayList.size(); i++) {
								// The logo path is shown directly and then passed to showImage,
								// which compresses it and uploads it. The signing grid's progress
								// bar is used as its spinner.
								XUtil.displaySD(report_fragment_log, arrayList.get(i), false);
								url_log = arrayList.get(i);
								report_fragment_progress_signing.setVisibility(View.VISIBLE);
								showImage(url_log, report_fragment_log, report_fragment_progress_signing,"logo");
								report_fragment_relayout_delete_logo.setVisibility(View.VISIBLE);
							}
						}else if (msg.what==41) {//合同照片
							// The placeholder is taken out before the new paths are appended, so
							// it always ends up last. Example: ["a",""] plus three paths gives
							// ["a",x,y,z], then "" is added back because 4 < 5. With four new
							// paths the list reaches 5 and no add slot remains.
							list_siging.remove("");
							list_siging_intenet.remove("empty");
							list_siging.addAll((List<String>) msg.obj);
							if (list_siging.size() < max_signing) {
								list_siging.add("");
								list_siging_intenet.put("empty", "");
							}
							adapter_signing.notifyDataSetChanged();
						}else if (msg.what==21) {//形象照
							list_figure.remove("");
							list_figure_intenet.remove("empty");
							list_figure.addAll((List<String>) msg.obj);
							if (list_figure.size() < max_figure) {
								list_figure.add("");
								list_figure_intenet.put("empty", "");
							}
							adapter_figure.notifyDataSetChanged();
						}
					}
					// Returning false lets the Handler's own handleMessage run after this
					// callback, as android.os.Handler does.
					return false;
				}
			});
			ownHandler = handler;
		}
		
	}// 初始化界面

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A newer form may already have replaced the static handler, and that one must stay in
		// place.
		if (handler == ownHandler) {
			handler = null;
		}
	}

	/** 初始化商家地址选择的listview **/
	private void initListItem(List<String> list_address2, String selectedName,int state) {
		setPopupWindowListener(state);
		popupwindow = null;
		popupwindow = new MyPopupwindow(getActivity(), list_address2,selectedName, listener, fzt_basicinformatin_relayout_province, 1);
		backgroundAlpha(0.3f);
	}

	/**
	 * Both the level and the list choice are fixed when the listener is created. A province pick
	 * clears city and county and resets their labels; a city pick clears only the county.
	 */
	private void setPopupWindowListener(final int states) {
		listener = null;
		listener = new MyPopupwindow.Listener() {
			@Override
			public void onPopupWindowDismissListener() {
				backgroundAlpha(1.0f);
			}

			@Override
			public void onItemClickListener(int position) {
				if (states == 1) {
					chooseAddress = 1;
					position_provence = position;
					privence = list_address.get(position);
					city = null;
					county = null;
					fzt_basicinformatin_tv_privence.setText(privence.split(",")[0]);
					fzt_basicinformatin_tv_city.setText("市/区");
					fzt_basicinformatin_tv_county.setText("县/区");
				} else if (states == 2) {
					chooseAddress = 2;
					position_city = position;
					city = list_address_city.get(position);
					county = null;
					fzt_basicinformatin_tv_city.setText(city.split(",")[0]);
					fzt_basicinformatin_tv_county.setText("县/区");
				} else {
					chooseAddress = 3;
					postion_country = position;
					county = list_address_county.get(position);
					fzt_basicinformatin_tv_county.setText(county.split(",")[0]);
				}
			}
		};
	}

	// ////////确保popupwindow背景不餐透
	public void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of the whole activity window. The popup listener restores it to 1.0 when
		// the popup is dismissed.
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lp);
	}
	
	
	@Override
	public void onClick(View v) {

		// Each tap plays the bg_alpha animation on the tapped view before the switch handles the
		// click.
		new AnimationUtils();
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.bg_alpha);
		v.startAnimation(animation);
		switch (v.getId()) {
		case R.id.fzt_basicinformatin_relayout_province:// 省/直辖市/区
			state = 1;
			// The province list is loaded from preferences only once. If no cached data exists,
			// initCity adds nothing and the tap has no effect.
			if (list_address.size() == 0) {
				initCity();
			} else {
				initListItem(list_address, "请选择所在地区", state);
			}
			break;
		case R.id.fzt_basicinformatin_relayout_city:// 市
			if (chooseAddress == 0) {
				Toast.makeText(getActivity(), "请先选择省", Toast.LENGTH_LONG).show();
			} else {
				list_address_city.clear();
				state = 2;
				try {
					// The province key at index 1 selects that province's city object. Each city
					// entry is stored as "title,cityKey" so that the county step can look up its
					// key the same way.
					Iterator<?> iterator_city = jsonArray_city.getJSONObject(
							list_address.get(position_provence).split(",")[1])
							.keys();
					String key = "";
					while (iterator_city.hasNext()) {
						key = (String) iterator_city.next();
						list_address_city.add(jsonArray_city.getJSONObject(
								list_address.get(position_provence).split(",")[1])
								.getJSONObject(key).getString("title")
								+ "," + key);
					}
					initListItem(list_address_city, privence.split(",")[0],state);
				} catch (Exception e) {
					// Any failure while building the city list ends up here, including a province
					// that has no city object, and the popup is not shown.
					Toast.makeText(getActivity(), "当前省会只有一级。", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.fzt_basicinformatin_relayout_county:// 县/县级市
			if (chooseAddress < 2) {
				Toast.makeText(getActivity(), "请先选择市", Toast.LENGTH_LONG).show();
			} else {
				state = 3;
				list_address_county.clear();
				try {
					// Same as the city step, one level down: the chosen city's key selects an
					// object of counties, each with a "title". A JSONException is only logged.
					Iterator<?> iterator_country = jsonArray_country.getJSONObject(
							list_address_city.get(position_city).split(",")[1]).keys();
					String key = "";
					while (iterator_country.hasNext()) {
						key = (String) iterator_country.next();
						list_address_county.add(jsonArray_country.getJSONObject(
								list_address_city.get(position_city).split(",")[1])
								.getJSONObject(key).getString("title")
								+ "," + key);
						
					}
					initListItem(list_address_county, city.split(",")[0],state);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.fzt_report_tv_audit:// 报备审核
			MyToast.makeText(getActivity(), "此操作只能在电脑端上进行。", Toast.LENGTH_SHORT, 1).show();
			break;
		case R.id.report_fragment_businessLicense:
			// With no licence chosen, the picker is opened for a single image and flag 1, which
			// the handler treats as the licence. Otherwise the chosen image opens in the viewer.
			if (url_businessLicense.isEmpty()) {
				startActivity(new Intent(getActivity(),
						ShowMainImageActivity2.class).putExtra("count", 1)
						.putExtra("flag", 1));
			}else {//放大图片
				ImageViewAware thumbAware=new ImageViewAware(report_fragment_businessLicense);
				Thumb(report_fragment_businessLicense, thumbAware, url_businessLicense, url_businessLicense);
			}
			break;
		case R.id.report_fragment_relayout_delete_buss:
			showDeleteAlert(getActivity(),
					R.id.report_fragment_relayout_delete_buss);
			break;
		case R.id.report_fragment_log:
			if (url_log.isEmpty()) {
				startActivity(new Intent(getActivity(),
						ShowMainImageActivity2.class).putExtra("count", 1)
						.putExtra("flag", 3));
			}else {
				ImageViewAware thumbAware=new ImageViewAware(report_fragment_log);
				Thumb(report_fragment_log, thumbAware, url_log, url_log);
			}
			break;
		case R.id.report_fragment_relayout_delete_log:
			showDeleteAlert(getActivity(),
					R.id.report_fragment_relayout_delete_log);
			break;
		case R.id.relayout_shangjia:
			startActivity(new Intent(getActivity(), ChooseSalesmanActivity.class));
			break;
		case R.id.relayout_yewuyuan:
			startActivity(new Intent(getActivity(), ChooseSalesmanActivity.class));
			break;
		case R.id.report_fragment_confirm:
			// The checks run in a fixed order: logo URL, licence URL, figure grid, signing grid.
			// Only the first failing check shows its message, and the report is sent only when all
			// of them pass.
			if (logo_intenet.isEmpty()) {
				MyToast.makeText(getActivity(), "请上传logo图片。", Toast.LENGTH_SHORT, 2).show();
			} else {
				if (business_intenet.isEmpty()) {
					MyToast.makeText(getActivity(), "请上传营业执照。", Toast.LENGTH_SHORT, 2).show();
				} else {
					// An empty first entry means only the placeholder is left, so no image was
					// picked. If the list and its URL map differ in size, some image has no
					// uploaded URL; for example, ["a",""] together with {"a":url,"empty":""}
					// passes.
					if (list_figure.size() == 0 || list_figure.get(0).isEmpty() || list_figure.size() != list_figure_intenet.size()) {
						if (list_figure.size() == 0 || list_figure.get(0).isEmpty()) {
							MyToast.makeText(getActivity(), "请上传形象图。", Toast.LENGTH_SHORT, 2).show();
						} else {
							MyToast.makeText(getActivity(), "形象图上传失败，请重新上传。", Toast.LENGTH_SHORT, 2).show();
						}
					} else {
						if (list_siging.size() == 0 || list_siging.get(0).isEmpty() || list_siging.size() != list_siging_intenet.size()) {
							if (list_siging.size() == 0 || list_siging.get(0).isEmpty()) {
								MyToast.makeText(getActivity(), "请上传签约合同。", Toast.LENGTH_SHORT, 2).show();
							} else {
								MyToast.makeText(getActivity(),"签约合同上传失败，请重新上传。", Toast.LENGTH_SHORT, 2).show();
							}
						} else {
							 	postReport(getActivity());
						}		
					}	
				}
			}
			break;

		default:
			break;
		}

	}

	/** 设置默认初始界面 **/
	private void setDefaultFragment() {
		// Replaces the report_content container with a new AuditFragment and commits at once.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		AuditFragment auditFragment = new AuditFragment();
		transaction.replace(R.id.report_content, auditFragment);
		transaction.commit();
	}
	
	/** 点击图片放大图片 **/
	private void Thumb( ImageView thumb,  ImageViewAware thumbAware,String url,String url_max){
	
		// The viewer gets the full URL, an image source built from the width and height fields and
		// the thumbnail size, and the cache key. The key is made with MemoryCacheUtils for the
		// same URL and thumbnail size, so the viewer can find the thumbnail already loaded into
		// memory.
		Intent i = new Intent(getActivity(), PicViewActivity.class)
		.putExtra("url", url_max);
i.putExtra("image",
		new FengNiaoImageSource(url_max,
				width, height, url,
				thumbAware.getWidth(), thumbAware.getHeight()));
final ImageSize targetSize = new ImageSize(
		thumbAware.getWidth(),
		thumbAware.getHeight());
String memoryCacheKey = MemoryCacheUtils
		.generateKey(url_max, targetSize);
i.putExtra("cache_key", memoryCacheKey);
// The thumbnail's on-screen bounds and scale type are passed so the viewer can start from where
// the image sits.
final Rect rect = new Rect();
thumb.getGlobalVisibleRect(rect);
i.putExtra("rect", rect);
i.putExtra("scaleType", thumb.getScaleType());
getActivity().startActivity(i);
	}

	private void initCity() {
		/** 临时存放城市数据 **/
		preferences_address = getActivity().getSharedPreferences("json_allAddress", Context.MODE_PRIVATE);
		// The presence of "allCity" decides whether the cached data is read. The province, city
		// and county strings are then parsed as JSON objects keyed by region key.
		if (preferences_address.getString("allCity",null)!=null) {
			try {
				jsonArray = new JSONObject(preferences_address.getString("allProvence", null));
				jsonArray_city = new JSONObject(preferences_address.getString("allCity", null));
				jsonArray_country = new JSONObject(preferences_address.getString("allCountry", null));
				if (jsonArray != null) {
					Iterator<?> iterator = jsonArray.keys();
					String key = "";
					while (iterator.hasNext()) {
						key = (String) iterator.next();
						try {
							// Province values are plain strings. Each one is stored as "name,key",
							// the same form used by the other two levels.
							list_address.add(jsonArray.getString(key) + "," + key);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
					initListItem( list_address, "请选择所在地区",1);
				} 
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	   * 功  能：向服务器发送图片
	   * 参  数：Context context,ProgressBar progressBar,String base64,String type
	   * 返回值：无
	   * */
	private void postPic(final Context context,final ProgressBar progressBar,String base64,final String type ){
		// The spinner is shown before the request and hidden again on success, on a server error
		// status, and on a network error.
		progressBar.setVisibility(View.VISIBLE);
		final long time=System.currentTimeMillis();
		String url= MyUrl.url+MyUrl.postPic;
		Map<String, Object> map=new HashMap<String, Object>();
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("img", base64);
			map.put("data", jsonObject.toString());
			// The signature is computed from the same data string that is sent, together with the
			// same timestamp that goes into "time".
			map.put("sign", ""+XUtil.md5(jsonObject.toString(), time));
			map.put("appid", MyUrl.appId);
			MyApplication.getInstance();
			map.put("uid", ""+MyApplication.uid);
			map.put("time", ""+time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		XUtil.Post(url, map,new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
							// Status 0 means success, and "data" is appended to the image base
							// URL. The type decides which field gets the URL; any type other than
							// "logo" or "business" keeps nothing.
							if (result.getInt("status")==0) {//照片上传在线服务器成功
								if (type.equals("logo")) {
									logo_intenet=MyUrl.urlPic+result.getString("data");
									
								}else if (type.equals("business")) {//营业执照
									business_intenet=MyUrl.urlPic+result.getString("data");
								}				
						}else {
								MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
						}
						} catch (JSONException e) {
							e.printStackTrace();
							MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2).show();
					}	
						progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
				progressBar.setVisibility(View.GONE);
			}
		});
		
	}
	
	/**
	   * 功  能：显示本地图片，压缩后上传到服务器
	   * 参  数：String uri,ImageView imageView,ProgressBar progressBar,String type
	   * 返回值：无
	   * */
	private void showImage(String uri,ImageView imageView,ProgressBar progressBar,String type){	
		// The bitmap is compressed with Compressor's default settings before encoding. The
		// original file is what gets shown in the ImageView.
		Compressor compressor=Compressor.getDefault(getActivity());
		Bitmap bitmap=compressor.compressToBitmap(new File(uri));
		XUtil.displaySD(imageView, uri, false);
		postPic(getActivity(),progressBar,XUtil.bitmapToBase64(bitmap,uri),type);
	}
	
	/** 删除图片时的弹出框  **/ 
	private void showDeleteAlert(final Context context,final int id) {
		// One dialog and one set of display metrics are created and then reused. The content view
		// and both click listeners are set again on every call.
		if (dlg == null) {
			dlg = new AlertDialog.Builder(context).create();
		}
		if (dm2 == null){
			dm2 = getResources().getDisplayMetrics();
		}
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.delete_dialog_item);		

		LinearLayout layout_delete = (LinearLayout) window.findViewById(R.id.layout_delete);
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) layout_delete.getLayoutParams();
		// The dialog body is a quarter of the screen height; for example, 1920 pixels gives 480.
		params.height=dm2.heightPixels/4;
		layout_delete.setLayoutParams(params);
		
		TextView ok = (TextView) window.findViewById(R.id.tv_confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AnimationUtils();
				Animation animation = AnimationUtils.loadAnimation(getActivity(),
						R.anim.bg_alpha);
				v.startAnimation(animation);
				if (id == R.id.report_fragment_relayout_delete_buss) {// 营业执照
					// Clearing both the local path and the URL puts the licence back in its "not
					// chosen" state, so the next tap opens the picker and confirm blocks again.
					if (!url_businessLicense.isEmpty()) {
						report_fragment_relayout_delete_buss.setVisibility(View.GONE);
						report_fragment_businessLicense.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.mipmap.upfile_img_cdr1));
						url_businessLicense = "";
						business_intenet = "";
					} else {
						MyToast.makeText(context,"图片正在上传，请等待上传结束后再进行此操作。", Toast.LENGTH_SHORT, 2).show();
					}
				} else {// logo
					// Same reset for the logo: path and URL are cleared and the placeholder image
					// is shown again.
					if (!url_log.isEmpty()) {
						url_log = "";
						logo_intenet = "";
						report_fragment_relayout_delete_logo.setVisibility(View.GONE);
						report_fragment_log.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.upfile_img_cdr1));
					} else {
						MyToast.makeText(context,"图片正在上传，请等待上传结束后再进行此操作。", Toast.LENGTH_SHORT, 2).show();
					}

				}
				dlg.dismiss();
			}
		});
		
		TextView cancel = (TextView) window.findViewById(R.id.tv_cancle);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AnimationUtils();
				Animation animation = AnimationUtils.loadAnimation(getActivity(),R.anim.bg_alpha);
				v.startAnimation(animation);
				dlg.dismiss();
			}
		});
	}
	
	/**
	   * 功  能：给数据赋值、取出商家地址
	   * 参  数：无
	   * 返回值：无
	   * */
	private void setData(){
		try {
			// The payload object is created once and reused. Each call overwrites every key with
			// the current form values.
			if (jsonObject==null) {
				jsonObject=new JSONObject();
			}
			jsonObject.put("title", et_merchantsName.getText().toString());
			jsonObject.put("logo", logo_intenet);
			jsonObject.put("buex", business_intenet);
			StringBuffer buffer=new StringBuffer();
			// Joins the server URLs of the non-empty paths in order and skips the placeholder.
			// Example: ["a","b",""] gives "urlA,urlB".
			for (int i = 0; i < list_figure.size(); i++) {
				if (!list_figure.get(i).isEmpty()) {
					if (i == 0) {
						buffer=buffer.append(list_figure_intenet.get(list_figure.get(i)));
					}else {
						buffer = buffer.append(","+list_figure_intenet.get(list_figure.get(i)));
					}
				}
			}
			jsonObject.put("pics",buffer.toString());
			
			StringBuffer buffer2=new StringBuffer();
			// The "pact" value is built the same way from the signing grid and its URL map.
			for (int i = 0; i < list_siging.size(); i++) {
				if (!list_siging.get(i).isEmpty()) {
					if (i == 0) {
						buffer2=buffer2.append(list_siging_intenet.get(list_siging.get(i)));
					}else {
						buffer2 = buffer2.append(","+list_siging_intenet.get(list_siging.get(i)));
					}
				}
			}			
			jsonObject.put("pact", buffer2.toString());			
			// An address without a ",key" part shows the toast. The payload keeps being built and
			// is still sent by postReport.
			try {
				// Index 1 of each "name,key" entry is the region key sent to the server.
				jsonObject.put("province", privence.split(",")[1]);
				jsonObject.put("city", city.split(",")[1]);
				jsonObject.put("country", county.split(",")[1]);				
			} catch (Exception e) {//未选择地址时提示
				MyToast.makeText(getActivity(), "请选择商家所在区域。", Toast.LENGTH_SHORT, 2).show();
			}	
			jsonObject.put("addr", et_merchantsAddress.getText().toString());
			jsonObject.put("contact", et_contactPerson.getText().toString());
			jsonObject.put("contact_mobile", et_phone.getText().toString());
			jsonObject.put("weixin", et_weixin.getText().toString());
			jsonObject.put("qq", et_qq.getText().toString());
			jsonObject.put("bank_name", tv_bank.getText().toString());
			jsonObject.put("bank_type", "");
			jsonObject.put("account_holder", et_bankCountName.getText().toString());
			jsonObject.put("bank_addr", et_bankAddress.getText().toString());
			jsonObject.put("content", et_information.getText().toString());
			jsonObject.put("bank_id", et_bankCount.getText().toString());
			jsonObject.put("uid", "");	
			jsonObject.put("recid", "");	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	   * 功  能：向服务器发送报备商家信息
	   * 参  数：Context context
	   * 返回值：无
	   * */
	private void postReport(final Context context){
		// This check runs before setData, so a missing address stops the request here.
		if (privence == null || city == null || county == null) {
			MyToast.makeText(getActivity(), "请选择商家所在区域。", Toast.LENGTH_SHORT, 2).show();
			return;
		}
		IntetnetState state=new IntetnetState();
		// The request-progress helper is tied to tv_yewu and dismissed in both callbacks.
		state.showGetData(tv_yewu,getActivity());
		final long time=System.currentTimeMillis();
		String url=MyUrl.url+MyUrl.reportMerchants;
		// The payload must be built before the signature is computed, because the sign covers
		// jsonObject's current string.
		setData();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("data", jsonObject.toString());
		map.put("sign", ""+XUtil.md5(jsonObject.toString(), time));
		map.put("appid", MyUrl.appId);
		MyApplication.getInstance();
		map.put("uid", ""+MyApplication.uid);
		map.put("time", ""+time);
		XUtil.Post(url, map, new MyCallBack<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				super.onSuccess(result);
				try {
					// The server's "msg" is shown whatever the status is. The confirm button is
					// made clickable again on success and on error.
					MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
				} catch (JSONException e) {
					e.printStackTrace();
					MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
				}
				report_fragment_confirm.setClickable(true);
				state.dismiss();
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				report_fragment_confirm.setClickable(true);
				MyToast.makeText(context, "网络异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
				state.dismiss();
			}
		});
					
	}
}
