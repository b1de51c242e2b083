/*
 * Shows a splash screen, then opens MainActivity and closes itself after a delay: five seconds on
 * the first launch and two seconds after that. A flag in the private DSPref preferences file
 * records that the first launch has happened; onCreate reads and sets it, then starts the timer
 * that onDestroy cancels.
 */
package com.dordator.dineserve;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity {

    private TextView welcomeTextView;
    private Timer myTimer;
    public static final String PREFERENCES_FILE = "DSPref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        //Set orientation depending on device type
        getActionBar().hide();
        // A resource flag chooses the portrait lock per device configuration.
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        SharedPreferences settings = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);

        // Restore preferences
        if (settings.getBoolean("firstStartActivated", false) == false) {
            this.setVisible(true);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("firstStartActivated", true);
            // commit writes synchronously, so the flag is stored before the countdown starts and
            // any later launch uses the shorter delay.
            editor.commit();
            startCountDown(true);
        } else {
            startCountDown(false);
        }
    }


    private void startCountDown(boolean firstStart) {
        // Runs on the Timer's background thread, not the UI thread, once the delay has elapsed.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                Intent intent = new Intent(StartActivity.this, MainActivity.class);
                startActivity(intent);
                finishScreen();
            }
        };

        myTimer = new Timer();
        //first start shows the start screen longer
        if (firstStart) myTimer.schedule(task, 5000);
        else          myTimer.schedule(task, 2000);
    }

    private void finishScreen() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving before the delay ends cancels the pending start; cancelling also ends the
        // Timer's thread once its task has run.
        myTimer.cancel();
    }

}
