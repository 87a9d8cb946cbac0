/*
 * Application subclass that keeps a process-wide instance, starts the SDKs the app uses and
 * follows foreground and background transitions. The constructor stores the instance so static
 * callers such as AnalyticsTracker can reach getTracker() through getInstance(). onCreate sets up
 * Branch, a lifecycle helper that starts an AWS analytics session on foreground and stops it off
 * the main thread on background, Firebase and the notification channel. The Google Analytics
 * tracker is created lazily on first request and then cached.
 */
package com.jalrafen.coffee_automatization;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.amazonaws.AmazonClientException;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.jalrafen.coffee_automatization.analytics.AbstractApplicationLifeCycleHelper;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.notification.NotificationUtil;

import io.branch.referral.Branch;
import io.branch.referral.BranchApp;

import java.util.HashMap;

public class ApplicationClass extends BranchApp {

  /**
   * Static flag so that repeated initializeFirebase calls skip setup after it has run; it becomes
   * true only after a non-empty API key was found.
   */
  public static boolean initialized = false;

  public enum TrackerName {
    APP_TRACKER, // Tracker used only in this app.
  }

  private static ApplicationClass instance;

  /**
   * Caches trackers by name; only APP_TRACKER is stored, and access goes through the synchronized
   * getTracker.
   */
  private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

  private AbstractApplicationLifeCycleHelper applicationLifeCycleHelper;

  public ApplicationClass() {
    // Set in the constructor, so getInstance() returns this object before onCreate runs.
    instance = this;
  }

  public static ApplicationClass getInstance() {
    return instance;
  }

  public static void initializeFirebase(Context context) {

    String AppId = AppConfigData.Keys.getFirebaseGoogleAppId(context);
    String gcmId = AppConfigData.Keys.getFirebaseGcmSenderId(context);
    String key = AppConfigData.Keys.getFirebaseApiKey(context);

    // An empty API key skips initialization and leaves initialized false, so a later call tries
    // again.
    if (!TextUtils.isEmpty(key) && !initialized) {

      FirebaseOptions options =
          new FirebaseOptions.Builder()
              .setApiKey(key) // Required for Analytics.
              .setApplicationId(AppId) // Required for Analytics.
              .setGcmSenderId(gcmId)
              .build();

      FirebaseApp.initializeApp(context, options);
      initialized = true;
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Branch object initialization
    Branch.getAutoInstance(this);

    // Handle application life cycle
    applicationLifeCycleHelper =
        new AbstractApplicationLifeCycleHelper(this) {

          @Override
          protected void applicationEnteredForeground() {
            AnalyticsAWS.startSession(ApplicationClass.getInstance());
          }

          @Override
          protected void applicationEnteredBackground() {
            // Stopping the session runs in an AsyncTask, off the main thread; an
            // AmazonClientException is only printed, so a failed stop does not crash the app.
            new AsyncTask<Void, Void, Void>() {
              @Override
              protected Void doInBackground(Void... params) {
                try {
                  AnalyticsAWS.stopSession(instance);
                } catch (AmazonClientException e) {
                  e.printStackTrace();
                }
                return null;
              }
            }.execute();
          }
        };

    // Register the callback to handle application life cycle.
    registerActivityLifecycleCallbacks(applicationLifeCycleHelper);

    // Initialize the Firebase analytics
    initializeFirebase(this);

    NotificationUtil.createNotificationChannel(this);
  }

  /**
   * Gets the default {@link Tracker} for this application.
   *
   * @return tracker, or null if no analytics key is configured
   */
  synchronized Tracker getTracker() {

    // A tracker is built only when none is cached and a Google Analytics key is configured; with
    // no cache and no key it returns null. After the first build the cached tracker is returned,
    // even if the key later changes.
    if (!mTrackers.containsKey(TrackerName.APP_TRACKER)
        && !TextUtils.isEmpty(AppConfigData.Keys.getGoogleAnalyticsKey(this.getBaseContext()))) {
      // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

      //load google analytics id
      Tracker t = analytics.newTracker(AppConfigData.Keys.getGoogleAnalyticsKey(this.getBaseContext()));

      mTrackers.put(TrackerName.APP_TRACKER, t);
    } else
    if (!mTrackers.containsKey(TrackerName.APP_TRACKER)) {

      return null;
    }
    return mTrackers.get(TrackerName.APP_TRACKER);
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be loaded
    // by the time the SDKs are set up.
    MultiDex.install(this);
  }

  // Override onTrimMemory method to handle when application in background
  @Override
  public void onTrimMemory(int level) {
    // Relies on applicationLifeCycleHelper having been created in onCreate; the helper sees the
    // level before the superclass handling runs.
    applicationLifeCycleHelper.handleOnTrimMemory(level);
    super.onTrimMemory(level);
  }
}
