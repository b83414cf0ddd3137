/*
 * Binds or unbinds a JPush alias and logs the result. A static flag records a successful
 * non-logout bind, so later JPushSetAlias calls return at once until JPushDeleteAlias clears the
 * flag.
 */
package com.lorrato.guide.util;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

public class JPushUtil {
    public static String TAG = "JPushUtil";
    private static boolean isSetAliasSuccess = false;

    // 设置别名
    public static void JPushSetAlias(final Context context, final String alias) {
        if (isSetAliasSuccess) return;

        JPushInterface.setAlias(context, alias, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String s, Set<String> set) {
                StringBuffer sb = new StringBuffer();

                if (alias.equals("logout")) {
                    sb.append("解绑");
                } else {
                    sb.append("设置");
                    // Only a successful bind of an alias other than "logout" sets the flag. A
                    // "logout" result is logged as unbinding and leaves the flag as it was.
                    if (code == 0) isSetAliasSuccess = true;
                }
                sb.append("别名");
                if (code == 0) sb.append("成功");else sb.append("失败");
                Log.e(TAG, sb.toString());
            }
        });
    }

    // 删除别名
    public static void JPushDeleteAlias(Context context) {
        JPushInterface.deleteAlias(context, 100);
        // Clearing the flag lets the next JPushSetAlias call send the alias again.
        isSetAliasSuccess = false;
    }
}
