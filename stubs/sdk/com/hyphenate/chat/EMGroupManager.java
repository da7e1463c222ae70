// Stand-in for the Hyphenate chat SDK's EMGroupManager: the app keeps no chat groups, so there is nothing to load.
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }
}
