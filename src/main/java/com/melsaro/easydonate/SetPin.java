/*
 * Lets the user choose a numeric PIN, typed twice, and stores it in the "Settings" preferences
 * under "KioskPin". onCreate picks the header text from whether a PIN is already stored, switches
 * the window to immersive full screen and gives both fields a NumericInputFilter that allows at
 * most four digits with no fractional part. Continue checks the two fields in turn and, only when
 * every check passes, saves the PIN and opens AppSettings. onResume applies the full-screen flags
 * again each time the activity returns to the front.
 */
package com.melsaro.easydonate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import java.util.regex.Pattern;

import app.listeners.SetPinUiListener;

public class SetPin extends androidx.appcompat.app.AppCompatActivity {

    public SharedPreferences preferences;
    public static final int noFlags = ((byte)0x00);

    public EditText pinInput;
    public EditText pinConfirmInput;

    // Only lets through text that stays a number with the given digits before and after the point
    public static class NumericInputFilter implements InputFilter {
        public final Pattern mPattern;

        public NumericInputFilter(Integer digitsBeforeZero, Integer digitsAfterZero, SetPinUiListener uiListener) {
            // A null limit falls back to 100 digits. With 4 and 0 the pattern accepts an optional
            // minus, up to four digits and an optional point with no digits after it, or, through
            // the alternation, a lone point or empty text.
            mPattern = Pattern.compile("-?[0-9]{0," + (digitsBeforeZero != null ? digitsBeforeZero : 100) + "}+((\\.[0-9]{0," + (digitsAfterZero != null ? digitsAfterZero : 100) + "})?)|(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would be after the edit: the part of the current text before
            // dstart, the new characters, then the rest after dend, so the whole resulting value
            // is tested, not just the typed chunk.
            String newStr = dest.subSequence(0, dstart) + (source.subSequence(start, end)).toString() + dest.subSequence(dend, dest.length());
            if (mPattern.matcher(newStr).matches()) {
                // Returning null tells the framework to accept the edit unchanged.
                return null;
            }
            // An empty source is a deletion, and returning the text being removed puts it back, so
            // a deletion that would leave an invalid value is refused. Otherwise "" drops the
            // insertion: typing a fifth digit after "1234" gives "12345", which fails, so nothing
            // is added.
            if (TextUtils.isEmpty(source)) return dest.subSequence(dstart, dend);
            else return "";
        }
    }

    public void BackButton(View view){
        finish();
    }

    public void Continue(View view){

        TextInputLayout pinTextInputLayout = findViewById(R.id.text_input_pin);
        String pin = pinInput.getText().toString();
        pinTextInputLayout.setError(null);

        TextInputLayout pin2TextInputLayout = findViewById(R.id.text_input_pin2);
        String pin2 = pinConfirmInput.getText().toString();
        pin2TextInputLayout.setError(null);

        // The checks run in order and only the first failing one shows an error; both layouts were
        // cleared above, so a message from an earlier attempt never stays after a correction.
        if (pin.isEmpty()) {
            pinTextInputLayout.setError(getString(R.string.blankpinerror));
            pinInput.requestFocus();
        } else if (pin2.isEmpty()) {
            pin2TextInputLayout.setError(getString(R.string.blankpinerror));
            pinConfirmInput.requestFocus();
        } else if (!pin.equals(pin2)) {
            pinTextInputLayout.setError(getString(R.string.pinmismatch));
            pin2TextInputLayout.setError(getString(R.string.pinmismatch));
        } else if (!pin.matches(".*\\d.*") || Double.parseDouble(pin) < 1000) {
            pinTextInputLayout.setError(getString(R.string.pindigits));
            pin2TextInputLayout.setError(getString(R.string.pindigits));
        } else {
            SharedPreferences.Editor e = preferences.edit();

            e.putString("KioskPin", pin);
            // apply writes to disk in the background, but later reads of these preferences see the
            // new value at once.
            e.apply();

            Toast.makeText(SetPin.this, getString(R.string.pinset), Toast.LENGTH_LONG).show();

            Intent goToHomePage = new Intent(SetPin.this, AppSettings.class);
            startActivity(goToHomePage);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_set_pin);
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);

        /*
         Hide the help button and show the app logo
         */
        TextView helpButton = findViewById(R.id.helpButton);
        helpButton.setVisibility(View.GONE);

        ImageView charityLogo = findViewById(R.id.charityLogo);
        charityLogo.setImageResource(R.drawable.easydonatelogo1);

        TextView pageHeader = findViewById(R.id.pageHeader);
        // "NotSet" is returned when nothing is stored; that case or an empty stored value selects
        // set_kiosk_header, and any stored PIN selects set_kiosk_header_a.
        String kioskPin = preferences.getString("KioskPin", "NotSet");
        if (kioskPin.equals("NotSet")||TextUtils.isEmpty(kioskPin)) {
            pageHeader.setText(getString(R.string.set_kiosk_header));
        } else {
            pageHeader.setText(getString(R.string.set_kiosk_header_a));
        }

        // Hide the status bar
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(new SetPinUiListener(this));

        // Four digits before the point and none after, given to both fields so the PIN and its
        // confirmation accept the same text.
        int digitsBeforeZero=4, digitsAfterZero=0;
        pinInput = (EditText) findViewById(R.id.pin);
        pinInput.setFilters(new InputFilter[]{new NumericInputFilter(digitsBeforeZero, digitsAfterZero, null)});
        pinInput.setGravity(Gravity.CENTER);

        pinConfirmInput = (EditText) findViewById(R.id.pin2);
        pinConfirmInput.setFilters(new InputFilter[]{new NumericInputFilter(digitsBeforeZero, digitsAfterZero, null)});
        pinConfirmInput.setGravity(Gravity.CENTER);

    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hide the status bar
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(new SetPinUiListener(this));
    }

}
