/*
 * Builds a car order for an airport trip from parameters passed in the launching intent. It asks
 * the server for car quotes, shows each quote as a swipeable page, and copies the chosen car's
 * values (people, luggage, quote number, price) into shared fields. Pressing confirm fetches the
 * quotes again. If the current page still exists, it takes that page's fresh quote number and
 * calls createOrder, which checks the form and posts the order. Quotes must have loaded before an
 * order can be built, because createOrder reads the fields that the quote callbacks and the page
 * listener fill.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.Configs;
import com.lorrato.guide.model.MTTansferOrderParmartModel;
import com.lorrato.guide.model.MTTransferCarModel;
import com.lorrato.guide.model.MTTransferJJModel;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SongjiTransferOrder extends Activity {
    public final static String MAIL = "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}$";
    private boolean isChangePrice;
    private float oldPrice;
    /**
     * Passenger count copied from the selected car's people value and sent as "adult"; it stays 0
     * until a quote list has loaded.
     */
    private int adult = 0;

    Context currentContext;
    TextView name;
    TextView phone;
    EditText weixin;
    TextView flyNameTextView;
    TextView flyDateTextView;
    TextView hotelNameTextView;
    TextView remarkTextview;
    ImageView agereeImage;
    /**
     * 1 means the service agreement is accepted, 0 means it is not; createOrder refuses to proceed
     * at 0.
     */
    int agreeIndex;
    TextView agreeInfoTextView;
    LinearLayout mLayoutContent, mLayoutEmpty;
    int seat;
    /**
     * When true, onPageSelected adds annexFee to the selected price, and the confirm-time quote
     * and the order send isNeedPickUp as true.
     */
    boolean allowAnnex;
    String quiteId;
    /**
     * Price of the selected car, kept as the string returned by the quote.
     */
    String price;
    int childSeatFee;
    int annexFee;

    LinearLayout addFeeLayout;
    TextView setSamePhone;

    TextView mPackage, mPersonNum;
    TextView mConfirm;
    ViewPager mCarList;
    CarModelAdapter mCarAdapter;
    /**
     * Quote list for the pager; CarModelAdapter's views are built from it, so both must be
     * replaced together.
     */
    List<MTTransferCarModel> dataList = new ArrayList<>();
    MTTransferCarModel carModel;
    TextView mCarModels;
    MTTransferJJModel parmartModel;
    TextView nameType;
    int orderId;
    MTTansferOrderParmartModel orderParmartModel = new MTTansferOrderParmartModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_order_songji);
        currentContext = this;
        initActionBar();
        // The dialog stays up until a callback of the quote request in jsonCarData dismisses it.
        Utils.showProgressDialog(this);
        // uiInit must run before jsonCarData, since the request reads parmartModel and the
        // callbacks write into the views found here.
        uiInit();
        jsonCarData(false);
    }

    private void initActionBar() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("提交订单");
        ((ImageView) findViewById(R.id.right_image)).setVisibility(View.GONE);
    }

    void uiInit() {
        PreferenceManagers.getInst().deleteKey("contactList");
        // Every later step reads this model, so the activity has to be started with a "jjParmart"
        // extra.
        parmartModel = (MTTransferJJModel) getIntent().getSerializableExtra("jjParmart");
        // The agreement starts as accepted, matching the initial checkbox image.
        agreeIndex = 1;

        addFeeLayout = (LinearLayout) findViewById(R.id.add_fee_layout);

        mLayoutContent = (LinearLayout) findViewById(R.id.content);
        mLayoutEmpty = (LinearLayout) findViewById(R.id.emptyview);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        weixin = (EditText) findViewById(R.id.weixin);
        flyNameTextView = (TextView) findViewById(R.id.flyNameTextView);
        flyDateTextView = (TextView) findViewById(R.id.flyDateTextView);
        flyDateTextView.setText(parmartModel.songAddress);
        hotelNameTextView = (TextView) findViewById(R.id.hotelNameTextView);

        mPackage = (TextView) findViewById(R.id.package1);
        mPersonNum = (TextView) findViewById(R.id.person);
        mConfirm = (TextView) findViewById(R.id.confirm);
        mCarList = (ViewPager) findViewById(R.id.car_list);
        mCarModels = (TextView) findViewById(R.id.car_models);
        nameType = (TextView) findViewById(R.id.nametype);


        if (parmartModel.flyType.equals("2")) {
            flyNameTextView.setText(parmartModel.placeDescription);
            hotelNameTextView.setText(parmartModel.cityName + "-" + parmartModel.flightCompany);

        } else {
            flyNameTextView.setText(parmartModel.placeDescription);
            hotelNameTextView.setText(parmartModel.cityName + "-" + parmartModel.flightCompany);


        }
        remarkTextview = (TextView) findViewById(R.id.remarkTextView);


        agereeImage = (ImageView) findViewById(R.id.agreeImageView);
        agreeInfoTextView = (TextView) findViewById(R.id.agreeInfoTextView);
        agereeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips both the image and agreeIndex, so the two always agree.
                if (agreeIndex == 1) {
                    agereeImage.setImageDrawable(getResources().getDrawable(R.drawable.transfer_unagree));
                    agreeIndex = 0;
                } else {
                    agereeImage.setImageDrawable(getResources().getDrawable(R.drawable.transfer_agree));
                    agreeIndex = 1;
                }
            }
        });
        agreeInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Opens the service agreement page: the configured HTML base URL plus the
                // agreement path, with a runtime flag for Android.
                bundle.putString("key_web_url", Configs.getHTML_BASE_URL() + "DefaultPages/Sagreement?RuntimeEnvironment=ANDROID");
                bundle.putBoolean("home", true);
                Utils.skipActivity(currentContext, WebViewActivity.class, bundle);
            }
        });

        // The adapter starts empty; jsonCarData fills dataList and then calls setData before
        // notifying it.
        mCarAdapter = new CarModelAdapter();
        mCarList.setAdapter(mCarAdapter);
        mCarList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Copies the same values as the first-car block in jsonCarData; page 0 is filled
                // there because this listener runs only when the page changes.
                nameType.setText(dataList.get(position).nametype + " " + dataList.get(position).language);
                mCarModels.setText("参考车型：" + dataList.get(position).car_models);
                mPackage.setText(dataList.get(position).luggage + "件");
                mPersonNum.setText(dataList.get(position).people + "人");
                adult = dataList.get(position).people;
                quiteId = dataList.get(position).quotenum;
                price = dataList.get(position).price;
                seat = dataList.get(position).seatnum;
                carModel = dataList.get(position);
                if (allowAnnex) {
                    // price must hold a whole number for Integer.valueOf; with price "300" and
                    // annexFee 50 the selected price becomes "350".
                    price = (Integer.valueOf(price) + annexFee) + "";
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Confirm does not call createOrder directly; it first re-queries quotes so the order uses
        // a current quote number.
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下单前重新查询报价
                jsonCarData(true);
            }
        });
    }

    /**
     * Validates the form and posts the order, using quiteId, adult and carModel left by the quote
     * callbacks; carModel is only set once a non-empty quote list has arrived.
     */
    void createOrder() {

        String nameStr = name.getText().toString();
        // The name and phone fields are judged unfilled only when their text still equals the
        // prompt shown in them.
        if (TextUtils.equals(nameStr, "请填写真实姓名")) {
            Utils.showToast(SongjiTransferOrder.this, "请输入姓名");
            return;
        }

        String tel = phone.getText().toString();
        if (TextUtils.equals(tel, "请填写手机号")) {
            Utils.showToast(SongjiTransferOrder.this, "请输入手机号");
            return;
        }
        if (agreeIndex == 0) {
            Utils.showToast(SongjiTransferOrder.this, "同意服务协议方可下单");
            return;
        }
        String wx = weixin.getText().toString();
        String remark = remarkTextview.getText().toString();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("theme", "traffic");
            jsonObject.put("airport", parmartModel.flyName);
            jsonObject.put("airportCode", parmartModel.airport);
            jsonObject.put("isNeedPickUp", allowAnnex);//接机
            jsonObject.put("trafficNum", parmartModel.flyNumber);
            jsonObject.put("trafficType", parmartModel.flyType);
            jsonObject.put("userID", LorratoApplication.account.userId);
            jsonObject.put("userName", nameStr);
            jsonObject.put("mobile", tel);
            jsonObject.put("quoteNum", quiteId);
            // Duration, child count and child seat are always sent as fixed values for this kind
            // of order.
            jsonObject.put("useDuration", "1");
            jsonObject.put("useDate", parmartModel.carDate);
            jsonObject.put("hotel", parmartModel.placeDescription);
            jsonObject.put("address", parmartModel.songAddress);
            jsonObject.put("adult", adult);
            jsonObject.put("child", 0);
            jsonObject.put("childseat", "0");
            jsonObject.put("luggage", carModel.luggage);
            jsonObject.put("weixin", wx);
            // The remark key is left out entirely when the remark is empty.
            if (!TextUtils.isEmpty(remark)) {
                jsonObject.put("userRemark", remark);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The request text is kept so a later attempt can be compared with the last order the
        // server accepted.
        jsonObjectCopy = jsonObject.toString();
        // If the new request text matches the last accepted one, no second order is sent; a fresh
        // quote number from the re-query makes the text differ.
        if (!TextUtils.isEmpty(mLastjsonObject) && TextUtils.equals(mLastjsonObject, jsonObjectCopy)) {
            Float.parseFloat(price);
        } else {
            Utils.showProgressDialog(SongjiTransferOrder.this);
            // A second dialog is shown for the order request, and any of its callbacks dismisses
            // it.
            HttpRequests.getInstance().createOrder(SongjiTransferOrder.this, jsonObject, new HttpRequests.RequestCallBack() {

                @Override
                public void onSuccess(String bodyString) {
                    Utils.dismissProgressDialog();
                    // The last accepted request is recorded only on success, so a failed attempt
                    // can be retried with identical data.
                    mLastjsonObject = jsonObjectCopy;

                    try {
                        JSONObject jsonObj = new JSONObject(bodyString);
                        jsonObj.optInt("orderId");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorinfo) {
                    Utils.showToast(SongjiTransferOrder.this, errorinfo);
                    Utils.dismissProgressDialog();

                }

                @Override
                public void onComplete() {
                    Utils.dismissProgressDialog();

                }
            });
        }
    }

    /**
     * Fetches car quotes for the trip in parmartModel. With false, it loads the pager and the
     * first car. With true, it refreshes only the quote number for the current page and then
     * places the order.
     */
    void jsonCarData(final boolean isCreateOrder) {
        Utils.showProgressDialog(SongjiTransferOrder.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "app");
            jsonObject.put("outDatetime", parmartModel.carDate);
            jsonObject.put("ptype", parmartModel.flyType);
            jsonObject.put("airport", parmartModel.airport);
            jsonObject.put("key", parmartModel.key);
            jsonObject.put("placeAddress", parmartModel.songAddress);
            jsonObject.put("placeDescription", parmartModel.placeDescription);
            jsonObject.put("placeLat", parmartModel.placeLat);
            jsonObject.put("placeLng", parmartModel.placeLng);
            jsonObject.put("childSeat", "0");
            // The initial quote always asks without the extra service; only the confirm-time quote
            // follows allowAnnex.
            jsonObject.put("isNeedPickUp", isCreateOrder ? allowAnnex : false);//接机

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("json", jsonObject.toString());
        // The request travels through the shared HttpRequests helper; this activity is passed in
        // as the context.
        HttpRequests.getInstance().chaxunbaojia(SongjiTransferOrder.this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String bodyString) {
                // Content is made visible on any success, even before the body is parsed.
                mLayoutContent.setVisibility(View.VISIBLE);

                try {
                    JSONObject jsonObj = new JSONObject(bodyString);
                    // On the confirm path the fresh list is used only to read a quote number;
                    // dataList and the pager stay as they were.
                    if (isCreateOrder) {
                        List<MTTransferCarModel> data = new Gson().fromJson(
                                jsonObj.getJSONObject("models").getJSONArray("result").toString(),
                                new TypeToken<List<MTTransferCarModel>>() {
                                }.getType());
                        // The new list is indexed by the current page, so it must keep the same
                        // order; a list too short for the current page does not place the order.
                        if (mCarList.getCurrentItem() >= data.size()) {
                            Utils.showToast(SongjiTransferOrder.this, "报价已变化，请重新选择车型");
                            return;
                        }
                        // Only the quote number is refreshed; price, adult and carModel keep the
                        // values from the page last shown.
                        quiteId = data.get(mCarList.getCurrentItem()).quotenum;
                        createOrder();
                    } else {
                        // On the initial load the parsed list replaces dataList, which getCount
                        // reads.
                        dataList = new Gson().fromJson(
                                jsonObj.getJSONObject("models").getJSONArray("result").toString(),
                                new TypeToken<List<MTTransferCarModel>>() {
                                }.getType());
                        // setData must come before notifyDataSetChanged, because instantiateItem
                        // indexes mViews by position.
                        mCarAdapter.setData();
                        mCarAdapter.notifyDataSetChanged();
                        // An empty result list leaves the car fields unfilled.
                        if (dataList.isEmpty()) {
                            return;
                        }
                        // Fills the fields for page 0 from the first quote, as onPageSelected does
                        // for later pages.
                        nameType.setText(dataList.get(0).nametype + " " + dataList.get(0).language);
                        mCarModels.setText("参考车型：" + dataList.get(0).car_models);
                        mPackage.setText(dataList.get(0).luggage + "件");
                        mPersonNum.setText(dataList.get(0).people + "人");
                        adult = dataList.get(0).people;
                        quiteId = dataList.get(0).quotenum;
                        price = dataList.get(0).price;
                        seat = dataList.get(0).seatnum;
                        carModel = dataList.get(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(String errorinfo) {
                // When the first quote fails, the content is hidden and a single empty-state view
                // is shown in the empty layout; the page is left without cars.
                if (isCreateOrder) {
                    Utils.showToast(SongjiTransferOrder.this, errorinfo);
                    Utils.dismissProgressDialog();
                    return;
                }
                mLayoutContent.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.VISIBLE);
                View emptyView = LayoutInflater.from(SongjiTransferOrder.this).inflate(R.layout.empty_view, null);
                TextView empty = (TextView) emptyView.findViewById(R.id.empty_tv);
                // Old children are cleared so repeated failures show one empty view, not a stack
                // of them.
                mLayoutEmpty.removeAllViews();
                mLayoutEmpty.addView(emptyView);
                Utils.dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });
    }

    /**
     * jsonObjectCopy holds the request being sent; mLastjsonObject holds the last one the server
     * accepted.
     */
    String jsonObjectCopy, mLastjsonObject;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No result handling here beyond the default.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Pager adapter holding one inflated car view per quote. The views are built ahead in setData
     * and reused whenever a page is recreated.
     */
    class CarModelAdapter extends PagerAdapter {
        List<ViewGroup> mViews;

        @Override
        public int getCount() {
            // The page count follows dataList, so mViews must have been rebuilt for the same list
            // before the pager asks for items.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == o;
        }

        /**
         * Inflates a fresh item view for each entry in dataList, giving mViews the same length and
         * order.
         */
        public void setData() {
            mViews = new ArrayList<>();
            for (MTTransferCarModel data : dataList) {
                ViewGroup v = (ViewGroup) LayoutInflater.from(SongjiTransferOrder.this).inflate(R.layout.item_car_models, null);
                mViews.add(v);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cached view for this position is reused, so its image is loaded again each time
            // the page is created.
            ViewGroup v = mViews.get(position);
            ImageView img = (ImageView) v.findViewById(R.id.img_car);
            // Glide loads the car image from the quote's image value into the page's image view.
            Glide.with(SongjiTransferOrder.this).load(dataList.get(position).car_image).into(img);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the cached view leaves the container; it stays in mViews for reuse when the
            // page returns.
            container.removeView(mViews.get(position));
        }
    }

}
