package com.jalrafen.coffee_automatization.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Bundle;

/**
 * Tells when the app as a whole comes to the foreground (an activity starts while the app was in
 * the background) and when it leaves it (the system reports the UI hidden through onTrimMemory,
 * which the Application forwards to handleOnTrimMemory). Rotations and moves between the app's
 * own activities are not reported.
 */
public abstract class AbstractApplicationLifeCycleHelper implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    private boolean inForeground;

    public AbstractApplicationLifeCycleHelper(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    protected abstract void applicationEnteredForeground();

    protected abstract void applicationEnteredBackground();

    public void handleOnTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && inForeground) {
            inForeground = false;
            applicationEnteredBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!inForeground) {
            inForeground = true;
            applicationEnteredForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
