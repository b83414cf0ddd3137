/*
 * Shows a non-cancelable dialog that tells the user how many free transfer chances remain this
 * month and asks for a referral code. The confirm button passes a non-blank code to the
 * TransferListener, and the close button dismisses the dialog. times is fixed in the constructor
 * and rendered in onCreate.
 */
package com.lorrato.guide.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.util.Utils;

public class TransferDialog extends Dialog {

	private Context context;
	/**
	 * Inserted into the message as it is, so a non-numeric string would also be shown.
	 */
	private String times;
	private TransferListener listener;

	public TransferDialog(Context context,String times) {
		super(context, false, (DialogInterface.OnCancelListener) null);
		this.times = times;
		this.context = context;
	}
	
	public void setListener(TransferListener listener){
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_dialog_transfer, null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setContentView(v);
		
		TextView client1 = (TextView) findViewById(R.id.client1);
		
		String client = times + "次免责转单机会";
		// The prefix 您本月还有 is five chars, so client starts at index 5. For times "3", client is
		// 3次免责转单机会, eight chars long, so the red span covers 5 to 13.
		SpannableStringBuilder spanble1 = new SpannableStringBuilder("您本月还有" + client + ",请填写新接单司导推荐码.");
		spanble1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_main)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置文字的颜色
		spanble1.setSpan(new ForegroundColorSpan(Color.parseColor("#ff3b30")), 5, client.length()+5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置文字的颜色
		spanble1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_main)), client.length()+5, spanble1.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置文字的颜色
		client1.setText(spanble1);
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		final EditText et = (EditText) findViewById(R.id.client2);
		findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input only shows a toast. Otherwise the untrimmed text
				// goes to the listener and the dialog stays open, so the caller decides when to
				// dismiss it.
				if(TextUtils.isEmpty(et.getText().toString().trim())){
					Utils.showToast(getContext(), "请输入推荐码");
				}else{
					if(listener!=null){
						listener.onTransfer(et.getText().toString());
					}
				}
				
			}
		});
	}
	
	public interface TransferListener{
		void onTransfer(String code);
	}


}
