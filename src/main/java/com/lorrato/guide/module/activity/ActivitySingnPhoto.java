/*
 * Takes the photo for a photo sign-in and submits it. On creation it clears old watermark data
 * and, when SingnParams holds a fix, fetches the server time and place to build the watermark and
 * its text. The picker is opened with that text and returns an image URL, which is stored in
 * SingnParams. Confirm sends SingnParams' parameters, and on success it leaves the response JSON
 * in SingnParams so that ActivityNewSign reloads when it resumes.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.lorrato.guide.R;
import com.lorrato.guide.model.LocationAddressTime;
import com.lorrato.guide.model.WatermarkData;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.newadd.SingnParams;
import com.lorrato.guide.util.Utils;

import org.json.JSONObject;

public class ActivitySingnPhoto extends BaseActivity {

    private LocationAddressTime locationAddressTime;
    /**
     * Empty until the picker returns a URL, and confirm refuses to submit while it is empty.
     */
    String imgUrl = "";


    /**
     * Filled from the time in the location response; if the picker opens before that response
     * arrives, it gets an empty text.
     */
    private String watermarkText="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sing_photo);

        // Clears watermark data from an earlier sign-in, so only this screen's response can supply
        // it.
        SingnParams.getInstance().setWatermarkData(null);


        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCarBaoxian = (ImageView) findViewById(R.id.car_baoxian);
        mCarBaoxian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySingnPhoto.this, ActivityChoosePic.class);
                intent.putExtra("key_watermark", true);
                intent.putExtra("key_watermark_text",watermarkText);
                // Request code 1005 is matched in onActivityResult.
                startActivityForResult(intent, 1005);

            }
        });

        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(view -> {
            if(TextUtils.isEmpty(imgUrl)){
                Utils.showToast(ActivitySingnPhoto.this, "请上传照片!");
                return;
            }
            signInApi();
        });

        getLocationAddress();


    }

    /**
     * Submits the shared sign-in parameters; the progress dialog is closed in onSuccess and
     * onFailure, not in onComplete.
     */
    public void signInApi() {
        Utils.showProgressDialog(this);
        HttpRequests.getInstance().signInApi(this, SingnParams.getInstance().getParam(), new HttpRequests.RequestCallBack() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(String json) {
                // The stored JSON is the signal that ActivityNewSign.onResume uses to reload its
                // list and then clear.
                SingnParams.getInstance().setJsonStr(json);
                Utils.dismissProgressDialog(ActivitySingnPhoto.this);
                Utils.showToast(ActivitySingnPhoto.this, "签到成功!");
                finish();
            }

            @Override
            public void onFailure(String err) {
                Utils.showToast(ActivitySingnPhoto.this, err);
                Utils.dismissProgressDialog(ActivitySingnPhoto.this);
            }
        });
    }


    ImageView mCarBaoxian;
    TextView tvConfirm;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // Precondition: an OK result must carry extras with a "url" string, otherwise this
            // throws.
            imgUrl = data.getExtras().getString("url");
            // Stores the URL in the shared parameters that signInApi sends.
            SingnParams.getInstance().setImage(imgUrl);
            Log.e("ActivitySingnPhoto",watermarkText+"-----imgUrl:"+imgUrl);
            ImageLoader.loadImage(this, imgUrl, mCarBaoxian);
        }
    }




    public void getLocationAddress() {
        // Without a fix in SingnParams no request is sent, so watermark data stays null and
        // watermarkText stays empty.
        if (SingnParams.getInstance().getMapLocation()==null)
            return;
        Utils.showProgressDialog(this);
        HttpRequests.getInstance().getLocationTimeAndAddress(this, SingnParams.getInstance().getWatermarkParas(LorratoApplication.account), new HttpRequests.RequestCallBack() {
            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivitySingnPhoto.this);
            }

            @Override
            public void onSuccess(String json) {
                String time="";
                String address="";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    time=jsonObject.getString("time");
                    // place is itself a JSON string, so it is parsed a second time to read the
                    // name, address and coordinates.
                    String place=jsonObject.getString("place");
                    WatermarkData watermarkData=new WatermarkData();
                    JSONObject jo = new JSONObject(place);
                    watermarkData.time=time;
                    watermarkData.name=jo.getString("name");
                    watermarkData.address=jo.getString("address");
                    watermarkData.longitude=jo.getString("longitude");
                    watermarkData.latitude=jo.getString("latitude");
                    SingnParams.getInstance().setWatermarkData(watermarkData);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The watermark text is just the server time, and it stays unchanged when no time
                // was read.
                if (!TextUtils.isEmpty(time)) {
                    watermarkText=time;
                }

                if(!TextUtils.isEmpty(address)){
                    watermarkText=" "+watermarkText;
                }

                Log.e("ActivitySingnPhoto","-----watermarkText:"+ watermarkText);

                Utils.dismissProgressDialog(ActivitySingnPhoto.this);
            }

            @Override
            public void onFailure(String err) {
                Utils.showToast(ActivitySingnPhoto.this, err);
                Utils.dismissProgressDialog(ActivitySingnPhoto.this);

            }
        });
    }
}
