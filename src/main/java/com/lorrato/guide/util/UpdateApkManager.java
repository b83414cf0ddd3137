package com.lorrato.guide.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Offers a new version: the download (or the store page, when given) opens on "更新"; a forced
 * update has no way to put it off.
 */
public class UpdateApkManager {

    public static void update(final Activity activity, final String uri, String contents, boolean forced,
                              final String googlePlay, final DialogInterface.OnClickListener cancelListener) {
        Utils.showDialog(activity, "发现新版本", contents, "更新", forced ? null : "以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String target = TextUtils.isEmpty(googlePlay) ? uri : googlePlay;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
            }
        }, cancelListener).setCancelable(!forced);
    }
}
