/*
 * Holds the observer list for WheelViewAdapter implementations and passes change and invalidate
 * events on to the observers. Subclasses call the notify methods after changing their items. The
 * list is created on first registration, so both notify methods do nothing before that.
 */
package com.lorrato.guide.widget.wheelview.adapters;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the wheels that show this adapter and tells them when its items change.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {
    private List<DataSetObserver> observers;

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    public void notifyDataChangedEvent() {
        if (observers != null) {
            // A copy is walked, so an observer may unregister itself while it is being notified.
            for (DataSetObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }
    }

    public void notifyDataInvalidatedEvent() {
        if (observers != null) {
            for (DataSetObserver observer : new ArrayList<>(observers)) {
                observer.onInvalidated();
            }
        }
    }
}
