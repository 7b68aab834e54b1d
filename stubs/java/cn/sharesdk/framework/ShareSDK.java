// Stand-in for ShareSDK: keeps the context from initSDK and hands out the sign-in platforms (only Wechat).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public class ShareSDK {
    private static Context context;
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext();
    }

    /** 按名字取平台, 没有这个平台时返回null */
    public static Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        // Only Wechat is ever created here, and any other name gives null, unlike ShareSDK, which
        // offers many platforms.
        if (platform == null && Wechat.NAME.equals(name)) {
            platform = new Wechat(context);
            platforms.put(name, platform);
        }
        return platform;
    }

    public static void stopSDK(Context context) {
        platforms.clear();
    }
}
