/*
 * Collects a pick-up place, a drop-off place and a time for a car booking, then hands them on to
 * TransferSigleBaoOrder. Each place comes back from BaoCarChooseCityActivity through
 * onActivityResult together with its city. Both are saved as JSON in preferences so getLocalData
 * can refill them on the next visit. The time is never saved and must be picked each time. The
 * action button checks the inputs in a fixed order and sends the user to ActivityLogin if no uid
 * is set.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.GsonBuilder;
import com.lorrato.guide.R;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.model.MTTransferSearchCityModel;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;
import com.lorrato.guide.widget.ChooseDatePopWindow;

import java.text.ParseException;
import java.util.Date;

public class ActivitySingleCar extends BaseActivity {

    @BindView(R.id.ab_back)
    ImageView abBack;
    @BindView(R.id.ab_title)
    TextView abTitle;
    @BindView(R.id.ab_customer)
    TextView abCustomer;
    @BindView(R.id.img_right)
    ImageView imgRight;
    @BindView(R.id.get_on_address)
    TextView getOnAddress;
    @BindView(R.id.main_arrow_pick)
    ImageView mainArrowPick;
    @BindView(R.id.layout_get_on)
    LinearLayout layoutGetOn;
    @BindView(R.id.get_off_address)
    TextView getOffAddress;
    @BindView(R.id.layout_get_off)
    LinearLayout layoutGetOff;
    @BindView(R.id.single_date)
    TextView singleDate;
    @BindView(R.id.layout_date)
    LinearLayout layoutDate;
    @BindView(R.id.left_layout)
    LinearLayout leftLayout;
    @BindView(R.id.action)
    TextView action;
    @BindView(R.id.type_content)
    LinearLayout typeContent;

    /**
     * Pick-up place. It is set from request 100 or restored from preferences, and stays null until
     * either happens.
     */
    MTTransferSearchCityModel mSingleGetOnAddress;
    MTTransferSearchCityModel mSingleGetOffAddress;
    /**
     * The picked Date. Its presence is what the action button checks, while mSingDateStr is only
     * shown.
     */
    Date                      mSingDateDate;
    String                    mSingDateStr;
    ChooseDatePopWindow       mChooseDatePopWindow;
    // 包车数据
    CityList                  mSingleBaoCity;
    /**
     * City returned with the drop-off place, while mSingleBaoCity is the one returned with the
     * pick-up place.
     */
    CityList                  mSingleBaoCity2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_car);

        ButterKnife.bind(this);

        abTitle.setText("约车");

        abCustomer.setVisibility(View.GONE);

        abBack.setOnClickListener(new View.OnClickListener() {
            // 返回按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layoutGetOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100 marks the pick-up choice in onActivityResult. The extras are
                // the same for both places apart from the title.
                Intent intent = new Intent(ActivitySingleCar.this, BaoCarChooseCityActivity.class);
                intent.putExtra("choose_city", true);
                intent.putExtra("jie", false);
                intent.putExtra("yue", true);
                intent.putExtra("overseas", false);
                intent.putExtra("title", "选择出发地城市");
                startActivityForResult(intent, 100);
            }
        });

        layoutGetOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivitySingleCar.this, BaoCarChooseCityActivity.class);
                intent.putExtra("choose_city", true);
                intent.putExtra("jie", false);
                intent.putExtra("yue", true);
                intent.putExtra("overseas", false);
                intent.putExtra("title", "选择目的地城市");
                // Request code 200 marks the drop-off choice.
                startActivityForResult(intent, 200);
            }
        });

        // One pop-up is created per activity and reused. Each tap re-anchors it, resets it to the
        // current moment and replaces its confirm listener.
        mChooseDatePopWindow = new ChooseDatePopWindow(this);
        layoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChooseDatePopWindow.setAnchorView(getWindow().getDecorView());
                mChooseDatePopWindow.setData(new Date());
                mChooseDatePopWindow.setOnDateClickConfirmButtonListener(new ChooseDatePopWindow.OnDateClickConfirmButtom() {
                    @Override
                    public void onConfirmed(String tv_date, String hour, String minute, Date date) {
                        try {
                            // For example, hour "09" and minute "05" give the formatted date
                            // followed by " 09:05". If formatting throws ParseException,
                            // mSingDateStr, the shown text and mSingDateDate all keep their
                            // previous values.
                            mSingDateStr = DataUtil.getStringByDate(date, "yyyy-MM-dd");
                            mSingDateStr += " " + hour + ":" + minute;
                            singleDate.setText(mSingDateStr);
                            mSingDateDate = date;

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mChooseDatePopWindow.showPopWindow();
            }
        });

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure: pick-up, drop-off, time,
                // then identical place descriptions. Only when all of them pass is the uid
                // checked.
                if (mSingleGetOnAddress == null) {
                    Utils.showToast(ActivitySingleCar.this, "请选择上车地址");

                } else if (mSingleGetOffAddress == null) {
                    Utils.showToast(ActivitySingleCar.this, "请选择下车地址");

                } else if (mSingDateDate == null) {
                    Utils.showToast(ActivitySingleCar.this, "请选择上车时间");

                } else if (mSingleGetOnAddress.placeDescription.equals(mSingleGetOffAddress.placeDescription)) {
                    Utils.showToast(ActivitySingleCar.this, "您预定的上下车地址一致，建议您步行到达");

                } else {
                    // The uid decides whether the user counts as logged in here. An empty or null
                    // uid opens the login screen instead of the order.
                    String token = LorratoApplication.account.uid;
                    if (TextUtils.isEmpty(token)) {
                        Utils.skipActivity(ActivitySingleCar.this, ActivityLogin.class);

                    } else {
                        // Both cities may be null if they were never returned or saved, and they
                        // are passed on as they are.
                        Intent intent = new Intent(ActivitySingleCar.this, TransferSigleBaoOrder.class);
                        intent.putExtra("get_on_address", mSingleGetOnAddress);
                        intent.putExtra("get_off_address", mSingleGetOffAddress);
                        intent.putExtra("date", mSingDateDate);
                        intent.putExtra("city", mSingleBaoCity);
                        intent.putExtra("city2", mSingleBaoCity2);
                        startActivity(intent);
                    }
                }
            }
        });

        // Runs last, after the listeners exist, so restored values show in the already bound
        // TextViews.
        getLocalData();
    }

    // restores the last chosen addresses and cities from preferences
    private void getLocalData(){
        // The empty default means a missing key is skipped. Text is set only when the JSON parsed
        // to a non-null object.
        String tmp = PreferenceManagers.getInst().getKeyString("mSingleGetOnAddress", "");
        if (!TextUtils.isEmpty(tmp)) {
            mSingleGetOnAddress = new GsonBuilder().create().fromJson(tmp, MTTransferSearchCityModel.class);
            if(mSingleGetOnAddress != null){
                getOnAddress.setText(mSingleGetOnAddress.placeDescription);
            }
        }

        tmp = PreferenceManagers.getInst().getKeyString("mSingleGetOffAddress", "");
        if (!TextUtils.isEmpty(tmp)) {
            mSingleGetOffAddress = new GsonBuilder().create().fromJson(tmp, MTTransferSearchCityModel.class);
            if(mSingleGetOffAddress != null){
                getOffAddress.setText(mSingleGetOffAddress.placeDescription);
            }
        }

        // Cities are restored without touching any view.
        tmp = PreferenceManagers.getInst().getKeyString("mSingleBaoCity", "");
        if (!TextUtils.isEmpty(tmp)) {
            mSingleBaoCity = new GsonBuilder().create().fromJson(tmp, CityList.class);
        }

        tmp = PreferenceManagers.getInst().getKeyString("mSingleBaoCity2", "");
        if (!TextUtils.isEmpty(tmp)) {
            mSingleBaoCity2 = new GsonBuilder().create().fromJson(tmp, CityList.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as a back press from the chooser, leaves the current
        // choice untouched.
        if (requestCode == 100 && resultCode == RESULT_OK) {// 上车地址
            mSingleGetOnAddress = (MTTransferSearchCityModel) data.getSerializableExtra("SearchCityModel");
            mSingleBaoCity = (CityList) data.getSerializableExtra("city");
            getOnAddress.setText(mSingleGetOnAddress.placeDescription);
            // Saving the place and its city together keeps what getLocalData restores in step with
            // what is shown.
            PreferenceManagers.getInst().setKey("mSingleGetOnAddress", new GsonBuilder().create().toJson(mSingleGetOnAddress));
            PreferenceManagers.getInst().setKey("mSingleBaoCity", new GsonBuilder().create().toJson(mSingleBaoCity));

        } else if (requestCode == 200 && resultCode == RESULT_OK) {// 下车地址
            mSingleGetOffAddress = (MTTransferSearchCityModel) data.getSerializableExtra("SearchCityModel");
            mSingleBaoCity2 = (CityList) data.getSerializableExtra("city");
            getOffAddress.setText(mSingleGetOffAddress.placeDescription);
            PreferenceManagers.getInst().setKey("mSingleGetOffAddress", new GsonBuilder().create().toJson(mSingleGetOffAddress));
            PreferenceManagers.getInst().setKey("mSingleBaoCity2", new GsonBuilder().create().toJson(mSingleBaoCity2));
        }
    }
}
