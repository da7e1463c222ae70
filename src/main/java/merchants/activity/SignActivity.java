/*
 * Records a finger-drawn signature and submits it. Saving writes the drawing as a PNG under
 * external storage. postSing then compresses and Base64-encodes that file into the JSON taken from
 * the intent extra "json", signs the request and posts it. On status 0 the activity sets result
 * code 2 and finishes. The save button stays disabled and relabelled while a save or upload is in
 * progress.
 */
package merchants.activity;

import MyView.LinePathView;
import MyView.MyToast;

import Utils.IntetnetState;
import Utils.MyCallBack;
import Utils.MyUrl;
import Utils.XUtil;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.activity.MyApplication;
import com.example.tanbo.fzt.R;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both paths are fixed file names at the external storage root. The save action writes and
     * reads path1 only.
     */
    public final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "qm.png";
    public final String path1 = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ls.png";
    private Button mClear;
    private Button mSave;

    private LinePathView pathView;
    private RelativeLayout relayout_back;//返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        initView();
    }

    private void initView() {
        pathView = (LinePathView) findViewById(R.id.view);
        mClear = (Button) findViewById(R.id.clear1);
        mSave = (Button) findViewById(R.id.save1);
        relayout_back = (RelativeLayout) findViewById(R.id.relayout_back);
        mClear.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        AnimationUtils anim = new AnimationUtils();
        v.startAnimation(anim.loadAnimation(this, R.anim.bg_alpha));
        switch (v.getId()) {
            case R.id.relayout_back:
                finish();
                break;
            case R.id.clear1:
                pathView.clear();
                break;
            case R.id.save1:
                // Disabled right away so a second tap can't start another save. Every branch below
                // and both upload callbacks enable it again.
                mSave.setClickable(false);
                // Saves only if the view reports it was touched. Otherwise a toast asks for a
                // signature.
                if (pathView.getTouched()) {
                    try {
                        // The arguments true and 10 are passed through to LinePathView.save
                        // unchanged.
                        pathView.save(path1, true, 10);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mSave.setClickable(true);
                        MyToast.makeText(this, "签名保存失败，请重试。", Toast.LENGTH_SHORT, 2).show();
                        // The break leaves the switch so nothing is uploaded after a failed save.
                        break;
                    }
                    mSave.setText("提交中");
                    postSing(this);
                } else {
                    MyToast.makeText(this,"您还没有签名~", Toast.LENGTH_SHORT,2).show();
                    mSave.setClickable(true);
                }
                break;
            default:
                break;
        }
    }
    /**
     * 上传签名：商家认证
     */
    private void postSing(final Context context){
        final IntetnetState state=new IntetnetState();
        // Shows a loading state that both upload callbacks dismiss.
        state.showGetData(null,this);
        JSONObject json = null;
        final long time=System.currentTimeMillis();
        String url= MyUrl.url+ MyUrl.postSign;
        Map<String,Object> map=new HashMap<>();
        try {
            // The data object starts from the JSON string passed in the intent. The encoded
            // signature image is added as sign_name, and sign_url is left empty.
            json = new JSONObject(getIntent().getStringExtra("json"));
            json.put("sign_name", XUtil.bitmapToBase64_png(Compressor.getDefault(this).compressToBitmap(new File(path1)),url));
            json.put("sign_url", "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        map.put("data", json.toString());
        // The hash covers the final data string, including the image, plus the same time value
        // sent as time.
        map.put("sign",""+ XUtil.md5(json.toString(),time));//签名的字符串拼接进行加密
        map.put("appid", MyUrl.appId);//appid，必填
        map.put("uid",""+MyApplication.getInstance().uid);//用户id，必填
        map.put("time",""+time);//时间戳，必填
        XUtil.Post(url, map, new MyCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                try {
                    if(result.getInt("status")==0) {
                        MyToast.makeText(context, result.getString("msg"), Toast.LENGTH_SHORT,1).show();
                        // Result code 2 with no data intent tells the caller the signature was
                        // accepted.
                        setResult(2,null);
                        finish();
                    }else{
                        MyToast.makeText(context,result.getString("msg"), Toast.LENGTH_SHORT,2).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyToast.makeText(context, "数据格式解析异常，请稍后重试。.", Toast.LENGTH_SHORT, 2).show();
                }
                // Runs after success, failure and parse errors alike. On status 0 the activity is
                // already finishing.
                mSave.setClickable(true);
                mSave.setText("保存并提交");
                state.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);

                state.dismiss();
                mSave.setClickable(true);
                mSave.setText("保存并提交");
                MyToast.makeText(context, "网络连接异常，请检查网络后重试.", Toast.LENGTH_SHORT, 2).show();
            }
        });
    }
}
