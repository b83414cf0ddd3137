/*
 * Lists the days of a route in a ListView. onCreate reads the city name from the launching intent
 * and the day list from UserStore, then installs RouteAdapter. For each row, getView numbers the
 * day from its position, cuts the time part off the item's date, and chooses which optional lines
 * to fill by the item's numeric type. The list is read once in onCreate and never reloaded here,
 * so the adapter shows that snapshot.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.RouteDetail;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.user.UserStore;

import java.util.List;

public class RouteItineraryActivity extends BaseActivity {

    ListView mRoute;
    /**
     * From the "city" intent extra; used only as the departure city of a type 3 item in the first
     * row.
     */
    String mCityName;
    /**
     * The adapter's only data source; getCount and getView index into it directly, so it must be
     * non-null once the list draws.
     */
    List<RouteDetail> routeDetailList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_itinerary);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRoute=(ListView)findViewById(R.id.route);
        mCityName=getIntent().getStringExtra("city");
        routeDetailList= UserStore.getBaocheInfo();
        mRoute.setAdapter(new RouteAdapter());
    }
    class RouteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return routeDetailList.size();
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
            // Rows are recycled. A new row is inflated, its views are looked up once and stored as
            // the tag; a reused convertView returns that holder from its tag.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(RouteItineraryActivity.this).inflate(R.layout.route_detail, null);
                viewHolder = new ViewHolder();
                viewHolder.mDay = (TextView) convertView.findViewById(R.id.day);
                viewHolder.mDate = (TextView) convertView.findViewById(R.id.date);
                viewHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
                viewHolder.mSubTitle = (TextView) convertView.findViewById(R.id.sub_title);
                viewHolder.mAirportTime = (TextView) convertView.findViewById(R.id.air_time);
                viewHolder.mPickTime = (TextView) convertView.findViewById(R.id.pick_time);
                viewHolder.mService = (TextView) convertView.findViewById(R.id.service);
                viewHolder.mDistance = (TextView) convertView.findViewById(R.id.distance);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RouteDetail itemData = routeDetailList.get(position);
            // Day labels count from one: position 0 reads "第1天", position 2 reads "第3天".
            viewHolder.mDay.setText("第" + (position + 1) + "天");

            // The date is split on single spaces; the loops below rebuild it without its last part
            // or parts.
            String[] split = itemData.date.split(" ");

            // drop the trailing time part(s) of the date string
            String dateS = "";
            // Type 6 and above drops the last two parts, other types the last one. For a
            // three-part date "A B C", type 7 gives "A " and type 1 gives "A B "; each kept part
            // keeps a trailing space, and too few parts give an empty string.
            if (itemData.type >= 6) {
                for (int i = 0; i < split.length - 2; i++) {
                    dateS += split[i] + " ";
                }
            } else {
                for (int i = 0; i < split.length - 1; i++) {
                    dateS += split[i] + " ";
                }
            }
            viewHolder.mDate.setText(dateS);
            viewHolder.mTitle.setText(itemData.title);
            // Every branch below sets the visibility of all five optional views, because a
            // recycled row keeps whatever visibility its previous item left. Type 8 shows the
            // flight number and the planned arrival twice, as landing time and pick-up time.
            if (itemData.type == 8) {
                viewHolder.mSubTitle.setVisibility(View.VISIBLE);
                viewHolder.mSubTitle.setText("接机航班:" + itemData.mJiejiModel.flightNo);
                viewHolder.mAirportTime.setVisibility(View.VISIBLE);
                viewHolder.mAirportTime.setText("预计当地时间:" + itemData.mJiejiModel.flightArrtimePlanDate + "降落");
                viewHolder.mPickTime.setVisibility(View.VISIBLE);
                viewHolder.mPickTime.setText("接机时间:" + itemData.mJiejiModel.flightArrtimePlanDate);
                viewHolder.mService.setVisibility(View.GONE);
                viewHolder.mDistance.setVisibility(View.GONE);
            } else if (itemData.type == 1) {
                viewHolder.mSubTitle.setVisibility(View.VISIBLE);
                viewHolder.mSubTitle.setText(itemData.city.getIncityspots());
                viewHolder.mAirportTime.setVisibility(View.GONE);
                viewHolder.mPickTime.setVisibility(View.GONE);
                viewHolder.mService.setVisibility(View.GONE);
                viewHolder.mDistance.setVisibility(View.VISIBLE);
                viewHolder.mDistance.setText(itemData.carLine.incity_length + "公里   " + itemData.carLine.incity_time + "小时");
            } else if (itemData.type == 2) {
                viewHolder.mSubTitle.setVisibility(View.VISIBLE);
                viewHolder.mSubTitle.setText(itemData.city.getNearbyspots());
                viewHolder.mAirportTime.setVisibility(View.GONE);
                viewHolder.mPickTime.setVisibility(View.GONE);
                viewHolder.mService.setVisibility(View.GONE);
                viewHolder.mDistance.setVisibility(View.VISIBLE);
                viewHolder.mDistance.setText(itemData.carLine.nearbylength + "公里   " + itemData.carLine.nearbyspot_time + "小时");
            } else if (itemData.type == 3) {
                viewHolder.mSubTitle.setVisibility(View.VISIBLE);
                if (position == 0)
                    viewHolder.mSubTitle.setText(mCityName + "出发，住在" + itemData.city.getCityname());
                else
                    viewHolder.mSubTitle.setText(routeDetailList.get(position - 1).city.getCityname() + "出发，住在" + itemData.city.getCityname());
                viewHolder.mAirportTime.setVisibility(View.GONE);
                viewHolder.mPickTime.setVisibility(View.GONE);
                viewHolder.mService.setVisibility(View.GONE);
                viewHolder.mDistance.setVisibility(View.VISIBLE);
                // Only the visibility changes here; the distance text is still written below.
                if (itemData.city.isCanNotDistanche())
                    viewHolder.mDistance.setVisibility(View.GONE);
                viewHolder.mDistance.setText("本行程约" + itemData.carLine.acrosscity_length + "公里");
            } else if (itemData.type == 4) {
                viewHolder.mSubTitle.setVisibility(View.VISIBLE);
                viewHolder.mSubTitle.setText(itemData.city.getIncityspots());
                viewHolder.mAirportTime.setVisibility(View.GONE);
                viewHolder.mPickTime.setVisibility(View.GONE);
                viewHolder.mService.setVisibility(View.GONE);
                viewHolder.mDistance.setVisibility(View.VISIBLE);
                viewHolder.mDistance.setText(itemData.carLine.incity_length / 2 + "公里   " + itemData.carLine.incity_time / 2 + "小时");
            } else if (itemData.type == 10) {
                viewHolder.mSubTitle.setVisibility(View.VISIBLE);
                viewHolder.mSubTitle.setText("游玩结束送机:" + itemData.airport.name);
                viewHolder.mDistance.setVisibility(View.VISIBLE);
                viewHolder.mDistance.setText(itemData.carLine.incity_length / 2 + "公里   " + itemData.carLine.incity_time / 2 + "小时");
                viewHolder.mService.setVisibility(View.GONE);
                viewHolder.mPickTime.setVisibility(View.GONE);
                viewHolder.mAirportTime.setVisibility(View.GONE);
            } else if (itemData.type == 7) {
                viewHolder.mSubTitle.setVisibility(View.VISIBLE);
                viewHolder.mSubTitle.setText("接机航 班:" + itemData.mJiejiModel.flightNo);
                viewHolder.mAirportTime.setVisibility(View.VISIBLE);
                viewHolder.mAirportTime.setText("预计当地时间:" + itemData.mJiejiModel.flightArrtimePlanDate + "降落");
                viewHolder.mPickTime.setVisibility(View.VISIBLE);
                viewHolder.mPickTime.setText("接机时间:" + itemData.mJiejiModel.flightArrtimePlanDate);
                viewHolder.mService.setVisibility(View.VISIBLE);
                String service = "";
                // When the title contains "接机" anywhere, its first three characters are dropped
                // whatever they are; a five-character title keeps its last two. Otherwise the
                // whole title goes into the service line.
                if (itemData.title.contains("接机")) {
                    service = itemData.title.substring(3);
                    viewHolder.mService.setText(itemData.mJiejiModel.flightArrAirport + "出发," + service + "服务");
                } else {
                    viewHolder.mService.setText(itemData.mJiejiModel.flightArrAirport + "出发," + itemData.title + "服务");
                }
                viewHolder.mDistance.setVisibility(View.VISIBLE);
                viewHolder.mDistance.setText(itemData.carLine.incity_length / 2 + "公里   " + itemData.carLine.incity_time / 2 + "小时");
            } else if (itemData.type == 11) {
                viewHolder.mSubTitle.setVisibility(View.VISIBLE);
                viewHolder.mSubTitle.setText("出发时间:" + itemData.songjiDate);
                viewHolder.mAirportTime.setVisibility(View.VISIBLE);
                viewHolder.mAirportTime.setText("出发地点:" + itemData.addressModel.placeDescription);
                viewHolder.mPickTime.setVisibility(View.GONE);
                viewHolder.mService.setVisibility(View.GONE);
                viewHolder.mDistance.setVisibility(View.GONE);
            } else {
                viewHolder.mSubTitle.setVisibility(View.GONE);
                viewHolder.mAirportTime.setVisibility(View.GONE);
                viewHolder.mPickTime.setVisibility(View.GONE);
                viewHolder.mService.setVisibility(View.GONE);
                viewHolder.mDistance.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches a row's eight text views in its tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView mDay, mAirportTime, mPickTime, mService, mDate, mTitle, mSubTitle, mDistance;
        }
    }
}
