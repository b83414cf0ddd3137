/*
 * Common FragmentActivity base that adds nothing of its own.
 */
package com.lorrato.guide.module.frame;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
