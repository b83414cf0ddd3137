/*
 * Shows the service check-in screen for one order. It has a list of check-in steps chosen from the
 * order type and carpool flag, an optional second list of carpool stop steps, and the history of
 * past check-ins grouped by day. onCreate reads the extras, starts an AMap location request whose
 * fix is pushed into the step adapters, builds the views and then loads the history from
 * signinFlowListApi. When a check-in succeeds, through signResultCallback from the adapters or
 * through onActivityResult with request code 232, the returned record goes to the top of today's
 * group and every history group is expanded again. signResultCallback also restarts location, with
 * a retry limit, when an adapter reports a location error.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.adapter.SignAdapter;
import com.lorrato.guide.adapter.SignRecordAdapter;
import com.lorrato.guide.model.SignFlow;
import com.lorrato.guide.model.SignNode;
import com.lorrato.guide.model.SignRecord;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.FixedExpanedableListView;
import com.lorrato.guide.widget.FixedListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySign extends BaseActivity {

    Handler mHandler = new Handler();

    // 定位相关
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private AMapLocation mMapLocation;

    /**
     * Order type label from the extras; getSignNodeByType compares it with the airport pickup and
     * drop-off labels.
     */
    private String type;

    TextView tvHelp;
    private String mId;
    private String mOrderId;
    private String mFirstSignTime;
    /**
     * Set in onCreate from the "date" extra, cut down to ten characters.
     */
    private String mTime;
    /**
     * Help page address read from the "help" key of the history response and opened by the help
     * button.
     */
    private String mURL;

    /**
     * Today's date as yyyy-MM-dd, set in initOther. New records are filed under a group whose date
     * equals this text, and the record adapter receives it too.
     */
    private String strDate;

    /**
     * When true, the main list gets the carpool steps and a second adapter with stop steps is
     * created.
     */
    private boolean carpool;

    private android.graphics.Bitmap mBitmap;
    private FixedListView mListSign;
    private FixedListView mListSignCommon;
    private FixedExpanedableListView mListSignRecord;
    private SignAdapter signAdapter;
    private SignRecordAdapter signFlowAdapter;
    /**
     * Null unless carpool, so each location update checks it before use.
     */
    private SignAdapter signCommonAdapter;
    /**
     * History groups, expected newest first. Each load replaces it, and the first local record
     * replaces it when it is empty; it reaches signFlowAdapter through setDates.
     */
    private List<SignFlow> mSignFlowsDatas;
    RelativeLayout layoutRecordList;
    RelativeLayout layoutNoRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign);
        mSignFlowsDatas = new ArrayList<>();

        // Requires a "date" extra, since the extras and the string are used without checks. The
        // three replacements turn a yyyy年MM月dd日 value into yyyy-MM-dd-, and substring keeps the
        // first ten characters, yyyy-MM-dd. A value shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        mTime = getIntent().getExtras().getString("date");
        mTime = mTime.replace("年", "-");
        mTime = mTime.replace("月", "-");
        mTime = mTime.replace("日", "-");
        mTime = mTime.substring(0, 10);

        // Location starts before the adapters exist. The listener uses signAdapter, so it relies
        // on the first good fix arriving after initView has run.
        getLocation();

        // Must run before initView, because getSignNodeByType reads type and carpool. initView
        // must in turn run before initData, whose callback uses the views and adapters it creates.
        getInstant();

        initView();

        initData(true);

    }

    private void getLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // Cache off and high accuracy, so the adapters get a fresh fix rather than a stored one.
        locationOption.setLocationCacheEnable(false);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only a fix with error code 0 is used. On any other code the client is left
                // running, so it keeps trying until a good fix arrives or finish stops it.
                if (aMapLocation.getErrorCode() == 0) {
                    signAdapter.setLocationInfo(aMapLocation);
                    if(signCommonAdapter != null) {//拼车
                        signCommonAdapter.setLocationInfo(aMapLocation);
                    }
                    // Stops after the first good fix; a later retry goes through
                    // signResultCallback.onLocationError.
                    locationClient.stopLocation();
                    mMapLocation = aMapLocation;
                }
            }
        });
        locationClient.startLocation();

    }

    @Override
    public void finish() {
        // Stops updates on any exit, including the action bar back button. The client itself is
        // released in onDestroy.
        locationClient.stopLocation();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        locationClient.onDestroy();
        super.onDestroy();
    }

    private void getInstant() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mId = bundle.getString("id");
                mOrderId = bundle.getString("orderid");
                type = bundle.getString("type");
                // Defaults to false when the extra is absent, which selects the non-carpool step
                // lists.
                carpool = bundle.getBoolean("carpool", false);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a check-in record returned by another screen; the merge below is the same as in
        // signResultCallback.onSuccess.
        if (requestCode == 232 && resultCode == RESULT_OK) {

            // The "node" extra holds a SignRecord as JSON; data must be non-null for a RESULT_OK
            // result with this code.
            String value = data.getStringExtra("node");

            Gson gson = new Gson();
            SignRecord record = gson.fromJson(value, new TypeToken<SignRecord>() {
            }.getType());

            if (mSignFlowsDatas != null && mSignFlowsDatas.size() != 0) {

                // Only the first group is compared with today. Example: groups [today with 2
                // records, earlier day] leave today with 3 records, the new one first. Groups
                // [earlier day] get a new today group inserted at index 0.
                if (mSignFlowsDatas.get(0).date.equals(strDate)) {
                    mSignFlowsDatas.get(0).list.add(0, record);
                } else {

                    SignFlow signFlow = new SignFlow();
                    signFlow.date = strDate;
                    signFlow.list = new ArrayList<>();
                    signFlow.list.add(0, record);
                    mSignFlowsDatas.add(0, signFlow);
                }
            } else {

                // With no history the no-record view was showing. A new list is built, and the
                // views switch to the record list.
                mSignFlowsDatas = new ArrayList<>();
                SignFlow signFlow = new SignFlow();
                signFlow.date = strDate;
                signFlow.list = new ArrayList<>();
                signFlow.list.add(record);
                mSignFlowsDatas.add(signFlow);

                layoutRecordList.setVisibility(View.VISIBLE);
                layoutNoRecord.setVisibility(View.GONE);
            }

            // setDates hands over the list, which may be a new one. The groups are then expanded
            // in code, because group clicks are consumed and never toggle them.
            signFlowAdapter.setDates(mSignFlowsDatas);
            for (int i = 0; i < signFlowAdapter.getGroupCount(); i++) {
                mListSignRecord.expandGroup(i);
            }
            Utils.showToast(this, "签到成功!");
        }
    }

    private void initActionBar() {
        this.findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivitySign.this.finish();
            }
        });
        // The help label is set here, but its click listener is attached only after the history
        // request succeeds.
        tvHelp = (TextView) this.findViewById(R.id.ab_customer);
        tvHelp.setText("帮助");
        ((TextView) this.findViewById(R.id.ab_title)).setText("服务签到");
    }

    private void initView() {
        initActionBar();
        initOther();
    }

    private void initOther() {
        layoutRecordList = (RelativeLayout) this.findViewById(R.id.layout_record);
        layoutNoRecord = (RelativeLayout) this.findViewById(R.id.layout_no_record);
        mListSign = (FixedListView) this.findViewById(R.id.list_sign);
        mListSignCommon = (FixedListView) this.findViewById(R.id.list_sign_common);
        mListSignRecord = (FixedExpanedableListView) this.findViewById(R.id.list_sign_record);

        List<SignNode> listData = getSignNodeByType(type);
        signAdapter = new SignAdapter(this, listData, mOrderId , signResultCallback);

        mListSign.setAdapter(signAdapter);

        // The carpool stop list has two fixed steps, shown in its own section made visible here.
        // The extra true argument is passed to SignAdapter as it stands.
        if(carpool){//拼车
            List<SignNode> listDataCommon = new ArrayList<>();
            listDataCommon.add(new SignNode("到达景点"));
            listDataCommon.add(new SignNode("离开景点"));
            this.findViewById(R.id.layout_common_sign_node).setVisibility(View.VISIBLE);
            signCommonAdapter = new SignAdapter(this, listDataCommon, mOrderId, true, signResultCallback);
            mListSignCommon.setAdapter(signCommonAdapter);
        }

        // strDate is compared with the date text of the first history group when filing new
        // records, so both must use the same form.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        strDate = formatter.format(curDate);

        signFlowAdapter = new SignRecordAdapter(mSignFlowsDatas, this, strDate);
        mListSignRecord.setAdapter(signFlowAdapter);
        // Returning true consumes group clicks, so groups stay as the expandGroup loops set them.
        mListSignRecord.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

    }



    /**
     * carpool overrides type. Otherwise 接机 (airport pickup) gives airport-to-hotel steps, 送机
     * (airport drop-off) gives hotel-to-airport steps, and any other value gives the four general
     * steps. A null type with carpool false throws NullPointerException.
     */
    private List<SignNode> getSignNodeByType(String type) {
        List<SignNode> list = new ArrayList<>();

        if(carpool){//拼车类型
            list.add(new SignNode("到达酒店"));
            list.add(new SignNode("乘客上车"));
            list.add(new SignNode("服务完成"));
        }else {

            if (type.equals("接机")) {
                list.add(new SignNode("到达机场"));
                list.add(new SignNode("乘客上车"));
                list.add(new SignNode("送达酒店"));
            } else if (type.equals("送机")) {
                list.add(new SignNode("到达酒店"));
                list.add(new SignNode("乘客上车"));
                list.add(new SignNode("送达机场"));
            } else {
                list.add(new SignNode("到达酒店"));
                list.add(new SignNode("乘客上车"));
                list.add(new SignNode("自定义签到"));
                list.add(new SignNode("服务完成"));
            }
        }
        return list;
    }

    /**
     * isFirst only decides whether the progress dialog is shown; onComplete dismisses it either
     * way.
     */
    private void initData(boolean isFirst) {
        if (isFirst) {
            Utils.showProgressDialog(this);
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("username", LorratoApplication.account.username);
        param.put("token", LorratoApplication.account.token);
        param.put("id", mId);
        // nonce is in the map only while the signature is computed. It is removed before sending,
        // so the request carries the signature but not the nonce. If signing throws, the request
        // goes out without a signature.
        param.put("nonce", LorratoApplication.account.nonce);
        try {
            param.put("signature", MD5.getSignatureByValue(param, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        param.remove("nonce");

        HttpRequests.getInstance().signinFlowListApi(this, param, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jobj = new JSONObject(json);
                    // "data" is read before "help", so a missing "help" key still leaves json
                    // holding the data. If the response is not valid JSON, the raw text reaches
                    // Gson unchanged, and a parse failure there shows the "no record" view.
                    json = jobj.getString("data");
                    mURL = jobj.getString("help");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Gson gson = new Gson();
                try {
                    mSignFlowsDatas = gson.fromJson(json, new TypeToken<List<SignFlow>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    mSignFlowsDatas = null;
                }


                // An empty or unreadable result skips setDates, so the adapter keeps its previous
                // data, and the no-record view is shown.
                if (mSignFlowsDatas != null && mSignFlowsDatas.size() != 0) {
                    signFlowAdapter.setDates(mSignFlowsDatas);
                    layoutRecordList.setVisibility(View.VISIBLE);
                    layoutNoRecord.setVisibility(View.GONE);
                } else {
                    layoutRecordList.setVisibility(View.GONE);
                    layoutNoRecord.setVisibility(View.VISIBLE);
                }
                for (int i = 0; i < signFlowAdapter.getGroupCount(); i++) {
                    mListSignRecord.expandGroup(i);
                }

                // Attached again on each successful load. It opens ActivityWebOthers with the
                // latest mURL, which stays null if the response never supplied "help".
                tvHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "签到帮助");
                        bundle.putString("url", mURL);
                        Utils.skipActivity(ActivitySign.this, ActivityWebOthers.class, bundle);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                // Shows the request's error message; the dialog is closed in onComplete.
                Utils.showToast(ActivitySign.this, msg);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivitySign.this);
            }
        });
    }

    /**
     * Initialised when the activity is constructed, before onCreate, so it exists when initOther
     * passes it to the adapters. The adapters call onStart and onComplete around their request,
     * onSuccess with the saved record as JSON, and onLocationError when they lack a usable
     * location.
     */
    SignAdapter.SignResultCallback signResultCallback = new SignAdapter.SignResultCallback() {
        // Counts consecutive failed fixes across calls. It is reset on success or when giving up.
        int times = 0;
        @Override
        public void onLocationError(SignAdapter.LocationListener1 onLocationSuccess) {
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    if (aMapLocation.getErrorCode() == 0) {
                        signAdapter.setLocationInfo(aMapLocation);
                        if(signCommonAdapter != null) {//拼车
                            signCommonAdapter.setLocationInfo(aMapLocation);
                        }
                        Utils.showToast(ActivitySign.this, "定位成功!");
                        times = 0;
                        locationClient.stopLocation();
                        Utils.dismissProgressDialog(ActivitySign.this);
                        onLocationSuccess.doit();
                    } else {
                        if(times>=9){
                            Utils.showToast(ActivitySign.this, "定位失败!错误码"+aMapLocation.getErrorCode()+":"+aMapLocation.getErrorInfo());
                            locationClient.stopLocation();
                            Utils.dismissProgressDialog(ActivitySign.this);
                            times=0;
                        }else{
                            times++;
                        }
                    }
                }
            });
            locationClient.startLocation();
            Utils.showProgressDialog(ActivitySign.this);
        }
        @Override
        public void onSuccess(String value) {
            // Same merge as onActivityResult. The record goes to the head of today's group, or a
            // new today group is prepended, or a new list is built when there was no history.
            Gson gson = new Gson();
            SignRecord record = gson.fromJson(value, new TypeToken<SignRecord>() {
            }.getType());


            if (mSignFlowsDatas != null && mSignFlowsDatas.size() != 0) {

                if (mSignFlowsDatas.get(0).date.equals(strDate)) {
                    mSignFlowsDatas.get(0).list.add(0, record);
                } else {

                    SignFlow signFlow = new SignFlow();
                    signFlow.date = strDate;
                    signFlow.list = new ArrayList<>();
                    signFlow.list.add(0, record);
                    mSignFlowsDatas.add(0, signFlow);
                }
            } else {

                mSignFlowsDatas = new ArrayList<>();
                SignFlow signFlow = new SignFlow();
                signFlow.date = strDate;
                signFlow.list = new ArrayList<>();
                signFlow.list.add(record);

                mSignFlowsDatas.add(signFlow);

                layoutRecordList.setVisibility(View.VISIBLE);
                layoutNoRecord.setVisibility(View.GONE);
            }

            signFlowAdapter.setDates(mSignFlowsDatas);
            for (int i = 0; i < signFlowAdapter.getGroupCount(); i++) {
                mListSignRecord.expandGroup(i);
            }
            Utils.showToast(ActivitySign.this, "签到成功!");
        }

        @Override
        public void onFailure(String errorMsg) {
            Utils.showToast(ActivitySign.this, errorMsg);
        }

        @Override
        public void onStart() {
            Utils.showProgressDialog(ActivitySign.this);
        }

        @Override
        public void onComplete() {
            Utils.dismissProgressDialog(ActivitySign.this);
        }
    };
}
