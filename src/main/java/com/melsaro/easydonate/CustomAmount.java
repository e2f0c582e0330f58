/*
 * Screen where a donor types a custom amount, then either moves straight on or is first offered an
 * optional fee to cover transaction costs. onCreate applies the theme and background colour held
 * by the application object and loads logo and fee settings from the private Settings file.
 * Device-level flags in the default preferences can switch off the fee prompt and the
 * donation-type choice. onCreate also sizes the fee dialog by which layout marker view exists.
 * Continue validates the amount and, when fees are on, computes the fee and shows a dialog whose
 * buttons hand control to listeners. A 60-second idle timer, restarted on touches and typing and
 * stopped on pause, returns to HomePage when it runs out.
 */
package com.melsaro.easydonate;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.google.android.material.textfield.TextInputLayout;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.listeners.CustomAmountClickListener;
import app.listeners.CustomAmountUiListener;
import app.listeners.CustomAmountZeroClickListener;

public class CustomAmount extends AppCompatActivity {
    public EditText amountInput;
    /**
     * Raw text as typed, set in Continue and forwarded unchanged as the AMOUNT extra.
     */
    public String amount;
    /**
     * Created anew on each Continue that takes the fee path; onDestroy dismisses it.
     */
    public Dialog adminFeeDialog;
    /**
     * Guards against repeated Continue taps: set on the no-fee path, reset in onResume, and
     * cleared again on the fee path so the dialog can be reopened.
     */
    public Boolean processingFee;
    /**
     * Pixel width for the fee dialog; stays 0 if none of the three marker views is found.
     */
    public int dialogWidth;

    /**
     * Set to "0" on the no-fee path and sent as the OPTIONALCONTRIBUTION extra.
     */
    public String optionalContribution;

    /**
     * These fee values are kept as strings and parsed with Double.parseDouble in Continue, so the
     * stored values must be plain numbers.
     */
    public String sumUpChargePercent;
    public String adminPercent;
    public String adminFixedAmount;
    public boolean adminFeeEnabled;

    /**
     * Chooses the next screen: DonateSelectType when true, GiftAidCheck otherwise.
     */
    public Boolean multipleDonationTypes;

    public static final int defaultValue = 0;

    /**
     * Counts 60 s in one-second ticks, and onTick does nothing. start() runs when the field is
     * initialised, before onCreate, and onResume restarts it.
     */
    public final CountDownTimer idleTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Intent reloadIntent = new Intent(CustomAmount.this, HomePage.class);
            // If HomePage is already in the task, CLEAR_TOP closes the screens above it, this one
            // included.
            reloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            idleTimer.cancel();
            startActivity(reloadIntent);
        }
    }.start();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        //set theme and background colours for this activity
        InitialiseSumUpComponents initializerSettings = (InitialiseSumUpComponents) getApplication();
        int backgroundColour = initializerSettings.backgroundColour;
        int theme = initializerSettings.theme;
        // setTheme must come before super.onCreate and setContentView for the theme to reach the
        // inflated views.
        setTheme(theme);
        View view = CustomAmount.this.getWindow().getDecorView();
        view.setBackgroundColor(backgroundColour);

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_custom_amount);
        View decorView = getWindow().getDecorView();
        //prevent navigation bar
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new CustomAmountUiListener(this));

        processingFee = false;

        //retrieve preferences
        SharedPreferences prefs = getSharedPreferences("Settings", MODE_PRIVATE);

        //hide help button
        TextView helpButton = findViewById(R.id.helpButton);
        helpButton.setVisibility(View.GONE);

        //set page header
        TextView customAmountHeader = findViewById(R.id.pageHeader);
        customAmountHeader.setText(R.string.CustomAmountHeader);

        //retrieve and set logo image from shared preferences
        ImageView charityLogo = findViewById(R.id.charityLogo);
        // The default "none" means no logo is stored, and the image view is hidden.
        String Url = prefs.getString("LogoURL", "none");

        if (Url.equals("none")) {
            charityLogo.setVisibility(View.GONE);
        } else {
            //get logo width and height
            int width = prefs.getInt("LogoWidth", 0);
            // Missing size keys give 0, so a height of 0 collapses the view.
            int height = prefs.getInt("LogoHeight", 0);
            //set logo layout parameters
            ViewGroup.LayoutParams params = charityLogo.getLayoutParams();
            // Only the height is set on the view; the width is used only for the loader's resize
            // below.
            params.height = height;
            charityLogo.setLayoutParams(params);

            //load logo into the image view, hide it on error
            ImageRequest request = ImageLoader.get().load(Url);
            request.options.resize(width,height);
            request.centerInside();
            request.into(charityLogo, new ImageLoadListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception error) {
                    charityLogo.setVisibility(View.GONE);
                }
            });
        }

        //get admin fee settings
        sumUpChargePercent = prefs.getString("SumUpChargePercent", getString(R.string.SumUpCharge));
        adminPercent = prefs.getString("OptionalAdminPercent", "0");
        adminFixedAmount = prefs.getString("OptionalAdminFixedAmount", "0");
        // The fee prompt defaults to on when the key is missing.
        adminFeeEnabled = prefs.getBoolean("OptionalAdminFeeEnabled", true);

        //if neither optional admin fee is set, fall back to the SumUp charge percent
        if (adminPercent.equals("0") && adminFixedAmount.equals("0")) {
            // Only the exact string "0" counts as unset, so a stored "0.0" would be used as a real
            // rate. With both unset and a charge of "2", the fee is purely 2 percent.
            adminPercent = sumUpChargePercent;
        }

        //get kiosk device setting
        SharedPreferences kioskDevicePrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Device override: false here turns the fee prompt off even if Settings enables it, and a
        // missing key keeps the Settings value.
        boolean kioskDevice = kioskDevicePrefs.getBoolean("optional_admin_fees_enabled_device", true);
        if (!kioskDevice) {
            adminFeeEnabled = false;
        }


        //get donation types setting
        multipleDonationTypes = prefs.getBoolean("MultipleDonationTypes", false);

        //kiosk device multiple donation types setting
        boolean donationTypesDevice = kioskDevicePrefs.getBoolean("multiple_donation_types_device", true);
        // Same override pattern for donation types.
        if (!donationTypesDevice) {
            multipleDonationTypes = false;
        }

        //amount input constraints
        amountInput = findViewById(R.id.amount);
        // Up to 5 digits before the point and 2 after: 12345.67 is accepted, while typing a sixth
        // integer digit or a third decimal is refused.
        amountInput.setFilters(new InputFilter[]{new DecimalInputFilter(5, 2)});
        //give the amount entry bar focus
        amountInput.requestFocus();
        //float text entry to centre of the edit text
        amountInput.setGravity(Gravity.CENTER);

        //restart the idle timer while the user is typing
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit restarts the full 60 s. Starting only while resumed keeps the timer
                // from running behind another screen.
                idleTimer.cancel();
                if (getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    idleTimer.start();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });


        TextView isSmallDevice = findViewById(R.id.isPhoneLayout);
        TextView isLargeDevice = findViewById(R.id.isTablet7Layout);
        TextView isExtraLargeDevice = findViewById(R.id.isTablet10Layout);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Checked in order, first match wins: isPhoneLayout gives 90 percent of screen width,
        // isTablet7Layout 75, isTablet10Layout 60. A 1080 px screen with the phone marker gives
        // 972.
        if (isSmallDevice != null) {
            dialogWidth = (int) (screenWidth * 0.9);
        } else if (isLargeDevice != null) {
            dialogWidth = (int) (screenWidth * 0.75);
        } else if (isExtraLargeDevice != null) {
            dialogWidth = (int) (screenWidth * 0.6);
        }


    }

    public void BackButton(View v) {
        idleTimer.cancel();
        CustomAmount.this.finish();
    }

    public void Continue(View v) {
        //need to use text input layout to be able to properly give error messages to edit text
        TextInputLayout amountInputLayout = findViewById(R.id.text_input_amount);

        //retrieve amount entered by user
        amount = amountInput.getText().toString();
        // Clears an earlier error. Empty text gets the blank error; otherwise the text must
        // contain a digit and parse to at least 1. The digit check keeps "." or "-" from reaching
        // parseDouble, and "0.50" gets the minimum error.
        amountInputLayout.setError(null);

        //processingFee prevents the user hitting this button multiple times
        if (amount.isEmpty()) {
            amountInputLayout.setError(getString(R.string.blankamounterror));
        } else if (amount.matches(".*\\d.*") && Double.parseDouble(amount) >= 1) {
            //amount must be at least the minimum donation amount
            if (!processingFee) {
                // Set before leaving so a second tap while the next screen opens is ignored;
                // onResume clears it on return.
                processingFee = true;
                if (!adminFeeEnabled) {
                    optionalContribution = "0";
                    startNextActivity();

                } else {
                    // Released at once on the fee path because a dialog follows rather than a
                    // screen change.
                    processingFee = false;

                    //find the cost of the transaction which will be added as a % of the total and add it to the amount entered
                    double amountNoFees = Double.parseDouble(amount.replace(getString(R.string.CurrencySign), "").replace(",", ""));

                    // Grosses the amount up so it remains after the percentage is taken from the
                    // total: 10.00 at 2 percent gives 10 / 98 * 100 = 10.2041.
                    double amountWithFeesDue = amountNoFees / (100 - Double.parseDouble(adminPercent)) * 100;

                    // Percentage part plus fixed part: with fixed 0.20, 0.2041 + 0.20 = 0.4041,
                    // formatted below as 0.40 with a total of 10.40.
                    double feeDue = amountWithFeesDue - amountNoFees + Double.parseDouble(adminFixedAmount);

                    //set locale and get formatted string value (2 decimal places)
                    String feeDueGBP = String.format(Locale.UK, "%.2f", feeDue);
                    // Locale.UK keeps a point as the decimal separator whatever the device locale.
                    String amountWithFeesDueGBP = String.format(Locale.UK, "%.2f", amountNoFees + feeDue);

                    //create and display a dialog to ask if donor would like to add more to cover this fee
                    String Message;

                    // With the percentage equal to the SumUp charge and no fixed part, the
                    // transaction-only wording is used. The message is HTML with the fee in bold.
                    if (adminPercent.equals(sumUpChargePercent) && adminFixedAmount.equals("0")) {
                        Message = getString(R.string.AdminFeeMessage) + " <b>" + getString(R.string.CurrencySign) + feeDueGBP + "</b> " + getString(R.string.AdminFeeMessage1txonly);
                    } else {
                        Message = getString(R.string.AdminFeeMessage) + " <b>" + getString(R.string.CurrencySign) + feeDueGBP + "</b> " + getString(R.string.AdminFeeMessage1);
                    }

                    adminFeeDialog = new Dialog(this);
                    adminFeeDialog.setContentView(R.layout.dialog_adminfee);
                    adminFeeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                    // Uses the width worked out in onCreate; the height wraps the content.
                    Objects.requireNonNull(adminFeeDialog.getWindow()).setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

                    TextView messageText = adminFeeDialog.findViewById(R.id.adminfeemessage);

                    messageText.setText(Html.fromHtml(Message));

                    Button declineButton = adminFeeDialog.findViewById(R.id.buttonYes);
                    Button acceptButton = adminFeeDialog.findViewById(R.id.buttonNo);

                    // This listener gets the rounded total and fee strings; the other button's
                    // listener gets only the activity.
                    declineButton.setOnClickListener(new CustomAmountClickListener(this, amountWithFeesDueGBP, feeDueGBP));

                    acceptButton.setOnClickListener(new CustomAmountZeroClickListener(this));

                    //set dialog to prevent navigation bar from showing when the dialog appears
                    adminFeeDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    adminFeeDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    adminFeeDialog.show();
                    // Cleared only after show, so the window is added without taking focus,
                    // keeping the bars hidden, and then becomes focusable for input.
                    adminFeeDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }


            }
        } else {
            //set message to show minimum transaction amount
            amountInputLayout.setError(getString(R.string.minumumdonationamount));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        idleTimer.cancel();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fee dialog still open when the screen goes, e.g. cleared by the idle timer, goes with it.
        if (adminFeeDialog != null) {
            adminFeeDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning from the next screen re-enables Continue.
        processingFee = false;

        View decorView = getWindow().getDecorView();
        //prevent navigation bar
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new CustomAmountUiListener(this));

        //start activity's idle timer
        idleTimer.cancel();
        idleTimer.start();

    }


    @Override
    public void onBackPressed() {
        idleTimer.cancel();
        CustomAmount.this.finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        //this section detects when user is actively touching screen
        switch (event.getAction()) {
            // Only a finger going down restarts the timer, not moves or lifts. Touches a child
            // view consumes never reach this method, which is why the text watcher restarts the
            // timer too.
            case (MotionEvent.ACTION_DOWN):
                idleTimer.cancel();
                if (getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                    idleTimer.start();
                }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Refuses any edit whose result would not match: an optional minus, up to countInts digits,
     * then optionally a point and up to countFrac digits, or a lone point, or empty text. A null
     * count allows up to 100 digits in that part.
     */
    public static class DecimalInputFilter implements InputFilter {

        public final Pattern pattern;

        public DecimalInputFilter(final Integer countInts, final Integer countFrac) {
            String intsPart = countInts != null ? countInts + "" : "100";
            String fracPart = countFrac != null ? countFrac + "" : "100";
            this.pattern = Pattern.compile("-?[0-9]{0," + intsPart + "}+((\\.[0-9]{0," + fracPart + "})?)|(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Splices the new input between dstart and dend of the old text, giving the text as it
            // would be after the edit.
            String input = source.subSequence(start, end).toString();
            String result = dest.subSequence(0, dstart) + input + dest.subSequence(dend, dest.length());
            Matcher matcher = pattern.matcher(result);
            if (matcher.matches()) {
                // null tells the framework to accept the input unchanged.
                return null;
            }
            // On rejection, an insertion becomes nothing, and a deletion (empty source) returns
            // the text it would remove, so the edit is undone. Typing "3" into "12.34" gives
            // "12.343", which fails, so nothing is inserted.
            return TextUtils.isEmpty(source) ? dest.subSequence(dstart, dend) : "";
        }
    }

    public final void startNextActivity() {
        // Both targets get AMOUNT and OPTIONALCONTRIBUTION. GiftAidCheck also gets an empty
        // DONATIONTYPE and NotSet project values, since this path skips type selection.
        if (!multipleDonationTypes) {
            //move to give gift aid activity
            Intent intent = new Intent(CustomAmount.this, GiftAidCheck.class);
            intent.putExtra("AMOUNT", amount);
            intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
            intent.putExtra("DONATIONTYPE", "");
            intent.putExtra("PROJECT", "NotSet");
            intent.putExtra("PROJECTOPTION", "NotSet");
            // Timer is stopped before the next screen opens; onResume restarts it on return.
            idleTimer.cancel();
            startActivity(intent);

        } else {
            Intent intent = new Intent(CustomAmount.this, DonateSelectType.class);
            intent.putExtra("AMOUNT", amount);
            intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
            idleTimer.cancel();
            startActivity(intent);
        }

    }
}
