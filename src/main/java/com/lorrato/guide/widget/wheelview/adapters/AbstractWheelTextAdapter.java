/*
 * Base for wheel adapters whose rows show text. getItem builds a row view or reuses the one passed
 * in, finds the TextView in it, and fills that view from getItemText. The item resource decides
 * whether a plain centred TextView is made in code or a layout is inflated. The text resource
 * decides whether the row itself or a child found by id receives the text.
 */
package com.lorrato.guide.widget.wheelview.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items show a text: either a plain TextView, or a layout with the text in
 * the view named by setItemTextResource.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {
    /** The item is a TextView made here. */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
    /** No resource: the item layout itself is the text view. */
    protected static final int NO_RESOURCE = 0;

    /**
     * Kept only for building the default TextView rows.
     */
    protected Context context;
    /**
     * Created once from the context, for inflating layout rows.
     */
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }

    /**
     * An itemResource of -1 or 0 gives the built-in TextView row. An itemTextResource of 0 means
     * the row itself must be the TextView.
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /** The text shown for the item at index. */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes return null, and WheelView puts an invisible placeholder in their
        // place.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            // A passed-in row is reused as it is, so it must match the current resource settings.
            convertView = getView(itemResourceId, parent);
        }
        TextView textView = getTextView(convertView, itemTextResourceId);
        // If no TextView is found, for example in an inflated layout with text resource 0, the row
        // is returned without text.
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null item text is shown as an empty string.
            textView.setText(text == null ? "" : text);
        }
        return convertView;
    }

    private TextView getTextView(View view, int textResource) {
        // With no text id, only a row that is itself a TextView gets text. With an id, the view
        // under that id must be a TextView, or the cast throws a ClassCastException.
        if (textResource == NO_RESOURCE && view instanceof TextView) {
            return (TextView) view;
        } else if (textResource != NO_RESOURCE) {
            return (TextView) view.findViewById(textResource);
        }
        return null;
    }

    private View getView(int resource, ViewGroup parent) {
        // Both sentinel values give the built-in row. Any other value is inflated with the
        // parent's layout params but is not attached to the parent.
        if (resource == TEXT_VIEW_ITEM_RESOURCE || resource == NO_RESOURCE) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18);
            textView.setPadding(0, 12, 0, 12);
            return textView;
        }
        return inflater.inflate(resource, parent, false);
    }
}
