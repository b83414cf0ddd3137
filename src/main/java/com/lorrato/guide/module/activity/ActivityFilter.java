/*
 * Lets the user pick order filters (three order types, three status codes and an optional start
 * and end date) and hands them back to the caller as result extras. getArg reads the previous
 * selections from the launching intent, initView wires the views and listeners, and setState then
 * restores those selections on screen. The submit button encodes the checked boxes as comma-joined
 * strings under the same keys that getArg reads, so a returned result can be passed straight back
 * in on the next launch.
 */
package com.lorrato.guide.module.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 筛选订单
 * 
 * 
 */
public class ActivityFilter extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		getArg();
		initView();
	}

	/**
	 * Copies the caller's previous filter values; a missing key becomes an empty string, while
	 * with no extras at all the fields stay null, which setState treats the same as empty.
	 */
	private void getArg() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				type = bundle.getString("ordertype", "");
				jstatus = bundle.getString("jsstatus", "");
				startTime = bundle.getString("starttime", "");
				endTime = bundle.getString("endtime", "");
			}
		}

	}

	private void initView() {
		baoche = (CheckBox) this.findViewById(R.id.checkbox_baoche);
		jiesongji = (CheckBox) this.findViewById(R.id.checkbox_jiesongji);
		pinchezuhe = (CheckBox) this.findViewById(R.id.checkbox_zuhe);
		tojs = (CheckBox) this.findViewById(R.id.checkbox_tojs);
		jsing = (CheckBox) this.findViewById(R.id.checkbox_jsing);
		jsed = (CheckBox) this.findViewById(R.id.checkbox_jsed);
		mStartData = (RelativeLayout) this.findViewById(R.id.tv_starttime);
		mEndData = (RelativeLayout) this.findViewById(R.id.tv_endtime);
		mtvStartData = (TextView) this.findViewById(R.id.starttime);
		mtvmEndData = (TextView) this.findViewById(R.id.endtime);

		btnShaiXuan = (TextView) findViewById(R.id.btn_shaixuan);
		btnClearShaiXuan = (TextView) findViewById(R.id.btn_clear_shaixuan);

		dateTag = (TextView) this.findViewById(R.id.date_tag2);
		// Both date rows share clickListener, which tells them apart by view id.
		mStartData.setOnClickListener(clickListener);
		mEndData.setOnClickListener(clickListener);
		btnClearShaiXuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearShaiXuan();

			}
		});
		findViewById(R.id.ab_finish).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Checking pinchezuhe locks the date range: the rows lose their click handler, turn grey
		// and show dateTag, and timeEable becomes false so submit sends empty times; unchecking
		// restores the handler, the normal background and date input.
		pinchezuhe.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mStartData.setOnClickListener(null);
					mEndData.setOnClickListener(null);
					dateTag.setVisibility(View.VISIBLE);
					mEndData.setBackgroundColor(ActivityFilter.this.getResources().getColor(
							R.color.backgroundcolor_gray));
					mStartData.setBackgroundColor(ActivityFilter.this.getResources().getColor(
							R.color.backgroundcolor_gray));
					timeEable = false;
				} else {
					mStartData.setOnClickListener(clickListener);
					mEndData.setOnClickListener(clickListener);
					dateTag.setVisibility(View.GONE);
					mEndData.setBackgroundResource(R.drawable.background_shaixuan_button_unselect);
					mStartData.setBackgroundResource(R.drawable.background_shaixuan_button_unselect);
					timeEable = true;
				}
			}
		});
		btnShaiXuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// With dates locked, any date still shown is dropped; otherwise a label still
				// showing its prompt text means no date and is sent as an empty string.
				if (timeEable) {
					if (mtvStartData.getText().equals("点击选择开始时间"))
						bundle.putString("starttime", "");
					else
						bundle.putString("starttime", mtvStartData.getText().toString());
					if (mtvmEndData.getText().equals("点击选择结束时间"))
						bundle.putString("endtime", "");
					else
						bundle.putString("endtime", mtvmEndData.getText().toString());
				} else {
					bundle.putString("starttime", "");
					bundle.putString("endtime", "");
				}
				String type = "";
				String statu = "";
				// Checked types are joined with commas in fixed order, so baoche plus pinchezuhe
				// gives "car,merge" and nothing checked gives an empty string.
				if (baoche.isChecked())
					type += "car";
				if (jiesongji.isChecked()) {
					if (type.equals(""))
						type += "traffic";
					else
						type += ",traffic";

				}
				if (pinchezuhe.isChecked()) {
					if (type.equals(""))
						type += "merge";
					else
						type += ",merge";
				}
				bundle.putString("ordertype", type);
				// Status codes follow the same pattern, so tojs plus jsed gives "1,3".
				if (tojs.isChecked())
					statu += "1";
				if (jsing.isChecked()) {
					if (statu.equals(""))
						statu += "2";
					else
						statu += ",2";
				}
				if (jsed.isChecked()) {
					if (statu.equals(""))
						statu += "3";
					else
						statu += ",3";
				}
				bundle.putString("jsstatus", statu);
				intent.putExtras(bundle);
				// Result code 1 marks a submit with no type, no status and both date prompts
				// untouched; anything else returns RESULT_OK. The date test reads the labels, not
				// timeEable.
				if (statu.equals("") && type.equals("") && mtvStartData.getText().equals("点击选择开始时间")
						&& mtvmEndData.getText().equals("点击选择结束时间"))
					setResult(1, intent);
				else
					setResult(RESULT_OK, intent);
				finish();

			}
		});
		// Runs after the checked-change listener is installed, so restoring "merge" here also
		// locks the date rows.
		setState();
	}

	/**
	 * Shows the saved dates or the prompt text, then splits each comma list and checks every box
	 * whose token matches; unknown tokens are ignored and repeated tokens just check the same box
	 * again.
	 */
	private void setState() {
		if (startTime != null && !startTime.equals("") && !startTime.equals("点击选择开始时间"))
			mtvStartData.setText(startTime);
		else
			mtvStartData.setText("点击选择开始时间");

		if (endTime != null && !endTime.equals(""))
			mtvmEndData.setText(endTime);
		else
			mtvmEndData.setText("点击选择结束时间");

		if (type != null && !type.equals("")) {
			String[] typelist = type.split(",");
			for (int i = 0; i < typelist.length; i++) {
				String item = typelist[i];
				if (item.equals("car"))
					baoche.setChecked(true);
				if (item.equals("traffic"))
					jiesongji.setChecked(true);
				if (item.equals("merge"))
					pinchezuhe.setChecked(true);
			}
		}
		if (jstatus != null && !jstatus.equals("")) {
			String[] jslist = jstatus.split(",");
			for (int i = 0; i < jslist.length; i++) {
				String item = jslist[i];
				if (item.equals("1"))
					tojs.setChecked(true);
				if (item.equals("2"))
					jsing.setChecked(true);
				if (item.equals("3"))
					jsed.setChecked(true);
			}
		}
	}

	/**
	 * Unchecks every box; unchecking pinchezuhe fires its listener and unlocks the dates, but the
	 * date labels keep whatever text they show.
	 */
	protected void clearShaiXuan() {
		baoche.setChecked(false);
		jiesongji.setChecked(false);
		pinchezuhe.setChecked(false);
		tojs.setChecked(false);
		jsing.setChecked(false);
		jsed.setChecked(false);
	}

	private CheckBox baoche;
	private CheckBox jiesongji;
	private CheckBox pinchezuhe;
	private CheckBox tojs;
	private CheckBox jsing;
	private CheckBox jsed;
	private RelativeLayout mStartData;
	private RelativeLayout mEndData;
	private TextView mtvStartData;
	private TextView mtvmEndData;

	private TextView btnShaiXuan;
	private TextView btnClearShaiXuan;

	private String type;
	private String startTime;
	private String jstatus;
	private String endTime;
	private TextView dateTag;
	/**
	 * True while the date rows accept input; submit reads it to decide whether the shown dates are
	 * sent.
	 */
	private boolean timeEable = true;
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The label holds a yyyy-MM-dd date, or a prompt that is replaced by today's date, so
			// the picker opens on the day shown.
			String date = "";
			if (v.getId() == R.id.tv_starttime) {
				date = mtvStartData.getText().toString();
				if (date.equals("点击选择开始时间"))
					date = getDateNow();
			}
			if (v.getId() == R.id.tv_endtime) {
				date = mtvmEndData.getText().toString();
				if (date.equals("点击选择结束时间"))
					date = getDateNow();
			}
			// The three parts of the yyyy-MM-dd string seed the dialog, with one taken off the
			// month to match the picker's zero-based months.
			Dialog dateDialog = new DatePickerDialog(ActivityFilter.this, new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String month;
					// The picker's month is zero-based, so it is shifted up and zero-padded along
					// with the day: month index 2 and day 5 end the label with "-03-05".
					int i = monthOfYear + 1;
					if (i < 10)
						month = "0" + i;
					else
						month = i + "";
					String day;
					if (dayOfMonth < 10)
						day = "0" + dayOfMonth;
					else
						day = dayOfMonth + "";
					if (v.getId() == R.id.tv_starttime) {
						mtvStartData.setText(year + "-" + month + "-" + day);
					}

					if (v.getId() == R.id.tv_endtime) {
						mtvmEndData.setText(year + "-" + month + "-" + day);
					}
				}
			}, Integer.parseInt(date.split("-")[0]), Integer.parseInt(date.split("-")[1]) - 1, Integer.parseInt(date
					.split("-")[2]));

			dateDialog.setTitle("请选择日期");
			dateDialog.show();

		}
	};

	/**
	 * Formats the current time in the device's default time zone as yyyy-MM-dd, the same shape the
	 * picker writes and the click handler parses.
	 */
	private String getDateNow() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return str;
	}
}
