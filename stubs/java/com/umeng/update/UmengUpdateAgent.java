// Stand-in for Umeng UmengUpdateAgent: no update service here, so every check finds no update; forceUpdate says so.
package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

public class UmengUpdateAgent {
    /** 静默检查更新: 没有更新时不提示 */
    public static void update(Context context) {
    }

    /** 手动检查更新: 没有更新时提示 */
    public static void forceUpdate(Context context) {
        // Always reports no update, unlike Umeng, which asks its server first.
        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
