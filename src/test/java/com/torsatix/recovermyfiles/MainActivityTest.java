/*
 * Tests MainActivity over a real file tree in Robolectric's external storage: two small images
 * under DCIM and a text file at the root. AsyncTasks run inline and scan() drains the main looper,
 * so the grid is filled by the time a test reads it. Tests then tap the grid's markers, restore
 * and rate, checking the count text, the copies, the toasts and the overlay.
 */
package com.torsatix.recovermyfiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Jobs 13 to 16: scan, select, restore and the rate overlay, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Stands in for the system's media provider, which MediaScannerConnection hands each file to. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself, leaving the test no instance to
         * read from.
         */
        static final List<String> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is expected to be the scanned file's path; the restore test compares it with the
            // copy's path.
            scanned.add(arg);
            return null;
        }

        /**
         * The other members only satisfy ContentProvider's abstract methods; onCreate returns true
         * so the provider counts as loaded.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File image;

    @Before
    public void writeFiles() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "DCIM");
        folder.mkdirs();
        for (String name : new String[] {"a.png", "b.jpg"}) {
            // A 4x4 bitmap keeps the files tiny; both are saved as PNG data, b.jpg included, and
            // PNG ignores the quality of 100.
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            image = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Files.write(new File(root, "note.txt").toPath(), "not an image".getBytes());
    }

    private MainActivity scan() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the queued handler message, so the search result is in the grid before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String count(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.selected_count)).getText().toString();
    }

    @Test
    public void scanShowsOnlyTheImages() {
        GridView grid = scan().findViewById(R.id.grid);
        // Two: a.png and b.jpg, with note.txt left out.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void tappingAMarkerFlipsTheSelectionAndTheImageDoesNot() {
        MainActivity activity = scan();
        GridView grid = activity.findViewById(R.id.grid);
        View row = grid.getChildAt(0);
        // Tapping the picture itself leaves the count at 0; only the image_none and image_selected
        // markers change the selection.
        row.findViewById(R.id.image).performClick();
        assertEquals("0", count(activity));
        row.findViewById(R.id.image_none).performClick();
        assertEquals("1", count(activity));
        assertTrue(((ImageItem) grid.getAdapter().getItem(0)).isSelected());
        row.findViewById(R.id.image_selected).performClick();
        assertEquals("0", count(activity));
    }

    @Test
    public void restoreCopiesTheSelectedImageAndScansIt() throws Exception {
        // Registered under the media authority before the scan, so the scanner's handoff lands in
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MainActivity activity = scan();
        GridView grid = activity.findViewById(R.id.grid);
        // Read before selecting, so the source path is at hand for the byte comparison.
        ImageItem item = (ImageItem) grid.getAdapter().getItem(1);
        grid.getChildAt(1).findViewById(R.id.image_none).performClick();
        activity.findViewById(R.id.restore).performClick();
        // The restore runs inline on the click; idle delivers its message 2000 to the handler.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one file, the copy, must appear in the restored folder, with the same bytes as
        // its source.
        File[] copies = new File(StoragePaths.restoredDir).listFiles();
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(new File(item.getPath()).toPath()), Files.readAllBytes(copies[0].toPath()));
        // Polls up to 50 times at 100 ms, 5 s in all, for the media scan to report the copy.
        for (int i = 0; i < 50 && MediaProvider.scanned.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(copies[0].getPath(), MediaProvider.scanned.get(0));
        // Message 2000 reset the count and cleared the item's selection.
        assertEquals("0", count(activity));
        assertTrue(!item.isSelected());
    }

    @Test
    public void restoreOfAVanishedImageReportsTheFailure() {
        MainActivity activity = scan();
        GridView grid = activity.findViewById(R.id.grid);
        grid.getChildAt(0).findViewById(R.id.image_none).performClick();
        // Deleting the selected source makes the copy fail, so the handler gets a non-null result
        // and shows restore_failed.
        new File(((ImageItem) grid.getAdapter().getItem(0)).getPath()).delete();
        activity.findViewById(R.id.restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratingKeepsTheOverlayHiddenOnLaterScans() {
        MainActivity activity = scan();
        View overlay = activity.findViewById(R.id.overlay);
        // Visible on a first scan, as no rating is stored yet.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        activity.findViewById(R.id.rate).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // By default Robolectric does not check that an intent resolves, so the market: link is
        // simply recorded.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.torsatix.recovermyfiles", market.getDataString());
        // From here unresolved intents throw ActivityNotFoundException; only the web link is
        // registered, so the second tap takes the fallback.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torsatix.recovermyfiles"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        activity.findViewById(R.id.rate).performClick();
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        // A fresh scan in the same test reads the stored alreadyRateUs and keeps the overlay
        // hidden.
        assertEquals(View.GONE, scan().findViewById(R.id.overlay).getVisibility());
    }
}
