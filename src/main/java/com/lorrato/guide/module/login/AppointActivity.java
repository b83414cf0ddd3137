/*
 * Lets a logged-in user book an interview slot. On creation it shows the account's WeChat field
 * and asks the server for bookable times. Only after that request succeeds does tapping the time
 * row open a picker built from the returned list. Picking a slot stores its date and time, and the
 * next button posts them with the account's username, token and a signature, then moves to the
 * main screen on success.
 */
package com.lorrato.guide.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.MainActivity;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.model.MianshiDate;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.DatePopWindow;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppointActivity extends Activity
{
    RelativeLayout mLayoutSelectTime;
    TextView mDate,mNext,mTextWechat;
    DatePopWindow mDatePopWindow;
    /**
     * Both stay null until the picker reports a choice, which is the only place they are set; the
     * next button checks them before sending.
     */
    String dateStr,timeStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_appoint);

        mLayoutSelectTime=(RelativeLayout) findViewById(R.id.layout_select_time);
        mDate= (TextView) findViewById(R.id.date);
        mNext= (TextView) findViewById(R.id.next);
        mTextWechat= (TextView) findViewById(R.id.wechat);
        // LorratoApplication.account must already be set when this screen opens.
        mTextWechat.setText(LorratoApplication.account.bd_wechat);
        mNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // TextUtils.isEmpty treats null and "" alike, so nothing is sent until a slot has
                // been picked.
                if(!TextUtils.isEmpty(dateStr)&&!TextUtils.isEmpty(timeStr))
                {
                    Map<String, String> map = new HashMap<>();
                    Account account = LorratoApplication.account;
                    map.put("nonce", account.nonce);
                    map.put("date", dateStr);
                    map.put("time",timeStr);
                    map.put("username", account.username);
                    map.put("token", account.token);
                    try {
                        // The signature is computed while nonce is still in the map, so nonce
                        // takes part in signing but is removed before the request is sent. If
                        // signing throws, the request still goes out with no signature entry.
                        map.put("signature", MD5.getSignatureByValue(map, ""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    map.remove("nonce");
                    HttpRequests.getInstance().yuyuemianshi(AppointActivity.this, map, new HttpRequests.RequestCallBack() {
                        @Override
                        public void onSuccess(String result) {
                            Utils.showToast(AppointActivity.this,"完成预约，届时请保持联系方式畅通");
                            // After a successful booking the user is sent to the main screen and
                            // this activity is finished, so back does not return to the form.
                            Utils.skipActivity(AppointActivity.this,MainActivity.class);
                            finish();
                        }
                        @Override
                        public void onFailure(String result) {
                            Utils.showToast(AppointActivity.this,result);
                        }
                        @Override
                        public void onComplete() {

                        }
                    });

                }else
                {
                    Utils.showToast(AppointActivity.this,"请选择预约时间");
                }

            }
        });
        initData();
    }
    /**
     * Uses the same signing pattern as the submit path, but over nonce, username and token only.
     */
    private void initData() {
        Map<String,String> map = new HashMap<>();
        Account account = LorratoApplication.account;
        map.put("nonce", account.nonce);
        map.put("username", account.username);
        map.put("token", account.token);
        try {
            map.put("signature", MD5.getSignatureByValue(map, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        map.remove("nonce");
        HttpRequests.getInstance().getInterviewBookTime(this,map,new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // The body is parsed as a JSON array of MianshiDate. Gson returns null for empty
                // input, and the check below handles that case as well as an empty array.
                List<MianshiDate> date = new Gson().fromJson(result,new TypeToken<List<MianshiDate>>() {
                }.getType());
                // The row's listener is set only here, so before a successful response, or after a
                // failure, this class gives the row no click handling.
                mLayoutSelectTime.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        if(date!=null&&date.size()!=0)
                        {
                            // A new popup is built on each tap from the same parsed list and
                            // anchored on the window's decor view.
                            mDatePopWindow=new DatePopWindow(AppointActivity.this,date);
                            mDatePopWindow.setAnchorView(AppointActivity.this.getWindow().getDecorView());
                            mDatePopWindow.setOnChoose(new DatePopWindow.OnChoose() {
                                @Override
                                public void onDateChoosed(String date, String time)
                                {
                                    mDate.setText(date+" "+time);
                                    dateStr=date;
                                    timeStr=time;
                                }
                            });
                            mDatePopWindow.showPopWindow();
                        }else
                        {
                            Utils.showToast(AppointActivity.this,"该地区没有配置预约时间，请联系地区负责人");
                        }

                    }
                });




            }

            @Override
            public void onFailure(String result) {
                // The failure text from the request layer is shown as is, and the time row gets no
                // picker.
                Utils.showToast(AppointActivity.this,result);

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Returns today's date as zero-padded year-month-day text, using the device's default time
     * zone.
     */
    private String getDateNow()
    {
        // 创建SimpleDateFormat对象实例并定义好转换格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); // 设置日期格式
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String  dateText = formatter.format(curDate);

        return dateText;

    }
}
