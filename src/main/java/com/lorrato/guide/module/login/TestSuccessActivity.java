/*
 * Collects the second step of registration: a self-introduction, work experience and up to three
 * photos, then posts them signed with the stored account's credentials. The photos live in img1 to
 * img3 as a packed list that fills from slot 1. Picking a photo reveals the next slot, and
 * deleting one shifts later photos forward and hides the trailing slot. Each empty slot launches
 * ActivityChoosePic with its own request code, and onActivityResult stores the returned url and
 * shows it with Glide. Next joins the filled slots, signs the form, and on success opens
 * AppointActivity and finishes.
 */
package com.lorrato.guide.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.activity.ActivityChoosePic;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TestSuccessActivity extends BaseActivity {
    EditText mSelfIntroduce;
    EditText mCareer;
    TextView next;

    ImageView mImg1;
    ImageView mImg2;
    ImageView mImg3;
    ImageView mDelImg1;
    ImageView mDelImg2;
    ImageView mDelImg3;
    RelativeLayout mLayoutImg1;
    RelativeLayout mLayoutImg2;
    RelativeLayout mLayoutImg3;

    /**
     * Photo urls for the three slots. A null or empty value means the slot is free, tested with
     * TextUtils.isEmpty.
     */
    String img1;
    String img2;
    String img3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_success);
        mSelfIntroduce = findViewById(R.id.self_introduce);
        mCareer = findViewById(R.id.career);
        next = findViewById(R.id.next);

        mImg1 = findViewById(R.id.img1);
        mImg2 = findViewById(R.id.img2);
        mImg3 = findViewById(R.id.img3);

        mDelImg1 = findViewById(R.id.del_img1);
        mDelImg2 = findViewById(R.id.del_img2);
        mDelImg3 = findViewById(R.id.del_img3);


        mLayoutImg1 = findViewById(R.id.layout_img1);
        mLayoutImg2 = findViewById(R.id.layout_img2);
        mLayoutImg3 = findViewById(R.id.layout_img3);


        // Deleting a photo shifts the following photos one slot forward
        mDelImg1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With A,B,C, deleting slot 1 leaves B,C and an empty slot 3 that stays visible
                // for adding. With A,B it leaves B and hides slot 3. With only A it hides slot 2.
                // Visibility ends up the same as onActivityResult sets for that many photos.
                img1 = "";
                if (!TextUtils.isEmpty(img3)) {
                    img1 = img2;
                    img2 = img3;
                    img3 = "";

                    Glide.with(TestSuccessActivity.this).load(img1).into(mImg1);
                    Glide.with(TestSuccessActivity.this).load(img2).into(mImg2);
                    mImg3.setImageResource(R.drawable.test_add_pic);
                    mDelImg3.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(img2)) {
                    img1 = img2;
                    img2 = "";
                    Glide.with(TestSuccessActivity.this).load(img1).into(mImg1);
                    mImg2.setImageResource(R.drawable.test_add_pic);
                    mDelImg2.setVisibility(View.GONE);
                    mLayoutImg3.setVisibility(View.INVISIBLE);
                } else {
                    mImg1.setImageResource(R.drawable.test_add_pic);
                    mDelImg1.setVisibility(View.GONE);
                    mLayoutImg2.setVisibility(View.INVISIBLE);
                }
            }
        });
        mDelImg2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With A,B,C the result is A,C and an empty slot 3 kept visible. With A,B the
                // result is A and slot 3 is hidden.
                img2 = "";
                if (!TextUtils.isEmpty(img3)) {
                    img2 = img3;
                    img3 = "";
                    Glide.with(TestSuccessActivity.this).load(img2).into(mImg2);
                    mImg3.setImageResource(R.drawable.test_add_pic);
                    mDelImg3.setVisibility(View.GONE);
                } else {
                    mImg2.setImageResource(R.drawable.test_add_pic);
                    mDelImg2.setVisibility(View.GONE);
                    mLayoutImg3.setVisibility(View.INVISIBLE);
                }
            }
        });
        mDelImg3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 3 is last, so nothing shifts; its layout stays visible for a new pick.
                mImg3.setImageResource(R.drawable.test_add_pic);
                img3 = "";
                mDelImg3.setVisibility(View.GONE);
            }
        });

        // A filled slot ignores taps and is cleared only by its delete button. Request codes 1111,
        // 1112 and 1113 map to slots 1, 2 and 3 in onActivityResult.
        mImg1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(img1)) {
                    Intent intent = new Intent(TestSuccessActivity.this, ActivityChoosePic.class);
                startActivityForResult(intent, 1111);
                }
            }
        });

        mImg2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(img2)) {
                    Intent intent = new Intent(TestSuccessActivity.this, ActivityChoosePic.class);
                startActivityForResult(intent, 1112);
                }
            }
        });

        mImg3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(img3)) {
                    Intent intent = new Intent(TestSuccessActivity.this, ActivityChoosePic.class);
                startActivityForResult(intent, 1113);
                }
            }
        });


        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String selfIntroduce = mSelfIntroduce.getText().toString();
                String career = mCareer.getText().toString();
                // Joins the filled slots with commas and then drops the trailing one: A and B give
                // "A,B". With no photos the string stays empty and photos is not sent.
                String photos = "";
                if (!TextUtils.isEmpty(img1)) {
                    photos += img1 + ",";
                }
                if (!TextUtils.isEmpty(img2)) {
                    photos += img2 + ",";
                }
                if (!TextUtils.isEmpty(img3)) {
                    photos += img3 + ",";
                }
                if (photos.length() > 0) {
                    photos = photos.substring(0, photos.length() - 1);
                }
                Map<String, String> params = new HashMap<>();
                // Requires LorratoApplication.account to be set, since the nonce, username and
                // token are read from it and a null account throws here.
                Account account = LorratoApplication.account;
                params.put("nonce", account.nonce);
                // Text that is blank or only spaces leaves the field out, but non-blank text is
                // sent untrimmed.
                if (!TextUtils.isEmpty(career.trim())) {
                    params.put("work_experience", career);
                }
                if (!TextUtils.isEmpty(selfIntroduce.trim())) {
                    params.put("self_introduction", selfIntroduce);
                }
                if (!TextUtils.isEmpty(selfIntroduce.trim())) {
                    params.put("self_introduction", selfIntroduce);
                }
                if (!TextUtils.isEmpty(photos.trim())) {
                    params.put("photos", photos);
                }
                // reg_step 2 marks this save as the second registration step.
                params.put("reg_step", "2");
                params.put("username", account.username);
                params.put("token", account.token);
                try {
                    String signature = MD5.getSignatureByValue(params, "");
                    params.put("signature", signature);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // the nonce only goes into the signature and is not sent
                params.remove("nonce");
                // Success moves on to AppointActivity and finishes this screen. Failure only shows
                // the message, so the form can be sent again.
                HttpRequests.getInstance().saveSidaoStatus(TestSuccessActivity.this, params, new HttpRequests.RequestCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        Utils.skipActivity(TestSuccessActivity.this,AppointActivity.class);
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        Utils.showToast(TestSuccessActivity.this, msg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            // The extras and the url are read without null checks, so ActivityChoosePic must put a
            // url extra in every RESULT_OK result. Filling slot 1 reveals slot 2, and filling slot
            // 2 reveals slot 3.
            String uri = data.getExtras().getString("url");
            Glide.with(this).load(uri).into(mImg1);
            img1 = uri;
            mDelImg1.setVisibility(View.VISIBLE);
            mLayoutImg2.setVisibility(View.VISIBLE);
        }
        if (requestCode == 1112 && resultCode == RESULT_OK) {
            String uri = data.getExtras().getString("url");
            Glide.with(this).load(uri).into(mImg2);
            img2 = uri;
            mDelImg2.setVisibility(View.VISIBLE);
            mLayoutImg3.setVisibility(View.VISIBLE);
        }
        if (requestCode == 1113 && resultCode == RESULT_OK) {
            String uri = data.getExtras().getString("url");
            Glide.with(this).load(uri).into(mImg3);
            img3 = uri;
            mDelImg3.setVisibility(View.VISIBLE);
        }
    }
}
