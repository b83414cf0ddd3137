/*
 * Small fixed-size dropdown menu, 130 by 87 dp converted to pixels, with two entries. One entry
 * contacts customer service through Utils, and the other opens ActivityPayPerson. A single click
 * listener dispatches on the view id and closes the popup after either action. Focusable with
 * outside touches enabled and a background drawable set.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorrato.guide.R;
import com.lorrato.guide.module.activity.newAcitivity.ActivityPayPerson;
import com.lorrato.guide.util.Utils;

public class MenuPopuWindow extends PopupWindow {

    private Context mContext;
    private LayoutInflater mInflater;

    public MenuPopuWindow(Context context) {

        super(context);
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initPopupWindow();
    }

    public ViewGroup mLayout;

    private void initPopupWindow() {
        // 一些固定设置
        mLayout = (ViewGroup) mInflater.inflate(
                R.layout.layout_pop, null);
        setContentView(mLayout);
        // Sizes are given in dp and converted to pixels, so the menu keeps the same physical size
        // across screen densities.
        setWidth(Utils.convertDIP2PX(mContext, 130));
        setHeight(Utils.convertDIP2PX(mContext, 87));
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Ids other than the two wired below fall through with no action and leave the popup
            // open.
            switch (v.getId()){
                case R.id.layout_connect_customer:
                    Utils.connectCustomerService(mContext);
                    MenuPopuWindow.this.dismiss();
                    break;
                case R.id.layout_pay_face_to_face:
                    Utils.skipActivity(mContext, ActivityPayPerson.class);
                    MenuPopuWindow.this.dismiss();
                    break;
            }
            }
        };
        // Both entries share one listener, and the switch above tells them apart by view id.
        mLayout.findViewById(R.id.layout_connect_customer).setOnClickListener(clickListener);
        mLayout.findViewById(R.id.layout_pay_face_to_face).setOnClickListener(clickListener);
        }

}
