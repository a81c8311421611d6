/*
 * Reports whether the package com.tencent.mm exists by asking the PackageManager for it; a missing
 * package throws NameNotFoundException, which is logged and turned into false.
 */
package milero.hd.wxapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 检测手机是否安装了微信
 */
public class WeChatInstallChecker {
    public static boolean isWeChatInstalled(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
            if (info != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
