/*
 * Shows the screen where a donor picks a donation type, then sends them on with the amount they
 * already chose. onCreate applies the app theme and hides the system bars. It fills in the charity
 * number and logo from the "Settings" preferences, hides the ten type buttons, the header and the
 * labels, and asks Firestore for the CharitySettings document keyed by the current merchant code,
 * handing the result to DonateSelectTypeLoadCallback. Each ButtonN handler records its type label,
 * then opens DonateSelectProject if that type has projects or GiftAidCheck if not. A 60-second
 * inactivity timer, reset by touches, returns to HomePage, and the navigating flag lets only the
 * first of several quick taps open a new screen.
 */
package com.melsaro.easydonate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.firestore.FirebaseFirestore;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import app.listeners.DonateSelectTypeLoadCallback;
import app.listeners.DonateSelectTypeUiListener;

import imageloader.ImageLoadListener;
import imageloader.ImageLoader;
import imageloader.ImageRequest;

import java.util.ArrayList;

public class DonateSelectType extends AppCompatActivity {

    //Layout items
    public Button fifthButton;
    public Button sixthButton;
    public Button seventhButton;
    public Button eighthButton;
    public Button ninthButton;
    public Button tenthButton;
    public TextView pageHeader;
    public TextView selectTypeLabel;
    public TextView backButtonLabel;
    public Button firstButton;
    public Button secondButton;
    public Button thirdButton;
    public Button fourthButton;
    public ProgressBar loadingBar;

    //Firebase database objects
    public final FirebaseFirestore firestore = FirebaseFirestore.getInstance();

    //Labels for donation types
    public String donationType1Label = "Donation Type1";
    /**
     * Default labels. Whichever label a button handler copies into donationType is sent to the
     * next screen as DONATIONTYPE.
     */
    public String donationType2Label = "Donation Type2";
    public String donationType3Label = "Donation Type3";
    public String donationType4Label = "Donation Type4";
    public String donationType5Label = "Donation Type5";
    public String donationType6Label = "Donation Type6";
    public String donationType7Label = "Donation Type7";
    public String donationType8Label = "Donation Type8";
    public String donationType9Label = "Donation Type9";
    public String donationType10Label = "Donation Type10";

    //Strings for value transfer
    public String donationType;
    public String merchantCode;
    public String amount;
    public String optionalContribution;

    //Project lists for use later
    public ArrayList<?> selectedProjects;
    /**
     * Nothing in this class assigns these lists. A button handler treats null and empty alike and
     * skips the project screen.
     */
    public ArrayList<?> type1Projects;
    public ArrayList<?> type2Projects;
    public ArrayList<?> type3Projects;
    public ArrayList<?> type4Projects;
    public ArrayList<?> type5Projects;
    public ArrayList<?> type6Projects;
    public ArrayList<?> type7Projects;
    public ArrayList<?> type8Projects;
    public ArrayList<?> type9Projects;
    public ArrayList<?> type10Projects;

    /**
     * Set by the first open method that runs and cleared in onCreate and onResume. While it is
     * true, both open methods do nothing, so a second tap cannot start a second screen.
     */
    public Boolean navigating;

    //Inactivity Timer - return to the home page after 60s
    public final CountDownTimer inactivityTimer = new CountDownTimer(60000, 1000) {
        // The timer is built and started when the activity object is constructed, before onCreate
        // runs. It ticks every 1,000 ms with no work to do, so only onFinish has any effect.
        public void onTick(long millisUntilFinished) {
            //No action
        }
        // Runs after 60,000 ms with no reset. CLEAR_TOP together with NEW_TASK closes the
        // activities above an existing HomePage in its task, so this screen and any stacked with
        // it are dropped.
        public void onFinish() {
            Intent intent = new Intent(DonateSelectType.this, HomePage.class); //Start the home page activity
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK); //Clear back stack
            DonateSelectType.this.inactivityTimer.cancel(); //Cancel the timer
            DonateSelectType.this.startActivity(intent);

        }
    }.start();

    //On back button press
    public void BackButton(View view) {
        // The timer is cancelled first so it cannot send the user home after this screen has
        // closed.
        inactivityTimer.cancel();
        finish();
    }

    /**
     * For example, if type1Projects holds two projects, selectedProjects points at that same list
     * and DonateSelectProject opens. If the list is null or empty, the project step is skipped and
     * GiftAidCheck opens with PROJECT set to "NotSet". Button2 to Button10 repeat this with their
     * own label and list.
     */
    public void Button1 (View view) {
        donationType = donationType1Label;
        if (type1Projects != null && !type1Projects.isEmpty())
        {
            selectedProjects = type1Projects;
            openDonateSelectProject();
        } else
        {
            openGiftAidCheck();
        }
    }

    public void Button2 (View view) {
        donationType = donationType2Label;
        if (type2Projects != null && !type2Projects.isEmpty())
        {
            selectedProjects = type2Projects;
            openDonateSelectProject();
        } else
        {
            openGiftAidCheck();
        }
    }

    public void Button3 (View view) {
        donationType = donationType3Label;
        if (type3Projects != null && !type3Projects.isEmpty())
        {
            selectedProjects = type3Projects;
            openDonateSelectProject();
        } else
        {
            openGiftAidCheck();
        }
    }

    public void Button4 (View view) {
        donationType = donationType4Label;
        if (type4Projects != null && !type4Projects.isEmpty())
        {
            selectedProjects = type4Projects;
            openDonateSelectProject();
        } else
        {
            openGiftAidCheck();
        }
    }

    public void Button5 (View view) {
        donationType = donationType5Label;
        if (type5Projects != null && !type5Projects.isEmpty())
        {
            selectedProjects = type5Projects;
            openDonateSelectProject();
        } else
        {
            openGiftAidCheck();
        }
    }

    public void Button6 (View view) {
        donationType = donationType6Label;
        if (type6Projects != null && !type6Projects.isEmpty())
        {
            selectedProjects = type6Projects;
            openDonateSelectProject();
        } else
        {
            openGiftAidCheck();
        }
    }

    public void Button7 (View view) {
        donationType = donationType7Label;
        if (type7Projects != null && !type7Projects.isEmpty())
        {
            selectedProjects = type7Projects;
            openDonateSelectProject();
        } else
        {
            openGiftAidCheck();
        }

    }

    public void Button8 (View view) {
        donationType = donationType8Label;
        if (type8Projects != null && !type8Projects.isEmpty())
        {
            selectedProjects = type8Projects;
            openDonateSelectProject();
        } else
        {
            openGiftAidCheck();
        }
    }

    public void Button9 (View view) {
        donationType = donationType9Label;
        if (type9Projects != null && !type9Projects.isEmpty())
        {
            selectedProjects = type9Projects;
            openDonateSelectProject();
        } else
        {
            openGiftAidCheck();
        }
    }

    public void Button10 (View view) {
        donationType = donationType10Label;
        if (type10Projects != null && !type10Projects.isEmpty())
        {
            selectedProjects = type10Projects;
            openDonateSelectProject();
        } else
        {
            openGiftAidCheck();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Only a finger press resets the countdown. Moves and lifts within the same gesture leave
        // it running from that press.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            inactivityTimer.cancel();
            // RESUMED is the highest lifecycle state, so this is true only while resumed. A touch
            // that lands after navigation has begun may restart the timer that openGiftAidCheck or
            // openDonateSelectProject just cancelled; onPause then cancels it again.
            if (getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                inactivityTimer.start();
            }
        }
        // The event is always passed on, so buttons still get their clicks after the timer is
        // reset.
        return super.dispatchTouchEvent(motionEvent);

    }

    @Override
    public void onBackPressed() {
        // The system back key behaves the same as the on-screen back label.
        inactivityTimer.cancel();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) { //onCreate to retrieve layout items etc.

        // The theme and background colour are read from the Application object, which must be an
        // InitialiseSumUpComponents or the cast throws. setTheme is called before super.onCreate
        // and setContentView so the inflated views use it.
        setTheme(((InitialiseSumUpComponents) this.getApplication()).theme);
        this.getWindow().getDecorView().setBackgroundColor(((InitialiseSumUpComponents) this.getApplication()).backgroundColour);

        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein,R.anim.nothing);

        setContentView(R.layout.activity_donate_select_type); //Set layout

        //Hide the system bars (immersive mode)
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment without clearing these flags.
        // The LAYOUT flags lay the content out as if the bars were hidden, so it does not shift
        // when they appear.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        // The listener is given this activity. The same setup is repeated in onResume.
        decorView.setOnSystemUiVisibilityChangeListener(new DonateSelectTypeUiListener(this));

        navigating = false;

        SharedPreferences settings = getSharedPreferences("Settings", MODE_PRIVATE);

        //Remove footer buttons etc
        LinearLayout leftFooterButtonsLayout = findViewById(R.id.leftFooterButtonsLayout);
        leftFooterButtonsLayout.setVisibility(View.GONE);
        LinearLayout rightFooterButtonsLayout = findViewById(R.id.rightFooterButtonsLayout);
        rightFooterButtonsLayout.setVisibility(View.GONE);
        TextView helpButton = findViewById(R.id.helpButton);
        helpButton.setVisibility(View.GONE);

        //Set charity number
        String charityNo = settings.getString("CharityNo", getString(R.string.charity_number));
        TextView CharityID = findViewById(R.id.CharityID);
        // The default resource string marks an unset number, and in that case the label is left
        // empty. Otherwise a stored "12345" shows as the charity_number_text string, a space, then
        // 12345.
        if (charityNo.equals(getString(R.string.charity_number)))  {
            CharityID.setText("");
        }
        else {
            CharityID.setText(getString(R.string.charity_number_text) + " " + charityNo);
        }

        //Set image
        ImageView charityLogo = findViewById(R.id.charityLogo);
        String imageUrl = settings.getString("LogoURL","none");
        // "none" is the default when no logo URL is stored, and the view is then removed from the
        // layout.
        if(imageUrl.equals("none")){
            charityLogo.setVisibility(View.GONE);
        }
        else {
            // A missing size key gives 0.
            int imageWidth = settings.getInt("LogoWidth", 0);
            int imageHeight = settings.getInt("LogoHeight", 0);

            //For scaling the image
            ViewGroup.LayoutParams params = charityLogo.getLayoutParams();
            // Only the height is set on the view itself. The width keeps its value from the
            // layout.
            params.height = imageHeight;
            charityLogo.setLayoutParams(params);

            //Get and set the image
            ImageRequest imageRequest = ImageLoader.get().load(imageUrl);
            // The image is resized to the stored width and height and centred inside that box.
            imageRequest.options.resize(imageWidth, imageHeight);
            imageRequest.centerInside();
            imageRequest.into(charityLogo, new ImageLoadListener() {
                @Override
                public void onSuccess() {
                    //No action
                }

                @Override
                public void onError(Exception e) {
                    // If the logo fails to load, the view is removed rather than left blank.
                    charityLogo.setVisibility(View.GONE);
                }
            });
        }

        //Get current merchant code
        merchantCode = SumUpAPI.getCurrentMerchant().getMerchantCode();

        //Get extras
        Intent receivedIntent = getIntent();
        // getStringExtra gives null if an extra is absent. Both values are passed unchanged to
        // whichever screen opens next.
        amount = receivedIntent.getStringExtra("AMOUNT"); //Get amount from previous activity
        optionalContribution = receivedIntent.getStringExtra("OPTIONALCONTRIBUTION"); //Get additional donation amount from previous activity
        
        //Find the button items
        firstButton = findViewById(R.id.button1);
        secondButton = findViewById(R.id.button2);
        thirdButton = findViewById(R.id.button3);
        fourthButton = findViewById(R.id.button4);
        fifthButton = findViewById(R.id.button5);
        sixthButton = findViewById(R.id.button6);
        seventhButton = findViewById(R.id.button7);
        eighthButton = findViewById(R.id.button8);
        ninthButton = findViewById(R.id.button9);
        tenthButton = findViewById(R.id.button10);

        //Set button visibilities to gone
        firstButton.setVisibility(View.GONE);
        secondButton.setVisibility(View.GONE);
        thirdButton.setVisibility(View.GONE);
        fourthButton.setVisibility(View.GONE);
        fifthButton.setVisibility(View.GONE);
        sixthButton.setVisibility(View.GONE);
        seventhButton.setVisibility(View.GONE);
        eighthButton.setVisibility(View.GONE);
        ninthButton.setVisibility(View.GONE);
        tenthButton.setVisibility(View.GONE);

        //Find page header
        pageHeader = findViewById(R.id.pageHeader);
        pageHeader.setVisibility(View.GONE);
        pageHeader.setText(R.string.SelectTypeHeader);

        //Find label
         selectTypeLabel = findViewById(R.id.selecttype);
         selectTypeLabel.setVisibility(View.GONE);

        //Find back button label
        backButtonLabel = findViewById(R.id.backButtonLayout);
        // INVISIBLE rather than GONE keeps the back label's space, so the footer layout does not
        // move.
        backButtonLabel.setVisibility(View.INVISIBLE);

        //Find progress bar
        loadingBar = findViewById(R.id.progressBar);

        //Get Charity Settings
        firestore.collection("CharitySettings").document(merchantCode).get().addOnCompleteListener(new DonateSelectTypeLoadCallback(this));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while another screen or app is in front; onResume starts it again.
        inactivityTimer.cancel();
        // This gives the fade-out when another screen covers this one, matching the fade-in set in
        // onCreate.
        overridePendingTransition(R.anim.nothing,R.anim.fadeout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag lets the buttons work again when the user comes back from a later
        // screen.
        navigating = false;

        //Hide the system bars (immersive mode)
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN |  View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new DonateSelectTypeUiListener(this));

        //Restart inactivity timer
        inactivityTimer.cancel();
        inactivityTimer.start();
    }

    public final void openGiftAidCheck() {
        if (!navigating) {
            navigating = true;
            Intent intent = new Intent(this, GiftAidCheck.class);
            intent.putExtra("AMOUNT", amount);
            intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
            intent.putExtra("DONATIONTYPE", donationType);
            // Both project extras carry the literal "NotSet" because this path skips choosing a
            // project.
            intent.putExtra("PROJECT", "NotSet");
            intent.putExtra("PROJECTOPTION", "NotSet");
            // The timer is stopped before leaving so it cannot send the user home while they are
            // on the next screen.
            inactivityTimer.cancel();
            startActivity(intent);
        }
    }

    public final void openDonateSelectProject() {
        if (!navigating) {
            navigating = true;
            Intent intent = new Intent(this, DonateSelectProject.class);
            intent.putExtra("AMOUNT", amount);
            intent.putExtra("OPTIONALCONTRIBUTION", optionalContribution);
            intent.putExtra("DONATIONTYPE", donationType);
            // Here PROJECT is the list itself rather than a string, so it is passed as a
            // Serializable extra, and no PROJECTOPTION is sent.
            intent.putExtra("PROJECT", selectedProjects);
            inactivityTimer.cancel();
            startActivity(intent);
        }
    }
}
