/*
 * Lets the user cancel an order by choosing one of four fixed reasons on a wheel, typing a remark
 * and optionally attaching up to three proof pictures. Pictures come back from ActivityChoosePic
 * through startActivityForResult; onActivityResult stores each returned URL in urls1 to urls3 and
 * reveals the next image slot, so the slots fill in order. Submitting builds a signed parameter
 * map from the shared LorratoApplication account and sends it through HttpRequests.cancelOrder. On
 * success the screen returns RESULT_OK to its caller and finishes. The order id comes from the
 * "orderId" intent extra.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.wheelview.WheelView;
import com.lorrato.guide.widget.wheelview.adapters.AbstractWheelTextAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CancelResutlActivity extends BaseActivity {
    /**
     * Remove buttons, shown only while the matching image slot holds a picture.
     */
    ImageView mRemove1, mRemove2, mRemove3;
    TextView mReason;
    WheelView mWheelView;
    EditText mBeizhu;
    ImageView mImage1, mImage2, mImage3;
    /**
     * Stays empty until the user confirms a choice in the selector; the submit handler refuses to
     * send while it is empty.
     */
    String reason = "";
    /**
     * URL of each attached picture, or empty when that slot is clear; only non-empty ones are sent
     * as proof.
     */
    String urls1 = "";
    String urls2 = "";
    String urls3 = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_resutl);
        // Read once here and captured by the submit listener, where it is sent as the "id"
        // parameter.
        String orderId = getIntent().getStringExtra("orderId");
        initActionBar();

        mReason=(TextView)findViewById(R.id.tv_reason);
        mWheelView=(WheelView)findViewById(R.id.wv_selector);

        mBeizhu=(EditText)findViewById(R.id.beizhu);

        mImage1=(ImageView)findViewById(R.id.img1);
        mImage2=(ImageView)findViewById(R.id.img2);
        mImage3=(ImageView)findViewById(R.id.img3);
        // Each slot opens the picture chooser with its own request code: 1112, 1113 or 1114.
        // onActivityResult uses that code to decide which slot the returned URL belongs to.
        mImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CancelResutlActivity.this,ActivityChoosePic.class);
                startActivityForResult(intent,1112);
            }
        });
        mImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CancelResutlActivity.this,ActivityChoosePic.class);
                startActivityForResult(intent,1113);
            }
        });
        mImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CancelResutlActivity.this,ActivityChoosePic.class);
                startActivityForResult(intent,1114);
            }
        });

        mRemove1 = (ImageView) findViewById(R.id.remove1);
        mRemove2 = (ImageView) findViewById(R.id.remove2);
        mRemove3 = (ImageView) findViewById(R.id.remove3);
        // Clearing the first slot also hides the second slot. It makes the first slot clickable
        // again, since onActivityResult disables a slot while it holds a picture.
        mRemove1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImage2.setVisibility(View.GONE);
                mImage1.setEnabled(true);
                mImage1.setImageDrawable(null);
                mRemove1.setVisibility(View.GONE);
                urls1="";
            }
        });
        mRemove2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImage3.setVisibility(View.GONE);
                mImage2.setEnabled(true);
                mImage2.setImageDrawable(null);
                mRemove2.setVisibility(View.GONE);
                urls2="";
            }
        });

        // The third slot has no following slot, so there is nothing to hide here.
        mRemove3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mImage3.setImageDrawable(null);
                mImage3.setEnabled(true);
                mRemove3.setVisibility(View.GONE);
                urls3="";
            }
        });
        // Supplies the four fixed reasons shown on the wheel. getItemValue and getItemText return
        // the same text for indexes 0 to 3, and getItemId returns the index as a string, for
        // example "2".
        mWheelView.setViewAdapter(new AbstractWheelTextAdapter(this){

            @Override
            public int getItemsCount() {
                return 4;
            }

            @Override
            public String getItemId(int index) {
                return index+"";
            }

            @Override
            public String getItemValue(int index) {
                // Any index outside 0 to 3 falls through the switch and yields an empty string.
                String str="";
                switch (index) {
                    case  0:
                        str = "个人原因无法服务，取消订单";
                        break;
                    case 1:
                        str = "车辆故障/生病 无法服务";
                        break;
                    case 2:
                        str = "客人变更订单信息导致无法服务";
                        break;
                    case 3:
                        str = "航班延误2小时以上，无法服务订单";
                        break;
                }
                return str;
            }

            @Override
            protected CharSequence getItemText(int index) {
                String str = "";
                switch (index) {
                    case 0:
                        str = "个人原因无法服务，取消订单";
                        break;
                    case 1:
                        str = "车辆故障/生病 无法服务";
                        break;
                    case 2:
                        str = "客人变更订单信息导致无法服务";
                        break;
                    case 3:
                        str = "航班延误2小时以上，无法服务订单";
                        break;
                }
                return str;
            }
        });


        // Tapping the reason row opens the selector overlay. cancel_choose closes it again without
        // changing the reason.
        findViewById(R.id.layout_cancel_reason).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_selector).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.cancel_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_selector).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_selector).setVisibility(View.GONE);
                // Takes the text of the wheel's current item. For example, with item 1 selected,
                // the vehicle-breakdown text becomes both the label and the reason that is sent.
                mReason.setText(mWheelView.getViewAdapter().getItemValue(mWheelView.getCurrentItem()));
                mReason.setTextColor(ContextCompat.getColor(CancelResutlActivity.this, R.color.text_color_main));
                reason=mWheelView.getViewAdapter().getItemValue(mWheelView.getCurrentItem());
                // The picture section is hidden for item 0 and shown for items 1 to 3.
                if (mWheelView.getCurrentItem()==0){
                    findViewById(R.id.pic).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.pic).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in order: first a reason is required, then a remark that is not
                // blank. The remark is sent as typed, without trimming.
                if(TextUtils.isEmpty(reason)){
                    Utils.showToast(CancelResutlActivity.this,"请输入取消原因");
                    return;
                }
                String  remark = mBeizhu.getText().toString();
                if(TextUtils.isEmpty(remark.trim())){
                    Utils.showToast(CancelResutlActivity.this,"请填写取消事由");
                    return;
                }
                Utils.showProgressDialog(CancelResutlActivity.this);
                Map<String, String> params = new HashMap<>();
                Account account = LorratoApplication.account;
                params.put("username", account.username);
                params.put("token", account.token);
                params.put("nonce", account.nonce);
                // Joins the non-empty URLs with commas and then drops the trailing comma. For
                // example, urls1 "a" and urls3 "c" give "a,c," and then "a,c". When no picture is
                // attached, the "prove" key is left out entirely.
                String sss="";
                if (!TextUtils.isEmpty(urls1))
                     sss+=urls1+",";
                if (!TextUtils.isEmpty(urls2))
                    sss+=urls2+",";
                if (!TextUtils.isEmpty(urls3))
                    sss+=urls3+",";
                if(!TextUtils.isEmpty(sss)){
                    params.put("prove",sss.substring(0,sss.length()-1));
                }
                params.put("reason",reason);
                params.put("remark",remark);
                params.put("id", orderId);
                try {
                    // The signature is computed over every entry present at this point, including
                    // nonce and any prove value. nonce is removed afterwards, so it is signed but
                    // not sent.
                    params.put("signature", MD5.getSignatureByValue(params, ""));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                params.remove("nonce");
                // On success the progress dialog is dismissed, RESULT_OK is set and the screen
                // closes. On failure the server message is shown and the user stays on the form
                // and can retry.
                HttpRequests.getInstance().cancelOrder(CancelResutlActivity.this, params, new HttpRequests.RequestCallBack() {
                    @Override
                    public void onSuccess(String json) {
                        Utils.dismissProgressDialog(CancelResutlActivity.this);
                        setResult(RESULT_OK);
                        CancelResutlActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String msg) {

                        Utils.dismissProgressDialog(CancelResutlActivity.this);
                        Utils.showToast(CancelResutlActivity.this,msg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

            }
        });
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled pick leaves the slot unchanged. Each
     * branch stores the "url" extra, loads it with Glide, shows the next slot and the remove
     * button, and disables the slot so a second tap cannot replace the picture.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1112 && resultCode == RESULT_OK) {
            String url = data.getExtras().getString("url");
            urls1=url;
            Glide.with(this).load(url).into(mImage1);
            mImage2.setVisibility(View.VISIBLE);
            mImage1.setEnabled(false);
            mRemove1.setVisibility(View.VISIBLE);
        }
        if (requestCode == 1113 && resultCode == RESULT_OK) {
            String url = data.getExtras().getString("url");
            urls2=url;
            Glide.with(this).load(url).into(mImage2);
            mImage3.setVisibility(View.VISIBLE);
            mImage2.setEnabled(false);
            mRemove2.setVisibility(View.VISIBLE);
        }
        if (requestCode == 1114 && resultCode == RESULT_OK) {
            String url = data.getExtras().getString("url");
            urls3= url;
            Glide.with(this).load(url).into(mImage3);
            mImage3.setEnabled(false);
            mRemove3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the title and hides the customer button; INVISIBLE keeps its space in the bar. Back
     * closes the screen without setting a result.
     */
    private void initActionBar() {
        ((TextView) findViewById(R.id.ab_title)).setText("取消订单");
        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelResutlActivity.this.finish();
            }
        });
    }
}
