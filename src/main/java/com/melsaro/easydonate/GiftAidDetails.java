/*
 * Collects and checks a donor's Gift Aid details (first name, last name, house name or number,
 * postcode), then passes them with the donation data received from the previous screen to
 * PaymentActivity. onCreate reads the amount and project extras, styles the screen from
 * application and "Settings" preferences, and fixes the four input fields. ContinuetoPaymentGA
 * then validates and normalises the input and checks both logins before starting the payment. A
 * shared one-minute inactivity timer sends the kiosk back to HomePage. Touches, text edits and
 * onResume restart it, and onPause, leaving or navigating cancel it.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import app.listeners.GiftAidDetailsImmersiveListener;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import java.util.Locale;

import com.google.firebase.auth.FirebaseUser;

public class GiftAidDetails extends AppCompatActivity {

    /**
     * Hold the last values read from the input fields; ContinuetoPaymentGA overwrites them with
     * title-cased and formatted versions before sending them on.
     */
    public String firstName;
    public String lastName;
    public String houseNumber;
    public String postCode;
    public String donationType;
    public String optionalContribution;
    public String project;
    public String projectOption;
    /**
     * Payment lock: set to true once input passes validation so repeated taps cannot start a
     * second payment; onCreate and onResume set it back to false.
     */
    public Boolean submitting;
    /**
     * Donation amount parsed in onCreate from the AMOUNT extra and re-formatted to two decimals
     * when sent to PaymentActivity.
     */
    public double amount = 0.00;
    public static final int unusedZero = 0;
    public EditText firstNameField;
    public EditText lastNameField;
    public EditText houseNumberField;
    public EditText postCodeField;

    //Reset page after inactivity period
    public final CountDownTimer inactivityTimer = new CountDownTimer(6000 * 10, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Runs once 60 seconds (6000 × 10 ms) pass without a restart. CLEAR_TOP closes any
            // screens stacked above an existing HomePage so the kiosk returns to it, not to a new
            // copy.
            Intent resetPage = new Intent(GiftAidDetails.this, HomePage.class);
            resetPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            GiftAidDetails.this.inactivityTimer.cancel();
            startActivity(resetPage);
        }
    }.start();

    /**
     * Cancels the timer before finishing so it cannot fire after this screen has closed and send
     * the user to HomePage from another screen.
     */
    public void BackButton(View view){
        inactivityTimer.cancel();
        this.finish();
    }

    /**
     * Validates the four fields in order and shows an error on the first failing one only. On
     * success, it normalises the values and opens PaymentActivity if both logins are active,
     * otherwise MainActivity.
     */
    public void ContinuetoPaymentGA(View view) {
        // Ignores taps while a submission is already under way; onResume clears the lock when the
        // user comes back.
        if (submitting == true){
            return;
        }

        TextInputLayout textInputLayout1 = findViewById(R.id.text_input_firstname);
        firstName = firstNameField.getText().toString();
        // Errors are cleared on all four layouts before checking, so an error fixed since the last
        // attempt no longer shows.
        textInputLayout1.setError(null);

        TextInputLayout textInputLayout2 = findViewById(R.id.text_input_lastname);
        lastName = lastNameField .getText().toString();
        textInputLayout2.setError(null);

        TextInputLayout textInputLayout3 = findViewById(R.id.text_input_housenumber);
        houseNumber = houseNumberField.getText().toString();
        textInputLayout3.setError(null);

        TextInputLayout textInputLayout4 = findViewById(R.id.text_input_postcode);
        postCode = postCodeField.getText().toString();
        textInputLayout4.setError(null);

        // The else-if chain stops at the first failure, so one field at a time gets an error and
        // focus; names need at least two characters, while house and postcode need only be
        // non-empty here.
        if (firstName.isEmpty()){
            textInputLayout1.setError("First Name Cannot Be Empty");
            firstNameField.requestFocus();
        }else if (firstName.length() < 2){
            textInputLayout1.setError("First Name Must Be At Least 2 Characters");
            firstNameField.requestFocus();
        }else if (lastName.isEmpty()){
            textInputLayout2.setError("Last Name Cannot Be Empty");
            lastNameField.requestFocus();
        }else if (lastName.length() < 2){
            textInputLayout2.setError("Last Name Must Be At Least 2 Characters");
            lastNameField.requestFocus();
        }else if (houseNumber.isEmpty()){
            textInputLayout3.setError("House Name Cannot Be Empty");
            houseNumberField.requestFocus();
        }else if (postCode.isEmpty()){
            textInputLayout4.setError("Post Code Cannot Be Empty");
            postCodeField.requestFocus();
        }else {
            // Case-insensitive UK postcode pattern with an optional space before the final
            // digit-and-two-letters part; it also accepts the listed special and overseas formats.
            if (!postCode.matches("(?i)^(([A-Z][A-HJ-Y]?\\d[A-Z\\d]?|ASCN|STHL|TDCU|BBND|[BFS]IQQ|PCRN|TKCA) ?\\d[A-Z]{2}|BFPO ?\\d{1,4}|(KY\\d|MSR|VG|AI)[ -]?\\d{4}|[A-Z]{2} ?\\d{2}|GE ?CX|GIR ?0A{2}|SAN ?TA1)$")){
                textInputLayout4.setError("Please Enter a Valid Postcode");
                postCodeField.requestFocus();
            }else {
                // Example: "mARY ann" becomes "Mary Ann"; the postcode is uppercased instead.
                firstName = toTitleCase(firstName);
                lastName = toTitleCase(lastName);
                houseNumber = toTitleCase(houseNumber);
                postCode = postCode.toUpperCase();
                // Adds the missing space in standard postcodes typed without one. Example:
                // "ab12cd" is uppercased to "AB12CD", length 6, so the space goes at index 3,
                // giving "AB1 2CD". Codes that already have a space do not match and stay as they
                // are.
                if (postCode.matches("(?i)^([A-Z][A-HJ-Y]?\\d[A-Z\\d]?\\d[A-Z]{2}|GIR0A{2})$")) {
                    StringBuilder sb = new StringBuilder(postCode);
                    sb.insert(postCode.length() - 3, ' ');
                    postCode = sb.toString();
                }
                // Locked before the login check, so the lock also stays set when the user is sent
                // to MainActivity.
                submitting = true;

                //Check user is logged in
                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();

                // Payment needs both the card reader API login and a signed-in Firebase user; if
                // either is missing, the user goes to the login screen instead.
                if (SumUpAPI.isLoggedIn() && user != null ) {
                    Intent paymentIntent = new Intent(this, PaymentActivity.class);
                    // Locale.UK keeps a dot as the decimal separator whatever the device locale.
                    // Example: 1250.5 is sent as "1250.50".
                    paymentIntent.putExtra("AMOUNT", String.format(Locale.UK, "%.2f", amount));
                    paymentIntent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
                    paymentIntent.putExtra("DONATIONTYPE", donationType);
                    paymentIntent.putExtra("PROJECT", project);
                    paymentIntent.putExtra("PROJECTOPTION", projectOption);
                    // Marks this payment as a donation with Gift Aid; the other extras pass on
                    // what came in from the previous screen.
                    paymentIntent.putExtra("GA_OR_FEE_TYPE", "Donation-WithGiftAid");
                    paymentIntent.putExtra("FIRSTNAME", firstName);
                    paymentIntent.putExtra("LASTNAME", lastName);
                    paymentIntent.putExtra("HOUSENUMBER", houseNumber);
                    paymentIntent.putExtra("POSTCODE", postCode);

                    // Cancelled before leaving so the timer cannot reset the app while the payment
                    // screen is in front.
                    inactivityTimer.cancel();
                    startActivity(paymentIntent);

                } else {
                    // Shows the login error message and opens MainActivity.
                    Toast.makeText(this, getString(R.string.loginerror), Toast.LENGTH_LONG).show();
                    Intent toLogin = new Intent(this, MainActivity.class);
                    inactivityTimer.cancel();
                    startActivity(toLogin);
                }

            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each new touch restarts the one-minute countdown. The resumed-state check stops a touch
        // that arrives while the screen is pausing from starting a timer that onPause has already
        // cancelled.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            inactivityTimer.cancel();
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
                inactivityTimer.start();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // On back pressed do the same as back button
    @Override
    public void onBackPressed() {
        // Behaves like BackButton: it stops the timer and finishes without passing back any
        // result.
        inactivityTimer.cancel();
        this.finish();
    }

    //Function to convert strings to title case(first letter of each word capitalised)
    public final String toTitleCase(String s) {
        // Null input returns null instead of throwing.
        if (s == null) {
            return null;
        }

        // Capitalises the first non-whitespace character after any whitespace and lowercases the
        // others. Example: " jOHN  o'neil" becomes " John  O'neil"; only whitespace starts a new
        // word, so the letter after the apostrophe is lowercased.
        boolean convertNextToUpper = true;
        StringBuilder strBuilder = new StringBuilder(s);
        int length = strBuilder.length();
        for (int i = 0; i < length; i++) {
            char c = strBuilder.charAt(i);
            if (convertNextToUpper) {
                // Leading and repeated whitespace is kept and skipped, so the flag stays set until
                // a visible character arrives.
                if (!Character.isWhitespace(c)) {
                    strBuilder.setCharAt(i, Character.toTitleCase(c));
                    convertNextToUpper = false;
                }
            } else {
                if (Character.isWhitespace(c)) {
                    convertNextToUpper = true;
                } else {
                    strBuilder.setCharAt(i, Character.toLowerCase(c));
                }
            }
        }

        return strBuilder.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Get preferences relating to colour and theme
        InitialiseSumUpComponents sumUpComponents = (InitialiseSumUpComponents) getApplication();
        // Theme and background colour come from the application object and are applied before
        // super.onCreate and setContentView, so the inflated views use them.
        final int backgroundColour = sumUpComponents.backgroundColour;
        setTheme(sumUpComponents.theme);
        getWindow().getDecorView().setBackgroundColor(backgroundColour);

        super.onCreate(savedInstanceState);

        //Set animations for transitions
        overridePendingTransition(R.anim.fadein, R.anim.nothing);

        setContentView(R.layout.activity_gift_aid_details);

        //Set To Full Immersive Mode
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars; the sticky immersive flag lets swiped-in bars hide
        // again. onResume applies the same flags again.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new GiftAidDetailsImmersiveListener(this));

        // The lock starts off so the first Continue tap is accepted.
        submitting = false;

        // Get app preferences
        SharedPreferences preferences = this.getSharedPreferences("Settings", MODE_PRIVATE);

        //Initialise User Interface
        LinearLayout leftFooterBtnsLayout = findViewById(R.id.leftFooterButtonsLayout);
        // Both footer button groups and the help button are hidden on this screen.
        leftFooterBtnsLayout.setVisibility(View.GONE);

        LinearLayout rightFooterBtnsLayout = findViewById(R.id.rightFooterButtonsLayout);
        rightFooterBtnsLayout.setVisibility(View.GONE);

        TextView helpButton = findViewById(R.id.helpButton);
        helpButton.setVisibility(View.GONE);

        TextView pageHeader = findViewById(R.id.pageHeader);
        pageHeader.setText(R.string.gift_aid_header);

        //Set the Charity ID
        String charityNumber = preferences.getString("CharityNo", getString(R.string.charity_number));
        TextView charityID = findViewById(R.id.CharityID);
        // When the stored charity number is still the resource default, none has been configured,
        // so the label is left blank.
        if (charityNumber.equals(getString(R.string.charity_number))) {
            charityID.setText("");
        } else {
            charityID.setText(getString(R.string.charity_number_text) + " " + charityNumber);
        }

        //Set the charity logo
        final ImageView charityLogo = findViewById(R.id.charityLogo);
        // "none" is the default when no logo URL is stored, and the logo view is then removed from
        // the layout.
        final String logoUrl = preferences.getString("LogoURL", "none");
        if(logoUrl.equals("none")) {
            charityLogo.setVisibility(View.GONE);
        } else {
            // Width and height are the sizes HomePage measured and saved under the same keys; they
            // default to 0 when HomePage has not saved them.
            int desiredWidth = preferences.getInt("LogoWidth", 0);
            int desiredHeight = preferences.getInt("LogoHeight", 0);

            ViewGroup.LayoutParams params = charityLogo.getLayoutParams();
            params.height = desiredHeight;
            charityLogo.setLayoutParams(params);

            ImageRequest imageRequest = ImageLoader.get().load(logoUrl);
            imageRequest.options.resize(desiredWidth, desiredHeight);
            imageRequest.centerInside();
            // If loading fails, the logo view is hidden instead of showing an empty space.
            imageRequest.into(charityLogo, new ImageLoadListener() {
                @Override
                public void onError(Exception error) {
                    charityLogo.setVisibility(View.GONE);
                }
                @Override
                public void onSuccess() {
                }
            });
        }

        //Get the charity name
        String charityName = preferences.getString("CharityName", getString(R.string.charity_name));

        //Initialise the input fields
        firstNameField = findViewById(R.id.firstname);
        // The four fields are stored in instance fields because ContinuetoPaymentGA reads them
        // later.
        lastNameField = findViewById(R.id.lastname);
        houseNumberField = findViewById(R.id.housenumber);
        postCodeField = findViewById(R.id.postcode);

        // Each of the four watchers restarts the inactivity timer on every text change, with the
        // same resumed-state check as dispatchTouchEvent, so typing counts as activity.
        firstNameField.addTextChangedListener(new TextWatcher() {
            //Reset Activity Time
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inactivityTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    inactivityTimer.start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lastNameField.addTextChangedListener(new TextWatcher() {
            //Reset Activity Time
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inactivityTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    inactivityTimer.start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        houseNumberField.addTextChangedListener(new TextWatcher() {
            //Reset Activity Time
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inactivityTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    inactivityTimer.start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        postCodeField.addTextChangedListener(new TextWatcher() {
            //Reset Activity Time
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                inactivityTimer.cancel();
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    inactivityTimer.start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        //Set the Gift Aid text
        //Get data from the previous activity
        Intent getUserInput = getIntent();
        //Get donation amount selected by the user
        String payAmount = getUserInput.getStringExtra("AMOUNT");
        // These extras are only stored here and forwarded unchanged to PaymentActivity.
        optionalContribution = getUserInput.getStringExtra("OPTIONALCONTRIBUTION");
        donationType = getUserInput.getStringExtra("DONATIONTYPE");
        project = getUserInput.getStringExtra("PROJECT");
        projectOption = getUserInput.getStringExtra("PROJECTOPTION");

        // Expects the AMOUNT extra to be present and, once the currency sign and commas are
        // removed, parseable as a number; otherwise this throws. Example: the currency sign
        // followed by "1,250.50" becomes "1250.50", parsed as 1250.5.
        payAmount = payAmount.replace(getString(R.string.CurrencySign),"");
        payAmount = payAmount.replace(",","");
        amount = Double.parseDouble(payAmount);

        // The charity name appears twice, between the surrounding resource strings; it falls back
        // to the charity_name resource when none is stored.
        String giftAidString = getString(R.string.gift_aid_text4b) + " " + charityName + " " + getString(R.string.gift_aid_text4c) + " " + charityName + " " + getString(R.string.gift_aid_text4d);

        //Initialise the gift aid text view and set to string
        TextView giftAidText = findViewById(R.id.GiftAidAmount);
        giftAidText.setText(giftAidString);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        inactivityTimer.cancel();

        // Fades this screen out on leaving, matching the fade-in set in onCreate.
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }


    @Override
    public void onResume() {
        // Clearing the lock here lets the user submit again after coming back from the payment or
        // login screen.
        super.onResume();

        //Reset payment lock
        submitting = false;

        //Set full screen
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new GiftAidDetailsImmersiveListener(this));

        // Cancelling before start restarts the full minute instead of continuing a countdown that
        // was already running.
        inactivityTimer.cancel();
        inactivityTimer.start();
    }

}
