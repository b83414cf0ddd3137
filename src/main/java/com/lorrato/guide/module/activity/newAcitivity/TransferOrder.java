/*
 * Android screen for submitting an airport pickup or drop-off order. onCreate reads the trip
 * parameters passed as the "jjParmart" intent extra and binds the views in uiInit. jsonCarData
 * then posts those parameters to fetch car quotes, which fill dataList, the list shared by the
 * CarModelAdapter pager and the detail labels. Choosing a page sets quiteId, price and carModel;
 * hiding the keyboard after editing the sale price asks the server for the earnings through
 * OrderDmfOperEarning. The confirm button runs createOrder, which validates the form, saves the
 * contact fields for next time, posts the order and opens NewOrderDetail with the returned order
 * number.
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
import com.lorrato.guide.util.ToastUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;
import com.lorrato.guide.widget.SoftKeyBoardListener;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//接送机提交订单界面
public class TransferOrder extends Activity {

    /**
     * Container made visible, and filled with an empty-state view, when the earnings request
     * fails.
     */
    LinearLayout mLayoutEmpty;
    /**
     * Quotes from the server, replaced as a whole on each successful response; the pager and the
     * page listener index into it by position, and it starts empty so the pager shows no pages
     * before the response.
     */
    List<MTTransferCarModel> dataList = new ArrayList<>();
    TextView name;
    TextView phone;
    EditText email;
    EditText weixin;
    EditText realPrice;
    TextView endAddress;
    TextView flyNameTextView;
    TextView flyDateTextView;
    TextView hotelNameTextView;
    /**
     * Trip parameters from the intent; uiInit and jsonCarData read its fields directly, so the
     * screen must be started with the "jjParmart" extra.
     */
    MTTransferJJModel parmartModel;
    EditText remarkTextview;
    ImageView agereeImage;
    TextView agreeInfoTextView;
    /**
     * 1 means the agreement is accepted, which is the default set in uiInit; createOrder refuses
     * to submit while it is 0.
     */
    int agreeIndex;//是否同意合作协议
    Context currentContext;
    MTTansferOrderParmartModel orderParmartModel = new MTTansferOrderParmartModel();
    /**
     * Floor price string of the selected quote, also shown in mOriginPrice and used as the base
     * for every markup.
     */
    String price;
    /**
     * Quote number of the selected car, sent as quoteNum in both the earnings and the order
     * request; it stays null until quotes arrive.
     */
    String quiteId;
    //界面相关
    ViewPager mCarList;
    CarModelAdapter mCarAdapter;
    TextView mCarModels;//车型
    TextView mPackage;//行李
    TextView mPersonNum;//人数
    TextView mConfirm;//确认报价
    TextView mPrice;//实付金额
    TextView mOriginPrice;//原价
    TextView mGetPrice;//导卖赚取
    TextView nameType;
    TextView textOne, textTwo;
    public static final String MAIL = "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}$";
    /**
     * Sale-price text captured when the keyboard opens, compared on close so an unchanged price
     * sends no earnings request.
     */
    String mOriginPriceStr;
    MTTransferCarModel carModel;


    /**
     * uiInit must run before jsonCarData, because the quote request reads parmartModel and its
     * callback uses the adapter that uiInit creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_order);
        currentContext = this;
        initActionBar();
        Utils.showProgressDialog(this);
        uiInit();
        jsonCarData();
    }

    /**
     * Back arrow closes the screen; the right-hand header image is hidden.
     */
    private void initActionBar() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("提交订单");
        ((ImageView) findViewById(R.id.right_image)).setVisibility(View.GONE);

    }

    /**
     * Binds every view, fills the trip summary from parmartModel, wires the listeners and prefills
     * contact fields from the previous submission.
     */
    void uiInit() {
        parmartModel = (MTTransferJJModel) getIntent().getSerializableExtra("jjParmart");
        agreeIndex = 1;
        mLayoutEmpty = (LinearLayout) findViewById(R.id.emptyview);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        email = (EditText) findViewById(R.id.email);
        weixin = (EditText) findViewById(R.id.weixin);
        realPrice = (EditText) findViewById(R.id.real_price);
        // The sale price is only acted on when the keyboard closes, not on each keystroke.
        SoftKeyBoardListener.setListener(TransferOrder.this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mOriginPriceStr = realPrice.getText().toString();
            }

            @Override
            public void keyBoardHide(int height) {
                // Nothing is sent when the price did not change, was cleared, or no floor price is
                // shown yet because quotes have not arrived.
                if (TextUtils.equals(mOriginPriceStr, realPrice.getText().toString())
                        || TextUtils.isEmpty(realPrice.getText().toString())
                        || TextUtils.isEmpty(mOriginPrice.getText().toString())) {
                    return;
                } else {
                    try {
                        // With a floor of 300, entering 280 only shows a toast, while 350 requests
                        // earnings for a markup of 50; text that is not a number is caught below.
                        if (Float.valueOf(mOriginPrice.getText().toString()) > Float.valueOf(realPrice.getText().toString())) {
                            ToastUtil.show("输入售价不能小于底价");
                        } else {
                            OrderDmfOperEarning(realPrice.getText().toString());
                        }
                    } catch (NumberFormatException e) {
                        ToastUtil.show("请输入实际售价");
                    }
                }

            }
        });
        endAddress = (TextView) findViewById(R.id.end_address);
        endAddress.setText(parmartModel.songAddress);
        textOne = (TextView) findViewById(R.id.text1);
        textTwo = (TextView) findViewById(R.id.text2);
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
        // flyType "1" is a pickup and shows the flight and landing time; any other value is a
        // drop-off, which hides the destination address and relabels the two place captions.
        if (parmartModel.flyType.equals("1")) {
            flyNameTextView.setText(parmartModel.flyNumber + " " + parmartModel.flyFromTo);
            // The landing time is reformatted from "yyyy-MM-dd HH:mm:ss" to month, day, hour and
            // minute; if parsing fails dateStr stays null and the raw string is shown instead.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateStr = null;
            try {
                Date date = sdf.parse(parmartModel.flyDate);
                SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日HH时mm分");
                dateStr = sdf2.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(dateStr)) {
                flyDateTextView.setText("预计当地时间" + parmartModel.flyDate + "降落");
            } else {
                flyDateTextView.setText("预计当地时间" + dateStr + "降落");
            }
            hotelNameTextView.setText(parmartModel.placeDescription);
        } else {
            flyNameTextView.setText(parmartModel.placeDescription);
            hotelNameTextView.setText(parmartModel.cityName + "-" + parmartModel.flightCompany);
            endAddress.setVisibility(View.GONE);
            textOne.setText("出发地点");
            textTwo.setText("送达机场");
        }
        remarkTextview = (EditText) findViewById(R.id.remarkTextView);
        agereeImage = (ImageView) findViewById(R.id.agreeImageView);
        agreeInfoTextView = (TextView) findViewById(R.id.agreeInfoTextView);
        agereeImage.setOnClickListener(new View.OnClickListener() {
            //是否同意合作协议
            @Override
            public void onClick(View v) {
                // Flips between the agreed and not-agreed images and keeps agreeIndex in step with
                // the image shown.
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
                //点击查看服务协议
                Bundle bundle = new Bundle();
                // Opens the service agreement page in WebViewActivity, built from the configured
                // HTML base URL.
                bundle.putString("key_web_url", Configs.getHTML_BASE_URL() + "DefaultPages/Sagreement?RuntimeEnvironment=ANDROID");
                bundle.putBoolean("home", true);
                Utils.skipActivity(currentContext, WebViewActivity.class, bundle);
            }
        });
        mCarAdapter = new CarModelAdapter();
        mCarList.setAdapter(mCarAdapter);
        mCarList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Copies the chosen quote into the detail labels and selection fields, then resets
                // the sale price to 0 and the earnings and paid amount to zero so no markup from
                // the previous car carries over.
                nameType.setText(dataList.get(i).nametype + " " + dataList.get(i).language);
                mCarModels.setText("参考车型：" + dataList.get(i).car_models);
                mPackage.setText(dataList.get(i).luggage + "件");
                mPersonNum.setText(dataList.get(i).people + "人");
                quiteId = dataList.get(i).quotenum;
                carModel = dataList.get(i);
                price = dataList.get(i).price;
                mOriginPrice.setText(price);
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
        // Prefill comes from the JSON that createOrder saves; getString throws when a key is
        // missing, so fields after the missing key stay blank while earlier ones keep their
        // values.
        String inputKey = PreferenceManagers.getInst().getKeyString("inputKey", "");
        if (!TextUtils.isEmpty(inputKey)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(inputKey);
                name.setText(jsonObject.getString("userName"));
                phone.setText(jsonObject.getString("mobile"));
                weixin.setText(jsonObject.getString("weixin"));
                email.setText(jsonObject.getString("email"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the fields in order (name, phone, email, sale price, agreement, sale price not below
     * floor) and shows a toast at the first failure before building and posting the order.
     */
    void createOrder() {
        String userName = name.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            Utils.showToast(this, "请输入姓名");
            return;
        } else {
            String telNumber = phone.getText().toString();
            // Only length is checked: any text of at least 11 characters passes.
            if (TextUtils.isEmpty(telNumber) || telNumber.length() < 11) {
                Utils.showToast(this, "请输入正确的手机号");
                return;
            } else {
                String emailStr = email.getText().toString();
                if (TextUtils.isEmpty(emailStr)) {
                    Utils.showToast(this, "请输入正确的邮箱");
                    return;
                }
                if (!emailStr.matches(MAIL)) {
                    Utils.showToast(this, "请输入正确的邮箱");
                } else {
                    if (TextUtils.isEmpty(realPrice.getText().toString())) {
                        Utils.showToast(this, "请输入实际售价");
                        return;
                    }
                    if (agreeIndex == 0) {
                        Utils.showToast(this, "同意服务协议方可下单");
                        return;
                    } else {
                        try {
                            // Float comparison against the displayed floor price; non-numeric
                            // input lands in the catch and is treated as a missing price.
                            if (Float.valueOf(realPrice.getText().toString()) < Float.valueOf(mOriginPrice.getText().toString())) {
                                Utils.showToast(this, "实际售价不能低于低价");
                                return;
                            }
                        } catch (NumberFormatException e) {
                            Utils.showToast(this, "请输入实际售价");
                            return;
                        }
                    }
                    String more = remarkTextview.getText().toString();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("flightNo", parmartModel.flyNumber);
                        // Guide identity comes from the signed-in account held in
                        // LorratoApplication.
                        jsonObject.put("guidId", LorratoApplication.account.uid);
                        jsonObject.put("userName", userName);
                        jsonObject.put("mobile", telNumber);
                        jsonObject.put("weixin", weixin.getText().toString());
                        jsonObject.put("quoteNum", quiteId);
                        jsonObject.put("useDate", parmartModel.carDate);
                        // Markup over the floor price, sent as an exact decimal. For example, a
                        // floor price of 300 and a sale price of 350 give 50.
                        jsonObject.put("addPrice", new BigDecimal(realPrice.getText().toString()).subtract(new BigDecimal(mOriginPrice.getText().toString())));
                        jsonObject.put("email", emailStr);
                        jsonObject.put("ExecutorID", 4);
                        if (!TextUtils.isEmpty(more)) {
                            jsonObject.put("userRemark", more);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request body is saved before posting, so the next visit is prefilled
                    // even if the order fails.
                    PreferenceManagers.getInst().setKey("inputKey", jsonObject.toString());
                    Utils.showProgressDialog(this);
                    // On success the order number is read with optString, which gives an empty
                    // string when the key is absent, and the detail screen is opened while this
                    // screen stays on the back stack.
                    HttpRequests.getInstance().createOrder(this, jsonObject, new HttpRequests.RequestCallBack() {
                        @Override
                        public void onSuccess(String json) {
                            Utils.dismissProgressDialog();
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(json);
                                String orderNo = jsonObject.optString("orderNo");
                                Intent intent = new Intent(TransferOrder.this, NewOrderDetail.class);
                                intent.putExtra("orderNo", orderNo);
                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                            Utils.showToast(TransferOrder.this, msg);
                            Utils.dismissProgressDialog();
                        }

                        @Override
                        public void onComplete() {
                            Utils.dismissProgressDialog();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends the trip parameters to the quote service named chaxunbaojia and, on success, loads the
     * returned cars into the pager and shows the first one.
     */
    void jsonCarData() {
        //请求车型，查询车型的信息
        Utils.showProgressDialog(this);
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
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("json", jsonObject.toString());
        HttpRequests.getInstance().chaxunbaojia(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    // Gson maps models.result into the car list; if either key is missing a
                    // JSONException is thrown and the previous list stays in place.
                    dataList = new Gson().fromJson(jsonObject.getJSONObject("models").getJSONArray("result").toString(), new TypeToken<List<MTTransferCarModel>>() {
                    }.getType());
                    // setData must run before notifyDataSetChanged because instantiateItem reads
                    // the cached views by position; both run before the empty check so an empty
                    // result also clears the pager.
                    mCarAdapter.setData();
                    mCarAdapter.notifyDataSetChanged();
                    if (dataList.isEmpty()) {
                        return;
                    }
                    //默认显示第一个车型
                    nameType.setText(dataList.get(0).nametype + " " + dataList.get(0).language);
                    mCarModels.setText("参考车型：" + dataList.get(0).car_models);
                    mPackage.setText(dataList.get(0).luggage + "件");
                    mPersonNum.setText(dataList.get(0).people + "人");
                    // ViewPager does not call onPageSelected for the first page when the adapter
                    // loads, so page 0's selection is set here by hand; unlike the page listener,
                    // the sale price and earnings fields are left as they are.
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
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });
    }

    /**
     * Sends the markup for the given sale price (the parameter shadows the realPrice field) and
     * shows the earnings and paid amount that come back.
     */
    void OrderDmfOperEarning(final String realPrice) {
        //根据售价请求导卖收益
        Utils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "app");
            jsonObject.put("quoteNum", quiteId);
            // Markup is computed with BigDecimal to avoid float rounding: sale 350.50 over floor
            // 300 gives 50.50.
            jsonObject.put("addPrice", new BigDecimal(realPrice).subtract(new BigDecimal(mOriginPrice.getText().toString())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("json", jsonObject.toString());
        HttpRequests.getInstance().OrderDmfOperEarning(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    String earNing = jsonObject.getString("earning");
                    // The paid amount is only updated after the server returns earnings, so it
                    // stays at its previous value if the request fails.
                    mGetPrice.setText(earNing);
                    mPrice.setText(realPrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure an empty-state view is inflated and appended to the empty layout once.
                mLayoutEmpty.setVisibility(View.VISIBLE);
                // The lookup for empty_tv keeps repeated failures from adding a second empty view.
                if (mLayoutEmpty.findViewById(R.id.empty_tv) == null) {
                    View mEmptyView = LayoutInflater.from(TransferOrder.this).inflate(R.layout.empty_view, null);
                    TextView mEmptyTv = (TextView) mEmptyView.findViewById(R.id.empty_tv);
                    mLayoutEmpty.addView(mEmptyView);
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
     * Pager over the quotes: one inflated card per quote, built in setData and reused as pages are
     * added and removed.
     */
    class CarModelAdapter extends PagerAdapter {
        /**
         * Cached page views, index-aligned with dataList; rebuilt only by setData.
         */
        List<ViewGroup> mViews;

        @Override
        public int getCount() {
            // Page count follows dataList directly, so setData must be called whenever the list is
            // replaced to keep mViews the same length.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Inflates one card per quote; the card views start without content, and the car image is
         * loaded when the page is instantiated.
         */
        public void setData() {
            mViews = new ArrayList<>();
            for (MTTransferCarModel model : dataList) {
                ViewGroup convertView = (ViewGroup) LayoutInflater.from(TransferOrder.this).inflate(R.layout.item_car_models, null);
                mViews.add(convertView);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup convertView = mViews.get(position);
            ImageView img = (ImageView) convertView.findViewById(R.id.img_car);
            // Glide loads the car image from the quote's car_image URL into the cached card each
            // time the page is shown.
            Glide.with(TransferOrder.this).load(dataList.get(position).car_image).into(img);
            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; it stays in mViews to be reused when the page
            // comes back.
            container.removeView(mViews.get(position));
        }
    }

}
