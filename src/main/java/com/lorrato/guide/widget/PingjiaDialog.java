/*
 * Shows a dialog with two fixed sentences that each embed the client name in blue, plus a close
 * button that dismisses it.
 */
package com.lorrato.guide.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lorrato.guide.R;

public class PingjiaDialog extends Dialog {

    private Context context;

    String client;

    public PingjiaDialog(Context context, String client) {
        // Passing false makes the dialog non-cancelable, so the back key and outside taps leave it
        // open; btn_close dismisses it.
        super(context, false, (DialogInterface.OnCancelListener) null);
        this.client = client;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_pj, null);
        // Requested before setContentView, which a window feature request must precede.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(view);
        TextView tv1 = (TextView) findViewById(R.id.client1);
        TextView tv2 = (TextView) findViewById(R.id.client2);

        // The fixed prefix is 6 characters, so 0..6 gets the main text color and the client name
        // fills 6..6+length in blue. For a 3-character client, the blue span is 6..9.
        SpannableStringBuilder spanble1 = new SpannableStringBuilder("此单用户来自" + client);
        spanble1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_main)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanble1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color_blue)), 6, client.length() + 6 + 1 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Same scheme with a 5-character prefix: the name is blue over 5..5+length, and a further
        // main-color span starts one character after the name.
        SpannableStringBuilder spanble2 = new SpannableStringBuilder("请客户登录" + client + "账户进行评价");
        spanble2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_main)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanble2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color_blue)), 5, client.length() + 5 + 1 - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanble2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_main)), client.length() + 5 + 1, client.length() + 5 + 1 + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv1.setText(spanble1);
        tv2.setText(spanble2);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }
}
