/*
 * Binds a list of maps to rows of two EditText fields and writes each edit straight back into the
 * map of the row being shown. Each inflated row gets one ViewHolder and two watchers. The watchers
 * read the row's current position from the holder, so a recycled row edits whichever map it was
 * last bound to. getView must clear that position while it fills the fields, because the watchers
 * fire on setText too.
 */
package com.lorrato.guide.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.lorrato.guide.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of two fields, a name and a phone, each row editing the "nameKey" and "phoneKey" values of
 * its map in the given list as the person types.
 */
public class ListEditorAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * The caller's own list: edits are put into its maps in place.
     */
    private final List<Map<String, String>> mData;

    public ListEditorAdapter(Context context, List<Map<String, String>> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_editor, parent, false);
            holder = new ViewHolder();
            holder.name = (EditText) convertView.findViewById(R.id.editor_name);
            holder.phone = (EditText) convertView.findViewById(R.id.editor_phone);
            // Watchers are added only when a row is first inflated, so recycling never stacks
            // extra watchers on a field.
            holder.name.addTextChangedListener(new FieldWatcher(holder, "nameKey"));
            holder.phone.addTextChangedListener(new FieldWatcher(holder, "phoneKey"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // No position while the texts are filled in, so refilling a recycled row writes nothing
        // back; from then on the watchers edit this row's map.
        holder.position = -1;
        Map<String, String> item = mData.get(position);
        holder.name.setText(item.get("nameKey"));
        holder.phone.setText(item.get("phoneKey"));
        // Set only after both setText calls, so the watcher writes caused by filling the row are
        // skipped.
        holder.position = position;
        return convertView;
    }

    static class ViewHolder {
        EditText name;
        EditText phone;
        /**
         * -1 means the row is not bound, and the watchers write nothing.
         */
        int position = -1;
    }

    private class FieldWatcher implements TextWatcher {
        private final ViewHolder holder;
        private final String key;

        FieldWatcher(ViewHolder holder, String key) {
            this.holder = holder;
            this.key = key;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Positions outside the list are ignored, for example when the list has shrunk since
            // the row was bound.
            if (holder.position >= 0 && holder.position < mData.size()) {
                mData.get(holder.position).put(key, s.toString());
            }
        }
    }
}
