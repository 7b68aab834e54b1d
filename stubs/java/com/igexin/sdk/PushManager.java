// Stand-in for Getui PushManager: the push service is not rebuilt; initialize does nothing.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static PushManager instance;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Empty in this stub; in Getui, this call starts the push service.
     */
    public void initialize(Context context) {
    }
}
