/*
 * Shows a merchant's profile: account, store, bank and discount fields, an HTML description with
 * remote images, header counters and the contract-signing status. onCreate inflates the layout,
 * binds views in initView, then posts the profile request in getMerchantsInfor. Header counts come
 * from static MyApplication fields when already loaded; otherwise oOrf fetches them and writes
 * them back. The description passes between getContent_url and getContent. getContent_url starts
 * image downloads and caches them in list_url. Each finished download calls getContent, which
 * draws cached images and sends any still-missing source back to getContent_url.
 */
package merchants.activity;

import MyView.MyToast;
import MyView.MyTopMnuePopupwindow;

import Utils.ACache;
import Utils.IntetnetState;
import Utils.MenuePopinow;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.TimeUtils;
import Utils.XUtil;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spanned;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;

//店家信息
public class Merchants_InformationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The header image and the profile views below are bound once in initView and only written
     * after network responses arrive.
     */
    private ImageView fzt_merchants_information_img, fzt_merchants_information_img_merchantsPic;

    private TextView fzt_merchants_information_tv_delete, fzt_merchants_information_tv_account, fzt_merchants_information_tv_storeName,
            fzt_merchants_information_tv_industry, fzt_merchants_information_tv_discount, fzt_merchants_information_tv_phone,
            fzt_merchants_information_tv_address, fzt_merchants_information_tv_addressDetail, fzt_merchants_information_tv_bankAcount,
            fzt_merchants_information_tv_acountName, fzt_merchants_information_tv_bankNumber, fzt_merchants_information_tv_bankIntel,
            fzt_merchants_information_tv_merchantsContent, tv_sing, ti;

    private LinearLayout fzt_merchants_information_layout_share, me_header;
    private RelativeLayout fzt_merchants_information_relayout_title, fzt_merchants_information_relayout_notice;
    /**
     * The listener and popup are handed to MenuePopinow.pop when the share layout is tapped; this
     * class does not assign them.
     */
    private MyTopMnuePopupwindow.Listener listener;
    private MyTopMnuePopupwindow popupwindow;

    // 用map集合保存不需要每次都访问网络的关键字(URL)和图片资源
    private Map<String, Drawable> list_url = new HashMap<>();


    /**
     * Disk cache read only in onCreate, for the "sign_type" key that selects the signing labels.
     */
    private ACache aCache;

    /**
     * These header views are looked up inside me_header rather than on the whole activity layout.
     */
    private TextView tv_award, tv_intengral, tv_yue, tv_level, fzt_me_btn_recharge, fzt_me_tv_userName;
    private ImageView fzt_homeFragment_me_imgPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchants__information);
        // Must be set before the sign_type lookup further down, or that lookup would dereference
        // null.
        aCache = ACache.get(this);
        // Must run before getMerchantsInfor and the header code, because both write straight to
        // the view fields it assigns.
        initView();
        getMerchantsInfor(this);

        // -1 marks counts not loaded yet. If an earlier oOrf stored online = 5, the header is
        // filled from the statics with no request. Otherwise oOrf loads them and sets the same
        // three views.
        if (MyApplication.merchants_online != -1) {
            XUtil.display(fzt_homeFragment_me_imgPic, MyUrl.urlPic + MyApplication.head, true);
            // User data may be absent, so name and level are set only when it exists; the avatar
            // above is loaded either way.
            if (MyApplication.getMyData() != null) {
                fzt_me_tv_userName.setText(MyApplication.getMyData().getName());
                tv_level.setText(MyApplication.getMyData().getLevel());
            }
            // The whole label text, a grey colour and the prefix to match are passed together; the
            // appointment value is read from MyApplication and never written in this class.
            tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "线上：" + MyApplication.merchants_online, "线上："));
            tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "线下：" + MyApplication.merchants_offline, "线下："));
            tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(this, R.color.font_hei_9), "预约：" + MyApplication.merchants_appointment, "预约："));
        } else {
            oOrf(this);
        }

        // "1" shows re-sign texts and "0" shows sign-now (leaving ti at its layout text). Any
        // other cached value shows signed. A missing key leaves both views untouched.
        if (aCache.getAsString("sign_type") != null) {
            if (aCache.getAsString("sign_type").equals("1")) {
                tv_sing.setText("重新签订");
                ti.setText("请重新签订");
            } else if (aCache.getAsString("sign_type").equals("0")) {
                tv_sing.setText("立即签约");
            } else {
                tv_sing.setText("已签约");
                ti.setText("签约成功");
            }
        }
    }

    // 控件初始化
    private void initView() {
        // 签订合约
        ti = (TextView) findViewById(R.id_2.ti);
        tv_sing = (TextView) findViewById(R.id_2.tv_sing);
        me_header = (LinearLayout) findViewById(R.id_2.me_header);
        tv_award = (TextView) me_header.findViewById(R.id_2.tv_award);
        tv_intengral = (TextView) me_header.findViewById(R.id_2.tv_intengral);
        tv_yue = (TextView) me_header.findViewById(R.id_2.tv_yue);
        tv_level = (TextView) me_header.findViewById(R.id_2.tv_level);
        fzt_me_btn_recharge = (TextView) me_header.findViewById(R.id_2.fzt_me_tv_recharge);
        fzt_me_tv_userName = (TextView) me_header.findViewById(R.id_2.fzt_me_tv_userName);
        fzt_homeFragment_me_imgPic = (ImageView) me_header.findViewById(R.id_2.fzt_homeFragment_me_imgPic);

        fzt_merchants_information_tv_account = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_account);
        // 店铺名字
        fzt_merchants_information_tv_storeName = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_storeName);
        // 店铺行业
        fzt_merchants_information_tv_industry = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_industry);
        fzt_merchants_information_tv_discount = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_discount);
        fzt_merchants_information_tv_phone = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_phone);
        fzt_merchants_information_tv_address = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_address);
        fzt_merchants_information_tv_addressDetail = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_addressDetail);
        fzt_merchants_information_img_merchantsPic = (ImageView) findViewById(R.id_2.fzt_merchants_information_img_merchantsPic);
        fzt_merchants_information_tv_bankAcount = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_bankAcount);
        fzt_merchants_information_tv_acountName = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_acountName);
        fzt_merchants_information_tv_bankNumber = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_bankNumber);
        fzt_merchants_information_tv_bankIntel = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_bankIntel);
        fzt_merchants_information_tv_merchantsContent = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_merchantsContent);
        fzt_merchants_information_img = (ImageView) findViewById(R.id_2.fzt_merchants_information_img);

        // 分享
        fzt_merchants_information_layout_share = (LinearLayout) findViewById(R.id_2.fzt_merchants_information_layout_share);
        // 公告的删除按钮
        fzt_merchants_information_tv_delete = (TextView) findViewById(R.id_2.fzt_merchants_information_tv_delete);
        // 最顶部第一个标题
        fzt_merchants_information_relayout_title = (RelativeLayout) findViewById(R.id_2.fzt_merchants_information_relayout_title);
        // 公告layout
        fzt_merchants_information_relayout_notice = (RelativeLayout) findViewById(R.id_2.fzt_merchants_information_relayout_notice);

        // Every tappable view routes to onClick, which dispatches on the view id.
        fzt_me_btn_recharge.setOnClickListener(this);
        fzt_merchants_information_tv_delete.setOnClickListener(this);
        fzt_merchants_information_relayout_title.setOnClickListener(this);
        fzt_merchants_information_layout_share.setOnClickListener(this);
        tv_sing.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        //动画
        new AnimationUtils();
        // Each click first plays the bg_alpha animation on the tapped view, whatever action
        // follows.
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.bg_alpha);
        v.startAnimation(shake);
        switch (v.getId()) {
            case R.id_2.fzt_merchants_information_relayout_title:
                //返回
                finish();
                break;
            case R.id_2.fzt_merchants_information_layout_share:
                //分享
                MenuePopinow.pop(this, fzt_merchants_information_relayout_title, popupwindow, listener);
                break;
            case R.id_2.fzt_merchants_information_tv_delete:
                //公告删除按钮
                fzt_merchants_information_relayout_notice.setVisibility(View.GONE);
                break;
            case R.id_2.tv_sing:
                //签订合同
                startActivity(new Intent(Merchants_InformationActivity.this, SigningContractActivity.class));
                break;
            case R.id_2.fzt_me_tv_recharge:
                // The recharge entry only tells the user the feature is not open yet.
                MyToast.makeText(this, "该功能暂未开放。", Toast.LENGTH_LONG, 1).show();
                break;

        }
    }


    /**
     * 网络获取用户信息
     */
    private void getMerchantsInfor(final Context context) {
        // Loading indicator anchored on the delete view; it is dismissed on both the success and
        // error paths.
        final IntetnetState state = new IntetnetState();
        state.showGetData(fzt_merchants_information_tv_delete, this);
        //获取时间戳
        long time = System.currentTimeMillis();

        String url = MyUrl.url + MyUrl.merchantsInformation;

        Map<String, Object> map = new HashMap<String, Object>();
        // The signature and the "time" field must come from the same millisecond value, so both
        // use the single time variable read above.
        map.put("sign", XUtil.md5("", time) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        map.put("uid", MyApplication.uid);

        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    // Status 0 means success and carries a "data" object. Any other status shows
                    // the server's "msg" in a toast.
                    if (result.getInt("status") == 0) {
                        JSONObject jsonObject = result.getJSONObject("data");
                        fzt_merchants_information_tv_account.setText(jsonObject.getString("mobile"));
                        fzt_merchants_information_tv_storeName.setText(jsonObject.getString("title"));
                        fzt_merchants_information_tv_industry.setText(jsonObject.getString("class"));
                        // The discount arrives as an integer percentage, so 85 is shown as "85%".
                        fzt_merchants_information_tv_discount.setText(jsonObject.getInt("disc_prop") + "%");
                        fzt_merchants_information_tv_phone.setText(jsonObject.getString("tel"));
                        // The area id is displayed as the raw string from the response, not as a
                        // resolved place name.
                        fzt_merchants_information_tv_address.setText(jsonObject.getString("area_id"));
                        fzt_merchants_information_tv_addressDetail.setText(jsonObject.getString("addr"));
                        XUtil.display(fzt_merchants_information_img_merchantsPic, MyUrl.urlPic + jsonObject.getString("wap_pic"), false);
                        fzt_merchants_information_tv_bankNumber.setText(jsonObject.getString("bank_id"));
                        fzt_merchants_information_tv_acountName.setText(jsonObject.getString("bank_name"));
                        fzt_merchants_information_tv_bankAcount.setText(jsonObject.getString("bank_type"));
                        fzt_merchants_information_tv_bankIntel.setText(jsonObject.getString("bank_addr"));
                        // The description is rendered with an empty source, so no list_url entry
                        // is cleared before the first image pass.
                        getContent_url(jsonObject.getString("content"), "");
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT,
                                2).show();
                    }
                } catch (JSONException e) {
                    // A missing key stops filling at that field; earlier fields keep their values
                    // and the indicator below still closes.
                    e.printStackTrace();
                }
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                state.dismiss();
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }

        });
    }

    /**
     * Fetches the online, offline and "spe" counts, stores them in MyApplication and fills the
     * header. This lets later openings skip the request through the -1 check in onCreate.
     */
    private void oOrf(final Context context) {
        //获取时间戳
        long time = System.currentTimeMillis();

        String url = MyUrl.url + MyUrl.getMechantsCount;

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sign", XUtil.md5("", time) + "");
        map.put("appid", MyUrl.appId);
        map.put("time", time + "");
        map.put("uid", MyApplication.uid);

        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {

                        JSONObject jsonObject = result.getJSONObject("data");

                        MyApplication.merchants_online = jsonObject.getInt("online");
                        // The offline count is read from the "line" key.
                        MyApplication.merchants_offline = jsonObject.getInt("line");
                        // Stored for other screens; this activity does not display it.
                        MyApplication.spe = jsonObject.getInt("spe");

                        tv_yue.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(context, R.color.font_hei_9), "线上：" + MyApplication.merchants_online, "线上："));
                        tv_intengral.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(context, R.color.font_hei_9), "线下：" + MyApplication.merchants_offline, "线下："));
                        // The appointment count is not in this response, so whatever MyApplication
                        // already holds is shown.
                        tv_award.setText(TimeUtils.matcherSearchText(ContextCompat.getColor(context, R.color.font_hei_9), "预约：" + MyApplication.merchants_appointment, "预约："));
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT,
                                2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // This request has no loading indicator, so only a toast reports the failure.
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }

        });
    }

    /**
     * Renders the description using drawables already in list_url. Html.fromHtml calls getDrawable
     * once per img tag while parsing, before setText below runs.
     */
    private void getContent(final String json) {
        Spanned sp = Html.fromHtml(json, new ImageGetter() {
            public Drawable getDrawable(String s) {// s:get (img标签的)src,根据imgurl返回drawable
                Drawable draw = null;
                if (list_url.get(s) != null) {
                    draw = list_url.get(s);
                    // Drawables need bounds to be drawn inside the text; without setBounds they
                    // have zero size and the image would not appear.
                    draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());
                } else {
                    // A source not yet cached starts another getContent_url pass for the same
                    // HTML. Its setText is then replaced by the setText in this method once
                    // parsing finishes.
                    getContent_url(json, s);
                }

                return draw;
            }
        }, null);
        fzt_merchants_information_tv_merchantsContent.setText(sp);
    }

    /**
     * Renders the description with no images, returning null for every img tag, and starts a
     * download for each source not in list_url. With tags a and b, this pass starts two downloads.
     * When a finishes, getContent shows a and sends b back here if it is still missing.
     */
    private void getContent_url(final String json, final String sources) {
        Spanned sp = Html.fromHtml(json, new ImageGetter() {
            public Drawable getDrawable(final String source) {// source:get (img标签的)src,根据imgurl返回drawable
                // A non-empty sources value is reset to null on every getDrawable call of this
                // pass, so that source counts as missing and is downloaded again.
                if (!sources.isEmpty()) {
                    list_url.put(sources, null);
                }

                if (list_url.get(source) == null) {
                    // Image sources are relative paths, joined to the picture base URL.
                    XUtil.display_drawble(MyUrl.urlPic + source, false, new CommonCallback<Drawable>() {

                        // Cancel, error and finish are all ignored, so a failed image stays absent
                        // and the text keeps showing without it.
                        @Override
                        public void onCancelled(CancelledException cex) {
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onFinished() {
                        }

                        @Override
                        public void onSuccess(Drawable result) {
                            // The drawable must be cached before getContent runs, because
                            // getContent looks images up only in list_url.
                            list_url.put(source, result);
                            getContent(json);
                        }

                    });
                }
                // Images are never shown by this pass; only the re-render in getContent shows
                // them.
                return null;
            }
        }, null);
        // When this pass was started from inside getContent, that method's own setText runs
        // afterwards and replaces this text.
        fzt_merchants_information_tv_merchantsContent.setText(sp);
    }
}
