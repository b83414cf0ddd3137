/*
 * Keeps boolean and string settings in one SharedPreferences file named by saveConfig, behind a
 * lazily created singleton, and can open a WeChat customer-service chat. Each setter writes one
 * key and commits at once. Each getter reads the same file and falls back to false or an empty
 * string when the key is absent. SignCacheUtils stores its JSON order list here through the string
 * methods, under its own key.
 */
package com.lorrato.guide.newadd;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrato.guide.util.Utils;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class PublicConfigUitls {
    public static final int key_color_return = 1002;
    public static final int key_car_type_return = 1003;
    public static final int key_photo_return = 1005;
    public static final String saveConfig = "saveConfig";
    public static final String key_color = "key_color";
    public static final String key_is_await = "key_is_await";
    public static final String key_agreement = "key_agreement";
    public static final String key_watermark_text = "key_watermark_text";
    public static final String key_watermark = "key_watermark";
    public static final String key_show_overseas_phone = "key_show_overseas_phone";  //是否展示海外电话
    public static final String key_show_service_details = "key_show_service_details";  //是否展示服务型详情
    public static final String key_show_money = "key_show_money";

    private PublicConfigUitls() {

    }

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile PublicConfigUitls singleton;

    /**
     * Double-checked locking: the first null check skips the lock once the instance exists. The
     * second check, inside the lock, stops two threads that both saw null from each creating an
     * instance.
     */
    public static PublicConfigUitls getInstance() {
        if (singleton == null) {
            synchronized (PublicConfigUitls.class) {
                if (singleton == null) {
                    singleton = new PublicConfigUitls();
                }
            }
        }
        return singleton;
    }


    public void confirmAgreement() {
    }

    /**
     * Reads the stored key_agreement flag, which stays false until something sets it to true
     * through setKeyValue.
     */
    public boolean isShowAgreement(Context mContext){
        return getValue(mContext,PublicConfigUitls.key_agreement);
    }


    public void setKeyValue(Context mContext,String key,boolean value){
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(saveConfig, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the calling thread, unlike apply, so the value is on disk
        // when this method returns.
        editor.commit();
    }

    public boolean getValue(Context mContext,String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                saveConfig, 0);
        // A key that was never written reads as false.
        return sharedPreferences.getBoolean(key, false);
    }


    public void setStrValue(Context mContext,String key,String value){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(saveConfig, 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public String getStrValue(Context mContext,String key){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                saveConfig, 0);
        // A missing key reads as "", so callers cannot tell a missing key from a stored empty
        // string.
        return sharedPreferences.getString(key, "");
    }

    public void toWeiXinService(Context mContext){
        String keyString = "YOUR_WECHAT_APP_ID";
        String corpId = "YOUR_CORP_ID";
        String url = "https://work.weixin.qq.com/kfid/YOUR_KFID";

        // Creates an API handle for the app id and asks the installed WeChat app which API level
        // it supports. The chat request is sent only when that level reaches the threshold below;
        // otherwise a toast says the version is too old.
        IWXAPI iwxapi= WXAPIFactory.createWXAPI(mContext,keyString);
        int wxSdkVersion = iwxapi.getWXAppSupportAPI();
        if (wxSdkVersion >= 671090490) {
            // The request carries the enterprise id and the customer-service link that the chat
            // opens.
            WXOpenCustomerServiceChat.Req inviteReq = new WXOpenCustomerServiceChat.Req();
            inviteReq.corpId = corpId;
            inviteReq.url = url;
            iwxapi.sendReq(inviteReq);
        } else {

            Utils.showToast(mContext, "当前版本太低，无法使用微信客服!");
        }
    }

}
