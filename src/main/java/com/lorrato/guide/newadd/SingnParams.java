/*
 * Holds one signing request's state in a singleton. initParam clears and refills the shared
 * parameter map from the logged-in account and a location, setImage can add images, and getParam
 * signs the map and returns it. getWatermarkParas builds a separate signed map from the order id
 * and location kept by the last initParam. Because the map and fields are shared, initParam must
 * run before setImage and getParam, and each new initParam wipes what an earlier caller filled.
 */
package com.lorrato.guide.newadd;

import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.WatermarkData;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.MD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SingnParams {
    public static final String tag = "SingnParams";
    /**
     * One map is reused across requests, and getParam returns this same instance, so a caller
     * holding it sees later changes.
     */
    HashMap<String, String> param = new HashMap<>();
    private String jsonStr;
    AMapLocation mapLocation;
    private WatermarkData watermarkData;
    private String orderId;

    private SingnParams() {

    }

    private static volatile SingnParams singleton;

    public static SingnParams getInstance() {
        if (singleton == null) {
            synchronized (SingnParams.class) {
                if (singleton == null) {
                    singleton = new SingnParams();
                }
            }
        }
        return singleton;
    }


    public void setWatermarkData(WatermarkData watermarkData) {
        this.watermarkData = watermarkData;
    }

    public WatermarkData getWatermarkData() {
        return watermarkData;
    }

    private int bidTime = 0;

    public void setBidTime(int bidTime) {
        this.bidTime = bidTime;
    }

    public int getBidTime() {
        return this.bidTime;
    }

    public AMapLocation getMapLocation() {
        return mapLocation;
    }


    /**
     * isLoca true sends "0" for all four location fields and never reads mapLocation; false needs
     * a non-null mapLocation. isFinish sets ifsync to "1", otherwise "0".
     */
    public void initParam(AMapLocation mapLocation, String orderId, String status, boolean isLoca, boolean isFinish, String date) {
        this.mapLocation = mapLocation;
        this.orderId = orderId;
        param.clear();
        param.put("username", LorratoApplication.account.username);
        param.put("token", LorratoApplication.account.token);
        param.put("ordid", orderId);
        param.put("name", status);
        param.put("date", date);
        if (isLoca) {
            param.put("longitude", "0");
            param.put("latitude", "0");
            param.put("address", "0");
            param.put("precision", "0");
        } else {
            param.put("longitude", mapLocation.getLongitude() + "");
            param.put("latitude", mapLocation.getLatitude() + "");
            param.put("address", mapLocation.getAddress() + "");
            param.put("precision", mapLocation.getAccuracy() + "");
        }

        if (isFinish) {
            param.put("ifsync", "1");
        } else {
            param.put("ifsync", "0");
        }
        param.put("nonce", LorratoApplication.account.nonce);
    }

    /**
     * A null or empty value is ignored, leaving any images entry already set since the last
     * initParam.
     */
    public void setImage(String images) {
        if (!TextUtils.isEmpty(images)) {
            Log.e(tag, "--setImage---images:" + images);
            param.put("images", images);
        }

    }


    public HashMap<String, String> getParam() {
        try {
            // Signs everything in the map, nonce included, then removes nonce. A second getParam
            // without a new initParam therefore signs a map without nonce. An IOException is
            // printed, and the map is returned without a new signature.
            param.put("signature", MD5.getSignatureByValue(param, ""));
            Log.e(tag, "--setImage---getParam:" + param.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
        param.remove("nonce");
        return param;
    }

    /**
     * 获取当前时间和水印地址参数
     *
     * @param account
     * @return
     */
    public Map<String, String> getWatermarkParas(Account account) {
        Map<String, String> params = new HashMap<>();
        try {
            // orderId and mapLocation come from the last initParam; before any call, ordid is null
            // and the fallback coordinates are used.
            params.put("ordid", orderId);
            params.put("token", account.token);
            params.put("type", "android");
            params.put("username", account.username);
            params.put("devicetoken", "miu");
            params.put("nonce", account.nonce);
            //订单签到传经纬度制定中心，定位不到的话用深圳的。
            params.put("longitude", mapLocation == null ? "114.06455" : mapLocation.getLongitude() + "");
            params.put("latitude", mapLocation == null ? "22.54846" : mapLocation.getLatitude() + "");
            // As in getParam, nonce is signed and then left out of the returned map.
            params.put("signature", MD5.getSignatureByValue(params, ""));
            params.remove("nonce");
            Log.d(tag, "--getLocationTimeAndAddress---params:" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }




    /**
     * jsonStr is only stored and handed back here; nothing in this class reads it.
     */
    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getJsonStr() {
        return jsonStr;
    }
}
