/*
 * Shows a city picker: an expandable list of cities grouped by their first pinyin letter, with
 * optional header grids for the current city, saved history and hot cities, and a letter bar for
 * jumping between groups. onCreateView builds the views once, reads activityType and type from the
 * arguments, and calls initData. The HTTP callback in initData fills the shared keys, cityList and
 * mListHot, puts label keys in front, restores or removes headers, and refreshes both adapters and
 * the letter bar. Each pick returns the chosen CityList as the startCity extra with RESULT_OK and
 * finishes the activity. Current-city and list picks, and hot picks when activityType is 1, also
 * append the city to the history JSON saved under the historyCity preference.
 */
package com.lorrato.guide.module.fragment.newFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.module.frame.BaseFragment;
import com.lorrato.guide.R;
import com.lorrato.guide.model.AnyEvent;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.widget.MyLetterListView;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.LocationUtils;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;
import com.lorrato.guide.widget.MiuGridView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityFragment extends BaseFragment {
    /**
     * Index bar that is given the same keys list as the expandable list; a touched index is routed
     * by LetterListViewListener.
     */
    private MyLetterListView letterListView;
    ExpandableListView mList;
    ChooseCityAdapter mAdapter;
    View mHeaderHot, mHeaderCur, mHeaderHistory;
    TextView curCity;
    /**
     * Maps each firstpinyin value from the response to its cities; label keys such as 当前, 历史 and
     * 热门 have no entry here.
     */
    Map<String, List<CityList>> cityList = new HashMap<String, List<CityList>>();
    /**
     * Group order for the expandable list and the letter bar: parsed letters sorted by
     * String.compareTo, then label keys inserted at the front, so group position i is keys.get(i).
     */
    List<String> keys = new ArrayList<String>();
    int type;//0中国 1国外
    /**
     * When 1, the current-city and history headers are not added, and hot-city picks are recorded
     * in history.
     */
    int activityType;
    /**
     * Filled by initData from the hot or overseas array; the hot grid adapter holds this same
     * list, so a grid position indexes it directly.
     */
    List<CityList> mListHot = new ArrayList<CityList>();
    CityAdapter mHotCityAdapter, mHistoryAdapter;
    MiuGridView mGridViewHot, mGridViewHistory;
    /**
     * Picked cities in insertion order, saved as a JSON array under historyCity; replaced by the
     * saved list on creation when one exists, and given to mHistoryAdapter as its data.
     */
    List<CityList> historyList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view tree is kept in mRoot and reused, so the setup, listener wiring, bus
        // registration and first request all happen only on the first call.
        if (mRoot == null) {
            mRoot = (ViewGroup) inflater.inflate(
                    R.layout.fragment_choose_city, container,false);
            this.mList = (ExpandableListView) mRoot.findViewById(R.id.list);
            this.letterListView = (MyLetterListView) mRoot
                    .findViewById(R.id.countryLetterListView);
            this.mAdapter = new ChooseCityAdapter();
            this.mHeaderHot = LayoutInflater.from(getActivity()).inflate(R.layout.start_city_header, null);
            this.mHeaderCur = LayoutInflater.from(getActivity()).inflate(R.layout.cur_city_header, null);
            this.mHeaderHistory = LayoutInflater.from(getActivity()).inflate(R.layout.history_city_header, null);

            new LocationUtils().getLocationAddr(getActivity());
            // The current-city text starts as a fixed name and is replaced by onEventMainThread
            // whenever an AnyEvent reaches the default bus.
            EventBus.getDefault().register(this);

            mList.setAdapter(mAdapter);
            ((TextView) mHeaderHot.findViewById(R.id.groupHead)).setText("热门城市");
            curCity = (TextView) mHeaderCur.findViewById(R.id.cur_city);
            curCity.setText("上海");
            curCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle;
                    CityList cityModel = null;
                    // The label text is matched against the loaded cities, so before the initData
                    // callback has filled cityList there is nothing to match.
                    String curCityText = curCity.getText().toString();
                    // Every group is scanned, and break only leaves the inner loop, so a match in
                    // a later group replaces an earlier one. If no name matches, nothing is
                    // recorded or returned.
                    for (Map.Entry<String, List<CityList>> entry : cityList.entrySet()) {
                        List<CityList> models = entry.getValue();
                        for (CityList model : models) {
                            if (TextUtils.equals(model.getCityname(), curCityText)) {
                                cityModel = model;
                                break;
                            }
                        }
                    }
                    if (cityModel == null) {
                        return;
                    }
                    // History keeps one entry per city name: the city is appended and the whole
                    // list re-serialized only when no saved entry has the same name.
                    boolean existFalg = false;
                    Gson mGson = new Gson();
                    for (CityList model : historyList) {
                        if (TextUtils.equals(model.getCityname(), cityModel.getCityname())) {
                            existFalg = true;
                        }
                    }
                    if (!existFalg) {
                        historyList.add(cityModel);
                        String historyCity = mGson.toJson(historyList);
                        PreferenceManagers.getInst().setKey("historyCity",
                                historyCity);
                    }
                    bundle = new Bundle();
                    bundle.putSerializable("startCity", cityModel);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    // The caller receives the chosen CityList as the serializable startCity extra
                    // with RESULT_OK; every pick handler below returns the same shape.
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    //将该页面在任务栈中移除
                    getActivity().finish();
                }
            });
            this.mGridViewHistory = (MiuGridView) mHeaderHistory.findViewById(R.id.history_grid);
            // A key absent from the arguments reads as 0 through Bundle.getInt; a fragment created
            // with no arguments at all throws here.
            activityType = getArguments().getInt("activityType");
            // Headers show in the order added: current city, then history, then hot, so with all
            // three present they take list positions 0 to 2.
            if (activityType != 1) {
                mList.addHeaderView(mHeaderCur);
            }
            String historyCity = PreferenceManagers.getInst().getKeyString(
                    "historyCity", "");
            // The history header is shown only when a saved list exists; historyList is then
            // replaced with the parsed list, so new picks extend the saved entries.
            if (!TextUtils.isEmpty(historyCity) && activityType != 1) {
                mList.addHeaderView(mHeaderHistory);
                Gson gson = new Gson();
                historyList = gson.fromJson(historyCity, new TypeToken<List<CityList>>() {}.getType());
                this.mHistoryAdapter = new CityAdapter();
                mGridViewHistory.setAdapter(mHistoryAdapter);
                mHistoryAdapter.setData(historyList);
                mGridViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Bundle bundle;
                        // The position indexes historyList directly because mHistoryAdapter was
                        // given that same list object; history picks are not recorded again.
                        CityList cityModel = historyList.get(position);
                        bundle = new Bundle();
                        bundle.putSerializable("startCity", cityModel);
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        getActivity().setResult(getActivity().RESULT_OK, intent);
                        //将该页面在任务栈中移除
                        getActivity().finish();
                    }
                });
            }

            // The hot header is added last and in every case, so it follows current and history
            // when those are present.
            mList.addHeaderView(mHeaderHot);
            this.mGridViewHot = (MiuGridView) mHeaderHot.findViewById(R.id.grid);
            this.mHotCityAdapter = new CityAdapter();
            mGridViewHot.setAdapter(mHotCityAdapter);
            // type has to be read before initData below, which uses it for the isChina request
            // field and to choose the hot or overseas array.
            type = getArguments().getInt("type");

            mGridViewHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Bundle bundle;
                    CityList cityModel = mListHot.get(position);
                    // Hot picks are recorded in history only when activityType is 1, the mode in
                    // which the history header is not shown.
                    if(activityType == 1){
                        boolean existFalg = false;
                        Gson mGson = new Gson();
                        for (CityList model : historyList) {
                            if (TextUtils.equals(model.getCityname(), cityModel.getCityname())) {
                                existFalg = true;
                            }
                        }
                        if (!existFalg) {
                            historyList.add(cityModel);
                            String historyCity = mGson.toJson(historyList);
                            PreferenceManagers.getInst().setKey("historyCity",
                                    historyCity);
                        }
                    }
                    bundle = new Bundle();
                    bundle.putSerializable("startCity", cityModel);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    //将该页面在任务栈中移除
                    getActivity().finish();
                }
            });

            mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // The group position maps through keys to a city list; label groups have zero
                    // children, so child clicks only come from letter groups.
                    List<CityList> models = cityList.get(keys.get(groupPosition));
                    CityList cityModel = models.get(childPosition);
                    boolean existFalg = false;
                    Gson mGson = new Gson();
                    for (CityList model : historyList) {
                        if (TextUtils.equals(model.getCityname(), cityModel.getCityname())) {
                            existFalg = true;
                        }
                    }
                    if (!existFalg) {
                        historyList.add(cityModel);
                        String historyCity = mGson.toJson(historyList);
                        PreferenceManagers.getInst().setKey("historyCity",
                                historyCity);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("startCity", cityModel);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    //将该页面在任务栈中移除
                    getActivity().finish();
                    // Returning false leaves the click unconsumed; the activity is already
                    // finishing.
                    return false;
                }
            });

            // An empty key loads the full list, with label groups and headers.
            initData("");
        }

        return mRoot;
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the label can be set
     * directly; the event's description replaces the current-city text.
     */
    public void onEventMainThread(AnyEvent event) {
        curCity.setText(event.getDiscribe());
    }

    @Override
    public void onDestroy() {
        // Registration happens only inside the first onCreateView, once per instance, so
        // unregistering in onDestroy rather than onDestroyView keeps the pair balanced when the
        // view is recreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

        /**
         * Grid adapter for the hot and history headers; the click handlers index their own lists
         * rather than calling getItem.
         */
        class CityAdapter extends BaseAdapter {

        private List<CityList> mData;

        /**
         * Stores the list reference, not a copy, and refreshes the grid, so later changes to that
         * list appear after the next notify.
         */
        public void setData(List<CityList> data) {
            this.mData = data;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list before setData counts as empty.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Holder pattern: the TextView is looked up once per inflated cell and recovered from
            // the tag when the cell is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.hot_city_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.city_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(mData.get(position)
                    .getCityname());
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }

    }

    /**
     * Expandable adapter over the fragment's keys and cityList: groups are keys in order, children
     * are that key's cities. It reads the fields directly, so initData must notify it after
     * changing them.
     */
    class ChooseCityAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {

            return keys.size();

        }

        @Override
        public int getChildrenCount(int groupPosition) {

            String key = keys.get(groupPosition);

            List<CityList> models = cityList.get(key);

            // Label keys have no map entry and give 0; for example keys [当前, 热门, B] give counts 0,
            // 0 and the size of B's list.
            return models == null ? 0 : models.size();

        }

        @Override
        public Object getGroup(int groupPosition) {

            return keys.get(groupPosition);

        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            String key = keys.get(groupPosition);

            List<CityList> models = cityList.get(key);

            return models.get(childPosition);

        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;

        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            // getCombinedChildId packs the group and child ids into one long, so children of
            // different groups get distinct ids.
            return getCombinedChildId(groupPosition, childPosition);

        }

        @Override
        public boolean hasStableIds() {

            return false;

        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            ViewHolderGroup holderGroup = null;

            if (convertView == null) {

                convertView = (LayoutInflater.from(getActivity())).inflate(
                        R.layout.activity_transfer_startcity_listgrouphead,
                        null);

                holderGroup = new ViewHolderGroup();
                holderGroup.mKey = (TextView) convertView.findViewById(R.id.groupHead);
                holderGroup.mLayoutKey = (LinearLayout) convertView.findViewById(R.id.layout_key);

                convertView.setTag(holderGroup);

            } else {

                holderGroup = (ViewHolderGroup) convertView.getTag();

            }

            holderGroup.mKey.setText(keys.get(groupPosition));
            // Groups with no children, which are the label keys, hide their header row, so labels
            // take no space; visibility is set both ways because views are recycled.
            if (getChildrenCount(groupPosition) == 0) {
                holderGroup.mLayoutKey.setVisibility(View.GONE);
            } else {
                holderGroup.mLayoutKey.setVisibility(View.VISIBLE);
            }

            return convertView;

        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolderChild holderChild = null;

            if (convertView == null) {

                holderChild = new ViewHolderChild();

                convertView = LayoutInflater.from(getActivity())
                        .inflate(
                                R.layout.activity_transfer_startcity_listcell,
                                null);

                holderChild.mCity = (TextView) convertView.findViewById(R.id.Cell);
                holderChild.mCountry = (TextView) convertView.findViewById(R.id.CellSubtext);

                convertView.setTag(holderChild);

            } else {

                holderChild = (ViewHolderChild) convertView.getTag();

            }
            List<CityList> models = cityList.get(keys.get(groupPosition));
            if (models.size() > 0) {
                CityList cityModel = models.get(childPosition);
                holderChild.mCity.setText(cityModel.getCityname());
                // The country name is shown only for the overseas list; otherwise the subtext is
                // cleared so a recycled cell keeps no earlier text.
                if (type == 1) {
                    holderChild.mCountry.setText(cityModel.getCountryname());
                } else {
                    holderChild.mCountry.setText("");
                }
            } else {
                convertView = null;
            }

            return convertView;


        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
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

    /**
     * Requests the city list and rebuilds all shared data in the callback. An empty key is a full
     * load that puts label keys ahead of the letters and restores headers; a non-empty key is sent
     * as the name filter, and headers, labels and the letter bar are removed or hidden.
     */
    public void initData(String key) {
        try {
            Utils.showProgressDialog(getActivity());

            JSONObject jsonObject = new JSONObject();
            if (TextUtils.isEmpty(key)) {
                jsonObject.put("name", "");
            } else {
                jsonObject.put("name", key);
            }
            // isChina is 1 for type 0 and 0 for any other type.
            jsonObject.put("isChina", type == 0 ? 1 : 0);
            jsonObject.put("cityname", "");
            HttpRequests.getInstance().transferCityList(getActivity(), jsonObject,
                    new HttpRequests.RequestCallBack() {
                        @Override
                        public void onSuccess(String json) {

                            // All three collections are cleared first, so a repeated call, such as
                            // a search after the full load, replaces their contents rather than
                            // extending them.
                            keys.clear();
                            mListHot.clear();
                            cityList.clear();

                            try {
                                JSONObject jsonObj = new JSONObject(json);
                                // A response missing models, or the hot or overseas array, throws
                                // JSONException, which skips the rest of this callback, including
                                // the adapter refresh.
                                JSONArray jsonArray = new JSONArray(jsonObj.getJSONArray("models").toString());
                                JSONArray jsonArrayHot;
                                if (type == 1) {
                                    jsonArrayHot = new JSONArray(jsonObj.getJSONArray("overseas").toString());
                                } else {
                                    jsonArrayHot = new JSONArray(jsonObj.getJSONArray("hot").toString());
                                }

                                for (int i = 0; i < jsonArrayHot.length(); i++) {

                                    JSONObject subObject = jsonArrayHot.getJSONObject(i);

                                    mListHot.add(new Gson().fromJson(subObject.toString(),
                                            CityList.class));

                                }

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject subObject = jsonArray.getJSONObject(i);

                                    String firstpinyin = subObject
                                            .optString("firstpinyin");

                                    // Cities are grouped by firstpinyin in response order: the
                                    // first city with a new value adds the key and its list, later
                                    // ones append. Example: cities with S, B, S give keys [S, B],
                                    // with S holding two cities; a missing value groups under an
                                    // empty key.
                                    if (keys.contains(firstpinyin)) {

                                        List<CityList> models = cityList
                                                .get(firstpinyin);
                                        models.add(new Gson().fromJson(subObject.toString(),
                                                CityList.class));

                                    } else {

                                        keys.add(firstpinyin);

                                        List<CityList> models = new ArrayList<CityList>();
                                        models.add(new Gson().fromJson(subObject.toString(),
                                                CityList.class));
                                        cityList.put(firstpinyin, models);

                                    }

                                }

                                // Plain String.compareTo ordering, so [S, B] becomes [B, S];
                                // labels are inserted after sorting and so stay in front.
                                Collections.sort(keys, new Comparator<String>() {
                                    @Override
                                    public int compare(String o1, String o2) {
                                        return o1.compareTo(o2);
                                    }
                                });

                                mHotCityAdapter.setData(mListHot);
                                mHotCityAdapter.notifyDataSetChanged();
                                if (type == 1) {//国外
                                    // Overseas full load: 热门 goes first only when there are hot
                                    // cities, and the hot header is re-added only when a search
                                    // has removed every header.
                                    if (TextUtils.isEmpty(key) && jsonArrayHot.length() > 0) {
                                        keys.add(0, "热门");
                                        if (mList.getHeaderViewsCount() == 0) {
                                            mList.addHeaderView(mHeaderHot);
                                        }
                                    } else {
                                        mList.removeHeaderView(mHeaderHot);
                                        mList.removeHeaderView(mHeaderHistory);
                                        mList.removeHeaderView(mHeaderCur);
                                    }
                                } else {//国内
                                    // Domestic full load. Example: keys [B, S], a saved history
                                    // and three hot cities give [当前, 历史, 热门, B, S]; with no
                                    // history and no hot cities the result is [当前, B, S].
                                    if (TextUtils.isEmpty(key)) {
                                        keys.add(0, "当前");
                                        String historyCity = PreferenceManagers.getInst().getKeyString(
                                                "historyCity", "");
                                        if (!TextUtils.isEmpty(historyCity)) {
                                            keys.add(1, "历史");
                                            if (jsonArrayHot.length() > 0) {
                                                keys.add(2, "热门");
                                            }
                                        } else {
                                            if (jsonArrayHot.length() > 0) {
                                                keys.add(1, "热门");
                                            }
                                        }
                                        // The headers are restored after a search as at creation:
                                        // current and history only when activityType is not 1, and
                                        // history only when it is saved.
                                        if (mList.getHeaderViewsCount() == 0) {
                                            if (activityType != 1) {
                                                mList.addHeaderView(mHeaderCur);
                                                if (!TextUtils.isEmpty(historyCity) && mHistoryAdapter != null) {
                                                    mList.addHeaderView(mHeaderHistory);
                                                }
                                            }
                                            mList.addHeaderView(mHeaderHot);
                                        }
                                    } else {
                                        // A search shows only the matching letter groups, so all
                                        // headers are removed.
                                        mList.removeHeaderView(mHeaderHot);
                                        mList.removeHeaderView(mHeaderHistory);
                                        mList.removeHeaderView(mHeaderCur);
                                    }
                                }

                                // Notified after the label keys are inserted, so the group
                                // positions the list sees match keys.
                                mAdapter.notifyDataSetChanged();

                                // Every group, labels included, is expanded so cities show without
                                // tapping a group header.
                                for (int i = 0; i < keys.size(); i++) {

                                    mList.expandGroup(i);

                                }
                                if (TextUtils.isEmpty(key)) {

                                    letterListView.setVisibility(View.VISIBLE);

                                } else {

                                    letterListView.setVisibility(View.GONE);
                                }
                                // The letter bar gets the same keys list, so a touched index
                                // equals a group position.
                                letterListView.setData(keys);
                                letterListView
                                        .setOnTouchingLetterChangedListener(new LetterListViewListener());

                            } catch (JSONException e1) {

                                e1.printStackTrace();

                            }
                        }

                        @Override
                        public void onFailure(String msg) {
                        }

                        @Override
                        public void onComplete() {
                            // Closes the progress dialog opened at the start of initData.
                            Utils.dismissProgressDialog();
                        }
                    });

        } catch (JSONException e) {

            // A failure while building the request body is only printed, and no request is sent.
            e.printStackTrace();

        }

    }

    /**
     * Maps a touched index in the letter bar back to a position in mList.
     */
    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final int s) {
            // Example with current, history and hot headers and keys [当前, 历史, 热门, B, S]: index 1
            // selects list position 1, the history header, and index 3 selects group B.
            Log.d("touch", s + "");
            // Label indexes, which have no city group, are treated as list positions, which land
            // on the header views. Other indexes are treated as group positions in keys.
            if (cityList.get(keys.get(s)) == null)
                mList.setSelection(s);
            else
                mList.setSelectedGroup(s);
        }
    }
}
