package com.melsaro.easydonate;

import android.annotation.SuppressLint;
import android.content.Context;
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

import app.listeners.StudentPasswordImmersiveListener;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

/**
 * Password gate in front of StudentFeeMain. It returns to HomePage after 60 s without interaction
 * and shows a trial notice when the licence is "Trial".
 */
public class StudentPasswordEntry extends AppCompatActivity {

    /**
     * A stored StudentFeeModulePassword, or "NotSet" when none is stored.
     */
    public String modulePassword;
    public EditText pinField;
    public static final int noFlags = 0;

    //Idle timeout timer task, started as soon as the activity is created
    public final CountDownTimer idleTimer = new CountDownTimer(60000, 1000) {
        // Ticks are ignored. Counting starts when the activity object is built; onResume, touches
        // and typing restart it from 60 s.
        public void onTick(long millisUntilFinished) {
        }

        public void onFinish() {
            //Reset to start
            Intent start = new Intent(StudentPasswordEntry.this, HomePage.class);
            // CLEAR_TOP removes any activities above an existing HomePage instance.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            idleTimer.cancel();
            startActivity(start);
        }
    }.start();

    /**
     * --------------------------------------
     * Start of onCreate method
     * --------------------------------------
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        //Apply the theme and background colour
        int backgroundColour = ((InitialiseSumUpComponents) getApplication()).backgroundColour;
        int theme = ((InitialiseSumUpComponents) getApplication()).theme;
        // The theme is applied before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(theme);
        this.getWindow().getDecorView().setBackgroundColor(backgroundColour);

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_student_password_entry);

        //Force immersive mode always (including keyboard)
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        decorView.setOnSystemUiVisibilityChangeListener(
                new StudentPasswordImmersiveListener(this));

        //Access the shared preferences file
        SharedPreferences prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        //Do not show help button on this page
        final TextView helpButtonView = findViewById(R.id.helpButton);
        helpButtonView.setVisibility(View.GONE);

        //Set the page header
        TextView PageHeaderView = findViewById(R.id.pageHeader);
        PageHeaderView.setText(R.string.fees_password_header);

        //Update charity logo
        ImageView charityLogo = findViewById(R.id.charityLogo);
        String logoUrl = prefs.getString("LogoURL", "none");
        //If the logo URL has not been set, hide the image view
        if (logoUrl.equals("none")) {
            charityLogo.setVisibility(View.GONE);
        } else {
            //Fetch the dimensions of the logo ImageView on the Student Fees Main Page if they have been recorded, else set to 0
            int ImageViewWidth = prefs.getInt("LogoWidth", 0);
            // Both values are 0 until StudentFeeMain has shown its logo once; the view then gets
            // zero height.
            int ImageViewHeight = prefs.getInt("LogoHeight", 0);

            //Set the dimensions of the current view to match
            ViewGroup.LayoutParams params = charityLogo.getLayoutParams();
            params.height = ImageViewHeight;
            charityLogo.setLayoutParams(params);

            //Load the logo into the image view, sized to the stored dimensions
            ImageRequest request = ImageLoader.get().load(logoUrl);
            request.options.resize(ImageViewWidth, ImageViewHeight);
            request.centerInside();
            request.into(charityLogo, new ImageLoadListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception exception) {
                    //If loading logo fails then hide the image view
                    charityLogo.setVisibility(View.GONE);
                }
            });
        }

        //Get the module password
        modulePassword = prefs.getString("StudentFeeModulePassword", "NotSet");

        //Get the PIN field and give it focus
        pinField = findViewById(R.id.pin);
        pinField.requestFocus();
        // Keyboard input does not reach onTouchEvent, so typing restarts the idle timer here
        // instead. The restart happens only while the activity is resumed.
        pinField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //Whenever the text changes, reset the idle timer...
                idleTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    idleTimer.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //Add an alert for trial users
        String licenceState = prefs.getString("LicenceStatus", "Trial");
        // A missing LicenceStatus counts as "Trial", so the notice also shows when no status is
        // stored. It is shown on every onCreate.
        if (licenceState.equals("Trial")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.trial_fees_header);
            builder.setCancelable(false);
            builder.setMessage(R.string.trial_student_text)
                    .setPositiveButton(getString(R.string.OKButton), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * --------------------------------------
     * End of onCreate method
     * --------------------------------------
     */


    public void BackButton(View view) {
        // Cancel first so the timer cannot start HomePage after this page has closed.
        idleTimer.cancel();
        finish();
    }

    /**
     * Empty input is rejected before any comparison. Otherwise the entry must equal the stored
     * password exactly (case-sensitive).
     */
    public void Continue(View view) {
        TextInputLayout errorField = findViewById(R.id.text_input_pin);
        String pinToCheck = pinField.getText().toString();
        //Reset the error message
        errorField.setError(null);
        if (pinToCheck.isEmpty()) {
            //Show error if no password entered
            errorField.setError(getString(R.string.blankpassworderror));
        } else if (pinToCheck.equals(modulePassword)) {
            //Go to next page if the password matches
            Intent nextPage = new Intent(StudentPasswordEntry.this, StudentFeeMain.class);
            //Cancel the Timer
            idleTimer.cancel();
            startActivity(nextPage);
            // Removes this page from the back stack, so the password is asked again on the next
            // visit.
            finish();
        } else {
            //Inform wrong password has been entered
            errorField.setError(getString(R.string.incorrectpassword));
        }
    }

    /**
     * --------------------------------------
     * START OF AUTOMATIC TRANSITIONS
     * --------------------------------------
     */

    /**
     * Override transition animations, re-apply immersive mode and restart the idle timer
     */
    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        idleTimer.cancel();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Re-apply immersive mode flags
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN
                | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
        decorView.setOnSystemUiVisibilityChangeListener(
                new StudentPasswordImmersiveListener(this));

        //Reset the idle timer
        idleTimer.cancel();
        // Always restarts from the full 60 s on return to this page.
        idleTimer.start();
    }

    @Override
    public void onBackPressed() {
        // Same as BackButton: stop the timer, then close.
        idleTimer.cancel();
        finish();
    }

    //Detect user interaction and reset the timeout timer if this happens
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            idleTimer.cancel();
            // Restart only while resumed, so a late touch cannot restart a timer that would start
            // HomePage from the background.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                idleTimer.start();
            }
        }
        return super.onTouchEvent(ev);
    }

}
