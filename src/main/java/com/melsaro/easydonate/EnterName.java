/*
 * Lets the user set a reporting name, stored as UserReportingID in the "Settings" preferences,
 * with "Not Set" meaning none is saved. onCreate reads the current value and shows it, and hides
 * the back label while no name is saved. Continue checks the typed name, then saves it, shows a
 * toast and opens AppSettings. While no name is saved, the on-screen back opens InfoActivity and
 * the system back does nothing, so the screen cannot simply be closed.
 */
package com.melsaro.easydonate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import app.listeners.EnterNameUiListener;

public class EnterName extends AppCompatActivity {

    public SharedPreferences settings;

    /**
     * Read in onCreate. BackButton and onBackPressed compare it with "Not Set", so they depend on
     * onCreate having run first.
     */
    public String reportingId;

    //Integers for use later
    public static final int defaultIndex = 0;

    //On back button press
    public void BackButton(View view) {
        // If a name is saved, the screen just closes. If not, InfoActivity is opened on top
        // instead of finishing.
        if (!reportingId.equals("Not Set")) {
            finish();
        } else {
            Intent myIntent = new Intent(this, InfoActivity.class); //Start the info page
            this.startActivity(myIntent);
        }
    }

    //On continue press
    public void Continue(View view) {
        //Get layout values
        EditText nameEnterEditText = findViewById(R.id.name_entry);
        TextInputLayout nameEnterLayout = findViewById(R.id.text_input_name_entry);
        String enteredName = nameEnterEditText.getText().toString();
        // This clears any earlier error so it does not stay once the input passes.
        nameEnterLayout.setError(null);
        //Is name blank?
        if (enteredName.isEmpty()) {
            nameEnterLayout.setError(getString(R.string.blanknameerror));
        } else if (enteredName.trim().length() < 4) {
            nameEnterLayout.setError(getString(R.string.minimumnameerror));
        } else {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("UserReportingID",  enteredName); //Save the entered name as the reporting name
            // apply writes the change in the background without blocking this screen.
            editor.apply();
            Toast nameToast = Toast.makeText(EnterName.this, getString(R.string.reporting_id_set) + " " + enteredName, Toast.LENGTH_LONG);
            nameToast.show();
            Intent myIntent = new Intent(this, AppSettings.class); //Start the app settings
            this.startActivity(myIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // There is no else branch, so with no name saved the system back key is ignored.
        if (!reportingId.equals("Not Set")) {
            finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) { //onCreate to retrieve layout items etc.

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein,R.anim.nothing);

        setContentView(R.layout.activity_enter_name); //Set layout

        //Hide the system bars (immersive mode)
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new EnterNameUiListener(this));

        //Get the reporting name
        settings = getSharedPreferences("Settings", defaultIndex);
        // defaultIndex, which is 0 (the value of MODE_PRIVATE), is passed as the mode just above.
        // "Not Set" comes back when no name has been saved.
        reportingId = settings.getString("UserReportingID", "Not Set");

        //Set text view
        TextView currentName = findViewById(R.id.currentID);
        String textString = getString(R.string.reporting_id_current) + " " + reportingId;
        currentName.setText(textString);

        //Remove back button if reporting name not set
        if (reportingId.equals("Not Set")) {
            TextView backButtonLabel = findViewById(R.id.backButtonLayout);
            backButtonLabel.setVisibility(View.INVISIBLE);
        }

        //Remove footer buttons etc
        TextView helpButton = findViewById(R.id.helpButton);
        helpButton.setVisibility(View.GONE);

        //Set header
        TextView pageHeader = findViewById(R.id.pageHeader);
        pageHeader.setText(R.string.ReportingNameHeader);

        //Set image
        ImageView logoImageView = findViewById(R.id.charityLogo);
        logoImageView.setImageResource(R.drawable.easydonatelogo1);
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.nothing,R.anim.fadeout);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Hide the system bars (immersive mode)
        View decorView = getWindow().getDecorView();
        // This is applied again on each resume because the bars can come back while another screen
        // is in front.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new EnterNameUiListener(this));
    }
}
