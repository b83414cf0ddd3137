/*
 * Turns a span of text into a colored link that, when tapped, starts the given activity from the
 * stored context. The optional bundle is copied into the intent's extras; the constructor without
 * a bundle starts the activity with no extras.
 */
package com.lorrato.guide.newadd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.HashMap;

public class CommonClickableSpan extends ClickableSpan {
    Context context;
    int colorId;
    Class startActivity;
    private Bundle bundle;
    private HashMap<String, Object> paramMap = new HashMap<>();

    public CommonClickableSpan(Context context, int colorId, Class startActivity, Bundle bundle) {
        this.context = context;
        this.colorId = colorId;
        this.startActivity = startActivity;
        this.bundle = bundle;
    }

    public CommonClickableSpan(Context context, int colorId, Class startActivity) {
        this.context = context;
        this.colorId = colorId;
        this.startActivity = startActivity;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // colorId is applied as a color value, not a resource id, so callers must resolve it
        // first, as CustomDialog does with getColor.
        ds.setColor(colorId);
    }

    @Override
    public void onClick(View widget) {
        Intent i = new Intent(context, startActivity);
        if (bundle != null) {
            i.putExtras(bundle);
        }
        context.startActivity(i);
    }
}
