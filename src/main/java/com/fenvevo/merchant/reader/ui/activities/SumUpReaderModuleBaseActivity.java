/*
 * Base activity for the reader module's screens that gates creation on login state and supplies
 * shared navigation, orientation and fragment helpers. onCreate checks the identity model first.
 * When a token is required but the user is logged out, it either cancels the affiliate call in SDK
 * mode or redirects to login and finishes, and onSafeCreate is not called. Otherwise it sets
 * orientation, the action bar and a back-stack listener, then hands off to the subclass's
 * onSafeCreate. The showFragment overloads all funnel into one method that commits a replace
 * transaction, tagged by default with the fragment's simple class name.
 */
package com.fenvevo.merchant.reader.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper;
import com.fenvevo.merchant.reader.identitylib.helpers.AccessTokenHelper;
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.util.ViewUtils;

import java.util.ArrayList;
import java.util.Objects;

import logging.SdkLog;

/**
 * Base activity. Redirects to login when an access token is required but the user is not logged in.
 * Also adds basic navigation handling
 */
public abstract class SumUpReaderModuleBaseActivity extends AppCompatActivity {

    /**
     * Subclasses put their setup here instead of in onCreate, so it runs only once the login check
     * has passed.
     */
    public abstract void onSafeCreate(@Nullable Bundle savedInstanceState);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);

        if (!identityModel.isLoggedIn() && requiresAccessToken()) {

            // Null is passed so no saved state, including saved fragments, is restored for a
            // screen that will not be set up.
            super.onCreate(null);

            if (ReaderModuleCoreState.Instance().isSDK()) {

                ReaderAffiliateHelper readerAffiliateHelper =
                        ReaderModuleCoreState.Instance().get(ReaderAffiliateHelper.class);

                readerAffiliateHelper.cancelAffiliateCall(
                        this,
                        8,
                        "Log in first before proceeding");
            } else {
                SdkLog.debug("App was killed in the background, redirecting to login");

                LoginActivity.startForExpiredAccessTokenPassingDeepLink(this, false, null);
                finish();
            }

        } else {

            super.onCreate(savedInstanceState);

            // Tablets may rotate freely, while phones are held in portrait, either way up.
            if (getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            }

            setUpActionBar();

            FragmentManager fragmentManager = getSupportFragmentManager();

            // The options menu is rebuilt on each back-stack change so it matches the fragment now
            // shown.
            FragmentManager.OnBackStackChangedListener backStackChangeListener = new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    supportInvalidateOptionsMenu();
                }
            };

            // Register the listener directly on the fragment manager's listener list
            if (fragmentManager.mBackStackChangeListeners == null) {
                // The list is created when null so the add below cannot throw.
                fragmentManager.mBackStackChangeListeners = new ArrayList<>();
            }
            fragmentManager.mBackStackChangeListeners.add(backStackChangeListener);

            // Called last, so subclasses start with orientation, action bar and listener already
            // in place.
            onSafeCreate(savedInstanceState);
        }
    }

    public void setUpActionBar() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        animateDown();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before the check, so the token is validated once per return from
        // background, and only for logged-in users.
        if (ReaderModuleCoreState.Instance().isAppInBackground()) {
            ReaderModuleCoreState.Instance().setAppInBackground(false);

            IdentityModel identityModel = ReaderModuleCoreState.Instance().get(IdentityModel.class);

            if (identityModel.isLoggedIn()) {
                AccessTokenHelper accessTokenHelper =
                        ReaderModuleCoreState.Instance().get(AccessTokenHelper.class);

                accessTokenHelper.checkAccessToken();
            }
        }
    }

    /**
     * Whether this activity requires a valid access token
     */
    public boolean requiresAccessToken() {

        // Defaults to true; a subclass returns false to open without a logged-in user.
        return true;
    }

    public void setLabel(int labelId, int labelNumber) {

        // The number is shown as its decimal text, for example 5 becomes "5".
        setLabel(labelId, Integer.toString(labelNumber));
    }

    public void setLabel(int labelId, final CharSequence label) {

        ViewUtils.setLabel(this, labelId, label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes through onBackPressed so it pops the fragment back stack and plays the same
        // slide-down animation as the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void slideInFragment(Fragment fragment) {

        // Passes false, so the fragment replaces the current one without a back-stack entry; the
        // -1 pop animations mean none are set.
        showFragment(R.id.fragment_container,
                fragment,
                false,
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                -1, -1);
    }

    public void fadeInFragment(Fragment fragment) {

        showFragment(R.id.fragment_container,
                fragment,
                false,
                R.anim.fadein,
                R.anim.fadeout, -1, -1);
    }

    public Fragment getCurrentFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentById(R.id.fragment_container);
    }

    public void showFragment(Fragment fragment,
                             boolean useTransition) {

        showFragment(R.id.fragment_container, fragment, useTransition);
    }

    public void showFragment(Fragment fragment,
                             String tag,
                             boolean useTransition) {

        showFragment(R.id.fragment_container, fragment, tag, useTransition, -1, -1, -1, -1);
    }

    public Fragment getFragment(Class<? extends Fragment> findFragment) {

        // Finds only fragments added under the default tag from showFragment; a fragment shown
        // with an explicit other tag is not found this way.
        String findFragmentTag = findFragment.getSimpleName();
        return getFragment(findFragmentTag);
    }

    public Fragment getFragment(String tag) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentByTag(tag);
    }

    public void showFragment(int resId, Fragment fragment, boolean useTransition) {

        showFragment(resId, fragment, useTransition, -1, -1, -1, -1);
    }

    public void showFragment(int resId,
                             Fragment fragment,
                             boolean useTransition,
                             int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {

        String fragTag = fragment.getClass().getSimpleName();

        showFragment(resId,
                fragment,
                fragTag,
                useTransition,
                enterAnim, exitAnim, popEnterAnim, popExitAnim);
    }

    public void showFragment(int resId,
                             Fragment fragment,
                             String fragTag,
                             boolean useTransition,
                             int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {

        // While the activity is finishing, only a warning is logged and no transaction is
        // committed.
        if (!isFinishing()) {

            Objects.requireNonNull(fragment);

            FragmentManager fragmentManager = getSupportFragmentManager();

            // The transaction is built directly as a BackStackRecord so its transition and
            // animation fields can be assigned.
            BackStackRecord transaction =  new BackStackRecord(fragmentManager);

            if (useTransition) {

                // For example, showFragment(f, true) passes -1 for every animation, so it gets
                // TRANSIT_FRAGMENT_OPEN and a back-stack entry.
                if (popEnterAnim == -1 && popExitAnim == -1) {

                    transaction.mTransition = FragmentTransaction.TRANSIT_FRAGMENT_OPEN;
                }

                transaction.addToBackStack(null);
            }

            // If any animation is set, all four are copied and the remaining -1 values are written
            // as they are; slideInFragment, for example, sets enter and exit and leaves both pop
            // values at -1.
            if (enterAnim != -1 || exitAnim != -1 || popEnterAnim != -1 || popExitAnim != -1) {

                transaction.mEnterAnim = enterAnim;
                transaction.mExitAnim = exitAnim;

                transaction.mPopEnterAnim = popEnterAnim;
                transaction.mPopExitAnim = popExitAnim;
            }

            transaction.replace(resId, fragment, fragTag);
            // Uses commit, which throws IllegalStateException if called after the activity's state
            // has been saved.
            transaction.commit();

        } else {

            SdkLog.warn("Activity is finishing, not showing fragment");
        }
    }

    public void animateDown() {
        // Backward motion enters from the left; animateUp is the reverse and is used for forward
        // navigation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void animateUp() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every activity start, including those launched for a result, plays the forward slide
        // animation.
        super.startActivity(intent);

        animateUp();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);

        animateUp();
    }
}
