/*
 * Shows the activity_appoint_selector layout and adds no behaviour beyond what BaseActivity
 * already provides.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;

public class ActivityAppointSelector extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_selector);
    }
}
