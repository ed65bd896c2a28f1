/*
 * Shows the home screen with a button that opens the list of saved songs. Back does not close it
 * directly: it opens the exit screen for a result and finishes only when that screen answers with
 * RESULT_OK.
 */
package com.rennoto.birthdaysongwithname.splash_exit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.rennoto.birthdaysongwithname.R;

/**
 * The home screen, where the app starts. Back opens the exit screen, and the app closes once that
 * reports RESULT_OK.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Request code that tags the exit screen's launch, so onActivityResult can tell its answer
     * apart from any other result.
     */
    private static final int REQUEST_EXIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.btnMyCreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, MyCreationActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // No call to super, so Back never finishes this screen by itself.
        startActivityForResult(new Intent(this, ExitActivity.class), REQUEST_EXIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must hold: a cancel from the exit screen, or a result under another code,
        // leaves the home screen open.
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            finish();
        }
    }
}
