/*
 * Bottom-sheet popup for picking a date and then a time slot from a list of MianshiDate entries,
 * reporting the pair through OnChoose. The constructor stores the list and builds the view. The
 * left list marks one date as chosen through each entry's choose flag. Picking a different date
 * swaps that entry's time and use_time lists into TimeAdapter and clears the time pick. The state
 * dateStr, timeStr and timePosition is shared by both list click handlers, TimeAdapter.getView and
 * the confirm button. Callers set the listener and anchor view, then call showPopWindow.
 */
package com.lorrato.guide.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.MianshiDate;
import com.lorrato.guide.util.Utils;

import java.util.List;

public class DatePopWindow extends PopupWindow {

    /**
     * Receives the chosen date and time on confirm. While it is null, confirm still runs the
     * empty-time check, but it reports nothing and the popup stays open.
     */
    OnChoose onChoose;
    public interface OnChoose{
        void onDateChoosed(String date,String time);
    }

    public void setOnChoose(OnChoose onChoose) {
        this.onChoose = onChoose;
    }

    private View mDialogView;
    Context mContext;
    String dateStr;
    String timeStr;
    TextView mConfirm;
    /**
     * Index of the selected row in the current TimeAdapter list, or -1 when no time is picked.
     * TimeAdapter.getView compares each position against it to pick the highlight color.
     */
    int timePosition=-1;

    public DatePopWindow(Context context, List<MianshiDate> date) {
        super();
        mContext = context;
        // Must be assigned before createContentView runs, because that method reads the list
        // immediately. An empty list makes date.get(0) throw IndexOutOfBoundsException.
        this.date=date;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(createContentView());
        // Translucent black fills the popup area around the inflated sheet.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B3000000")));
        setOutsideTouchable(false);
        setFocusable(true);
        initViews();
    }
    private void initViews() {

    }

    /**
     * Wraps the inflated sheet in a FrameLayout with the sheet pinned to the bottom, then wires
     * both lists and the confirm button and preselects the first date. The returned wrapper
     * becomes the popup's content.
     */
    private View createContentView() {
        FrameLayout contentView = new FrameLayout(mContext);
        mDialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_date, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        contentView.addView(mDialogView, params);
        ListView dateWheel = (ListView) mDialogView.findViewById(R.id.date1);
        ListView timeWheel = (ListView)mDialogView.findViewById(R.id.time);
        mConfirm = (TextView)mDialogView.findViewById(R.id.confirm);
        // The first date starts out chosen, so the time list can open on its slots without a prior
        // tap.
        dateStr = date.get(0).date;
        date.get(0).choose=true;
        mDateAdapter=new DateAdapter();
        dateWheel.setAdapter(mDateAdapter);
        dateWheel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-selection pass: only the tapped index keeps choose=true. Re-tapping the
                // date that is already chosen keeps the current time pick. Tapping another date
                // loads its slots and clears timePosition and timeStr, so an index into the old
                // list can't be confirmed.
                for (int i = 0; i < date.size(); i++) {
                    if (i==position){
                        if (!date.get(i).choose){
                            // mTimeAdapter is already set when any click arrives, because it is
                            // built further down in this same method.
                            mTimeAdapter.setDate(date.get(i).time,date.get(i).use_time);
                            timePosition=-1;
                            timeStr=null;
                        }
                        date.get(i).choose=true;
                        dateStr = date.get(i).date;
                    }else {
                        date.get(i).choose=false;
                    }
                }
                mDateAdapter.notifyDataSetChanged();

            }
        });

        mTimeAdapter =new TimeAdapter(date.get(0).time,date.get(0).use_time);
        timeWheel.setAdapter(mTimeAdapter);
        timeWheel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the selected row again clears the pick. Tapping any other row first
                // checks it against useTime. For example, with time ["09:00","10:00"] and useTime
                // ["10:00"], tapping position 1 shows a toast and leaves timePosition unchanged,
                // while tapping position 0 selects it.
                if (timePosition!=position){
                    boolean yueman = false;
                    String s = mTimeAdapter.time.get(position);
                    for (String e:mTimeAdapter.useTime){
                        if (s.equals(e)){
                            yueman=true;
                            break;
                        }
                    }
                    if (!yueman){
                        timePosition=position;
                        timeStr = mTimeAdapter.time.get(position);
                        mTimeAdapter.notifyDataSetChanged();
                    }else {
                        Utils.showToast(mContext,"该日已约满");
                    }
                }else {
                    timePosition=-1;
                    timeStr=null;
                    mTimeAdapter.notifyDataSetChanged();
                }
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty timeStr blocks confirmation, so a date alone is never reported.
                if (TextUtils.isEmpty(timeStr)){
                    Utils.showToast(mContext,"请选择时间");
                    return;
                }
                if (onChoose!=null){
                    onChoose.onDateChoosed(dateStr,timeStr);
                    dismiss();
                }
            }
        });

        // Any tap that reaches the full-size wrapper dismisses the popup without reporting.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }

    List<MianshiDate> date;

    DateAdapter mDateAdapter;
    TimeAdapter mTimeAdapter;


    /**
     * Renders each date row: the entry whose choose flag is set gets a white background and the
     * main color, and every other row is transparent. The click handlers work from positions only,
     * so getItem and getItemId are not consulted.
     */
    public class DateAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return date.size();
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
            ViewHolder holder ;
            if(convertView == null){
                // The cast means the popup must be built with an Activity context, or this throws
                // ClassCastException.
                convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_date,null);
                holder = new ViewHolder();
                holder.mDate = (TextView)convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            if (date.get(position).choose){
                holder.mDate.setBackgroundColor(Color.WHITE);
                holder.mDate.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
            }else {
                holder.mDate.setBackgroundColor(Color.TRANSPARENT);
                holder.mDate.setTextColor(ContextCompat.getColor(mContext,R.color.text_color_main));

            }
            holder.mDate.setText(date.get(position).date);
            return convertView;
        }

        public class ViewHolder{
            TextView mDate;
        }
    }

    /**
     * Holds the chosen date's time slots and their booked subset useTime. setDate swaps both lists
     * and refreshes. A null time list shows zero rows.
     */
    public class TimeAdapter extends BaseAdapter{

        public TimeAdapter(List<String> time,List<String> useTime) {
            this.time = time;
            this.useTime=useTime;
        }
        List<String> time;
        List<String> useTime;

        @Override
        public int getCount() {
            return time==null?0:time.size();
        }
        public void setDate(List<String> time,List<String> useTime){
            this.time=time;
            this.useTime=useTime;
            notifyDataSetChanged();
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
            ViewHolder holder ;
            if(convertView == null){
                convertView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_time,null);
                holder = new ViewHolder();
                holder.mDate = (TextView)convertView.findViewById(R.id.date);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            // A booked slot gets a suffix appended and gray text. That check comes before the
            // selection check, so a booked row never shows the highlight color.
            String datetime = time.get(position);
            boolean yueman = false;
            for(String e:useTime){
                if (datetime.equals(e)){
                    datetime+=" 已约满";
                    yueman=true;
                    break;
                }
            }
            if (yueman){
                holder.mDate.setTextColor(ContextCompat.getColor(mContext,R.color.text_color_gray));
            }else if (position==timePosition){
                holder.mDate.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
            }else {
                holder.mDate.setTextColor(ContextCompat.getColor(mContext,R.color.text_color_main));
            }

            holder.mDate.setText(datetime);
            return convertView;
        }

        public class ViewHolder{
            TextView mDate;
        }
    }

    private View mDropDownAnchorView;

    /**
     * Shows the popup only after setAnchorView, and only while the anchor is attached to a window
     * (non-null token). Otherwise the call does nothing. It enlarges the popup to full screen and
     * applies immersive flags to the content before showing it at the bottom.
     */
    public void showPopWindow() {
        if(mDropDownAnchorView != null) {
            if(mDropDownAnchorView.getWindowToken() != null) {
                setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                fullScreenImmersive(getContentView());
                showAtLocation(mDropDownAnchorView, Gravity.BOTTOM, 0, 0);
            }
        }
    }

    public void setAnchorView(View view) {
        mDropDownAnchorView = view;
    }

    /**
     * On API 19 and above, this hides the navigation bar using sticky immersive mode and stable
     * layout flags. Older versions leave the view unchanged.
     */
    public static void fullScreenImmersive(View view) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }
}
