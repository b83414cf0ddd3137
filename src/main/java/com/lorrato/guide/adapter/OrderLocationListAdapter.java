/*
 * Shows each string with its position beside it, counted from 1, reusing the parent adapter's data
 * and count.
 */
package com.lorrato.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrato.guide.R;

import java.util.List;

/**
 * 订单详情里的行程地点, 按顺序编号显示.
 */
public class OrderLocationListAdapter extends OrderInforListAdapter {

    public OrderLocationListAdapter(Context context, List<String> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_location, parent, false);
        }
        TextView index = (TextView) convertView.findViewById(R.id.order_location_index);
        TextView content = (TextView) convertView.findViewById(R.id.order_location_content);
        // Numbering starts at 1: position 0 shows "1" and position 2 shows "3".
        index.setText("" + (position + 1));
        content.setText(datas.get(position));
        return convertView;
    }
}
