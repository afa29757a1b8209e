/*
 * Fetches a remote text flag off the main thread and, back on the UI thread, picks the next screen
 * from it. A readable "true" is stored under ads_status and hands control to
 * ConsentManager.requestConsent. Any other readable text stores false and opens StartAppActivity
 * only when launchAfter is set. A bad URL or failed read opens WebErrorActivity and stores
 * nothing. readStoredStatus reads the flag back later.
 */
package com.torsatix.recovermyfiles;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class AdsFlagTask extends AsyncTask<String, String, String> {

    boolean adsEnabled;
    Context context;
    ConsentManager consentManager;
    /**
     * Forwarded to requestConsent, or used here directly, to decide whether StartAppActivity opens
     * once the flag is known.
     */
    boolean launchAfter = false;
    private SharedPreferences prefs;
    private String statusKey = "ads_status";
    private Boolean enabledValue = true;
    private Boolean disabledValue = false;

    AdsFlagTask(Context context, boolean launchAfter) {
        this.context = context;
        consentManager = new ConsentManager(context);
        this.launchAfter = launchAfter;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void saveEnabled() {
        prefs.edit().putBoolean(statusKey, enabledValue).apply();
    }

    private void saveDisabled() {
        prefs.edit().putBoolean(statusKey, disabledValue).apply();
    }

    // Reads the remote ads flag; "error1"/"error2" mark a bad URL or a failed read.
    @Override
    protected String doInBackground(String... strings) {
        // Lines are joined with no separator, so a body of "true" followed by a newline still
        // yields exactly "true".
        StringBuilder response = new StringBuilder();
        try {
            URL url = new URL("https://www.apps.example/apps/developer/app/enableads.txt");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
        } catch (MalformedURLException e) {
            return "error1";
        } catch (IOException e) {
            return "error2";
        }
        return response.toString();
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // parseBoolean is true only for "true" in any letter case, so "TRUE" enables ads. "yes", "
        // true" and both error markers all give false.
        adsEnabled = Boolean.parseBoolean(response);
        if (response.equals("error1") || response.equals("error2")) {
            context.startActivity(new Intent(context, WebErrorActivity.class));
        } else if (adsEnabled) {
            saveEnabled();
            consentManager.requestConsent(launchAfter);
        } else {
            saveDisabled();
            if (launchAfter) {
                context.startActivity(new Intent(context, StartAppActivity.class));
            }
        }
    }

    boolean readStoredStatus() {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to enabled when the flag has never been saved, for example before the first
        // successful fetch.
        return prefs.getBoolean(statusKey, enabledValue);
    }

}
