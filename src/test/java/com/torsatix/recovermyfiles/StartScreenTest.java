/*
 * Tests StartAppActivity's offline dialog, cards, store and share buttons, menu and restart, and
 * the consent button in SettingsActivity. start() stores the ads flag and freezes all AsyncTasks,
 * so only the stored flag decides how the screen behaves. Started intents are read one at a time,
 * chooser wrappers are opened to reach their inner intent, and tap sends real touches so that a
 * covering view can intercept them.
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
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

/** Jobs 6 and 9 to 12: the start screen and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * Given the ads flag that the start screen should read from preferences.
     */
    private static StartAppActivity start(boolean ads) {
        // The ads flag and config fetches stay pending: LaunchTest covers them.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // Written before setupActivity so onCreate reads it; commit finishes the write before
        // returning.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ads_status", ads).commit();
        return Robolectric.setupActivity(StartAppActivity.class);
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> target, Activity activity) {
        assertEquals(target.getName(), next(activity).getComponent().getClassName());
    }

    private static void assertOpensRestoredFolder(Activity activity) {
        // The started intent is a chooser, and the GET_CONTENT request sits inside it under
        // EXTRA_INTENT.
        Intent content = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertTrue(content.getDataString().endsWith("/Restored Images"));
    }

    /**
     * Unlike performClick, a touch at the view's centre goes through the decor view, so a view
     * lying on top, such as loadingView, gets it first. For a view at (0, 200) sized 100 by 50 the
     * touch lands at (50, 225).
     */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // The click from ACTION_UP is posted, so the looper must run before anything opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineDialogCannotBeCancelledAndRetriesOrQuits() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network makes the start screen raise its Network dialog on create.
        shadowOf(cm).setActiveNetworkInfo(null);
        StartAppActivity start = Robolectric.setupActivity(StartAppActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network", shadowOf(dialog).getTitle());
        assertFalse(shadowOf(dialog).isCancelable());
        // The negative button retries: it finishes this screen and starts a new one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        assertOpens(StartAppActivity.class, start);

        start = Robolectric.setupActivity(StartAppActivity.class);
        // The positive button quits: the screen finishes and nothing starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
        assertNull(next(start));
    }

    @Test
    public void adsOnCardsShowTheInterstitialThenOpenTheirTarget() {
        StartAppActivity start = start(true);
        // With ads on, the loading cover is gone at once.
        assertEquals(View.GONE, start.findViewById(R.id.loadingView).getVisibility());

        start.findViewById(R.id.Scan).performClick();
        // Nothing opens on the click itself; the target starts once the looper runs the posted
        // step.
        assertNull(next(start));
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(MainActivity.class, start);

        start.findViewById(R.id.cvRestored).performClick();
        assertNull(next(start));
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensRestoredFolder(start);
    }

    @Test
    public void adsOffCoverSwallowsTouchesForThreeSecondsThenCardsOpenAtOnce() {
        StartAppActivity start = start(false);
        // For 3 s after creation the cover takes the touch and nothing starts.
        tap(start, R.id.Scan);
        assertNull(next(start));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, start.findViewById(R.id.loadingView).getVisibility());
        tap(start, R.id.Scan);
        assertOpens(MainActivity.class, start);
        // Once the cover is gone, cards open on the click with no looper step needed.
        start.findViewById(R.id.cvRestored).performClick();
        assertOpensRestoredFolder(start);
    }

    @Test
    public void buttonsOpenStorePagesShareSettingsAndRestart() {
        StartAppActivity start = start(false);
        start.findViewById(R.id.fl_more).performClick();
        // A plain VIEW of the developer's store page, not wrapped in a chooser.
        assertEquals("https://play.google.com/store/apps/developer?id=Torsatix", next(start).getDataString());

        start.findViewById(R.id.fl_share).performClick();
        // Sharing goes through a chooser whose inner SEND carries text ending in this app's store
        // link.
        Intent share = next(start).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://play.google.com/store/apps/details?id=com.torsatix.recovermyfiles"));

        shadowOf(start).clickMenuItem(R.id.action_settings);
        assertOpens(SettingsActivity.class, start);

        // Try again restarts the screen as a new instance and finishes this one.
        start.findViewById(R.id.tryAgain).performClick();
        assertOpens(StartAppActivity.class, start);
        assertTrue(start.isFinishing());
    }

    @Test
    public void rateOpensTheMarketOrElseTheWebStore() {
        StartAppActivity start = start(false);
        // Unresolved intents now throw; with only the web link registered the first tap falls back
        // to it, and once the market: link is registered it wins.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torsatix.recovermyfiles"));
        shadowOf(start.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        start.findViewById(R.id.fl_rate).performClick();
        assertEquals(web.getDataString(), next(start).getDataString());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.torsatix.recovermyfiles"));
        shadowOf(start.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        start.findViewById(R.id.fl_rate).performClick();
        assertEquals(market.getDataString(), next(start).getDataString());
    }

    @Test
    public void settingsChangesTheConsentChoiceOrClosesWithoutOne() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.consent).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button closes the dialog without storing any ads_preference.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).contains("ads_preference"));

        settings.findViewById(R.id.consent).performClick();
        // Answering no stores non-personalized ads.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_eu_consent_no).performClick();
        assertTrue(new ConsentManager(settings).readNonPersonalized());
    }
}
