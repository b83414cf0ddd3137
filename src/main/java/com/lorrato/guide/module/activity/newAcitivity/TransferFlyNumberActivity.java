/*
 * Lets the user pick a flight either by flight number and date or by departure city, arrival city
 * and date, then opens TransferFlyNumberList with those criteria. If that screen returns
 * RESULT_OK, its data is passed back to this activity's own caller. Two inflated panels,
 * numberView and cityView, are swapped into bgLineLayout by changeJSState, which also records the
 * mode in flyNumberType for queryFlyNumber to read. Up to five saved records stored as JSON under
 * the preference key "selectCity" are listed at startup, and tapping one fills both panels. City
 * pickers report back through onActivityResult with request codes 0 and 1, and the search screen
 * reports back with code 2.
 */
package com.lorrato.guide.module.activity.newAcitivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrato.guide.R;
import com.lorrato.guide.model.CityList;
import com.lorrato.guide.model.MTTransferListModel;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.util.DataUtil;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.util.pref.PreferenceManagers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TransferFlyNumberActivity extends BaseActivity {

    Context currentContext;
    TextView historyText, clearText, numberBtn, cityBtn;
    ListView list;
    EditText mFlightNumEd, mDateEd;
    TransferFlyNumberAdapter mAdapter;
    RelativeLayout bgLineLayout;

    /**
     * Both panels are inflated once in onCreate and kept for the activity's lifetime;
     * changeJSState attaches only one of them to bgLineLayout at a time.
     */
    View numberView, cityView;
    TextView headLine, headLine1;

    LinearLayout startDate;
    TextView startDateTextView;

    //city
    LinearLayout cityLinearLayout, cityFlyDateLinearLayout;
    TextView cityStartCity, cityEndCity, cityFlyDateTextView;
    /**
     * Stay null until a city picker returns or a history row is tapped; in city mode
     * queryFlyNumber refuses to search while either is null.
     */
    CityList startCityModel, endCityModel;

    /**
     * Backs the history adapter and the item-click handler, so list positions index it directly;
     * onCreate keeps at most five entries.
     */
    List<MTTransferListModel> localData = new ArrayList<>();
    /**
     * Only changeJSState assigns it; queryFlyNumber reads it to choose which fields to check and
     * sends it as the "type" extra.
     */
    int flyNumberType;//0 按航班查询 1 按城市查询

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_fly_number);
        // Must follow setContentView because it looks up the back button and title inside the
        // inflated layout.
        initActionBar();
        flyNumberType = 0;
        currentContext = this;
        historyText = (TextView) findViewById(R.id.history_text);
        list = (ListView) findViewById(R.id.list);
        clearText = (TextView) findViewById(R.id.clear_text);
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the stored preference and hides the views; localData and the
                // adapter keep their entries until the activity is recreated.
                PreferenceManagers.getInst().deleteKey("selectCity");
                list.setVisibility(View.GONE);
                clearText.setVisibility(View.GONE);
                historyText.setVisibility(View.GONE);
            }
        });

        numberBtn = (TextView) findViewById(R.id.numberBtn);
        cityBtn = (TextView) findViewById(R.id.cityBtn);


        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null root, so the XML root's layout params are not applied;
        // changeJSState supplies FrameLayout params with a top margin when it attaches each panel.
        numberView = inflater.inflate(R.layout.activity_transfer_number_flycontent, null);
        cityView = inflater.inflate(R.layout.activity_transfer_number_citycontent, null);

        headLine = (TextView) findViewById(R.id.headLine);
        headLine1 = (TextView) findViewById(R.id.headLine1);
        bgLineLayout = (RelativeLayout) findViewById(R.id.bgLinearLayout);

        //飞行号
        startDate = (LinearLayout) numberView.findViewById(R.id.startdate);
        // The panel views are looked up on their own inflated trees, because neither tree is
        // attached yet and findViewById on the activity would not find them.
        startDateTextView = (TextView) numberView.findViewById(R.id.startdatetextview);
        mFlightNumEd = (EditText) numberView.findViewById(R.id.et_flight_number);

        //飞行城市
        cityLinearLayout = (LinearLayout) cityView.findViewById(R.id.startAndEndLinear);
        cityFlyDateLinearLayout = (LinearLayout) cityView.findViewById(R.id.cityFlyDate);
        cityFlyDateTextView = (TextView) cityView.findViewById(R.id.cityFlyDateTextView);

        cityStartCity = (TextView) cityView.findViewById(R.id.startView);
        cityEndCity = (TextView) cityView.findViewById(R.id.endView);

        // Both calls need every view above to exist: eventAll sets listeners inside both panels,
        // and changeJSState(0) attaches numberView so the flight-number mode shows first.
        eventAll();
        changeJSState(0);

        // An empty default means no history was stored, and the else branch then hides the history
        // header, list and clear button.
        String localStr = PreferenceManagers.getInst().getKeyString("selectCity", "");
        if (!TextUtils.isEmpty(localStr)) {
            localData.clear();
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<List<MTTransferListModel>>() {
            }.getType();
            List<MTTransferListModel> models = gson.fromJson(localStr, type);
            // subList gives a view over the first five parsed records, so with eight stored
            // records positions 0 to 4 are shown.
            if (models.size() > 5) {
                localData = models.subList(0, 5);
            } else {
                localData.addAll(models);
            }
            // An adapter is set only when history exists; without it the list stays hidden and has
            // nothing to click.
            mAdapter = new TransferFlyNumberAdapter();
            list.setAdapter(mAdapter);
        } else {
            historyText.setVisibility(View.GONE); // 隐藏历史记录
            list.setVisibility(View.GONE);
            clearText.setVisibility(View.GONE);
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps position to localData one to one, so the same index selects the
                // tapped record.
                MTTransferListModel tlModel = localData.get(position);

                cityStartCity.setText(tlModel.flightDep);
                cityEndCity.setText(tlModel.flightArr);
                // Takes the first ten characters, the yyyy-MM-dd form that the date pickers also
                // write, so the stored date and a picked date look the same.
                String dateStr = tlModel.flightDeptimePlanDate.substring(0,10);
                startDateTextView.setText(dateStr);
                // Both panels are filled so a search can run at once in whichever mode is active.
                cityFlyDateTextView.setText(dateStr);
                mFlightNumEd.setText(tlModel.flightNo);

                // Only the city codes are set on these objects, since queryFlyNumber sends only
                // getCitycode; the displayed names come from flightDep and flightArr.
                startCityModel = new CityList();
                startCityModel.setCitycode(tlModel.flightDepCityCode);
                endCityModel = new CityList();
                endCityModel.setCitycode(tlModel.flightArrCityCode);
            }
        });
    }

    //选择时间
    void showStartDateView() {
        // Only the click listener is attached here; a new picker is built on each click.
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard, which the flight-number EditText on this panel may have
                // opened, so it does not cover the picker.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                //时间选择器
                Calendar startDate = Calendar.getInstance();
                // Selectable range runs from the current moment to one year later, and setType
                // shows only year, month and day.
                Calendar endDate = Calendar.getInstance();
                endDate.add(Calendar.YEAR, 1);
                TimePickerView pvTime = new TimePickerView.Builder(currentContext, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String selectData = DataUtil.dateToString(date, "yyyy-MM-dd");
                        // The date checked by queryFlyNumber and sent as the "date" extra in
                        // flight-number mode.
                        startDateTextView.setText(selectData);
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                        .setRangDate(startDate, endDate)
                        .setLabel("年", "月", "日", "", "", "'")
                        .setSubmitText("确定")
                        .setCancelText("取消")
                        .setTitleText("日期选择")
                        .build();
                // Each time the picker opens it starts on today rather than the previously chosen
                // date.
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
            }
        });
    }

    //选择时间
    void showCityFlyDateView() {
        // Same picker and range as showStartDateView, but the result goes to the city panel's date
        // field and the keyboard is not hidden.
        cityFlyDateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //时间选择器
                Calendar startDate = Calendar.getInstance();
                Calendar endDate = Calendar.getInstance();
                endDate.add(Calendar.YEAR, 1);
                TimePickerView pvTime = new TimePickerView.Builder(currentContext, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String selectData = DataUtil.dateToString(date, "yyyy-MM-dd");
                        cityFlyDateTextView.setText(selectData);
                    }
                }).setType(new boolean[]{true, true, true, false, false, false})
                        .setRangDate(startDate, endDate)
                        .setLabel("年", "月", "日", "", "", "'")
                        .setSubmitText("确定")
                        .setCancelText("取消")
                        .setTitleText("日期选择")
                        .build();
                pvTime.setDate(Calendar.getInstance());
                pvTime.show();
            }
        });

    }

    //查询航班号
    void queryFlyNumber() {
        // Checks only the fields of the active mode and stops at the first missing one with a
        // toast; nothing is launched until all required fields for that mode are present.
        Bundle bundle = new Bundle();
        if (flyNumberType == 0) {
            String flyName = mFlightNumEd.getText().toString().trim();
            if (TextUtils.isEmpty(flyName)) {
                Utils.showToast(this, "请填写航班号");
                return;
            }
            // Whitespace is trimmed only for the emptiness check; the value put into the bundle is
            // the text as shown.
            if (TextUtils.isEmpty(startDateTextView.getText().toString().trim())) {
                Utils.showToast(this, "请选择起飞日期");
                return;
            }

            bundle.putString("flightNumber", flyName);
            bundle.putString("date", startDateTextView.getText().toString());
        } else {
            if (startCityModel == null) {
                Utils.showToast(this, "请选择起飞城市");
                return;
            }
            if (endCityModel == null) {
                Utils.showToast(this, "请选择降落城市");
                return;
            }
            if (TextUtils.isEmpty(cityFlyDateTextView.getText().toString().trim())) {
                Utils.showToast(this, "请选择起飞日期");
                return;
            }
            // City codes, not display names, are sent; after a history tap these are the record's
            // flightDepCityCode and flightArrCityCode.
            bundle.putString("startCity", startCityModel.getCitycode());
            bundle.putString("endCity", endCityModel.getCitycode());
            bundle.putString("date", cityFlyDateTextView.getText().toString());
        }

        // With type 0 the bundle holds flightNumber and date; with type 1 it holds startCity,
        // endCity and date.
        bundle.putInt("type", flyNumberType);
        Intent intent = new Intent(this, TransferFlyNumberList.class);
        intent.putExtras(bundle);
        // Request code 2 is matched in onActivityResult, where a successful result closes this
        // screen too.
        startActivityForResult(intent, 2);
    }

    private void initActionBar() {
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling setResult, so the caller gets no data from this screen.
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("选择航班号");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // Code 0 is the departure picker and code 1 the arrival picker; both read the extra
            // key "startCity", and the arrival picker is told apart by the activityType 1 extra
            // set in eventAll. Results other than RESULT_OK leave the previous choice unchanged.
            startCityModel = (CityList) data.getExtras().getSerializable("startCity");
            cityStartCity.setText(startCityModel.getCityname());
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            endCityModel = (CityList) data.getExtras().getSerializable("startCity");
            cityEndCity.setText(endCityModel.getCityname());
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Passes the search screen's returned intent on unchanged to this activity's caller,
            // then closes.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    void eventAll() {

        // The two tab buttons switch between the flight-number and city modes.
        numberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeJSState(0);
            }
        });

        cityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeJSState(1);
            }
        });

        cityStartCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransferFlyNumberActivity.this, ChooseCityActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        cityEndCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The arrival picker gets activityType 1, while the departure picker is started
                // with no extras.
                bundle.putInt("activityType", 1);
                Intent intent = new Intent(TransferFlyNumberActivity.this, ChooseCityActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        findViewById(R.id.quaryTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryFlyNumber();
            }
        });

        // The date-field listeners are attached here because their views live inside the inflated
        // panels found in onCreate.
        showStartDateView();
        showCityFlyDateView();
    }

    void changeJSState(int type) {
        flyNumberType = type;

        // Both panels are detached from any parent before one is added, so calling this again with
        // the same type never adds a view that already has a parent, which addView rejects with an
        // IllegalStateException.
        ViewGroup paraterView = (ViewGroup) cityView.getParent();
        if (paraterView != null) {
            paraterView.removeView(cityView);
        }
        ViewGroup sjparaterView = (ViewGroup) numberView.getParent();
        if (sjparaterView != null) {
            sjparaterView.removeViewInLayout(numberView);
        }
        if (type == 0) {
            FrameLayout.LayoutParams padparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            // setMargins takes pixels, so this top offset is 48 px whatever the screen density.
            padparams.setMargins(0, 48, 0, 0);
            bgLineLayout.addView(numberView, padparams);

            // headLine sits under the flight-number tab and headLine1 under the city tab; the
            // active tab gets main_color for its line and its text.
            headLine.setBackgroundColor(getResources().getColor(R.color.main_color));
            headLine1.setBackgroundColor(getResources().getColor(R.color.separatorline));
            numberBtn.setTextColor(getResources().getColor(R.color.main_color));
            cityBtn.setTextColor(getResources().getColor(R.color.text_color_gray));
        } else {

            FrameLayout.LayoutParams paramsht = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            paramsht.setMargins(0, 48, 0, 0);
            bgLineLayout.addView(cityView, paramsht);

            headLine.setBackgroundColor(getResources().getColor(R.color.separatorline));
            headLine1.setBackgroundColor(getResources().getColor(R.color.main_color));
            cityBtn.setTextColor(getResources().getColor(R.color.main_color));
            numberBtn.setTextColor(getResources().getColor(R.color.text_color_gray));
        }
    }

    class TransferFlyNumberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on each call, so it reflects whatever list localData currently
            // references.
            return localData == null ? 0 : localData.size();
        }

        @Override
        public Object getItem(int position) {
            MTTransferListModel flyNumberModel = localData.get(position);
            return flyNumberModel;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder _Holder;

            if (convertView == null) {
                // Rows are inflated once and then reused; the ViewHolder keeps the four TextViews
                // so recycled rows avoid new findViewById calls.
                convertView = LayoutInflater.from(currentContext).inflate(R.layout.transferfly_item, null);
                _Holder = new ViewHolder();
                _Holder.flyNumberTextView = (TextView) convertView.findViewById(R.id.fly_number);
                _Holder.flyStartTextView = (TextView) convertView.findViewById(R.id.fly_start);
                _Holder.flyEndTextView = (TextView) convertView.findViewById(R.id.fly_end);
                _Holder.flyTimeTextView = (TextView) convertView.findViewById(R.id.fly_time);
                convertView.setTag(_Holder);
            } else {
                _Holder = (ViewHolder) convertView.getTag();
            }
            MTTransferListModel flyNumberModel = localData.get(position);

            // A null or too-short date string throws here; the catch logs it and still returns the
            // row, keeping any text already set.
            try {
                _Holder.flyNumberTextView.setText(flyNumberModel.flightNo);
                _Holder.flyStartTextView.setText("  " + flyNumberModel.flightDep + " - ");
                _Holder.flyEndTextView.setText(flyNumberModel.flightArr);
                // Characters 5 to 9 are the month and day of a yyyy-MM-dd prefix, so the row shows
                // only MM-dd.
                String dateStr = flyNumberModel.flightDeptimePlanDate.substring(5,10);
                _Holder.flyTimeTextView.setText(" "+dateStr+" ");

            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Stored as the row view's tag, so getView can get it back from convertView.
         */
        class ViewHolder {
            TextView flyNumberTextView, flyStartTextView, flyEndTextView, flyTimeTextView;
        }
    }

}
