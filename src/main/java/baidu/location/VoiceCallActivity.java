/*
 * Places an outgoing voice call through the Hyphenate call manager to the "username" extra as soon
 * as the screen opens. The screen shows "username2" as the name, or the username when that is
 * absent, and the "url" avatar. A HyphenateException from the call is turned into a status
 * message. Leaving the screen by any route reaches onDestroy, which ends the call.
 */
package baidu.location;

import Utils.MyUrl;
import Utils.XUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tanbo.activity.BaseActivity;
import com.example.tanbo.fzt.R;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

/**
 * 语音通话（呼出）：呼叫 "username"，显示 "username2"（名字）和 "url"（头像），挂断结束通话。
 */
public class VoiceCallActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);
        String username = getIntent().getStringExtra("username");
        String name = getIntent().getStringExtra("username2");
        String url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.tv_name)).setText(name == null ? username : name);
        if (url != null && !url.isEmpty()) {
            // A relative avatar path gets the MyUrl.urlPic prefix; one containing "http" is used
            // as is.
            XUtil.display((ImageView) findViewById(R.id.img_head), url.contains("http") ? url : MyUrl.urlPic + url, true);
        }
        TextView tv_state = (TextView) findViewById(R.id.tv_state);
        try {
            EMClient.getInstance().callManager().makeVoiceCall(username);
            // This status is set once; nothing here changes it when the call is answered or
            // refused.
            tv_state.setText("正在呼叫…");
        } catch (HyphenateException e) {
            // Not logged in asks the user to log in, an unknown user is shown as unreachable, and
            // any other error shows the exception message.
            if (e.getErrorCode() == EMError.USER_NOT_LOGIN)
                tv_state.setText("请先登录，才能使用语音通话。");
            else if (e.getErrorCode() == EMError.USER_NOT_FOUND)
                tv_state.setText("对方暂时无法接通。");
            else
                tv_state.setText("呼叫失败：" + e.getMessage());
        }
        findViewById(R.id.tv_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish leads to onDestroy, where the call is ended.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 离开界面即挂断
        EMClient.getInstance().callManager().endCall();
        // endCall runs before super.onDestroy, whatever the outcome of makeVoiceCall was.
        super.onDestroy();
    }
}
