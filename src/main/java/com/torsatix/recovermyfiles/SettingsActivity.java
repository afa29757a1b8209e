/*
 * Settings screen whose only action reopens the ad consent dialog; the ConsentManager is made once
 * in onCreate and reused by every tap.
 */
package com.torsatix.recovermyfiles;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Built on this activity because the dialog needs a live activity to show in.
        final ConsentManager consentManager = new ConsentManager(this);
        Button button = findViewById(R.id.consent);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lets the user change the ad personalization choice, or close without one.
                consentManager.showConsentDialog(true);
            }
        });
    }
}
