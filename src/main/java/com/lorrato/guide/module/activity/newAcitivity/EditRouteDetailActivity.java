/*
 * Lets the user choose what one day of a chartered-car itinerary consists of: a day plan such as
 * in-city, nearby, another city, half day or no charter, or an airport pickup or drop-off variant.
 * onCreate builds the base row list mRouteDetails from intent extras, then requests line data for
 * the city; the adapter is only created once that response arrives, and the saved pickup, drop-off
 * and address state is restored from the launching intent. Picking a flight, airport, address or
 * destination city opens another activity, and its result comes back through onActivityResult,
 * which rebuilds the second list mRouteDetailsJieSongji; the click handlers read that list once
 * jiesongjiStatus is 1. The confirm button and goOtherCityAction return the chosen row type with
 * the car line, cities, address, flight, date and airport as RESULT_OK extras.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Airport;
import com.lorrato.guide.model.CarLine;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.model.MTTransferListModel;
import com.lorrato.guide.model.MTTransferSearchCityModel;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.ToastUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.ChooseDatePopWindow;
import com.lorrato.guide.widget.MyListView;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in fields shared by onCreate, the network callbacks, the list and
 * checkbox listeners and the adapter, so the result of each method depends on which of those
 * callbacks ran before it.
 */
public class EditRouteDetailActivity extends BaseActivity {

    /**
     * Row type codes are stored in RouteDetail.type, arrive as the "type" extra that preselects a
     * row, and are returned as the "detailType" extra. Codes 1 to 5 are day plans, and 6 to 11 are
     * airport rows. The line-data callback compares type with >= SONG_JI and >= JIE_JI, so the
     * numeric order of the airport codes matters.
     */
    public static final int IN_THE_CITY = 1;             //市内
    public static final int AROUND_THE_CITY = 2;         //周边
    public static final int GO_OTHER_CITY = 3;           //去别的城市
    public static final int HALF_DAY_BAO = 4;            //半日包车
    public static final int NO_BAO_TODAY = 5;            //今日不包车
    /**
     * Only JIE_JI and SONG_JI rows appear in the base list; the _YOUWAN and _BUYOUWAN codes are
     * only used for rows in mRouteDetailsJieSongji, where they are the "with half-day touring" and
     * "transfer only" choices.
     */
    public static final int JIE_JI = 6;                //接机
    public static final int JIE_JI_YOUWAN = 7;         //接机+游玩
    public static final int JIE_JI_BUYOUWAN = 8;       //接机不游玩
    public static final int SONG_JI = 9;               //送机
    public static final int SONG_JI_YOUWAN = 10;       //送机+游玩
    public static final int SONG_JI_BUYOUWAN = 11;     //送机不游玩

    /**
     * With 0 the base list drives item clicks and the confirm button; with 1 the combined airport
     * list does. When the adapter sets a pickup or drop-off checkbox, it treats 0 and 2 alike
     * (unchecked) and any other value as checked.
     */
    int jiesongjiStatus = 0;    //0:不用接送机 1:接送机游玩

    /**
     * Zero-based day index taken from the intent; 0 is the first day. The title shows position +
     * 1, so index 0 is displayed as 第1天. The value is also returned unchanged in the result.
     */
    int position = 0;
    /**
     * Optional city from the "curCity" extra. After a flight-city change it becomes mOtherCity,
     * and changeCityList replaces it with the matching server city.
     */
    CityList curCity;
    /**
     * The day's city, used for the line request, row titles and the address search. It must be
     * non-null because onCreate reads its name straight away. The arrival-city dialog rewrites it
     * in place, and changeCityList replaces it.
     */
    CityList mCity;
    /**
     * Returned as "otherCity". It starts as the same object as mCity, so the in-place name and
     * code changes in jieJiAction also show through it until it is reassigned. It is replaced by
     * the city from the other-city picker, or by curCity after a flight city change.
     */
    CityList mOtherCity;
    /**
     * mDate is the day's date and time from the intent and must be non-null, because getDateStr
     * passes it to Calendar.setTime. The drop-off time picker overwrites it. mSongDateDate starts
     * as the same Date, is returned as "date", and is reset to mDate each time a selected
     * SONG_JI_BUYOUWAN row is drawn.
     */
    Date mDate, mSongDateDate;
    /**
     * Text of the last time confirmed in the drop-off picker, built as time + " " + hour + ":" +
     * minute. A SONG_JI_YOUWAN row shows it only while mSongDateDate is null.
     */
    String mBaoDateStr;
    /**
     * Drop-off airport taken from the "airport" extra of whichever intent songJiAction last read.
     * While it is non-null, songJiAction builds the combined drop-off list and SONG_JI rows with a
     * checkbox show its name.
     */
    Airport mSongjiAirport;
    boolean isLastDay;
    private EditRouteDetailAdapter mEditRouteDetailAdapter;
    /**
     * Pickup flight, first from the "flightdata" extra and then from the flight-number picker.
     * jieJiAction compares its flightArr with mCity's name to decide whether the city has to
     * change.
     */
    MTTransferListModel mJiejiModel;
    /**
     * Address chosen in TransferAddress (request 1124). It is reset to null after each flight
     * (1123) or airport (1125) result, and after a failed getTrafficLength. Confirm refuses
     * combined drop-off and JIE_JI_YOUWAN rows while it is null.
     */
    MTTransferSearchCityModel mSearchCityModel;
    ChooseDatePopWindow mChooseDatePopWindow;
    /**
     * mRouteDetails holds the fixed day options built in onCreate. mRouteDetailsJieSongji is
     * rebuilt by jieJiAction and songJiAction and holds one airport row plus its variants.
     */
    List<RouteDetail> mRouteDetails;
    List<RouteDetail> mRouteDetailsJieSongji;
    /**
     * Line data parsed from fetchBaoLine. getView reads its distances, hours and spot text for the
     * day-plan rows, fetchBaoDistance overwrites acrosscity_length, and the whole object is
     * returned as "carline".
     */
    CarLine mCarLine;

    TextView mTitle;
    TextView mConfirm;
    MyListView mList;

    /**
     * Preselected row type from the "type" extra, or -1 when the extra is absent. -1 matches no
     * constant, so in that case no row starts selected and no airport state is restored.
     */
    int type;

    /**
     * Index, within the displayed list, of the last tapped airport row. songJiAction and
     * jieJiAction read it to decide which base row shows the checkbox. It starts at 1 when a
     * SONG_JI_YOUWAN day is edited on the last day.
     */
    int clickPos = 0;
    /**
     * True while the address being searched belongs to a drop-off. onActivityResult uses it to
     * decide whether getTrafficLength runs, and searchCityAction uses it to decide whether to
     * refresh the list immediately.
     */
    private boolean isSearchSongji = false;

    /**
     * Set for a trip whose first day is also its last, after tapping a justOne pickup row, or
     * after a transfer-only row is removed. jieJiAction and songJiAction use it to choose which
     * variant rows they add.
     */
    private boolean isSingDay = false;

    /**
     * Loaded from the "songjitishi" extra, not from "bubaoche", which is read into the local bu.
     * When it is true, tapping an airport or transfer-only row at list index 0 only shows a toast.
     */
    boolean bubaoche = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_route_detail);
        // Both lists must exist before the branches below and the asynchronous callbacks add to
        // them.
        mRouteDetails = new ArrayList<>();
        mRouteDetailsJieSongji = new ArrayList<>();


        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mConfirm = (TextView) findViewById(R.id.confirm);

        // mCity and mDate are dereferenced below without null checks, so callers must supply the
        // "city" and "date" extras. "flightdata" may be absent, which leaves mJiejiModel null.
        position = getIntent().getIntExtra("position", 0);
        mCity = (CityList) getIntent().getSerializableExtra("city");
        curCity = (CityList) getIntent().getSerializableExtra("curCity");
        // Both fields point to the same object here, not to copies.
        mOtherCity = mCity;
        mDate = (Date) getIntent().getSerializableExtra("date");
        mSongDateDate = mDate;
        isLastDay = getIntent().getBooleanExtra("lastDay", false);
        type = getIntent().getIntExtra("type", -1);
        mJiejiModel = (MTTransferListModel) getIntent().getSerializableExtra("flightdata");

        mTitle = (TextView) findViewById(R.id.tv_title);
        TextView mSubTitle = (TextView) findViewById(R.id.sub_title);
        // Example: position 2 and city name X give 第3天：X.
        mTitle.setText("第" + (position + 1) + "天：" + mCity.getCityname());

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);

        mSubTitle.setText(getDateStr());

        // On a first day that is not the last, two JIE_JI rows are added. Index 0 is justOne
        // ("pickup only"), and index 1 is pickup plus a half-day. With flight data the checkbox
        // moves from row 0 to row 1. A JIE_JI_BUYOUWAN type hides it on row 1 and makes row 0 not
        // justOne, so row 0 keeps its checkbox only when no flight data was passed.
        if (position == 0 && !isLastDay) {
            RouteDetail justRouteDetail = new RouteDetail(JIE_JI);
            justRouteDetail.justOne = true; //已建行程的第一天,且不是最后一天,则只能单选
            if (type == JIE_JI_BUYOUWAN) {
                justRouteDetail.showCheckbox = true;
                justRouteDetail.justOne = false;
            }
            mRouteDetails.add(justRouteDetail);

            RouteDetail routeDetail = new RouteDetail(JIE_JI);
            if (mJiejiModel != null) {
                justRouteDetail.showCheckbox = false;
                routeDetail.showCheckbox = true;
            }
            if (type == JIE_JI_BUYOUWAN) {
                routeDetail.showCheckbox = false;
            }

            mRouteDetails.add(routeDetail);

        } else if (position == 0 && isLastDay) {
            RouteDetail routeDetail = new RouteDetail(JIE_JI);
            mRouteDetails.add(routeDetail);
            RouteDetail routeDetailSongji = new RouteDetail(SONG_JI);
            mRouteDetails.add(routeDetailSongji);
            isSingDay = true;

        } else if (position != 0 && isLastDay) {
            RouteDetail justRouteDetailSongji = new RouteDetail(SONG_JI);
            justRouteDetailSongji.justOne = true;
            mRouteDetails.add(justRouteDetailSongji);

            RouteDetail routeDetailSongji = new RouteDetail(SONG_JI);
            if (type == SONG_JI_BUYOUWAN) {
                routeDetailSongji.showCheckbox = false;
            } else if (type == SONG_JI_YOUWAN) {
                // Setting clickPos to 1 makes songJiAction take its last-day branch, which moves
                // the checkbox to row 1 and preselects SONG_JI_YOUWAN.
                clickPos = 1;
            }
            mRouteDetails.add(routeDetailSongji);
        }

        // The four day-plan rows are always appended after any airport rows, and only the one
        // whose code equals type starts selected. For example, type 2 selects only the
        // AROUND_THE_CITY row.
        RouteDetail routeDetailInTheCity = new RouteDetail(IN_THE_CITY);
        if (type == IN_THE_CITY) {
            routeDetailInTheCity.isSelected = true;
        }
        mRouteDetails.add(routeDetailInTheCity);
        RouteDetail routeDetailAroundTheCity = new RouteDetail(AROUND_THE_CITY);
        if (type == AROUND_THE_CITY) {
            routeDetailAroundTheCity.isSelected = true;
        }
        mRouteDetails.add(routeDetailAroundTheCity);
        RouteDetail routeDetailGoOtherCity = new RouteDetail(GO_OTHER_CITY);
        if (type == GO_OTHER_CITY) {
            routeDetailGoOtherCity.isSelected = true;
        }
        mRouteDetails.add(routeDetailGoOtherCity);
        RouteDetail routeDetailHalfDayBao = new RouteDetail(HALF_DAY_BAO);
        if (type == HALF_DAY_BAO) {
            routeDetailHalfDayBao.isSelected = true;
        }
        mRouteDetails.add(routeDetailHalfDayBao);

        boolean bu = getIntent().getBooleanExtra("bubaoche", false);

       // "No charter today" is offered only on middle days, and only when the "bubaoche" extra is
       // false.
       if (position != 0 && !isLastDay && !bu) {
            RouteDetail routeDetailNotBaoToday = new RouteDetail(NO_BAO_TODAY);
            if (type == NO_BAO_TODAY) {
                routeDetailNotBaoToday.isSelected = true;
            }
            mRouteDetails.add(routeDetailNotBaoToday);
        }

        bubaoche = getIntent().getBooleanExtra("songjitishi", false);

        mList = (MyListView) findViewById(R.id.list);
        // Request body for the line data: the city name and the isapp flag.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("cityname", mCity.getCityname());
            jsonObject.put("isapp", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is created only after line data arrives, because getView reads mCarLine for
        // the charter rows. If the request fails, the message is shown and the screen closes.
        Utils.showProgressDialog(this);
        HttpRequests.getInstance().fetchBaoLine(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                // The response must parse into a non-null CarLine, because cityName is written
                // into it immediately. changeCityList later matches server cities against that
                // name.
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                mCarLine = gson.fromJson(json, CarLine.class);
                mCarLine.cityName = mCity.getCityname();
                mEditRouteDetailAdapter = new EditRouteDetailAdapter();
                mEditRouteDetailAdapter.setData(mRouteDetails);
                mList.setAdapter(mEditRouteDetailAdapter);

                // Restoring airport state: types 9 to 11 run jieJiAction first and songJiAction
                // second, so the drop-off list is built last and stays on screen. Types 6 to 8 run
                // the calls the other way round, so the pickup list stays. Both methods read the
                // launching intent. Example: type 10 builds the pickup list first, if a flight is
                // present, and then replaces it with the drop-off list, if an airport is present.
                if (type != GO_OTHER_CITY) {
                    if (type >= SONG_JI) {
                        jieJiAction(getIntent());
                        songJiAction(getIntent());
                    } else if (type >= JIE_JI) {
                        songJiAction(getIntent());
                        jieJiAction(getIntent());
                    }

                }

                // Restores an address passed in the "SearchCityModel" extra, so a reopened day
                // keeps its chosen place.
                searchCityAction(getIntent());
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(msg);
                finish();
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });


        // position here is the index in whichever list the adapter is showing: mRouteDetails while
        // jiesongjiStatus is not 1, and mRouteDetailsJieSongji otherwise. It shadows the day-index
        // field.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (jiesongjiStatus != 1) {
                    switch (mRouteDetails.get(position).type) {
                        case JIE_JI:
                        case SONG_JI:
                            // A justOne pickup row sets isSingDay, so that jieJiAction, run after
                            // the flight picker returns with 1123, builds the pickup-only variant.
                            if (mRouteDetails.get(position).type == JIE_JI) {
                                if (mRouteDetails.get(position).justOne) {
                                    isSingDay = true;
                                } else {
                                    isSingDay = false;
                                }

                                clickPos = position;
                                Intent intent = new Intent(EditRouteDetailActivity.this, TransferFlyNumberActivity.class);
                                startActivityForResult(intent, 1123);
                            } else if (mRouteDetails.get(position).type == SONG_JI) {
                                // Index 0 is the drop-off-only row on a later last day, which the
                                // "songjitishi" extra can block.
                                if (bubaoche && position == 0) { //不可选送机不包车
                                    ToastUtil.show("不可选择送机不包车");
                                    return;
                                }
                                Intent intent = new Intent(EditRouteDetailActivity.this, SongjiChooseAirportActivity.class);
                                // isSearchSongji is set from justOne here. For a drop-off-only row
                                // this stops songJiAction from adding a transfer-only row.
                                if (mRouteDetails.get(position).justOne) {
                                    isSearchSongji = true;
                                } else {
                                    isSearchSongji = false;
                                }
                                clickPos = position;
                                startActivityForResult(intent, 1125);
                            }
                            break;
                        // Day plans act as a single choice: every other row is cleared and the
                        // tapped row is toggled. Tapping a selected row again leaves nothing
                        // selected, so confirm then finishes without a result.
                        default:
                            if (jiesongjiStatus == 0) {
                                for (int i = 0; i < mRouteDetails.size(); i++) {
                                    if (i != position) {
                                        mRouteDetails.get(i).isSelected = false;
                                    }
                                }
                                boolean isSelected = mRouteDetails.get(position).isSelected;
                                mRouteDetails.get(position).isSelected = !isSelected;
                                mEditRouteDetailAdapter.setData(mRouteDetails);
                                mEditRouteDetailAdapter.notifyDataSetChanged();
                            } else if (jiesongjiStatus == 1) {
                                for (int i = 0; i < mRouteDetailsJieSongji.size(); i++) {
                                    if (i != position) {
                                        mRouteDetailsJieSongji.get(i).isSelected = false;
                                    }
                                }
                                boolean isSelected = mRouteDetailsJieSongji.get(position).isSelected;
                                mRouteDetailsJieSongji.get(position).isSelected = !isSelected;
                                mEditRouteDetailAdapter.setData(mRouteDetailsJieSongji);
                                mEditRouteDetailAdapter.notifyDataSetChanged();
                            }
                            break;
                    }

                    // The other-city row is forced back to selected, even if the toggle above just
                    // cleared it, and the city picker opens. Its 1233 result goes through
                    // fetchBaoDistance before the screen returns.
                    if (mRouteDetails.get(position).type == GO_OTHER_CITY) {
                        Intent intent = new Intent(EditRouteDetailActivity.this, BaoCarChooseCityActivity.class);
                        Bundle bundle = new Bundle();
                        mRouteDetails.get(position).isSelected = true;
                        bundle.putString("cityname", mCity.getRecordid());
                        bundle.putString("title", "到达城市");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1233);
                    }
                } else { //接机送机放一起
                    // In the combined list, tapping the airport row reopens the airport picker
                    // (1125) or the flight picker (1123), and clickPos records which row was
                    // tapped.
                    if (mRouteDetailsJieSongji.get(position).type == SONG_JI) {
                        if (bubaoche && position == 0) { //不可选送机不包车
                            ToastUtil.show("不可选择送机不包车");
                        } else {
                            Intent intent = new Intent(EditRouteDetailActivity.this, SongjiChooseAirportActivity.class);
                            clickPos = position;
                            startActivityForResult(intent, 1125);
                        }


                    } else if (mRouteDetailsJieSongji.get(position).type == JIE_JI) {
                        Intent intent = new Intent(EditRouteDetailActivity.this, TransferFlyNumberActivity.class);
                        clickPos = position;
                        startActivityForResult(intent, 1123);
                    } else if (mRouteDetailsJieSongji.get(position).type == JIE_JI_BUYOUWAN || mRouteDetailsJieSongji.get(position).type == SONG_JI_BUYOUWAN) {
                        if (bubaoche && position == 0) { //不可选送机不包车
                            ToastUtil.show("不可选择送机不包车");
                        } else {
                            if (!mRouteDetailsJieSongji.get(position).isSelected) {
                                mRouteDetailsJieSongji.remove(position);
                                // The loop stops at the first JIE_JI but keeps going after a
                                // SONG_JI, so every drop-off row before the first pickup row is
                                // marked justOne. The base list always has at least four rows, so
                                // indexes 0 and 1 exist.
                                Iterator<RouteDetail> iterator = mRouteDetails.iterator();
                                while (iterator.hasNext()) {
                                    RouteDetail routeDetail1 = iterator.next();
                                    if (routeDetail1.type == JIE_JI) {
                                        routeDetail1.justOne = true;
                                        mRouteDetails.get(0).showCheckbox = true;
                                        mRouteDetails.get(1).showCheckbox = false;
                                        break;
                                    } else if (routeDetail1.type == SONG_JI) {
                                        routeDetail1.justOne = true;
                                        mRouteDetails.get(0).showCheckbox = true;
                                        mRouteDetails.get(1).showCheckbox = false;
                                    }
                                }

                                Iterator<RouteDetail> iterator1 = mRouteDetailsJieSongji.iterator();
                                while(iterator1.hasNext()){
                                    RouteDetail routeDetail1 = iterator1.next();
                                    if(routeDetail1.isSelected){
                                        if (routeDetail1.type == JIE_JI_YOUWAN) {
                                            routeDetail1.type = JIE_JI_BUYOUWAN;
                                        } else if (routeDetail1.type == SONG_JI_YOUWAN) {
                                            routeDetail1.type = SONG_JI_BUYOUWAN;
                                        }
                                        break;
                                    }
                                }

                                isSingDay = true;
                                mEditRouteDetailAdapter.setData(mRouteDetailsJieSongji);
                                mEditRouteDetailAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (mRouteDetailsJieSongji.get(position).type == JIE_JI_YOUWAN) {
                        if (!mRouteDetailsJieSongji.get(position).isSelected) {
                            mRouteDetailsJieSongji.get(position).isSelected = true;
                            mEditRouteDetailAdapter.setData(mRouteDetailsJieSongji);
                            mEditRouteDetailAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        //确认按钮
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteDetail routeDetail = null;
                // Base list: the first selected row is returned. If none is selected, the screen
                // finishes below without setting a result.
                if (jiesongjiStatus == 0) { //没有接送机游玩选项
                    for (int i = 0; i < mRouteDetails.size(); i++) {
                        if (mRouteDetails.get(i).isSelected) {
                            routeDetail = mRouteDetails.get(i);
                            break;
                        }
                    }
                } else if (jiesongjiStatus == 1) { //有送接游玩选项
                    // Combined list: the loop does not stop, so the last selected row wins. Any
                    // drop-off variant row, or any JIE_JI_YOUWAN row, whether selected or not,
                    // requires mSearchCityModel; without it a toast asks for the departure or
                    // arrival place and the screen stays open.
                    for (int i = 0; i < mRouteDetailsJieSongji.size(); i++) {
                        if (mRouteDetailsJieSongji.get(i).isSelected) {
                            routeDetail = mRouteDetailsJieSongji.get(i);
                            if (routeDetail == null) {
                                Utils.showToast(EditRouteDetailActivity.this, "请选择");
                                return;
                            }
                        }
                        if (mRouteDetailsJieSongji.get(i).type == SONG_JI_YOUWAN || mRouteDetailsJieSongji.get(i).type == SONG_JI_BUYOUWAN || mRouteDetailsJieSongji.get(i).type == JIE_JI_YOUWAN) {
                            if ((mRouteDetailsJieSongji.get(i).type == SONG_JI_YOUWAN || mRouteDetailsJieSongji.get(i).type == SONG_JI_BUYOUWAN) && mSearchCityModel==null) {
                                ToastUtil.show("请选择出发地点");
                                return;
                            }else if (mRouteDetailsJieSongji.get(i).type == JIE_JI_YOUWAN && mSearchCityModel==null){
                                ToastUtil.show("请选择到达地点");
                                return;
                            }
                        }
                    }

                }

                // The extras match those set in goOtherCityAction, so the caller reads a single
                // result format.
                Intent intent = new Intent();

                if (routeDetail != null) {
                    intent.putExtra("detailType", routeDetail.type);
                } else {
                    finish();
                    return;
                }
                intent.putExtra("carline", mCarLine);
                intent.putExtra("otherCity", mOtherCity);
                intent.putExtra("addressModel", mSearchCityModel);
                intent.putExtra("jiejimodel", mJiejiModel);
                intent.putExtra("position", position);
                intent.putExtra("date", mSongDateDate);
                intent.putExtra("airport", mSongjiAirport);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * Formats mDate as month, day, weekday and a zero-padded HH:mm. Calendar.MONTH is zero-based,
     * hence the + 1. Example: MONTH 2, DAY_OF_MONTH 5, DAY_OF_WEEK 4 and 9:07 give 3月5日 周三 09:07.
     * The drop-off rows call it on every draw, so they follow changes the time picker makes to
     * mDate.
     */
    private String getDateStr() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(mDate);

        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String hourStr = hour + "";
        if (hour < 10) {
            hourStr = "0" + hour;
        }
        int minute = calendar.get(Calendar.MINUTE);
        String minuteStr = minute + "";
        if (minute < 10) {
            minuteStr = "0" + minute;
        }

        String strDate = month + "月" + day + "日 " + getWeekStrByType(week) + " " + hourStr + ":" + minuteStr;
        return strDate;
    }

    /**
     * Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a short Chinese weekday
     * label. Any other value falls back to the Sunday label.
     */
    private String getWeekStrByType(int type) {
        String week;
        switch (type) {
            case 1:
                week = "周日";
                break;
            case 2:
                week = "周一";
                break;
            case 3:
                week = "周二";
                break;
            case 4:
                week = "周三";
                break;
            case 5:
                week = "周四";
                break;
            case 6:
                week = "周五";
                break;
            case 7:
                week = "周六";
                break;
            default:
                week = "周日";
        }
        return week;
    }

    /**
     * Reads the airport from the given intent, which is the launching intent or the picker result;
     * an intent without the extra clears mSongjiAirport. With an airport set, the combined list is
     * rebuilt from the first SONG_JI row in the base list: a fresh non-justOne SONG_JI row with a
     * checkbox, an optional transfer-only row, and a selected variant last. getTrafficLength
     * relies on that last position.
     */
    private void songJiAction(Intent data) {
        if (data != null) {
            mSongjiAirport = (Airport) data.getSerializableExtra("airport");

        }

        if (mSongjiAirport != null) {
            mRouteDetailsJieSongji.clear();
            Iterator<RouteDetail> iterator = mRouteDetails.iterator();
            while (iterator.hasNext()) {
                RouteDetail routeDetail1 = iterator.next();
                if (routeDetail1.type == SONG_JI) {
                    jiesongjiStatus = 1;
                    RouteDetail routeDetail = new RouteDetail(SONG_JI);
                    routeDetail.justOne = false;
                    routeDetail.showCheckbox = true;
                    mRouteDetailsJieSongji.add(routeDetail);

                    // Last day with the half-day row tapped: the checkbox moves from row 0 to row
                    // 1, the transfer-only row is added only when the day is not also the first,
                    // and SONG_JI_YOUWAN is preselected. Example: the last day of a three-day trip
                    // gives [SONG_JI, SONG_JI_BUYOUWAN, SONG_JI_YOUWAN*].
                    if(isLastDay && clickPos==1){
                        routeDetail1.showCheckbox=false;
                        mRouteDetails.get(1).showCheckbox=true;
                        if(position != 0) {
                            mRouteDetailsJieSongji.add(new RouteDetail(SONG_JI_BUYOUWAN));
                        }
                        RouteDetail routeDetailJiesong = new RouteDetail(SONG_JI_YOUWAN);
                        routeDetailJiesong.isSelected = true;
                        mRouteDetailsJieSongji.add(routeDetailJiesong);
                        mEditRouteDetailAdapter.setData(mRouteDetailsJieSongji);
                        mEditRouteDetailAdapter.notifyDataSetChanged();
                        break;
                    }

                    // Otherwise the transfer-only row is added only when none of isSearchSongji,
                    // isSingDay and isLastDay holds. The preselected variant is transfer-only when
                    // the base row is justOne, and touring otherwise. Example: on a single-day
                    // trip the non-justOne SONG_JI row gives [SONG_JI, SONG_JI_YOUWAN*].
                    if (!isSearchSongji && !isSingDay  && !isLastDay) {
                        routeDetail1.showCheckbox = false;
                        mRouteDetailsJieSongji.add(new RouteDetail(SONG_JI_BUYOUWAN));

                    }else {
                        routeDetail1.showCheckbox = true;
                    }
                    RouteDetail routeDetailJiesong = new RouteDetail(routeDetail1.justOne?SONG_JI_BUYOUWAN:SONG_JI_YOUWAN);
                    routeDetailJiesong.isSelected = true;
                    mRouteDetailsJieSongji.add(routeDetailJiesong);
                    mEditRouteDetailAdapter.setData(mRouteDetailsJieSongji);
                    mEditRouteDetailAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Reads the flight from the given intent, and an intent without "flightdata" clears it. When
     * the arrival city name equals mCity's name, the combined pickup list is built from the first
     * JIE_JI row. Otherwise a dialog offers to switch the day to the arrival city.
     */
    private void jieJiAction(Intent data) {
        if (data != null) {
            mJiejiModel = (MTTransferListModel) data.getSerializableExtra("flightdata");
        }
        if (mJiejiModel != null) {
            if (mCity.getCityname().equals(mJiejiModel.flightArr)) {
                mRouteDetailsJieSongji.clear();
                Iterator<RouteDetail> iterator = mRouteDetails.iterator();
                while (iterator.hasNext()) {
                    RouteDetail routeDetail1 = iterator.next();
                    if (routeDetail1.type == JIE_JI) {
                        jiesongjiStatus = 1;

                        if (isSingDay) {
                            routeDetail1.showCheckbox = true;
                        }

                        RouteDetail routeDetail = new RouteDetail(JIE_JI);
                        routeDetail.justOne = false;
                        routeDetail.showCheckbox = true;
                        mRouteDetailsJieSongji.add(routeDetail);


                        // This branch runs on multi-day trips when isSingDay is not set. A
                        // JIE_JI_BUYOUWAN type with clickPos 0 gives [JIE_JI, JIE_JI_BUYOUWAN*].
                        // Any other case gives [JIE_JI, JIE_JI_BUYOUWAN, JIE_JI_YOUWAN*], hides
                        // the checkbox on base row 0, marks that row justOne, and shows the
                        // checkbox on the tapped row.
                        if (!isSingDay && (position != 0 || !isLastDay)) {
                            if(type == JIE_JI_BUYOUWAN && clickPos == 0){
                                RouteDetail routeDetailJiesong = new RouteDetail(JIE_JI_BUYOUWAN);

                                routeDetailJiesong.isSelected = true;
                                routeDetail1.showCheckbox = true;

                                mRouteDetailsJieSongji.add(routeDetailJiesong);
                            }else{
                                RouteDetail routeDetailNotYow = new RouteDetail(JIE_JI_BUYOUWAN);
                                mRouteDetailsJieSongji.add(routeDetailNotYow);

                                RouteDetail routeDetailJiesong = new RouteDetail(JIE_JI_YOUWAN);
                                routeDetailJiesong.isSelected = true;

                                mRouteDetailsJieSongji.add(routeDetailJiesong);
                                routeDetail1.showCheckbox = false;
                                routeDetail1.justOne = true;
                                if (clickPos != 0) {
                                    mRouteDetails.get(clickPos).showCheckbox = true;
                                }
                            }


                        }else {
                            // The braceless if wraps the nested if, so the transfer-only row needs
                            // an address, isSingDay off, and a type other than JIE_JI_BUYOUWAN.
                            // Example: on a single-day trip, tapping the non-justOne pickup row
                            // clears isSingDay, and with no address the result is [JIE_JI,
                            // JIE_JI_YOUWAN*], with that touring row marked justOne.
                            if (mSearchCityModel != null && !isSingDay)
                                if(type != JIE_JI_BUYOUWAN) {
                                    mRouteDetailsJieSongji.add(new RouteDetail(JIE_JI_BUYOUWAN));
                                }

                            // The last row added is the variant that starts selected, except in
                            // the single-day JIE_JI_BUYOUWAN case, where an unselected touring row
                            // is offered instead.
                            if (isSingDay && type == JIE_JI_BUYOUWAN) {
                                RouteDetail routeDetail2 = new RouteDetail(JIE_JI_YOUWAN);
                                routeDetail2.isSelected = false;
                                mRouteDetailsJieSongji.add(routeDetail2);
                            } else if (routeDetail1.justOne) {
                                RouteDetail routeDetail2 = new RouteDetail(JIE_JI_BUYOUWAN);
                                routeDetail2.isSelected = true;
                                mRouteDetailsJieSongji.add(routeDetail2);
                            } else {
                                RouteDetail routeDetail2 = new RouteDetail(type==JIE_JI_BUYOUWAN?JIE_JI_BUYOUWAN:JIE_JI_YOUWAN);
                                routeDetail2.isSelected = true;
                                routeDetail2.justOne = true;
                                mRouteDetailsJieSongji.add(routeDetail2);
                            }
                        }

                        // The adapter switches to the combined list only when a JIE_JI row was
                        // found. A day without pickup rows leaves the display unchanged, although
                        // jiesongjiStatus is then also left as it was.
                        mEditRouteDetailAdapter.setData(mRouteDetailsJieSongji);
                        mEditRouteDetailAdapter.notifyDataSetChanged();

                        break;
                    }
                }

            } else {//请求接口城市列表，将其改为选择城市所在
                // On confirm, line data is fetched for the flight's arrival city. Once it arrives,
                // mCity is rewritten in place with that city and the combined list is rebuilt.
                Utils.showDialog(this, "提示", "您选择的航班落地城市" + mJiejiModel.flightArr + "与包车开始城市" + mCity.getCityname() + "不同，是否需要为您调整！", "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flight is captured as it was when the user confirmed, and that value
                        // is used for both the request and the city rename once the response
                        // arrives.
                        final MTTransferListModel jiejiModel = mJiejiModel;

                        JSONObject jsonObject = new JSONObject();
                        try {

                            jsonObject.put("cityname", jiejiModel.flightArr);
                            jsonObject.put("isapp", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Utils.showProgressDialog(EditRouteDetailActivity.this);
                        HttpRequests.getInstance().fetchBaoLine(EditRouteDetailActivity.this, jsonObject, new HttpRequests.RequestCallBack() {
                            @Override
                            public void onSuccess(String json) {
                                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                                mCarLine = gson.fromJson(json, CarLine.class);
                                // mCity is changed in place, so mOtherCity, which may still be the
                                // same object, changes with it until the assignment below.
                                mCity.setCitycode(jiejiModel.flightArrCityCode);
                                mCity.setCityname(jiejiModel.flightArr);
                                mCarLine.cityName = mCity.getCityname();
                                mTitle.setText("第" + (position + 1) + "天：" + mCity.getCityname());
                                if (curCity != null) {
                                    mOtherCity = curCity;
                                } else {
                                    mOtherCity = mCity;
                                }

                                // Unlike the same-city path, this adds the base JIE_JI row itself,
                                // not a copy. The selected row is touring when an address exists,
                                // and transfer-only otherwise, in which case there is no separate
                                // transfer-only row.
                                mRouteDetailsJieSongji.clear();
                                Iterator<RouteDetail> iterator = mRouteDetails.iterator(); //找到接机
                                while (iterator.hasNext()) {
                                    RouteDetail routeDetail1 = iterator.next();
                                    if (routeDetail1.type == JIE_JI) {
                                        jiesongjiStatus = 1;
                                        routeDetail1.showCheckbox = true;
                                        mRouteDetailsJieSongji.add(routeDetail1);
                                        if (mSearchCityModel != null)
                                            mRouteDetailsJieSongji.add(new RouteDetail(JIE_JI_BUYOUWAN));
                                        RouteDetail routeDetail = new RouteDetail(mSearchCityModel != null?JIE_JI_YOUWAN:JIE_JI_BUYOUWAN);
                                        routeDetail.isSelected = true;
                                        mRouteDetailsJieSongji.add(routeDetail);
                                        mEditRouteDetailAdapter.setData(mRouteDetailsJieSongji);
                                        mEditRouteDetailAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                                // After this request succeeds, mCity, mOtherCity and curCity are
                                // replaced by the server's city object whose name matches the new
                                // line data.
                                changeCityList();
                            }

                            @Override
                            public void onFailure(String msg) {
                                ToastUtil.show(msg);
                            }

                            @Override
                            public void onComplete() {
                                Utils.dismissProgressDialog();
                            }
                        });
                        // The dialog closes as soon as the request is sent; the list is only
                        // rebuilt when onSuccess runs later.
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

            }
        }
    }

    /**
     * An intent without the extra clears the address. For a pickup, the list is redrawn at once.
     * For a drop-off, the redraw waits for getTrafficLength, which first fills in the distance and
     * time.
     */
    private void searchCityAction(Intent data) {
        mSearchCityModel = (MTTransferSearchCityModel) data.getSerializableExtra("SearchCityModel");
        if (!isSearchSongji) {
            mEditRouteDetailAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends the names and locations of mOtherCity and mCity, stores the returned "length" as the
     * cross-city distance, and then returns the result. On failure the chosen city is flagged with
     * setCanNotDistanche(true) and the result is still returned. A JSONException leaves the screen
     * open.
     */
    private void fetchBaoDistance() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("duseCity", mOtherCity.getCityname());
            jsonObject.put("duseLoc", mOtherCity.getLocation());
            jsonObject.put("auseCity", mCity.getCityname());
            jsonObject.put("auseLoc", mCity.getLocation());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.showProgressDialog(this);
        HttpRequests.getInstance().fetchBaoDistance(EditRouteDetailActivity.this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String distance = jsonObject.getString("length");
                    mCarLine.acrosscity_length = Integer.valueOf(distance);
                    goOtherCityAction();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(msg);
                mOtherCity.setCanNotDistanche(true);
                goOtherCityAction();
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });
    }


    /**
     * Uses the same selection rule as the confirm button, but takes the first selected row in
     * either list and skips the address checks. With nothing selected it only shows a toast, and
     * the screen stays open.
     */
    private void goOtherCityAction() {
        RouteDetail routeDetail = null;
        if (jiesongjiStatus == 0) { //没有接送机游玩选项
            for (int i = 0; i < mRouteDetails.size(); i++) {
                if (mRouteDetails.get(i).isSelected) {
                    routeDetail = mRouteDetails.get(i);
                    break;
                }
            }
        } else if (jiesongjiStatus == 1) { //有送接游玩选项
            for (int i = 0; i < mRouteDetailsJieSongji.size(); i++) {
                if (mRouteDetailsJieSongji.get(i).isSelected) {
                    routeDetail = mRouteDetailsJieSongji.get(i);
                    break;
                }
            }
        }
        if (routeDetail == null) {
            Utils.showToast(this, "请选择");
        } else {
            Intent intent = new Intent();
            intent.putExtra("detailType", routeDetail.type);
            intent.putExtra("carline", mCarLine);
            intent.putExtra("otherCity", mOtherCity);
            intent.putExtra("addressModel", mSearchCityModel);
            intent.putExtra("jiejimodel", mJiejiModel);
            intent.putExtra("position", position);
            intent.putExtra("date", mSongDateDate);
            intent.putExtra("airport", mSongjiAirport);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Needs both mSongjiAirport and mSearchCityModel to be set. It sends the airport code with the
     * address text, coordinates formatted as "lat,lng", and the place id. The returned length and
     * time strings are written onto the last row of the combined list, which the list builders
     * make the selected variant. Until then, rows show 150公里 and 5小时.
     */
    private void getTrafficLength() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("airportcode", mSongjiAirport.code);
            jsonObject.put("address", mSearchCityModel.placeDescription);
            jsonObject.put("location", mSearchCityModel.placeLat + "," + mSearchCityModel.placeLng);
            jsonObject.put("placeId", mSearchCityModel.placeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.showProgressDialog(this);
        HttpRequests.getInstance().getTrafficLength(EditRouteDetailActivity.this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String length = jsonObject.getString("length");
                    String time = jsonObject.getString("time");

                    RouteDetail routeDetail = mRouteDetailsJieSongji.get(mRouteDetailsJieSongji.size() - 1);
                    routeDetail.length = length;
                    routeDetail.time = time;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list is refreshed only if a drop-off address is still being searched,
                // matching the refresh that searchCityAction skipped.
                if (isSearchSongji) {
                    mEditRouteDetailAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(msg);
                // Clearing the address makes the row show its placeholder again, and confirm then
                // blocks until a new address is chosen.
                mSearchCityModel = null;
                mEditRouteDetailAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });
    }



    /**
     * Request codes: 1123 is the flight picker, 1124 the address search, 1125 the airport picker,
     * and 1233 the other-city picker. Results other than RESULT_OK are ignored. The address is
     * cleared only after jieJiAction or songJiAction has run, so the rebuilt list still reflects
     * the old address, for example when deciding whether to add the transfer-only row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1123 && resultCode == RESULT_OK) {
            jieJiAction(data);
            mSearchCityModel =  null;
        } else if (requestCode == 1124 && resultCode == RESULT_OK) {
            searchCityAction(data);
            if (isSearchSongji) //送机
                getTrafficLength();
        } else if (requestCode == 1125 && resultCode == RESULT_OK) {
            songJiAction(data);
            mSearchCityModel = null;
        } else if (requestCode == 1233 && resultCode == RESULT_OK) {
            // The picked city becomes the other city, and the distance to it is fetched before the
            // screen returns.
            mOtherCity = (CityList) data.getSerializableExtra("city");
            fetchBaoDistance();
        }
    }

    /**
     * Displays whichever list was last passed to setData. It keeps a reference to that list rather
     * than a copy, so changes made to the list show up after notifyDataSetChanged.
     */
    class EditRouteDetailAdapter extends BaseAdapter {
        List<RouteDetail> mRouteDetails;

        public void setData(List<RouteDetail> routeDetails) {
            mRouteDetails = routeDetails;
        }

        @Override
        public int getCount() {
            // setData must be called before the adapter is attached, because getCount reads the
            // list directly. onSuccess does this in that order.
            return mRouteDetails.size();
        }

        @Override
        public RouteDetail getItem(int position) {
            return mRouteDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the list creates the layout parameters.
                convertView = LayoutInflater.from(EditRouteDetailActivity.this).inflate(R.layout.layout_edit_route_detail, null);
                holder = new ViewHolder();
                holder.mTime = (TextView) convertView.findViewById(R.id.time);
                holder.mDistance = (TextView) convertView.findViewById(R.id.distance);
                holder.mTitle = (TextView) convertView.findViewById(R.id.title);
                holder.mScenic = (TextView) convertView.findViewById(R.id.scenic);
                holder.mLayoutDistance = (LinearLayout) convertView.findViewById(R.id.layout_distance);
                holder.mLayoutScenic = (LinearLayout) convertView.findViewById(R.id.layout_scenic);
                holder.mLayoutJiesongji = (LinearLayout) convertView.findViewById(R.id.layout_jiesongji);
                holder.mJiejiTime = (TextView) convertView.findViewById(R.id.jieji_time);
                holder.mJiejiAddress = (TextView) convertView.findViewById(R.id.jieji_address);
                holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.check_box);
                holder.mArrow = (ImageView) convertView.findViewById(R.id.arrow);
                // The tag is set here and again whenever the view is reused, so it always holds
                // the current position. The checkbox listener reads this tag.
                holder.mCheckBox.setTag(position);
                holder.mSelectedIcon = (ImageView) convertView.findViewById(R.id.icon_selected);
                holder.mRouteDetail = (RelativeLayout) convertView.findViewById(R.id.route_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.mCheckBox.setTag(position);
            }

            final RouteDetail item = mRouteDetails.get(position);

            // The selected state drives both the check icon and the highlighted background.
            if (item.isSelected) {
                holder.mSelectedIcon.setVisibility(View.VISIBLE);
                holder.mRouteDetail.setBackgroundResource(R.drawable.bg_edit_route_detail_selected);
            } else {
                holder.mSelectedIcon.setVisibility(View.GONE);
                holder.mRouteDetail.setBackgroundResource(R.drawable.bg_edit_route_detail);
            }

            final ViewHolder holder1 = holder;
            // The listener is rebound on every draw, so it always sees the current item. Checking
            // the box sets jiesongjiStatus to 1 and shows the combined list. On single-day trips
            // it first tries to rebuild that list from the launching intent's flight (row 0) or
            // airport (any other row). Unchecking returns to the base list and hides the checkbox
            // on the opposite kind of airport row.
            holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = ((CheckBox) v).isChecked();
                    if (checked) {
                        jiesongjiStatus = 1;

                        if (isSingDay) {
                            // The tag holds the list index, and on a single-day trip index 0 is
                            // the pickup row.
                            if ((Integer) holder1.mCheckBox.getTag() == 0) {
                                MTTransferListModel jiejiModel = (MTTransferListModel) getIntent().getSerializableExtra("flightdata");
                                if (jiejiModel != null) {
                                    jieJiAction(getIntent());
                                } else {
                                    mEditRouteDetailAdapter.setData(mRouteDetailsJieSongji);
                                    mEditRouteDetailAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Airport airport = (Airport) getIntent().getSerializableExtra("airport");
                                if (airport != null) {
                                    songJiAction(getIntent());
                                } else {
                                    mEditRouteDetailAdapter.setData(mRouteDetailsJieSongji);
                                    mEditRouteDetailAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                                mEditRouteDetailAdapter.setData(mRouteDetailsJieSongji);
                                mEditRouteDetailAdapter.notifyDataSetChanged();
                        }
                    } else {
                        jiesongjiStatus = 0;
                        // item.type is the type of the row whose box was unchecked, so unchecking
                        // a pickup row hides the checkbox on every drop-off row, and vice versa.
                        for (RouteDetail routeDetail1 : mRouteDetails) {
                            if (item.type == JIE_JI) {
                                if (routeDetail1.type == SONG_JI) {
                                    routeDetail1.showCheckbox = false;
                                }
                            } else {
                                if (routeDetail1.type == JIE_JI) {
                                    routeDetail1.showCheckbox = false;
                                }
                            }
                        }
                        mEditRouteDetailAdapter.setData(mRouteDetails);
                        mEditRouteDetailAdapter.notifyDataSetChanged();
                    }

                }

            });
            // The checkbox state comes from jiesongjiStatus, not from a per-row flag, so every
            // visible airport checkbox is drawn as checked exactly when the combined list is
            // active.
            if (item.type == JIE_JI) {
                if (item.justOne) {
                    holder.mTitle.setText(mCity.getCityname() + "市仅接机");
                } else {
                    holder.mTitle.setText(mCity.getCityname() + "接机+市内半日包车服务");
                }
                holder.mLayoutDistance.setVisibility(View.GONE);
                holder.mLayoutScenic.setVisibility(View.GONE);

                if (item.showCheckbox) {
                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    if (jiesongjiStatus == 0 || jiesongjiStatus == 2)
                        holder.mCheckBox.setChecked(false);
                    else
                        holder.mCheckBox.setChecked(true);
                } else {
                    holder.mCheckBox.setVisibility(View.GONE);
                }

                if (mJiejiModel != null && item.showCheckbox) {
                    // Only the part of the planned arrival time before the first space is shown in
                    // the title.
                    String date = mJiejiModel.flightArrtimePlanDate.split(" ")[0];
                    holder.mTitle.setText(mJiejiModel.flightNo + " " + mJiejiModel.flightDep + "-" + mJiejiModel.flightArr + " " + date + "降落");
                }

                holder.mArrow.setVisibility(View.VISIBLE);
                holder.mLayoutJiesongji.setVisibility(View.GONE);
            } else if (item.type == IN_THE_CITY) {
                // The in-city distance, hours and spots come from the line data, so this row can
                // only be drawn after the line request has succeeded.
                holder.mTitle.setText("住在" + mCity.getCityname() + "市内，市内包车服务");
                holder.mLayoutDistance.setVisibility(View.VISIBLE);
                holder.mLayoutScenic.setVisibility(View.VISIBLE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mArrow.setVisibility(View.GONE);
                holder.mLayoutJiesongji.setVisibility(View.GONE);
                holder.mScenic.setVisibility(View.VISIBLE);

                holder.mScenic.setText(mCarLine.incityspots);

                holder.mDistance.setText(mCarLine.incity_length + "公里");
                holder.mTime.setText(mCarLine.incity_time + "小时");
            } else if (item.type == AROUND_THE_CITY) {
                holder.mTitle.setText("住在" + mCity.getCityname() + "市内，周边包车服务");
                holder.mLayoutDistance.setVisibility(View.VISIBLE);
                holder.mLayoutScenic.setVisibility(View.VISIBLE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mArrow.setVisibility(View.GONE);
                holder.mLayoutJiesongji.setVisibility(View.GONE);
                holder.mScenic.setText(mCarLine.nearbyspots);
                holder.mDistance.setText(mCarLine.nearbylength + "公里");
                holder.mTime.setText(mCarLine.nearbyspot_time + "小时");
            } else if (item.type == GO_OTHER_CITY) {
                holder.mTitle.setText("去其他城市游玩并住宿");
                holder.mLayoutDistance.setVisibility(View.VISIBLE);
                holder.mLayoutScenic.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mArrow.setVisibility(View.GONE);
                holder.mLayoutJiesongji.setVisibility(View.GONE);
                holder.mDistance.setText(mCarLine.acrosscity_length + "公里");
                holder.mTime.setText(mCarLine.acrosscity_time + "小时");
            } else if (item.type == HALF_DAY_BAO) {
                holder.mTitle.setText(mCity.getCityname() + "市内半日包车服务");
                holder.mLayoutDistance.setVisibility(View.VISIBLE);
                holder.mLayoutScenic.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mArrow.setVisibility(View.GONE);
                holder.mLayoutJiesongji.setVisibility(View.GONE);
                // The half-day row shows half of the in-city distance and hours.
                holder.mDistance.setText(mCarLine.incity_length / 2 + "公里");
                holder.mTime.setText(mCarLine.incity_time / 2 + "小时");
            } else if (item.type == NO_BAO_TODAY) {
                holder.mTitle.setText("今日不包车");
                holder.mLayoutDistance.setVisibility(View.GONE);
                holder.mLayoutScenic.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mArrow.setVisibility(View.GONE);
                holder.mLayoutJiesongji.setVisibility(View.GONE);
            } else if (item.type == SONG_JI) {
                if (item.justOne) {
                    holder.mTitle.setText(mCity.getCityname() + "市仅送机");
                } else {
                    holder.mTitle.setText(mCity.getCityname() + "半日市内包车+送机");
                }

                holder.mLayoutDistance.setVisibility(View.GONE);
                holder.mLayoutScenic.setVisibility(View.GONE);
                // While a drop-off airport is known, a checkbox row shows the airport's name
                // instead of the generic title.
                if (item.showCheckbox) {
                    if (mSongjiAirport != null) {
                        holder.mTitle.setText(mSongjiAirport.getName());
                    }

                    holder.mCheckBox.setVisibility(View.VISIBLE);
                    if (jiesongjiStatus == 0 || jiesongjiStatus == 2)
                        holder.mCheckBox.setChecked(false);
                    else
                        holder.mCheckBox.setChecked(true);
                } else {
                    holder.mCheckBox.setVisibility(View.GONE);
                }
                holder.mArrow.setVisibility(View.VISIBLE);
                holder.mLayoutJiesongji.setVisibility(View.GONE);
            } else if (item.type == JIE_JI_BUYOUWAN) {
                holder.mTitle.setText("只接机,不包车游玩");
                holder.mTitle.setVisibility(View.VISIBLE);
                holder.mLayoutDistance.setVisibility(View.GONE);
                holder.mLayoutScenic.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mArrow.setVisibility(View.GONE);
                // A selected transfer-only pickup row shows the planned arrival time, the chosen
                // address or a grey HTML placeholder, and an address link that starts a pickup
                // search (1124 with isSearchSongji false). The distance falls back to 150公里 and
                // the time to 5小时 until getTrafficLength fills in the row.
                if (item.isSelected) {
                    holder.mLayoutJiesongji.setVisibility(View.VISIBLE);
                    if (mJiejiModel != null) {
                        holder.mJiejiTime.setText("接机时间：" + mJiejiModel.flightArrtimePlanDate);
                    }

                    if (mSearchCityModel != null) {
                        holder.mJiejiAddress.setText("到达地点：" + mSearchCityModel.placeDescription);
                    } else {
                        String jiejiAddress = "到达地点：" + "<font color='#d9d9d9'>请选择到达地点</font>";
                        holder.mJiejiAddress.setText(Html.fromHtml(jiejiAddress));
                    }

                    holder.mJiejiAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EditRouteDetailActivity.this, TransferAddress.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("isHaveFlyNumberInfo", 1);
                            bundle.putSerializable("cityListModel", mCity);
                            intent.putExtras(bundle);
                            isSearchSongji = false;
                            startActivityForResult(intent, 1124);
                        }
                    });

                    holder.mLayoutDistance.setVisibility(View.VISIBLE);
                    holder.mLayoutScenic.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item.length))
                        holder.mDistance.setText("150公里");
                    else
                        holder.mDistance.setText(item.length);
                    if (TextUtils.isEmpty(item.time))
                        holder.mTime.setText("5小时");
                    else
                        holder.mTime.setText(item.time);
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.mArrow.setVisibility(View.GONE);
                } else {
                    holder.mLayoutJiesongji.setVisibility(View.GONE);
                    holder.mLayoutDistance.setVisibility(View.GONE);
                    holder.mLayoutScenic.setVisibility(View.GONE);
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.mArrow.setVisibility(View.GONE);
                }
            } else if (item.type == SONG_JI_BUYOUWAN) {
                holder.mTitle.setText("只送机,不包车游玩");
                holder.mLayoutDistance.setVisibility(View.GONE);
                holder.mLayoutScenic.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mArrow.setVisibility(View.VISIBLE);

                // Each time the selected row is drawn, the returned date is reset to mDate.
                // Because the time picker below moves mDate as well, the result always carries the
                // last picked time.
                if (item.isSelected) {
                    holder.mLayoutJiesongji.setVisibility(View.VISIBLE);
                    mSongDateDate = mDate;
                    holder.mJiejiTime.setText("送机时间：" + getDateStr());

                    if (mSearchCityModel != null && !TextUtils.isEmpty(mSearchCityModel.placeDescription)) {
                        holder.mJiejiAddress.setText("出发地点：" + mSearchCityModel.placeDescription);
                    } else {
                        String jiejiAddress = "出发地点：" + "<font color='#d9d9d9'>仅限" + mCity.getCityname() + "地址</font>";
                        holder.mJiejiAddress.setText(Html.fromHtml(jiejiAddress));
                    }

                    // The drop-off address search sets isSearchSongji, so onActivityResult follows
                    // it with getTrafficLength.
                    holder.mJiejiAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EditRouteDetailActivity.this, TransferAddress.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("isHaveFlyNumberInfo", 1);
                            bundle.putSerializable("cityListModel", mCity);
                            intent.putExtras(bundle);
                            isSearchSongji = true;
                            startActivityForResult(intent, 1124);
                        }
                    });

                    if (TextUtils.isEmpty(item.length))
                        holder.mDistance.setText("150公里");
                    else
                        holder.mDistance.setText(item.length);
                    if (TextUtils.isEmpty(item.time))
                        holder.mTime.setText("5小时");
                    else
                        holder.mTime.setText(item.time);

                    holder.mJiejiTime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            mChooseDatePopWindow = new ChooseDatePopWindow(EditRouteDetailActivity.this, mDate);
                            mChooseDatePopWindow.setAnchorView(getWindow().getDecorView());
                            mChooseDatePopWindow.setData(mDate);
                            mChooseDatePopWindow.setOnDateClickConfirmButtonListener(new ChooseDatePopWindow.OnDateClickConfirmButtom() {
                                @Override
                                public void onConfirmed(String time, String hour, String minue, Date nDate) {
                                    // Joins the picked day and time into the "yyyy-MM-dd HH:mm"
                                    // form for parsing. If parsing throws, mSongDateDate and mDate
                                    // keep their previous values, even though the label already
                                    // shows the new text.
                                    mBaoDateStr = time + " " + hour + ":" + minue;
                                    holder1.mJiejiTime.setText("送机时间：" + mBaoDateStr);

                                    try {
                                        String date = DataUtil.getStringByDate(nDate, "yyyy-MM-dd");
                                        mSongDateDate = DataUtil.getDateBySting(date + " " + hour + ":" + minue, "yyyy-MM-dd HH:mm");
                                        mDate = mSongDateDate;
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            mChooseDatePopWindow.showPopWindow();
                        }
                    });

                    holder.mLayoutDistance.setVisibility(View.VISIBLE);
                    holder.mTime.setVisibility(View.VISIBLE);
                    holder.mLayoutScenic.setVisibility(View.VISIBLE);
                    holder.mScenic.setVisibility(View.GONE);
                    holder.mScenic.setText("这个数据从哪来？");
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.mArrow.setVisibility(View.GONE);


                } else {
                    holder.mLayoutJiesongji.setVisibility(View.GONE);
                    holder.mLayoutDistance.setVisibility(View.GONE);
                    holder.mLayoutScenic.setVisibility(View.GONE);
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.mArrow.setVisibility(View.GONE);
                }


            } else if (item.type == JIE_JI_YOUWAN) {
                // Rows of this type are only created inside jieJiAction after mJiejiModel was
                // found non-null, which the arrival-time label below relies on.
                holder.mTitle.setText("接机+" + mCity.getCityname() + "市半日包车服务");
                holder.mLayoutDistance.setVisibility(View.GONE);
                holder.mLayoutScenic.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mArrow.setVisibility(View.VISIBLE);

                if (item.isSelected) {
                    holder.mLayoutJiesongji.setVisibility(View.VISIBLE);
                    holder.mJiejiTime.setText("接机时间：" + mJiejiModel.flightArrtimePlanDate);
                    if (mSearchCityModel != null) {
                        holder.mJiejiAddress.setText("到达地点：" + mSearchCityModel.placeDescription);
                    } else {
                        String jiejiAddress = "到达地点：" + "<font color='#d9d9d9'>请选择到达地点</font>";
                        holder.mJiejiAddress.setText(Html.fromHtml(jiejiAddress));
                    }

                    holder.mLayoutDistance.setVisibility(View.VISIBLE);
                    holder.mLayoutScenic.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item.length))
                        holder.mDistance.setText("150公里");
                    else
                        holder.mDistance.setText(item.length);
                    if (TextUtils.isEmpty(item.time))
                        holder.mTime.setText("5小时");
                    else
                        holder.mTime.setText(item.time);
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.mArrow.setVisibility(View.GONE);

                    holder.mJiejiAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EditRouteDetailActivity.this, TransferAddress.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("isHaveFlyNumberInfo", 1);
                            bundle.putSerializable("cityListModel", mCity);
                            intent.putExtras(bundle);
                            isSearchSongji = false;
                            startActivityForResult(intent, 1124);
                        }
                    });

                } else {
                    holder.mLayoutJiesongji.setVisibility(View.GONE);
                    holder.mLayoutDistance.setVisibility(View.GONE);
                    holder.mLayoutScenic.setVisibility(View.GONE);
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.mArrow.setVisibility(View.GONE);

                    // On a single-day trip, an unselected touring row still shows the default
                    // distance and hours, so the two choices can be compared.
                    if (isSingDay) {
                        holder.mLayoutDistance.setVisibility(View.VISIBLE);
                        holder.mDistance.setText("150公里");
                        holder.mTime.setText("5小时");
                    }


                }

            } else if (item.type == SONG_JI_YOUWAN) {
                // A half-day plus drop-off row. When selected, it shows the time, the departure
                // address and the distance, and both the address and the time can be changed.
                holder.mTitle.setText(mCity.getCityname() + "市半日包车服务+送机");
                holder.mLayoutDistance.setVisibility(View.GONE);
                holder.mLayoutScenic.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.mArrow.setVisibility(View.VISIBLE);

                if (item.isSelected) {
                    holder.mLayoutJiesongji.setVisibility(View.VISIBLE);
                    // If mSongDateDate is null, the label falls back to the picked text. Otherwise
                    // it shows mDate formatted by getDateStr.
                    if (mSongDateDate == null) {
                        holder.mJiejiTime.setText("送机时间：" + mBaoDateStr);
                    } else {
                        holder.mJiejiTime.setText("送机时间：" + getDateStr());
                    }

                    if (mSearchCityModel != null) {
                        holder.mJiejiAddress.setText("出发地点：" + mSearchCityModel.placeDescription);
                    } else {
                        String jiejiAddress = "出发地点：" + "<font color='#d9d9d9'>请选择出发地点</font>";
                        holder.mJiejiAddress.setText(Html.fromHtml(jiejiAddress));
                    }

                    holder.mLayoutDistance.setVisibility(View.VISIBLE);
                    holder.mLayoutScenic.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item.length))
                        holder.mDistance.setText("150公里");
                    else
                        holder.mDistance.setText(item.length);
                    if (TextUtils.isEmpty(item.time))
                        holder.mTime.setText("5小时");
                    else
                        holder.mTime.setText(item.time);
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.mArrow.setVisibility(View.GONE);
                    // The callback writes to this row's time label, which is captured here, not to
                    // any field of the holder.
                    final TextView songji = holder.mJiejiTime;
                    holder.mJiejiAddress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(EditRouteDetailActivity.this, TransferAddress.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("isHaveFlyNumberInfo", 1);
                            bundle.putSerializable("cityListModel", mCity);
                            intent.putExtras(bundle);
                            isSearchSongji = true;
                            startActivityForResult(intent, 1124);
                        }
                    });

                    holder.mJiejiTime.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            mChooseDatePopWindow = new ChooseDatePopWindow(EditRouteDetailActivity.this,mDate);
                            mChooseDatePopWindow.setData(mDate);
                            mChooseDatePopWindow.setAnchorView(getWindow().getDecorView());
                            mChooseDatePopWindow.setOnDateClickConfirmButtonListener(new ChooseDatePopWindow.OnDateClickConfirmButtom() {
                                @Override
                                public void onConfirmed(String time,String hour,String minue,Date nDate) {
                                    mBaoDateStr = time + " " + hour + ":" + minue;
                                    songji.setText("送机时间：" + mBaoDateStr);

                                    try {
                                        String date = DataUtil.getStringByDate(nDate,"yyyy-MM-dd");
                                        mSongDateDate = DataUtil.getDateBySting(date+" "+hour+":"+minue,"yyyy-MM-dd HH:mm");
                                        mDate = mSongDateDate;
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            mChooseDatePopWindow.showPopWindow();
                        }
                    });


                } else {
                    holder.mLayoutJiesongji.setVisibility(View.GONE);
                    holder.mLayoutDistance.setVisibility(View.GONE);
                    holder.mLayoutScenic.setVisibility(View.GONE);
                    holder.mCheckBox.setVisibility(View.GONE);
                    holder.mArrow.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Caches the row's child views so that a recycled row is not searched again with
         * findViewById.
         */
        class ViewHolder {
            TextView mTitle;
            TextView mScenic;
            TextView mDistance;
            LinearLayout mLayoutDistance;
            LinearLayout mLayoutScenic;
            LinearLayout mLayoutJiesongji;
            CheckBox mCheckBox;
            ImageView mArrow;
            ImageView mSelectedIcon;
            TextView mTime;
            TextView mJiejiTime;
            TextView mJiejiAddress;
            RelativeLayout mRouteDetail;
        }

    }

    /**
     * Requests the city list with an empty name and isChina set to false. The first city whose
     * name equals mCarLine.cityName becomes curCity, mOtherCity and mCity, so later requests use
     * the server's full record, including its location. If no city matches, the fields keep their
     * values. A failure only closes the progress dialog.
     */
    private void changeCityList() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name","");
            jsonObject.put("isChina",false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.showProgressDialog(EditRouteDetailActivity.this);
        HttpRequests.getInstance().fetchBaoCity(EditRouteDetailActivity.this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String modelStr = jsonObject.optJSONArray("models").toString();
                    Gson gson = new Gson();
                    List<CityList> modelList = gson.fromJson(modelStr, new TypeToken<List<CityList>>() {}.getType());
                    for(CityList cityList : modelList){
                        if(TextUtils.equals(cityList.getCityname(),mCarLine.cityName)){
                            curCity = cityList;
                            mOtherCity = cityList;
                            mCity = cityList;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });
    }



    /**
     * One selectable row. type can be changed in place from a touring code to its transfer-only
     * code. isSelected drives the highlight and the row that gets returned. justOne marks the
     * "only" variant of an airport row. showCheckbox controls the combined-list toggle on JIE_JI
     * and SONG_JI rows. length and time hold the strings from getTrafficLength, and while they are
     * empty the default distance and time are shown.
     */
    class RouteDetail implements Serializable{
        int type;
        boolean checked;
        boolean isSelected = false;
        boolean justOne = false;
        boolean showCheckbox;
        String length;
        String time;
        public RouteDetail(int type) {
            this.type = type;
        }
    }
}
