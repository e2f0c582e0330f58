/*
 * Asks a donor whether to add Gift Aid to an amount received by intent, or forwards straight to
 * payment when Gift Aid is switched off. onCreate reads charity settings from the "Settings"
 * preferences and a device-level switch from the default preferences. It then parses the intent
 * extras, works out the 25% Gift Aid uplift and the card fee, and fills the text views with styled
 * spans. The two donate handlers and proceedWithoutGiftAid each check for both a SumUp login and a
 * Firebase user before moving on, and send the donor to MainActivity otherwise.
 * navigationInProgress blocks repeated taps until onResume clears it. The 60-second inactivity
 * timer is cancelled before every navigation and on pause, and restarted on touch and resume only
 * when Gift Aid is enabled.
 */
package com.melsaro.easydonate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TypefaceSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import app.listeners.GiftAidCheckImmersiveListener;

import java.util.Locale;

public class GiftAidCheck extends AppCompatActivity {

    /**
     * Set to true by the donate handlers so later taps are ignored; only onCreate and onResume set
     * it back to false, so a screen returned to via back accepts taps again.
     */
    public Boolean navigationInProgress;
    /**
     * Parsed from the AMOUNT extra in onCreate and sent on as a two-decimal string; 0 until then.
     */
    public double amount = 0;
    /**
     * Comes from the "GiftAidEnabled" preference but is forced to false by the device-level
     * setting; it picks the layout branch and decides whether the timer is restarted.
     */
    public boolean giftAidEnabled;
    /**
     * These four hold the incoming extras and are forwarded unchanged, except that empty or null
     * donation type, project and option are replaced in onCreate.
     */
    public String optionalContribution;
    public String donationType;
    public String project;
    public String projectOption;

    /**
     * Stops the countdown before closing, so onFinish cannot open the home page after this screen
     * has been left.
     */
    public void BackButton(View view) {
        inactivityTimer.cancel();
        finish();
    }

    /**
     * Does nothing once a navigation has started. On success it passes the amount re-formatted
     * with two decimals, e.g. 20.0 becomes "20.00", and appends " With Gift Aid" to the donation
     * type, so "Donation" becomes "Donation With Gift Aid".
     */
    public void DonateWithGiftAid(View view) {
        if(!navigationInProgress) {
            navigationInProgress = true;
            Intent intent;
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser currentUser = mAuth.getCurrentUser();
            // Both conditions must hold: a SumUp reader login and a signed-in Firebase user. If
            // either is missing the donor is sent to MainActivity instead.
            if (SumUpAPI.isLoggedIn() && currentUser != null) {
                    //will be null if not signed in
                    intent = new Intent(this, GiftAidDetails.class);
                    // Locale.UK forces a dot as the decimal separator whatever the device locale,
                    // so the next screen can parse the value.
                    intent.putExtra("AMOUNT", String.format(Locale.UK, "%.2f", amount));
                    intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
                    intent.putExtra("DONATIONTYPE", donationType + " With Gift Aid");
                    intent.putExtra("PROJECT", project);
                    intent.putExtra("PROJECTOPTION", projectOption);
                    inactivityTimer.cancel();
                    startActivity(intent);
            }
            else {
                    // On login failure the navigation flag stays true, so this screen ignores taps
                    // until it is resumed again.
                    String loginMessage = getString(R.string.loginerror);
                    Toast toastRequire = Toast.makeText(this, loginMessage, Toast.LENGTH_LONG);
                    toastRequire.show();
                    intent = new Intent(this, MainActivity.class);
                    inactivityTimer.cancel();
                    startActivity(intent);
                }
            }
}

    /**
     * Uses the same guard as the Gift Aid button, then shares the forwarding logic that onCreate
     * also calls when Gift Aid is disabled.
     */
    public void DonateWithoutGiftAid(View view){
        if(!navigationInProgress) {
            navigationInProgress = true;
            proceedWithoutGiftAid();
        }
    }


    //-------------------------------------------------------------

    // Inactivity timer: returns to the home page after a minute without interaction
    public final CountDownTimer inactivityTimer = new CountDownTimer(60000, 1000) {

        // The trailing start() runs as soon as the activity object is built, before onCreate.
        // Ticks do no work; only expiry after 60,000 ms matters.
        public void onTick(long millisUntilFinished) {
        }

        // Opens the home page on expiry. The same intent flags are used whichever branch the
        // screen is showing.
        public void onFinish() {
            Intent intent;
            intent = new Intent(GiftAidCheck.this, HomePage.class);
            // Clear top with a new task renders the home page without any other activity on top of it
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            inactivityTimer.cancel();
            startActivity(intent);
        }
    }.start();

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN resets the countdown, so a single drag or tap counts once. The timer is
        // always cancelled here but is restarted only while resumed and with Gift Aid on, so in
        // the no-Gift-Aid path it stays stopped.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Reset timer on any interaction
            // Only restart inactivity if the activity is currently resumed
            inactivityTimer.cancel();
            boolean active = getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
            if (active && giftAidEnabled) {
                inactivityTimer.start();
            }
        }
        // Passing the event on keeps normal touch handling for buttons and views.
        return super.dispatchTouchEvent(event);
    }

    //-----------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // set screen color before layout loads
        InitialiseSumUpComponents settings2Use = (InitialiseSumUpComponents) getApplication();
        int colorID = settings2Use.backgroundColour;
        // The theme must be set before super.onCreate and setContentView for the layout to use it.
        setTheme(settings2Use.theme);
        getWindow().getDecorView().setBackgroundColor(colorID);

        super.onCreate(savedInstanceState);

        // Fades this screen in while the previous one stays still.
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_gift_aid_check);
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars. onResume applies the same flags again, because the
        // bars can reappear after another screen has been shown.
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The listener is called when the user wakes the navigation/status bars in sticky immersive mode
        decorView.setOnSystemUiVisibilityChangeListener(new GiftAidCheckImmersiveListener(this));
//---------------------------------------------------------------

        navigationInProgress = false;

        // Set the sharedPrefs
        SharedPreferences sharedPrefs = getSharedPreferences("Settings",MODE_PRIVATE);
        String charityNo;
        String charityName;
        String charityNameCaps;
        String sumUpChargePercent;
        String helpInfo;
        // Control whether buttons are shown
        LinearLayout layoutone = (LinearLayout) findViewById(R.id.leftFooterButtonsLayout);
        // Footer button groups and the help button are always hidden on this screen.
        layoutone.setVisibility(View.GONE);
        LinearLayout layouttwo = (LinearLayout) findViewById(R.id.rightFooterButtonsLayout);
        layouttwo.setVisibility(View.GONE);
        TextView helpbutton = (TextView) findViewById(R.id.helpButton);
        helpbutton.setVisibility(View.GONE);
        // Charity number
        charityNo = sharedPrefs.getString("CharityNo", getString(R.string.charity_number));
        TextView view2Update = (TextView) findViewById(R.id.CharityID);
        // A charity number equal to the resource default is treated as not configured, and the
        // label is left empty.
        if (charityNo.equals(getString(R.string.charity_number))) {
            view2Update.setText("");
        } else {
            view2Update.setText(getString(R.string.charity_number_text) + " " + charityNo);
        }
        // Charity logo
        // Get the logo view to work on
        ImageView charityLogo = (ImageView) findViewById(R.id.charityLogo);
        final String LogoURL = sharedPrefs.getString("LogoURL", "none");
        // "none" is the stored marker for no logo, and the image view is removed from the layout.
        if (LogoURL.equals("none")) {
            charityLogo.setVisibility(View.GONE);
        } else {
            // Missing sizes read as 0.
            int logoWidth = sharedPrefs.getInt("LogoWidth", 0);
            int logoHeight = sharedPrefs.getInt("LogoHeight", 0);
            // Set the height of the image in pixels
            ViewGroup.LayoutParams params;
            params = charityLogo.getLayoutParams();
            // The stored height is applied to the view before loading, so the space is reserved
            // while the image downloads.
            params.height = logoHeight;
            charityLogo.setLayoutParams(params);
            ImageRequest imageRequest = ImageLoader
                    .get()
                    .load(LogoURL);
            imageRequest.options.resize(logoWidth, logoHeight);
            imageRequest.centerInside();
            imageRequest
                    .into(charityLogo, new ImageLoadListener() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            // A failed load hides the view rather than leaving an empty gap of the
                            // reserved height.
                            charityLogo.setVisibility(View.GONE);
                        }
                    });
        }

        // Charity Name
        charityName = sharedPrefs.getString("CharityName", getString(R.string.charity_name));
        // Reads the same "CharityName" key; only the fallback resource differs when the key is
        // unset.
        charityNameCaps = sharedPrefs.getString("CharityName", getString(R.string.charity_name_caps));
        // Sumup charity
        sumUpChargePercent = sharedPrefs.getString("SumUpChargePercent", getString(R.string.SumUpCharge));
        // Help info
        helpInfo = sharedPrefs.getString("HelpInfo", getString(R.string.help_info));
        //GiftAid
        giftAidEnabled = sharedPrefs.getBoolean("GiftAidEnabled", true);
        // Both flags default to true when the preferences have never been saved.
        boolean txFeeRequired = sharedPrefs.getBoolean("TxFeeShown", true);

        // Overwrite possible gift aid being on by the global gift aid management setting on the device
        boolean managedGiftAidEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("gift_aid_enabled_device", true);
        // The device setting can only switch Gift Aid off, never on.
        if (!managedGiftAidEnabled) {
            giftAidEnabled = false;
        }
        // ---------------------------------------------------



        // Get any transfered intent data
        Intent intent = getIntent();
        // AMOUNT is required; it is parsed unguarded further down.
        String stringAmount = intent.getStringExtra("AMOUNT");
        optionalContribution = intent.getStringExtra("OPTIONALCONTRIBUTION");
        donationType = intent.getStringExtra("DONATIONTYPE");
        project = intent.getStringExtra("PROJECT");
        projectOption = intent.getStringExtra("PROJECTOPTION");

        if (("").equals(donationType) || (donationType == null)) {
            // Any failure reverts to the basic receipt description
            donationType = getString(R.string.ReceiptDescription);
        }
        if (("").equals(project) || (project == null)) {
            // Any failure reverts to NotSet
            project = "NotSet";
        }
        if (("").equals(projectOption) || (projectOption == null)) {
            // Any failure reverts to NotSet
            projectOption = "NotSet";
        }

        TextView donationBox = (TextView) findViewById(R.id.DonationTypeBox);
        // The default description hides the box, so the fallback set just above is never
        // displayed.
        if (getString(R.string.ReceiptDescription).equals(donationType)) {
            donationBox.setVisibility(View.GONE);
        } else {
            final Typeface typeface = Typeface.create(ResourcesCompat.getFont(this,R.font.inter_variable), Typeface.NORMAL);
            String boldBit = donationType;
            String normalBit = "Donation Type: ";
            String headerText = normalBit + boldBit;
            SpannableStringBuilder spannableDonation = new SpannableStringBuilder(headerText);
            // The TypefaceSpan constructor that takes a Typeface exists only from API 28, so older
            // devices show the text unstyled.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The span covers the last boldBit.length() characters. For example, "Donation
                // Type: Monthly" is 22 characters with a 7-character bold part, so characters 15
                // to 22 are styled.
                spannableDonation.setSpan(new TypefaceSpan(typeface), spannableDonation.length() - boldBit.length(), spannableDonation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Only append projects if they have been selected by the user
            if (!"NotSet".equals(project)) {
                boldBit = project;
                normalBit = "\nProject Type: ";
                headerText = normalBit + boldBit;
                spannableDonation.append(headerText);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    spannableDonation.setSpan(new TypefaceSpan(typeface), spannableDonation.length() - boldBit.length(), spannableDonation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Only append project options if they have been chosen
            if (!"NotSet".equals(projectOption)) {
                boldBit = projectOption;
                normalBit = "\nProject Option: ";
                headerText = normalBit + boldBit;
                spannableDonation.append(headerText);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    spannableDonation.setSpan(new TypefaceSpan(typeface), spannableDonation.length() - boldBit.length(), spannableDonation.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Set the styled text
            donationBox.setText(spannableDonation, TextView.BufferType.EDITABLE);
        }

        // Process amount
        amount = Double.parseDouble(stringAmount.replace(getString(R.string.CurrencySign), "").replace(",", ""));
        String amountForGiftAidMessage = String.format(Locale.UK, "%.2f", amount);
        // Gift Aid adds 25%. With an amount of 20, the total is "25.00" and the uplift is "5.00".
        String donatePlusGiftAid = String.format(Locale.UK, "%.2f", amount * 1.25);
        String giftAidAmount = String.format(Locale.UK, "%.2f", amount * 0.25);
        // Optional contribution as string
        double doubleOptionalCont = 0;
        // A missing contribution counts as 0; a present one must be numeric.
        if (optionalContribution != null) {doubleOptionalCont = Double.parseDouble(optionalContribution);}
        // Calculate sumup charges
        double sumUpChargeAmount = amount * (Double.parseDouble(sumUpChargePercent) / 100);
        String SumUpAmount = String.format(Locale.UK, "%.2f", sumUpChargeAmount);
        // Hide fee details unless they are required
        TextView feeDetailPre = (TextView) findViewById(R.id.feedetail);
        // The fee line appears only when fees are shown and no optional contribution was added.
        if (txFeeRequired && ! (doubleOptionalCont > 0)) {
            String feeDetailMessage = "A card transaction charge of " + getString(R.string.CurrencySign) + SumUpAmount + " will be charged to " + charityNameCaps;
            feeDetailPre.setText(feeDetailMessage);
        } else {
            feeDetailPre.setVisibility(View.GONE);
        }
        TextView amountView = (TextView) findViewById(R.id.donateAmount);
        //  Initially display depends on Gift aid on or off
        TextView header = (TextView) findViewById(R.id.pageHeader);
        // No Gift aid
        if (!giftAidEnabled)  {
            header.setText(getString(R.string.none_gift_aid_header));
            String donationAmount = getString(R.string.DonationAmount2) + " " + getString(R.string.CurrencySign) + amountForGiftAidMessage;
            if (txFeeRequired && doubleOptionalCont == 0) {
            // The fee line ends with an asterisk appended after the amount.
            String transactionMessage = donationAmount + "\n"
                                                            + getString(R.string.TransactionMessage)
                                                            + " "
                                                            + getString(R.string.CurrencySign) + SumUpAmount + "*";
                amountView.setText(transactionMessage);
            } else {
                amountView.setText(donationAmount);
            }
            TextView giftAidAmountView = (TextView) findViewById(R.id.GiftAidAmount);
            giftAidAmountView.setVisibility(View.GONE);
            TextView giftAidInfoOne = (TextView) findViewById(R.id.GiftAidText1);
            giftAidInfoOne.setVisibility(View.GONE);
            TextView giftAidInfoTwo = (TextView) findViewById(R.id.GiftAidText2);
            giftAidInfoTwo.setVisibility(View.GONE);
            TextView giftAidTextThree = (TextView) findViewById(R.id.GiftAidText3);
            giftAidTextThree.setVisibility(View.GONE);
            Button noGiftAidButton = (Button) findViewById(R.id.btn_donationwithgiftaid);
            noGiftAidButton.setVisibility(View.GONE);
            Button giftAidButton = (Button) findViewById(R.id.btn_donationwithoutgiftaid);
            giftAidButton.setVisibility(View.GONE);
            // Hide the help info on this page - hid helpinfo and lower divider
            TextView helpInfoBox = (TextView) findViewById(R.id.HelpInfo);
            if (helpInfoBox != null) { // if you don't have a view it returns null
                helpInfoBox.setVisibility(View.GONE);
            }
            View divider = findViewById(R.id.lowerDivider);
            divider.setVisibility(View.GONE);
            proceedWithoutGiftAid();
        } else { // Gift aid on

            // Header text gift aid
            header.setText(R.string.gift_aid_header);
            TextView helpInfoBox = (TextView) findViewById(R.id.HelpInfo);
            if (helpInfoBox != null) { // if you don't have a view it returns null
                helpInfoBox.setText(helpInfo);
            }
            // Gift aid amount
            final Typeface typeface = Typeface.create(ResourcesCompat.getFont(this,R.font.recoleta_bold), Typeface.NORMAL);
            String boldBit = getString(R.string.CurrencySign) + giftAidAmount;
            String normalBit = getString(R.string.DonationAmountwithGA) + " ";
            String headerText = normalBit + boldBit;
            SpannableStringBuilder spannable = new SpannableStringBuilder(headerText);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Only the currency sign and uplift amount at the end of the text are set in the
                // bold font.
                spannable.setSpan(new TypefaceSpan(typeface), spannable.length() - boldBit.length(), spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            TextView giftAidAmount2On = (TextView) findViewById(R.id.GiftAidAmount);
            // Set the styled text
            giftAidAmount2On.setText(spannable, TextView.BufferType.EDITABLE);
            // Donate
            final Typeface typefaceSemiBold = Typeface.create(ResourcesCompat.getFont(this,R.font.inter_semi_bold), Typeface.NORMAL);
            String boldBitThreeStart = getString(R.string.CurrencySign) + amountForGiftAidMessage;
            String boldBitThreeEnd = getString(R.string.CurrencySign) + donatePlusGiftAid;
            String normalBitThree = "Gift Aid turns your ";
            // With an amount of 20, the sentence reads "Gift Aid turns your " + sign + "20.00
            // donation into " + sign + "25.00 at no cost to you.", with both amounts styled.
            String headerTextThree = normalBitThree + boldBitThreeStart;
            SpannableStringBuilder spannableThree = new SpannableStringBuilder(headerTextThree);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                spannableThree.setSpan(new TypefaceSpan(typefaceSemiBold), spannableThree.length() - boldBitThreeStart.length(), spannableThree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Normal bit after the start number
            headerTextThree = " donation into ";
            spannableThree.append(headerTextThree);
            // Now the second bold bit is appended after the first in the same typeface
            spannableThree.append(boldBitThreeEnd);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The span is set right after the second amount is appended, so the measurement
                // from the end covers only that amount.
                spannableThree.setSpan(new TypefaceSpan(typefaceSemiBold), spannableThree.length() - boldBitThreeEnd.length(), spannableThree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Now the rest of the message as no spannable
            String lastBit = " at no cost to you.";
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the previous span from growing over this appended
            // text, which stays in the normal font.
            spannableThree.append(lastBit);
            // Set the styled text
            amountView.setText(spannableThree, TextView.BufferType.EDITABLE);

            // Gift aid message here
            String GiftAidMessage = getString(R.string.gift_aid_text1) + " " + charityName + " " + getString(R.string.gift_aid_text1a);
            TextView giftAidTextOne = (TextView) findViewById(R.id.GiftAidText1);
            giftAidTextOne.setText(GiftAidMessage);
            String GiftAidMessage2 = getString(R.string.gift_aid_text3) + " " + charityName + " " + getString(R.string.gift_aid_text3a);
            TextView giftAidTextThree = (TextView) findViewById(R.id.GiftAidText3);
            giftAidTextThree.setText(GiftAidMessage2);
        }
    }

    //-------------------------------------------------------------
    @Override
    public void onPause() {
        // Pausing covers both leaving for another activity and this screen finishing.
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        inactivityTimer.cancel();
        // fadein and fadeout animations
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    @Override
    public void onResume() {
        // Resetting the flag lets the donate buttons work again after the donor returns from a
        // later screen.
        super.onResume();
        // Always reset navigation flag when screen is displayed
        navigationInProgress = false;
        // If we return here from help we need to reset the resume listener to hide buttons
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The listener is registered again along with the flags on every resume.
        decorView.setOnSystemUiVisibilityChangeListener(new GiftAidCheckImmersiveListener(GiftAidCheck.this));
        // Cancelling before starting restarts the full 60 seconds instead of continuing a
        // countdown already in progress.
        if (giftAidEnabled) {
            inactivityTimer.cancel();
            inactivityTimer.start();
        }
    }

    // ---------------------------------------------------

    public final void proceedWithoutGiftAid() {
        // Called from both the button handler and onCreate. It uses the same login check as the
        // Gift Aid path, but forwards the donation type unchanged and adds GA_OR_FEE_TYPE
        // "Donation-WithoutGiftAid" for PaymentActivity.
        Intent intent;
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (SumUpAPI.isLoggedIn() && currentUser != null) {
            intent = new Intent(GiftAidCheck.this, PaymentActivity.class);
            intent.putExtra("AMOUNT", String.format(Locale.UK, "%.2f", amount));
            intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
            intent.putExtra("DONATIONTYPE", donationType);
            intent.putExtra("PROJECT", project);
            intent.putExtra("PROJECTOPTION", projectOption);
            intent.putExtra("GA_OR_FEE_TYPE","Donation-WithoutGiftAid");
            inactivityTimer.cancel();
            startActivity(intent);
        }
        else {
            // On failure, the donor is shown the login error and sent to MainActivity, with the
            // timer stopped so it cannot navigate a second time.
            String loginMessage = getString(R.string.loginerror);
            Toast toastRequire = Toast.makeText(this, loginMessage, Toast.LENGTH_LONG);
            toastRequire.show();
            intent = new Intent(this, MainActivity.class);
            inactivityTimer.cancel();
            startActivity(intent);
        }
    }
}
