/*
 * Drives SplashActivity, the consent dialog and StartAppActivity against RemoteTextServer, which
 * serves a temporary flag file that each test fills before launching. Background work of every
 * AsyncTask runs inline, so a test only needs to drain the main looper before it checks the stored
 * ads_status, the latest dialog and the next started screen. Consent answers go through
 * ConsentManager and the stub ConsentInformation, both backed by preferences that persist within a
 * test.
 */
package com.torsatix.recovermyfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import stubs.RemoteTextServer;

/** Jobs 1 to 5, 7 and 8: the ads flag, the consent flow and the config check, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Its contents are what the server answers for the ads flag; open rewrites it before every
     * launch.
     */
    private File flag;

    @Before
    public void startServer() throws Exception {
        // Runs doInBackground on the calling thread, so a fetch finishes inside setupActivity; the
        // result still reaches the activity through the main looper, hence the idle in open.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        flag = File.createTempFile("enableads", ".txt");
        flag.deleteOnExit();
        // Started fresh for each test; the failed-fetch test stops it early, so stopServer then
        // stops it a second time.
        RemoteTextServer.start(flag);
    }

    @After
    public void stopServer() {
        RemoteTextServer.stop();
    }

    private <T extends Activity> T open(Class<T> activityClass, String flagText) throws Exception {
        // Written before the activity exists, because both screens fetch the flag while they are
        // being created.
        Files.write(flag.toPath(), flagText.getBytes());
        T activity = Robolectric.setupActivity(activityClass);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Pops the intent, so each call consumes one start; null means nothing was started.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Defaults to false, so true can only come from a stored value; the flag-false test reads with
     * a default of true for the same reason.
     */
    private static boolean adsStatus() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("ads_status", false);
    }

    @Test
    public void flagTrueStoresItAndAsksForConsent() throws Exception {
        // Upper case and a trailing newline still count as true.
        SplashActivity splash = open(SplashActivity.class, "TRUE\n");
        assertTrue(adsStatus());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(next(splash));
    }

    @Test
    public void flagFalseStoresItAndOpensTheStartScreen() throws Exception {
        SplashActivity splash = open(SplashActivity.class, "false");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("ads_status", true));
        assertEquals(StartAppActivity.class.getName(), next(splash));
    }

    @Test
    public void failedConsentUpdateStillOpensTheStartScreen() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network the stub's consent update fails, and the app goes on to the start
        // screen without asking.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = open(SplashActivity.class, "true");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(StartAppActivity.class.getName(), next(splash));
    }

    @Test
    public void failedFetchOpensTheErrorScreenWhoseTryAgainGoesBack() throws Exception {
        // With the server down the flag fetch fails, which routes the app to WebErrorActivity.
        RemoteTextServer.stop();
        SplashActivity splash = open(SplashActivity.class, "true");
        assertEquals(WebErrorActivity.class.getName(), next(splash));

        // Robolectric records started intents without launching them, so the error screen is built
        // here by hand.
        WebErrorActivity error = Robolectric.setupActivity(WebErrorActivity.class);
        error.findViewById(R.id.tryagain).performClick();
        assertEquals(SplashActivity.class.getName(), next(error));
        assertTrue(error.isFinishing());
    }

    @Test
    public void consentAnswersAreStoredAndShapeAdRequests() throws Exception {
        // Built on the application, it reads the same stored answers as the app's own
        // ConsentManager, so it sees each choice made through the dialog.
        ConsentManager consentManager = new ConsentManager(RuntimeEnvironment.getApplication());
        SplashActivity splash = open(SplashActivity.class, "true");
        // Before any answer no AdMob extras are attached, so the request is personalized by
        // default.
        assertNull(consentManager.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_eu_consent_no).performClick();
        assertTrue(consentManager.readNonPersonalized());
        // npa set to "1" is AdMob's request for non-personalized ads.
        assertEquals("1", consentManager.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals(StartAppActivity.class.getName(), next(splash));

        // The false variant, unlike the one in settings, goes on to the start screen after an
        // answer; here it switches the choice back to personalized.
        new ConsentManager(splash).showConsentDialog(false);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_eu_consent_yes).performClick();
        assertFalse(consentManager.readNonPersonalized());
        assertNull(consentManager.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(StartAppActivity.class.getName(), next(splash));
    }

    @Test
    public void learnMoreShowsThePrivacyPolicy() throws Exception {
        open(SplashActivity.class, "true");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_eu_learn_more).performClick();
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy Policy", shadowOf(policy).getTitle());
        ViewGroup links = (ViewGroup) ((ViewGroup) shadowOf(policy).getView()).getChildAt(0);
        assertEquals("https://www.apps.example/apps_privacy_policy.html",
                ((TextView) links.getChildAt(0)).getUrls()[0].getURL());
    }

    @Test
    public void aChosenStatusSkipsTheDialog() throws Exception {
        // Stored through the stub before launch, so the consent update returns NON_PERSONALIZED
        // and no dialog is needed.
        ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        SplashActivity splash = open(SplashActivity.class, "true");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(new ConsentManager(splash).readNonPersonalized());
        assertEquals(StartAppActivity.class.getName(), next(splash));
    }

    @Test
    public void startScreenRefreshesTheFlagAndShowsTheRefusedConfigCheck() throws Exception {
        // Opened directly, the start screen fetches the flag itself and stores false; it starts
        // nothing and instead shows the error intro, hides Scan and offers tryAgain.
        StartAppActivity start = open(StartAppActivity.class, "false");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(start).getBoolean("ads_status", true));
        assertNull(next(start));
        assertTrue(((TextView) start.findViewById(R.id.intro)).getText().toString().startsWith("Something went wrong"));
        assertEquals(View.GONE, start.findViewById(R.id.Scan).getVisibility());
        assertEquals(View.VISIBLE, start.findViewById(R.id.tryAgain).getVisibility());
    }
}
