/*
 * Lets the user pick a travel day or date range on a vertical calendar and returns it to the
 * caller as "startDate" and "endDate" extras with RESULT_OK. An earlier choice can be preloaded
 * from the "sdate" and "edate" extras. The "forfleet" flag sets the calendar to twelve months. The
 * action bar's reset item also returns RESULT_OK but with both values empty, so the caller can
 * tell a reset from a pick only by the empty strings.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.calendar.MNCalendarVertical;

public class DatePickActivity extends Activity {

    MNCalendarVertical mCalendar;
    TextView mConfirm;

    String startDate, endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_pick);
        // Defaults to false when the extra is absent, so only callers that pass true get the
        // twelve-month calendar.
        boolean forfleet = getIntent().getBooleanExtra("forfleet", false);
        initActionBar();
        mCalendar = (MNCalendarVertical) findViewById(R.id.datepick);
        if (forfleet) {
            // The month count is set before init() is called. Without the flag, the calendar keeps
            // its own default count.
            mCalendar.setMonthCount(12);
        }
        mCalendar.init();
        if (getIntent().getExtras() != null) {
            startDate = getIntent().getExtras().getString("sdate");
            endDate = getIntent().getExtras().getString("edate");
            if (!TextUtils.isEmpty(startDate)) {
                mCalendar.setStartDate(startDate);
                // The end date is applied only when it differs from the start. A single day, which
                // this activity returns with equal start and end, is therefore restored as just a
                // start date.
                if (!startDate.equals(endDate)) {
                    mCalendar.setEndDate(endDate);
                }
            }
        }

        mConfirm = (TextView) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDate = mCalendar.getStartDate();
                endDate = mCalendar.getEndDate();
                // A start date is required. Without one a toast is shown and the screen stays open
                // with no result set.
                if (TextUtils.isEmpty(startDate)) {
                    Utils.showToast(DatePickActivity.this, "请选择开始时间");
                } else {
                    Intent data = new Intent();
                    data.putExtra("startDate", startDate);
                    // a single picked day is returned as start and end
                    if (TextUtils.isEmpty(endDate)) {
                        data.putExtra("endDate", startDate);
                    } else {
                        data.putExtra("endDate", endDate);
                    }
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    private void initActionBar() {
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here without setResult gives the caller RESULT_CANCELED, unlike the
                // reset item below.
                finish();
            }
        });

        TextView mRight = (TextView) findViewById(R.id.ab_customer);
        mRight.setVisibility(View.VISIBLE);
        mRight.setText("恢复默认");
        mRight.setTextColor(ContextCompat.getColor(this, R.color.text_color_main));
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty strings, not missing extras, are sent, so the caller reads both keys as
                // blank and can drop its date filter.
                Intent data = new Intent();
                data.putExtra("startDate", "");
                data.putExtra("endDate", "");
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        ((TextView)findViewById(R.id.ab_title)).setText("出行日期");
    }
}
