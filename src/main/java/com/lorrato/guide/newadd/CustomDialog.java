/*
 * Shows the agreement dialog, with the agreement_content text turned into a SpannableString. The
 * first occurrences of agreement_1 and agreement_2 become links that open ActivityWebOthers with
 * the user-agreement and privacy-policy bundles. Both buttons call the callback and dismiss, and
 * touching outside does not close the dialog.
 */
package com.lorrato.guide.newadd;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.activity.web.ActivityWebOthers;

public class CustomDialog extends Dialog {

    public void setOnClickBack(OnClickBack onClickBack) {
        this.onClickBack = onClickBack;
    }

    public CustomDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public interface OnClickBack{
        void onCancel();

        void onConfirm();
    }
    private TextView tvTitle, tvMsg, tvCancel, tvConfirm;

    private OnClickBack onClickBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        setCanceledOnTouchOutside(false);
        tvMsg = findViewById(R.id.tvMsg);
        tvCancel = findViewById(R.id.tvCancel);
        tvConfirm = findViewById(R.id.tvConfirm);

        // There is no null check here, so setOnClickBack must be called before either button is
        // tapped.
        tvCancel.setOnClickListener(v -> {
            onClickBack.onCancel();
            this.dismiss();
        });

        tvConfirm.setOnClickListener(v -> {
            onClickBack.onConfirm();
            this.dismiss();
        });

        String agreement = getContext().getString(R.string.agreement_content);
        String agreement1 = getContext().getString(R.string.agreement_1);
        String agreement2 = getContext().getString(R.string.agreement_2);

        SpannableString dialogSpannableStr = new SpannableString(agreement);


        // Both bundles carry type 6, and differ by name and URL.
        Bundle agreement_bundle=new Bundle();
        agreement_bundle.putInt("type", 6);
        agreement_bundle.putString("name","用户协议");
        agreement_bundle.putString("url", "https://docs.example/help/gagreement.html");
        //用户协议
        CommonClickableSpan agreement_spanableInfo = new CommonClickableSpan(getContext(), getContext().getResources().getColor(R.color.main_color), ActivityWebOthers.class,agreement_bundle);
        Bundle privacy_bundle=new Bundle();
        privacy_bundle.putInt("type", 6);
        privacy_bundle.putString("name","应用隐私政策");
        privacy_bundle.putString("url", "https://docs.example/help/privacy.html");
        //隐私政策
        CommonClickableSpan privacy_spanableInfo = new CommonClickableSpan(getContext(), getContext().getResources().getColor(R.color.main_color), ActivityWebOthers.class, privacy_bundle);

        // indexOf finds the first occurrence, so agreement_content must contain both substrings; a
        // missing one gives -1 and an invalid span range. For example, agreement1 at index 12 with
        // length 6 covers characters 12 to 17.
        dialogSpannableStr.setSpan(agreement_spanableInfo, agreement.indexOf(agreement1), agreement.indexOf(agreement1) + agreement1.length(), 0);
        dialogSpannableStr.setSpan(privacy_spanableInfo, agreement.indexOf(agreement2), agreement.indexOf(agreement2) + agreement2.length(), 0);

        tvMsg.setText(dialogSpannableStr);
        // Without LinkMovementMethod the spans would draw but not respond to taps.
        tvMsg.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
