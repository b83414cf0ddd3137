/*
 * Lets the user record a sign-in at a named node for one order, using either the "arrive" or
 * "leave" shortcut or a typed name. onCreate reads the order id, starts a one-shot high-accuracy
 * AMap location fix into mMapLocation, and then wires up the views. A click chooses the node name.
 * If there is no usable fix, a dialog offers three choices: retry location (a shared counter
 * `times` limits the retries), sign in without a place after a confirmation, or open the system
 * location settings. signIn builds a signed parameter map, posts it, and on success hands the
 * server JSON back to the caller as the activity result.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;

/**
 * 类：ActivityUsualNode
 * 功能：常用签到节点
 */
public class ActivityUsualNode extends BaseActivity implements View.OnClickListener {
    private TextView mArrive;
    private TextView mLeave;
    private Button mSignIn;
    private EditText mNodeName;
    private String mOrderId;
    /**
     * The last successful fix. It stays null until a listener sees error code 0, and onClick reads
     * it to decide whether signIn may send coordinates.
     */
    private AMapLocation mMapLocation;
    /**
     * Created in getLocation and reused by the retry dialog, which swaps its listener and restarts
     * it; onDestroy releases it.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private boolean manual;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usual_node);
        // getArg runs first so that mOrderId is set before any signIn. The fix starts before the
        // views exist so it can arrive while the user is still typing.
        getArg();
        getLocation();
        initView();
    }

    /**
     * If there are no extras or no "orderid" key, mOrderId stays null and signIn puts null as
     * "ordid".
     */
    private void getArg(){
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mOrderId = bundle.getString("orderid");
            }
        }
    }

    private void initView(){
        initActionBar();
        initOther();
    }

    private void initOther(){
        mArrive = (TextView) findViewById(R.id.tv_arrive);
        mLeave = (TextView) findViewById(R.id.tv_leave);
        mSignIn = (Button) findViewById(R.id.btn_sign);
        mNodeName = (EditText) findViewById(R.id.ed_node_name);
        mArrive.setOnClickListener(this);
        mLeave.setOnClickListener(this);
        mSignIn.setOnClickListener(this);
        // Enables or disables the sign button as the typed node name changes.
        mNodeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, matching the trim check in onClick. Before
                // the first edit, the button keeps the clickable state that setOnClickListener
                // gave it, so onClick still has to reject empty names.
                if (s.toString().trim().length() == 0){
                    mSignIn.setClickable(false);
                    mSignIn.setBackgroundResource(R.drawable.bg_sign_unclickable);
                    mSignIn.setTextColor(getResources().getColor(R.color.text_color_gray));
                }else{
                    mSignIn.setClickable(true);
                    mSignIn.setBackgroundResource(R.drawable.bg_sign_item_unselect);
                    mSignIn.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });
    }

    /**
     * The back button finishes the activity, the customer button is hidden but still takes up
     * space, and the title is set.
     */
    private void initActionBar(){
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.ab_title)).setText("常用签到节点");
    }

    private void getLocation(){
        locationClient = new AMapLocationClient(getApplicationContext());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only error code 0 counts as a fix. Stopping right away keeps mMapLocation from
                // being overwritten. After a failed callback the client keeps running and
                // mMapLocation keeps its old value.
                if(aMapLocation.getErrorCode() == 0){
                    locationClient.stopLocation();
                    mMapLocation = aMapLocation;
                }
            }
        });
        locationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        // locationClient is always created in onCreate, so it is non-null here.
        locationClient.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Starts empty, so a click from any other view id falls into the empty-name toast.
        String nodeName = "";
        switch (v.getId()){
            case R.id.tv_arrive:
                nodeName = "到达景点";
                break;
            case R.id.tv_leave:
                nodeName = "离开景点";
                break;
            case R.id.btn_sign:
                // Only the check trims the typed name; the name is sent as typed, spaces included.
                nodeName = mNodeName.getText().toString();
                break;
        }
        //名称为空
        if (nodeName.trim().equals("")){
            // An empty name stops the sign-in before any location check.
            Utils.showToast(this,"节点名称不能为空");
        //定位失败
        }else if(mMapLocation == null || mMapLocation.getErrorCode() != 0){
            // The anonymous listeners below can only capture a final copy of nodeName.
            final String savedNodeName = nodeName;
            Utils.showDialog(this, "提高蜜柚接单定位的精准度", "\"蜜柚接单不能确定您的位置，您可以通过一下操作提高微信的定位精准度\\n" +
                            "在位置设置中打开GPS和无线网络在网络信号好的环境尝试使用\"","重新定位","继续签到", "设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Replaces the listener set in getLocation. Each failed callback
                            // increments `times`. A failure that arrives while `times` is 9 (the
                            // tenth in a row) shows the error code, stops location and resets the
                            // counter, and a success also resets it.
                            locationClient.setLocationListener(new AMapLocationListener() {
                                @Override
                                public void onLocationChanged(AMapLocation aMapLocation) {
                                    if(aMapLocation.getErrorCode() == 0){
                                        Utils.showToast(ActivityUsualNode.this,"定位成功!");
                                        times = 0;
                                        locationClient.stopLocation();
                                        mMapLocation = aMapLocation;
                                        Utils.dismissProgressDialog(ActivityUsualNode.this);
                                    }else{
                                        if(times >= 9){
                                            Utils.showToast(ActivityUsualNode.this,"定位失败!错误码"+aMapLocation.getErrorCode()+":"+aMapLocation.getErrorInfo());
                                            locationClient.stopLocation();
                                            Utils.dismissProgressDialog(ActivityUsualNode.this);
                                            times = 0;
                                        }else{
                                            times++;
                                        }
                                    }
                                }
                            });
                            // A successful retry only stores the fix; the user must tap again to
                            // sign in.
                            locationClient.startLocation();

                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A second confirmation is needed before signing in with no place;
                            // confirming calls signIn with noPlace true.
                            Utils.showDialog(ActivityUsualNode.this,"提示","未能获得您的地理位置,如果产生纠纷,将无法提供证据,是否继续签到","确定","取消",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            signIn(savedNodeName,true);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system location settings with request code 0.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                        }
                    });
        }else{
            // The name is non-empty and the fix is good, so signIn sends the real coordinates.
            signIn(nodeName, false);
        }
    }

    /**
     * Shared by every retry from the dialog; it is reset on success or after giving up.
     */
    int times = 0;

    /**
     * 签到
     * @param nodeName  节点名称
     * @param noPlace   未获得地址时为true
     */
    private void signIn(String nodeName, boolean noPlace){
        // Every value is a String because the map feeds both the signature and the request.
        HashMap<String, String> signInParam = new HashMap<>();
        signInParam.put("username", LorratoApplication.account.username);
        signInParam.put("token", LorratoApplication.account.token);
        signInParam.put("ordid", mOrderId);
        signInParam.put("name", nodeName);
        // With no place, all four location fields are sent as "0".
        if(noPlace) {
            signInParam.put("longitude", "0");
            signInParam.put("latitude", "0");
            signInParam.put("address", "0");
            signInParam.put("precision", "0");
        }else{
            // The `+""` turns each value into a String. A null address becomes the text "null".
            signInParam.put("longitude", mMapLocation.getLongitude()+"");
            signInParam.put("latitude", mMapLocation.getLatitude()+"");
            signInParam.put("address", mMapLocation.getAddress()+"");
            signInParam.put("precision", mMapLocation.getAccuracy()+"");
        }
        signInParam.put("ifsync", "0");
        // The nonce is present only while the signature is computed and is removed before sending.
        // If an IOException occurs, the map goes out without "signature".
        signInParam.put("nonce", LorratoApplication.account.nonce);
        try {
            signInParam.put("signature", MD5.getSignatureByValue(signInParam, ""));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        signInParam.remove("nonce");
        // On success the server JSON goes back as the "node" extra with RESULT_OK and the activity
        // closes. On failure the message is shown in a toast and the user stays on this screen.
        HttpRequests.getInstance().signInApi(this, signInParam, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Utils.showToast(ActivityUsualNode.this, "签到成功!");
                Intent intent = new Intent();
                intent.putExtra("node", json);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(ActivityUsualNode.this, msg);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
