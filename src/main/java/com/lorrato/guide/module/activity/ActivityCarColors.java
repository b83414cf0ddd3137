/*
 * Screen that shows car colours fetched page by page from the server and returns the one the user
 * picks. onCreate reads any preselected colour, sets up the pull-to-refresh list, then loads page
 * 1. Pulling down resets to page 1 and replaces the list, while pulling up requests the next page
 * and appends it. Each response is merged into mColors, deduplicated in place and redrawn by
 * MyAdapter, which ticks the row matching selectColor. Choosing a row puts the colour under
 * key_color in the result intent and finishes the activity.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.newadd.PublicParams;
import com.lorrato.guide.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

//服务选择车辆颜色
public class ActivityCarColors extends BaseActivity {

    private PullToRefreshListView mList;
    private MyAdapter mAdapter;
    /**
     * Starts at 1, so the first load and pull-down both send page 1.
     */
    private int pageNo = 1;
    /**
     * Backing list shared by the adapter and the click listener; it is cleared only on a
     * first-page load and is otherwise appended to and deduplicated.
     */
    private List<String> mColors = new ArrayList<>();
    private String pageSize = "20";
    LayoutInflater mLayoutInflater;
    boolean isCaptain = false;
    String bidTime;
    /**
     * Starts empty, so no row is ticked unless the caller passes key_color.
     */
    private String selectColor = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_car_colors);

        getArg();
        initView();
        initData(true);
    }

    private void getArg() {
        mLayoutInflater = LayoutInflater.from(this);
        selectColor = getIntent().getStringExtra("key_color");
        // A missing extra becomes empty, so the result intent carries a string rather than null.
        if (TextUtils.isEmpty(selectColor)) selectColor = "";
    }

    private void initView() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mList = (PullToRefreshListView) findViewById(R.id.order_listview);
        // BOTH turns on pull-down refresh and pull-up paging, and each gesture fires one of the
        // two callbacks below.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
        mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                initData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; onFailure rolls it back, so the next pull
                // retries the same page.
                pageNo++;
                initData(false);
            }
        });

        mAdapter = new MyAdapter();
        // Row taps come through this adapter callback and return RESULT_OK with the colour.
        mAdapter.setOnColorItemClick(new OnColorItemClick() {
            @Override
            public void OnClick(String color) {
                mAdapter.setCurrentColor(color);
                selectColor = color;

                Intent intent = new Intent();
                intent.putExtra("key_color", selectColor);
                setResult(RESULT_OK, intent);


                finish();
            }
        });
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(itemClickListener);
    }


    /**
     * Clicks reported by the list widget; subtracting one treats position 0 as the list header, so
     * the first colour arrives at position 1. This path returns result code 1002, not RESULT_OK.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> av, View view, int position, long id) {
            mAdapter.setCurrentColor(mColors.get(position - 1));

            selectColor = mColors.get(position - 1);

            Intent intent = new Intent();
            intent.putExtra("key_color", selectColor);
            setResult(1002, intent);


            finish();
        }
    };


    /**
     * first is true for a page-1 load that replaces the list and false for a page that is
     * appended.
     */
    private void initData(boolean first) {
        getColors(first);
    }


    private void getColors(boolean isFirst) {
        // The parameters are built from the account and the current pageNo, so pageNo must be set
        // before this call.
        final Map<String, String> params = PublicParams.getParams(LorratoApplication.account, pageNo, pageSize);
        HttpRequests.getInstance().getCarColors(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e("getCarColors", "-onSuccess----json:-" + response);
                mList.onRefreshComplete();
                Gson gson = new Gson();
                Type type = new TypeToken<ColorData>() {
                }.getType();
                ColorData data = gson.fromJson(response, type);
                // A first-page load drops earlier colours, so a refresh shows only the new
                // results.
                if (isFirst) {
                    mColors.clear();
                    mList.setEmptyView(null);
                }

                mAdapter.setCurrentColor(selectColor);

                // colors is added without a null check, so the response must contain a colors
                // array.
                mColors.addAll(data.colors);

                // Repeats across pages are dropped and the first occurrence is kept; for example,
                // [Red, Blue] plus [Blue, Black] becomes [Red, Blue, Black].
                removeDuplicate(mColors);

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String string) {
                mList.onRefreshComplete();
                // Only paging loads roll back, so a failed page-1 load leaves pageNo at 1.
                if (!isFirst) pageNo--;
                Utils.showToast(ActivityCarColors.this, string);
            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog(ActivityCarColors.this);
            }
        });
    }


    /**
     * Gson target for the response body; only the colors array is read.
     */
    class ColorData {
        List<String> colors;
    }

    /**
     * List集合去重
     *
     * @param list
     */
    public static void removeDuplicate(List<String> list) {
        HashSet<String> set = new HashSet<String>(list.size());
        List<String> result = new ArrayList<String>(list.size());
        for (String str : list) {
            if (set.add(str)) {
                result.add(str);
            }
        }
        list.clear();
        list.addAll(result);
    }


    /**
     * Renders mColors; currentColor is stored, but rows are ticked by comparing against the
     * activity's selectColor.
     */
    class MyAdapter extends BaseAdapter {

        OnColorItemClick onColorItemClick;

        public void setOnColorItemClick(OnColorItemClick onColorItemClick) {
            this.onColorItemClick = onColorItemClick;
        }

        private String currentColor;

        public void setCurrentColor(String currentColor) {
            this.currentColor = currentColor;
        }

        @Override
        public int getCount() {
            return mColors == null ? 0 : mColors.size();
        }

        @Override
        public Object getItem(int position) {
            return mColors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a row is inflated only when convertView is null, and otherwise
            // its cached holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mLayoutInflater.inflate(
                        R.layout.layout_select_car_colors_item, null);
                holder.tvColorName = (TextView) convertView.findViewById(R.id.tvColorName);
                holder.checkColor = (CheckBox) convertView.findViewById(R.id.checkColor);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final String data = mColors.get(position);
            holder.tvColorName.setText(data);
            // The match ignores case, so a row reading red is ticked when selectColor is Red.
            holder.checkColor.setChecked(data.equalsIgnoreCase(selectColor));
            // The listener is reset on every bind so a recycled row reports its current colour;
            // onColorItemClick must be set before the list first draws.
            convertView.setOnClickListener(v -> onColorItemClick.OnClick(data));

            return convertView;
        }


        class ViewHolder {
            TextView tvColorName;
            CheckBox checkColor;
        }

    }

    /**
     * Passes the tapped colour from an adapter row back to the activity.
     */
    public interface OnColorItemClick {
        void OnClick(String color);
    }

}
