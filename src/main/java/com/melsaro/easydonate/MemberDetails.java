/*
 * Collects a member's name, house, postcode and an optional reference for a membership fee, then
 * hands them with the amount to PaymentActivity. onCreate reads the amount, donation type and gift
 * aid choice from the starting intent, shows the charity number and logo from the "Settings"
 * preferences, and sets the gift aid wording. ContinuetoPayment validates the fields in order,
 * normalises them and checks two logins before moving on. A two-minute inactivity timer, restarted
 * by touches and keystrokes, sends the user back to HomePage, and the submitted flag blocks
 * repeated taps until onResume clears it.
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
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import app.listeners.MemberDetailsUiListener;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import java.util.Locale;

import com.google.firebase.auth.FirebaseUser;

public class MemberDetails extends AppCompatActivity
{
    public EditText firstNameInput;
    public EditText lastNameInput;
    public EditText houseNumberInput;
    public EditText postCodeInput;
    public EditText referenceInput;
    /**
     * Read from the MemberFeeRefMandatory preference in onCreate; it is false when unset, and then
     * the reference may be left empty.
     */
    public boolean referenceMandatory;
    public String firstName;
    public String lastName;
    public String houseNumber;
    public String postCode;
    public String reference;
    /**
     * The raw GIFTAIDACCEPTED extra; only the exact string "Yes" counts as accepted, and null is
     * treated as no.
     */
    public String giftAidAccepted;
    public String optionalContribution;
    /**
     * Comes from the DONATIONTYPE extra and gets " with Gift Aid" appended in onCreate when gift
     * aid was accepted.
     */
    public String donationType;
    /**
     * Parsed from the AMOUNT extra in onCreate and formatted again to two decimals when forwarded.
     */
    public double amount = 0;
    /**
     * Guards ContinuetoPayment against repeat taps: it is false after onCreate and onResume, and
     * true once validation passes.
     */
    public Boolean submitted;
    public void onCreate(Bundle savedInstanceState)
    {
        int backgroundColour = ((InitialiseSumUpComponents) getApplication()).backgroundColour;
        int theme = ((InitialiseSumUpComponents) getApplication()).theme;
        // Set before super.onCreate and setContentView so the inflated layout uses the saved
        // theme.
        setTheme(theme);
        getWindow().getDecorView().setBackgroundColor(backgroundColour);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_member_details);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        // Uses only FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE_STICKY, without the layout flags;
        // onResume applies the same set again after returning from another screen.
        decorView.setOnSystemUiVisibilityChangeListener(new MemberDetailsUiListener(this));
        submitted = false;
        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        LinearLayout leftFooterButtonsLayout = findViewById(R.id.leftFooterButtonsLayout);
        leftFooterButtonsLayout.setVisibility(View.GONE);
        LinearLayout rightFooterButtonsLayout = findViewById(R.id.rightFooterButtonsLayout);
        rightFooterButtonsLayout.setVisibility(View.GONE);
        TextView help = findViewById(R.id.helpButton);
        help.setVisibility(View.GONE);
        TextView pageHeader = findViewById(R.id.pageHeader);
        pageHeader.setText(R.string.membership_details_header);
        String charityNo = preferences.getString("CharityNo", getString(R.string.charity_number));
        TextView charityNumber = findViewById(R.id.CharityID);
        // The preference falls back to the resource string, so a stored value equal to that
        // default is treated as unset and shows no number.
        if(charityNo.equals(getString(R.string.charity_number)))
        {
            charityNumber.setText("");
        }
        else
        {
            charityNumber.setText(getString(R.string.charity_number_text) + " " + charityNo);
        }
        ImageView charityLogo = findViewById(R.id.charityLogo);
        // The string "none" (also the default) means no logo, and the view is removed from the
        // layout.
        String charityLogoURL = preferences.getString("LogoURL", "none");
        if(charityLogoURL.equals("none"))
        {
            charityLogo.setVisibility(View.GONE);
        }
        else
        {
            // Width and height default to 0 when not stored. Only the height is forced onto the
            // view, while both values bound the loaded image, which is centred inside without
            // cropping.
            int logoWidth = preferences.getInt("LogoWidth", 0);
            int logoHeight = preferences.getInt("LogoHeight", 0);
            ViewGroup.LayoutParams logoParams = charityLogo.getLayoutParams();
            logoParams.height = logoHeight;
            charityLogo.setLayoutParams(logoParams);
            ImageRequest request = ImageLoader.get().load(charityLogoURL);
            request.options.resize(logoWidth, logoHeight);
            request.centerInside();
            request.into(charityLogo, new ImageLoadListener()
            {
                @Override
                public void onError(Exception ex)
                {
                    // A failed load removes the logo view rather than leaving an empty gap; a
                    // successful load needs no extra work.
                    charityLogo.setVisibility(View.GONE);
                }
                @Override
                public void onSuccess()
                {
                }
            });
        }
        String charityName =
                preferences.getString("CharityName", getString(R.string.charity_name));
        referenceMandatory = preferences.getBoolean("MemberFeeRefMandatory", false);
        firstNameInput = findViewById(R.id.firstname);
        lastNameInput = findViewById(R.id.lastname);
        houseNumberInput = findViewById(R.id.housenumber);
        postCodeInput = findViewById(R.id.postcode);
        referenceInput = findViewById(R.id.memberreference);
        // Each of the five fields gets the same kind of watcher, so typing counts as activity and
        // every changed character restarts the two-minute countdown.
        firstNameInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                inactivityTimer.cancel();

                // Restarts only while resumed, so text changes made while the screen is paused
                // cannot restart a timer that onPause stopped.
                if (((LifecycleRegistry) getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                {
                    inactivityTimer.start();
                }
            }
        });
        lastNameInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                inactivityTimer.cancel();

                if (((LifecycleRegistry) getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                {
                    inactivityTimer.start();
                }
            }
        });
        houseNumberInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                inactivityTimer.cancel();

                if (((LifecycleRegistry) getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                {
                    inactivityTimer.start();
                }
            }
        });
        postCodeInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                inactivityTimer.cancel();

                if (((LifecycleRegistry) getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                {
                    inactivityTimer.start();
                }
            }
        });
        referenceInput.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                inactivityTimer.cancel();

                if (((LifecycleRegistry) getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                {
                    inactivityTimer.start();
                }
            }
        });
        Intent intent = getIntent();
        // The AMOUNT extra is required: it must parse as a number once the currency sign and
        // thousands commas are removed, so the sign followed by 1,250.50 becomes 1250.50.
        String am = intent.getStringExtra("AMOUNT");
        optionalContribution = intent.getStringExtra("OPTIONALCONTRIBUTION");
        donationType = intent.getStringExtra("DONATIONTYPE");
        giftAidAccepted = intent.getStringExtra("GIFTAIDACCEPTED");
        // Both replace calls are literal, not regular expressions, so the currency sign needs no
        // escaping.
        String str = am.replace(getString(R.string.CurrencySign),"").replace(",","");
        amount = Double.parseDouble(str);
        if (giftAidAccepted!=null && giftAidAccepted.equals("Yes"))
        {
            String giftAidAmountText = getString(R.string.membership_details_text2) + " " +
                    charityName + " " + getString(R.string.membership_details_text2a) + " " +
                    charityName + " " + getString(R.string.membership_details_text2b);
            TextView gaAmount = findViewById(R.id.GiftAidAmount);
            gaAmount.setText(giftAidAmountText);
            // A type T becomes "T with Gift Aid", and that combined text is what PaymentActivity
            // receives.
            donationType = donationType + " with Gift Aid";
        }
        else
        {
            String giftAidAmountText = getString(R.string.membership_details_text2NONEGA) + " " +
                    charityName + " " + getString(R.string.membership_details_text2aNONEGA) + " " +
                    charityName + " " + getString(R.string.membership_details_text2bNONEGA);
            TextView gaAmount = findViewById(R.id.GiftAidAmount);
            gaAmount.setText(giftAidAmountText);
        }
    }
    /**
     * Two minutes with no-op ticks. The initialiser starts it when the activity is constructed,
     * and onFinish returns to an existing HomePage through CLEAR_TOP.
     */
    public final CountDownTimer inactivityTimer = new CountDownTimer(120000, 1000)
    {
        public void onTick(long millisUntilFinished) {
        }
        public void onFinish() {
            Intent i = new Intent(MemberDetails.this, HomePage.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            inactivityTimer.cancel();
            startActivity(i);
        }
    }.start();
    public void BackButton(View view) {
        inactivityTimer.cancel();
        finish();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Only ACTION_DOWN counts as activity, so a long drag does not keep extending the
        // countdown.
        if(ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            inactivityTimer.cancel();
            if (((LifecycleRegistry) this.getLifecycle()).getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            {
                inactivityTimer.start();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        inactivityTimer.cancel();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Coming back from PaymentActivity or MainActivity re-enables the Continue action, which
        // stays blocked after a submit until this runs.
        submitted = false;
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new MemberDetailsUiListener(this));
        inactivityTimer.cancel();
        inactivityTimer.start();
    }
    @Override
    public void onBackPressed()
    {
        inactivityTimer.cancel();
        finish();
    }
    /**
     * Handles the Continue tap: it reads all five fields, clears their old errors, then reports
     * only the first failing rule and moves focus there. The checks run in this order: first name,
     * last name, house, postcode present, postcode format, then reference when it is mandatory.
     */
    public void ContinuetoPayment(View view)
    {
        if(!submitted)
        {
            TextInputLayout firstNameEntry = findViewById(R.id.text_input_firstname);
            firstName = firstNameInput.getText().toString();
            // Errors from a previous attempt are cleared first so that only the current first
            // failure is shown.
            firstNameEntry.setError(null);
            TextInputLayout lastNameEntry = findViewById(R.id.text_input_lastname);
            lastName = lastNameInput.getText().toString();
            lastNameEntry.setError(null);
            TextInputLayout houseNameEntry = findViewById(R.id.text_input_housenumber);
            houseNumber = houseNumberInput.getText().toString();
            houseNameEntry.setError(null);
            TextInputLayout postCodeEntry = findViewById(R.id.text_input_postcode);
            postCode = postCodeInput.getText().toString();
            postCodeEntry.setError(null);
            TextInputLayout referenceEntry = findViewById(R.id.text_input_memberreference);
            reference = referenceInput.getText().toString();
            referenceEntry.setError(null);
            if (firstName.isEmpty())
            {
                firstNameEntry.setError("First Name Cannot Be Empty");
                firstNameInput.requestFocus();
            }
            else if (firstName.length() < 2)
            {
                firstNameEntry.setError("First Name Must Be At Least 2 Characters");
                firstNameInput.requestFocus();
            }
            else if (lastName.isEmpty())
            {
                lastNameEntry.setError("Last Name Cannot Be Empty");
                lastNameInput.requestFocus();
            }
            else if (lastName.length() < 2)
            {
                lastNameEntry.setError("Last Name Must Be At Least 2 Characters");
                lastNameInput.requestFocus();
            }
            else if (houseNumber.isEmpty())
            {
                houseNameEntry.setError("House Name Cannot Be Empty");
                houseNumberInput.requestFocus();
            }
            else if (postCode.isEmpty())
            {
                postCodeEntry.setError("Post Code Cannot Be Empty");
                postCodeInput.requestFocus();
            }
            else if
            (
                    !postCode.matches
                            (
                                    "(?i)^(([A-Z][A-HJ-Y]?\\d[A-Z\\d]?|ASCN|STHL|TDCU|BBND|[BFS]IQQ" +
                                            "|PCRN|TKCA) ?\\d[A-Z]{2}|BFPO ?\\d{1,4}|(KY\\d|MSR|VG|AI)[ -]?" +
                                            "\\d{4}|[A-Z]{2} ?\\d{2}|GE ?CX|GIR ?0A{2}|SAN ?TA1)$"
                            )
            )
            {
                postCodeEntry.setError("Please Enter a Valid Postcode");
                postCodeInput.requestFocus();
            }
            else if (referenceMandatory && reference.isEmpty())
            {
                referenceEntry.setError("Reference Cannot Be Empty");
                referenceInput.requestFocus();
            }
            else if (referenceMandatory && reference.length() < 2)
            {
                referenceEntry.setError("Reference Must Be At Least 2 Characters");
                referenceInput.requestFocus();
            }
            else
            {
                // Title-casing runs only after validation, so the length checks above see the raw
                // text.
                firstName = toTitleCase(firstName);
                lastName = toTitleCase(lastName);
                houseNumber = toTitleCase(houseNumber);
                // The postcode is upper-cased as a whole, not title-cased like the other fields.
                postCode = postCode.toUpperCase();
                // Adds the missing space to a standard postcode typed without one: "SW1A1AA" (7
                // chars) gets a space at index 4, giving "SW1A 1AA". Input that already has a
                // space, or a special form, does not match and is kept as upper-cased.
                if(postCode.matches("(?i)^([A-Z][A-HJ-Y]?\\d[A-Z\\d]?\\d[A-Z]{2}|GIR0A{2})$"))
                {
                    StringBuilder builder = new StringBuilder(postCode);
                    builder.insert(postCode.length()-3," ");
                    postCode = builder.toString();
                }
                // Set before the login check, so the failure path below also blocks repeats until
                // onResume resets the flag.
                submitted = true;
                // An empty reference is sent as the literal "NotSet".
                if("".equals(reference) || reference == null)
                {
                    reference = "NotSet";
                }
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                // Both a SumUpAPI login and a signed-in Firebase user are needed; if either is
                // missing, a toast is shown and MainActivity opens instead.
                if (SumUpAPI.isLoggedIn() && currentUser != null)
                {
                    Intent intent = new Intent(this,
                            PaymentActivity.class);
                    // Locale.UK fixes the decimal point, so 1250.5 is sent as "1250.50" whatever
                    // the device locale.
                    intent.putExtra("AMOUNT", String.format(Locale.UK,"%.2f",amount));
                    intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
                    intent.putExtra("DONATIONTYPE", donationType);
                    // Only the exact "Yes" selects the gift aid fee type; null or any other value
                    // gives the without-gift-aid type.
                    if("Yes".equals(giftAidAccepted))
                    {
                        intent.putExtra("GA_OR_FEE_TYPE", "MemberFee-WithGiftAid");
                    }
                    else
                    {
                        intent.putExtra("GA_OR_FEE_TYPE", "MemberFee-WithoutGiftAid");
                    }
                    intent.putExtra("FIRSTNAME", firstName);
                    intent.putExtra("LASTNAME", lastName);
                    intent.putExtra("HOUSENUMBER", houseNumber);
                    intent.putExtra("POSTCODE", postCode);
                    intent.putExtra("REFERENCE", reference);
                    // Cancelled before leaving so the timeout cannot fire and jump to HomePage
                    // while the next screen is in front.
                    inactivityTimer.cancel();
                    startActivity(intent);
                }
                else
                {
                    Toast toast = Toast.makeText(this,
                            getString(R.string.loginerror),Toast.LENGTH_LONG);
                    toast.show();
                    Intent intent = new Intent(this, MainActivity.class);
                    inactivityTimer.cancel();
                    startActivity(intent);
                }
            }
        }
    }
    /**
     * Upper-cases the first non-whitespace character of each whitespace-separated word and
     * lower-cases the rest; null returns null. For example "  mARY o'NEIL-smith" becomes "  Mary
     * O'neil-smith", since only whitespace starts a new word.
     */
    public final String toTitleCase(String givenString)
    {
        if (givenString == null) return null;
        boolean nextTitleCase = true;
        StringBuilder stringBuilder = new StringBuilder(givenString);
        int len = stringBuilder.length();
        for (int i = 0; i < len; i++)
        {
            char c = stringBuilder.charAt(i);
            if (nextTitleCase)
            {
                if (!Character.isWhitespace(c))
                {
                    // Character.toTitleCase differs from upper case for a few combined letters,
                    // such as the dz digraph, which gets its title form.
                    stringBuilder.setCharAt(i,Character.toTitleCase(c));
                    nextTitleCase = false;
                }
            }
            else
            {
                if (Character.isWhitespace(c))
                {
                    nextTitleCase = true;
                }
                else
                {
                    c = Character.toLowerCase(c);
                    stringBuilder.setCharAt(i,c);
                }
            }
        }
        return stringBuilder.toString();
    }
}
