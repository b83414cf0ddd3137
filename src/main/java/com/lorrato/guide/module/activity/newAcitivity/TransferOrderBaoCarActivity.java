/*
 * Lets a guide submit a chartered-car order from a BaoCarRequest passed in the intent. The
 * activity sends that request to baocheBaojia and fills a ViewPager with one page per quoted car.
 * The first car, and later each car the user pages to, sets the quote number and base price and
 * loads its fee texts and per-day fees through getRecord. When the keyboard closes after the real
 * price changed, OrderDmfOperEarning fetches the guide's earning. createOrder checks the contact,
 * email and price fields, posts the order and opens NewOrderDetail. Contacts and the pickup
 * address come back through onActivityResult with request codes 10 and 1124.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.BaoCarRequest;
import com.lorrato.guide.model.FeeDetail;
import com.lorrato.guide.model.MTCouponModel;
import com.lorrato.guide.model.MTTransferCarModel;
import com.lorrato.guide.model.MTTransferJJModel;
import com.lorrato.guide.model.MTTransferSearchCityModel;
import com.lorrato.guide.model.RouteDetail;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.user.UserStore;
import com.lorrato.guide.util.ToastUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;
import com.lorrato.guide.widget.ChoosePeopleWindow;
import com.lorrato.guide.widget.MyListView;
import com.lorrato.guide.widget.SoftKeyBoardListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单(包车)
 */
public class TransferOrderBaoCarActivity extends BaseActivity {

    LinearLayout addContactLayout;

    Context currentContext;

    LinearLayout peopleLayout;
    LinearLayout detailLayout;
    ChoosePeopleWindow peopleWindow;

    LinearLayout addFeeLayout;

    TextView mPeopleNum;
    TextView mLuggerInfo;
    EditText mLuggerNum;

    EditText remarkTextView;

    TextView mTitle;
    TextView mSubTitle;
    MTCouponModel couponModel;

    TextView mOriginPrice;
    EditText realPrice;
    TextView mGetPrice;

    EditText get_on_address;

    TextView mPackage;
    TextView mPersonNum;
    TextView mConfirm;

    /**
     * Real-price text saved when the soft keyboard opens; keyBoardHide compares against it so the
     * earning request runs only when the text really changed.
     */
    String mOriginPriceStr;

    TextView name;
    TextView phone;
    EditText weixin;
    EditText email;
    ImageView feeIncludeIcon;
    ImageView feeNoIncludeIcon;
    ImageView backFeeIcon;
    RelativeLayout feeIncludeLayout;
    RelativeLayout feeNoIncludeLayout;
    RelativeLayout backFeeLayout;

    TextView mPrice;

    ViewPager mCarList;
    TextView mCarModels;
    TextView nameType;

    LinearLayout mLayoutContent;
    LinearLayout mLayoutEmpty;

    TextView feeInclude;
    TextView feeNoInclude;
    TextView backFee;

    MyListView contactList;
    ContactAdapter contactAdapter;
    List<Map<String, String>> contactListData;
    /**
     * Created with the field so the fee dialog can use it before any fee data has arrived;
     * quteRecord notifies it after it replaces feeDetail.
     */
    FeeDetailAdapter feeDetailAdapter = new FeeDetailAdapter();

    /**
     * Replaced as a whole by the Gson list in jsonCarData; CarModelAdapter and the page listener
     * both index into it by page position.
     */
    List<MTTransferCarModel> dataList = new ArrayList<>();

    List<FeeDetail> feeDetail = new ArrayList<FeeDetail>();
    CarModelAdapter mCarAdapter;
    List<String> feeIncludeList;
    List<String> feeNoIncludeList;
    List<String> backFeeList;
    /**
     * createOrder blocks the order while this is 0; uiInit sets it to 1.
     */
    int agreeIndex;


    MTTransferJJModel parmartModel;
    /**
     * Quote number of the car on screen, sent as quoteNum by createOrder and OrderDmfOperEarning.
     */
    String quiteId;
    MTTransferCarModel carModel;
    /**
     * Sales price of the car on screen, shown in mOriginPrice as the base price that the real
     * price is checked and subtracted against.
     */
    String price;
    int seat;
    /**
     * createOrder uses String.matches with this pattern, so the whole email text must match, not
     * only a part of it.
     */
    public static final String MAIL = "^[A-Za-z\\d]+([-_.][A-Za-z\\d]+)*@([A-Za-z\\d]+[-.])+[A-Za-z\\d]{2,4}$";


    boolean allowPickUp;

    /**
     * Read from the "request" extra. jsonCarData sends it whole as the quote query, and the people
     * picker, page changes and address picker write back into it.
     */
    BaoCarRequest request;

    /**
     * Per-day route rows shown in the fee dialog, paired by position with feeDetail.
     */
    List<RouteDetail> routeDetailList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_order_bao_car);
        ButterKnife.bind(this);
        currentContext = this;
        // The "request" extra must be present, because uiInit and jsonCarData both read request
        // right after this line.
        request = (BaoCarRequest) getIntent().getExtras().getSerializable("request");
        initActionBar();
        uiInit();
        jsonCarData();
        // Built after uiInit, which is safe because the people row's click listener reads
        // peopleWindow only when it is tapped.
        peopleWindow = new ChoosePeopleWindow(this);


    }

    /**
     * 设置ActionBar
     */
    private void initActionBar() {
        // The back arrow only closes this screen; no result is set.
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
     * Binds the views and wires every listener. It also fills the header from request and restores
     * the contact fields cached by an earlier order.
     */
    void uiInit() {
        // Removes any stored contact list, so a result for request code 10 reads only a list that
        // was stored after this screen opened.
        PreferenceManagers.getInst().deleteKey("contactList");
        parmartModel = (MTTransferJJModel) getIntent().getSerializableExtra("jjParmart");

        agreeIndex = 1;
        routeDetailList = UserStore.getBaocheInfo();

        contactList = (MyListView) findViewById(R.id.contact_list);
        contactAdapter = new ContactAdapter();
        contactList.setAdapter(contactAdapter);
        mTitle = (TextView) findViewById(R.id.title);
        // For example, cityName "X" and useDuration 3 give "X－3日包车".
        mTitle.setText(request.cityName + "－" + request.useDuration + "日包车");
        mSubTitle = (TextView) findViewById(R.id.sub_title);
        // scheduleList must hold at least one entry. split(" ")[0] keeps the text before the first
        // space, so a date that has a time part shows only its date.
        String startDate = request.scheduleList.get(0).date;
        String endDate = request.scheduleList.get(request.scheduleList.size() - 1).date;
        mSubTitle.setText(startDate.split(" ")[0] + " - " + endDate.split(" ")[0]);
        if (TextUtils.equals(startDate, endDate)) {
            mSubTitle.setText(startDate.split(" ")[0]);
        }
        // The subtitle ends as the start date plus "1人", matching the default count of 1 shown in
        // mPeopleNum.
        mSubTitle.setText(startDate.split(" ")[0] + " " + "1人");

        mLuggerInfo = (TextView) findViewById(R.id.lugger_info);
        mLuggerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.skipActivity(TransferOrderBaoCarActivity.this, LuaggerActivity.class);
            }
        });
        mLuggerNum = (EditText) findViewById(R.id.trip_lugger_num);
        remarkTextView = (EditText) findViewById(R.id.remarkTextView);

        mOriginPrice = (TextView) findViewById(R.id.origin_price);
        realPrice = (EditText) findViewById(R.id.real_price);

        mGetPrice = (TextView) findViewById(R.id.get_price);

        // On show, the current real price is saved. On hide, a changed price is checked and, if it
        // is valid, sent for an earning quote.
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mOriginPriceStr = realPrice.getText().toString();
            }

            @Override
            public void keyBoardHide(int height) {
                if (!TextUtils.equals(mOriginPriceStr, realPrice.getText().toString())) {
                    String realPriceStr = realPrice.getText().toString();
                    if (TextUtils.isEmpty(realPriceStr) || TextUtils.equals(realPriceStr, "0")) {
                        Utils.showToast(TransferOrderBaoCarActivity.this, "请输入实际售价");
                    }else {
                        // Text that is not a number asks for the price again. A real price equal
                        // to the base price is accepted, which gives an addPrice of 0.
                        try {
                            if (Float.valueOf(mOriginPrice.getText().toString()) > Float.valueOf(realPrice.getText().toString())){
                                ToastUtil.show("实际售价不能低于订单底价");
                            } else {
                                OrderDmfOperEarning(realPrice.getText().toString());
                            }
                        } catch (NumberFormatException e) {
                            Utils.showToast(TransferOrderBaoCarActivity.this, "请输入实际售价");
                        }
                    }
                }
            }
        });


        get_on_address = (EditText) findViewById(R.id.get_on_address);


        // A first schedule entry with an airport name fixes the pickup address, and a tap then
        // only shows a toast. Otherwise isToast is true and a tap opens the address picker.
        if (request.scheduleList.get(0) != null && !TextUtils.isEmpty(request.scheduleList.get(0).airportName)) {
            get_on_address.setText(request.scheduleList.get(0).airportName);
            isToast = false;
        }else {
            isToast = true;
        }


        // Not focusable, so the text cannot be typed and the click listener is the only way to
        // change it.
        get_on_address.setFocusable(false);
        get_on_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isToast){
                    Intent intent = new Intent(TransferOrderBaoCarActivity.this, TransferAddress.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("isHaveFlyNumberInfo", 1);
                    bundle.putSerializable("cityListModel", request.searchCity);
                    intent.putExtras(bundle);
                    // The chosen place returns in onActivityResult under request code 1124.
                    startActivityForResult(intent, 1124);
                }else {
                    ToastUtil.show("上车地址已确定，不可更改");
                }
            }
        });

        //费用明细
        detailLayout = (LinearLayout) findViewById(R.id.detail_layout);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row of this dialog reads feeDetail at the same position as routeDetailList.
                // Only days that have a fee entry are shown, and feeDetail stays empty until
                // quteRecord succeeds.
                View dialogView = LayoutInflater.from(TransferOrderBaoCarActivity.this).inflate(R.layout.fee_detail_pop_layout, null);
                ListView listView = (ListView) dialogView.findViewById(R.id.listView);
                listView.setAdapter(feeDetailAdapter);
                AlertDialog alertDialog = new AlertDialog.Builder(TransferOrderBaoCarActivity.this).
                        setTitle("费用明细").
                        setView(dialogView).
                        setPositiveButton("关闭", null).create();
                alertDialog.show();
            }


        });

        //选择人数，儿童座椅
        mPeopleNum = (TextView) findViewById(R.id.people_num);
        // Starts at one traveller and no child seat, the same defaults the subtitle uses.
        mPeopleNum.setText("出行人数1 儿童座椅0");
        peopleLayout = (LinearLayout) findViewById(R.id.people_layout);


        mLayoutContent = (LinearLayout) findViewById(R.id.content);
        mLayoutEmpty = (LinearLayout) findViewById(R.id.emptyview);


        addFeeLayout = (LinearLayout) findViewById(R.id.add_fee_layout);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        weixin = (EditText) findViewById(R.id.weixin);
        email = (EditText) findViewById(R.id.email);

        feeIncludeLayout = (RelativeLayout) findViewById(R.id.fee_include_layout);
        feeNoIncludeLayout = (RelativeLayout) findViewById(R.id.fee_no_include_layout);
        backFeeLayout = (RelativeLayout) findViewById(R.id.back_fee_layout);
        feeIncludeIcon = (ImageView) findViewById(R.id.fee_include_icon);
        feeNoIncludeIcon = (ImageView) findViewById(R.id.fee_no_include_icon);
        backFeeIcon = (ImageView) findViewById(R.id.back_fee_icon);

        peopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                peopleWindow.setAnchorView(getWindow().getDecorView());
                peopleWindow.setOnDateClickConfirmButtonListener(new ChoosePeopleWindow.OnDateClickConfirmButtom() {
                    @Override
                    public void onConfirmed(String people, String child) {
                        ToastUtil.show(people + "----" + child);
                        mPeopleNum.setText("出行人数" + people + "  儿童座椅" + child);
                        // The window returns counts as strings, which Integer.valueOf parses. For
                        // example, people "2" and child "1" give the date followed by "2人 1儿童座椅".
                        if (Integer.valueOf(child) > 0){
                            mSubTitle.setText(startDate.split(" ")[0] + " " + people + "人 " + child + "儿童座椅");
                        }else {
                            mSubTitle.setText(startDate.split(" ")[0] + " " + people + "人 ");
                        }
                        // Stored in request, which createOrder sends as people and childSeat.
                        // Paging to another car later replaces people with that car's capacity.
                        request.people = Integer.valueOf(people);
                        request.childseat = Integer.valueOf(child);

                    }
                });
                peopleWindow.showPopWindow();
            }
        });


        // This row and the two below it each toggle their own text section and swap the arrow icon
        // to match its new state.
        feeIncludeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feeInclude.getVisibility() == View.VISIBLE) {
                    feeInclude.setVisibility(View.GONE);
                    feeIncludeIcon.setImageResource(R.drawable.arrow_show);
                } else {
                    feeInclude.setVisibility(View.VISIBLE);
                    feeIncludeIcon.setImageResource(R.drawable.arrow_hide);
                }
            }
        });

        feeNoIncludeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feeNoInclude.getVisibility() == View.VISIBLE) {
                    feeNoInclude.setVisibility(View.GONE);
                    feeNoIncludeIcon.setImageResource(R.drawable.arrow_show);
                } else {
                    feeNoInclude.setVisibility(View.VISIBLE);
                    feeNoIncludeIcon.setImageResource(R.drawable.arrow_hide);
                }
            }
        });

        backFeeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backFee.getVisibility() == View.VISIBLE) {
                    backFee.setVisibility(View.GONE);
                    backFeeIcon.setImageResource(R.drawable.arrow_show);
                } else {
                    backFee.setVisibility(View.VISIBLE);
                    backFeeIcon.setImageResource(R.drawable.arrow_hide);
                }
            }
        });


        mPackage = (TextView) findViewById(R.id.package1);
        mPersonNum = (TextView) findViewById(R.id.person);
        mConfirm = (TextView) findViewById(R.id.confirm);


        mPrice = (TextView) findViewById(R.id.price);


        mCarList = (ViewPager) findViewById(R.id.car_list);
        mCarModels = (TextView) findViewById(R.id.car_models);
        nameType = (TextView) findViewById(R.id.nametype);

        feeInclude = (TextView) findViewById(R.id.fee_include);
        feeNoInclude = (TextView) findViewById(R.id.fee_no_include);
        backFee = (TextView) findViewById(R.id.back_fee);
        addContactLayout = (LinearLayout) findViewById(R.id.add_contact_layout);
        addContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current name and phone go to the contact screen, and its result comes back
                // under request code 10.
                Intent intent = new Intent(TransferOrderBaoCarActivity.this, ContactsActivity.class);
                intent.putExtra("name",name.getText().toString());
                intent.putExtra("phone",phone.getText().toString());
                startActivityForResult(intent, 10);
            }
        });


        mCarAdapter = new CarModelAdapter();
        mCarList.setAdapter(mCarAdapter);


        // The ViewPager has no selection button, so the page shown is the chosen car.
        mCarList.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each page change makes the shown car the one ordered. Its quote number, base
                // price, seat count and people count replace the earlier values, and its fee
                // records are loaded again.
                nameType.setText(carName(dataList.get(i)));
                mCarModels.setText("参考车型：" + dataList.get(i).possiblebrand);
                mPackage.setText(dataList.get(i).luggage + "件");
                mPersonNum.setText(dataList.get(i).people + "人");
                quiteId = dataList.get(i).quotenum;
                price = dataList.get(i).salesprice;
                seat = dataList.get(i).sitenum;
                request.people = dataList.get(i).people;
                quteRecord(dataList.get(i).quotenum,dataList.get(i).recordid);
                carModel = dataList.get(i);
                mOriginPrice.setText(price);
                // The earning, shown price and real price go back to zero, so a price typed for
                // the previous car is not kept; createOrder rejects "0" until a new price is
                // entered.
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
        //缓存历史用户信息
        String inputKey = PreferenceManagers.getInst().getKeyString("inputKey", "");
        if (!TextUtils.isEmpty(inputKey)){
            try {
                JSONObject object = new JSONObject(inputKey);
                name.setText(object.getString("userName"));
                phone.setText(object.getString("mobile"));
                weixin.setText(object.getString("weixin"));
                email.setText(object.getString("email"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the car label from level, seats and language. For example, carlevel 2, sitenum 5 and
     * servicelanguage "L" give "舒适型5座 L".
     */
    public String carName(MTTransferCarModel model){
        String name = null;
        switch (model.carlevel) {
            case 1:
                name = "经济";
                break;
            case 2:
                name = "舒适";
                break;
            case 3:
                name = "豪华";
                break;
            case 4:
                name = "奢华";
                break;
        }
        return  name + "型" + model.sitenum + "座 " + model.servicelanguage;
    }

    /**
     * Checks, in order: name, phone, email, empty real price and agreement, then the price value.
     * Each failure shows a toast and returns before anything is sent.
     */
    void createOrder() {
        String nameStr = name.getText().toString();
        // name and phone are TextViews that show these prompt texts until a contact is chosen, so
        // the prompt text itself counts as missing input.
        if (TextUtils.equals(nameStr, "请填写真实姓名")) {
            Utils.showToast(this, "请输入姓名");
            return;
        }
        String tel = phone.getText().toString();
        if (TextUtils.equals(tel, "请填写手机号")) {
            Utils.showToast(this, "请输入手机号");
            return;
        }
        String emailStr = email.getText().toString();
        if (TextUtils.isEmpty(emailStr) || !emailStr.matches(MAIL)) {
            Utils.showToast(this, "请输入正确的邮箱");
            return;
        }

        String realPriceStr = realPrice.getText().toString();
        if (TextUtils.isEmpty(realPriceStr)) {
            Utils.showToast(this, "请输入实际售价");
            return;
        }

        if (agreeIndex == 0) {
            Utils.showToast(this, "同意服务协议方可下单");
            return;
        }

        // The order checks an empty price, then "0", then a price below the base price. Any
        // other text that is not a number asks for the price again.
        if (TextUtils.isEmpty(realPriceStr) || TextUtils.equals(realPriceStr, "0")) {
            Utils.showToast(this, "请输入实际售价");
            return;
        }else {
            try {
                if (Float.valueOf(realPriceStr) < Float.valueOf(mOriginPrice.getText().toString())){
                    Utils.showToast(this, "实际售价不能低于订单底价");
                    return;
                }
            } catch (NumberFormatException e) {
                Utils.showToast(this, "请输入实际售价");
                return;
            }
        }


        String remark = remarkTextView.getText().toString();
        JSONObject jsonObject = new JSONObject();
        try {

            // The guide id comes from the account uid, while getLastUserInfo queries by
            // account.userId.
            jsonObject.put("guidId", LorratoApplication.account.uid);
            jsonObject.put("userName", nameStr);
            jsonObject.put("mobile", tel);
            jsonObject.put("weixin", weixin.getText().toString());
            jsonObject.put("quoteNum", quiteId);
            jsonObject.put("useDate", request.useDate);
            jsonObject.put("useDuration", request.useDuration);
            // The extra charge over the base price, as an exact decimal. For example, a base of
            // "500" and a real price of "650" send 150.
            jsonObject.put("addPrice", new BigDecimal(realPriceStr).subtract(new BigDecimal(mOriginPrice.getText().toString())));
            jsonObject.put("email", emailStr);
            // The same executor value 4 that jsonCarData sets on the quote request.
            jsonObject.put("ExecutorID", 4);
            jsonObject.put("people", request.people);
            jsonObject.put("childSeat", request.childseat);
            // Luggage is sent as the raw field text, which may be empty.
            jsonObject.put("luggage", mLuggerNum.getText().toString());
            if (!TextUtils.isEmpty(remark)){
                jsonObject.put("userRemark", remark);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Saved before the request is made, so uiInit restores these fields next time even if the
        // order fails.
        PreferenceManagers.getInst().setKey("inputKey",jsonObject.toString());

        // The progress dialog is dismissed in onSuccess, onFailure and onComplete.
        Utils.showProgressDialog(this);
        HttpRequests.getInstance().createOrderBao(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Utils.dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // optString gives an empty order number when the key is missing, and the
                    // detail screen still opens. This screen stays open under it.
                    String orderNo = jsonObject.optString("orderNo");
                    Intent intent = new Intent(TransferOrderBaoCarActivity.this, NewOrderDetail.class);
                    intent.putExtra("orderNo", orderNo);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(TransferOrderBaoCarActivity.this, msg);
                Utils.dismissProgressDialog();

            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });


    }

    /**
     * Requests car quotes for request and fills the car pager. On failure it shows the empty view
     * instead.
     */
    void jsonCarData() {
        Utils.showProgressDialog(this);
        JSONObject jsonObject = null;
        try {
            // Set before serialization so that the executor value is part of the JSON that Gson
            // produces.
            request.ExecutorID = 4;
            // Gson writes every serialized field of request. A JSONException leaves jsonObject
            // null.
            jsonObject = new JSONObject(new Gson().toJson(request));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequests.getInstance().baocheBaojia(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                mLayoutContent.setVisibility(View.VISIBLE);
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(json);
                    // The response must contain a "models" array. An empty array leaves no car to
                    // select, so nothing further is filled in.
                    dataList = new Gson().fromJson(jsonObj.getJSONArray("models").toString(), new TypeToken<List<MTTransferCarModel>>() {
                    }.getType());
                    // setData must run before the notify, because instantiateItem takes its views
                    // from the list that setData builds, one per car.
                    mCarAdapter.setData();
                    mCarAdapter.notifyDataSetChanged();
                    if (dataList.isEmpty()) {
                        return;
                    }
                    // Fills the screen for car 0 the same way onPageSelected does for other pages.
                    // The initial page is shown without a page-change callback.
                    nameType.setText(carName(dataList.get(0)));
                    mCarModels.setText("参考车型：" + dataList.get(0).possiblebrand);
                    mPackage.setText(dataList.get(0).luggage + "件");
                    mPersonNum.setText(dataList.get(0).people + "人");
                    request.people = dataList.get(0).people;
                    quiteId = dataList.get(0).quotenum;
                    price = dataList.get(0).salesprice;
                    seat = dataList.get(0).sitenum;
                    int recordID = dataList.get(0).recordid;
                    quteRecord(quiteId,recordID);
                    carModel = dataList.get(0);
                    mOriginPrice.setText(price);
                    // Runs only when at least one car came back, so the server's last contact can
                    // overwrite the values restored from preferences.
                    getLastUserInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                mLayoutContent.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.VISIBLE);
                // Each failure inflates and adds another empty view to mLayoutEmpty.
                View view = LayoutInflater.from(TransferOrderBaoCarActivity.this).inflate(R.layout.empty_view, null);
                TextView textView = (TextView) view.findViewById(R.id.empty_tv);
                mLayoutEmpty.addView(view);
                Utils.dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });
    }

    /**
     * The parameter realPrice hides the EditText field of the same name inside this method.
     */
    void OrderDmfOperEarning(final String realPrice) {
        Utils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client","app");
            jsonObject.put("quoteNum", quiteId);
            // BigDecimal throws on text that is not a number; keyBoardHide has already parsed both
            // prices as floats before calling this. For example, "500" and "620.5" send 120.5.
            jsonObject.put("addPrice", new BigDecimal(realPrice).subtract(new BigDecimal(mOriginPrice.getText().toString())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("json", jsonObject.toString());

        HttpRequests.getInstance().OrderDmfOperEarning(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // On success the earning is shown and mPrice shows the real price. A missing
                    // "earning" key leaves both unchanged.
                    String earNing = jsonObject.getString("earning");
                    mGetPrice.setText(earNing);
                    mPrice.setText(realPrice);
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
     * Fetches the last contact this guide used. Each non-empty value overwrites the field it
     * fills.
     */
    void getLastUserInfo(){
        JSONObject jsonObject1 = new JSONObject();
        try {
            jsonObject1.put("uid",LorratoApplication.account.userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequests.getInstance().fetchLastUserInfo(this, jsonObject1, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String uname = jsonObject.optString("uname");
                    String umobile = jsonObject.optString("umobile");
                    String uweixin = jsonObject.optString("uweixin");
                    if (!TextUtils.isEmpty(uname)){
                        name.setText(uname);
                    }

                    if (!TextUtils.isEmpty(umobile)){
                        phone.setText(umobile);
                        // The WeChat field takes the mobile number first and then the returned
                        // WeChat id if one is present, so the phone number is the fallback.
                        weixin.setText(umobile);
                    }
                    if (!TextUtils.isEmpty(uweixin)){
                        weixin.setText(uweixin);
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

            }
        });
    }


    /**
     * Loads the included, excluded and refund texts and the per-day fee list for one quote number
     * and record id.
     */
    void quteRecord(String quoteNum,int recordid) {
        Utils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client", "app");
            jsonObject.put("quoteNum", quoteNum);
            jsonObject.put("recordid", recordid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("json", jsonObject.toString());

        HttpRequests.getInstance().getRecord(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // getString throws on a missing key, so none of the lines after it run when
                    // any of these three keys is absent.
                    String feeStr = jsonObj.getString("feeIncludes");
                    String feeNoStr = jsonObj.getString("feeUnincludes");
                    String backStr = jsonObj.getString("quitContent");
                    feeInclude.setText(feeStr);
                    feeNoInclude.setText(feeNoStr);
                    backFee.setText(backStr);
                    // After each load the included-fee text is open and the other two sections are
                    // collapsed.
                    feeInclude.setVisibility(View.VISIBLE);
                    feeNoInclude.setVisibility(View.GONE);
                    backFee.setVisibility(View.GONE);
                    // feeDetail is replaced as a new list. The dialog adapter shows only the rows
                    // that routeDetailList and feeDetail both have.
                    feeDetail = new Gson().fromJson(jsonObj.getJSONArray("show").toString(), new TypeToken<List<FeeDetail>>() {
                    }.getType());
                    feeDetailAdapter.notifyDataSetChanged();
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
     * Lists the contacts that onActivityResult reads from preferences; a null list shows no rows.
     */
    class ContactAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contactListData == null ? 0 : contactListData.size();
        }

        @Override
        public Object getItem(int position) {
            return contactListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through the ViewHolder in the tag, so the colour is set on every
            // bind: grey for an empty value and the main colour otherwise.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(TransferOrderBaoCarActivity.this).inflate(R.layout.contact_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.phone = (TextView) convertView.findViewById(R.id.phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = contactListData.get(position).get("nameKey");
            if (TextUtils.isEmpty(name)) {
                holder.name.setTextColor(getResources().getColor(R.color.line_color_gray));
            } else {
                holder.name.setTextColor(getResources().getColor(R.color.text_color_main));
            }

            holder.name.setText(name);

            String phone = contactListData.get(position).get("phoneKey");
            if (TextUtils.isEmpty(phone)) {
                holder.phone.setTextColor(getResources().getColor(R.color.line_color_gray));
            } else {
                holder.phone.setTextColor(getResources().getColor(R.color.text_color_main));
            }

            holder.phone.setText(phone);

            return convertView;
        }

        class ViewHolder {
            TextView name;
            TextView phone;
        }
    }


    /**
     * Holds one inflated view per car, built by setData. Pages reuse these views instead of
     * inflating new ones.
     */
    class CarModelAdapter extends PagerAdapter {

        List<ViewGroup> mViews;

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == o;
        }

        public void setData() {
            mViews = new ArrayList<>();
            for (MTTransferCarModel model : dataList) {
                ViewGroup convertView = (ViewGroup) LayoutInflater.from(TransferOrderBaoCarActivity.this).inflate(R.layout.item_car_models, null);
                mViews.add(convertView);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView img = null;
            // The image is loaded with Glide each time a page is attached, because destroyItem
            // detaches the view and a later attach reuses it.
            ViewGroup convertView = mViews.get(position);
            img = (ImageView) convertView.findViewById(R.id.img_car);
            Glide.with(TransferOrderBaoCarActivity.this)
                    .load(dataList.get(position).car_image).into(img);

            container.addView(convertView);
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the prebuilt view for this position, the same one that instantiateItem
            // added.
            container.removeView(mViews.get(position));
        }
    }

    /**
     * True lets a tap on the pickup address open the picker. False keeps the address fixed and
     * shows a toast. uiInit sets it from the first schedule's airport name.
     */
    boolean isToast = false;

    /**
     * Shows one row per day that has both a route row and a fee entry.
     */
    class FeeDetailAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return routeDetailList == null || feeDetail == null ? 0 : Math.min(routeDetailList.size(), feeDetail.size());
        }

        @Override
        public RouteDetail getItem(int position) {
            return routeDetailList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null){
                convertView = LayoutInflater.from(TransferOrderBaoCarActivity.this).inflate(R.layout.item_fee_detail,null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.dayIndex = (TextView) convertView.findViewById(R.id.day_index);
                holder.baoPrice = (TextView) convertView.findViewById(R.id.bao_price);
                holder.nightPrice = (TextView) convertView.findViewById(R.id.night_price);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            RouteDetail item = routeDetailList.get(position);
            // Position 0 is shown as "第1天".
            holder.dayIndex.setText("第" + (position + 1) + "天");
            holder.title.setText(item.title);
            holder.baoPrice.setText("包车费用:" + feeDetail.get(position).getDayFee().getBocheFee());
            // A night fee of 0 hides that row. Visibility is set in both branches because a reused
            // row keeps its earlier state.
            if (feeDetail.get(position).getDayFee().getNightFee() == 0){
                holder.nightPrice.setVisibility(View.GONE);
            }else {
                holder.nightPrice.setVisibility(View.VISIBLE);
                holder.nightPrice.setText("夜间服务费:" + feeDetail.get(position).getDayFee().getNightFee());
            }

            return convertView;
        }

        class ViewHolder {
            TextView title;
            TextView dayIndex;
            TextView baoPrice;
            TextView nightPrice;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are handled only when the called screen returned RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode != Activity.RESULT_CANCELED) {
            if (requestCode == 10) {
                // An empty stored list clears the shown contacts and leaves the name and phone as
                // they were. Otherwise the list is parsed, and the name and phone come from the
                // result extras.
                String contactListString = PreferenceManagers.getInst().getKeyString("contactList", "");
                if (TextUtils.isEmpty(contactListString)) {
                    if (contactListData != null) {
                        contactListData.clear();
                    }
                } else {
                    contactListData = new Gson()
                            .fromJson(contactListString,
                                    new TypeToken<List<Map<String, String>>>() {
                                    }.getType());
                    name.setText(data.getStringExtra("name"));
                    phone.setText(data.getStringExtra("phone"));
                    if(TextUtils.isEmpty(name.getText().toString())){
                        name.setTextColor(getResources().getColor(R.color.line_color_gray));
                    }else{
                        name.setTextColor(getResources().getColor(R.color.text_color_main));
                    }
                    if(TextUtils.isEmpty(phone.getText().toString())){
                        phone.setTextColor(getResources().getColor(R.color.line_color_gray));
                    }else{
                        phone.setTextColor(getResources().getColor(R.color.text_color_main));
                    }
                }
                // Notified in both branches, so clearing the list also empties the shown rows.
                contactAdapter.notifyDataSetChanged();
            }else if (requestCode == 1124){
                // The result must carry this extra. The address field shows placeAddress, and the
                // first schedule entry of request takes both the description and the address.
                MTTransferSearchCityModel searchCity = (MTTransferSearchCityModel) data.getSerializableExtra("SearchCityModel");
                get_on_address.setText(searchCity.placeAddress);

                request.scheduleList.get(0).trafficAddress = searchCity.placeDescription;
                request.scheduleList.get(0).trafficAddressDetail = searchCity.placeAddress;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 100 is the phone permission. The call is placed only when the first result
        // is granted; otherwise a short toast is shown.
        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                System.out.println("哪里");
                Utils.callPhone(this,"10000000000");
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT)
                        .show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
