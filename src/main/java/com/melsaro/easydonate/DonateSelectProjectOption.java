/*
 * Shows one project's options as a list and keeps the amount, optional contribution, donation type
 * and project from the intent in public fields, where the item-click listener handed this activity
 * can read them. PROJECTOPTION must be present, and it is cut at each comma into trimmed names. A
 * one-minute inactivity timer returns to HomePage unless a pause or a back action cancels it
 * first, and each resume restarts it.
 */
package com.melsaro.easydonate;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.DonateSelectProjectOptionItemClickListener;
import app.listeners.DonateSelectProjectOptionUiListener;

import java.util.ArrayList;

/**
 * Lists the options of the chosen project, given as PROJECTOPTION "Option 1, Option 2".
 */
public class DonateSelectProjectOption extends AppCompatActivity {
    public boolean resumeFlag;
    public final ArrayList<String> optionNames = new ArrayList<>();
    public String project;
    public String amount;
    public String optionalContribution;
    public String donationType;

    public final CountDownTimer inactivityTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        // This runs only if the screen stays resumed for the whole minute; if HomePage is already
        // in the task, CLEAR_TOP closes the screens above it, this one included.
        public void onFinish() {
            Intent intent = new Intent(DonateSelectProjectOption.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            DonateSelectProjectOption.this.startActivity(intent);
        }
    };

    /**
     * Cancel first so the timer cannot open HomePage after this screen has finished.
     */
    public void BackButton(View view) {
        inactivityTimer.cancel();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(((InitialiseSumUpComponents) getApplication()).theme);
        getWindow().getDecorView().setBackgroundColor(((InitialiseSumUpComponents) getApplication()).backgroundColour);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_select_project_option);
        Intent receivedIntent = getIntent();
        amount = receivedIntent.getStringExtra("AMOUNT");
        optionalContribution = receivedIntent.getStringExtra("OPTIONALCONTRIBUTION");
        donationType = receivedIntent.getStringExtra("DONATIONTYPE");
        project = receivedIntent.getStringExtra("PROJECT");
        // String.split drops trailing empties, so "Rice, Beans," gives Rice and Beans, but an
        // inner ",," keeps an empty option, and an empty text yields one empty option.
        for (String option : receivedIntent.getStringExtra("PROJECTOPTION").split(",")) {
            optionNames.add(option.trim());
        }
        ListView list = findViewById(R.id.projectList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, optionNames));
        list.setOnItemClickListener(new DonateSelectProjectOptionItemClickListener(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        inactivityTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeFlag = false;
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(5894);
        decorView.setOnSystemUiVisibilityChangeListener(new DonateSelectProjectOptionUiListener(this));
        // Cancel, then start, so each resume counts a fresh 60 seconds.
        inactivityTimer.cancel();
        inactivityTimer.start();
    }

    @Override
    public void onBackPressed() {
        inactivityTimer.cancel();
        finish();
    }
}
