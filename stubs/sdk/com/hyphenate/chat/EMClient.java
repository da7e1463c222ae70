// Stand-in for the Hyphenate chat SDK's EMClient: the chat service can't be reached here and the SDK needs
// native libraries, so accounts live in memory for the run. createAccount of a taken name fails with
// USER_ALREADY_EXIST, login checks the password, a successful login tells the connection listeners.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {

    private static final EMClient instance = new EMClient();

    private final Map<String, String> accounts = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMCallManager callManager = new EMCallManager(this);
    private String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            throw new HyphenateException(EMError.USER_ILLEGAL_ARGUMENT, "illegal user name or password");
        }
        if (accounts.containsKey(username)) {
            throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exists: " + username);
        }
        accounts.put(username, password);
    }

    /**
     * Calls back at once on the caller's thread, unlike the SDK, which logs in in the background
     * and calls back on a worker thread.
     */
    public void login(String username, String password, EMCallBack callback) {
        synchronized (this) {
            if (password == null || !password.equals(accounts.get(username))) {
                callback.onError(EMError.USER_AUTHENTICATION_FAILED, "wrong user name or password");
                return;
            }
            currentUser = username;
        }
        callback.onSuccess();
        for (EMConnectionListener listener : connectionListeners) {
            listener.onConnected();
        }
    }

    public synchronized void logout(boolean unbindToken) {
        callManager.endCall();
        currentUser = null;
    }

    /**
     * True only after a login in this run; the SDK also counts a login saved from an earlier
     * start.
     */
    public synchronized boolean isLoggedInBefore() {
        return currentUser != null;
    }

    synchronized boolean hasAccount(String username) {
        return accounts.containsKey(username);
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }
}
