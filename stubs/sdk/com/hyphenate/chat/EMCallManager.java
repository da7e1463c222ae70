// Stand-in for the Hyphenate chat SDK's voice call manager: the call service and its audio can't be had
// here, so a call only rings a registered account until it is ended; nobody answers.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

public class EMCallManager {

    private final EMClient client;
    private String callee;

    EMCallManager(EMClient client) {
        this.client = client;
    }

    /** Rings username; fails with USER_NOT_LOGIN when nobody is logged in, USER_NOT_FOUND for an unknown account. */
    public void makeVoiceCall(String username) throws HyphenateException {
        synchronized (client) {
            if (!client.isLoggedInBefore()) {
                throw new HyphenateException(EMError.USER_NOT_LOGIN, "not logged in");
            }
            if (!client.hasAccount(username)) {
                throw new HyphenateException(EMError.USER_NOT_FOUND, "user not found: " + username);
            }
            callee = username;
        }
    }

    public void endCall() {
        synchronized (client) {
            callee = null;
        }
    }

    /** True from a successful makeVoiceCall until endCall (or logout). */
    public boolean isCalling() {
        synchronized (client) {
            return callee != null;
        }
    }
}
