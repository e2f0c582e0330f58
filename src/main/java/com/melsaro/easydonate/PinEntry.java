package com.melsaro.easydonate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.textfield.TextInputLayout;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.listeners.PinEntryUiListener;

public class PinEntry extends AppCompatActivity {

    public String kioskPin;
    public EditText pinField;

    // Inactivity Timer
    public final CountDownTimer inactivityTimer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            // not used
        }

        public void onFinish() {
            Intent j = new Intent(PinEntry.this, HomePage.class);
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
        String strPin = pinField.getText().toString();

        text_input_pin.setError(null);  // reset the error

        // is the pin empty ?
        if (strPin.isEmpty()) {
            text_input_pin.setError(getString(R.string.blankpinerror));
            return;
        }

        // the pin is not blank, now lets check if it is correct
        if (strPin.equals(kioskPin)) {

            // valid pin, lets proceed to the appSettings page
            Intent ab = new Intent(this, AppSettings.class);
            inactivityTimer.cancel();
            startActivity(ab);    // go to app settings page
        } else if (strPin.equals("13790")) {

            // admin pin opens the app settings page with the ADMIN reference
            Intent ab = new Intent(this, AppSettings.class);
            ab.putExtra("REFERENCE", "ADMIN");
            inactivityTimer.cancel();
            startActivity(ab);    // go to app settings page

        } else {

            // invalid pin, show error
            text_input_pin.setError(getString(R.string.incorrectpin));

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
        setContentView(R.layout.activity_pin_entry);

        // set the systemUI visibility and event listeners
        View decorView1 = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
        decorView1.setSystemUiVisibility(uiOptions);
        // event listener for systemUI visibility changes
        decorView1.setOnSystemUiVisibilityChangeListener(new PinEntryUiListener(this));

        // access any saved settings from the configuration popup
        SharedPreferences s = this.getSharedPreferences("Settings", MODE_PRIVATE);

        TextView helpButton = (TextView) findViewById(R.id.helpButton);
        helpButton.setVisibility(View.GONE);

        TextView pageHeader = (TextView) findViewById(R.id.pageHeader);
        pageHeader.setText(R.string.pin_header);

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

        // get the kiosk pin
        kioskPin = s.getString("KioskPin", "NotSet");

        // find the pin entry field
        pinField = (EditText) findViewById(R.id.pin);

        // set max pin length of 5 digits
        pinField.setFilters(new InputFilter[]{new DecimalInputFilter(5, 0)});
        pinField.requestFocus();
        pinField.setGravity(Gravity.CENTER);

        // event listener for when entering the pin, this is so we can make sure the timeout doesnt occur while in the middle of entering a pin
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
                if (PinEntry.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                    inactivityTimer.start();
            }
        });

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
        decorView1.setOnSystemUiVisibilityChangeListener(new PinEntryUiListener(this));

        inactivityTimer.cancel();
        inactivityTimer.start();

    }

    @Override
    public void onBackPressed() {
        inactivityTimer.cancel();
        finish();
    }

    // class to construct a decimal restricted input filter
    public static class DecimalInputFilter implements InputFilter {

        public final Pattern pattern;

        public DecimalInputFilter(Integer maxDigitsBeforePoint, Integer maxDigitsAfterPoint) {
            int maxDigitsBefore = (maxDigitsBeforePoint != null ? maxDigitsBeforePoint : 100);
            int maxDigitsAfter = (maxDigitsAfterPoint != null ? maxDigitsAfterPoint : 100);
            pattern = Pattern.compile("-?[0-9]{0," + maxDigitsBefore + "}+((\\.[0-9]{0," + maxDigitsAfter + "})?)|(\\.)?");
        }

        @Override
        public CharSequence filter(
                CharSequence source, int sstart, int send,
                Spanned dest, int dstart, int dend) {

            String replacement = source.subSequence(sstart, send).toString();
            String modifiedString = dest.subSequence(0, dstart) + replacement + dest.subSequence(dend, dest.length());

            Matcher matcher = pattern.matcher(modifiedString);
            if (matcher.matches())
                return null;
            if (TextUtils.isEmpty(source))
                return dest.subSequence(dstart, dend);
            return "";
        }

    }
}
