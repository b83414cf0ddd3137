/*
 * Lets the user pick a departure or arrival city by switching between two ChooseCityFragment
 * instances, one domestic and one foreign, inside a single container. onCreate reads activityType
 * from the intent extras, sets the title, wires the two tab buttons through eventAll and then
 * simulates a click on one of them, so mCurrentFragment is set before the keyboard search action
 * can call it. Each tab click recolors the tabs and stores type through btnChange. It then shows
 * the fragment found by tag, or adds a new one with activityType and type arguments, and hides the
 * previous one. searchData posts a name key and an isChina flag derived from type to the city list
 * service while a progress dialog shows, and CityAdapter renders CityList names into the search
 * ListView.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.module.fragment.newFragment.ChooseCityFragment;
import com.lorrato.guide.module.frame.BaseFragmentActivity;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseFragmentActivity {
    ListView searchListView;
    LinearLayout normalLayout;
    TextView headLine;
    TextView headLine1;
    TextView gnBtn;
    TextView gwBtn;
    EditText searchEdit;
    /**
     * Fragment管理者
     */
    FragmentManager mFragmentManager;
    /**
     * 当前Fragment
     */
    ChooseCityFragment mCurrentFragment;
    /**
     * 国外和国内城市列表
     */
    ChooseCityFragment mForeignFragment, mDomesticFragment;
    /**
     * 0 for the domestic tab and 1 for the foreign tab; btnChange sets it, and searchData reads it
     * for the isChina flag and to pick the second response array.
     */
    int type;
    CityAdapter mAdapter;

    /**
     * It is also passed to each fragment as an argument and decides both the title and which tab
     * opens first.
     */
    int activityType;//0 起飞城市 1：到达城市

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);

        searchEdit = (EditText) findViewById(R.id.editText);

        // Any extras bundle switches the hint to the arrival text, even when its activityType is
        // 0; with no extras the value stays 0.
        if (getIntent().getExtras() != null) {
            activityType = getIntent().getExtras().getInt("activityType", 0);
            searchEdit.setHint("输入到达城市");
        } else {
            activityType = 0;
        }

        // Must run after activityType is assigned, because initActionBar picks the title from it.
        initActionBar();


        normalLayout = (LinearLayout) findViewById(R.id.normal_layout);
        searchListView = (ListView) findViewById(R.id.search_list);
        mAdapter = new CityAdapter();
        searchListView.setAdapter(mAdapter);
        searchListView.setVisibility(View.GONE);
        headLine = (TextView) findViewById(R.id.headLine);
        headLine1 = (TextView) findViewById(R.id.headLine1);
        gnBtn = (TextView) findViewById(R.id.gnBtn);
        gwBtn = (TextView) findViewById(R.id.gwBtn);


        //软键盘搜索按钮
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed; other actions return false so the
                // EditText keeps its default handling. The raw text goes to the current fragment's
                // initData, which relies on a tab having been clicked in onCreate.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mCurrentFragment.initData(searchEdit
                            .getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        // The manager must be assigned before the performClick below, because both click listeners
        // begin transactions on it.
        mFragmentManager = this.getSupportFragmentManager();
        eventAll();
        // Example: activityType 1 selects the foreign tab and also hides the radioButton and
        // linearLayout2 views, while 0 opens the domestic tab with both views left as laid out.
        if (activityType == 0) {
            gnBtn.performClick();
        } else {
            gwBtn.performClick();
            findViewById(R.id.radioButton).setVisibility(View.GONE);
            findViewById(R.id.linearLayout2).setVisibility(View.GONE);
        }

    }

    // 全部
    void eventAll() {
        gnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnChange(0);
                FragmentTransaction transaction = mFragmentManager
                        .beginTransaction();
                // Looking the fragment up by tag reuses one the manager already holds, for example
                // after the activity is recreated, instead of adding a second fragment under the
                // same tag.
                mDomesticFragment = (ChooseCityFragment) mFragmentManager.findFragmentByTag("domestic");
                if (mDomesticFragment == null) {
                    mDomesticFragment = new ChooseCityFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("activityType", activityType);
                    bundle.putInt("type", 0);
                    mDomesticFragment.setArguments(bundle);
                    transaction.add(R.id.activity_choose_city_fragment,
                            mDomesticFragment, "domestic");
                } else
                    transaction.show(mDomesticFragment);
                // Hiding instead of removing keeps the other fragment alive with its state, so
                // switching back shows it as it was.
                if (mCurrentFragment != null)
                    transaction.hide(mCurrentFragment);
                transaction.commit();
                // The keyboard search action sends its text to whichever fragment is stored here.
                mCurrentFragment = mDomesticFragment;
            }
        });
        gwBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnChange(1);
                FragmentTransaction transaction = mFragmentManager
                        .beginTransaction();
                // Same show-or-add sequence as the domestic tab, using the "foreign" tag and type
                // 1.
                mForeignFragment = (ChooseCityFragment) mFragmentManager.findFragmentByTag("foreign");
                if (mForeignFragment == null) {
                    mForeignFragment = new ChooseCityFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("activityType", activityType);
                    bundle.putInt("type", 1);
                    mForeignFragment.setArguments(bundle);
                    transaction.add(R.id.activity_choose_city_fragment,
                            mForeignFragment, "foreign");
                } else
                    transaction.show(mForeignFragment);

                if (mCurrentFragment != null)
                    transaction.hide(mCurrentFragment);
                transaction.commit();
                mCurrentFragment = mForeignFragment;
            }
        });
    }

    /**
     * 切换当前类型
     */
    void btnChange(int i) {
        // Example: i = 1 gives gwBtn the main text color and headLine1 the main background, while
        // gnBtn gets the block text color and headLine the separator color; i = 0 swaps the two.
        type = i;
        if (i == 0) {
            gnBtn.setTextColor(getResources().getColor(
                    R.color.main_color));
            gwBtn.setTextColor(getResources().getColor(
                    R.color.text_color_block));
            headLine.setBackgroundColor(getResources().getColor(
                    R.color.main_color));
            headLine1.setBackgroundColor(getResources().getColor(
                    R.color.separatorline));
        } else {
            gwBtn.setTextColor(getResources().getColor(
                    R.color.main_color));
            gnBtn.setTextColor(getResources().getColor(
                    R.color.text_color_block));
            headLine1.setBackgroundColor(getResources().getColor(
                    R.color.main_color));
            headLine.setBackgroundColor(getResources().getColor(
                    R.color.separatorline));
        }
    }

    private void initActionBar() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // Any value other than 0 or 1 leaves the title text from the layout unchanged.
        if (activityType == 0) {
            tvTitle.setText("起飞城市");
        } else if (activityType == 1) {
            tvTitle.setText("到达城市");
        }
    }

    /**
     * 查询城市列表
     */
    public void searchData(String key) {
        try {


            Utils.showProgressDialog(this);

            JSONObject jsonObject = new JSONObject();

            // A null or empty key is sent as an empty name, so the request always carries the
            // field.
            if (TextUtils.isEmpty(key)) {
                jsonObject.put("name", "");
            } else {
                jsonObject.put("name", key);
            }
            // isChina is the inverse of type: the domestic tab (type 0) sends 1 and the foreign
            // tab sends 0.
            jsonObject.put("isChina", type == 0 ? 1 : 0);

            HttpRequests.getInstance().transferCityList(this, jsonObject, new HttpRequests.RequestCallBack() {
                @Override
                public void onSuccess(String json) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);
                        JSONArray jsonArray = new JSONArray(jsonObj.getJSONArray("models").toString());
                        JSONArray jsonArray1;
                        // The "models" array is always read; the second array comes from
                        // "overseas" on the foreign tab and from "hot" otherwise. getJSONArray
                        // throws JSONException when a key is missing, which is caught below and
                        // skips the notify.
                        if (type == 1) {
                            jsonArray1 = new JSONArray(jsonObj.getJSONArray("overseas").toString());
                        } else {
                            jsonArray1 = new JSONArray(jsonObj.getJSONArray("hot").toString());
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subObject = jsonArray.getJSONObject(i);
                            String firstpinyin = subObject.optString("firstpinyin");

                        }

                        mAdapter.notifyDataSetChanged();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onComplete() {
                    // The dialog opened at the start of searchData is dismissed here; onFailure
                    // leaves the list as it was.
                    Utils.dismissProgressDialog();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * A null mData counts as an empty list; setData replaces the list reference and refreshes the
     * view.
     */
    class CityAdapter extends BaseAdapter {

        private List<CityList> mData;

        public void setData(List<CityList> mData) {
            this.mData = mData;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        /**
         * getView reads rows straight from mData, so it does not depend on getItem or getItemId.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; its TextView is cached in
            // the tag so recycled rows skip findViewById.
            if (view == null) {
                // Inflating with a null parent means the row root's layout params from XML are not
                // applied.
                view = LayoutInflater.from(ChooseCityActivity.this).inflate(R.layout.hot_city_item, null);

                holder = new ViewHolder();
                holder.name = (TextView) view.findViewById(R.id.city_name);

                view.setTag(holder);


            } else {
                holder = (ViewHolder) view.getTag();
            }

            // mData must be non-null here, which holds whenever getCount returned a positive
            // count.
            holder.name.setText(mData.get(position).getCityname());

            return view;
        }

        class ViewHolder {
            TextView name;
        }
    }
}
