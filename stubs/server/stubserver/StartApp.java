// The README's start command: runs the app in its host (Robolectric) against the back-end stand-in
// with the data in stubs/data, from the launcher, as a person would, and prints each screen it reaches.
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrato.guide.R;
import com.lorrato.guide.module.activity.ActivityGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * Each round fills in the login form when the screen has the username field, or, on the guide
 * screen, moves to the last page and clicks the second child of every pager page that has exactly
 * two children; next() then starts whatever activity was launched. The walk ends, and the server
 * stops, once no activity starts. There are no assertions: the printed screen texts are the
 * output.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        BackendStub server = new BackendStub(new File("stubs/data")).start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity screen = show(Robolectric.buildActivity(ActivityGuide.class).setup().get());
        while (screen != null) {
            if (screen.findViewById(R.id.et_username) != null) {
                ((EditText) screen.findViewById(R.id.et_username)).setText("guide1");
                ((EditText) screen.findViewById(R.id.et_password)).setText("123456");
                screen.findViewById(R.id.tv_login).performClick();
            } else if (screen instanceof ActivityGuide) {
                ViewPager pager = screen.findViewById(R.id.activity_guide_viewpager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1); // swipe to the last page
                show(screen);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    ViewGroup page = (ViewGroup) pager.getChildAt(i);
                    if (page.getChildCount() == 2) page.getChildAt(1).performClick();
                }
            }
            screen = next();
        }
        server.stop();
    }

    /** Waits up to 5 s for the next screen the app starts, starts it and prints it. */
    private static Activity next() throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                return show(Robolectric.buildActivity(type, intent).setup().get());
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static Activity show(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
        return screen;
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
