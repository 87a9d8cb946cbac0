/*
 * Drives the app's start under Robolectric and prints what each screen shows instead of asserting
 * anything. run walks from the splash to the privacy policy, then through the screen reached after
 * accepting, to the one after it, and hands each activity to show. show lists the activity's
 * fragments, visible texts and visible drawer items. It relies on BACKEND, launch, nextStarted,
 * click, pumpUntil and texts from AppTestBase.
 */
package com.jalrafen.coffee_automatization;

import android.app.Activity;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.jalrafen.coffee_automatization.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, as a user sees it: `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the stand-in backend, launches SplashActivity under Robolectric, accepts the agreement and prints each
 * screen it reaches.
 */
public class StartApp extends AppTestBase {
    @Test
    public void run() throws Exception {
        System.out.println("stand-in backend: " + BACKEND.baseUrl());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(splash);
        // The intent the splash started becomes the next activity, so each step only works if the
        // step before it started exactly the screen expected here.
        Activity policy = launch(nextStarted());
        show(policy);
        System.out.println("  -> pressing " + policy.getString(R.string.privacy_policy_accept));
        click(policy, R.id.buttonAccept);
        // Accepting starts another screen, which in turn starts the one that is waited on below.
        show(launch(nextStarted()));
        Activity next = launch(nextStarted());
        // Waits until the backend has had at least one request and the screen shows some text, so
        // the printout reflects loaded data rather than an empty layout.
        pumpUntil(() -> BACKEND.calls.size() > 0 && !texts(next.getWindow().getDecorView()).isEmpty());
        // Gives work still in flight another half second before the final printout.
        Thread.sleep(500);
        show(next);
    }

    private static void show(Activity activity) {
        pumpUntil(() -> true);
        System.out.println("== " + activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("   fragment: " + f.getClass().getSimpleName());
            }
        }
        System.out.println("   texts: " + texts(activity.getWindow().getDecorView()));
        // This is null on screens without a drawer, so the drawer line is printed only where a
        // drawer exists.
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        if (nav != null) {
            StringBuilder items = new StringBuilder();
            Menu menu = nav.getMenu();
            // Hidden items are skipped, so the line lists what a user would actually see in the
            // drawer.
            for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) items.append(menu.getItem(i).getTitle()).append("; ");
            System.out.println("   drawer: " + items);
        }
    }
}
