// Stand-in for the EaseMob chat SDK's entry point.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() {
        return INSTANCE;
    }

    /** A new app process starts signed out with no listeners; the service's data stays. */
    public void init(Context context) {
        EMChatManager.getInstance().resetSession();
        EMGroupManager.getInstance().resetSession();
        EMContactManager.getInstance().setContactListener(null);
    }

    /** This stand-in logs nothing. */
    public void setDebugMode(boolean debugMode) {
    }
}
