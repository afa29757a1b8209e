/*
 * Follows the app from its launcher intent, screen by screen: each started intent is built into an
 * activity, and the loop waits for that screen to start another one. It then prints the screen's
 * visible text and any dialog still showing. The walk ends when a screen starts nothing within
 * about 5 s or starts an intent that names no component.
 */
package com.torsatix.recovermyfiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import stubs.RemoteTextServer;

/**
 * The start (not a test; surefire's default includes skip it): does the host's part and no more.
 * Starts the stand-in server with the ads flag file (-Dflag.file, stubs/enableads.txt by default),
 * launches the manifest's launcher activity, starts each activity that the app starts in turn, lets
 * its looper and background tasks run for up to 5 s, and prints each screen it reaches. It clicks
 * nothing. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A relative flag.file path resolves against the working directory, which is the project
        // root under Maven.
        RemoteTextServer.start(new File(System.getProperty("flag.file", "stubs/enableads.txt")));
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Chooser and other implicit intents have no component, so they end the walk rather than
        // failing in Class.forName.
        while (next != null && next.getComponent() != null) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(screen, next).setup().get();
            next = null;
            // Each round sleeps 100 ms of real time for background threads and advances the looper
            // clock by 100 ms for delayed posts; 50 rounds give about 5 s.
            for (int i = 0; i < 50 && next == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Read from the application's shadow, so starts made through any context are
                // caught.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            System.out.println("== " + screen.getSimpleName());
            print(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("-- dialog");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void print(View view) {
        // Buttons are TextViews too, so their labels print; empty or hidden text is skipped, and
        // other leaf views print nothing.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
