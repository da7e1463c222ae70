// Stand-in for the Alipay SDK's AuthTask: the Alipay sign-in can't be had here, so authorization always
// answers not done (resultStatus "6001", the user left it).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.Map;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        return PayTask.answer("6001");
    }
}
