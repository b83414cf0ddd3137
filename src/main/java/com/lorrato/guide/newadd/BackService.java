/*
 * Runs a foreground service that keeps uploading the last good AMap location fix for each order in
 * the SignCacheUtils check-sign list. On API 26 and above, onCreate posts the notification,
 * registers the order callback, starts a continuous location client and posts the runnable. The
 * runnable only sends msg_request to the handler, which uploads for every listed order, restarts
 * the client if it is missing, ensures a wake lock and reschedules itself 5 s later. The location
 * listener writes mMapLocation and each upload reads it, so nothing is sent before the first
 * successful fix.
 */
package com.lorrato.guide.newadd;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;

import java.util.List;
import java.util.Map;

/**
 * Foreground service that, every 5 seconds, uploads the latest location fix once for each order in
 * the SignCacheUtils check-sign list. A tick starts the location client only when none was made.
 */
public class BackService extends Service {
    /**
     * Compared against the Intent action in onStartCommand to choose between the start and stop
     * branches.
     */
    public static final String STARTFOREGROUND_ACTION = "200";
    public static final String STOPFOREGROUND_ACTION = "201";
    /**
     * Sent by the runnable, matched in handleMessage and removed again in onDestroy to end the
     * loop.
     */
    private static final int msg_request = 100;
    private String tag=BackService.class.getSimpleName();
    Notification notification = null;
    NotificationManager manager = null;
    String CHANNEL_ID="1001";
    /**
     * onCreate and onStartCommand both pass this same id to startForeground, so the second call
     * updates the one notification instead of adding another.
     */
    int NotificationId=1;
    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;

    /**
     * Registered with SignCacheUtils in onCreate: start forces an immediate tick for a listed
     * order, and stop removes that order from the list.
     */
    SignCacheUtils.OnCallBackClick onCallBackClick=new SignCacheUtils.OnCallBackClick() {
        @Override
        public void start(String str) {
            List<CheckSign> list = SignCacheUtils.getInstance().getCheckSignList();

            for (CheckSign checkSign : list) {
                if (checkSign.mOrderId.equals(str)) {
                    // The pending delayed post is dropped before the immediate one, so only one
                    // tick chain runs; the tick reschedules itself.
                    handler.removeCallbacks(runnable);
                    handler.post(runnable);
                    break;
                }
            }
        }

        @Override
        public void stop(String str) {
            List<CheckSign> list = SignCacheUtils.getInstance().getCheckSignList();

            for (CheckSign checkSign : list) {
                if (checkSign.mOrderId.equals(str)) {
                    // The loop breaks right after the removal, so the iterator never advances over
                    // the changed list and only the first match is removed.
                    SignCacheUtils.getInstance().removeCheckSign(checkSign);
                    break;
                }
            }
        }

        @Override
        public void stopService() {

        }
    };
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(tag, "TestService -> onStartCommand, startId: " + startId + ", Thread ID: " + Thread.currentThread().getId());
        // A null intent, which START_STICKY restarts deliver, matches neither branch and only
        // returns.
        if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(STARTFOREGROUND_ACTION)){
            Log.i(tag, "Received Start Foreground Intent ");
            pm = (PowerManager) getSystemService(POWER_SERVICE);
            // Every start action creates and acquires a new lock into this field, releasing any
            // earlier one first. onDestroy releases whatever lock the field holds at that point.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
            if (null != wakeLock){
                wakeLock.acquire();
                // The notification is reused when onCreate has already built it.
                if(notification==null){
                    // 新建一个Channel对象，传入 Channel ID、名称和重要性级别
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "system", NotificationManager.IMPORTANCE_HIGH);
                    manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // 在 NotificationManager 中创建该通知渠道
                    manager.createNotificationChannel(notificationChannel);
                    notification = new Notification.Builder(this.getApplicationContext(), CHANNEL_ID)
                            .build();
                }
                startForeground(NotificationId, notification);
            }
        }else if(intent!=null&&intent.getAction()!=null&&intent.getAction().equals(STOPFOREGROUND_ACTION)){
            Log.i(tag, "Received Stop Foreground Intent");
            // Removes the notification and stops the service, which leads to onDestroy and ends
            // the tick loop.
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(tag,"-------onCreate-----");

        // Callback registration, location and the tick loop all start only on API 26+; on older
        // versions onCreate only logs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(notification==null){
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "system", NotificationManager.IMPORTANCE_HIGH);

                manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // 在 NotificationManager 中创建该通知渠道
                manager.createNotificationChannel(notificationChannel);
                notification = new Notification.Builder(this.getApplicationContext(), CHANNEL_ID)
                        .build();
            }
            startForeground(NotificationId, notification);
            SignCacheUtils.getInstance().setOnCallBackClick(onCallBackClick);
            // If the client cannot be built, locationClient stays null and every tick retries
            // getLocation.
            try {
                getLocation(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.post(runnable);
            LorratoApplication.runService=true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != wakeLock){
            wakeLock.release();
        }
        try {
            LorratoApplication.runService=false;
            Log.e(tag,"-------onDestroy-----");
            if(null != locationClient){
                locationClient.stopLocation();
                locationClient.onDestroy();
            }
            // The handler lives on the main looper, so both the queued runnable and any pending
            // msg_request must be removed, or ticks would keep running after destroy.
            handler.removeCallbacks(runnable);
            handler.removeMessages(msg_request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Does no work itself: it only enqueues msg_request, so every tick runs inside handleMessage.
     */
    Runnable runnable =new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(msg_request);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so ticks
     * run on the main thread. For example, a tick at t=0 uploads and queues the next one for t=5
     * s.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case msg_request:
                    Log.e(tag,"-------msg_request-----");
                    List<CheckSign> list = SignCacheUtils.getInstance().getCheckSignList();

                    // All orders share one fix: with three listed orders, one tick sends three
                    // requests that carry the same mMapLocation.
                    for (CheckSign checkSign : list) {
                        toRequest(checkSign.mOrderId, checkSign.id);
                    }
                    try {
                        // The client keeps reporting every 2 s; a tick starts one only when
                        // onCreate could not make it.
                        if (locationClient == null) {
                            getLocation(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A lock is created here only if onStartCommand never made one; an existing
                    // lock is kept as it is.
                    if (null == wakeLock){
                        pm = (PowerManager) getSystemService(POWER_SERVICE);
                        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
                        wakeLock.acquire();
                    }
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable,5000);
                    break;
            }
        }
    };

    /**
     * Only orderId reaches the upload; id is not used.
     */
    private void toRequest(String orderId,String id) {
        getDriverLocation(orderId);

    }

    /**
     * Updated only by successful fixes, so a failed fix leaves the previous location in place for
     * the next uploads.
     */
    private AMapLocation mMapLocation;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     *开始定位
     */
    private void getLocation(boolean gpsFirst) throws Exception {

        // The previous client is stopped and destroyed before its reference is overwritten.
        if(locationClient!=null){
            locationClient.stopLocation();
            locationClient.onDestroy();
        }

        // The privacy flags are set before the client is constructed.
        AMapLocationClient.updatePrivacyShow(this, true, true);
        AMapLocationClient.updatePrivacyAgree(this, true);
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();

        // 关闭缓存机制
        locationOption.setLocationCacheEnable(false);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位间隔(毫秒)
        locationOption.setInterval(2000);
        //设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(gpsFirst);
        //设置gps定位超时时间
        locationOption.setGpsFirstTimeout(30000);
        // 设置是否使用传感器
        locationOption.setSensorEnable(true);
        // 设置是否只定位一次
        locationOption.setOnceLocation(false);
        // 设置是否开启wifi扫描
        locationOption.setWifiScan(true);
        // 设置网络请求超时时间
        locationOption.setHttpTimeOut(30000);

        locationClient.setLocationOption(locationOption);

        // 设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                Log.e(tag, "---onLocationChanged----Code:" + aMapLocation.getErrorCode());
                // An error code of 0 marks a usable fix; any other code is only logged.
                if (aMapLocation.getErrorCode() == 0) {
                    mMapLocation = aMapLocation;
                    Log.e(tag, "---onLocationChanged----getLatitude:" + aMapLocation.getLatitude());
                    Log.e(tag, "---onLocationChanged----getLongitude:" + aMapLocation.getLongitude());
                    Log.e(tag, "---onLocationChanged----getAltitude:" + aMapLocation.getAltitude());
                    Log.e(tag, "---onLocationChanged----getSpeed:" + aMapLocation.getSpeed());
                    Log.e(tag, "---onLocationChanged----getAccuracy:" + aMapLocation.getAccuracy());
                    Log.e(tag, "---onLocationChanged----getBearing:" + aMapLocation.getBearing());
                }
            }
        });
        // The option makes the client report continuously, every 2 s, until it is stopped.
        locationClient.startLocation();
    }

    /**
     * 司机上传定位信息
     */
    private void getDriverLocation(String orderId) {
        Log.e(tag,"--getDriverLocation----");
        // Returns without sending until the listener has stored the first good fix.
        if(mMapLocation==null)
            return;
        Map<String, String> params = PublicParams.getDriverLocation(LorratoApplication.account, orderId, mMapLocation);
        // The success callback only logs and failures are ignored; the next 5 s tick sends the
        // order again with whatever fix is current.
        HttpRequests.getInstance().getDriverLocation(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Log.e(tag,"--getDriverLocation-onSuccess----json:"+json);
            }
            @Override
            public void onComplete() {
            }
            @Override
            public void onFailure(String json) {
            }
        });
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.e(tag,"--onTaskRemoved-"  );
    }
}
