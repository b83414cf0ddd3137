/*
 * Collects a guide's visa details and returns them to the calling screen as a result. The user
 * picks a visa type on a wheel in a bottom panel, an expiry date in a DatePickerDialog, and a
 * photo through ActivityChoosePic. The fields type, date and uri hold the current choices, and the
 * done button checks and returns them. The text views only display those choices. An optional
 * "model" extra fills all three so that editing starts from the saved values.
 */
package com.lorrato.guide.module.login;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.crazydemon.imageloader.ImageLoader;

import com.bumptech.glide.Glide;
import com.lorrato.guide.R;
import com.lorrato.guide.model.UserShenhe;
import com.lorrato.guide.module.activity.ActivityChoosePic;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.wheelview.WheelView;
import com.lorrato.guide.widget.wheelview.adapters.AbstractWheelTextAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 设置签证
 *
 */
public class VisaSetActivity extends BaseActivity{

    ImageView mImg;//上传照片
    TextView mVisa,mDate;//签证类型，有效期
    LinearLayout mLayoutVisaCard,mLayoutChooseDate;
    /**
     * These are the values the done button checks and returns. Each stays null until the user
     * chooses it or the model fills it in.
     */
    String date,uri,type;//有效期、照片地址、签证类型

    UserShenhe model = null;//用来判断是新增还是修改

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visa_set);
        // Cast from the serializable extra; it is null when the caller passes no model.
        model = (UserShenhe) getIntent().getSerializableExtra("model");
        initActionBar();

        mLayoutVisaCard = (LinearLayout) findViewById(R.id.btn_visa_type);
        mLayoutVisaCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bottom selector panel. The complete, cancel and touch_view handlers
                // all hide it again.
                findViewById(R.id.detail_bottom).setVisibility(View.VISIBLE);
            }
        });
        mImg = (ImageView)findViewById(R.id.img);
        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VisaSetActivity.this, ActivityChoosePic.class);
                // Request code 1111 is the one onActivityResult matches to take the chosen
                // picture.
                startActivityForResult(intent, 1111);
            }
        });

        ((TextView) findViewById(R.id.tv_get_order_now)).setText("选择签证类型");
        // Assigned here to the field declared further down, which the complete handler reads
        // later.
        wheelView = (WheelView)findViewById(R.id.wv_selector);
        mVisa = (TextView)findViewById(R.id.tv_visa_type);
        List<String> list  = new ArrayList<String>();
        list.add("永驻");
        list.add("工作");
        list.add("投资");
        list.add("留学");
        list.add("家族");
        list.add("加入当地国籍");
        list.add("其他");
        // The order of this fixed list sets the wheel index of each label; the adapter serves
        // labels from it directly.
        wheelView.setViewAdapter(new SelectorVisaAdapter(this,list));
        findViewById(R.id.tv_selector_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the label at the wheel's current index, e.g. index 0 gives the first entry
                // added above.
                String content = wheelView.getViewAdapter().getItemValue(wheelView.getCurrentItem());
                mVisa.setText(content);

                // The returned type is the label text itself, not an index or code.
                type = content;
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }        });
        findViewById(R.id.tv_selector_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks in order: type, then date, then photo. The first missing one shows a
                // toast and nothing is returned.
                if(TextUtils.isEmpty(type)){
                    Utils.showToast(VisaSetActivity.this,"请选择签证类型");
                }else if(TextUtils.isEmpty(date)){
                    Utils.showToast(VisaSetActivity.this,"请选择签证有效期");
                }else if(TextUtils.isEmpty(uri)){
                    Utils.showToast(VisaSetActivity.this,"请上传绿卡/在留资格/护照");
                } else {

                    // The caller reads the extras "pic", "type" and "date"; the photo goes under
                    // "pic" even though it came back under "url".
                    Intent intent = new Intent();
                    intent.putExtra("pic",uri);
                    intent.putExtra("type",type);
                    intent.putExtra("date",date);

                    setResult(RESULT_OK,intent);
                    finish();
                }

            }
        });
        //有效期选择
        mDate = (TextView)findViewById(R.id.tv_visa_limit_date);
        mLayoutChooseDate = (LinearLayout)findViewById(R.id.btn_visa_limit_date);
        mLayoutChooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's "yyyy-MM-dd" string is split to set the picker's start date. The month
                // is reduced by one because DatePickerDialog counts months from zero.
                String time = getDateNow();
                Dialog dateDialog = new DatePickerDialog(VisaSetActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Pads to two digits so the text matches getDateNow's form, e.g.
                                // monthOfYear 2 and dayOfMonth 5 give "03" and "05".
                                int m = monthOfYear + 1;
                                String month;
                                if (m < 10) {
                                    month = "0" + m;
                                } else {
                                    month = "" + m;
                                }
                                String day;
                                if (dayOfMonth < 10) {
                                    day = "0" + dayOfMonth;
                                } else {
                                    day = "" + dayOfMonth;
                                }
                                mDate.setText(year + "-" + month + "-" + day);
                                date = year + "-" + month + "-" + day;

                            }
                        }, Integer.parseInt(time.split("-")[0]), Integer.parseInt(time.split("-")[1]) - 1, Integer.parseInt(time.split("-")[2]));
                dateDialog.setTitle("请选择日期");
                dateDialog.show();
            }
        });

        findViewById(R.id.touch_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.detail_bottom).setVisibility(View.GONE);
            }
        });

        // Sets both the views and the backing fields, so done passes without the user choosing
        // everything again.
        if(model != null){//已经存在数据

            // The saved picture is loaded only when its URL is not empty.
            if(!TextUtils.isEmpty(model.visa_pic)){
                ImageLoader.loadImage(VisaSetActivity.this,model.visa_pic,mImg);
            }
            mDate.setText(model.visa_datetime);
            mVisa.setText(model.visa_type);
            date = model.visa_datetime;
            uri = model.visa_pic;
            type = model.visa_type;
        }
    }

    private WheelView wheelView;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Takes only successful results from request 1111. The "url" extra replaces uri and is
        // shown with Glide.
        if(requestCode == 1111 && resultCode == RESULT_OK){
            uri = data.getExtras().getString("url");
            Glide.with(this).load(uri).into(mImg);
        }
    }


    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }


        });
        findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
        TextView actionbarTitle = (TextView) findViewById(R.id.ab_title);
        actionbarTitle.setText("签 证");
    }
    /**
     * Formats the current time in the device's default zone. The date listener's split on "-"
     * relies on this year-month-day order.
     */
    private String getDateNow() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }
    /**
     * Wheel adapter over a list of label strings. Each row inflates item_appoint_selector with its
     * text in R.id.flag, and both the item id and the item value are the label itself.
     */
    private class SelectorVisaAdapter extends AbstractWheelTextAdapter {

        List<String> members;

        protected SelectorVisaAdapter(Context context, List<String> members) {

            super(context, R.layout.item_appoint_selector, 0);

            // Tells the base adapter which child TextView should get the text from getItemText.
            setItemTextResource(R.id.flag);
            this.members = members;
        }


        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView textView = (TextView) view.findViewById(R.id.flag);
            return view;
        }

        @Override
        public String getItemId(int index) {
            return members.get(index);
        }

        @Override
        public String getItemValue(int index) {
            return members.get(index);
        }

        @Override
        public int getItemsCount() {
            // The list size limits the wheel's indices, so getItemValue is only asked for indices
            // within the list.
            return members.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return members.get(index);
        }
    }


}
