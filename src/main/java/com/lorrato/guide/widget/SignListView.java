package com.lorrato.guide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lorrato.guide.util.Utils;

public class SignListView extends ListView {
	private Context context;

	public SignListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SignListView(Context context) {
		super(context);
		this.context = context;
	}

	public SignListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Keeps the spec's mode and shrinks its size, not below 0. For example, if 120dp gives
		// 240px, AT_MOST 1600 becomes AT_MOST 1360.
		int px = Utils.convertDIP2PX(context, 120);
		// 高度减去120dp，留出空间用于显示其他内容
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - px),
				MeasureSpec.getMode(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
