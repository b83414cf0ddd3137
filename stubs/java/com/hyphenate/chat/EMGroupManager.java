// Stand-in for the Hyphenate chat SDK (not served): groups live only in the local store.
package com.hyphenate.chat;

public class EMGroupManager {

    public void loadAllGroups() {
    }
}
