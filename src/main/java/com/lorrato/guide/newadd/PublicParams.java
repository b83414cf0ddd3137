/*
 * Builds signed request-parameter maps for the list, e-signing and driver-location calls. It also
 * draws a time, name and address watermark onto photos and saves bitmaps as PNG files. Each map
 * builder fills its fields and then stores a "signature" computed by MD5.getSignatureByValue over
 * the map as it stands at that point. Any exception while building is printed, and the partly
 * filled map is still returned. drawCenterLable uses textHeight to size the text block at the
 * bottom, and bitmap2Path writes an image to a file.
 */
package com.lorrato.guide.newadd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.WatermarkData;
import com.lorrato.guide.util.MD5;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 参数转换工具类
 */
public class PublicParams {
    public static final String tag = "PublicParams";

    /**
     * 列表需要参数的方法
     *
     * @param account  登录数据
     * @param pageNo   页码
     * @param pageSize 每页请求条数
     * @return
     */
    public static Map<String, String> getParams(Account account, int pageNo, String pageSize) {
        // Every field is put before "signature", because the signature is computed from whatever
        // the map holds when it is called.
        Map<String, String> params = new HashMap<>();
        try {
            // A null account throws here; the catch prints the exception and an empty map is
            // returned.
            params.put("token", account.token);
            params.put("pageNo", pageNo + "");
            params.put("pageSize", pageSize + "");
            params.put("type", "android");
            params.put("username", account.username);
            params.put("devicetoken", "miu");
            // This builder uses a fixed nonce string, while the other two builders take
            // account.nonce.
            params.put("nonce", "lorrato.xyz~");
            params.put("signature", MD5.getSignatureByValue(params, ""));
            Log.d(tag, "-----params:" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 获取电子签约签约参数
     *
     * @param account
     * @param orderID
     * @return
     */
    public static Map<String, String> getSignNodeParams(Account account, String pageNo, String orderID) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("token", account.token);
            params.put("ordid", orderID);
            params.put("type", "android");
            params.put("username", account.username);
            params.put("devicetoken", "miu");
            // Unlike getDriverLocation, this builder leaves nonce in the returned map after
            // signing.
            params.put("nonce", account.nonce);
            params.put("signature", MD5.getSignatureByValue(params, ""));
            Log.d(tag, "--getSignNodeList---params:" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }


    /**
     * 获取司机位置上报参数
     *
     * @param account
     * @return
     */
    public static Map<String, String> getDriverLocation(Account account, String orderID, AMapLocation mapLocation) {
        Map<String, String> params = new HashMap<>();

        try {
            params.put("token", account.token);
            params.put("type", "android");
            params.put("username", account.username);
            params.put("devicetoken", "miu");
            params.put("nonce", account.nonce);
            params.put("pageNo", "1");
            params.put("pageSize", "20");
            params.put("ordid", orderID);
            // With no location, speed, accuracy, altitude and direction are sent as "0", and both
            // coordinates become 0.0.
            params.put("speed", mapLocation == null ? "0" : mapLocation.getSpeed() + "");
            params.put("accuracy", mapLocation == null ? "0" : mapLocation.getAccuracy() + "");
            params.put("altitude", mapLocation == null ? "0" : mapLocation.getAltitude() + "");

            double lat = mapLocation == null ? 0 : mapLocation.getLatitude();
            double lon = mapLocation == null ? 0 : mapLocation.getLongitude();
            // Locations not tagged GCJ02 put their raw longitude and latitude into all four
            // coordinate fields. GCJ02 locations, and the null-location case, keep the raw values
            // in longitude and latitude. They put the GCJ-02 to WGS-84 conversion from
            // GPSConverterUtils into verticalAccuracy and horizontalAccuracy, so a null location
            // converts (0, 0).
            if (mapLocation != null && !"GCJ02".equals(mapLocation.getCoordType())) {
                params.put("verticalAccuracy", lon + "");
                params.put("horizontalAccuracy", lat + "");
                params.put("longitude", lon + "");
                params.put("latitude", lat + "");
            } else {//GCJ02坐标系需要GPS一下
                params.put("longitude", lon + "");
                params.put("latitude", lat + "");
                GPS gps = GPSConverterUtils.gcj_To_Gps84(lat, lon);
                params.put("verticalAccuracy", gps.getLon() + "");
                params.put("horizontalAccuracy", gps.getLat() + "");
            }
            params.put("direction", mapLocation == null ? "0" : mapLocation.getBearing() + "");
            params.put("signature", MD5.getSignatureByValue(params, ""));
            // nonce is removed after signing, so it feeds the signature but is not in the returned
            // map.
            params.remove("nonce");
            Log.d(tag, "--getDriverLocation---params:" + params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * 在图片底部添加时间、名称、地址水印
     *
     * @param bitmap
     * @param watermarkData
     * @return
     */
    public static Bitmap drawCenterLable(Context mContext, Bitmap bitmap, WatermarkData watermarkData) {
        Bitmap icBitmap = null;
        // Draws onto a new ARGB_8888 bitmap of the same size, so the input bitmap is left
        // unchanged.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        int iconHeight = 0;
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.save();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);// 采用的颜色
        paint.setTextSize(30);// 字体大小
        paint.setDither(true);
        paint.setFilterBitmap(true);

        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.icon_location_red);

        int h = bitmap.getHeight();
        String text1 = watermarkData.time;
        // The three heights are measured at sizes 30, 25 and 20, the same sizes the paint uses
        // below, and only they decide where the text block starts.
        int x2 = textHeight(mContext, text1, 30);
        String text2 = watermarkData.name;
        int x3 = textHeight(mContext, text2, 25);
        int x4 = 0;
        String text3 = watermarkData.address;
        // textHeight already returns 0 for null or empty text, so this check only skips the call
        // for a null address.
        if (text3 != null) {
            x4 = textHeight(mContext, text3, 20);
        }
        icBitmap = icon;
        iconHeight = icBitmap.getHeight();
        // 文字起始位置：底部留出三行文字的高度
        int index = h - x2 - x3 - x4;
        // Text starts at x = 80, and the icon is drawn at x = 20, to the left of the text column.
        int textx = 80;
        if (!TextUtils.isEmpty(text1)) {
            canvas.drawText(text1, textx, index, paint);
        }
        int h2 = index;
        if (!TextUtils.isEmpty(text2)) {
            // The name and address baselines are fixed offsets from index (+40 and +75), not the
            // measured heights. Example: with h = 1000 and heights 35, 29 and 24, index is 912, so
            // the time, name and address baselines fall at 912, 952 and 987.
            h2 = index + 40;
            paint.setTextSize(25);
            canvas.drawText(text2, textx, h2, paint);
        }
        if (!TextUtils.isEmpty(text3)) {
            // The +75 offset holds even when the name was empty and not drawn.
            h2 = index + 40 + 35;
            paint.setTextSize(20);
            canvas.drawText(text3, textx, h2, paint);
        }

        // The icon's bottom edge is aligned with the baseline of the last of name/address that was
        // drawn, or with the time line if neither was drawn.
        canvas.drawBitmap(icBitmap, 20, h2 - iconHeight, null);// 画图
        canvas.restore();
        return result;
    }


    /**
     * Writes the bitmap as PNG; the quality value is ignored for this lossless format. It returns
     * mPath whether or not the write succeeded, and failures are only logged.
     */
    public static String bitmap2Path(Bitmap bitmap, String mPath) {
        OutputStream os = null;
        try {
            os = new FileOutputStream(mPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (Exception e) {
            Log.e("TAG", "", e);
        } finally {
            // Closing in finally releases the stream even when compress or flush throws.
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    Log.e("TAG", "", e);
                }
            }
        }
        return mPath;
    }

    /**
     * Lays the string out in a StaticLayout wrapped at 300 px and returns its pixel height, so
     * text that wraps to two lines gives about twice the one-line height. The size is set straight
     * on the paint as a pixel text size. Null or empty text gives 0.
     */
    public static int textHeight(Context mContext, String string, int sizeInSP) {
        if (string != null && string.length() != 0) {
            TextPaint tvPaint;
            StaticLayout staticLayout;
            tvPaint = new TextPaint();
            tvPaint.setTextSize(sizeInSP);
            tvPaint.setColor(Color.BLACK);
            staticLayout = new StaticLayout(string, tvPaint, 300, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            return staticLayout.getHeight();
        } else {
            return 0;
        }
    }

}
