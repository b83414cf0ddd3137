/*
 * Lets the user pick an airport, either from a hot-airport grid or from an expandable list grouped
 * by first pinyin letter, and returns the choice to the caller. onCreate wires the views and
 * listeners, then calls initData with an empty query. initData posts the query to the server,
 * rebuilds the shared keys, cityList and mHots collections from the reply, and switches between
 * browse mode (hot header and letter bar shown) and search mode (both hidden). Both adapters and
 * the letter listener read those shared collections directly. A tap on a list child or grid cell
 * puts the Airport in the result Intent under "airport" and finishes.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.widget.MyLetterListView;
import com.lorrato.guide.model.Airport;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.MiuGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group keys in keys and their airports in cityList must stay in step: every key except the hot
 * marker has a cityList entry, and group index i in the list is keys.get(i).
 */
public class SongjiChooseAirportActivity extends BaseActivity {
    EditText mSearchAirport;
    ExpandableListView mAirportList;
    MiuGridView mGridViewHot;
    AirPortAdapter mAdapter;
    AirportGridAdapter mHotAirportAdapter; //热门城市适配器
    /**
     * Header that holds the hot-airport grid; it is attached to the list only in browse mode and
     * removed when a search query is active.
     */
    View mHeaderHot;

    /**
     * Ordered group keys: sorted first-pinyin values, with "热门" inserted at index 0 when the
     * server returns hot airports.
     */
    List<String> keys = new ArrayList<String>();
    /**
     * Maps each first-pinyin key to its airports in server order; the "热门" key never gets an entry
     * here.
     */
    Map<String, List<Airport>> cityList = new HashMap<String, List<Airport>>();
    List<Airport> mHots = new ArrayList<Airport>(); //热门机场城市

    MyLetterListView letterListView; //右侧字母列表
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_songji_choose_airport);
        initActionBar();
        letterListView = (MyLetterListView) findViewById(R.id.countryLetterListView);
        mSearchAirport = (EditText) findViewById(R.id.search_airport);
        // Pressing the keyboard's search action reloads the data with the typed text; other editor
        // actions return false so the default handling still runs.
        mSearchAirport.setOnEditorActionListener(new TextView.OnEditorActionListener() { //输入框监听
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    initData(mSearchAirport.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        //header for hot city
        mHeaderHot = LayoutInflater.from(this).inflate(
                R.layout.start_city_header, null);
        ((TextView) mHeaderHot.findViewById(R.id.groupHead)).setText("热门城市");
        mGridViewHot = (MiuGridView) mHeaderHot.findViewById(R.id.grid);
        mAirportList = (ExpandableListView) findViewById(R.id.air_port);

        mAdapter = new AirPortAdapter();
        mHotAirportAdapter = new AirportGridAdapter();
        mAirportList.setAdapter(mAdapter);
        mGridViewHot.setAdapter(mHotAirportAdapter);
        mAirportList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes keys, and the key then selects the airport list in
                // cityList, so both collections must match the list that was shown.
                Airport model = cityList.get(keys.get(groupPosition)).get(childPosition);
                Intent data = new Intent();
                // The caller reads the chosen Airport from the "airport" extra of the result
                // Intent.
                data.putExtra("airport", model);
                setResult(Activity.RESULT_OK, data);
                finish();
                // Returning true marks the click as consumed.
                return true;
            }
        });
        //热门城市点击事件
        mGridViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid adapter's getItem returns null, so the position is looked up in mHots,
                // the same list the adapter was given.
                Airport model = mHots.get(position);
                Intent data = new Intent();
                data.putExtra("airport", model);
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        // The first load uses an empty query, which selects browse mode with the hot header and
        // letter bar.
        initData("");
    }

    /**
     * Shows a progress dialog, posts {"key": s} to fetchAirPort and rebuilds every list in the
     * success callback. TextUtils.isEmpty is true for null as well as "", so a null query is sent
     * as "".
     */
    private  void initData(final String s){
        Utils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
           if (TextUtils.isEmpty(s)){
               jsonObject.put("key","");
           }else {
               jsonObject.put("key", s);
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequests.getInstance().fetchAirPort(this, jsonObject, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                try {
                    // Clearing first keeps repeated searches from adding to the results of the
                    // previous request.
                    keys.clear();
                    cityList.clear();
                    mHots.clear();
                    JSONObject object = new JSONObject(json);
                    JSONArray modelsArray = object.optJSONArray("models");
                    // A reply with no "models" array is parsed as "[]", which gives an empty list
                    // and so no letter groups.
                    String modelsStr = modelsArray == null ? "[]" : modelsArray.toString();
                    List<Airport> models = new Gson().fromJson(modelsStr, new TypeToken<List<Airport>>(){}.getType());

                    // Groups airports by first pinyin while keeping server order within each
                    // group. Example: models with firstpinyin B, S, B give keys [B, S], with B
                    // holding two airports.
                    for (int i = 0;i<models.size();i++){
                        Airport subObject = models.get(i);
                        String firstpinyin = subObject.getFirstpinyin();
                        if (keys.contains(firstpinyin)){
                            List<Airport> list = cityList.get(firstpinyin);
                            list.add(subObject);
                        }else {
                            keys.add(firstpinyin);
                            List<Airport> list = new ArrayList<Airport>();
                            list.add(subObject);
                            cityList.put(firstpinyin,list);
                        }
                    }
                    // String.compareTo orders keys by UTF-16 code units, so "B" comes before "S".
                    Collections.sort(keys, new Comparator<String>() {
                        @Override
                        public int compare(String s, String t1) {
                            return s.compareTo(t1);
                        }
                    });
                    JSONArray hotArray = object.optJSONArray("hot");
                    String hotStr = hotArray == null ? "[]" : hotArray.toString();
                    List<Airport> hots = new Gson().fromJson(hotStr, new TypeToken<List<Airport>>(){}.getType());
                    mHots.addAll(hots);
                    if(hots != null && hots.size()>0){
                        // The hot marker goes in after sorting so it stays at index 0. Its group
                        // has no children, so its header row is hidden, and the hot airports
                        // appear in the grid header instead.
                        keys.add(0,"热门");
                    }

                    // Every group is expanded so the list shows all airports under their letter
                    // headings without extra taps.
                    for (int i = 0; i < keys.size(); i++) {
                        mAirportList.expandGroup(i);
                    }
                    // A non-empty query selects search mode: the hot header and the letter bar are
                    // hidden and only the grouped results remain.
                    if (!TextUtils.isEmpty(s)){
                        if (mAirportList.getHeaderViewsCount() != 0){
                            mAirportList.removeHeaderView(mHeaderHot);
                        }
                        letterListView.setVisibility(View.GONE);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        // The header count check keeps the hot header from being added twice when
                        // browse mode is loaded again.
                        if (mAirportList.getHeaderViewsCount() == 0){
                            mAirportList.addHeaderView(mHeaderHot);
                        }
                        letterListView.setVisibility(View.VISIBLE);
                        // The grid adapter keeps a reference to mHots itself, so later clears and
                        // refills of mHots show after the next notify.
                        mHotAirportAdapter.setData(mHots);
                        mHotAirportAdapter.notifyDataSetChanged();
                        // The letter bar gets the same keys list, so a touched letter's position
                        // is the group index used by LetterListViewListener.
                        letterListView.setData(keys);
                        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String msg) {
                // The progress dialog is dismissed on failure and on complete, not in onSuccess.
                Utils.dismissProgressDialog();
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog();
            }
        });
    }

    private void initActionBar(){
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textTitle = (TextView) findViewById(R.id.tv_title);
        textTitle.setText("选择机场");
    }

    /**
     * Scrolls the airport list to match the letter the user is touching on the side bar.
     */
    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {


        @Override
        public void onTouchingLetterChanged(final int position) {
            Log.d("touch",""+position);
            // Position 0 scrolls to the top of the list, including the hot header. Other positions
            // are treated as group indexes into keys.
            if (position == 0){
               mAirportList.setSelection(position);
            }else {
                mAirportList.setSelectedGroup(position);
            }
        }
    }



    /**
     * Grid adapter for the hot airports; each cell shows the city name above the airport name.
     */
    public class AirportGridAdapter extends BaseAdapter{
        private List<Airport> mData;

        /**
         * Stores the list as given, without a copy, and refreshes the grid.
         */
        public void setData(List<Airport> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero cells until setData has been called.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;
            // Inflated cells keep their TextViews in a ViewHolder tag, so recycled cells skip
            // findViewById.
            if(convertView == null){
                convertView = LayoutInflater.from(SongjiChooseAirportActivity.this).inflate(R.layout.hot_airport_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.city_name);
                holder.airportName = (TextView) convertView.findViewById(R.id.airport_name);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(mData.get(position).getCityname());
            holder.airportName.setText(mData.get(position).getName());
            return convertView;
        }
        class ViewHolder {
            TextView name;
            TextView airportName;
        }
    }

    /**
     * Expandable adapter that reads the activity's keys and cityList fields directly, so any
     * change to them shows on the next notifyDataSetChanged or relayout.
     */
    class AirPortAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return keys.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String key = keys.get(groupPosition);
            List<Airport> list = cityList.get(key);
            // A key with no cityList entry, such as the hot marker, reports zero children.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return keys.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String key = keys.get(groupPosition);
            List<Airport> list = cityList.get(key);
            return list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // getCombinedChildId packs the group and child ids into one long that is unique across
            // the list.
            return getCombinedChildId(groupPosition, childPosition);
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which change on every reload, so they are not declared stable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderGroup holderGroup = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(SongjiChooseAirportActivity.this).inflate(
                        R.layout.activity_transfer_startcity_listgrouphead, null);
                holderGroup = new ViewHolderGroup();
                holderGroup.mKey = (TextView) convertView
                        .findViewById(R.id.groupHead);
                holderGroup.mLayoutKey = (LinearLayout) convertView
                        .findViewById(R.id.layout_key);
                convertView.setTag(holderGroup);
            } else {
                holderGroup = (ViewHolderGroup) convertView.getTag();
            }
            holderGroup.mKey.setText(keys.get(groupPosition));
            // A group with no children hides its key layout; the hot marker group is such a group.
            if(getChildrenCount(groupPosition)==0){
                holderGroup.mLayoutKey.setVisibility(View.GONE);
            }else {
                holderGroup.mLayoutKey.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolderChild viewHolderChild = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(SongjiChooseAirportActivity.this).inflate(R.layout.layout_bao_city, null);
                viewHolderChild = new ViewHolderChild();

                viewHolderChild.mCity = (TextView) convertView
                        .findViewById(R.id.city);
                viewHolderChild.mCountry = (TextView) convertView
                        .findViewById(R.id.country);
                convertView.setTag(viewHolderChild);
            } else {
                viewHolderChild = (ViewHolderChild) convertView.getTag();
            }
            // Each child row shows the airport's city name and airport name from the group's list.
            List<Airport> list=cityList.get(keys.get(groupPosition));
            if(list!=null&&list.size()>0){
                viewHolderChild.mCity.setText(list.get(childPosition).cityname);
                viewHolderChild.mCountry.setText(list.get(childPosition).name);
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Every child is clickable, which lets onChildClick return the selected airport.
            return true;
        }

        class ViewHolderGroup {
            TextView mKey;
            LinearLayout mLayoutKey;
        }

        class ViewHolderChild {
            TextView mCity;
            TextView mCountry;
        }
    }
}
