package com.lorrato.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrato.guide.model.MTTransferJJModel;

import java.util.ArrayList;
import java.util.List;

import com.bigkoo.pickerview.lib.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;

/**
 * What a person does across the sell-rides screens: opening a picker screen for a result and
 * coming back with it, typing, tapping rows, the date pickers and the soft keyboard.
 */
final class SellFlows {

    private SellFlows() {
    }

    /** The screen the parent opened for a result, started with the parent's intent. */
    static <T extends Activity> T opened(Activity parent, Class<T> screen) {
        for (ShadowActivity.IntentForResult next; (next = shadowOf(parent).getNextStartedActivityForResult()) != null; ) {
            if (next.intent.getComponent().getClassName().equals(screen.getName())) {
                return Robolectric.buildActivity(screen, next.intent).setup().get();
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not opened");
    }

    /** The picker screen has finished: its result goes back to the screen that opened it. */
    static void back(Activity parent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a search field and presses the keyboard's search key. */
    static void search(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a list at the position (header rows counted). */
    static void tapRow(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view showing the text, anywhere on the screen (pickers laid over it included). */
    static void tapText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on screen", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The wheels now shown on the screen (a picker laid over it included), in order. */
    static List<WheelView> wheels(Activity activity) {
        List<WheelView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View view, List<WheelView> found) {
        if (view instanceof WheelView && view.isShown()) {
            found.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Drags a wheel up by so many rows (far enough stops at its last row). */
    static void dragUp(View wheel, int pixels) {
        long t = System.currentTimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400 - pixels / 2f, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400 - pixels, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The date popup now shown; confirms what its wheels show. */
    static void confirmDatePopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int fullHeight;

    /** The soft keyboard opens (the window's visible part shrinks) or closes again. */
    static void keyboard(Activity activity, boolean shown) {
        if (shown) {
            fullHeight = ShadowDisplay.getDefaultDisplay().getHeight();
        }
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(shown ? fullHeight - 300 : fullHeight);
        activity.getWindow().getDecorView().requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a sale price as a person does: the keyboard opens, the price is typed, it closes. */
    static void enterPrice(Activity activity, String price) {
        keyboard(activity, true);
        AppTest.type(activity, R.id.real_price, price);
        keyboard(activity, false);
    }

    static void assertShows(Activity activity, int id, String expected) {
        assertEquals(expected, ((TextView) activity.findViewById(id)).getText().toString());
    }

    /** A pick-up as the transfer screen hands it on. */
    static MTTransferJJModel pickUp() {
        MTTransferJJModel trip = new MTTransferJJModel();
        trip.flyType = "1";
        trip.flyNumber = "CA925";
        trip.flyFromTo = "北京-东京";
        trip.flyDate = "2030-05-01 13:00:00";
        trip.carDate = "2030-05-01 13:00:00";
        trip.airport = "NRT";
        trip.songAddress = "东京新宿1-1";
        trip.placeDescription = "新宿酒店";
        return trip;
    }
}
