// Stand-in for ShareSDK PlatformDb: a platform's saved sign-in (token, user id, other values) in SharedPreferences.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "userID";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";

    private final SharedPreferences spf;

    PlatformDb(Context context, String platformName) {
        spf = context.getSharedPreferences("ShareSDK_" + platformName, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return spf.getString(KEY_TOKEN, "");
    }

    public String getUserId() {
        return spf.getString(KEY_USER_ID, "");
    }

    public String get(String key) {
        return spf.getString(key, "");
    }

    void put(String key, String value) {
        spf.edit().putString(key, value).commit();
    }

    /** 保存一次登录 */
    void saveLogin(String userId, String token, String refreshToken) {
        spf.edit().putString(KEY_USER_ID, userId).putString(KEY_TOKEN, token)
                .putString(KEY_REFRESH_TOKEN, refreshToken).commit();
    }

    /** 清除登录 */
    void removeLogin() {
        spf.edit().remove(KEY_USER_ID).remove(KEY_TOKEN).remove(KEY_REFRESH_TOKEN).commit();
    }
}
