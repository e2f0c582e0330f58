/*
 * Shows the projects of the chosen donation type and keeps the donation's amount, optional
 * contribution and type from the intent in public fields, where the item-click listener, which is
 * handed this activity, can read them. Each PROJECT entry is split into a name, which the list
 * shows, and an options text kept at the same index. A 60-second inactivity timer returns to
 * HomePage when it runs out. Pausing the screen or leaving it by either back path cancels the
 * timer, and each resume restarts it.
 */
package com.melsaro.easydonate;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.DonateSelectProjectItemClickListener;
import app.listeners.DonateSelectProjectUiListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the projects of the chosen donation type. Each entry of the PROJECT list reads
 * "Project" or "Project: Option 1, Option 2"; the part after the colon is the project's options,
 * "NotSet" when it has none.
 */
public class DonateSelectProject extends AppCompatActivity {
    public boolean resumeFlag;
    /**
     * These are parallel lists: list row i shows projectNames[i], and projectDetails[i] holds that
     * same project's options text.
     */
    public final ArrayList<String> projectNames = new ArrayList<>();
    public final ArrayList<String> projectDetails = new ArrayList<>();
    public String amount;
    public String optionalContribution;
    public String donationType;

    public final CountDownTimer inactivityTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            Intent intent = new Intent(DonateSelectProject.this, HomePage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            DonateSelectProject.this.startActivity(intent);
        }
    };

    public void BackButton(View view) {
        inactivityTimer.cancel();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the inflated views pick it up, and the
        // application must be InitialiseSumUpComponents or the cast throws.
        setTheme(((InitialiseSumUpComponents) getApplication()).theme);
        getWindow().getDecorView().setBackgroundColor(((InitialiseSumUpComponents) getApplication()).backgroundColour);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate_select_project);
        Intent receivedIntent = getIntent();
        amount = receivedIntent.getStringExtra("AMOUNT");
        optionalContribution = receivedIntent.getStringExtra("OPTIONALCONTRIBUTION");
        donationType = receivedIntent.getStringExtra("DONATIONTYPE");
        for (Object entry : (List<?>) receivedIntent.getSerializableExtra("PROJECT")) {
            // Limit 2 splits at the first colon only: "Food: Rice, Beans" gives "Food" and "Rice,
            // Beans", while "Food" or "Food:" leaves no options and stores NotSet.
            String[] parts = String.valueOf(entry).split(":", 2);
            projectNames.add(parts[0].trim());
            projectDetails.add(parts.length > 1 && !parts[1].trim().isEmpty() ? parts[1].trim() : "NotSet");
        }
        ListView list = findViewById(R.id.projectList);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, projectNames));
        list.setOnItemClickListener(new DonateSelectProjectItemClickListener(this));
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
        decorView.setOnSystemUiVisibilityChangeListener(new DonateSelectProjectUiListener(this));
        // Cancelling first makes the countdown restart from a full minute.
        inactivityTimer.cancel();
        inactivityTimer.start();
    }

    @Override
    public void onBackPressed() {
        inactivityTimer.cancel();
        finish();
    }
}
