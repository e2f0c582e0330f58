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
import androidx.lifecycle.Lifecycle;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import java.util.Locale;

import app.listeners.MemberGiftAidCheckUiListener;

import com.google.firebase.auth.FirebaseUser;

public class MemberGiftAidCheck extends AppCompatActivity {

    public double amount = 0.0;
    public String donationType, optionalContribution;

    public boolean giftAidEnabled;
    public Boolean donationStarted;

    // Inactivity Timer
    public final CountDownTimer timeoutTimer = new CountDownTimer(120000, 1000) {

        public void onTick(long millisUntilFinished) {
            // not used
        }

        public void onFinish() {
            Intent j = new Intent(MemberGiftAidCheck.this, HomePage.class);
            j.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            timeoutTimer.cancel();
            startActivity(j);
        }
    }.start();

    // button actions
    public void BackButton(View view) {
        timeoutTimer.cancel();
        finish();
    }

    public void DonateWithGiftAid(View view) {
        if (!donationStarted) {

            donationStarted = true;

            Intent ab = new Intent(this, MemberDetails.class);
            ab.putExtra("AMOUNT", String.format(Locale.UK, "%.2f", amount));
            ab.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
            ab.putExtra("DONATIONTYPE", donationType);
            ab.putExtra("GIFTAIDACCEPTED", "Yes");
            timeoutTimer.cancel();
            startActivity(ab);    // go to member details page
        }
    }

    public void DonateWithoutGiftAid(View view) {
        if (!donationStarted) {

            donationStarted = true;

            Intent ac = new Intent(this, MemberDetails.class);
            ac.putExtra("AMOUNT", String.format(Locale.UK, "%.2f", amount));
            ac.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
            ac.putExtra("DONATIONTYPE", donationType);
            ac.putExtra("GIFTAIDACCEPTED", "No");
            timeoutTimer.cancel();
            startActivity(ac);    // go to member details page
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
        setContentView(R.layout.activity_member_gift_aid_check);

        // set the systemUI visibility and event listeners
        View decorView1 = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView1.setSystemUiVisibility(uiOptions);
        // event listener for systemUI visibility changes
        decorView1.setOnSystemUiVisibilityChangeListener(new MemberGiftAidCheckUiListener(this));

        donationStarted = false;

        // access any saved settings from the configuration popup
        SharedPreferences s = this.getSharedPreferences("Settings", MODE_PRIVATE);

        // format bottom footer nav bar for this page
        LinearLayout leftFooterButtonsLayout = (LinearLayout) findViewById(R.id.leftFooterButtonsLayout);
        leftFooterButtonsLayout.setVisibility(View.GONE);  // hide left footer
        LinearLayout rightFooterButtonsLayout = (LinearLayout) findViewById(R.id.rightFooterButtonsLayout);
        rightFooterButtonsLayout.setVisibility(View.GONE);

        // hide help button
        TextView helpButton = (TextView) findViewById(R.id.helpButton);
        helpButton.setVisibility(View.GONE);

        // load charity number
        String charityNo = s.getString("CharityNo", getString(R.string.charity_number));

        // set charity number string
        TextView CharityID = (TextView) findViewById(R.id.CharityID);
        if (charityNo.equals(getString(R.string.charity_number))) {
            CharityID.setText("");    // hide charity number
        } else {
            CharityID.setText(getString(R.string.charity_number_text) + " " + charityNo);
        }

        // set charity logo
        final ImageView charityLogo = (ImageView) findViewById(R.id.charityLogo);

        String logoURLString = s.getString("LogoURL", "none");
        if (logoURLString.equals("none")) {
            charityLogo.setVisibility(View.GONE);
        } else {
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

        // get the charity name and the SumUp charge percentage
        String charityAbbrev = s.getString("CharityName", getString(R.string.charity_name));
        String charityName = s.getString("CharityName", getString(R.string.charity_name_caps));
        String sumUpCharge = s.getString("SumUpChargePercent", getString(R.string.SumUpCharge));

        // load the config for gift aid
        giftAidEnabled = s.getBoolean("MemberFeeGiftAidEnabled", true);

        // get if the fees toggle is enabled. this controls the display of the transaction fee notice on this page
        boolean TxFeeShown = s.getBoolean("TxFeeShown", true);

        // pick up parameters and calculate amounts
        Intent intent = getIntent();
        String strAmount = intent.getStringExtra("AMOUNT");
        optionalContribution = intent.getStringExtra("OPTIONALCONTRIBUTION");
        donationType = intent.getStringExtra("DONATIONTYPE");

        // parse the string as a double and store in amount
        amount = Double.parseDouble(strAmount.replace(getString(R.string.CurrencySign), "").replace(",", ""));

        // format the string so it displays to 2 dp
        strAmount = String.format(Locale.UK, "%.2f", amount);

        // calculate the gift aid amounts
        String strGiftAidAmount = String.format(Locale.UK, "%.2f", amount * .25);
        String strAmountPlusGiftAid = String.format(Locale.UK, "%.2f", amount * 1.25);

        double optkOffVal = 0;
        if (optionalContribution != null)
            optkOffVal = Double.parseDouble(optionalContribution);

        // calclate the sumup fee charge and store as a double and string (formatted to 2 dp)
        Double sumUpFee = Double.parseDouble(sumUpCharge) / 100 * amount;
        String sumUpFeeStr = String.format(Locale.UK, "%.2f", sumUpFee);

        final TextView feedetail = (TextView) findViewById(R.id.feedetail);
        if (TxFeeShown && !(optkOffVal > 0))
            feedetail.setText("A card transaction charge of " + getString(R.string.CurrencySign) + sumUpFeeStr + " will be charged to " + charityName);
        else
            feedetail.setVisibility(View.GONE);  // hide the fee notice if disabled or if we have an optional contribution

        TextView donateAmount = (TextView) findViewById(R.id.donateAmount);
        TextView pageHeader = (TextView) findViewById(R.id.pageHeader);

        if (!giftAidEnabled) {
            // gift Aid not enabled, disable gift aid by hiding all the gift aid UI elements

            // set the page header
            pageHeader.setText(getString(R.string.membership_none_gift_aid_header));

            // display the amount
            String txText1 = getString(R.string.MemberFeeAmount) + " " + getString(R.string.CurrencySign) + strAmount;
            if (TxFeeShown && optkOffVal == 0)
                donateAmount.setText(txText1 + "\n" + getString(R.string.TransactionMessage) + " " + getString(R.string.CurrencySign) + sumUpFeeStr + "*");
            else
                donateAmount.setText(txText1);

            // hide the gift aid line
            TextView giftAidAmount = (TextView) findViewById(R.id.GiftAidAmount);
            giftAidAmount.setVisibility(View.GONE);

            // hide the notes
            final TextView giftAidText1 = (TextView) findViewById(R.id.GiftAidText1);
            giftAidText1.setVisibility(View.GONE);

            final TextView giftAidText2 = (TextView) findViewById(R.id.GiftAidText2);
            giftAidText2.setVisibility(View.GONE);

            final TextView giftAidText3 = (TextView) findViewById(R.id.GiftAidText3);
            giftAidText3.setVisibility(View.GONE);

            // hide donation amount buttons
            Button btn_donationwithgiftaid = (Button) findViewById(R.id.btn_donationwithgiftaid);
            btn_donationwithgiftaid.setVisibility(View.GONE);

            Button btn_donationwithoutgiftaid = (Button) findViewById(R.id.btn_donationwithoutgiftaid);
            btn_donationwithoutgiftaid.setVisibility(View.GONE);

            // hide footer divider
            View divider = (View) findViewById(R.id.lowerDivider);
            divider.setVisibility(View.GONE);

            // gift aid is disabled so go straight on to the member details page
            Intent ac = new Intent(this, MemberDetails.class);
            ac.putExtra("AMOUNT", String.format(Locale.UK, "%.2f", amount));
            ac.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
            ac.putExtra("DONATIONTYPE", donationType);
            ac.putExtra("GIFTAIDACCEPTED", "Disabled");
            timeoutTimer.cancel();
            startActivity(ac);    // go to member details page
            finish();

        } else {
            // gift aid enabled so display the gift aid related fields and information and set it to the page

            // set page header to include the name of the membership fee -if provided - if not, use default
            String strMemberFeeHeading = s.getString("MemberFeeHeading", "");
            if (!strMemberFeeHeading.isEmpty())
                pageHeader.setText(strMemberFeeHeading + " Gift Aid");
            else
                pageHeader.setText(getString(R.string.membership_gift_aid_header));

            // display the gift aid amount on the gift aid amount panel
            final TextView giftAidAmount = (TextView) findViewById(R.id.GiftAidAmount);
            SpannableStringBuilder gAID = new SpannableStringBuilder(getString(R.string.DonationAmountwithGA) + " ");
            String txt3 = getString(R.string.CurrencySign) + strGiftAidAmount;
            // load custom id fonts
            Typeface fontREM = Typeface.create(ResourcesCompat.getFont(this, R.font.recoleta_bold), Typeface.NORMAL);
            gAID.append(txt3);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                gAID.setSpan(new TypefaceSpan(fontREM), gAID.length() - txt3.length(), gAID.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            giftAidAmount.setText(gAID, TextView.BufferType.EDITABLE);

            // Display the main donation amount with the amounts in a semi bold font
            // load custom id fonts
            Typeface fontTrim = Typeface.create(ResourcesCompat.getFont(this, R.font.inter_semi_bold), Typeface.NORMAL);
            String txt1 = getString(R.string.CurrencySign) + strAmount;
            String txt2 = getString(R.string.CurrencySign) + strAmountPlusGiftAid;
            SpannableStringBuilder spanTxt = new SpannableStringBuilder("Gift Aid turns your ");
            spanTxt.append(txt1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                spanTxt.setSpan(new TypefaceSpan(fontTrim), spanTxt.length() - txt1.length(), spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanTxt.append(" payment into ");
            spanTxt.append(txt2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                spanTxt.setSpan(new TypefaceSpan(fontTrim), spanTxt.length() - txt2.length(), spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanTxt.append(" at no cost to you.");

            donateAmount.setText(spanTxt, TextView.BufferType.EDITABLE);

            // set the gift aid windows footnotes
            String txtGA1 = getString(R.string.membership_giftaid_text1) + " " + charityAbbrev + " " + getString(R.string.membership_giftaid_text1a);
            final TextView giftAidText1 = (TextView) findViewById(R.id.GiftAidText1);
            giftAidText1.setText(txtGA1);

            String txtGA3 = getString(R.string.membership_giftaid_text3) + " " + charityAbbrev + " " + getString(R.string.membership_giftaid_text3a);
            final TextView giftAidText3 = (TextView) findViewById(R.id.GiftAidText3);
            giftAidText3.setText(txtGA3);
        }

        // retrieve current user
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();

        // check login status
        if (!SumUpAPI.isLoggedIn() || firebaseUser == null) {
            Toast.makeText(MemberGiftAidCheck.this, getString(R.string.loginerror), Toast.LENGTH_LONG).show();
            Intent i = new Intent(this, MainActivity.class);
            timeoutTimer.cancel();
            this.startActivity(i);
        }

    }

    // timer based on this activity, it doesnt start until the activity has gained focus (been resumed)
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This method is called every time the screen recieves a touch event
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // cancel the current timer and if the new activity is resumed,  start it again.
            timeoutTimer.cancel();
            // only restart the timer when gift aid is enabled
            if (this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED) && giftAidEnabled)
                timeoutTimer.start();
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        timeoutTimer.cancel();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    @Override
    public void onResume() {
        super.onResume();

        donationStarted = false;

        // When the activity resumes, set the visibility options, in case they's changed since the activity was paused.
        View decorView1 = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView1.setSystemUiVisibility(uiOptions);
        // event listener for systemUI visibility changes
        decorView1.setOnSystemUiVisibilityChangeListener(new MemberGiftAidCheckUiListener(this));

        // only restart the timer when gift aid is enabled
        if (giftAidEnabled) {
            timeoutTimer.cancel();
            timeoutTimer.start();
        }
    }

    @Override
    public void onBackPressed() {
        timeoutTimer.cancel();
        finish();
    }
}
