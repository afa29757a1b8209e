/*
 * Shows a network error screen whose try-again button opens SplashActivity and then finishes this
 * screen, so pressing back does not return to the error.
 */
package com.torsatix.recovermyfiles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class WebErrorActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_error);
        Button button = findViewById(R.id.tryagain);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WebErrorActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
