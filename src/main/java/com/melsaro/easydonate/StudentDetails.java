/*
 * Collects a donor's first and last name, house name or number, postcode and class or reference
 * for an amount received from the calling screen, then forwards everything to PaymentActivity.
 * onCreate themes the window from the application object, fills the header, charity number and
 * logo from the "Settings" preferences, and parses the incoming amount. ContinuetoPayment checks
 * the fields in a fixed order, normalises casing and postcode spacing, and moves on only when the
 * payment API reports a login and a Firebase user is signed in. One two-minute inactivityTimer is
 * restarted by touches, text changes and onResume, stopped on pause and when leaving, and opens
 * HomePage when it runs out.
 */
package com.melsaro.easydonate;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import java.util.Locale;

import app.listeners.StudentDetailsUiListener;

import com.google.firebase.auth.FirebaseUser;

public class StudentDetails extends androidx.appcompat.app.AppCompatActivity {

    public static final int UNSET_FLAG = (byte)0x00;

    /**
     * Filled from the input fields each time ContinuetoPayment runs, then rewritten in normalised
     * form once all of them pass; optionalContribution and donationType are copied from the
     * starting intent in onCreate and passed on unchanged.
     */
    public String firstName, lastName, houseNumber, postcode, memberReference, optionalContribution, donationType;
    /**
     * Guards ContinuetoPayment. It is set false in onCreate and onResume and set true once a valid
     * form is sent, so further taps do nothing until the user comes back to this screen.
     */
    public Boolean submitted;
    public EditText firstNameInput, lastNameInput, houseNumberInput, postcodeInput, memberReferenceInput;

    /**
     * Parsed in onCreate from the AMOUNT extra; it stays 0 until then.
     */
    public double amount = 0;

    // Returns to the home page after two minutes without interaction
    public final CountDownTimer inactivityTimer = new CountDownTimer(120000, 1000) {

        public void onTick(long millisUntilFinished) {

        }

        public void onFinish() {
            Intent toHomePage = new Intent(StudentDetails.this, HomePage.class);
            // CLEAR_TOP removes any activities above an existing HomePage in the task, this one
            // included, rather than leaving them behind it.
            toHomePage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            inactivityTimer.cancel();
            startActivity(toHomePage);
        }
    }.start();

    public void BackButton(View view){
        // Cancelled before leaving so the timer cannot fire after this screen is gone and open
        // HomePage.
        inactivityTimer.cancel();
        finish();
    }

    public void ContinuetoPayment(View view){

        if (!submitted) {

            TextInputLayout textInputLayoutFirstName = findViewById(R.id.text_input_firstname);
            // Every field is read and every error layout is cleared before any check runs, so only
            // the current problem is shown.
            firstName = firstNameInput.getText().toString();
            textInputLayoutFirstName.setError(null);

            TextInputLayout textInputLayoutLastName = findViewById(R.id.text_input_lastname);
            lastName = lastNameInput.getText().toString();
            textInputLayoutLastName.setError(null);

            TextInputLayout textInputLayoutHouseNumber = findViewById(R.id.text_input_housenumber);
            houseNumber = houseNumberInput.getText().toString();
            textInputLayoutHouseNumber.setError(null);

            TextInputLayout textInputLayoutPostCode = findViewById(R.id.text_input_postcode);
            postcode = postcodeInput.getText().toString();
            textInputLayoutPostCode.setError(null);

            TextInputLayout textInputLayoutMemberReference = findViewById(R.id.text_input_memberreference);
            memberReference = memberReferenceInput.getText().toString();
            textInputLayoutMemberReference.setError(null);

            // The first failing check sets its error message and moves focus to its field, and the
            // checks after it are skipped.
            if (firstName.isEmpty()) {
                textInputLayoutFirstName.setError("First Name Cannot Be Empty");
                firstNameInput.requestFocus();
            } else if (firstName.length() < 2) {
                textInputLayoutFirstName.setError("First Name Must Be At Least 2 Characters");
                firstNameInput.requestFocus();
            }else if (lastName.isEmpty()) {
                textInputLayoutLastName.setError("Last Name Cannot Be Empty");
                lastNameInput.requestFocus();
            } else if (lastName.length() < 2) {
                textInputLayoutLastName.setError("Last Name Must Be At Least 2 Characters");
                lastNameInput.requestFocus();
            } else if (houseNumber.isEmpty()) {
                textInputLayoutHouseNumber.setError("House Name Cannot Be Empty");
                houseNumberInput.requestFocus();
            } else if (postcode.isEmpty()) {
                textInputLayoutPostCode.setError("Post Code Cannot Be Empty");
                postcodeInput.requestFocus();
            } else if (!postcode.matches("(?i)^(([A-Z][A-HJ-Y]?\\d[A-Z\\d]?|ASCN|STHL|TDCU|BBND|[BFS]IQQ|PCRN|TKCA) ?\\d[A-Z]{2}|BFPO ?\\d{1,4}|(KY\\d|MSR|VG|AI)[ -]?\\d{4}|[A-Z]{2} ?\\d{2}|GE ?CX|GIR ?0A{2}|SAN ?TA1)$")){
                textInputLayoutPostCode.setError("Please Enter a Valid Postcode");
                postcodeInput.requestFocus();
            } else if (memberReference.isEmpty()) {
                textInputLayoutMemberReference.setError("Class or Reference Cannot Be Empty");
                memberReferenceInput.requestFocus();
            } else if (memberReference.length() < 2) {
                textInputLayoutMemberReference.setError("Class or Reference Must Be At Least 2 Characters");
                memberReferenceInput.requestFocus();
            } else {
                firstName = toTitleCase(firstName);
                lastName = toTitleCase(lastName);
                houseNumber = toTitleCase(houseNumber);
                // The postcode is fully uppercased rather than title-cased, so letters after
                // digits, such as "aa" in "1aa", become capitals too.
                postcode = postcode.toUpperCase();
                // a postcode entered without a space gets one inserted before its last 3 characters
                if (postcode.matches("(?i)^([A-Z][A-HJ-Y]?\\d[A-Z\\d]?\\d[A-Z]{2}|GIR0A{2})$")) {
                    // For example "SW1A1AA" has length 7, so the space goes at index 4, giving
                    // "SW1A 1AA". A value that already has a space does not match and is left as
                    // it is.
                    postcode = new StringBuilder(postcode).insert(postcode.length()-3, ' ').toString();
                }

                submitted = true;

                if ("".equals(memberReference) || memberReference == null) memberReference="NotSet";

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // Payment opens only when the payment API reports a login and Firebase has a
                // current user; otherwise a toast explains the problem and MainActivity is
                // started.
                if (SumUpAPI.isLoggedIn() && user != null) {

                    // Proceed to payment
                        Intent goToPayment = new Intent(StudentDetails.this, PaymentActivity.class);
                        // Locale.UK keeps a point as the decimal separator whatever the device
                        // locale, so an amount of 1250.0 is sent as "1250.00".
                        goToPayment.putExtra("AMOUNT", String.format(Locale.UK, "%.2f", amount));
                        goToPayment.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
                        goToPayment.putExtra("DONATIONTYPE", donationType);
                        goToPayment.putExtra("GA_OR_FEE_TYPE", "StudentFee");
                        goToPayment.putExtra("FIRSTNAME", firstName);
                        goToPayment.putExtra("LASTNAME", lastName);
                        goToPayment.putExtra("HOUSENUMBER", houseNumber);
                        goToPayment.putExtra("POSTCODE", postcode);
                        goToPayment.putExtra("REFERENCE", memberReference);
                        inactivityTimer.cancel();
                        // The timer is stopped before the payment screen opens; onResume restarts
                        // it if the user comes back.
                        startActivity(goToPayment);
                } else {
                    Toast.makeText(StudentDetails.this, getString(R.string.loginerror), Toast.LENGTH_LONG).show();
                    Intent killSwitch = new Intent(StudentDetails.this, MainActivity.class);
                    inactivityTimer.cancel();
                    startActivity(killSwitch);
                }

            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN restarts the timer, so one gesture counts once. The RESUMED check keeps
        // a touch from restarting it while the screen is not in front, where onPause has stopped
        // it. The event is always passed on to super, so views still get it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            inactivityTimer.cancel();
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                inactivityTimer.start();
            }

        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Cancelled for the same reason as in BackButton, so the timer cannot open HomePage after
        // this screen has closed.
        inactivityTimer.cancel();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and background colour are read from fields on the application object, cast to
        // InitialiseSumUpComponents. setTheme is called before super.onCreate and setContentView
        // so the layout is inflated with that theme.
        int backgroundColour = ((InitialiseSumUpComponents) this.getApplication()).backgroundColour;
        int theme = ((InitialiseSumUpComponents) this.getApplication()).theme;
        setTheme(theme);
        getWindow().getDecorView().setBackgroundColor(backgroundColour);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_student_details);

        // Hide the status bar
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(new StudentDetailsUiListener(this));

        submitted = false;

        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);

        /*
         Hide footer buttons
         */
        LinearLayout hideLeftFAB = findViewById(R.id.leftFooterButtonsLayout);
        hideLeftFAB.setVisibility(View.GONE);

        LinearLayout hideRightFAB = findViewById(R.id.rightFooterButtonsLayout);
        hideRightFAB.setVisibility(View.GONE);

        /*
         Hide Help button
        */
        TextView hideHelp = findViewById(R.id.helpButton);
        hideHelp.setVisibility(View.GONE);

        /*
         Update Header
         */
        TextView pageHeader = findViewById(R.id.pageHeader);
        pageHeader.setText(R.string.student_details_header);

        String charityIDString = preferences.getString("CharityNo",getString(R.string.charity_number));
        TextView charityIDText = findViewById(R.id.CharityID);
        // When the stored number equals the built-in default, or nothing is stored, the label is
        // left blank; only a different value is shown, after the charity_number_text prefix.
        if (charityIDString.equals(getString(R.string.charity_number))){
            charityIDText.setText("");
        } else {
            charityIDText.setText(getString(R.string.charity_number_text)+" "+charityIDString);
        }

        final ImageView charityLogo = findViewById(R.id.charityLogo);
        String logoURL = preferences.getString("LogoURL", "none"); //Logo URL for image loading

        // With no stored URL the logo view is hidden. Otherwise the view height is set to
        // LogoHeight, and the image is resized to LogoWidth by LogoHeight and centred inside; both
        // sizes are 0 when not stored. A failed load also hides the view.
        if (logoURL.equals("none")) {
            charityLogo.setVisibility(View.GONE);
        } else {
            int logoWidth = preferences.getInt("LogoWidth", 0); //Logo Width for image loading
            int logoHeight = preferences.getInt("LogoHeight", 0); //Logo Height for image loading

            ViewGroup.LayoutParams params = charityLogo.getLayoutParams();
            params.height = logoHeight;
            charityLogo.setLayoutParams(params);

            ImageRequest imageRequest = ImageLoader.get().load(logoURL);
            imageRequest.options.resize(logoWidth, logoHeight);
            imageRequest.centerInside();
            imageRequest.into(charityLogo, new ImageLoadListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception ignored) {
                    charityLogo.setVisibility(View.GONE);
                }
            });
        }

        final String charityName = preferences.getString("CharityName", getString(R.string.charity_name));

        firstNameInput = findViewById(R.id.firstname);
        lastNameInput = findViewById(R.id.lastname);
        houseNumberInput = findViewById(R.id.housenumber);
        postcodeInput = findViewById(R.id.postcode);
        memberReferenceInput = findViewById(R.id.memberreference);

        // Each of the five fields restarts the two-minute timer on every change, but only while
        // resumed, so typing counts as activity just as touches do.
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inactivityTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                    inactivityTimer.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inactivityTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                    inactivityTimer.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        houseNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inactivityTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                    inactivityTimer.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        postcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inactivityTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                    inactivityTimer.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        memberReferenceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inactivityTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                    inactivityTimer.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        Intent callingIntent = getIntent();
        // AMOUNT must be present and must parse as a double once the currency sign and thousands
        // commas are removed; for example the sign followed by "1,250.00" becomes "1250.00", which
        // parses to 1250.0.
        String amountString = callingIntent.getStringExtra("AMOUNT");
        optionalContribution = callingIntent.getStringExtra("OPTIONALCONTRIBUTION");
        donationType = callingIntent.getStringExtra("DONATIONTYPE");

        amountString = amountString.replace(getString(R.string.CurrencySign),"");
        amountString = amountString.replace(",","");
        amount = Double.parseDouble(amountString);

        // The text names the stored charity, or the charity_name resource when none is stored,
        // twice, with three string resources placed around the two names.
        String giftAidText = getString(R.string.student_details_text2)+" "+
                charityName+" "+getString(R.string.student_details_text2a)+" "+charityName+" "+
                getString(R.string.student_details_text2b);

        TextView giftAidTextView = findViewById(R.id.GiftAidAmount);
        giftAidTextView.setText(giftAidText);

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
        // Reset here so that, after the user comes back from PaymentActivity or MainActivity, the
        // form can be sent again.
        submitted = false;
        // Hide the status bar
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        decorView.setOnSystemUiVisibilityChangeListener(new StudentDetailsUiListener(this));
        // Cancelling before starting makes the timer count the full two minutes again from now,
        // even if it was already running.
        inactivityTimer.cancel();
        inactivityTimer.start();

    }

    /**
     * Gives title case to the first non-whitespace character of each run separated by whitespace,
     * lowercases the rest and leaves whitespace as it is; null returns null. For example "mARY
     * o'BRIEN" becomes "Mary  O'brien", because only whitespace starts a new word.
     */
    public final String toTitleCase(String s) {

        if (s == null) return null;

        boolean isToUpperCase = true;
        StringBuilder newStr = new StringBuilder(s);

        int newStrLength = newStr.length();

        for (int i = 0; i < newStrLength; i += 1) {
            char ch  = newStr.charAt(i);

            if (isToUpperCase) {
                // the first non-blank character of a word gets title case
                // and resets the isToUpperCase flag

                if (!Character.isWhitespace(ch)) {
                    isToUpperCase = false;
                    newStr.setCharAt(i, Character.toTitleCase(ch));
                }

            } else if (!Character.isWhitespace(ch)) {
                // change the letter to lower case if it's not a white space
                newStr.setCharAt(i, Character.toLowerCase(ch));

            } else  {
                // if the current char is a white space
                // set isToUpperCase to true, so the next
                // non-blank char get changed to upper case
                isToUpperCase = true;
            }
        }

        return newStr.toString();
    }

}
