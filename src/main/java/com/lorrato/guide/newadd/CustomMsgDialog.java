/*
 * Shows one message with a confirm button that only dismisses the dialog.
 */
package com.lorrato.guide.newadd;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lorrato.guide.R;

public class CustomMsgDialog extends Dialog {

    private TextView tvMsg, tvConfirm;

    private String msg;

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public CustomMsgDialog(Context context) {
        super(context, R.style.CustomDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_msg);
        setCanceledOnTouchOutside(false);
        tvMsg = findViewById(R.id.tvMsg);
        tvConfirm = findViewById(R.id.tvConfirm);

        // msg is read once, in onCreate, so setMsg must be called before the dialog is first
        // shown.
        tvMsg.setText(msg);

        tvConfirm.setOnClickListener(v -> {
            this.dismiss();
        });

    }
}
