/*
 * Lets the user send product feedback text, with one optional picture. The picture comes from
 * ActivityChoosePic, and its returned url is kept in img1. On submit, the account fields, the
 * content and the optional image are signed and sent through HttpRequests.addFeedback. A success
 * clears the form for the next entry.
 */
package com.lorrato.guide.module.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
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

public class AdviceBackActivity extends BaseActivity {
	
	ImageView mAddImage,mRemoveImage;
	EditText mEditText;
	/**
	 * URL of the attached picture, or empty or null when nothing is attached; the submit and
	 * remove handlers read and reset it.
	 */
	String img1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice_back);
		initActionBar();
		TextView mCommit = (TextView) findViewById(R.id.commit);
		mEditText = (EditText) findViewById(R.id.advice_back);
		mAddImage = (ImageView) findViewById(R.id.add_image);
		mRemoveImage = (ImageView) findViewById(R.id.remove_image);
		
		mCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is refused before any request; the untrimmed text
				// is what gets sent.
				if(TextUtils.isEmpty(mEditText.getText().toString().trim())){
					Utils.showToast(AdviceBackActivity.this, "请输入内容");
					return;
				}
				Utils.showProgressDialog(AdviceBackActivity.this);
				Map<String,String> params = new HashMap<>();
				Account account = LorratoApplication.account;
				params.put("username", account.username);
				params.put("token",account.token);
				// The images key is added only when a picture is attached, so the signature covers
				// it only then.
				if (!TextUtils.isEmpty(img1)) {
					params.put("images", img1);
				}
				params.put("content", mEditText.getText().toString());
				// The nonce is put in just for signing and removed afterwards, so it is never
				// sent. If signing throws, the request goes out without a signature.
				params.put("nonce",account.nonce);
				try {
					params.put("signature", MD5.getSignatureByValue(params,""));
				} catch (IOException e) {
					e.printStackTrace();
				}
				params.remove("nonce");

				HttpRequests.getInstance().addFeedback(AdviceBackActivity.this, params, new HttpRequests.RequestCallBack() {
					@Override
					public void onSuccess(String json) {
						// Resets the image field, the preview and the text, so the same feedback
						// cannot be sent twice by accident.
						Utils.showToast(AdviceBackActivity.this, "提交成功");
						img1 = "";
						mAddImage.setImageResource(R.drawable.add_image);
						mRemoveImage.setVisibility(View.INVISIBLE);
						mEditText.setText("");
					}

					@Override
					public void onFailure(String msg) {

					}

					@Override
					public void onComplete() {
						Utils.dismissProgressDialog(AdviceBackActivity.this);
					}
				});
			}
		});
		
		mAddImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdviceBackActivity.this, ActivityChoosePic.class);
				// Request code 1111 must match the case in onActivityResult, where the chosen
				// picture is handled.
				startActivityForResult(intent, 1111);
			}
		});
		
		mRemoveImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				img1 = "";
				mAddImage.setImageResource(R.drawable.add_image);
				mRemoveImage.setVisibility(View.INVISIBLE);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1111:
			// Only RESULT_OK is handled; the picker returns the picture's address in the url
			// extra, which is both previewed and stored for the submit.
			if (resultCode == Activity.RESULT_OK) {
				String url = data.getExtras().getString("url");
				Glide.with(this).load(url).into(mAddImage);
				this.img1 = url;
				mRemoveImage.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	private void initActionBar() {
		findViewById(R.id.ab_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.ab_customer).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.ab_title)).setText("产品建议及问题反馈");
	}
}
