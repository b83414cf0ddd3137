/*
 * Shows a toast using the application context, so callers need no Activity.
 */
package com.lorrato.guide.util;

import com.lorrato.guide.module.frame.LorratoApplication;

public class ToastUtil {

    public static void show(String msg) {
        Utils.showToast(LorratoApplication.sLorrato, msg);
    }
}
