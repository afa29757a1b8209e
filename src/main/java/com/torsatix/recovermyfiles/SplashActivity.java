/*
 * Launch screen with no layout of its own: each creation starts AdsFlagTask, which decides where
 * the app goes, so reopening it, as the error screen's try again does, fetches the flag afresh.
 */
package com.torsatix.recovermyfiles;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: fetches the ads flag, which then shows the error screen, the consent dialog or
 * StartAppActivity. It stays open, since the consent dialog needs a live activity.
 */
public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AdsFlagTask(this, true).execute();
    }
}
