package com.torsatix.recovermyfiles;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Named by StartAppActivity as the Restored card's target; the card opens a folder chooser instead.
 */
public class RestoredActivity extends AppCompatActivity {
}
