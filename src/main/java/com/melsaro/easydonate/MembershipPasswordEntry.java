package com.melsaro.easydonate;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.textfield.TextInputLayout;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import app.listeners.MembershipPasswordEntryUiListener;

public class MembershipPasswordEntry extends AppCompatActivity {

    public String membershipPassword;
    public EditText pinField;

    // Inactivity Timer
    public final CountDownTimer inactivityTimer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            // not used
        }

        public void onFinish() {
            Intent j = new Intent(MembershipPasswordEntry.this, HomePage.class);
            j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            inactivityTimer.cancel();
            startActivity(j);
        }
    }.start();

    // button actions
    public void BackButton(View view) {
        inactivityTimer.cancel();
        finish();
    }

    public void Continue(View view) {
        TextInputLayout text_input_pin = (TextInputLayout) findViewById(R.id.text_input_pin);
        String strPassword = pinField.getText().toString();

        text_input_pin.setError(null);  // reset the error

        // is the field empty ?
        if (strPassword.isEmpty()) {
            text_input_pin.setError(getString(R.string.blankpassworderror));
            return;
        }

        // the password is not blank, now lets check if it is correct
        if (strPassword.equals(membershipPassword)) {

            // valid password, lets proceed to the main fee page
            Intent ab = new Intent(this, MemberFeeMain.class);
            inactivityTimer.cancel();
            startActivity(ab);    // go to main fee page
            finish();
        } else {

            // invalid password, show error
            text_input_pin.setError(getString(R.string.incorrectpassword));

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        InitialiseSumUpComponents theme = ((InitialiseSumUpComponents) this.getApplication());

        setTheme(theme.theme);

        // set the background colour for the activity to prevent white screen flicker showing before actions are loaded
        View decorView = getWindow().getDecorView();
        decorView.setBackgroundColor(theme.backgroundColour);

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);    // fade activity in
        setContentView(R.layout.activity_membership_password_entry);

        // set the systemUI visibility and event listeners
        View decorView1 = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        decorView1.setSystemUiVisibility(uiOptions);
        // event listener for systemUI visibility changes
        decorView1.setOnSystemUiVisibilityChangeListener(new MembershipPasswordEntryUiListener(this));

        // access any saved settings from the configuration popup
        SharedPreferences s = this.getSharedPreferences("Settings", MODE_PRIVATE);

        TextView helpButton = (TextView) findViewById(R.id.helpButton);
        helpButton.setVisibility(View.GONE);

        TextView pageHeader = (TextView) findViewById(R.id.pageHeader);
        pageHeader.setText(R.string.fees_password_header);

        final ImageView charityLogo = (ImageView) findViewById(R.id.charityLogo);

        // load the charity logo
        String logoURLString = s.getString("LogoURL", "none");
        if (logoURLString.equals("none"))
            charityLogo.setVisibility(View.GONE);
        else {
            // get the stored logo size
            int logoWidth = s.getInt("LogoWidth", 0);
            int logoHeight = s.getInt("LogoHeight", 0);

            // assign the image an initial height so the view doesnt collapse leaving objects overlapping
            ViewGroup.LayoutParams params = charityLogo.getLayoutParams();
            params.height = logoHeight;
            charityLogo.setLayoutParams(params);

            // load the logo image
            ImageRequest request = ImageLoader.get().load(logoURLString);
            request.options.resize(logoWidth, logoHeight);
            request.centerInside();
            request.into(charityLogo, new ImageLoadListener() {
                @Override
                public void onSuccess() {
                    // image loaded successfully
                    // nothing to do here so return
                }

                @Override
                public void onError(Exception exception) {
                    // error loading image so hide the logo view so it doesnt overlap other items
                    charityLogo.setVisibility(View.GONE);
                }
            });
        }

        // get the membership password
        membershipPassword = s.getString("MemberFeePassword", "NotSet");

        // find the password field and give it focus
        pinField = (EditText) findViewById(R.id.pin);
        pinField.requestFocus();

        // event listener for when entering the password, this is so we can make sure the timeout doesnt occur while in the middle of entering it
        pinField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // cancel the current timer and if the new activity is resumed, start it again.
                inactivityTimer.cancel();
                if (MembershipPasswordEntry.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                    inactivityTimer.start();
            }
        });

        // If this is a trial licence , display a pop up to say trial mode enabled
        if (s.getString("LicenceStatus", "Trial").equals("Trial")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MembershipPasswordEntry.this);

            builder.setTitle(R.string.trial_fees_header)
                    .setCancelable(false)
                    .setMessage(R.string.trial_membership_text)

                    .setPositiveButton(getString(R.string.OKButton), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();

        }

    }

    // timer based on this activity, it doesnt start until the activity has gained focus (been resumed)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This method is called every time the screen recieves a touch event
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // cancel the current timer and if the new activity is resumed,  start it again.
            inactivityTimer.cancel();
            if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                inactivityTimer.start();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        inactivityTimer.cancel();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the activity resumes, set the visibility options, in case they's changed since the activity was paused.
        View decorView1 = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView1.setSystemUiVisibility(uiOptions);

        // event listener for systemUI visibility changes
        decorView1.setOnSystemUiVisibilityChangeListener(new MembershipPasswordEntryUiListener(this));

        inactivityTimer.cancel();
        inactivityTimer.start();

    }


    @Override
    public void onBackPressed() {
        inactivityTimer.cancel();
        finish();
    }
}
