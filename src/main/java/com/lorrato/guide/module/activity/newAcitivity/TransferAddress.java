/*
 * Lets the user pick a destination city and then a place in it, and returns the chosen place to
 * the caller. A type field switches one ListView and one adapter between two lists: the city list
 * (0), fetched from transferCityList, and the address list (1), filled from stored history or from
 * a keyword search through transferSearchByKey. onCreate reads the title extra before
 * initActionBar, wires views, adapter and listeners, and then picks the starting mode from the
 * isHaveFlyNumberInfo and cityListModel extras. Picking an address records it in a per-city
 * history map, saved as JSON under the historySearch preference, and then finishes with RESULT_OK
 * carrying the place and the city.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.model.MTTransferSearchCityModel;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接机 选择目的地
 */
public class TransferAddress extends BaseActivity {

    /**
     * Activity context kept for the anonymous listeners and the adapter, which use it to inflate
     * cells and show toasts.
     */
    Context currentContext;

    ListView listView;
    EditText searchTextview;
    TextView cityTextView;
    TextView addressTextView;

    BaseAdapter adapter;
    /**
     * City rows shown in mode 0. The list is empty until jsonCityListData replaces it with the
     * server's models array, and changeButtonClick checks whether it is empty to decide whether to
     * fetch.
     */
    List<CityList> cityDataList;
    /**
     * Destination city: null until it comes from the intent or is tapped in the city list. Mode 1
     * and saving a pick both read its name.
     */
    CityList currentCity;
    LinearLayout cityHeadView, addressHeadView;
    /**
     * Rows shown in mode 1: either the stored history list for currentCity (the same list object
     * held in historyMap) or the latest search result.
     */
    List<MTTransferSearchCityModel> dataList = new ArrayList<>();
    /**
     * History keyed by city name, each value being the places picked in that city. The whole map
     * is serialized with Gson into the historySearch preference.
     */
    Map<String, List<MTTransferSearchCityModel>> historyMap = new HashMap<>();
    /**
     * Header row with the clear-history control. It is added above the list only when the current
     * city has saved history, and removed when search results arrive.
     */
    View headView;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_address);
        // The title must be read here, before initActionBar, which falls back to a default heading
        // when it is empty.
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("title");
        }
        cityDataList = new ArrayList<CityList>();
        if (dataList == null) {
            dataList = new ArrayList<MTTransferSearchCityModel>();
        }
        currentContext = this;

        initActionBar();
        uiInit();
        createAdapter();
        eventsAll();

        try {
            Intent dataIntent = getIntent();
            Bundle dataBundle = dataIntent.getExtras();
            // Bundle.getInt yields 0 when the key is absent, so a city is taken from the intent
            // only when the caller sets this flag to 1. Otherwise currentCity stays null and the
            // screen starts on the city list.
            int isHaveFlyNumberInfo = dataBundle.getInt("isHaveFlyNumberInfo");
            if (isHaveFlyNumberInfo == 1) {
                currentCity = (CityList) dataBundle.getSerializable("cityListModel");
            }
            this.changeButtonClick(currentCity == null ? 0 : 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The adapter is attached after the first changeButtonClick. In mode 0 the cities arrive
        // later, and jsonCityListData attaches the adapter again.
        listView.setAdapter(adapter);

        headView = LayoutInflater.from(this).inflate(R.layout.search_history_head, null);
        TextView clearHistory = (TextView) headView.findViewById(R.id.clear_history);
        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list view, the stored preference and historyMap are cleared. dataList in
                // memory keeps its contents.
                listView.setVisibility(View.GONE);
                historyMap.clear();
                PreferenceManagers.getInst().deleteKey("historySearch");
            }
        });
        // The stored JSON map is parsed. If it holds a non-empty list for the preset city, that
        // list becomes dataList and the clear-history header is shown above it.
        String historySearch = PreferenceManagers.getInst().getKeyString("historySearch", "");
        if (!TextUtils.isEmpty(historySearch)) {
            historyMap = new Gson().fromJson(historySearch, new TypeToken<Map<String, List<MTTransferSearchCityModel>>>() {
            }.getType());

            for (Map.Entry<String, List<MTTransferSearchCityModel>> entry : historyMap.entrySet()) {
                if (currentCity != null && TextUtils.equals(entry.getKey(), currentCity.getCityname())) {
                    // dataList now points to the same list object as the map's entry, so items
                    // appended to it later also appear in historyMap.
                    dataList = entry.getValue();
                    if (dataList.size() > 0) {
                        listView.addHeaderView(headView);
                    }
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }

    }

    void uiInit() {
        listView = (ListView) findViewById(R.id.listView);
        searchTextview = (EditText) findViewById(R.id.searchTextview);
        // Fields are bound by id as written: cityTextView to the view with id addressTextView, and
        // addressTextView to the one with id cityTextView. eventsAll and changeButtonClick act on
        // the field names.
        cityTextView = (TextView) findViewById(R.id.addressTextView);
        addressTextView = (TextView) findViewById(R.id.cityTextView);
        cityHeadView = (LinearLayout) findViewById(R.id.cityHeadView);
        addressHeadView = (LinearLayout) findViewById(R.id.addressHeadView);
    }

    /**
     * Current list mode, read by the adapter and the item click handler: 0 shows cityDataList, 1
     * shows dataList.
     */
    int type;

    /**
     * Switches the mode and the visible header bar. Mode 0 fetches cities only while cityDataList
     * is empty. Mode 1 writes the city name into addressTextView and focuses the search box; it
     * needs a non-null currentCity, which each caller checks or sets first.
     */
    void changeButtonClick(int typey) throws JSONException {
        type = typey;
        if (type == 0) {
            cityHeadView.setVisibility(View.VISIBLE);
            addressHeadView.setVisibility(View.INVISIBLE);

            if (cityDataList.size() == 0) {
                jsonCityListData();
            } else {
                adapter.notifyDataSetChanged();
            }

        } else {
            addressTextView.setText(currentCity.getCityname());
            cityHeadView.setVisibility(View.INVISIBLE);
            addressHeadView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            searchTextview.requestFocus();
        }
    }

    void eventsAll() {
        // Opens address mode only once a city has been chosen; otherwise a toast asks for a
        // destination city.
        cityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    if (currentCity == null) {
                        Utils.showToast(currentContext, "请选择目的地城市!");
                    } else {
                        changeButtonClick(1);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Goes back to the city list, reusing cities already loaded.
        addressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    changeButtonClick(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        searchTextview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only a non-empty query starts a search. Returning false leaves the editor's
                // default handling of the action in place.
                if (v.getText().length() > 0) {
                    try {
                        jsonData(v.getText());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

    }

    /**
     * 设置listview 适配器并生成相对点击事件
     */
    void createAdapter() {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // The count follows the mode, so each change of type is followed by
                // notifyDataSetChanged or setAdapter, as changeButtonClick and the request
                // callbacks do.
                return type == 0 ? cityDataList.size() : dataList.size();
            }

            @Override
            public Object getItem(int position) {
                if (type == 0) {
                    return cityDataList.get(position);
                } else {
                    return dataList.get(position);
                }

            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = null;
                if (type == 0) { //城市选择

                    if (cityDataList.size() > 0) {
                        cell = LayoutInflater.from(currentContext).inflate(R.layout.activity_transfer_startcity_listcell, null);
                        TextView lableTextView = (TextView) cell.findViewById(R.id.Cell);
                        TextView subLableTextView = (TextView) cell.findViewById(R.id.CellSubtext);
                        CityList cityModel = cityDataList.get(position);
                        lableTextView.setText(cityModel.getCityname());
                        // The country name is set, but the view is INVISIBLE, so it still takes up
                        // its space in the row.
                        subLableTextView.setVisibility(View.INVISIBLE);
                        subLableTextView.setText(cityModel.getCountryname());
                    }

                } else { //地址选择
                    if (dataList.size() > 0) {
                        cell = LayoutInflater.from(currentContext).inflate(R.layout.activity_transfer_address_cell, null);
                        TextView hotelNameTextView = (TextView) cell.findViewById(R.id.hotelNameTextView);
                        TextView addressTextView = (TextView) cell.findViewById(R.id.addressTextView);
                        MTTransferSearchCityModel model = dataList.get(position);
                        hotelNameTextView.setText(model.placeDescription); //酒店名称
                        addressTextView.setText(model.placeAddress);
                    }
                }
                return cell;
            }
        };

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include header views. Header taps are ignored, and with the one
                // history header present, position 1 maps to list index 0.
                if (position < listView.getHeaderViewsCount()) return;
                if (type == 0) {
                    if (cityDataList.size() == 0) return;
                    currentCity = cityDataList.get(position - listView.getHeaderViewsCount());
                    try {
                        changeButtonClick(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (dataList.size() == 0) return;
                    // The model is taken before dataList is reassigned or cleared below, so it
                    // survives those steps.
                    MTTransferSearchCityModel model = dataList.get(position - listView.getHeaderViewsCount());
                    boolean isNew = true;
                    // An empty preference (never saved, or cleared through the header) sends the
                    // pick to the else branch, where the current list is cleared and the pick
                    // becomes the city's only history entry. Otherwise the city's list is reloaded
                    // from historyMap, or a new list is started if the city has none.
                    String historySearch = PreferenceManagers.getInst().getKeyString("historySearch", "");
                    if (!TextUtils.isEmpty(historySearch)) {
                        dataList = new ArrayList<>();
                        for (Map.Entry<String, List<MTTransferSearchCityModel>> entry : historyMap.entrySet()) {
                            if (TextUtils.equals(entry.getKey(), currentCity.getCityname())) {
                                dataList = entry.getValue();
                                break;
                            }
                        }
                        // Duplicates are detected by placeAddress alone. A pick whose address is
                        // already stored is not added again, though the map is still saved.
                        for (MTTransferSearchCityModel item : dataList) {
                            if (TextUtils.equals(item.placeAddress, model.placeAddress)) {
                                isNew = false;
                            }
                        }
                        if (isNew) {
                            dataList.add(model);
                            historyMap.put(currentCity.getCityname(), dataList);
                        }
                    } else {
                        dataList.clear();
                        dataList.add(model);
                        historyMap.put(currentCity.getCityname(), dataList);
                    }
                    // The whole map is serialized again and overwrites the preference on every
                    // pick.
                    String str = new Gson().toJson(historyMap);
                    PreferenceManagers.getInst().setKey("historySearch", str);

                    // The result reuses the launching intent, so its original extras go back with
                    // the chosen place, which is stamped with the city's country, and with the
                    // city itself.
                    Intent intent = TransferAddress.this.getIntent();
                    model.country = currentCity.getCountryname();
                    intent.putExtra("SearchCityModel", model);
                    intent.putExtra("city", currentCity);
                    TransferAddress.this.setResult(RESULT_OK, intent);
                    TransferAddress.this.finish();

                }
            }
        });
    }

    /**
     * 初始化ActionBar
     */
    private void initActionBar() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back finishes with result code 66 and no data, which differs from the RESULT_OK
                // sent after a pick.
                TransferAddress.this.setResult(66,null);
                TransferAddress.this.finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText("选择目的地");
        } else {
            tvTitle.setText(title);
        }
    }

    /**
     * 搜索城市 根据关键字
     */
    void jsonData(CharSequence key) throws JSONException {
        // onComplete dismisses this progress dialog. The request body carries the typed key and
        // currentCity's name.
        Utils.showProgressDialog(TransferAddress.this);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", key);
        jsonObject.put("cityName", currentCity.getCityname());
        HttpRequests.getInstance().transferSearchByKey(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    // Search results replace the history view. The header is removed, the list is
                    // made visible again in case clearing history hid it, and dataList becomes the
                    // models.result array. dataList then no longer shares its list with
                    // historyMap, so the next pick rebuilds the city's list from the map.
                    if (listView.getHeaderViewsCount() != 0) {
                        listView.removeHeaderView(headView);
                    }
                    listView.setVisibility(View.VISIBLE);
                    JSONObject jsonObj = new JSONObject(json);
                    dataList
                            = new Gson().fromJson(jsonObj.getJSONObject("models").getJSONArray("result").toString()
                            , new TypeToken<List<MTTransferSearchCityModel>>() {
                            }.getType());
                    adapter.notifyDataSetChanged();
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
     * 城市列表
     */
    void jsonCityListData() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Request body with an empty name filter, isChina set to 0, and the current city name, or
        // an empty string when none is set.
        jsonObject.put("name", "");
        jsonObject.put("isChina", 0);
        jsonObject.put("cityname", currentCity == null ? "" : currentCity.getCityname());
        HttpRequests.getInstance().transferCityList(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    cityDataList = new Gson().fromJson(jsonObj.getJSONArray("models").toString()
                            , new TypeToken<List<CityList>>() {
                            }.getType());
                    // Attaching the adapter again, rather than notifying it, makes the list view
                    // read the new cityDataList from scratch.
                    listView.setAdapter(adapter);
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
}
