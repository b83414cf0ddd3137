/*
 * Shows a service's sign-in points for one order and keeps a continuous high-accuracy location fix
 * for signing at them. onCreate reads the intent extras, starts location, builds the views and
 * loads the list, and that order matters because initData needs mId, signType, sign_list and
 * tvHelp to be set. Each load signs its parameters, builds a new SignNodeAdapter with the latest
 * fix, and for airport transfer types keeps SignCacheUtils' records in step with the server's
 * recording state. SignNodeAdapter reports back through signResultCallback, and photo sign-ins
 * return through SingnParams, which onResume checks. mMapLocation, locationClient and the two
 * listeners are shared by the location callbacks, the retry path and the driver-location report.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.adapter.SignAdapter;
import com.lorrato.guide.adapter.SignNodeAdapter;
import com.lorrato.guide.model.SignNode;
import com.lorrato.guide.model.SignRecord;
import com.lorrato.guide.model.SigninPointList;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.newadd.CheckSign;
import com.lorrato.guide.newadd.CustomMsgDialog;
import com.lorrato.guide.newadd.PublicParams;
import com.lorrato.guide.newadd.SignCacheUtils;
import com.lorrato.guide.newadd.SingnParams;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到
 */
public class ActivityNewSign extends BaseActivity {


    /**
     * Log tag used by every Log call in this class.
     */
    private static final String tag="ActivitySign";
    private boolean carpool;
    private Bitmap mBitmap;
    private String mId;
    private String mOrderId;
    private String mTime;
    private SignNodeAdapter signNodeAdapter;
    private SigninPointList signinPointList;
    private String type;
    private String mURL;
    private String signType;
    /**
     * Latest successful fix; null until the first success, and read by initData and
     * getDriverLocation.
     */
    private AMapLocation mMapLocation;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private boolean isLocationSuccess=false;
    /**
     * The continuous listener installed by getLocation, kept so that the retry path in
     * onLocationError can reinstall it.
     */
    private AMapLocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_sign);
        // Clears any sign-in result JSON left in the shared singleton, so onResume does not
        // refresh for an old result.
        SingnParams.getInstance().setJsonStr("");
        SignCacheUtils.getInstance().setOnBackListener(onBackListener);
        SignCacheUtils.getInstance().initSingList();
        // Precondition: the intent must carry extras with a "date" string, otherwise this throws.
        mTime = getIntent().getExtras().getString("date");
        mTime = mTime.replace("年", "-");
        mTime = mTime.replace("月", "-");
        mTime = mTime.replace("日", "-");
        // A value shaped like yyyy年MM月dd日 becomes yyyy-MM-dd- after the three replacements, and
        // the first ten characters keep yyyy-MM-dd; a shorter string makes substring throw.
        mTime = mTime.substring(0, 10);
        try {
            // getLocation is declared to throw, so a failure is printed and the screen still
            // loads; locationClient may then stay null, which onLocationError checks for.
            getLocation();
        }catch (Exception e){
            e.printStackTrace();
        }

        getInstant();
        initView();
        initData(true);
    }



    /**
     * Builds one AMap client that reports every two seconds without cached fixes, waits up to 30
     * seconds for GPS on the first fix, and starts it at once.
     */
    private void getLocation() throws Exception{
        // The AMap SDK requires the privacy show and agree flags to be set before an
        // AMapLocationClient is constructed.
        AMapLocationClient.updatePrivacyShow(this,true,true);
        AMapLocationClient.updatePrivacyAgree(this,true);

        //构造定位客户端类实例
        locationClient=new AMapLocationClient(this);
        //初始化定位参数
        locationOption=new AMapLocationClientOption();
        //关闭定位缓存
        locationOption.setLocationCacheEnable(false);
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔为2秒钟
        locationOption.setInterval(2000);
        // 设置首次定位是否等待wifi/GPS信息返回，默认值：false。如果设置为true， 会影响首次定位的时长。
        locationOption.setGpsFirst(true);
        //设置GPS优先定位的超时时间 (单位: ms)
        locationOption.setGpsFirstTimeout(30000);
        // 设置是否开启传感器辅助定位 。默认：true 开启。注意: 开启传感器可能导致车在隧道口，室内外交接处，被周边车流干扰引起速度不能及时降为0。
        locationOption.setSensorEnable(true);

        //持续定位
        locationOption.setOnceLocation(false);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //设置定位监听对象
        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Every callback is logged, including failures; only successes change state.
                Log.e(tag, "---onLocationChanged----Code:" + aMapLocation.getErrorCode());
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    mMapLocation=aMapLocation;
                    // isLocationSuccess is set back to false on the next line and is not set to
                    // true anywhere in this class, so the adapter receives every successful fix
                    // once both it and the list exist.
                    if(!isLocationSuccess) {
                        if (signNodeAdapter != null && signinPointList != null) {
                            signNodeAdapter.setLocationInfo(mMapLocation);
                        }
                    }
                    isLocationSuccess=false;
                    Log.e(tag, "---onLocationChanged----getLatitude:" + aMapLocation.getLatitude());
                    Log.e(tag, "---onLocationChanged----getLongitude:" + aMapLocation.getLongitude());
                    Log.e(tag, "---onLocationChanged----getAltitude:" + aMapLocation.getAltitude());
                    Log.e(tag, "---onLocationChanged----getSpeed:" + aMapLocation.getSpeed());
                    Log.e(tag, "---onLocationChanged----getAccuracy:" + aMapLocation.getAccuracy());
                    Log.e(tag, "---onLocationChanged----getBearing:" + aMapLocation.getBearing());
                }
            }
        };
        locationClient.setLocationListener(locationListener);


        //启动定位客户端定位
        locationClient.startLocation();

    }

    /**
     * Location stops on finish, so it ends even before onDestroy runs; onDestroy then releases the
     * client.
     */
    @Override
    public void finish() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        super.finish();
    }

    /**
     * Copies the order id, sign id, service type and carpool flag from the extras; if the intent
     * or its extras are missing, these fields stay null or false.
     */
    private void getInstant() {
        Intent inte = getIntent();
        if (inte != null) {
            Bundle ble = inte.getExtras();
            if (ble != null) {
                mId = ble.getString("id");
                mOrderId = ble.getString("orderid");
                type = ble.getString("type");
                carpool = ble.getBoolean("carpool", false);
            }
        }

        // signType drives the airport transfer branch in initData and is passed to every
        // SignNodeAdapter.
        signType=type;
        Log.e(tag, "-------------signType:"+signType+"---type:"+type);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 232 refreshes the list; the returned node is parsed but
        // the refresh reloads everything from the server.
        if (requestCode == 232 && resultCode == Activity.RESULT_OK) {
            String node=data.getStringExtra("node");
            Gson gson=new Gson();
            SignRecord signRecord= gson.fromJson(node,new TypeToken<SignRecord>() {
            }.getType());
            initData(true);//刷新列表
            Utils.showToast(ActivityNewSign.this, "签到成功!");
        }
    }

    /**
     * Handed to each SignNodeAdapter, which reports the progress and outcome of a sign-in through
     * it.
     */
    SignAdapter.SignResultCallback signResultCallback = new SignAdapter.SignResultCallback() {

        @Override
        public void onStart(boolean isToPhoto) {
            // Photo sign-ins go to ActivitySingnPhoto, which leaves its result JSON in SingnParams
            // for onResume to pick up; other sign-ins only show a progress dialog until
            // onComplete.
            if (isToPhoto) {
                Intent intent = new Intent(ActivityNewSign.this, ActivitySingnPhoto.class);
                startActivity(intent);
            } else
                Utils.showProgressDialog(ActivityNewSign.this);
        }

        @Override
        public void onComplete() {
            Utils.dismissProgressDialog(ActivityNewSign.this);

        }

        @Override
        public void onSuccess(String result) {
            // Reloads the list so the signed node shows its new state, then clears the shared JSON
            // so onResume does not reload a second time.
            initData(true);//刷新列表
            SingnParams.getInstance().setJsonStr("");
        }

        @Override
        public void onFailure(String msg) {
            Utils.showToast(ActivityNewSign.this, msg);
        }

        // Counts consecutive failed fixes during a retry; it belongs to the callback object, so it
        // lasts across calls to onLocationError.
        int times=0;
        @Override
        public void onLocationError(SignAdapter.LocationListener1 onLocationSuccess) {
            if (locationClient == null) {
                Utils.showToast(ActivityNewSign.this, "定位失败!");
                return;
            }
            // This replaces the listener set in getLocation until the retry ends, when it is set
            // back and location restarts.
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation loc) {
                    if (loc.getErrorCode() == 0) {
                        mMapLocation = loc;
                        signNodeAdapter.setLocationInfo(loc);
                        Utils.showToast(ActivityNewSign.this,"定位成功!");
                        //停止定位
                        locationClient.stopLocation();
                        locationClient.setLocationListener(locationListener);
                        locationClient.startLocation();
                        Utils.dismissProgressDialog(ActivityNewSign.this);
                        // Runs the sign-in step that the adapter held back while it had no
                        // location.
                        onLocationSuccess.doit();
                    }else{

                        // times starts at 0 and is raised by each of the first nine failures, so
                        // the tenth consecutive failure gives up, shows the SDK error code and
                        // text, and resets the counter.
                        if(times>=9){
                            Utils.showToast(ActivityNewSign.this,"定位失败!错误码"+loc.getErrorCode()+":"+loc.getErrorInfo());
                            locationClient.stopLocation();
                            locationClient.setLocationListener(locationListener);
                            locationClient.startLocation();
                            Utils.dismissProgressDialog(ActivityNewSign.this);
                            times=0;
                        }else{
                            times++;
                        }

                    }

                }
            });
            locationClient.startLocation();
            // The dialog stays up until a fix arrives or the retry gives up, since both paths
            // dismiss it.
            Utils.showProgressDialog(ActivityNewSign.this);
        }
    };



    private static final int msg_update = 1000;
    private static final int msg_location = 102;
    String continue_recording = "";
    private String strDate;


    List<SignNode> listDataCommon = new ArrayList<>();
    private String start = "我已出发";
    private String end = "服务已完成";

    private RecyclerView sign_list;
    /**
     * Each msg_update cancels any pending runnable and posts one five seconds later, and the
     * runnable sends msg_update again, so a single five-second loop runs; a post from onResume
     * restarts the loop and does not add a second one.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == msg_update) {
                mHandler.removeCallbacks(runnable);
                mHandler.postDelayed(runnable, 5000);
            }
        }
    };



    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(msg_update);
        }
    };
    /**
     * SignCacheUtils calls these when track recording ends or begins; start also keeps the screen
     * on, and a failure there is printed so the dialog still shows.
     */
    SignCacheUtils.OnBackListener onBackListener = new SignCacheUtils.OnBackListener() {
        @Override
        public void stop() {
            showDialog(true);
        }

        @Override
        public void start() {
            try {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } catch (Exception e) {
                e.printStackTrace();
            }
            showDialog(false);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A non-empty JSON means ActivitySingnPhoto completed a sign-in while this screen was in
        // the background.
        if(!TextUtils.isEmpty(SingnParams.getInstance().getJsonStr())){
            signSuccess();
        }

        //有签到记录时保持屏幕常亮
        if (SignCacheUtils.getInstance().getCheckSignList().size() > 0) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Starts or restarts the five-second handler loop, which onDestroy clears.
        mHandler.post(runnable);
    }

    private void signSuccess() {
        initData(true);
        // Clearing the JSON makes sure the same result triggers only one reload.
        SingnParams.getInstance().setJsonStr("");
    }


    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // tvHelp gets its click handler only in initData, once the help URL has arrived.
        tvHelp = (TextView) findViewById(R.id.ab_customer);
        tvHelp.setText("帮助");
        ((TextView) findViewById(R.id.ab_title)).setText("服务签到");
        findViewById(R.id.ab_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initView() {
        initActionBar();
        initOther();
    }

    TextView tvHelp;

    private void initOther() {
        sign_list = (RecyclerView) findViewById(R.id.sign_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        sign_list.setLayoutManager(manager);
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // strDate holds today's date in the same yyyy-MM-dd form that mTime is reduced to.
        strDate = simpleDateFormat.format(currentDate);


    }


    /**
     * Sends a signed request for the sign-in point list; on success it updates mURL and
     * continue_recording, syncs recording records for airport transfers, and replaces the adapter.
     * Failures only show the server message.
     */
    private void initData(boolean isLoading) {
        if (isLoading)
            Utils.showProgressDialog(this);
        HashMap<String, String> param = new HashMap<>();
        param.put("username", LorratoApplication.account.username);
        param.put("token", LorratoApplication.account.token);
        param.put("id", mId);
        param.put("nonce", LorratoApplication.account.nonce);
        param.put("appSystem", "android");
        param.put("appSystem", "android");
        try {
            param.put("appVersion", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
            // If the package lookup throws, a fixed version string is sent so the parameter is
            // never missing.
            param.put("appVersion", "5.2.5");

        }
        try {
            // The signature is computed from the map while it still contains nonce, and nonce is
            // removed afterwards so it is not sent itself.
            String signature = MD5.getSignatureByValue(param, "");
            param.put("signature", signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        param.remove("nonce");
        HttpRequests.getInstance().signinFlowListApi(this, param, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Gson gson = new Gson();
                signinPointList = gson.fromJson(json, SigninPointList.class);

                mURL = signinPointList.getHelp();
                continue_recording = signinPointList.getContinueRecording() + "";

                //接送机 上报司机位置
                if (!TextUtils.isEmpty(signType) && (signType.equals("接机") ||
                        signType.equals("送机") || signType.equals("接送机"))) { //接机,送机,接送机
                    // If the server state is not running, the record for this order and node is
                    // dropped; otherwise the record is added and the driver location is reported
                    // first when the service is not running or the record is new.
                    if (!SignCacheUtils.getInstance().isRun(continue_recording)) { //不是运行中的状态

                        SignCacheUtils.getInstance().removeCheckSign(new CheckSign(mOrderId, mId, continue_recording));

                    } else {

                        //当服务正在执行中才需要一直获取司机位置
                        if (!LorratoApplication.runService || !SignCacheUtils.getInstance().isExist(new CheckSign(mOrderId, mId, continue_recording))) {
                            getDriverLocation(mOrderId);
                        }
                        SignCacheUtils.getInstance().addCheckSign(new CheckSign(mOrderId, mId, continue_recording));

                    }
                }

                // A new adapter is built on each load with the latest fix, which may still be
                // null; the location listener pushes later fixes into it.
                signNodeAdapter = new SignNodeAdapter(mMapLocation,mOrderId, signResultCallback, signType,mId);


                signNodeAdapter.setNewData(signinPointList.getData());

                sign_list.setAdapter(signNodeAdapter);
                sign_list.setVisibility(View.GONE);
                sign_list.setVisibility(View.VISIBLE);
                // The help link opens only after a load succeeds, because mURL comes from the
                // response.
                tvHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "签到帮助");
                        bundle.putString("url", mURL);
                        Utils.skipActivity(ActivityNewSign.this, ActivityWebOthers.class, bundle);

                    }
                });
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivityNewSign.this);

            }

            @Override
            public void onFailure(String err) {
                Utils.showToast(ActivityNewSign.this, err);
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending five-second runnable and messages so the loop does not outlive the
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
    }

    /**
     * Shows the recording ended message when isStop is true, otherwise the recording start notice;
     * any exception from building or showing the dialog is printed and ignored.
     */
    private void showDialog(boolean isStop) {
        try {
            CustomMsgDialog dialog = new CustomMsgDialog(this);
            if (isStop)
                dialog.setMsg("本次行程已经结束，行车轨迹记录已结束，感谢您的支持，谢谢");
            else
                dialog.setMsg("尊敬的司导，我们将开始记录您的行车轨迹，请不要关闭APP，并保持在前台打开状态，谢谢");
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除订单的签到记录
     */
    public void clearRecord() {
        // Orders already in the static list are skipped, so no request is sent for them.
        if (ordersList.contains(mOrderId)) {
            return;
        }
        // Signed the same way as initData, with ordid in place of id; the response and any error
        // are ignored.
        HashMap<String, String> param = new HashMap<>();
        param.put("username", LorratoApplication.account.username);
        param.put("token", LorratoApplication.account.token);
        param.put("ordid", mOrderId);
        param.put("nonce", LorratoApplication.account.nonce);
        try {
            String signature = MD5.getSignatureByValue(param, "");
            param.put("signature", signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        param.remove("nonce");
        HttpRequests.getInstance().clearsignin(this, param, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onFailure(String err) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Static, so one list is shared by every instance for the life of the process; this class only
     * reads it.
     */
    public  static List<String> ordersList = new ArrayList<>();

    /**
     * Sends a signed request for the order's driver location list; the callbacks do nothing, so
     * the result is not used here.
     */
    public void driverlocationlist() {
        HashMap<String, String> param = new HashMap<>();
        param.put("username", LorratoApplication.account.username);
        param.put("token", LorratoApplication.account.token);
        param.put("ordid", mOrderId);
        param.put("nonce", LorratoApplication.account.nonce);
        try {
            String signature = MD5.getSignatureByValue(param, "");
            param.put("signature", signature);
        } catch (IOException e) {
            e.printStackTrace();
        }
        param.remove("nonce");
        HttpRequests.getInstance().driverlocationlist(this, param, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onFailure(String err) {
            }
        });
    }

    /**
     * Reports the current fix for the order; it returns without a request when no fix has arrived
     * yet, and the response is only logged.
     */
    private void getDriverLocation(String orderId) {
        Log.e(tag,"--getDriverLocation----");
        if(mMapLocation==null)
            return;

        // PublicParams builds the request from the account, the order id and the fix.
        Map<String, String> param = PublicParams.getDriverLocation(LorratoApplication.account,orderId,mMapLocation);

        HttpRequests.getInstance().getDriverLocation(this, param, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String s) {
                Log.e(tag,"--getDriverLocation-onSuccess----"+"json:"+s);

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFailure(String s) {

            }
        });


    }


}
