/*
 * Shows the cancel-reason layout only; the code here has no logic, input handling or result for
 * the caller.
 */
package com.lorrato.guide.module.activity;

import android.os.Bundle;

import com.lorrato.guide.R;
import com.lorrato.guide.module.frame.BaseActivity;

public class CancelReasonActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_reason);
    }
}
