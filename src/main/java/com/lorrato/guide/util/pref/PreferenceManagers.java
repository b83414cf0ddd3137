/*
 * Lazily created singleton over the "lorrato_prefs" SharedPreferences file, read through
 * LorratoApplication.sLorrato, which must already be set.
 */
package com.lorrato.guide.util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrato.guide.module.frame.LorratoApplication;

/**
 * The app's own key-value settings, kept in one SharedPreferences file.
 */
public class PreferenceManagers {

    private static PreferenceManagers mInst;

    /**
     * synchronized keeps concurrent first calls from creating two instances.
     */
    public static synchronized PreferenceManagers getInst() {
        if (mInst == null) {
            mInst = new PreferenceManagers();
        }
        return mInst;
    }

    private SharedPreferences prefs() {
        return LorratoApplication.sLorrato.getSharedPreferences("lorrato_prefs", Context.MODE_PRIVATE);
    }

    public void setKey(String key, String value) {
        // commit writes synchronously, so the value is on disk when this returns.
        prefs().edit().putString(key, value).commit();
    }

    public String getKeyString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public void deleteKey(String key) {
        prefs().edit().remove(key).commit();
    }
}
