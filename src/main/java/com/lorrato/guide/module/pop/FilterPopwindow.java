/*
 * Builds a full-screen filter popup with three toggle grids: service types, vehicles (seat counts
 * and class levels), and cities supplied later through setCity. It also has a date button that
 * opens DatePickActivity. Selection state lives in the checked flags on the model objects; the
 * adapters only draw it. Confirm joins the checked values into comma-separated strings and hands
 * them, with the stored date range, to OnTijiaoListener. Reset clears every flag and the dates.
 * Callers must call setAnchorView before showPopWindow and pass the picked range back through
 * setDate.
 */
package com.lorrato.guide.module.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.CityModel;
import com.lorrato.guide.module.activity.DatePickActivity;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.DatePopWindow;

import java.util.ArrayList;
import java.util.List;

public class FilterPopwindow extends PopupWindow {
    /**
     * Must be an Activity: the adapters and the date button cast it to one.
     */
    Context mContext;
    private View mDialogView;
    private View mDropDownAnchorView;
    Fragment mFragment;
    TextView confirm;
    TextView time;
    TextView reset;
    MyAdapter mAdapter1;
    MyAdapter mAdapter2;
    MyAdapter mAdapter3;
    OnTijiaoListener listener;
    List<CityModel> mCityData;
    /**
     * The selected date range, held as given to setDate; reset sets both to empty strings, and
     * confirm passes them on unchanged.
     */
    String sdate;
    String edate;
    public FilterPopwindow(Context context, Fragment fragment) {
        this.mContext = context;
        this.mFragment = fragment;
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(createContentView());
        // The alpha byte B3 is 179 of 255, about 70% opaque black behind the panel.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B3000000")));
        setOutsideTouchable(false);
        // Focusable, so the popup takes touch and key input while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.Anim_styles);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private View createContentView() {

        FrameLayout contentView = new FrameLayout(mContext);
        // Taps on the outer frame or the inflated root dismiss the popup; the inner content
        // handler below stops taps on the panel itself from reaching them.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mDialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_filter, null);
        mDialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Swallow clicks on the content so they don't dismiss the popup
        mDialogView.findViewById(R.id.layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        confirm = (TextView) mDialogView.findViewById(R.id.confirm);
        time = (TextView) mDialogView.findViewById(R.id.time);
        reset = (TextView) mDialogView.findViewById(R.id.reset);
        GridView mServiceType = (GridView) mDialogView.findViewById(R.id.gv_service_type);
        GridView mCarType = (GridView) mDialogView.findViewById(R.id.gv_car_type);
        GridView mCity = (GridView) mDialogView.findViewById(R.id.gv_city);

        // Each service entry carries a type code, and confirm joins those codes.
        final List<TestModel> data1 = new ArrayList<>();
        data1.add(new TestModel("接机", "jieji"));
        data1.add(new TestModel("送机", "songji"));
        data1.add(new TestModel("包车", "car"));
        data1.add(new TestModel("组合", "merge"));
        mAdapter1 = new MyAdapter(data1, 1);
        mServiceType.setAdapter(mAdapter1);
        mServiceType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                boolean checked = data1.get(i).checked;
                data1.get(i).checked = !checked;
                mAdapter1.notifyDataSetChanged();
            }
        });

        // Two kinds of entry share this list. The int constructor gives seat entries (type stays
        // null); the String constructor gives class entries (seat stays -1). Confirm uses seat ==
        // -1 to tell them apart.
        final List<TestModel> data2 = new ArrayList<>();
        data2.add(new TestModel("5座", 5));
        data2.add(new TestModel("7座", 7));
        data2.add(new TestModel("9座", 9));
        data2.add(new TestModel("经济", "1"));
        data2.add(new TestModel("舒适", "2"));
        data2.add(new TestModel("豪华", "3"));
        data2.add(new TestModel("奢华", "4"));
        mAdapter2 = new MyAdapter(data2, 2);
        mCarType.setAdapter(mAdapter2);
        mCarType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (data2.get(i).checked) {
                    data2.get(i).checked = false;
                } else {
                    data2.get(i).checked = true;
                }
                mAdapter2.notifyDataSetChanged();
            }
        });

        // Built with a null list: in mode 3 the adapter reads mCityData instead, so the grid is
        // empty until setCity.
        mAdapter3 = new MyAdapter(null, 3);
        mCity.setAdapter(mAdapter3);
        mCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid only has items when mCityData is non-null, so indexing it here does not
                // see null.
                boolean checked = mCityData.get(i).checked;
                mCityData.get(i).checked = !checked;
                mAdapter3.notifyDataSetChanged();
            }
        });

        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // With no start date the picker gets a null bundle and opens without a preset;
               // otherwise both stored dates are passed.
               Bundle bundle = null;
                if (!TextUtils.isEmpty(sdate)) {
                    bundle = new Bundle();
                    bundle.putString("sdate", sdate);
                    bundle.putString("edate", edate);
                }
                // Request code 1111 is sent through mFragment, so the result arrives in that
                // fragment.
                Utils.skipActivityForResutlAtFragment(mFragment, (Activity)mContext, DatePickActivity.class, bundle, 1111);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If "jieji" and "car" are checked, the loop gives "jieji,car," and the trim gives
                // "jieji,car"; if nothing is checked the result stays "".
                String typeStr = "";
                for (TestModel t : data1) {
                   if (t.checked) {
                       typeStr += t.type + ",";
                   }
                }
                if (typeStr.length() > 0) {
                    typeStr = typeStr.substring(0, typeStr.length() - 1);
                }

                String seatStr = "";
                String starStr = "";
                for (TestModel t : data2) {
                    if (t.checked) {
                        // Checking the seat-5 entry and the entry with type "3" gives seatStr "5"
                        // and starStr "3".
                        if (t.seat == -1) {
                            starStr +=  (t.type) + ",";
                        } else {
                            seatStr +=  (t.seat) + ",";
                        }
                    }
                }
                if (starStr.length() > 0) {
                    starStr = starStr.substring(0, starStr.length() - 1);
                }

                if (seatStr.length() > 0) {
                    seatStr = seatStr.substring(0, seatStr.length() - 1);
                }

                String cityStr = "";
                // The value sent is the en field of each city, while the grid shows the cn field.
                if (mCityData != null) {
                    for (CityModel c : mCityData) {
                        if (c.checked) {
                            cityStr += c.en + ",";
                        }
                    }
                }
                if (cityStr.length() > 0) {
                    cityStr = cityStr.substring(0, cityStr.length() - 1);
                }

                // Confirm does not dismiss the popup; the listener decides what happens next.
                if (listener != null) {
                    listener.onTijiaoSuccess(typeStr, seatStr, starStr, cityStr, sdate, edate);
                }
            }
        });


        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flags on the same objects the grids display, then redraws all three
                // grids.
                for (TestModel t : data1) {
                    t.checked = false;
                }
                for (TestModel t : data2) {
                    t.checked = false;
                }
                if (mCityData != null) {
                    for (CityModel c : mCityData) {
                        c.checked = false;
                    }
                }

                mAdapter1.notifyDataSetChanged();
                mAdapter2.notifyDataSetChanged();
                mAdapter3.notifyDataSetChanged();
                time.setText("自定义时间");
                sdate = "";
                edate = "";
            }
        });

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The panel spans the full width, has wrap-content height, and is pinned right inside the
        // outer frame.
        lp.gravity = Gravity.RIGHT;
        contentView.addView(mDialogView, lp);
        return contentView;
    }

    public void showPopWindow() {
        // Without an anchor that is attached to a window (it has a window token), showAtLocation
        // cannot run, so the call returns quietly.
        if (mDropDownAnchorView == null || mDropDownAnchorView.getWindowToken() == null) {
            return;
        }

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Both -1 values equal MATCH_PARENT, so the window fills the screen in both directions.
        setWindowLayoutMode(-1, -1);
        DatePopWindow.fullScreenImmersive(getContentView());
        showAtLocation(mDropDownAnchorView, Gravity.RIGHT, 0, 0);
    }

    public void setAnchorView(View anchor) {
        this.mDropDownAnchorView = anchor;
    }

    public void setListener(OnTijiaoListener l) {
        listener = l;
    }

    /**
     * Mode 3 renders mCityData; modes 1 and 2 render the list passed in. getItem and getItemId are
     * placeholders because the click handlers index the lists directly.
     */
    public class MyAdapter extends BaseAdapter {

        List<TestModel> mData;
        int mType;
        public MyAdapter(List<TestModel> data, int type) {
            this.mData = data;
            mType = type;
        }
        @Override
        public int getCount() {
            return mType == 3 ? (mCityData == null ? 0 : mCityData.size()) : mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                // Inflates through the Activity cast, so mContext must be an Activity here as
                // well.
                view = ((Activity)mContext).getLayoutInflater().inflate(R.layout.item_content, null);
                holder = new ViewHolder();
                holder.mContent = (TextView) view.findViewById(R.id.content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (mType == 3) {
                // Both branches set the background and the text colour, because a recycled view
                // may still carry the other state.
                if (mCityData.get(i).checked) {
                    holder.mContent.setBackgroundResource(R.drawable.bg_item_filter_checked);
                    holder.mContent.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                } else {
                    holder.mContent.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_main));
                    holder.mContent.setBackgroundResource(R.drawable.bg_item_filter_unchecked);
                }
                holder.mContent.setText(mCityData.get(i).cn);
            } else {
                if (mData.get(i).checked) {
                    holder.mContent.setBackgroundResource(R.drawable.bg_item_filter_checked);
                    holder.mContent.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                } else {
                    holder.mContent.setTextColor(ContextCompat.getColor(mContext, R.color.text_color_main));
                    holder.mContent.setBackgroundResource(R.drawable.bg_item_filter_unchecked);
                }
                holder.mContent.setText(mData.get(i).content);
            }

            return view;
        }

        class ViewHolder {
            TextView mContent;
        }
    }


    /**
     * Replaces the whole list; the checked flags live on the CityModel objects, so the new list
     * arrives with its own flags.
     */
    public void setCity(List<CityModel> list) {
        this.mCityData = list;
        mAdapter3.notifyDataSetChanged();
    }

    class TestModel {
        String content;
        /**
         * -1 marks an entry that is not a seat count.
         */
        int seat = -1;
        boolean checked;
        public String type;
        public TestModel(String content) {
            this.content = content;
            this.checked = false;
        }
        public TestModel(String content, int seat) {
            this.content = content;
            this.checked = false;
            this.seat = seat;
        }
        public TestModel(String content, String type) {
            this.content = content;
            this.checked = false;
            this.type = type;
        }
    }

    /**
     * Parameters arrive as service types, seats, classes, cities, then start and end date.
     */
    public interface OnTijiaoListener {
        void onTijiaoSuccess(String serviceType, String seatStr, String starStr, String cityStr, String sTime, String eTime);
    }

    /**
     * An empty or null start shows the default label. Otherwise each "-" becomes ".", and when the
     * dates differ they are joined with a full-width dash; equal dates show as a single date.
     */
    public void setDate(String s, String e) {

        this.sdate = s;
        this.edate = e;
        if (TextUtils.isEmpty(sdate)) {
            time.setText("自定义时间");
        } else {
            if (s.equals(e)) {
                time.setText(s.replace("-", "."));
            } else {
                time.setText(s.replace("-", ".") + "－" + e.replace("-", "."));
            }
        }

    }
}
