/*
 * Lets the user build one of two transfer requests on a two-tab screen and then hands it to
 * TransferOrder. The left tab collects a flight (request 100) and a destination (request 200). The
 * right tab collects an airport (request 300), a start address (request 400) and a local car time
 * from a date popup. onActivityResult stores each result in its field and also saves it as JSON in
 * PreferenceManagers, so getLocalData can restore the choices on the next onCreate. The action
 * button checks the fields of the visible tab in order and packs them into an MTTransferJJModel
 * with flyType "1" or "2".
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.GsonBuilder;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Airport;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.model.MTTransferJJModel;
import com.lorrato.guide.model.MTTransferListModel;
import com.lorrato.guide.model.MTTransferSearchCityModel;
import com.lorrato.guide.module.activity.ActivityLogin;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.net.HttpRequestsNet;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;
import com.lorrato.guide.widget.ChooseDatePopWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接送机模块
 */
public class ActivityJieSong extends BaseActivity {


    /**
     * The view fields below are filled by ButterKnife.bind(this) in onCreate and set back to null
     * by the binding's unbind, so they are null before bind runs.
     */
    @BindView(R.id.songji_bg)
    ImageView songjiBg;
    @BindView(R.id.back_layout)
    ImageView backLayout;
    @BindView(R.id.tab_left_icon)
    ImageView tabLeftIcon;
    @BindView(R.id.tv_tab_left)
    TextView tvTabLeft;
    @BindView(R.id.layout_tab_left)
    LinearLayout layoutTabLeft;
    @BindView(R.id.tab_right_icon)
    ImageView tabRightIcon;
    @BindView(R.id.tv_tab_right)
    TextView tvTabRight;
    @BindView(R.id.layout_tab_right)
    LinearLayout layoutTabRight;
    @BindView(R.id.ed_airplane_no)
    TextView edAirplaneNo;
    @BindView(R.id.main_arrow_pick)
    ImageView mainArrowPick;
    @BindView(R.id.end_address)
    TextView endAddress;
    @BindView(R.id.left_layout)
    LinearLayout leftLayout;
    @BindView(R.id.ed_airplane_name)
    TextView edAirplaneName;
    @BindView(R.id.start_address)
    TextView startAddress;
    @BindView(R.id.start_time)
    TextView startTime;
    @BindView(R.id.right_layout)
    LinearLayout rightLayout;
    @BindView(R.id.action)
    TextView action;
    @BindView(R.id.type_content)
    LinearLayout typeContent;
    @BindView(R.id.left_tab_line)
    View leftTabLine;
    @BindView(R.id.layout_airplane_no)
    LinearLayout layoutAirplaneNo;
    @BindView(R.id.layout_end_address)
    LinearLayout layoutEndAddress;
    @BindView(R.id.right_tab_line)
    View rightTabLine;
    @BindView(R.id.songji_layout)
    LinearLayout songjiLayout;
    @BindView(R.id.start_address_layout)
    LinearLayout startAddressLayout;
    @BindView(R.id.use_car_time_layout)
    LinearLayout useCarTimeLayout;
    @BindView(R.id.use_time)
    TextView useTime;
    @BindView(R.id.use_time_layout)
    LinearLayout useTimeLayout;
    ChooseDatePopWindow mChooseDatePopWindow;
    /**
     * Flight for the left tab, or null until request 100 returns or a saved copy is restored.
     * Whether it is null decides which screen the destination row opens.
     */
    MTTransferListModel mJiejiModel;
    /**
     * Airport for the right tab. Whether it is null decides if the start-address row opens a city
     * picker or TransferAddress.
     */
    Airport mSongjiAirport;
    /**
     * Destination for the left tab, set from request 200. The left submit cannot proceed without
     * it.
     */
    MTTransferSearchCityModel mAddress;
    /**
     * Start address for the right tab, set from request 400. The right submit cannot proceed
     * without it.
     */
    MTTransferSearchCityModel mSendAddress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jie_song);
        ButterKnife.bind(this);
        // Created once and reused by every tap on the car-time row.
        mChooseDatePopWindow = new ChooseDatePopWindow(this);

        // The arrival-time row keeps its space but stays hidden until a flight is selected or
        // restored.
        useTimeLayout.setVisibility(View.INVISIBLE);

        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // initData only starts the banner request. getLocalData then fills the fields and labels
        // from saved preferences right away, so the views must already be bound at this point.
        initData();
        getLocalData();

        layoutTabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs only changes colours and visibility. The action button later
                // reads leftLayout's visibility to pick which flow to submit, so these calls are
                // the whole tab state.
                tvTabLeft.setTextColor(getResources().getColor(R.color.text_color_red));
                tvTabRight.setTextColor(getResources().getColor(R.color.black));
                leftLayout.setVisibility(View.VISIBLE);
                rightLayout.setVisibility(View.GONE);
                leftTabLine.setVisibility(View.VISIBLE);
                rightTabLine.setVisibility(View.INVISIBLE);
            }
        });

        layoutTabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTabRight.setTextColor(getResources().getColor(R.color.text_color_red));
                tvTabLeft.setTextColor(getResources().getColor(R.color.black));
                rightLayout.setVisibility(View.VISIBLE);
                leftLayout.setVisibility(View.GONE);
                rightTabLine.setVisibility(View.VISIBLE);
                leftTabLine.setVisibility(View.INVISIBLE);
            }
        });

        //接机
        layoutAirplaneNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 100 is matched in onActivityResult, which reads a "flightdata"
                // extra.
                Utils.skipActivity(ActivityJieSong.this, TransferFlyNumberActivity.class, 100);
            }
        });

        //接机目的地
        layoutEndAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no flight, the user first picks a city. With a flight, its arrival city
                // name (flightArr) is passed to TransferAddress. Both paths use request 200, so
                // onActivityResult reads "SearchCityModel" from whichever screen answers.
                if (mJiejiModel == null) {
                    Intent intent = new Intent(ActivityJieSong.this, BaoCarChooseCityActivity.class);
                    intent.putExtra("choose_city", true);
                    intent.putExtra("jie", true);
                    intent.putExtra("overseas", true);
                    intent.putExtra("title", "\u9009\u62e9\u76ee\u7684\u5730\u57ce\u5e02");

                    startActivityForResult(intent, 200);
                } else {
                    Intent gotoIntent = new Intent(ActivityJieSong.this, TransferAddress.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("isHaveFlyNumberInfo", 1);
                    CityList city = new CityList();
                    city.setCityname(mJiejiModel.flightArr);
                    bundle.putSerializable("cityListModel", city);
                    gotoIntent.putExtras(bundle);
                    startActivityForResult(gotoIntent, 200);
                }
            }
        });

        //送机
        songjiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 300 is matched in onActivityResult, which reads an "airport" extra.
                Utils.skipActivity(ActivityJieSong.this, SongjiChooseAirportActivity.class, 300);
            }
        });
        //送机
        startAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same two-way choice as the destination row, keyed on the airport's cityname and
                // answered through request 400.
                if (mSongjiAirport == null) {
                    Intent intent = new Intent(ActivityJieSong.this, BaoCarChooseCityActivity.class);
                    intent.putExtra("choose_city", true);
                    intent.putExtra("jie", true);
                    intent.putExtra("overseas", true);
                    intent.putExtra("title", "\u9009\u62e9\u76ee\u7684\u5730\u57ce\u5e02");

                    startActivityForResult(intent, 400);
                } else {
                    Intent gotoIntent = new Intent(ActivityJieSong.this, TransferAddress.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("isHaveFlyNumberInfo", 1);
                    CityList city = new CityList();
                    if (mSongjiAirport != null)
                        city.setCityname(mSongjiAirport.cityname);
                    bundle.putSerializable("cityListModel", city);
                    gotoIntent.putExtras(bundle);
                    startActivityForResult(gotoIntent, 400);
                }
            }
        });

        //用车时间当地时间
        useCarTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each open anchors the popup to the window's decor view, resets it to the current
                // date and sets a new confirm listener.
                mChooseDatePopWindow.setAnchorView(getWindow().getDecorView());
                mChooseDatePopWindow.setData(new Date());
                mChooseDatePopWindow.setOnDateClickConfirmButtonListener(new ChooseDatePopWindow.OnDateClickConfirmButtom() {
                    @Override
                    public void onConfirmed(String date, String hour, String minit, Date thisDate) {
                        try {
                            // Keeps the date part (the text before the first space) of DataUtil's
                            // string for thisDate and appends the chosen hour and minute. For
                            // example, a string whose first word is D, with hour "09" and minit
                            // "30", gives "D 09:30". On ParseException the error is only printed,
                            // and mSendDateStr keeps its previous value, which is then what
                            // startTime shows.
                            mSendDateStr = DataUtil.getStringByDate(thisDate).split(" ")[0] + " " + hour + ":" + minit;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        startTime.setText(mSendDateStr);
                        mSendDateDate = thisDate;

                    }
                });
                mChooseDatePopWindow.showPopWindow();
            }
        });

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // leftLayout's visibility is the only record of which tab is active.
                if (leftLayout.getVisibility() == View.VISIBLE) {
                    //接机预约
                    if (mJiejiModel == null) {
                        Utils.showToast(ActivityJieSong.this, "\u8bf7\u9009\u62e9\u822a\u73ed");
                        return;
                    }
                    // Left flow: a missing flight shows a toast and returns, while a missing
                    // destination only shows a toast. This path makes no login check, unlike the
                    // right flow.
                    if (mAddress == null) {
                        Utils.showToast(ActivityJieSong.this, "\u9009\u62e9\u76ee\u7684\u5730");
                    } else {
                        Intent intent = new Intent(ActivityJieSong.this, TransferOrder.class);
                        MTTransferJJModel jjPrama = new MTTransferJJModel();
                        jjPrama.flyNumber = mJiejiModel.flightNo;
                        jjPrama.cityCode = mJiejiModel.flightArrCityCode;
                        jjPrama.cityName = mJiejiModel.flightArr;
                        // carDate and flyDate both take the flight's planned arrival value.
                        jjPrama.carDate = mJiejiModel.flightArrtimePlanDate;
                        jjPrama.flyFromTo = mJiejiModel.flightDep + "-" + mJiejiModel.flightArr;
                        jjPrama.flyDate = mJiejiModel.flightArrtimePlanDate;
                        jjPrama.flyName = mJiejiModel.flightArrAirport;
                        jjPrama.airport = mJiejiModel.flightArrcode;
                        jjPrama.songAddress = mAddress.placeAddress;
                        jjPrama.placeDescription = mAddress.placeDescription;
                        jjPrama.placeLat = mAddress.placeLat;
                        jjPrama.placeLng = mAddress.placeLng;
                        jjPrama.key = mAddress.key;
                        jjPrama.flyType = "1";
                        // The text shown in endAddress replaces the key taken from mAddress a few
                        // lines above, so the order of these two assignments decides what is sent.
                        jjPrama.key = endAddress.getText().toString();
                        intent.putExtra("jjParmart", jjPrama);

                        startActivity(intent);
                    }
                } else {
                    // Right flow checks the airport, the start address and then the shown time,
                    // and returns after the first one that is missing. The shown time can come
                    // from the popup or from the saved "carDate".
                    if (mSongjiAirport == null) {
                        Utils.showToast(ActivityJieSong.this, "\u8bf7\u9009\u62e9\u9001\u8fbe\u673a\u573a");
                        return;
                    }
                    if (mSendAddress == null) {
                        Utils.showToast(ActivityJieSong.this, "\u8bf7\u9009\u62e9\u51fa\u53d1\u5730");
                        return;
                    }


                    if (TextUtils.isEmpty(startTime.getText().toString())) {
                        Utils.showToast(ActivityJieSong.this, "\u8bf7\u9009\u62e9\u7528\u8f66\u65f6\u95f4\u5f53\u5730");
                        return;
                    }
                    // Only a logged-in user reaches TransferOrder. Otherwise the login screen
                    // opens and the order is not built, so the user must tap again after logging
                    // in.
                    if (!UserStore.isUserLogin()) {
                        Utils.skipActivity(ActivityJieSong.this, ActivityLogin.class);
                    } else {
                        Intent intent = new Intent(ActivityJieSong.this, TransferOrder.class);
                        MTTransferJJModel jjPrama = new MTTransferJJModel();
                        jjPrama.cityCode = mSongjiAirport.citycode;
                        jjPrama.cityName = mSongjiAirport.cityname;
                        jjPrama.carDate = startTime.getText().toString();
                        // Saved so that getLocalData can refill startTime next time.
                        PreferenceManagers.getInst().setKey("carDate", jjPrama.carDate);
                        jjPrama.airport = mSongjiAirport.code;
                        jjPrama.flightCompany = mSongjiAirport.name;
                        jjPrama.songAddress = mSendAddress.placeAddress;
                        jjPrama.placeDescription = mSendAddress.placeDescription;
                        jjPrama.placeLat = mSendAddress.placeLat;
                        jjPrama.placeLng = mSendAddress.placeLng;
                        jjPrama.key = mSendAddress.key;
                        jjPrama.placeAddress = mSendAddress.placeAddress;
                        jjPrama.flyType = "2";
                        // As in the left flow, the text shown in startAddress replaces the key
                        // copied from mSendAddress.
                        jjPrama.key = startAddress.getText().toString();

                        intent.putExtra("jjParmart", jjPrama);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Asks FlightAd for a banner with an empty JSON body and loads the returned "img" URL into
     * songjiBg with Glide. The progress dialog shown here is dismissed on both success and
     * failure. A response with no "img" field is only logged.
     */
    private void initData() {
        Utils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        HttpRequestsNet.getInstance().FlightAd(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String content) {
                Utils.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String img = jsonObject.getString("img");
                    Glide.with(ActivityJieSong.this).load(img).into(songjiBg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Utils.dismissProgressDialog();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Restores the four choices and the car time saved by onActivityResult and the right-flow
     * submit. Each key defaults to "", so a missing key leaves the field null and its label
     * unchanged. Gson can return null, which is why the labels are updated only after a null
     * check.
     */
    private void getLocalData() {
        String jieJiModelStr = PreferenceManagers.getInst().getKeyString("mJiejiModel", "");
        if (!TextUtils.isEmpty(jieJiModelStr)) {
            mJiejiModel = new GsonBuilder().create().fromJson(jieJiModelStr, MTTransferListModel.class);
            if (mJiejiModel != null) {
                edAirplaneNo.setText(mJiejiModel.flightNo);
                // Restoring a flight also shows the arrival-time row, just as a fresh flight
                // result does in onActivityResult.
                useTimeLayout.setVisibility(View.VISIBLE);
                useTime.setText(mJiejiModel.flightArrtimePlanDate);

            }
        }
        String mAddressStr = PreferenceManagers.getInst().getKeyString("mAddress", "");

        if (!TextUtils.isEmpty(mAddressStr)) {
            mAddress = new GsonBuilder().create().fromJson(mAddressStr, MTTransferSearchCityModel.class);
            if (mAddress != null) {
                endAddress.setText(mAddress.placeDescription);
            }
        }
        String mSongjiAirportStr = PreferenceManagers.getInst().getKeyString("mSongjiAirport", "");
        if (!TextUtils.isEmpty(mSongjiAirportStr)) {
            mSongjiAirport = new GsonBuilder().create().fromJson(mSongjiAirportStr, Airport.class);
            if (mSongjiAirport != null) {
                edAirplaneName.setText(mSongjiAirport.name);
            }
        }
        String mSendAddressStr = PreferenceManagers.getInst().getKeyString("mSendAddress", "");

        if (!TextUtils.isEmpty(mSendAddressStr)) {
            mSendAddress = new GsonBuilder().create().fromJson(mSendAddressStr, MTTransferSearchCityModel.class);
            if (mSendAddress != null) {
                startAddress.setText(mSendAddress.placeDescription);
            }
        }
        String carDate = PreferenceManagers.getInst().getKeyString("carDate", "");
        if (!TextUtils.isEmpty(carDate)) {
            startTime.setText(carDate);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch requires RESULT_OK, so a cancelled picker leaves the earlier choice and its
        // saved copy unchanged. An accepted result is read from data without null checks and saved
        // as JSON under the key that getLocalData reads back.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            mJiejiModel = (MTTransferListModel) data.getSerializableExtra("flightdata");
            PreferenceManagers.getInst().setKey("mJiejiModel", new GsonBuilder().create().toJson(mJiejiModel));
            edAirplaneNo.setText(mJiejiModel.flightNo);
            useTimeLayout.setVisibility(View.VISIBLE);
            useTime.setText(mJiejiModel.flightArrtimePlanDate);
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            mAddress = (MTTransferSearchCityModel) data.getSerializableExtra("SearchCityModel");
            PreferenceManagers.getInst().setKey("mAddress", new GsonBuilder().create().toJson(mAddress));
            endAddress.setText(mAddress.placeDescription);

        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            mSongjiAirport = (Airport) data.getSerializableExtra("airport");
            PreferenceManagers.getInst().setKey("mSongjiAirport", new GsonBuilder().create().toJson(mSongjiAirport));
            edAirplaneName.setText(mSongjiAirport.name);
        } else if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            mSendAddress = (MTTransferSearchCityModel) data.getSerializableExtra("SearchCityModel");
            PreferenceManagers.getInst().setKey("mSendAddress", new GsonBuilder().create().toJson(mSendAddress));
            startAddress.setText(mSendAddress.placeDescription);
        }
    }

    /**
     * Set by the date popup, but the submit reads startTime's text instead of these fields.
     */
    String mSendDateStr;
    SimpleDateFormat format;
    Date mSendDateDate;
}
