/*
 * Shows a full-screen popup with four settlement filter labels (all, pending, settled, in
 * progress) and reports the tapped one to an OnButtonListener. The constructor inflates the
 * layout, configures the window and wires every click handler, so the listener can be set at any
 * point before a tap. A tap logs an analytics event, passes that label's view id to the listener,
 * then highlights the label and closes the popup. Tapping the layout_up area only closes it.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.tendcloud.tenddata.TCAgent;

public class SettlementPopuWindow extends PopupWindow {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Public so callers can reach views inside the inflated layout; it is assigned once in
     * initPopupWindow.
     */
    public ViewGroup mLayout;

    private TextView tvAll;
    private TextView tvWillSettlement;
    private TextView tvSettlemented;
    private TextView tvSettlementting;

    /**
     * May stay null; the item handlers then skip the event and the callback but still highlight
     * and dismiss.
     */
    private OnButtonListener clickListener;


    public void setOnButtonListener(OnButtonListener clickListener) {
        this.clickListener = clickListener;
    }


    public interface OnButtonListener {
        /**
         * Receives one of the four R.id.pop_settlement_* ids, which tells the caller which filter
         * was chosen.
         */
        public void onClick(int buttonId);
    }

    public SettlementPopuWindow(Context context) {
        super(context);

        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initPopupWindow();

    }

    private void initPopupWindow() {

        mLayout = (ViewGroup) mInflater.inflate(R.layout.layout_pop_settlement, null);
        setContentView(mLayout);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background with outside-touchable lets a touch outside the content close the
        // popup, and focusable lets the back key close it.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);

        initView();
    }

    private void initView() {

        tvAll = (TextView) mLayout.findViewById(R.id.pop_settlement_all);
        tvWillSettlement = (TextView) mLayout.findViewById(R.id.pop_settlement_will_settlement);
        tvSettlemented = (TextView) mLayout.findViewById(R.id.pop_settlement_settlemented);
        tvSettlementting = (TextView) mLayout.findViewById(R.id.pop_settlement_settlementting);

        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    // Records an analytics event labelled with the filter text before notifying
                    // the caller.
                    TCAgent.onEvent(mContext, "全部");
                    clickListener.onClick(R.id.pop_settlement_all);
                }
                // Runs even without a listener, so the highlight always follows the tap and the
                // popup always closes.
                setButtonBackground(v);
            }
        });


        tvWillSettlement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    TCAgent.onEvent(mContext, "待结算");
                    clickListener.onClick(R.id.pop_settlement_will_settlement);
                }
                setButtonBackground(v);
            }
        });


        tvSettlemented.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    TCAgent.onEvent(mContext, "已结算");
                    clickListener.onClick(R.id.pop_settlement_settlemented);
                }
                setButtonBackground(v);
            }
        });


        tvSettlementting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null){
                    TCAgent.onEvent(mContext, "结算中");
                    clickListener.onClick(R.id.pop_settlement_settlementting);
                }
                setButtonBackground(v);
            }
        });



        mLayout.findViewById(R.id.layout_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Resets all four labels to the main text colour and then marks v orange, so only one label
     * looks selected at a time; v must be a TextView or the cast throws.
     */
    public void setButtonBackground(View v) {
        tvAll.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        tvWillSettlement.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        tvSettlemented.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        tvSettlementting.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.main_color_orange));
        dismiss();
    }

}
