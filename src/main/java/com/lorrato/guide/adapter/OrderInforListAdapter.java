/*
 * Binds a list of strings to list rows, one TextView per row, reusing recycled rows. Subclasses
 * change only the row layout and binding in getView, sharing the context and data fields and the
 * count.
 */
package com.lorrato.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrato.guide.R;

import java.util.List;

/**
 * 订单详情里的文字列表(费用、规则、服务标准), 一行一条.
 */
public class OrderInforListAdapter extends BaseAdapter {

    protected Context context;
    protected List<String> datas;

    public OrderInforListAdapter(Context context, List<String> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before the data arrives.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since rows have no ids of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is none to recycle; the parent supplies layout
        // parameters, but the row isn't attached here because the list attaches it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_infor, parent, false);
        }
        TextView content = (TextView) convertView.findViewById(R.id.order_infor_content);
        content.setText(datas.get(position));
        return convertView;
    }
}
