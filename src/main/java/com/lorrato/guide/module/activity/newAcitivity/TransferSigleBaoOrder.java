/*
 * Lets the user book a single transfer: the launching Intent supplies pickup and drop-off places,
 * a date and a city; a quote request fills a pager of car options; the user enters a selling price
 * and contact details; and the order is submitted. onCreate runs uiInit, which reads the extras,
 * wires the listeners and restores cached contact fields, and then jsonCarData, whose response
 * fills dataList and the adapter and shows the first car. The quote response and later page swipes
 * write the shared fields quiteId, price, carModel and the base-price text that
 * OrderDmfOperEarning and createOrder read. Hiding the keyboard after a price change requests the
 * earning for that price. Confirm validates the form, caches the contact data, creates the order
 * and opens its detail page.
 */
package com.lorrato.guide.module.activity.newAcitivity;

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
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.model.Configs;
import com.lorrato.guide.model.MTTansferOrderParmartModel;
import com.lorrato.guide.model.MTTransferCarModel;
import com.lorrato.guide.model.MTTransferSearchCityModel;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.ToastUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;
import com.lorrato.guide.widget.SoftKeyBoardListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Its fields are shared between the view listeners and the network callbacks, so the values on
 * screen and the values sent in requests come from the same fields.
 */
public class TransferSigleBaoOrder extends BaseActivity {


    Context currentContext;
    LinearLayout mLayoutEmpty, mLayoutContent;
    TextView mConfirm;
    EditText realPrice;
    TextView endAddress;
    EditText email, weixin;
    TextView phone;
    TextView name;
    MTTransferCarModel carModel;
    TextView nameType;
    ViewPager mCarList;
    TextView mCarModels;
    TextView mPackage;
    TextView mPersonNum;
    TextView mPrice;
    TextView mOriginPrice;
    TextView mGetPrice;
    /**
     * The price text captured when the keyboard opens, compared when it closes, so an earning
     * request goes out only if the text changed in between.
     */
    String mOriginPriceStr;
    Date date;//用车时间
    CityList mCity, mCity2;//城市信息
    SimpleDateFormat sdf;
    TextView flyNameTextView, flyDateTextView, hotelNameTextView;
    /**
     * Base price string of the selected quote, also shown in mOriginPrice, which is the value the
     * price checks actually parse.
     */
    String price;

    EditText remarkTextview;

    ImageView agereeImage;
    TextView agreeInfoTextView;

    /**
     * 1 means the service agreement is accepted and 0 means it is not; createOrder refuses to
     * submit while it is 0.
     */
    int agreeIndex;

    MTTransferSearchCityModel mSingleGetOnAddress;
    MTTransferSearchCityModel mSingleGetOffAddress;

    String quiteId;//当前所选车型的quoteId
    /**
     * Replaced as a whole by the quote response; the adapter reads this field directly, so its
     * count follows each replacement.
     */
    List<MTTransferCarModel> dataList = new ArrayList<>();

    MTTansferOrderParmartModel orderParmartModel = new MTTansferOrderParmartModel();

    CarModelAdapter mCarAdapter;
    public static final String MAIL = "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_bao_order);
        currentContext = this;
        initActionBar();
        Utils.showProgressDialog(this);
        // uiInit has to run before jsonCarData because it sets sdf, date, mCity and the address
        // models that the quote request reads.
        uiInit();
        jsonCarData();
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

        // None of these extras is null-checked, and the address models and date are dereferenced
        // below, so the launching Intent has to supply get_on_address, get_off_address, date and
        // city.
        mSingleGetOnAddress = (MTTransferSearchCityModel) getIntent().getSerializableExtra("get_on_address");
        mSingleGetOffAddress = (MTTransferSearchCityModel) getIntent().getSerializableExtra("get_off_address");

        date = (Date) getIntent().getSerializableExtra("date");
        mCity = (CityList) getIntent().getSerializableExtra("city");
        mCity2 = (CityList) getIntent().getSerializableExtra("city2");
        // One formatter is shared by the quote request's outDatetime and the order's useDate, so
        // both send the same text for the same date.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The agreement starts accepted, matching the initial agree icon state expected by the
        // toggle below.
        agreeIndex = 1;

        mLayoutEmpty = (LinearLayout) findViewById(R.id.emptyview);
        mLayoutContent = (LinearLayout) findViewById(R.id.content);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        email = (EditText) findViewById(R.id.email);
        weixin = (EditText) findViewById(R.id.weixin);
        realPrice = (EditText) findViewById(R.id.real_price);
        endAddress = (TextView) findViewById(R.id.end_address);

        // Price edits are not handled per keystroke: the check and the earning request run once,
        // when the soft keyboard closes.
        SoftKeyBoardListener.setListener(TransferSigleBaoOrder.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mOriginPriceStr = realPrice.getText().toString();
            }

            @Override
            public void keyBoardHide(int height) {
                // For example, opening the keyboard on "0", typing "350" and closing it finds a
                // difference and goes on to validation; closing it without edits does nothing.
                if (!TextUtils.equals(mOriginPriceStr, realPrice.getText().toString())) {
                    String realPriceStr = realPrice.getText().toString();
                    // An empty field or exactly "0" only prompts; text such as "0.0" passes here
                    // and is judged by the comparison with the base price.
                    if (TextUtils.isEmpty(realPriceStr) || TextUtils.equals(realPriceStr, "0"))
                        Utils.showToast(TransferSigleBaoOrder.this, "请输入实际售价");
                    else {
                        // Both the base price and the entered price are parsed as floats; text that
                        // does not parse asks for the price again.
                        try {
                            // With a base of 300, entering 250 shows the below-base message, while
                            // 350 calls OrderDmfOperEarning with "350"; a price equal to the base
                            // is accepted.
                            if (Float.valueOf(mOriginPrice.getText().toString()) > (Float.valueOf(realPrice.getText().toString())))
                                ToastUtil.show("实际售价不能低于订单底价");
                            else
                                OrderDmfOperEarning(realPrice.getText().toString());
                        } catch (NumberFormatException e) {
                            Utils.showToast(TransferSigleBaoOrder.this, "请输入实际售价");
                        }
                    }
                }
            }
        });
        flyNameTextView = (TextView) findViewById(R.id.flyNameTextView);
        flyDateTextView = (TextView) findViewById(R.id.flyDateTextView);
        hotelNameTextView = (TextView) findViewById(R.id.hotelNameTextView);
        mPackage = (TextView) findViewById(R.id.package1);
        mPersonNum = (TextView) findViewById(R.id.person);
        mConfirm = (TextView) findViewById(R.id.confirm);
        mPrice = (TextView) findViewById(R.id.price);
        mOriginPrice = (TextView) findViewById(R.id.origin_price);
        mGetPrice = (TextView) findViewById(R.id.get_price);
        mCarList = (ViewPager) findViewById(R.id.car_list);
        mCarModels = (TextView) findViewById(R.id.car_models);
        nameType = (TextView) findViewById(R.id.nametype);

        // Each line joins the place description and address with a space; a missing address extra
        // throws here, during onCreate.
        flyNameTextView.setText(mSingleGetOnAddress.placeDescription + " " + mSingleGetOnAddress.placeAddress);
        hotelNameTextView.setText(mSingleGetOffAddress.placeDescription + " " + mSingleGetOffAddress.placeAddress);
        flyDateTextView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "用车");
        remarkTextview = (EditText) findViewById(R.id.remarkTextView);

        agereeImage = (ImageView) findViewById(R.id.agreeImageView);
        agreeInfoTextView = (TextView) findViewById(R.id.agreeInfoTextView);

        agereeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping flips both the icon and agreeIndex, so the picture always shows the
                // state createOrder checks.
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
                // Opens the agreement page in WebViewActivity, using a URL built from the
                // configured HTML base address.
                bundle.putString("key_web_url", Configs.getHTML_BASE_URL() + "DefaultPages/Sagreement?RuntimeEnvironment=ANDROID");
                bundle.putBoolean("home", true);
                Utils.skipActivity(currentContext, WebViewActivity.class, bundle);

            }
        });

        // The adapter starts with an empty dataList, so the pager shows nothing until the quote
        // response arrives and calls setData.
        mCarAdapter = new CarModelAdapter();
        mCarList.setAdapter(mCarAdapter);
        mCarList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Copies the chosen quote into the header, quiteId, carModel, price and base
                // price, so every later request refers to the visible car.
                nameType.setText(dataList.get(i).nametype + " " + dataList.get(i).language);
                mCarModels.setText("参考车型：" + dataList.get(i).car_models);
                mPackage.setText(dataList.get(i).luggage + "件");
                mPersonNum.setText(dataList.get(i).people + "人");
                quiteId = dataList.get(i).quotenum;

                carModel = dataList.get(i);
                price = dataList.get(i).price;
                mOriginPrice.setText(price);
                // Earning, displayed price and entered price go back to zero, so a price typed for
                // the previous car is never sent with the new quote; createOrder rejects "0" until
                // a new price is entered.
                mGetPrice.setText("0");
                mPrice.setText("0.00");
                realPrice.setText("0");

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });

        //从缓存中找用户信息
        String inputKey = PreferenceManagers.getInst().getKeyString("inputKey", "");
        // The cached value is the full order JSON that createOrder saved; getString throws on a
        // missing key, which stops filling at that key, so fields after it stay blank.
        if (!TextUtils.isEmpty(inputKey)) {
            try {
                JSONObject jsonobject = new JSONObject(inputKey);
                name.setText(jsonobject.getString("userName"));
                phone.setText(jsonobject.getString("mobile"));
                weixin.setText(jsonobject.getString("weixin"));
                email.setText(jsonobject.getString("email"));
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }


    }

    /*下单*/
    void createOrder() {
        // The checks run in order and the first failure shows its message and returns, so only one
        // message appears per tap.
        String nameStr = name.getText().toString();
        if (TextUtils.isEmpty(nameStr)) {
            Utils.showToast(this, "请输入姓名");
            return;
        }

        String tel = phone.getText().toString();
        // Only length is checked: "12345678901" passes, while a 10-character number fails.
        if (TextUtils.isEmpty(tel) || tel.length() < 11) {
            Utils.showToast(this, "请输入正确的手机号");
            return;
        }

        String emailStr = email.getText().toString();


        if (TextUtils.isEmpty(emailStr) || !emailStr.matches(MAIL)) {
            Utils.showToast(this, "请输入正确的邮箱");
            return;
        }

        String realPriceStr = realPrice.getText().toString();
        // Because this empty check comes before the agreement check, an empty price reports the
        // price message even when the agreement is unchecked.
        if (TextUtils.isEmpty(realPriceStr)) {
            Utils.showToast(this, "请输入实际售价");
            return;
        }

        if (agreeIndex == 0) {
            Utils.showToast(this, "同意服务协议方可下单");
            return;
        }
        // Repeats the empty test and adds the "0" test, so "0" is caught only after the agreement
        // check.
        if (TextUtils.isEmpty(realPriceStr) || TextUtils.equals(realPriceStr, "0")) {
            Utils.showToast(this, "请输入实际售价");
            return;
        } else {
            try {
                // Parses both as floats; a lower price is refused, an equal one is allowed and
                // later sends an addPrice of zero.
                if (Float.valueOf(realPriceStr) < Float.valueOf(mOriginPrice.getText().toString())) {
                    Utils.showToast(this, "实际售价不能低于订单底价");
                    return;
                }
            } catch (NumberFormatException e) {
                Utils.showToast(this, "请输入实际售价");
                return;
            }
        }
        String remark = remarkTextview.getText().toString();
        JSONObject jsonObject = new JSONObject();
        try {
            // flightNo is sent empty, and client, channel_id and ExecutorID are fixed values
            // rather than user input.
            jsonObject.put("flightNo", "");
            jsonObject.put("client", "目的地司导分销");
            jsonObject.put("channel_id", "目的地司导分销");
            jsonObject.put("guidId", LorratoApplication.account.uid);
            jsonObject.put("userName", nameStr);
            jsonObject.put("mobile", tel);
            jsonObject.put("weixin", weixin.getText().toString());
            jsonObject.put("quoteNum", quiteId);
            // Sends the Intent date in sdf's format, the same text that the quote request sent as
            // outDatetime.
            jsonObject.put("useDate", sdf.format(date));
            // The extra charge is the selling price minus the base price, as an exact decimal. For
            // example, 350 - 300 sends 50.
            jsonObject.put("addPrice", new BigDecimal(realPriceStr).subtract(new BigDecimal(mOriginPrice.getText().toString())));
            jsonObject.put("email", emailStr);
            jsonObject.put("ExecutorID", 4);
            // Only placeAddress is sent for both ends, whereas the quote request prefixes the
            // pickup fields with the country.
            jsonObject.put("address", mSingleGetOnAddress.placeAddress);
            jsonObject.put("destination", mSingleGetOffAddress.placeAddress);
            // A blank remark leaves userRemark out of the request entirely.
            if (!TextUtils.isEmpty(remark)) {
                jsonObject.put("userRemark", remark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //保存用户信息
        PreferenceManagers.getInst().setKey("inputKey", jsonObject.toString());
        Utils.showProgressDialog(this);
        HttpRequests.getInstance().createOrderSingleBao(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                Utils.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString yields an empty string when orderNo is absent, and the detail page
                    // is still opened with it; this activity is not finished, so Back returns
                    // here.
                    String orderno = jsonObject.optString("orderNo");
                    Intent intent = new Intent(TransferSigleBaoOrder.this, NewOrderDetail.class);
                    intent.putExtra("orderNo", orderno);
                    TransferSigleBaoOrder.this.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // The failure message comes from the request layer and is shown as is.
                Utils.showToast(TransferSigleBaoOrder.this, msg);
                Utils.dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });
    }


    /*查询SingleBao*/
    void jsonCarData() {
        // A second progress dialog request follows the one in onCreate; the callbacks below
        // dismiss it.
        Utils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ExecutorID", 4);
            jsonObject.put("client", "app");
            jsonObject.put("outDatetime", sdf.format(date));
            jsonObject.put("cityId", mCity.getRecordid());
            jsonObject.put("cityEn", mCity.getCityname_en());
            // The pickup description and address are the country string joined directly, with no
            // separator, to the place fields; the drop-off fields are sent without it.
            jsonObject.put("duseDescription", mSingleGetOnAddress.country + mSingleGetOnAddress.placeDescription);//出发地描述
            jsonObject.put("duseAddress", mSingleGetOnAddress.country + mSingleGetOnAddress.placeAddress);//出发地详址
            // Coordinates go as "lat,lng" text, for example "35.6,139.7".
            jsonObject.put("duseLocation", mSingleGetOnAddress.placeLat + "," + mSingleGetOnAddress.placeLng);//出发地坐标
            jsonObject.put("auseDescription", mSingleGetOffAddress.placeDescription);//目的地描述
            jsonObject.put("auseAddress", mSingleGetOffAddress.placeAddress);//目的地详址
            jsonObject.put("auseLocation", mSingleGetOffAddress.placeLat + "," + mSingleGetOffAddress.placeLng);//目的地坐标
            // userId is added only when an account exists and its uid is non-empty.
            if (LorratoApplication.account != null) {
                if (!TextUtils.isEmpty(LorratoApplication.account.uid)) {
                    jsonObject.put("userId", LorratoApplication.account.uid);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequests.getInstance().chaxunSingleBaoBaojia(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Expects the response shape {"models":{"result":[...]}}; if either key is
                    // missing, getJSONObject or getJSONArray throws, the exception is printed, and
                    // the list and pager stay empty.
                    JSONObject models = jsonObject.getJSONObject("models");
                    // Gson turns the result array into car models; the TypeToken subclass keeps
                    // the List element type that a plain class literal would lose.
                    dataList = new Gson().fromJson(models.getJSONArray("result").toString(), new TypeToken<List<MTTransferCarModel>>() {
                    }.getType());

                    //初始化车型数据
                    mCarAdapter.setData();
                    mCarAdapter.notifyDataSetChanged();
                    // These lines repeat the onPageSelected updates for index 0, because the pager
                    // does not report its first page as selected when it is first filled. An empty
                    // result list skips them.
                    if (dataList == null || dataList.isEmpty())
                        return;
                    nameType.setText(dataList.get(0).nametype + " " + dataList.get(0).language);
                    mCarModels.setText("参考车型：" + dataList.get(0).car_models);
                    mPackage.setText(dataList.get(0).luggage + "件");
                    mPersonNum.setText(dataList.get(0).people + "人");
                    quiteId = dataList.get(0).quotenum;
                    price = dataList.get(0).price;
                    carModel = dataList.get(0);
                    mOriginPrice.setText(price);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Utils.dismissProgressDialog();
                // A failed quote hides the whole form and shows the empty view with the server
                // message, since there is nothing to order.
                mLayoutContent.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.VISIBLE);
                View emptyView = LayoutInflater.from(TransferSigleBaoOrder.this).inflate(R.layout.empty_view, null);
                TextView emptyTv = (TextView) emptyView.findViewById(R.id.empty_tv);
                emptyTv.setText(msg);
                mLayoutEmpty.addView(emptyView);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });
    }

    /*按实际售价查询收益*/
    void OrderDmfOperEarning(final String realPrice) {
        Utils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "app");
            jsonObject.put("quoteNum", quiteId);
            // For example, an entered "350" with a base of "300" sends an addPrice of 50, computed
            // as BigDecimal so no float rounding enters the request.
            jsonObject.put("addPrice", new BigDecimal(realPrice).subtract(new BigDecimal(mOriginPrice.getText().toString())));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the outgoing request JSON under the tag "json".
        Log.i("json", jsonObject.toString());
        HttpRequests.getInstance().OrderDmfOperEarning(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // getString throws when earning is missing; the catch then leaves both price
                    // labels unchanged.
                    String earNing = jsonObject.getString("earning");
                    mGetPrice.setText(earNing);
                    // Here realPrice is the String parameter captured by the callback, not the
                    // EditText field of the same name.
                    mPrice.setText(realPrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // Unlike the quote failure, the content layout stays visible here and the message
                // text is not set. The empty view is added only once.
                mLayoutEmpty.setVisibility(View.VISIBLE);
                if (mLayoutEmpty.findViewById(R.id.empty_tv) == null) {
                    View emptyView = LayoutInflater.from(TransferSigleBaoOrder.this).inflate(R.layout.empty_view, null);
                    TextView view = (TextView) emptyView.findViewById(R.id.empty_tv);
                    mLayoutEmpty.addView(emptyView);
                }


                Utils.dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();

            }
        });
    }


    /**
     * Holds one inflated page per quote, built by setData and reused by position; a page shows
     * only the car image, while its text details are shown outside the pager.
     */
    class CarModelAdapter extends PagerAdapter {

        List<ViewGroup> mViews;

        @Override
        public int getCount() {
            // A null list counts as zero pages, so the pager can query the count before any quote
            // has arrived.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page views themselves serve as the keys that instantiateItem returns.
            return view == o;
        }

        public void setData() {
            mViews = new ArrayList<>();
            // Builds a new view list on each call, inflating one item_car_models layout per quote
            // in dataList order.
            for (MTTransferCarModel data : dataList) {
                ViewGroup convertView = (ViewGroup) LayoutInflater.from(TransferSigleBaoOrder.this).inflate(R.layout.item_car_models, null);
                mViews.add(convertView);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The image is loaded through Glide each time the page is instantiated, since
            // destroyItem detaches the view but keeps it in mViews.
            ViewGroup convertView = mViews.get(position);
            ImageView img = (ImageView) convertView.findViewById(R.id.img_car);
            Glide.with(TransferSigleBaoOrder.this).load(dataList.get(position).car_image).into(img);
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view stored at this position, which is the same object instantiateItem
            // returned for it.
            container.removeView(mViews.get(position));
        }
    }

}
