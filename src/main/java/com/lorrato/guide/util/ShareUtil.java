/*
 * Shares a web page in two ways. WeChat gets a webpage message through its open SDK, to a chat or
 * the timeline. QQ gets a plain-text ACTION_SEND intent aimed at its package. Both methods report
 * through WXShareListener: onCanceled when the app is missing or WeChat refuses the request,
 * onSuccess once the share is handed off. onAuthDenied is never called here. The listener must be
 * non-null.
 */
package com.lorrato.guide.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享到微信(好友/朋友圈)和QQ
 */
public class ShareUtil {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /**
     * Side length in pixels of the square WeChat thumbnail.
     */
    private static final int THUMB_SIZE = 100;

    public interface WXShareListener {
        void onSuccess();

        void onCanceled();

        void onAuthDenied();
    }

    /**
     * 分享网页到微信
     *
     * @param scene "0" 好友, "1" 朋友圈
     */
    public static void shareToWeChat(Activity activity, String url, String title, String desc, Bitmap thumb,
                                     String scene, WXShareListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            Utils.showToast(activity, "您还未安装微信客户端");
            listener.onCanceled();
            return;
        }
        // Registration must precede sendReq for WeChat to accept the request.
        api.registerApp(WX_APP_ID);

        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = title;
        msg.description = desc;
        if (thumb != null) {
            // Scaling to a fixed square stretches non-square images; PNG is lossless, so the
            // quality value 100 has no effect.
            Bitmap small = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            small.compress(Bitmap.CompressFormat.PNG, 100, baos);
            msg.thumbData = baos.toByteArray();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current-millisecond suffix gives each request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only "1" selects the timeline; "0", null or anything else shares to a chat.
        req.scene = "1".equals(scene) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // true means WeChat accepted the request, not that the user finished sharing.
        if (api.sendReq(req)) {
            listener.onSuccess();
        } else {
            listener.onCanceled();
        }
    }

    /**
     * 分享网页到QQ: 交给QQ客户端发送链接.
     */
    public static void shareToTencentQQ(Activity activity, String url, String title, String desc, String imgUrl,
                                        WXShareListener listener) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // QQ receives title, description and URL as three lines of text.
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        // A null result means no QQ activity can take the intent; checking first avoids
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            Utils.showToast(activity, "您还未安装QQ客户端");
            listener.onCanceled();
            return;
        }
        activity.startActivity(intent);
        // Success is reported as soon as QQ opens, whatever the user then does.
        listener.onSuccess();
    }
}
