/*
 * Dialog that lists reject reasons as radio buttons and passes the chosen reason's id to a
 * callback when accept is pressed. The constructor preselects the first reason's id. onCreate
 * builds one button per RejectType, tagged with its id, and the check listener updates id from the
 * checked button's tag. Accept does not dismiss; the callback gets the dialog so it can close it,
 * while cancel only dismisses.
 */
package com.lorrato.guide.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorrato.guide.R;
import com.lorrato.guide.model.RejectType;
import com.lorrato.guide.util.Utils;

import java.util.List;

public class CancelReasonDialog extends Dialog{

    List<RejectType> rejectTypes;
    onAcceptClick onClickListener;
    private Context context;
    String id;
    String client;

    public CancelReasonDialog(Context context, List<RejectType> rejectType, onAcceptClick onClick) {
        // cancelable is false, so the back key and outside touches do not close the dialog.
        super(context, false, (DialogInterface.OnCancelListener) null);
        this.context=context;
        this.rejectTypes = rejectType;
        this.onClickListener = onClick;
        // Needs a non-empty list; this default matches the first button, which onCreate checks.
        this.id = rejectType.get(0).id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mDialogView = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_cancel_reason, null);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(mDialogView);
        RadioGroup rg_cancel_reason = (RadioGroup) findViewById(R.id.rg_cancel_reason);

        for(RejectType rejectType : rejectTypes) {
            RadioButton tempButton = new RadioButton(context);
            tempButton.setButtonDrawable(R.drawable.selector_cancel_reason);
            tempButton.setPadding(Utils.convertDIP2PX(context, 40),Utils.convertDIP2PX(context, 20),0,Utils.convertDIP2PX(context, 20));
            tempButton.setText(rejectType.name);
            // The tag carries the reason id that the check listener reads back.
            tempButton.setTag(rejectType.id);
            tempButton.setGravity(Gravity.CENTER);
            rg_cancel_reason.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tempButton.setCompoundDrawablePadding(Utils.convertDIP2PX(context, 25));
        }

        // Checking this before the listener is attached leaves id at the value the constructor
        // gave it.
        RadioButton rb = (RadioButton) rg_cancel_reason.getChildAt(0);
        rb.setChecked(true);
        rg_cancel_reason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup assigns generated ids to children added without one, so checkedId
                // resolves to the tapped button.
                RadioButton rb = (RadioButton) findViewById(checkedId);
                id=(String) rb.getTag();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(id, CancelReasonDialog.this);
            }
        });

    }

    public interface onAcceptClick {
        public void onClick(String id, Dialog dialog);
    }
}
