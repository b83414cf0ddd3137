/*
 * Lets the user set a driving licence's validity date and photo, then returns both to the calling
 * screen. The fields date and uri hold the current choice. They are filled from the "model" extra
 * when one is passed, then overwritten by the date picker and by the image chooser's result
 * (request 1111). The done button hands them back under "type" and "pic" with RESULT_OK, but only
 * when both are non-empty; otherwise it shows a toast and stays open.
 */
package com.lorrato.guide.module.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.lorrato.guide.R;
import com.lorrato.guide.model.UserShenhe;
import com.lorrato.guide.module.activity.ActivityChoosePic;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设置驾照: the validity date and a photo of the driving licence. Hands back "pic" and, under
 * "type", the date.
 */
public class DrivingLicenseActivity extends BaseActivity {

    ImageView mImg;
    TextView mDate;
    /**
     * date is "yyyy-MM-dd" text (or whatever the model held); uri is the image address from the
     * chooser's "url" extra or the model.
     */
    String date, uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driving_license);
        UserShenhe model = (UserShenhe) getIntent().getSerializableExtra("model");
        initActionBar();

        mImg = (ImageView) findViewById(R.id.img);
        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1111 must match the check in onActivityResult, or the chosen
                // picture is ignored.
                startActivityForResult(new Intent(DrivingLicenseActivity.this, ActivityChoosePic.class), 1111);
            }
        });
        mDate = (TextView) findViewById(R.id.tv_driving_license_date);
        findViewById(R.id.btn_driving_license_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Formatting today as yyyy-MM-dd and splitting on "-" yields 1-based month text,
                // hence the "- 1" below for the picker's 0-based month.
                String[] today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()).split("-");
                Dialog dateDialog = new DatePickerDialog(DrivingLicenseActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is 0-based, so March arrives as 2 and day 7 becomes
                                // "-03-07" after the +1 and zero padding.
                                date = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
                                mDate.setText(date);
                            }
                        }, Integer.parseInt(today[0]), Integer.parseInt(today[1]) - 1, Integer.parseInt(today[2]));
                dateDialog.setTitle("请选择日期");
                dateDialog.show();
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date is checked before the photo, so with both missing the user is first asked
                // for the date.
                if (TextUtils.isEmpty(date)) {
                    Utils.showToast(DrivingLicenseActivity.this, "请选择驾照有效期");
                } else if (TextUtils.isEmpty(uri)) {
                    Utils.showToast(DrivingLicenseActivity.this, "请上传驾照");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("pic", uri);
                    intent.putExtra("type", date);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // Seeding date and uri from an existing record lets the user press done without
        // re-picking; empty values in the model still fail the checks there.
        if (model != null) {
            if (!TextUtils.isEmpty(model.driving_license_pic)) {
                ImageLoader.loadImage(this, model.driving_license_pic, mImg);
            }
            mDate.setText(model.driving_license_datetime);
            date = model.driving_license_datetime;
            uri = model.driving_license_pic;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser leaves the previous uri and image in place.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            uri = data.getExtras().getString("url");
            ImageLoader.loadImage(this, uri, mImg);
        }
    }

    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // INVISIBLE rather than GONE keeps the slot, so the title layout does not shift.
        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.ab_title)).setText("驾 照");
    }
}
