/*
 * Edits the user's self-introduction. The current text arrives in the "value" extra, and the
 * action bar's save item posts the trimmed text in a signed request. On success the text is
 * returned to the caller as the "self_introduction" extra with RESULT_OK. Blank input is never
 * sent, and back finishes without a result.
 */
package com.lorrato.guide.module.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.frame.BaseActivity;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.util.MD5;
import com.lorrato.guide.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class EditIntroduceActivity extends BaseActivity {

    EditText mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_introduce);
        String value = getIntent().getStringExtra("value");
        mEditText = (EditText) findViewById(R.id.edit);
        initActionbar();
        // With a null or empty "value" the field keeps the layout's own initial content.
        if (!TextUtils.isEmpty(value)) {
            mEditText.setText(value);
        }
    }

    private void initActionbar() {
        TextView mEdit = (TextView) findViewById(R.id.ab_customer);
        mEdit.setText("保存");
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check and the post both use the trimmed text, so "  " does nothing and " hi
                // " is saved as "hi".
                if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                    postData(mEditText.getText().toString().trim());
                }
            }
        });
        ((TextView) findViewById(R.id.ab_title)).setText("自我描述");
        findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Signs username, token, nonce and self_introduction together, then drops the nonce before
     * sending. If hashing throws an IOException, the request goes out with no signature entry.
     */
    private void postData(final String data) {
        Map<String, String> params = new HashMap<>();
        Account account = LorratoApplication.account;
        params.put("username", account.username);
        params.put("token", account.token);
        params.put("nonce", account.nonce);
        params.put("self_introduction", data);

        try {
            params.put("signature", MD5.getSignatureByValue(params, ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
        params.remove("nonce");

        // No progress dialog is shown here, and onComplete is empty. A failure shows the
        // callback's message as a toast and leaves the screen open, so save can be pressed again.
        HttpRequests.getInstance().saveSidaoStatus(this, params, new HttpRequests.RequestCallBack() {
            @Override
            public void onSuccess(String json) {
                Utils.showToast(EditIntroduceActivity.this, "编辑成功");
                Intent intent = new Intent();
                // Returns the text exactly as sent, already trimmed, so the caller gets the saved
                // value without another fetch.
                intent.putExtra("self_introduction", data);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(String msg) {
                Utils.showToast(EditIntroduceActivity.this, msg);
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
