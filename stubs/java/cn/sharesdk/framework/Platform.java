// Stand-in for ShareSDK Platform: a sign-in platform; the service is not rebuilt, showUser hands back this device's account with a fresh token.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    // 本机的第三方账号id, 退出登录后仍保留, 再次登录还是同一个用户
    private static final String KEY_ACCOUNT = "account_openid";

    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean ssoDisabled;

    protected Platform(Context context) {
        db = new PlatformDb(context, getName());
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    /** 已登录(有token) */
    public boolean isValid() {
        return !db.getToken().equals("");
    }

    public void removeAccount() {
        db.removeLogin();
    }

    /**
     * The flag is stored but never read, so sign-in is the same either way; in ShareSDK, disabling
     * SSO sends authorization through a web page instead of the client app.
     */
    public void SSOSetting(boolean disable) {
        ssoDisabled = disable;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * 获取用户资料: 未登录时先登录(本机账号, 新的token), 然后在主线程回调onComplete
     */
    public void showUser(String account) {
        // Unlike ShareSDK, nothing is authorized with the platform: a missing token is filled with
        // random values, and the openid kept on this device is reused.
        if (!isValid()) {
            String openid = db.get(KEY_ACCOUNT);
            if (openid.equals("")) {
                openid = UUID.randomUUID().toString();
                db.put(KEY_ACCOUNT, openid);
            }
            db.saveLogin(openid, UUID.randomUUID().toString(), UUID.randomUUID().toString());
        }
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("openid", db.getUserId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
                }
            }
        });
    }
}
