/*
 * Shows phone country codes grouped by the first letter of each country name in an expandable
 * list, and returns the tapped entry to the caller. onCreate binds the views with ButterKnife,
 * sets up the adapter and the child click handler, then calls initData to fetch the list. The
 * success callback rebuilds keys, the sorted group letters, and cityList, which maps each letter
 * to its entries; the adapter reads both directly. After the refresh every group is expanded and
 * the letter side bar gets the same keys, so a touched letter index maps to a group position. A
 * child click returns the chosen PhoneCode under "phoneCode" with RESULT_OK and finishes.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.lorrato.guide.R;
import com.lorrato.guide.widget.MyLetterListView;
import com.lorrato.guide.model.PhoneCode;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCountryActivity extends Activity {
    @BindView(R.id.list)
    ExpandableListView mList;

    ChooseCityAdapter mAdapter;

    int type;

    //每个小组数据
    List<String> keys = new ArrayList<>();
    //每个小组的子项
    Map<String, List<PhoneCode>> cityList = new HashMap<>();
    @BindView(R.id.countryLetterListView)
    MyLetterListView countryLetterListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);
        // Binding must come before mList and countryLetterListView are used below.
        ButterKnife.bind(this);
        initActionBar();

        mAdapter = new ChooseCityAdapter();
        mList.setAdapter(mAdapter);
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

                // Finds the group's letter, then the entry at childPosition, so keys and cityList
                // must still match what the adapter displayed.
                List<PhoneCode> list = cityList.get(keys.get(groupPosition));
                PhoneCode cityModel = list.get(childPosition);
                Bundle data = new Bundle();
                data.putSerializable("phoneCode", cityModel);
                Intent intent = new Intent();
                intent.putExtras(data);
                // The caller gets the serialized PhoneCode in its result intent under "phoneCode".
                setResult(RESULT_OK, intent);
                finish();
                return false;
            }
        });

        initData();

    }

    private void initActionBar() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("选择国家和地区");
    }

    public void initData() {
        try {


            Utils.showProgressDialog(this);

            JSONObject jsonObject = new JSONObject();

            HttpRequests.getInstance().getPhoneCodeList(this, jsonObject, new HttpRequests.RequestCallBack() {
                @Override
                public void onSuccess(String json) {
                    // Clearing both structures first makes a repeated success rebuild the groups
                    // rather than append duplicates.
                    keys.clear();
                    cityList.clear();
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        JSONArray jsonArray = new JSONArray(jsonObj.getJSONArray("models").toString());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subObject = jsonArray.getJSONObject(i);
                            // The first entry with a new letter creates that letter's list and
                            // later ones append to it. Example: countries whose names give "B",
                            // "A", "A" produce keys ["B","A"] (sorted below to ["A","B"]), with
                            // two entries under "A" and one under "B".
                            String firstpinyin = Utils.getFirstLetter(subObject.optString("country"));
                            if (keys.contains(firstpinyin)) {
                                List<PhoneCode> list = cityList.get(firstpinyin);
                                // Each response object is parsed into a PhoneCode with Gson from
                                // its JSON text.
                                list.add(new Gson().fromJson(subObject.toString(), PhoneCode.class));
                            } else {
                                keys.add(firstpinyin);
                                List<PhoneCode> list = new ArrayList<>();
                                list.add(new Gson().fromJson(subObject.toString(), PhoneCode.class));
                                cityList.put(firstpinyin, list);
                            }
                        }

                        // Sorting reorders only the groups, by natural String order; entries
                        // inside a group keep their response order.
                        Collections.sort(keys, new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return o1.compareTo(o2);
                            }
                        });

                        // The adapter is notified before expandGroup so the list knows the new
                        // group count.
                        mAdapter.notifyDataSetChanged();

                        // Every group is expanded so all countries show without tapping headers.
                        for (int i = 0; i < keys.size(); i++) {
                            mList.expandGroup(i);
                        }

                        // The side bar receives the same keys list, so the index it reports is a
                        // group position.
                        countryLetterListView.setData(keys);
                        countryLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());

                    } catch (JSONException e) {
                        // If parsing throws, the adapter is not notified and the side bar is not
                        // updated.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onComplete() {
                    // The dialog is dismissed here for every outcome; onFailure does nothing else.
                    Utils.dismissProgressDialog();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ChooseCityAdapter extends BaseExpandableListAdapter {


        @Override
        public int getGroupCount() {
            // Groups come straight from keys, so after a notify the adapter mirrors the latest
            // fetch.
            return keys.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String key = keys.get(groupPosition);
            List<PhoneCode> list = cityList.get(key);
            // A key with no list yields zero children instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return keys.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            String key = keys.get(groupPosition);
            List<PhoneCode> list = cityList.get(key);
            return list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // getCombinedChildId packs the group and child positions into one id; since ids are
            // positional and change with the data, hasStableIds returns false.
            return getCombinedChildId(groupPosition, childPosition);
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            ViewHolderGroup holderGroup;
            if (view == null) {
                view = LayoutInflater.from(ChooseCountryActivity.this).inflate(R.layout.activity_transfer_startcity_listgrouphead, null);
                holderGroup = new ViewHolderGroup();
                holderGroup.mKey = (TextView) view.findViewById(R.id.groupHead);
                holderGroup.mLayoutKey = (LinearLayout) view.findViewById(R.id.layout_key);
                view.setTag(holderGroup);
            } else {
                holderGroup = (ViewHolderGroup) view.getTag();
            }

            holderGroup.mKey.setText(keys.get(groupPosition));

            // The header layout is hidden for a group with no children.
            if (getChildrenCount(groupPosition) == 0) {
                holderGroup.mLayoutKey.setVisibility(View.GONE);
            } else {
                holderGroup.mLayoutKey.setVisibility(View.VISIBLE);
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            ViewHolderChild holderChild;
            if (view == null) {
                holderChild = new ViewHolderChild();
                view = LayoutInflater.from(ChooseCountryActivity.this).inflate(R.layout.activity_phone_code_listcell, null);
                holderChild.mCity = (TextView) view.findViewById(R.id.Cell);
                holderChild.mCountry = (TextView) view.findViewById(R.id.CellSubtext);
                view.setTag(holderChild);
            } else {
                holderChild = (ViewHolderChild) view.getTag();
            }

            // The country name goes into mCity and its dialing code into mCountry.
            List<PhoneCode> list = cityList.get(keys.get(groupPosition));
            if (list.size() > 0) {
                PhoneCode cityModel = list.get(childPosition);
                holderChild.mCity.setText(cityModel.getCountry());
                holderChild.mCountry.setText(cityModel.getCode());
            } else {
                view = null;
            }


            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Holders cache the row views in the tag so recycled rows skip findViewById.
         */
        class ViewHolderGroup {
            TextView mKey;
            LinearLayout mLayoutKey;
        }

        class ViewHolderChild {
            TextView mCity;
            TextView mCountry;
        }
    }

    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(int position) {
            Log.d("touch", position + "");
            if (position < 0)
                mList.setSelection(position);
            else
                mList.setSelectedGroup(position);
        }
    }
}
