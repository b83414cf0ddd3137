/*
 * Shows a full-screen popup with a text box for writing a reply to the item whose id is passed in,
 * and posts that reply to the server. The constructor builds the view tree once. The caller then
 * sets an anchor view and calls showPopWindow, which does nothing until that anchor is attached to
 * a window. The done button checks the trimmed text, signs the request parameters with the current
 * account's credentials and sends them. On success the popup closes and the optional
 * OnTijiaoListener is told.
 */
package com.lorrato.guide.module.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;
import com.lorrato.guide.widget.DatePopWindow;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ReplyPopwindow  extends PopupWindow {

    /**
     * Also cast to Activity for the progress dialog, so the popup must be created with an Activity
     * context.
     */
    Context mContext;
    String id;
    EditText mEdit;
    TextView mDone;
    TextView mCancel;
    /**
     * Text placed in the box when the view is built; null or empty leaves the box blank.
     */
    String delContent;
    private View mDropDownAnchorView;
    private View mDialogView;
    /**
     * Optional; when null, a successful reply only closes the popup.
     */
    OnTijiaoListener listener;

    public ReplyPopwindow(Context context, String id, String delContent) {
        this.id = id;
        mContext = context;
        this.delContent = delContent;
        // Only the width is set here; the height becomes full-screen in showPopWindow.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(createContentView());
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#B3000000")));
        setOutsideTouchable(false);
        // Focusable so the EditText inside the popup can take keyboard input.
        setFocusable(true);
    }


    private View createContentView() {
        ViewGroup contentView = new FrameLayout(mContext);
        // The root fills the screen, so a tap anywhere outside the dialog lands here and closes
        // the popup.
        contentView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mDialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_reply, null);
        // Consumes taps on the dialog itself so they do not fall through to the root's dismiss
        // listener.
        mDialogView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        mEdit = (EditText) mDialogView.findViewById(R.id.content);
        // Set before the watcher exists, so this does not recolor the done button.
        if (!TextUtils.isEmpty(delContent)) {
            mEdit.setText(delContent);
        }
        mDone = (TextView) mDialogView.findViewById(R.id.done);
        mCancel = (TextView) mDialogView.findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: "  " gives the grey inactive look, while
                // "ok" gives white text on the main color.
                if (TextUtils.isEmpty(mEdit.getText().toString().trim())) {
                    mDone.setTextColor(Color.parseColor("#b8b8b8"));
                    mDone.setBackgroundColor(Color.parseColor("#f6f6f6"));
                } else {
                    mDone.setTextColor(Color.WHITE);
                    mDone.setBackgroundColor(ContextCompat.getColor(mContext, R.color.main_color));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Setting the text again now that the watcher is attached fires onTextChanged, so a
        // prefilled box starts with the done button in its active colors.
        if (!TextUtils.isEmpty(delContent)) {
            mEdit.setText(delContent);
        }
        mDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming only decides whether there is anything to send; the untrimmed text is
                // what gets posted.
                if (TextUtils.isEmpty(mEdit.getText().toString().trim())) {
                    Utils.showToast(mContext, "内容不能为空");
                } else {
                    relpy(mEdit.getText().toString());
                }
            }
        });
        contentView.addView(mDialogView, lp);
        return contentView;
    }

    public void showPopWindow() {
        // Does nothing if no anchor was set or the anchor has no window token yet, since
        // showAtLocation needs that token.
        if (null != mDropDownAnchorView && mDropDownAnchorView.getWindowToken() != null) {
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            DatePopWindow.fullScreenImmersive(getContentView());
            showAtLocation(mDropDownAnchorView, Gravity.CENTER, 0, 0);
        }
    }


    public void setAnchorView(View anchor) {
        mDropDownAnchorView = anchor;
    }


    public void setListener(OnTijiaoListener listener) {
        this.listener = listener;
    }
    /**
     * Requires LorratoApplication.account to be set; its username, token and nonce feed the
     * request.
     */
    private void relpy(String content) {
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("id", id);
        params.put("content", content);
        params.put("nonce", account.nonce);
        try {
            // The signature covers all five entries including nonce; if signing throws, the
            // request goes out with no signature entry.
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // nonce is removed only after signing, so it shapes the signature but is not itself sent.
        params.remove("nonce");
        // Shown before the request starts and hidden again in onComplete.
        Utils.showProgressDialog((Activity) mContext);
        HttpRequests.getInstance().replyReview(mContext,params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Utils.showToast(mContext, "提交成功");
                // Dismiss comes before the listener call, so the listener runs with the popup
                // already closed.
                dismiss();
                if (listener != null) {
                    listener.onTijiaoSuccess();
                }
            }

            // Nothing is done on failure; the popup stays open with the typed text kept.
            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onComplete() {
                Utils.dismissProgressDialog((Activity) mContext);

            }
        });
    }




    /**
     * Implemented by the caller; called only from the request's success callback.
     */
    public interface OnTijiaoListener {
        void onTijiaoSuccess();

    }
}
