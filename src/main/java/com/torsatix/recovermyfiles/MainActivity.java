/*
 * Scans for images, shows them in a grid and restores the ones the user picks. onCreate starts
 * ImageSearchTask, whose result comes back to the main-thread handler as message 1000 and becomes
 * a fresh ImageGridAdapter. The restore button hands that adapter's selection to RestoreTask,
 * whose message 2000 shows the outcome and resets the selection. adapter is the state both paths
 * share, and it stays null until the first 1000 arrives.
 */
package com.torsatix.recovermyfiles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Scan screen: searches storage for images, shows them in a grid and restores the selected ones.
 */
public class MainActivity extends AppCompatActivity {
    private GridView gridView;
    private TextView selectedCount;
    private ImageGridAdapter adapter;

    /**
     * Bound to the main looper, so messages sent from background tasks are handled on the UI
     * thread, where the grid and the count may be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                // Each result replaces the adapter outright, dropping any earlier selection; obj
                // must be an ArrayList of ImageItem or the cast fails.
                adapter = new ImageGridAdapter(MainActivity.this, (ArrayList<ImageItem>) msg.obj);
                gridView.setAdapter(adapter);
            } else if (msg.what == 2000) {
                // A null obj means the restore worked and any other value means it failed; a
                // selected file deleted before restoring gives the failure toast.
                Toast.makeText(MainActivity.this, msg.obj == null ? R.string.restore_done : R.string.restore_failed,
                        Toast.LENGTH_SHORT).show();
                // The selection is cleared whatever the outcome, so the count is set to 0 rather
                // than recounted.
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                updateSelectedCount(0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        gridView = findViewById(R.id.grid);
        selectedCount = findViewById(R.id.selected_count);

        Button restoreButton = findViewById(R.id.restore);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping restore before the scan result arrives does nothing.
                if (adapter != null) {
                    new RestoreTask(MainActivity.this, adapter.getSelectedImages(), handler).execute();
                }
            }
        });

        // Rating stores alreadyRateUs 1, which ImageSearchTask reads to keep the overlay hidden.
        Button rateButton = findViewById(R.id.rate);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSharedPreferences("rateus", Context.MODE_PRIVATE).edit().putInt("alreadyRateUs", 1).apply();
                findViewById(R.id.overlay).setVisibility(View.GONE);
                try {
                    // The market: link needs a store app, and when none handles it the exception
                    // sends the user to the web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        new ImageSearchTask(this, handler, this).execute();
    }

    public void updateSelectedCount(int count) {
        selectedCount.setText(String.valueOf(count));
    }
}
