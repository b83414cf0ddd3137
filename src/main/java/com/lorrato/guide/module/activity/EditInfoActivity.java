/*
 * Complaints-and-penalties menu with two tappable rows, each opening a list screen through
 * Utils.skipActivity. The row with id layout_3 opens ActivityYellowCardList, and the row with id
 * layout_2 opens ActivityMyComplaintList. The field names mLayoutZiliao and mLayoutRenzheng are
 * tied to those ids, so a layout change must keep each id pointing at the intended row.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.util.Utils;

public class EditInfoActivity extends BaseActivity {

    LinearLayout mLayoutRenzheng;
    LinearLayout mLayoutZiliao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        initActionbar();

        mLayoutRenzheng = (LinearLayout) findViewById(R.id.layout_2);
        mLayoutZiliao = (LinearLayout) findViewById(R.id.layout_3);

        mLayoutZiliao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.skipActivity(EditInfoActivity.this, ActivityYellowCardList.class);
            }
        });
        mLayoutRenzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.skipActivity(EditInfoActivity.this, ActivityMyComplaintList.class);
            }
        });

    }


    /**
     * Hides the right-hand action-bar item, sets the title and makes back finish the activity
     * without a result.
     */
    private void initActionbar(){
        findViewById(R.id.ab_customer).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.ab_title)).setText("投诉及惩罚");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
