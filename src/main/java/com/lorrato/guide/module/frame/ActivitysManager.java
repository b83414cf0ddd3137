package com.lorrato.guide.module.frame;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens of a multi-step flow (log in, sign up) so the last step can close them all.
 */
public class ActivitysManager {

    private static ActivitysManager mInstance;
    private final List<Activity> mStepActivities = new ArrayList<>();

    public static synchronized ActivitysManager getInstance() {
        if (mInstance == null) {
            mInstance = new ActivitysManager();
        }
        return mInstance;
    }

    public void addStepActivity(Activity activity) {
        mStepActivities.add(activity);
    }

    public void finishStepActivity(Activity activity) {
        mStepActivities.remove(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(mStepActivities)) {
            activity.finish();
        }
        mStepActivities.clear();
    }
}
