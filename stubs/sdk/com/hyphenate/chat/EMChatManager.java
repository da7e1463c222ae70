// Stand-in for the Hyphenate chat SDK's EMChatManager: the app keeps no chat conversations, so there is nothing to load.
package com.hyphenate.chat;

public class EMChatManager {

    public void loadAllConversations() {
    }
}
