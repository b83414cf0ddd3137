package com.lorrato.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrato.guide.model.Account;
import com.lorrato.guide.module.frame.LorratoApplication;
import com.lorrato.guide.net.HttpRequests;
import com.lorrato.guide.net.HttpRequestsNet;
import com.lorrato.guide.user.UserStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.BackendStub;

/**
 * Base of the app's tests: the back-end stand-in answers from src/test/resources/data (and from
 * what a test puts with server.answer); helpers wait for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStub server;

    @Before
    public void startServer() throws Exception {
        server = new BackendStub(new File("src/test/resources/data")).start(0);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Each test gets new HTTP clients: replies still pending for this one can't hold the next one's connections.
        HttpRequests.getInstance().cancelAllRequest(true);
        HttpRequestsNet.getInstance().getAsyncHttpClient().cancelAllRequests(true);
        for (Class<?> type : new Class<?>[]{HttpRequests.class, HttpRequestsNet.class}) {
            Field instance = type.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the request to the path, then for its answer to land. */
    protected BackendStub.Request waitForRequest(String path) {
        waitFor(() -> server.last(path) != null);
        settle();
        return server.last(path);
    }

    /** How many requests the server has had for the path. */
    protected long count(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /** Waits for a request to the path after the first `seen` ones, then for its answer. */
    protected BackendStub.Request waitForAnother(String path, int seen) {
        waitFor(() -> count(path) > seen);
        settle();
        return server.last(path);
    }

    /** Lets pending replies land: a short while of real and looper time. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A saved, logged-in account, as after a log-in. */
    protected static Account logIn() {
        Account account = new Account();
        account.uid = "42";
        account.userId = "42";
        account.username = "guide1";
        account.token = "tok42";
        account.nonce = "n1";
        account.guide_auth = "1";
        account.reg_step = "100";
        account.guide_role = "1";
        account.is_practical = "1";
        account.is_selfrun = "0";
        account.bidding_country_show = "0";
        UserStore.saveUserInfo(account);
        LorratoApplication.account = account;
        return account;
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The next screen the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits until the app starts the given screen and returns its Intent. */
    protected static Intent waitForStart(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = nextStarted()) != null; ) {
                if (i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the positive button of the latest alert dialog. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
