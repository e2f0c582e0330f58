/*
 * Kiosk start screen. It either shows a menu of donation, membership-fee and student-fee buttons
 * or, when neither fee module is enabled or HomePageInt is 0, goes straight to DonateMain. Button
 * handlers share a navigating flag so that only one screen is opened per visit. Optional PIN or
 * password screens come first where one is set. onCreate shrinks the charity logo until the
 * content fits without scrolling and saves the final size for other screens. onResume checks both
 * logins, closes the app an hour after it was loaded, and schedules a static task that prepares
 * the card reader. The static preferences field must be set in onCreate before that task can run.
 */
package com.melsaro.easydonate;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import app.listeners.HomePageExitListener;
import app.listeners.HomePageImmersiveListener;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import com.google.firebase.auth.FirebaseUser;

public class HomePage extends AppCompatActivity {

    /**
     * Set when a button opens another screen so further taps are ignored; onCreate (menu branch)
     * and onResume (logged in) set it back to false.
     */
    public Boolean navigating;
    /**
     * Static so the static prepareCheckoutTask can write to it; it is assigned in onCreate.
     */
    public static SharedPreferences preferences;
    public boolean logoReduced = false;
    public boolean logoShown = false;
    public boolean homeMenuShown;

    //Handler and Runnable for preparing the card reader after inactivity
    public final static Handler handler = new Handler();
    /**
     * Static task shared between instances, so any removeCallbacks call cancels a pending
     * preparation no matter which instance posted it.
     */
    public final static Runnable prepareCheckoutTask = new Runnable() {
        public void run() {
            // Prepare the card reader for checkout
            SumUpAPI.prepareForCheckout();
            // Saves when the reader was prepared; onResume compares it with TimeSumUpCompleted and
            // the current time to decide whether to prepare again.
            long completionTime = new java.util.Date().getTime();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("TimeSumUpPrepared", completionTime);
            editor.apply();
            Log.i("SumUpPrepare", "Preparing reader from Home Page");
        }
    };

    /**
     * Cancels any pending reader preparation before opening the donation screen.
     */
    public void DonateNowButton (View view) {
        if(navigating == false) {
            navigating = true;
            handler.removeCallbacks(prepareCheckoutTask);
            Intent donateMainIntent = new Intent(this, DonateMain.class);
            startActivity(donateMainIntent);
        }
    }

    /**
     * Unlike the other buttons, this does not cancel a pending reader preparation.
     */
    public void InfoButton (View view) {
        if(navigating == false) {
            navigating = true;
            Intent InfoPageIntent = new Intent(this, InfoActivity.class);
            startActivity(InfoPageIntent);
        }
    }

    public void MenuButton (View view) {
        if(navigating == false) {
            navigating = true;
            handler.removeCallbacks(prepareCheckoutTask);
            // With no PIN stored, or an empty one, settings open directly; otherwise PinEntry is
            // shown first.
            String buildPin = preferences.getString("KioskPin", "NotSet");

            if (buildPin.equals("NotSet") || TextUtils.isEmpty(buildPin)) {
                Intent menuIntent = new Intent(this, AppSettings.class);
                startActivity(menuIntent);
            } else {
                Intent pinIntent = new Intent(this, PinEntry.class);
                startActivity(pinIntent);
            }
        }
    }

    public void MembershipFeeButton (View view) {
        if(navigating == false) {
            navigating = true;
            handler.removeCallbacks(prepareCheckoutTask);

            // Same pattern as MenuButton: a missing or empty password opens the membership screen
            // directly, otherwise a password screen opens first.
            String buildFeePassword = preferences.getString("MemberFeePassword", "NotSet");

            if (buildFeePassword.equals("NotSet") || TextUtils.isEmpty(buildFeePassword)) {
                Intent memberPageIntent = new Intent(this, MemberFeeMain.class);
                startActivity(memberPageIntent);
            } else {
                Intent passwordIntent = new Intent(this, MembershipPasswordEntry.class);
                startActivity(passwordIntent);
            }
        }
    }

    public void StudentFeeButton (View view) {
        if(navigating == false) {
            navigating = true;
            handler.removeCallbacks(prepareCheckoutTask);

            // Student fees follow the same rule, using their own password key and screens.
            String buildFeePassword = preferences.getString("StudentFeeModulePassword", "NotSet");

            if (buildFeePassword.equals("NotSet") || TextUtils.isEmpty(buildFeePassword)) {
                Intent studentPageIntent = new Intent(this, StudentFeeMain.class);
                startActivity(studentPageIntent);
            } else {
                Intent studentPasswordIntent = new Intent(this, StudentPasswordEntry.class);
                startActivity(studentPasswordIntent);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Disable Back Button
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Get preferences relating to colour and theme
        InitialiseSumUpComponents sumUpComponents = (InitialiseSumUpComponents) getApplication();
        final int backgroundColour = sumUpComponents.backgroundColour;
        // Theme and background are applied before super.onCreate, as in the other screens.
        setTheme(sumUpComponents.theme);
        getWindow().getDecorView().setBackgroundColor(backgroundColour);

        super.onCreate(savedInstanceState);

        //Set animations for transitions
        overridePendingTransition(R.anim.fadein, R.anim.nothing);

        setContentView(R.layout.activity_home_page);

        //Set To Full Immersive Mode
        View decorView = getWindow().getDecorView();
        // Adds the layout flags to the immersive ones so the content is laid out as if the bars
        // were already hidden and does not shift when they show or hide.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new HomePageImmersiveListener(this));

        // Get app preferences
        preferences = this.getSharedPreferences("Settings", MODE_PRIVATE);

        //Establish whether the membership fee module is enabled
        boolean memberFeesEnabled = preferences.getBoolean("MemberFeesEnabled", false);
        //Establish whether the student fee module is enabled
        boolean studentFeesEnabled = preferences.getBoolean("StudentFeesEnabled", false);
        //Establish which home page setting is selected
        int homePageInt = preferences.getInt("HomePageInt", 0);

        // The menu is shown only when at least one fee module is enabled and a menu style is
        // chosen; otherwise this screen forwards straight to DonateMain.
        if ((memberFeesEnabled || studentFeesEnabled) && homePageInt != 0) {
            //Show home menu
            homeMenuShown = true;

            //Load preferences relating to charity details
            //Set the Donate Text
            String donateText = preferences.getString("DonateText", getString(R.string.donate_text1));
            String donateHeaderText = preferences.getString("DonatePageHeader", getString(R.string.donate_header));

            // Initialise navigating variable
            navigating = false;

            // Initialise buttons
            Button donateButton = findViewById(R.id.DonateNowButton);
            Button memberFeeButton = findViewById(R.id.MembershipFeeButton);
            Button studentFeeButton = findViewById(R.id.StudentFeeButton);
            TextView pageHeader = findViewById(R.id.pageHeader);
            TextView donateText1View = findViewById(R.id.donateText1);
            TextView donateBackLayout = findViewById(R.id.backButtonLayout);
            donateBackLayout.setVisibility(View.INVISIBLE);
            final ImageButton memFeeBtn = findViewById(R.id.MembershipFeeBtn);
            memFeeBtn.setVisibility(View.GONE);
            final ImageButton studFeeBtn = findViewById(R.id.StudentFeeBtn);
            studFeeBtn.setVisibility(View.GONE);

            // Style 2 hides the donate button and donate text and shows a fixed header; style 1
            // shows the donate button, the stored header and the stored HTML text. Any other
            // non-zero value keeps the layout's own visibility.
            if (homePageInt == 2) {
                donateButton.setVisibility(View.GONE);
                pageHeader.setVisibility(View.VISIBLE);
                donateText1View.setVisibility(View.GONE);
                final String selectPayTypeHead = "Select Payment Type";
                pageHeader.setText(selectPayTypeHead);
            } else if (homePageInt == 1) {
                donateButton.setVisibility(View.VISIBLE);
                pageHeader.setVisibility(View.VISIBLE);
                donateText1View.setVisibility(View.VISIBLE);
                pageHeader.setText(donateHeaderText);
                donateText1View.setText(Html.fromHtml(donateText));
            }

            // Each fee button appears only when its module is enabled, using the stored heading
            // when that heading is not empty.
            if (!memberFeesEnabled) {
                memberFeeButton.setVisibility(View.GONE);
            } else {
                String memberFeeHeader = preferences.getString("MemberFeeHeading","");
                if (!memberFeeHeader.isEmpty()) {
                    memberFeeButton.setText(memberFeeHeader);
                }
                memberFeeButton.setVisibility(View.VISIBLE);
            }

            if (!studentFeesEnabled) {
                studentFeeButton.setVisibility(View.GONE);
            } else {
                String studentFeeHeader = preferences.getString("StudentFeeHeading","");
                if (!studentFeeHeader.isEmpty()) {
                    studentFeeButton.setText(studentFeeHeader);
                }
                studentFeeButton.setVisibility(View.VISIBLE);
            }

            //Set the Charity ID
            final TextView charityID = findViewById(R.id.CharityID);
            String charityNumber = preferences.getString("CharityNo", getString(R.string.charity_number));
            // A number equal to the resource default counts as not configured and is shown as
            // blank.
            if (charityNumber.equals(getString(R.string.charity_number))) {
                charityID.setText("");
            } else {
                charityID.setText(getString(R.string.charity_number_text) + " " + charityNumber);
            }

            //Calculate the screen height to scale the logo
            final ImageView charityLogo = findViewById(R.id.charityLogo);
            final String logoUrl = preferences.getString("LogoURL", "none");
            if (logoUrl.equals("none")) {
                charityLogo.setVisibility(View.GONE);
            } else {

                final ScrollView scrollView = findViewById(R.id.scrollView);
                ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
                // Runs on every layout pass. The flags logoReduced and logoShown limit it to at
                // most one resize followed by one image load, and the listener is never removed.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int imageHeight = charityLogo.getHeight();
                        // 48 dp in pixels; example: at density 2.0, 96 px.
                        final int MINIMUM_LOGO_HEiGHT = (int) (48 * getResources().getDisplayMetrics().density);

                        int screenHeight = scrollView.getHeight();
                        int contentHeight = scrollView.getChildAt(0).getHeight();

                        Log.i("Sizing", "Content Height: " + contentHeight + " Screen Height: " + screenHeight + " ImageView Height: " + imageHeight + " Minimum Image Height: " + MINIMUM_LOGO_HEiGHT);

                        // Scrolling in either direction means the content is taller than the
                        // screen, so the logo gets shrunk once. If nothing scrolls, the first pass
                        // goes straight to showing the logo.
                        if ((scrollView.canScrollVertically(1) || scrollView.canScrollVertically(-1)) && !logoReduced) {
                            // Checks whether the content would still overflow with the logo at
                            // minimum height. Example: content 1400, logo 300, minimum 96 gives
                            // 1400 − 300 + 96 = 1196 ≥ screen 1000, so the minimum height is used.
                            if ((contentHeight - imageHeight + MINIMUM_LOGO_HEiGHT) >= screenHeight) {
                                //If the content still overflows with the minimum logo height, set the minimum height to the imageView
                                ViewGroup.LayoutParams params = charityLogo.getLayoutParams();
                                params.height = MINIMUM_LOGO_HEiGHT;
                                charityLogo.setLayoutParams(params);
                                logoReduced = true;
                                Log.i("Sizing", "Logo Reduced in size to minimum: " + MINIMUM_LOGO_HEiGHT);
                            } else {
                                //If the logo does fit, reduce the height by the amount the content is over the screen height
                                int newImageHeight = imageHeight - (contentHeight - screenHeight);
                                ViewGroup.LayoutParams params = charityLogo.getLayoutParams();
                                params.height = newImageHeight;
                                charityLogo.setLayoutParams(params);
                                logoReduced = true;
                                Log.i("Sizing", "Logo Reduced in size to: " + newImageHeight);
                            }
                        } else if (!logoShown) {
                            // Set before posting so later layout passes do not load the image
                            // again.
                            logoShown = true;
                            //When the logo is correctly sized, set the logo to the imageView
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Posted to the handler so the width and height are read after
                                    // the pending layout pass has applied the new height.
                                    int imageViewWidth = charityLogo.getWidth();
                                    int imageViewHeight = charityLogo.getHeight();
                                    Log.i("Sizing", "Logo Shown. ImageView Height: " + imageViewHeight + " ImageView Width: " + imageViewWidth);

                                    //Save the imageView width and height to preferences
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // These saved sizes are read back under the same keys by other
                                    // screens, such as GiftAidDetails, to size their own logos.
                                    editor.putInt("LogoWidth", imageViewWidth);
                                    editor.putInt("LogoHeight", imageViewHeight);
                                    editor.apply();

                                    final ImageRequest imageRequest = ImageLoader.get().load(logoUrl);
                                    imageRequest.options.resize(imageViewWidth, imageViewHeight);
                                    imageRequest.centerInside();
                                    imageRequest.into(charityLogo, new ImageLoadListener() {
                                        @Override
                                        public void onError(Exception error) {
                                            // A failed load hides the logo instead of leaving an
                                            // empty space.
                                            charityLogo.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onSuccess() {
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        } else {
            // Cancels any pending reader preparation and forwards to DonateMain without showing
            // the menu.
            homeMenuShown = false;
            handler.removeCallbacks(prepareCheckoutTask);
            Intent toDonateMain = new Intent(this, DonateMain.class);
            startActivity(toDonateMain);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }


    @Override
    public void onResume() {
        super.onResume();

        //Check user is logged in
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();

        // Both the card reader API login and a Firebase user are required; otherwise the user is
        // sent to the login screen.
        if (SumUpAPI.isLoggedIn() && user != null) {
            navigating = false;
            //Set full screen
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
            decorView.setOnSystemUiVisibilityChangeListener(new HomePageImmersiveListener(this));

            if (homeMenuShown) {
                //If time since last launched is more than 1 hour then exit the application
                final long currentTime = new java.util.Date().getTime();
                // A missing load time defaults to now, which gives zero elapsed time and no
                // timeout; missing reader timestamps default to 0.
                long lastLaunched = preferences.getLong("TimeAppLoaded", currentTime);
                long lastSumUpCompleted = preferences.getLong("TimeSumUpCompleted", 0);
                long readerGotPrepared = preferences.getLong("TimeSumUpPrepared", 0);

                //Remove pending prepare task if there is one
                HomePage.handler.removeCallbacks(HomePage.prepareCheckoutTask);

                //Determine the time since the app was loaded
                long msElapsed = currentTime - lastLaunched;

                // 3600000 ms is one hour since TimeAppLoaded.
                if(msElapsed >= 3600000) {
                    //Exit the app one hour after it was loaded
                    String buildPin = preferences.getString("KioskPin", "NotSet");

                    //Without a pin the user is asked to exit, with a pin the application closes immediately
                    if (buildPin.equals("NotSet") || TextUtils.isEmpty(buildPin)) {
                        // Without a kiosk PIN, a dialog that cannot be dismissed offers only an
                        // EXIT button, handled by HomePageExitListener.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setMessage("Application timed out. Please re-open the application");

                        alertDialog.setCancelable(false); 

                        alertDialog.setPositiveButton(
                                "EXIT",
                                new HomePageExitListener(this)); 

                        AlertDialog alert = alertDialog.create(); 
                        alert.show(); 
                    } else {
                        //If there is a build pin just close the application
                        finishAffinity();
                        // With a PIN set, every activity of the app is finished and the process
                        // ends without asking.
                        System.exit(0);
                    }
                } else if(lastSumUpCompleted > readerGotPrepared || currentTime - readerGotPrepared > 120000) {
                    //If a transaction completed since the reader was last prepared, or it was prepared more than two minutes ago, send a Prepared Checkout request
                    //Delay this until 8 seconds after the last transaction so that it is cancelled if the user immediately navigates
                    final long timeSinceLastCheckout = currentTime - lastSumUpCompleted;
                    // Delays preparation until 8 seconds after the last completed transaction.
                    // Example: completed 3000 ms ago gives a wait of 5000 ms. If no transaction
                    // has been recorded (0), the difference is huge, the wait is negative and the
                    // task is posted at once.
                    long waitTime = 8000 - timeSinceLastCheckout;

                    if (waitTime > 0) {
                        handler.postDelayed(prepareCheckoutTask, waitTime);
                    } else {
                        handler.post(prepareCheckoutTask);
                    }
                }
            }
        } else {
            //If not logged in go to the login page
            HomePage.handler.removeCallbacks(HomePage.prepareCheckoutTask);
            // Any pending reader preparation was cancelled above, so it cannot run while the login
            // screen is open.
            Intent login = new Intent(this, MainActivity.class);
            startActivity(login);
        }
    }

}
