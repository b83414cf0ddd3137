/*
 * Shows flights returned by the server for one date, searched either by flight number or by
 * departure and arrival city, and lets the user pick one. onCreate runs uiInit, which reads the
 * intent extras and wires the adapter and click handler, then jsonData, which sends the query. The
 * response callback fills mData, and the inner adapter renders it. A tap is accepted only while
 * diffDays is at least 1. It then merges the flight into a JSON list kept in preferences under
 * "selectCity", with duplicates skipped, and returns the flight as "flightdata" with RESULT_OK.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.MTTransferListModel;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.net.HttpRequestsNet;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接机航班号选择
 */
public class TransferFlyNumberList extends Activity {

    /**
     * Set in onCreate and used by the adapter to inflate row layouts.
     */
    Context currentContext;

    /**
     * Holds the saved selections while a tap is handled; it is replaced by the list Gson builds
     * whenever a non-empty stored string exists.
     */
    List<MTTransferListModel> localData = new ArrayList<>();// 本地存储
    /**
     * Shared by the adapter and the click handler; it is only ever filled by addAll in the success
     * callback.
     */
    List<MTTransferListModel> mData;

    TransferFlyNumberAdapter mAdapter;

    ListView mListView;
    TextView mTips;

    /**
     * Decides which extras uiInit reads: flightNumber when 0, startCity and endCity otherwise. It
     * defaults to 0 when "type" is absent.
     */
    int flyNumberType; // 0：航班号    1：航班城市
    String flightNumber;
    String startCity;
    String endCity;
    String date;
    /**
     * Stays 0 when the date is empty or fails to parse, which both disables selection and draws
     * every row in gray.
     */
    int diffDays = 0; //日期差

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_fly_number_list);

        currentContext = this;

        // Created before uiInit so the adapter and click handler reference the same list the
        // network callback later fills.
        mData = new ArrayList<>();
        initActionBar();
        uiInit();

        // Must run after uiInit, because the request parameters read flightNumber, startCity,
        // endCity and date, which uiInit assigns.
        try {
            jsonData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void uiInit() {
        mListView = (ListView) findViewById(R.id.listView);
        mTips = (TextView) findViewById(R.id.textView7);
        flyNumberType = getIntent().getIntExtra("type", 0);
        date = getIntent().getExtras().getString("date");
        if (!TextUtils.isEmpty(date)) {
            try {
                // The result is compared with 1 in both onItemClick and getView, so a result of 0
                // leaves the list visible but read-only.
                diffDays = DataUtil.differentDays(new Date(), DataUtil.getDateBySting(date, "yyy-MM-dd"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Only one search mode's fields are assigned; the others stay null and jsonData sends ""
        // for them.
        if (flyNumberType == 0) {
            flightNumber = getIntent().getExtras().getString("flightNumber");
        }
        else {
            startCity = getIntent().getExtras().getString("startCity");
            endCity = getIntent().getExtras().getString("endCity");

        }

        mAdapter = new TransferFlyNumberAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mData directly, in the same order the adapter displays it.
                MTTransferListModel model = mData.get(position);

                // 只有日期在今天之后的航班可以选择
                if (diffDays >= 1) {

                    // Cleared so the merge starts empty when nothing is stored. When a stored
                    // string exists, the reference is replaced by Gson's new list instead.
                    localData.clear();
                    String str = PreferenceManagers.getInst().getKeyString("selectCity", "");
                    if (!TextUtils.isEmpty(str)) {
                        localData = new Gson().fromJson(str, new TypeToken<List<MTTransferListModel>>() {
                        }.getType());
                    }
                    // 同日期同航班号不重复保存
                    boolean isAdd = true;
                    // A saved entry counts as a duplicate when both the planned departure date and
                    // flightNo match. TextUtils.equals treats two nulls as equal. Picking the same
                    // flight twice leaves the list unchanged but still saves it and returns the
                    // flight.
                    for (MTTransferListModel item : localData) {
                        if (TextUtils.equals(item.flightDeptimePlanDate, model.flightDeptimePlanDate)
                                && TextUtils.equals(item.flightNo, model.flightNo)) {
                            isAdd = false;
                            break;
                        }
                    }

                    if (isAdd) {
                        localData.add(model);
                    }

                    //存入本地
                    str = new Gson().toJson(localData);
                    PreferenceManagers.getInst().setKey("selectCity", str);

                    Intent data = new Intent();
                    // This putExtra overload only compiles because MTTransferListModel is
                    // Serializable or Parcelable; the caller reads it back under "flightdata".
                    data.putExtra("flightdata", model);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    void jsonData() throws JSONException {
        // The dialog is dismissed in onComplete, not in onSuccess or onFailure.
        Utils.showProgressDialog(this);

        JSONObject params = new JSONObject();
        params.put("type", "2");
        // Null fields are replaced with "" because JSONObject.put with a null value removes the
        // key rather than storing it.
        params.put("fnum", flightNumber != null ? flightNumber : "");
        params.put("date", date);
        params.put("depcity", startCity != null ? startCity : "");
        params.put("arrcity", endCity != null ? endCity : "");
        params.put("dep", "");
        params.put("arr", "");
        params.put("airport", "");
        params.put("status", "");
        // Only page 1 is requested, and nothing in this class asks for later pages.
        params.put("page", "1");
        params.put("perpage", "200");

        HttpRequestsNet.getInstance().transferFlyList(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    // Expects a "models" array. If it is missing, getJSONArray throws
                    // JSONException, which is routed to onFailure below.
                    List<MTTransferListModel> list = new Gson().fromJson((jsonObj.getJSONArray("models")).toString(), new TypeToken<List<MTTransferListModel>>() {
                    }.getType());
                    // The tips text is shown only when results arrived; an empty result gets the
                    // same empty view as a failure, but with a fixed message.
                    if (!list.isEmpty()) {
                        mData.addAll(list);
                        mTips.setVisibility(View.VISIBLE);
                    }
                    else {
                        mTips.setVisibility(View.GONE);
                        // Inflated without a parent and then added to the ListView's parent, since
                        // setEmptyView only toggles visibility and does not attach the view
                        // itself.
                        View mView = LayoutInflater.from(TransferFlyNumberList.this).inflate(R.layout.empty_view, null);
                        TextView mTextView = ((TextView) mView.findViewById(R.id.empty_tv));
                        mTextView.setText("列表为空");
                        ((ViewGroup)mListView.getParent()).addView(mView);
                        mListView.setEmptyView(mView);
                    }
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reuses the failure path so a malformed response shows the same empty view as
                    // a network error.
                    onFailure("列表为空");
                }
            }

            @Override
            public void onFailure(String msg) {
                mTips.setVisibility(View.GONE);
                View mView = LayoutInflater.from(TransferFlyNumberList.this).inflate(R.layout.empty_view, null);
                TextView mTextView = ((TextView) mView.findViewById(R.id.empty_tv));
                mTextView.setText(msg);
                ((ViewGroup)mListView.getParent()).addView(mView);
                mListView.setEmptyView(mView);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });
    }

    //actionBar
    private void initActionBar() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("航班列表");
    }

    // adapter
    class TransferFlyNumberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 for a null list so the ListView can be bound before any data exists.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            MTTransferListModel mTransferListModel = mData.get(position);
            return mTransferListModel;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: views are looked up once per inflated row and recovered
            // from the tag when a row is recycled.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(currentContext).inflate(R.layout.transferflynumberlistcell, null);
                holder = new ViewHolder();
                //init
                holder.startDateTextView = (TextView) convertView.findViewById(R.id.startDateTextView);
                holder.endDateTextView = (TextView) convertView.findViewById(R.id.endDateTextView);
                holder.flyNameTextView = (TextView) convertView.findViewById(R.id.flyNameTextView);
                holder.startAddressTextView = (TextView) convertView.findViewById(R.id.startAddressTextView);
                holder.endAddressTextView = (TextView) convertView.findViewById(R.id.endAddressTextView);
                holder.flyNumberTextView = (TextView) convertView.findViewById(R.id.flyNumberTextView);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            MTTransferListModel mTransferListModel = mData.get(position);

            // Both branches set all four colors, so a recycled row never keeps a color from an
            // earlier bind. Black rows match the diffDays rule that allows a tap.
            if (diffDays >= 1) {
                holder.startDateTextView.setTextColor(ContextCompat.getColor(TransferFlyNumberList.this, R.color.text_color_block));
                holder.endDateTextView.setTextColor(ContextCompat.getColor(TransferFlyNumberList.this, R.color.text_color_block));

                holder.flyNumberTextView.setTextColor(ContextCompat.getColor(TransferFlyNumberList.this, R.color.text_color_block));
                holder.flyNameTextView.setTextColor(ContextCompat.getColor(TransferFlyNumberList.this, R.color.text_color_block));
            } else {
                holder.startDateTextView.setTextColor(ContextCompat.getColor(TransferFlyNumberList.this, R.color.text_color_gray));
                holder.endDateTextView.setTextColor(ContextCompat.getColor(TransferFlyNumberList.this, R.color.text_color_gray));

                holder.flyNumberTextView.setTextColor(ContextCompat.getColor(TransferFlyNumberList.this, R.color.text_color_gray));
                holder.flyNameTextView.setTextColor(ContextCompat.getColor(TransferFlyNumberList.this, R.color.text_color_gray));
            }

            // Airports are not recolored, so they keep the layout's own color in both states.
            holder.flyNameTextView.setText(mTransferListModel.flightCompany);
            holder.startAddressTextView.setText(mTransferListModel.flightDepAirport);
            holder.endAddressTextView.setText(mTransferListModel.flightArrAirport);
            holder.flyNumberTextView.setText(mTransferListModel.flightNo);

            // The model methods format the planned times and may throw ParseException; it is
            // logged, and the row is still returned.
            try {
                holder.startDateTextView.setText(mTransferListModel.flightDeptimePlanDateName());
                holder.endDateTextView.setText(mTransferListModel.flightArrtimePlanDateName());

            } catch (ParseException e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Caches the six TextViews of one row layout.
         */
        class ViewHolder {
            TextView startDateTextView;
            TextView endDateTextView;
            TextView flyNameTextView;
            TextView startAddressTextView;
            TextView endAddressTextView;
            TextView flyNumberTextView;
        }
    }
}
