/*
 * Bottom popup with two wheels for choosing a number of people and of children, returned as
 * strings on confirm. The constructor fills the lists once: people 1–20, children 0–20.
 * setAnchorView must precede showPopWindow, which fills the screen, enters immersive mode, resets
 * both wheels and shows at the bottom of the anchor's window. Cancel only dismisses; confirm calls
 * the listener, if one is set, then dismisses.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.lorrato.guide.R;

import java.util.ArrayList;
import java.util.List;

public class ChoosePeopleWindow extends PopupWindow{
    TextView mCancel;

    TextView mConfirm;

    WheelView mPeopleView;

    WheelView mChildView;

    List<String> mPeople = new ArrayList<>();

    List<String> mChild = new ArrayList<>();

    OnDateClickConfirmButtom mListener;

    private Context mContext;

    private View mDialogView;

    public ChoosePeopleWindow(Context context){
        super(context);
        mContext = context;
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setContentView(createContentView());
        this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B3000000")));
        this.setOutsideTouchable(false);
        this.setFocusable(true);
    }
    private View createContentView() {
        ViewGroup contentView = new FrameLayout(mContext);
        mDialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_choose_person, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        contentView.addView(mDialogView, lp);

        // People start at 1, so index 0 means one person; children start at 0.
        for (int i = 1; i < 21; i++) {
            mPeople.add(""+i);
        }
        for (int i = 0; i < 21; i++) {
            mChild.add(""+i);
        }

        mPeopleView = (WheelView) mDialogView.findViewById(R.id.people_num);
        mChildView = (WheelView) mDialogView.findViewById(R.id.child_num);

        WheelAdapter mHourAdapter = new WheelAdapter(mPeople);
        WheelAdapter mMinuteAdapter = new WheelAdapter(mChild);

        mPeopleView.setAdapter(mHourAdapter);
        mChildView.setAdapter(mMinuteAdapter);

        // Non-cyclic, so the wheels stop at 1 and 20 people and at 0 and 20 children.
        mPeopleView.setCyclic(false);
        mChildView.setCyclic(false);

        mCancel = (TextView) mDialogView.findViewById(R.id.cancel);
        mConfirm = (TextView) mDialogView.findViewById(R.id.confirm);

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {

                    // Maps the wheel indexes back to the list values: index 2 gives people "3" but
                    // children "2".
                    mListener.onConfirmed(mPeople.get(mPeopleView.getCurrentItem()), mChild.get(mChildView.getCurrentItem()));

                }
                dismiss();
            }
        });

        return contentView;
    }

    public void showPopWindow() {
        // Does nothing without an anchor attached to a window, since showAtLocation needs its
        // window token.
        if (this.mDropDownAnchorView == null || this.mDropDownAnchorView.getWindowToken() == null) return;
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setWindowLayoutMode(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        fullScreenImmersive(this.getContentView());

        // Each show resets to 1 person and 0 children, so the previous choice is not kept.
        mPeopleView.setCurrentItem(0);
        mChildView.setCurrentItem(0);

        this.showAtLocation(mDropDownAnchorView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Hides the navigation bar on API 19 (KitKat) and above; older versions are left unchanged.
     */
    public void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    public interface OnDateClickConfirmButtom {
        /**
         * Receives both counts as their wheel strings, for example "2" and "0".
         */
        public void onConfirmed(String people, String child);
    }
    private View mDropDownAnchorView;
    public void setAnchorView(View anchor) {
        mDropDownAnchorView = anchor;
    }

    public void setOnDateClickConfirmButtonListener(OnDateClickConfirmButtom listener) {
        this.mListener = listener;
    }

    /**
     * Wraps the list by reference, so wheel indexes match the lists the confirm handler reads.
     */
    class WheelAdapter implements com.bigkoo.pickerview.adapter.WheelAdapter<String> {
        List<String> numbers;

        protected WheelAdapter(List<String> data) {
            this.numbers = data;
        }

        @Override
        public int getItemsCount() {
            return numbers.size();
        }

        @Override
        public String getItem(int index) {
            String s = numbers.get(index);
            return s;
        }

        @Override
        public int indexOf(String o) {
            return numbers.indexOf(o);
        }
    }
}
