/*
 * Base screen that gives subclasses a LayoutInflater once super.onCreate has run.
 */
package com.lorrato.guide.module.frame;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;

public class BaseActivity extends Activity {

    protected LayoutInflater mLayoutInflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(this);
    }
}
