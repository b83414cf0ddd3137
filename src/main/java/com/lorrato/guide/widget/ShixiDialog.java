/*
 * Shows a non-cancelable dialog with a close button and a message that highlights three segments
 * in the main colour. The whole view is built in onCreate, so nothing exists until show() is
 * called.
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

public class ShixiDialog extends Dialog{
	private Context context;
	String client;
	
	public ShixiDialog(Context context) {
		// Passing false means the back key and outside touches don't cancel the dialog; only the
		// close button dismisses it.
		super(context, false, (DialogInterface.OnCancelListener) null);
		this.context = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_dialog_shixi, null);
		// Must run before setContentView, because the window rejects feature requests once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setContentView(v);
		TextView client3 = (TextView) v.findViewById(R.id.client3);
		client3.setText("在接单-限时单-奖励订单中进行查看,");
		SpannableStringBuilder builder = new SpannableStringBuilder(client3.getText().toString());
				//ForegroundColorSpan为文字前景色
				ForegroundColorSpan redSpan1 = new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color));
				ForegroundColorSpan redSpan2= new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color));
				ForegroundColorSpan redSpan3= new ForegroundColorSpan(getContext().getResources().getColor(R.color.main_color));
				// 高亮 "接单"、"限时单"、"奖励订单"
				builder.setSpan(redSpan1, 1, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(redSpan2, 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				builder.setSpan(redSpan3, 8, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				client3.setText(builder);
		v.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
	}

}
