package com.lorrato.guide.module.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.calendar.MNCalendarVertical;
import com.lorrato.guide.widget.calendar.MNConst;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HuiyuanChooseDateActivity extends BaseActivity {

    MNCalendarVertical mCalendar;
    TextView mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huiyuan_choose_date);
        initActionbar();

        mConfirm = (TextView) findViewById(R.id.confirm);
        mCalendar = (MNCalendarVertical) findViewById(R.id.datepick);
        mCalendar.setMonthCount(1);
        mCalendar.setType(1);
        mCalendar.init();

        if (LorratoApplication.account.vip_info.dates != null && LorratoApplication.account.vip_info.dates.length >= 3) {  //当月优先推荐权已用完
            mConfirm.setText("当月优先挑担权已用完");
            mConfirm.setBackgroundColor(ContextCompat.getColor(this, R.color.text_color_gray));
            mConfirm.setEnabled(false);
        }

        List<Date> dates = new ArrayList<>();
        if (LorratoApplication.account.vip_info.dates != null) {
            for (String date : LorratoApplication.account.vip_info.dates) {
                try {
                    Date dated = MNConst.sdf_yyy_MM_dd.parse(date);
                    dates.add(dated);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        if (dates.size() > 0) mCalendar.setDate1(dates);

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final List<Date> dates = mCalendar.getDates1();
                if (dates == null || dates.size() <= 0) {
                    Utils.showToast(HuiyuanChooseDateActivity.this, "请选择日期。");
                    return;
                }
                Utils.showDialog(HuiyuanChooseDateActivity.this, "提示", "确定后将不可更改日期，是否继续？", "确定", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                String dataStr = "";
                                for (Date date : dates) {
                                    dataStr += MNConst.sdf_yyy_MM_dd.format(date) + ",";
                                }
                                if (!dataStr.isEmpty()) {
                                    dataStr = dataStr.substring(0, dataStr.length() - 1);

                                    Utils.showProgressDialog(HuiyuanChooseDateActivity.this);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("username", LorratoApplication.account.username);
                                    params.put("token", LorratoApplication.account.token);
                                    params.put("dates", dataStr);

                                    params.put("nonce", LorratoApplication.account.nonce);

                                    try {
                                        params.put("signature", MD5.getSignatureByValue(params, ""));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    params.remove("nonce");

                                    final String dataStrFinal = dataStr;

                                    HttpRequests.getInstance().setHuiyuanDate(HuiyuanChooseDateActivity.this, params,
                                            new HttpRequests.RequestCallBack() {
                                                @Override
                                                public void onSuccess(String json) {
                                                    mCalendar.setDate1(dates);
                                                    LorratoApplication.account.vip_info.dates = dataStrFinal.split(",");

                                                    if (LorratoApplication.account.vip_info.dates != null && LorratoApplication.account.vip_info.dates.length >= 3) {  //当月优先推荐权已用完
                                                        mConfirm.setText("当月优先挑担权已用完");
                                                        mConfirm.setBackgroundColor(ContextCompat.getColor(HuiyuanChooseDateActivity.this, R.color.text_color_gray));
                                                        mConfirm.setEnabled(false);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String msg) {
                                                    Utils.showToast(HuiyuanChooseDateActivity.this, msg);
                                                }

                                                @Override
                                                public void onComplete() {
                                                    Utils.dismissProgressDialog(HuiyuanChooseDateActivity.this);
                                                }
                                            });
                                }
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });
    }

    //Actionbar，顶部功能条，标题
    private void initActionbar() {
        findViewById(R.id.ab_customer).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.ab_title)).setText("日期选择");

        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
