// Stand-in for Getui PushManager: the push service is not rebuilt; initialize only records the context it was started with.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static PushManager instance;

    /** initialize收到的context, 没有初始化时为null */
    public static Context initializedContext;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        initializedContext = context;
    }
}
