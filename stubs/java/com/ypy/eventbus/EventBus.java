// Stand-in for the com.ypy EventBus library (not served): delivers each posted event on the main
// thread to every registered subscriber's onEventMainThread method whose parameter takes its type.
// A subscriber that throws is logged, and delivery goes on to the others.
package com.ypy.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A second register of the same object is ignored, and objects without an onEventMainThread method
 * are accepted, where EventBus 2 throws EventBusException in both cases; onEvent,
 * onEventBackgroundThread and onEventAsync handlers are never called.
 */
public class EventBus {

    private static final EventBus sDefault = new EventBus();
    private final List<Object> mSubscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return sDefault;
    }

    public synchronized void register(Object subscriber) {
        if (!mSubscribers.contains(subscriber)) mSubscribers.add(subscriber);
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return mSubscribers.contains(subscriber);
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        List<Object> subscribers;
        synchronized (this) {
            subscribers = new ArrayList<>(mSubscribers);
        }
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.getName().equals("onEventMainThread") && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Log.e("EventBus", "Could not deliver " + event + " to " + subscriber, e.getCause());
                    }
                }
            }
        }
    }
}
