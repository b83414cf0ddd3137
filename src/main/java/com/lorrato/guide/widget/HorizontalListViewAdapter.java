/*
 * Adapter for a horizontal strip of month numbers that highlights one selected index with a circle
 * background and white text. selectIndex starts at -1, so nothing is highlighted until
 * setSelectIndex or notifyDataSetChanged sets it. The overridden notifyDataSetChanged resets the
 * highlight to the first item on every call. setData swaps the list without refreshing the views.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrato.guide.R;

import java.util.List;

public class HorizontalListViewAdapter extends BaseAdapter {
    private List<Integer> months;
    private int selectIndex = -1;
    private LayoutInflater mInflater;

    private Context mContext;
    Bitmap iconBitmap;

    public HorizontalListViewAdapter(Context context, List<Integer> month){
        this.mContext = context;
        months =month;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(List<Integer> month){
        months =month;
    }

    @Override
    public int getCount() {
        return months.size();
    }

    @Override
    public Object getItem(int position) {
        // Zero-pads the month to two digits: 3 gives "03", and 10 gives "10" because the test is
        // greater than 9.
        return  months.get(position)>9?""+String.valueOf(months.get(position)):"0"+String.valueOf(months.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
            holder.mMonth=(TextView)convertView.findViewById(R.id.item_month);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        // Both branches set the selected state, background and text color, so a recycled view
        // never keeps another row's highlight.
        if (index == selectIndex){
            convertView.setSelected(true);
            holder.mMonth.setBackgroundResource(R.drawable.circle);
            holder.mMonth.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            convertView.setSelected(false);
            holder.mMonth.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.mMonth.setTextColor(mContext.getResources().getColor(R.color.text_color_main));
        }
        // Displays the plain number followed by a fixed suffix, unlike getItem's zero-padded form.
        holder.mMonth.setText(String.valueOf(months.get(index))+"月");
        return convertView;
    }

    /**
     * Each refresh forces index 0 as selected, so any selection set before this call is
     * overwritten.
     */
    public void notifyDataSetChanged() {
        setSelectIndex(0);
        super.notifyDataSetChanged();
    }

    public void setSelectIndex(int i) {
        // Changes only the stored index; no views are redrawn until the list refreshes.
        selectIndex = i;
    }

    public int getSelectIndex(){
        return selectIndex;
    }

    private static class ViewHolder {
        private TextView mMonth;
    }
}
