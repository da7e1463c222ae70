/*
 * Runs a screen where the user fills in identity verification and posts it to the server. The form
 * holds a document type, a name, a number, a province/city/county address and front and back
 * photos of the document. Address choices come from three JSON maps cached in SharedPreferences
 * and read by initCity, and document types are fetched by getType. Both fill lists of "title,key"
 * strings that popups show, and the listeners split each string on the comma to get the label and
 * the id. Each photo, from the camera or the picture picker, goes through showImage, which
 * displays it and uploads it, and the server's returned path is kept per side. The isZm flag, set
 * when a photo slot is tapped, decides which side every later result lands on; when an earlier
 * record arrives in the json_sfrz extra, the form is prefilled and the final post updates that
 * same JSONObject.
 */
package com.example.tanbo.activity;

import MyView.EmptyLayout;
import MyView.MyPopupwindow;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;
import Utils.images.FengNiaoImageSource;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份认证
 */
public class IDcardActivity extends BaseActivity implements View.OnClickListener {
    private TextView fzt_idCard_tv_zmDelete, fzt_idCard_tv_bmDelete, fzt_idCard_tv_confirm, tv_state, tv_reason, fzt_basicinformatin_tv_city,
            fzt_basicinformatin_tv_privence, fzt_basicinformatin_tv_county;
    private RelativeLayout fzt_idCard_relayout_zm, fzt_idCard_relayout_bm, relayout_type, layoutParent,
            fzt_basicinformatin_relayout__city, fzt_basicinformatin_relayout_province, fzt_basicinformatin_relayout_county;
    private ImageView fzt_idCard_img_zm, fzt_idCard_img_bm;
    private TextView fzt_idCard_et_type;
    private EditText fzt_idCard_et_name, fzt_idCard_et_number;
    private ProgressBar fzt_idCard_progress_bm, fzt_idCard_progress_zm;
    private LinearLayout layout_reason;
    private EmptyLayout fzt_idcard_empty;
    private PopupWindow pop = null;
    private View view, layout_view;
    private LinearLayout ll_popup;
    private RelativeLayout parent;
    private Button me_install_item_popupwindows_tvCancel, me_install_item_popupwindows_tvCamera, me_install_item_popupwindows_tvPhoto;
    private DisplayMetrics dm2;
    private List<String> list_typ = new ArrayList<>();
    private MyPopupwindow.Listener listener, listener2;
    private MyPopupwindow popupwindow, popupwindow2;
    /**
     * Key of the chosen document type, taken from the part after the comma of a list_typ entry;
     * empty means no type chosen, and submit refuses until one is.
     */
    private String id_3 = "";
    /**
     * Public and static, so code outside this instance can reach it; it is created in onClick on
     * the first album pick and set back to null in onDestroy.
     */
    public static Handler handler;
    /**
     * True when the front slot was tapped last, false for the back; camera, album and handler
     * results all read it at the moment they arrive.
     */
    private boolean isZm = true;
    /**
     * Server paths, or full URLs containing http, of the uploaded front and back photos; empty
     * means no photo, so a tap on the image opens the picker instead of the viewer.
     */
    private String stringBuilder_zm = "", stringBuilder_bm = "";
    /**
     * jsonObject is the record that was passed in or is built for submit; jsonArray maps province
     * key to name, jsonArray_city maps province key to objects of city key to {title}, and
     * jsonArray_country does the same from city key to counties.
     */
    private JSONObject jsonObject, jsonArray, jsonArray_city, jsonArray_country;
    private SharedPreferences preferences_address;
    /**
     * Popup lists for the three address levels, each entry "name,key"; city and county lists are
     * rebuilt on every open.
     */
    private List<String> list_address = new ArrayList<>();
    private List<String> list_address_city = new ArrayList<>();
    private List<String> list_address_county = new ArrayList<>();
    /**
     * Each holds "name,key" for the chosen level, and postSfrz sends only the part after the
     * comma.
     */
    private String privence, city, county;
    /**
     * chooseAddress is how deep the address goes, 0 none, 1 province, 2 city, 3 county;
     * provence_id and city_id stay -1 until set from a choice or a prefill.
     */
    private int chooseAddress = 0, state = 0, provence_id = -1, city_id = -1;
    private List<String> list_pic;
    /**
     * Output file of the last camera request, read back in onActivityResult when the request code
     * is 1.
     */
    private File fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard);
        // The extra holds an earlier submission as JSON; a parse failure leaves jsonObject null,
        // so the form starts empty.
        if (getIntent().getStringExtra("json_sfrz") != null) {
            try {
                jsonObject = new JSONObject(getIntent().getStringExtra("json_sfrz"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // initCity must run before initView, because the prefill in initView reads jsonArray and
        // the city and county maps.
        initCity();
        // Types load asynchronously; when the reply arrives, getType also selects the type that
        // matches the prefilled id_type.
        getType(IDcardActivity.this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The static handler refers to this instance's views, so it is cleared here and built
        // again on the next album pick in a new instance.
        handler = null;
        super.onDestroy();
    }

    /**
     * Binds the views, sizes the two photo frames, routes clicks to onClick, and when jsonObject
     * is present fills the form from it.
     */
    private void initView() {
        layout_view = findViewById(R.id.layout_view);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        layout_reason = (LinearLayout) findViewById(R.id.layout_reason);
        fzt_basicinformatin_tv_county = (TextView) findViewById(R.id.fzt_basicinformatin_tv_county);
        fzt_basicinformatin_tv_privence = (TextView) findViewById(R.id.fzt_basicinformatin_tv_privence);
        fzt_basicinformatin_tv_city = (TextView) findViewById(R.id.fzt_basicinformatin_tv_city);
        fzt_basicinformatin_relayout_county = (RelativeLayout) findViewById(R.id.fzt_basicinformatin_relayout_county);
        fzt_basicinformatin_relayout__city = (RelativeLayout) findViewById(R.id.fzt_basicinformatin_relayout_city);
        fzt_basicinformatin_relayout_province = (RelativeLayout) findViewById(R.id.fzt_basicinformatin_relayout_province);
        fzt_idcard_empty = (EmptyLayout) findViewById(R.id.fzt_idcard_empty);
        fzt_idCard_tv_bmDelete = (TextView) findViewById(R.id.fzt_idCard_tv_bmDelete);
        fzt_idCard_tv_zmDelete = (TextView) findViewById(R.id.fzt_idCard_tv_zmDelete);
        fzt_idCard_progress_bm = (ProgressBar) findViewById(R.id.fzt_idCard_progress_bm);
        fzt_idCard_progress_zm = (ProgressBar) findViewById(R.id.fzt_idCard_progress_zm);
        relayout_type = (RelativeLayout) findViewById(R.id.relayout_type);
        layoutParent = (RelativeLayout) findViewById(R.id.layout_parent);
        fzt_idCard_tv_confirm = (TextView) findViewById(R.id.fzt_idCard_tv_confirm);
        fzt_idCard_relayout_zm = (RelativeLayout) findViewById(R.id.fzt_idCard_relayout_zm);
        fzt_idCard_relayout_bm = (RelativeLayout) findViewById(R.id.fzt_idCard_relayout_bm);
        fzt_idCard_img_zm = (ImageView) findViewById(R.id.fzt_idCard_img_zm);
        fzt_idCard_img_bm = (ImageView) findViewById(R.id.fzt_idCard_img_bm);
        fzt_idCard_et_type = (TextView) findViewById(R.id.fzt_idCard_et_type);
        fzt_idCard_et_name = (EditText) findViewById(R.id.fzt_idCard_et_name);
        fzt_idCard_et_number = (EditText) findViewById(R.id.fzt_idCard_et_number);
        dm2 = getResources().getDisplayMetrics();
        setHeight(fzt_idCard_relayout_zm);
        setHeight(fzt_idCard_relayout_bm);
        // Tapping the empty/error layout retries the submit directly, without the field checks
        // that the confirm button runs.
        fzt_idcard_empty.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postSfrz(IDcardActivity.this);
            }
        });
        relayout_type.setOnClickListener(this);
        layout_view.setOnClickListener(this);
        fzt_idCard_tv_bmDelete.setOnClickListener(this);
        fzt_idCard_tv_zmDelete.setOnClickListener(this);
        fzt_idCard_tv_confirm.setOnClickListener(this);
        fzt_idCard_img_zm.setOnClickListener(this);
        fzt_idCard_img_bm.setOnClickListener(this);
        fzt_basicinformatin_relayout_province.setOnClickListener(this);
        fzt_basicinformatin_relayout__city.setOnClickListener(this);
        fzt_basicinformatin_relayout_county.setOnClickListener(this);
        try {
            if (jsonObject != null) {
                fzt_idCard_et_name.setText(jsonObject.getString("name"));
                fzt_idCard_et_number.setText(jsonObject.getString("id_code"));
                // Both start hidden; layout_view is shown only for the verified state 0, and its
                // click shows a message that the record cannot be changed.
                layout_view.setVisibility(View.GONE);
                layout_reason.setVisibility(View.GONE);
                if (jsonObject.getInt("id_state") == 0) {//已认证
                    tv_state.setText("已认证");
                    layout_view.setVisibility(View.VISIBLE);
                } else if (jsonObject.getInt("id_state") == 1) {//未认证
                    tv_state.setText("未认证");
                } else if (jsonObject.getInt("id_state") == 2) {//等待审核
                    tv_state.setText("等待认证");
                } else {      //认证被拒
                    tv_state.setText("认证被拒");
                    layout_reason.setVisibility(View.VISIBLE);
                    tv_reason.setText(jsonObject.getString("reason"));
                }
                // A province key missing from jsonArray throws a JSONException here, and the outer
                // catch then skips the rest of the prefill, photos included.
                fzt_basicinformatin_tv_privence.setText(jsonArray.getString("" + jsonObject.getInt("province")));
                chooseAddress = 1;
                // privence keeps the "name,key" form; for example, a province key 11 gives
                // "<name>,11", which postSfrz splits to send 11.
                privence = jsonArray.getString("" + jsonObject.getInt("province")) + "," + jsonObject.getInt("province");
                provence_id = jsonObject.getInt("province");
                // City and county lookups each have their own catch, so a missing entry leaves the
                // placeholder text and a lower chooseAddress instead of ending the prefill.
                try {
                    fzt_basicinformatin_tv_city.setText(jsonArray_city.getJSONObject("" + jsonObject.getInt("province")).getJSONObject("" + jsonObject.getInt("city")).getString("title"));
                    city = fzt_basicinformatin_tv_city.getText().toString() + "," + jsonObject.getInt("city");
                    city_id = jsonObject.getInt("city");
                    chooseAddress = 2;
                } catch (Exception e) {
                    fzt_basicinformatin_tv_city.setText("市/区");
                }
                try {
                    fzt_basicinformatin_tv_county.setText(jsonArray_country.getJSONObject("" + jsonObject.getInt("city")).getJSONObject("" + jsonObject.getInt("country")).getString("title"));
                    county = fzt_basicinformatin_tv_county.getText().toString() + "," + jsonObject.getInt("country");
                    chooseAddress = 3;
                } catch (Exception e) {
                    fzt_basicinformatin_tv_county.setText("区/县");
                }

                // Both images load only when the front path is non-empty, and MyUrl.urlPic is put
                // in front of the stored relative paths.
                stringBuilder_zm = jsonObject.getString("cert_pic1");
                stringBuilder_bm = jsonObject.getString("cert_pic2");
                if (!stringBuilder_zm.isEmpty()) {
                    XUtil.displaySD(fzt_idCard_img_zm, MyUrl.urlPic + stringBuilder_zm, false);
                    XUtil.displaySD(fzt_idCard_img_bm, MyUrl.urlPic + stringBuilder_bm, false);
                }
                fzt_idCard_tv_bmDelete.setVisibility(View.VISIBLE);
                fzt_idCard_tv_zmDelete.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a photo frame's height to the screen height divided by 3.5; for example, 1920 px gives
     * 548 px after truncation. The cast needs the frame's parent to be a LinearLayout.
     */
    private void setHeight(RelativeLayout relativeLayout) {
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        layoutParams2.height = (int) (dm2.heightPixels / 3.5);
        relativeLayout.setLayoutParams(layoutParams2);
    }

    @Override
    public void onClick(View v) {
        AnimationUtils animationUtils = new AnimationUtils();
        v.startAnimation(AnimationUtils.loadAnimation(IDcardActivity.this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.fzt_basicinformatin_relayout_province:
                state = 1;
                // Tries the cache again if the first load found no provinces; an empty cache still
                // gives an empty list.
                if (list_address.size() == 0)
                    initCity();
                initListItem2(list_address, "请选择所在地区", 1);
                break;
            case R.id.fzt_basicinformatin_relayout_city:
                if (chooseAddress != 0) {
                    list_address_city.clear();
                    state = 2;
                    try {
                        // Builds "title,key" entries from the cities stored under the chosen
                        // province key, in the order the JSON keys iterate.
                        Iterator keys = jsonArray_city.getJSONObject("" + provence_id).keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            list_address_city.add(jsonArray_city.getJSONObject("" + provence_id).getJSONObject(key).getString("title") + "," + key);
                        }
                        initListItem2(list_address_city, privence.split(",")[0], 2);
                    } catch (Exception e) {
                        Toast.makeText(IDcardActivity.this, "当前省会只有一级。", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(IDcardActivity.this, "请先选择省", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.fzt_basicinformatin_relayout_county:
                // Needs a city chosen (chooseAddress 2 or 3); if no county object exists for
                // city_id, getJSONObject throws and no list is shown.
                if (chooseAddress >= 2) {
                    state = 3;
                    list_address_county.clear();
                    try {
                        Iterator keys = jsonArray_country.getJSONObject("" + city_id).keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            list_address_county.add(jsonArray_country.getJSONObject("" + city_id).getJSONObject(key).getString("title") + "," + key);
                        }
                        initListItem2(list_address_county, city.split(",")[0], 3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(IDcardActivity.this, "请先选择市", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.relayout_type:
                // If the type request has not filled list_typ yet, this tap fetches it again
                // instead of opening the popup, so the user taps again once it arrives.
                if (list_typ.size() == 0) {
                    getType(IDcardActivity.this);
                } else {
                    initListItem(list_typ, "请选择证件类型", 1);
                }
                break;
            case R.id.fzt_idCard_img_zm://照片正面
                isZm = true;
                // With no photo, this offers camera or album in the popup, which is created once
                // and reused; with a photo, it opens the full viewer through Thumb.
                if (stringBuilder_zm.isEmpty()) {
                    if (pop == null) {
                        getPhoto();
                    }
                    pop.showAtLocation(layoutParent, Gravity.BOTTOM, 0, 0);
                    backgroundAlpha(0.5f);
                } else {
                    ImageViewAware imageViewAware = new ImageViewAware(fzt_idCard_img_zm);
                    // Paths containing http are used as they are; other paths are relative and get
                    // MyUrl.urlPic put in front.
                    if (stringBuilder_zm.contains("http")) {
                        Thumb(fzt_idCard_img_zm, imageViewAware, stringBuilder_zm, stringBuilder_zm);
                    } else {
                        Thumb(fzt_idCard_img_zm, imageViewAware, MyUrl.urlPic + stringBuilder_zm, MyUrl.urlPic + stringBuilder_zm);
                    }
                }
                break;
            case R.id.fzt_idCard_tv_zmDelete:
                // An empty path makes submit refuse and makes the next tap on the image open the
                // picker again.
                stringBuilder_zm = "";
                fzt_idCard_tv_zmDelete.setVisibility(View.GONE);
                fzt_idCard_img_zm.setImageDrawable(ContextCompat.getDrawable(IDcardActivity.this, R.mipmap.friends_sends_pictures_no));
                break;

            case R.id.fzt_idCard_img_bm://照片背面
                isZm = false;
                if (stringBuilder_bm.isEmpty()) {
                    if (pop == null) {
                        getPhoto();
                    }
                    pop.showAtLocation(layoutParent, Gravity.BOTTOM, 0, 0);
                    backgroundAlpha(0.5f);
                } else {
                    ImageViewAware imageViewAware = new ImageViewAware(fzt_idCard_img_bm);
                    if (stringBuilder_bm.contains("http")) {
                        Thumb(fzt_idCard_img_bm, imageViewAware, stringBuilder_bm, stringBuilder_bm);
                    } else {
                        Thumb(fzt_idCard_img_bm, imageViewAware, MyUrl.urlPic + stringBuilder_bm, MyUrl.urlPic + stringBuilder_bm);
                    }
                }
                break;
            case R.id.fzt_idCard_tv_bmDelete:
                stringBuilder_bm = "";
                fzt_idCard_tv_bmDelete.setVisibility(View.GONE);
                fzt_idCard_img_bm.setImageDrawable(ContextCompat.getDrawable(IDcardActivity.this, R.mipmap.friends_sends_pictures_no));
                break;
            case R.id.fzt_idCard_tv_confirm://提交
                // With no connectivity, this shows the layout's error state and returns before the
                // button is disabled.
                if (!EmptyLayout.isConnectivity(this)) {
                    fzt_idcard_empty.setErrorType(1);
                    return;
                }
                // The button stays disabled through the check chain, and each failing check
                // enables it again before returning; after a post, both callbacks enable it again.
                fzt_idCard_tv_confirm.setClickable(false);
                if (id_3.isEmpty()) {
                    MyToast.makeText(IDcardActivity.this, "请先选择证件类型。", Toast.LENGTH_SHORT, 2).show();
                    fzt_idCard_tv_confirm.setClickable(true);
                    return;
                }
                if (fzt_idCard_et_name.getText().toString().isEmpty()) {
                    MyToast.makeText(IDcardActivity.this, "请填写真实姓名。", Toast.LENGTH_SHORT, 2).show();
                    fzt_idCard_tv_confirm.setClickable(true);
                    return;
                }
                if (fzt_idCard_et_number.getText().toString().isEmpty()) {
                    MyToast.makeText(IDcardActivity.this, "请填写证件号码。", Toast.LENGTH_SHORT, 2).show();
                    fzt_idCard_tv_confirm.setClickable(true);
                    return;
                }
                // Compares the labels with their placeholder text, so a province and a city must
                // be chosen; the county is optional.
                if (fzt_basicinformatin_tv_privence.getText().toString().equals("省")
                        || fzt_basicinformatin_tv_city.getText().toString().equals("市/区")) {
                    MyToast.makeText(IDcardActivity.this, "身份认证地址至少选到市级,请确认选择后重新提交。", Toast.LENGTH_SHORT, 2).show();
                    fzt_idCard_tv_confirm.setClickable(true);
                    return;
                }
                if (stringBuilder_zm.isEmpty()) {
                    MyToast.makeText(IDcardActivity.this, "请上传身份证照片。", Toast.LENGTH_SHORT, 2).show();
                    fzt_idCard_tv_confirm.setClickable(true);
                    return;
                }
                if (stringBuilder_bm.isEmpty()) {
                    MyToast.makeText(IDcardActivity.this, "请上传身份证背面照片。", Toast.LENGTH_SHORT, 2).show();
                    fzt_idCard_tv_confirm.setClickable(true);
                    return;
                }
                // A visible progress bar means an upload is still running, because postPic hides
                // it only in its callbacks.
                if (fzt_idCard_progress_bm.getVisibility() == View.VISIBLE || fzt_idCard_progress_zm.getVisibility() == View.VISIBLE) {
                    MyToast.makeText(IDcardActivity.this, "请等待图片加载完成后再提交。", Toast.LENGTH_SHORT, 2).show();
                    fzt_idCard_tv_confirm.setClickable(true);
                } else {
                    postSfrz(IDcardActivity.this);
                }
                break;
            case R.id.layout_view://已认证，提示无法修改。
                MyToast.makeText(IDcardActivity.this, "已认证通过，不可修改.", Toast.LENGTH_SHORT, 2).show();
                break;

            case R.id.me_install_item_popupwindows_tvCamera://拍照
                getCamaraPhoto();
                pop.dismiss();
                break;
            case R.id.me_install_item_popupwindows_tvPhoto://相册
                // Request code 2 opens the in-app picker; its result arrives in the non-camera
                // branch of onActivityResult, with the chosen paths under the list extra.
                startActivityForResult(new Intent(IDcardActivity.this, MainPicActivity.class).putExtra("laiyuan", "IDcard"), 2);
                pop.dismiss();
                // The handler is created on the first album pick of this screen and kept in a
                // static field until the screen is destroyed.
                // Each message must carry a file path String in obj, which is shown on the side
                // given by isZm.
                if (handler == null) {
                    handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg != null) {
                                try {
                                    // isZm is read when each message arrives, not when the handler
                                    // was built, so the side tapped last gets the image.
                                    if (isZm) {
                                        fzt_idCard_progress_zm.setVisibility(View.VISIBLE);
                                        showImage((String) msg.obj, fzt_idCard_img_zm, fzt_idCard_progress_zm);
                                    } else {
                                        fzt_idCard_progress_bm.setVisibility(View.VISIBLE);
                                        showImage((String) msg.obj, fzt_idCard_img_bm, fzt_idCard_progress_bm);
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(IDcardActivity.this, "异常点", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Returning false lets the Handler also run its own handleMessage,
                            // which does nothing for a plain Handler.
                            return false;
                        }
                    });
                }
                break;
            case R.id.parent://取消
                // Tapping the popup's outer area only dismisses it; the dismiss listener set in
                // getPhoto restores the window alpha.
                pop.dismiss();
                break;
            case R.id.me_install_item_popupwindows_tvCancel://取消
                pop.dismiss();
                // Cancel also restores the alpha directly and clears any animation on the popup
                // content.
                backgroundAlpha(1f);
                ll_popup.clearAnimation();
                break;
        }
    }

    /**
     * 创建选择拍照或相册的弹出窗
     */
    private void getPhoto() {
        pop = new PopupWindow(this);
        pop.setAnimationStyle(R.style.popwin_anim_style);
        view = getLayoutInflater().inflate(R.layout.me_install_item_popupwindows, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        parent = (RelativeLayout) view.findViewById(R.id.parent);
        me_install_item_popupwindows_tvCamera = (Button) view.findViewById(R.id.me_install_item_popupwindows_tvCamera);
        me_install_item_popupwindows_tvPhoto = (Button) view.findViewById(R.id.me_install_item_popupwindows_tvPhoto);
        me_install_item_popupwindows_tvCancel = (Button) view.findViewById(R.id.me_install_item_popupwindows_tvCancel);
        me_install_item_popupwindows_tvCamera.setOnClickListener(this);
        me_install_item_popupwindows_tvCancel.setOnClickListener(this);
        me_install_item_popupwindows_tvPhoto.setOnClickListener(this);
        parent.setOnClickListener(this);
        pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches to dismiss it on older
        // Android releases; an empty BitmapDrawable serves that role.
        BitmapDrawable dw = new BitmapDrawable();
        pop.setBackgroundDrawable(dw); // 设置弹出窗体背景
        pop.setFocusable(true); // 设置弹出窗体可点击
        pop.setOutsideTouchable(true);
        pop.setContentView(view);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() { //监听触摸周边
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * Sets the alpha of the whole window: 0.5 while the photo popup is open, 0.3 for list popups,
     * and 1 to restore.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Creates a JPEG named by the current time under myCamera on external storage and asks a
     * camera app to write into it; fileName must still be set when onActivityResult reads it for
     * request code 1.
     */
    private void getCamaraPhoto() {
        /**
         * 拍照
         */
        File filePath = new File(Environment.getExternalStorageDirectory(), "myCamera");
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        fileName = new File(filePath, System.currentTimeMillis() + ".jpg");
        try {
            if (!fileName.exists()) {
                fileName.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileName));
        startActivityForResult(intent, 1);
    }

    /**
     * 拍照和相册的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // A cancelled camera returns here, so no upload starts and the slot keeps its current
            // state.
            if (resultCode != RESULT_OK) return;
            if (isZm) {
                fzt_idCard_progress_zm.setVisibility(View.VISIBLE);
                showImage(fileName.getAbsolutePath(), fzt_idCard_img_zm, fzt_idCard_progress_zm);
            } else {
                fzt_idCard_progress_bm.setVisibility(View.VISIBLE);
                showImage(fileName.getAbsolutePath(), fzt_idCard_img_bm, fzt_idCard_progress_bm);
            }
        } else {
            // The album branch does not check resultCode; it needs non-null data and uses only the
            // first path in the list.
            if (data != null) {
                list_pic = data.getStringArrayListExtra("list");
                if (isZm) {
                    fzt_idCard_progress_zm.setVisibility(View.VISIBLE);
                    showImage(list_pic.get(0), fzt_idCard_img_zm, fzt_idCard_progress_zm);
                } else {
                    fzt_idCard_progress_bm.setVisibility(View.VISIBLE);
                    showImage(list_pic.get(0), fzt_idCard_img_bm, fzt_idCard_progress_bm);
                }
            }

        }
    }

    /**
     * Writes the form into jsonObject and posts it, signed over its text and the current time; a
     * passed-in record keeps its other fields, which are sent along.
     */
    private void postSfrz(final Context context) {
        final IntetnetState intetnetState = new IntetnetState();
        // Shows a loading state through IntetnetState; both callbacks dismiss it.
        intetnetState.showGetData(fzt_idCard_img_bm, this);
        long time = System.currentTimeMillis();
        String urlR;
        urlR = MyUrl.url + MyUrl.sfrz;
        Map<String, Object> map = new HashMap<>();
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put("id_type", id_3);
            jsonObject.put("name", fzt_idCard_et_name.getText().toString());
            jsonObject.put("id_code", fzt_idCard_et_number.getText().toString());
            jsonObject.put("cert_pic1", stringBuilder_zm);
            jsonObject.put("cert_pic2", stringBuilder_bm);
            // Taking index 1 after the comma split needs privence and city to hold "name,key"
            // values.
            jsonObject.put("province", privence.split(",")[1]);
            jsonObject.put("city", city.split(",")[1]);
            // With no county chosen, null is put, and org.json's put with a null value removes the
            // key, so country is left out of the data.
            jsonObject.put("country", county == null ? null : county.split(",")[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        map.put("data", jsonObject.toString());
        // sign and time use the same time value, and the sign comes from XUtil.md5 over the exact
        // data string that is sent.
        map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        XUtil.Post(urlR, map, new MyCallBack<JSONObject>(fzt_idcard_empty) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 1).show();
                        // On status 0, the updated record goes back to the caller with result code
                        // 4 and the screen closes.
                        setResult(4, new Intent().putExtra("data", jsonObject.toString()));
                        finish();
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                intetnetState.dismiss();
                fzt_idCard_tv_confirm.setClickable(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                intetnetState.dismiss();
                fzt_idCard_tv_confirm.setClickable(true);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }

    /**
     * Makes the listener first, because the popup is built with the listener field; it is anchored
     * on relayout_type and dims the window.
     */
    private void initListItem(List<String> list, String selectName, int state) {
        setPopupWindowListener(state);
        popupwindow = null;
        popupwindow = new MyPopupwindow(this, list, selectName, listener, relayout_type, 2);
        backgroundAlpha(0.3f);
    }

    private void setPopupWindowListener(final int states) {
        listener = null;
        listener = new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onItemClickListener(int position) {
                // Entries are "title,key"; the title is shown and the key becomes id_3 for submit.
                fzt_idCard_et_type.setText(list_typ.get(position).split(",")[0]);
                id_3 = list_typ.get(position).split(",")[1];
            }
        };
    }

    /**
     * Requests the document types, with a signature over an empty data string; on status 0, each
     * entry under data becomes "title,key" in list_typ.
     */
    private void getType(final Context context) {
        long time = System.currentTimeMillis();
        String urlR = MyUrl.url + MyUrl.sfrz_type;
        Map<String, Object> map = new HashMap<>();
        map.put("appid", MyUrl.appId);
        map.put("uid", MyApplication.getInstance().uid + "");
        map.put("time", time + "");
        map.put("sign", XUtil.md5("", time) + "");
        XUtil.Post(urlR, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        Iterator keys = result.getJSONObject("data").keys();
                        // Binds the type label itself when a prefill record exists and the label
                        // has not been bound yet.
                        if (jsonObject != null && fzt_idCard_et_type == null) {
                            fzt_idCard_et_type = (TextView) findViewById(R.id.fzt_idCard_et_type);
                        }
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            try {
                                list_typ.add(result.getJSONObject("data").getJSONObject(key).getString("title") + "," + key);
                                if (jsonObject != null) {
                                    // When prefilling, the key equal to the stored id_type is
                                    // selected, so an unchanged form can be sent again without
                                    // reopening the list.
                                    if (("" + jsonObject.getInt("id_type")).equals(key)) {
                                        fzt_idCard_et_type.setText(result.getJSONObject("data").getJSONObject(key).getString("title"));
                                        id_3 = key;
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed entry is skipped and the loop goes on to the next
                                // key.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据解析异常，请稍候重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // relayout_type is made clickable in both callbacks, whatever the outcome.
                relayout_type.setClickable(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
                relayout_type.setClickable(true);
            }
        });
    }

    /**
     * 图片转 Base64 后上传
     */
    private void postPic(final Context context, final ProgressBar progressBar, String base) {
        // The side is decided by which progress bar is passed in, checked by identity against the
        // front bar.
        progressBar.setVisibility(View.VISIBLE);
        final boolean zm = progressBar == fzt_idCard_progress_zm;
        long time = System.currentTimeMillis();
        String urlR;
        urlR = MyUrl.url + MyUrl.postPic;
        Map<String, Object> map = new HashMap<>();
        // This local jsonObject hides the field, so an upload never changes the submit record.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("img", base);
            map.put("data", jsonObject.toString());
            map.put("sign", "" + XUtil.md5(jsonObject.toString(), time));
            map.put("appid", MyUrl.appId);
            map.put("uid", MyApplication.getInstance().uid + "");
            map.put("time", time + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        XUtil.Post(urlR, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if (result.getInt("status") == 0) {
                        // The side is fixed when the upload starts, from the progress bar it was
                        // given, so the returned path goes to the side that was uploaded.
                        if (zm) {
                            if(result.getString("data").contains("http")){
                                stringBuilder_zm = result.getString("data");
                            }else{
                                stringBuilder_zm = result.getString("data");
                            }
                            fzt_idCard_tv_zmDelete.setVisibility(View.VISIBLE);
                        } else {
                            if(result.getString("data").contains("http")){
                                stringBuilder_bm = result.getString("data");
                            }else{
                                stringBuilder_bm = result.getString("data");
                            }
                            fzt_idCard_tv_bmDelete.setVisibility(View.VISIBLE);
                        }
                    } else {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT, 2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请确认重新编写，或稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // Hiding the bar in both callbacks is what lets the submit check in onClick go
                // ahead.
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
     * Compresses the file with Compressor's default settings and shows the original path in the
     * view at once; the compressed bitmap is sent as Base64, and the slot's path is set only when
     * that upload succeeds.
     */
    private void showImage(String url, ImageView imageView, ProgressBar progressBar) {
        Bitmap bitmap = Compressor.getDefault(this).compressToBitmap(new File(url));
        XUtil.displaySD(imageView, url, false);
        postPic(this, progressBar, XUtil.bitmapToBase64(bitmap, url));
    }

    /**
     * Opens PicViewActivity with the full URL, an image source, a memory-cache key, the view's
     * on-screen rectangle and its scale type; the callers in onClick pass the same URL as url and
     * url_max.
     */
    private void Thumb(ImageView thumb, ImageViewAware imageViewAware, String url, String url_max) {
        Intent intent = new Intent(this, PicViewActivity.class).putExtra("url", url_max);
        FengNiaoImageSource imageSource = new FengNiaoImageSource(url_max, 0, 0, url, imageViewAware.getWidth(), imageViewAware.getHeight());
        intent.putExtra("image", imageSource);
        ImageSize size = new ImageSize(imageViewAware.getWidth(), imageViewAware.getHeight());
        // MemoryCacheUtils.generateKey joins the URL with the size as url_WIDTHxHEIGHT; for
        // example, a 300 by 200 view gives "<url>_300x200".
        String cacheKey = MemoryCacheUtils.generateKey(url_max, size);
        intent.putExtra("cache_key", cacheKey);
        Rect rect = new Rect();
        // Fills rect with the visible bounds of the thumbnail in window coordinates.
        thumb.getGlobalVisibleRect(rect);
        intent.putExtra("rect", rect);
        intent.putExtra("scaleType", thumb.getScaleType());
        startActivity(intent);
    }

    /**
     * Works like initListItem but for the address levels; the popup is always anchored on the
     * province row.
     */
    private void initListItem2(final List<String> list, String selectName, int state) {
        setPopupWindowListener2(state);
        popupwindow = null;
        popupwindow = new MyPopupwindow(this, list, selectName, listener, fzt_basicinformatin_relayout_province, 1);
        backgroundAlpha(0.3f);
    }

    /**
     * states picks which level a click sets; choosing a level resets the labels below it to their
     * placeholders and clears county.
     */
    private void setPopupWindowListener2(final int states) {
        listener = null;
        listener = new MyPopupwindow.Listener() {
            @Override
            public void onPopupWindowDismissListener() {
                backgroundAlpha(1f);
            }

            @Override
            public void onItemClickListener(int position) {
                if (states == 1) {
                    chooseAddress = 1;
                    privence = list_address.get(position);
                    // For example, "<name>,11" gives provence_id 11, the key used to find that
                    // province's cities in jsonArray_city.
                    provence_id = Integer.parseInt(privence.split(",")[1]);
                    fzt_basicinformatin_tv_privence.setText(privence.split(",")[0]);
                    fzt_basicinformatin_tv_city.setText("市/区");
                    fzt_basicinformatin_tv_county.setText("县/区");
                    county = null;
                } else if (states == 2) {
                    chooseAddress = 2;
                    city = list_address_city.get(position);
                    city_id = Integer.parseInt(city.split(",")[1]);
                    fzt_basicinformatin_tv_city.setText(city.split(",")[0]);
                    fzt_basicinformatin_tv_county.setText("县/区");
                    county = null;
                } else {
                    chooseAddress = 3;
                    county = list_address_county.get(position);
                    fzt_basicinformatin_tv_county.setText(county.split(",")[0]);
                }
            }
        };
    }

    /**
     * Reads the three address maps cached under json_allAddress; when allCity is absent, nothing
     * loads, all three maps stay null and list_address stays empty.
     */
    private void initCity() {
        preferences_address = getSharedPreferences("json_allAddress", MODE_PRIVATE);
        if (preferences_address.getString("allCity", null) != null) {
            try {
                jsonArray = new JSONObject(preferences_address.getString("allProvence", null));
                jsonArray_city = new JSONObject(preferences_address.getString("allCity", null));
                jsonArray_country = new JSONObject(preferences_address.getString("allCountry", null));
                if (jsonArray != null) {
                    Iterator keys = jsonArray.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        try {
                            // Each province becomes "name,key", the same form the city and county
                            // lists use.
                            list_address.add(jsonArray.getString(key) + "," + key);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
