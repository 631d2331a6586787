package com.jalralor.skel.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalralor.skel.event.EventBusUtils;
import com.jalralor.skel.utils.Constants;
import com.jalralor.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the app's activities: registers the activity on the event bus for its whole life. The
 * activity stack and the lifecycle hooks are kept for every activity of the app, BaseActivity or
 * not, by {@link ActivityStackControlUtil}, which {@link App} registers.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Hooks run in the order their tags were first registered; a hook replaced under the same tag
     * keeps its tag's place.
     */
    private static final Map<String, LifeCycleHook> sLifeCycleHooks =
            new LinkedHashMap<String, LifeCycleHook>();

    /**
     * A hook registered again under the same tag replaces the earlier one.
     */
    public static void registerLifeCycleHook(String tag, LifeCycleHook hook) {
        synchronized (sLifeCycleHooks) {
            sLifeCycleHooks.put(tag, hook);
        }
    }

    /**
     * Hooks get a copy, so a hook may register another hook while being called.
     */
    private static List<LifeCycleHook> getLifeCycleHooks() {
        synchronized (sLifeCycleHooks) {
            return new ArrayList<LifeCycleHook>(sLifeCycleHooks.values());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only on destroy, so a paused or stopped activity still gets events.
        EventBusUtils.unregister(this);
    }

    public interface LifeCycleHook {
        void onPause(Activity activity);

        void onResume(Activity activity);
    }

    /**
     * Keeps the app's live activities, the most recently resumed last, and calls the lifecycle
     * hooks on each activity's pause and resume.
     */
    public static class ActivityStackControlUtil implements Application.ActivityLifecycleCallbacks {

        /**
         * Guarded by its own monitor; callers iterate copies taken by snapshot.
         */
        private static final List<Activity> sActivityStack = new ArrayList<Activity>();

        /**
         * Finishes every live activity except {@code keep}.
         */
        public static void finishAllActivityWithout(Activity keep) {
            // Iterates a copy, so removals from the stack during finishing do not affect the loop.
            for (Activity activity : snapshot()) {
                if (activity != keep) {
                    activity.finish();
                }
            }
        }

        /**
         * The activity in front: the most recently resumed one that is not finishing, or null
         * when there is none.
         */
        static Activity getCurrentActivity() {
            List<Activity> activities = snapshot();
            for (int i = activities.size() - 1; i >= 0; i--) {
                // A finishing activity is skipped here but stays listed until onActivityDestroyed.
                if (!activities.get(i).isFinishing()) {
                    return activities.get(i);
                }
            }
            return null;
        }

        private static List<Activity> snapshot() {
            synchronized (sActivityStack) {
                return new ArrayList<Activity>(sActivityStack);
            }
        }

        private static void moveToTop(Activity activity) {
            synchronized (sActivityStack) {
                // Remove then add keeps each activity once, at the end; an activity not yet listed
                // is just added.
                sActivityStack.remove(activity);
                sActivityStack.add(activity);
            }
        }

        private static void lifeCycleLog(Activity activity, String event) {
            // The hash code tells apart instances of the same class in the log.
            Logger.d(Constants.LIFECYCLE_TAG, "%s@0x%x %s", activity.getClass().getSimpleName(),
                    activity.hashCode(), event);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            lifeCycleLog(activity, "onCreate");
            // Listed from creation, so an activity counts as current even before its first resume.
            moveToTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            lifeCycleLog(activity, "onResume");
            // Moved to the end before the hooks run, so getCurrentActivity called inside a hook
            // returns this activity.
            moveToTop(activity);
            for (LifeCycleHook hook : getLifeCycleHooks()) {
                hook.onResume(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            lifeCycleLog(activity, "onPause");
            // Pause leaves the order alone; the paused activity stays current until another one
            // resumes.
            for (LifeCycleHook hook : getLifeCycleHooks()) {
                hook.onPause(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            lifeCycleLog(activity, "onDestroy");
            synchronized (sActivityStack) {
                // Only destroy removes an activity; stopped ones stay listed.
                sActivityStack.remove(activity);
            }
        }
    }
}
