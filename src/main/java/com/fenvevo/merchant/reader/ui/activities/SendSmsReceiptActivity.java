/*
 * Shows a screen where the merchant types or picks a phone number and asks the injected presenter
 * to send a receipt by SMS. onSafeCreate injects dependencies, inflates the layout, and wires the
 * toolbar, input field, send button and contact picker. It then registers the activity as the
 * presenter's view and passes along any PhoneSpec carried by the launching intent. Text edits and
 * send taps go to the presenter, which calls back through the view methods to fill the number,
 * toggle the progress dialog, enable sending, show errors, ask for confirmation, or finish with
 * RESULT_OK. Picking a contact needs the contacts permission; when it is missing it is requested,
 * and a grant resumes picking.
 */
package com.fenvevo.merchant.reader.ui.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.helpers.ProgressDialogHelper;
import com.fenvevo.merchant.reader.presenter.SendSmsReceiptPresenter;
import com.fenvevo.merchant.reader.serverdriven.model.PhoneSpec;
import com.fenvevo.merchant.reader.util.KeyboardUtils;
import com.fenvevo.merchant.reader.util.OSUtils;
import com.fenvevo.merchant.reader.util.PermissionUtils;
import com.fenvevo.merchant.reader.util.ThemeUtils;
import com.fenvevo.merchant.reader.util.Utils;

import javax.inject.Inject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import logging.SdkLog;

public final class SendSmsReceiptActivity extends SumUpReaderModuleBaseActivity implements SendSmsReceiptPresenter.View {

    /**
     * Intent extra key for the PhoneSpec; onSafeCreate reads it through the same literal string,
     * so both must change together.
     */
    public static final String PHONE_SPEC_EXTRA = "PHONE_SPEC_EXTRA";
    public static final int REQUEST_CODE = 99;
    /**
     * Passed to requestContactsPermission and matched in onRequestPermissionsResult to recognise
     * the answer to the contacts request.
     */
    public static final int REQUEST_CODE_PERMISSION_CONTACTS_PHONE = 48;

    /**
     * Native views
     */
    public EditText receiptPhone;
    public ImageButton contactPickerButton;
    public Button btnSend;

    @Inject
    public SendSmsReceiptPresenter sendSmsReceiptPresenter;

    @Inject
    public PermissionUtils permissionUtils;

    /**
     * Processing dialog shown by toggleLoading(true) and cleared when it is dismissed; null means
     * no dialog is being tracked.
     */
    private @Nullable Dialog dialog;

    /**
     * Holds no members; the single instance is built through the marker-taking constructor, which
     * delegates to the private one.
     */
    public static final Companion Companion = new Companion(null);

    public final static class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        // Injection must come first, because the presenter and permissionUtils fields are read
        // later without null checks.
        ReaderModuleCoreState.Instance().inject(this);

        setContentView(R.layout.sumup_activity_send_sms_receipt);

        // ADJUST_RESIZE shrinks the layout when the keyboard opens, and STATE_HIDDEN keeps the
        // keyboard closed when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        Window window = getWindow();

        window.setStatusBarColor(ThemeUtils.getColorFromThemeAttribute(R.attr.sumupColorConfirm, this));

        // initViews must run before initContactPicker, which reads the contactPickerButton field
        // that initViews binds.
        initToolbar();
        initViews();
        initContactPicker();


        SendSmsReceiptPresenter sendSmsReceiptPresenter = this.sendSmsReceiptPresenter;

        // The view is attached before setPhoneSpec so the presenter can already call back into
        // this activity when it receives the spec.
        sendSmsReceiptPresenter.setView(this);

        Intent intent = getIntent();


        Bundle extras = intent.getExtras();
        // getExtras returns null for an intent started without extras, so both the null check and
        // the key check are needed before reading.
        boolean containsPhoneSpecExtra = extras != null && extras.containsKey("PHONE_SPEC_EXTRA");

        if (containsPhoneSpecExtra) {

            Intent intentForPhoneSpec = getIntent();


            Bundle extrasForPhoneSpec = intentForPhoneSpec.getExtras();
            Object phoneSpecObj = extrasForPhoneSpec != null ? extrasForPhoneSpec.getSerializable("PHONE_SPEC_EXTRA") : null;


            // A missing value, or one of another type, becomes null, and that null is still handed
            // to the presenter because the key was present.
            PhoneSpec phoneSpec = phoneSpecObj instanceof PhoneSpec ? (PhoneSpec) phoneSpecObj : null;

            SendSmsReceiptPresenter presenter = this.sendSmsReceiptPresenter;

            presenter.setPhoneSpec(phoneSpec);
        }
    }

    /**
     * Fails fast with IllegalArgumentException when the theme supplies no action bar, instead of
     * continuing without a title or up button.
     */
    private void initToolbar() {

        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setDisplayHomeAsUpEnabled(true);

            String sendToMobileTitle = getString(R.string.sumup_btn_send_to_mobile);
            supportActionBar.setTitle(sendToMobileTitle);
        } else {
            throw new IllegalArgumentException("Required value was null.");
        }
    }

    private void initViews() {


        // Each cast throws ClassCastException if the layout binds that id to a different widget
        // type.
        View receiptPhoneView = findViewById(R.id.receipt_phone);

        this.receiptPhone = (EditText) receiptPhoneView;


        View pickPhoneContactView = findViewById(R.id.pick_phone_contact);

        this.contactPickerButton = (ImageButton) pickPhoneContactView;

        View receiptBtnSendView = findViewById(R.id.receipt_btn_send);

        this.btnSend = (Button) receiptBtnSendView;


        EditText receiptPhone = this.receiptPhone;

        // After each edit the whole Editable is forwarded, so the presenter sees every change,
        // including text set programmatically.
        receiptPhone.addTextChangedListener(new Utils.AfterTextChangedOnlyTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                SendSmsReceiptPresenter presenter = getSendSmsReceiptPresenter();

                presenter.onPhoneNumberChanged(editable);
            }
        });

        Button button = this.btnSend;

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                // The keyboard is hidden first; the field's raw text goes to the presenter
                // untrimmed, and it is an empty string when the field is blank.
                KeyboardUtils.hideKeyboard(SendSmsReceiptActivity.this);

                SendSmsReceiptPresenter presenter = getSendSmsReceiptPresenter();

                EditText receiptPhone = getReceiptPhone();
                String phoneNumber = receiptPhone.getText().toString();

                presenter.sendSmsReceipt(phoneNumber);
            }
        });
    }

    private void initContactPicker() {

        // Without an available contact picker the button is removed from the layout with GONE
        // rather than being disabled.
        if (OSUtils.isContactPickerAvailable(this)) {

            ImageButton contactPickerButton = this.contactPickerButton;

            contactPickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {

                    PermissionUtils permissionUtils = SendSmsReceiptActivity.this.getPermissionUtils();

                    boolean hasPermission = permissionUtils.hasContactsPermission(SendSmsReceiptActivity.this);

                    // The permission is checked on every tap because the user can revoke it
                    // between taps.
                    if (hasPermission) {
                        SendSmsReceiptPresenter presenter = SendSmsReceiptActivity.this.getSendSmsReceiptPresenter();
                        presenter.pickPhone(SendSmsReceiptActivity.this);
                    } else {
                        requestContactsPermission();
                    }
                }
            });

        } else {
            ImageButton contactPickerButton = this.contactPickerButton;

            contactPickerButton.setVisibility(View.GONE);
        }
    }

    public final Button getBtnSend() {
        return btnSend;
    }

    public final void setBtnSend(Button btnSend) {
        this.btnSend = btnSend;
    }

    public final ImageButton getContactPickerButton() {
        return contactPickerButton;
    }

    public final void setContactPickerButton(ImageButton contactPickerButton) {
        this.contactPickerButton = contactPickerButton;
    }

    public final Dialog getDialog() {
        return dialog;
    }

    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public final PermissionUtils getPermissionUtils() {
        return permissionUtils;
    }

    public final void setPermissionUtils(PermissionUtils permissionUtils) {
        this.permissionUtils = permissionUtils;
    }

    public final EditText getReceiptPhone() {
        return receiptPhone;
    }

    public final void setReceiptPhone(EditText receiptPhone) {
        this.receiptPhone = receiptPhone;
    }

    public final SendSmsReceiptPresenter getSendSmsReceiptPresenter() {
        return sendSmsReceiptPresenter;
    }

    public final void setSendSmsReceiptPresenter(SendSmsReceiptPresenter sendSmsReceiptPresenter) {
        this.sendSmsReceiptPresenter = sendSmsReceiptPresenter;
    }

    /**
     * Setting the text fires the text watcher, so a picked number also reaches
     * onPhoneNumberChanged.
     */
    @Override
    public void setPhoneNumber(String numberPicked) {
        EditText receiptPhone = this.receiptPhone;

        receiptPhone.setText(numberPicked);
    }

    @Override
    public void onSmsReceiptSent() {

        // RESULT_OK tells the caller a receipt went out; leaving through the up button finishes
        // without a result, so the caller sees the default RESULT_CANCELED.
        setResult(RESULT_OK);

        finish();
    }

    @Override
    public void onSmsReceiptError() {
        // The screen stays open after the message so the user can correct the number and try
        // again.
        SdkLog.debug("showRequestError() called");

        String error = getString(R.string.sumup_receipt_request_failed);
        Utils.showMessage(this, error);
    }

    @Override
    public void toggleLoading(boolean isLoading) {

        // Dialogs are neither shown nor dismissed once the window is going away, since showing a
        // dialog for a finished activity throws. A tracked dialog that is no longer showing keeps
        // its reference until the next true call replaces it.
        if (!isFinishing() && !isDestroyed()) {

            if (isLoading) {
                Dialog processingDialog = ProgressDialogHelper.getProcessingDialog(this);
                processingDialog.show();
                this.dialog = processingDialog;
            } else {

                Dialog dialogModel = this.dialog;

                if (dialogModel != null && dialogModel.isShowing()) {
                    Dialog dialog = this.dialog;

                    if (dialog != null) {
                        dialog.dismiss();
                    }

                    this.dialog = null;
                }
            }
        }
    }

    @Override
    public void sendButtonEnabled(boolean isEnabled) {
        Button button = this.btnSend;

        button.setEnabled(isEnabled);
    }

    /**
     * Every result is forwarded with its request code, so the presenter is responsible for
     * matching its own pick request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        SendSmsReceiptPresenter presenter = this.sendSmsReceiptPresenter;

        presenter.onPickContactResponse(this, requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // finish() is followed by the base handler, which for home also calls onBackPressed and
        // its slide-down animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void requestContactsPermission() {

        PermissionUtils permissionUtils = this.permissionUtils;

        permissionUtils.requestContactsPermission(this, REQUEST_CODE_PERMISSION_CONTACTS_PHONE, R.string.sumup_receipt_contacts_permission_request_text);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The can-ask state is updated whether or not the user granted the permission; picking
        // resumes only when the permission is now held, and a denial does nothing further here.
        if (requestCode == REQUEST_CODE_PERMISSION_CONTACTS_PHONE) {

            PermissionUtils permissionUtils = this.permissionUtils;

            permissionUtils.setCanAskPermission(this, "android.permission.READ_CONTACTS");

            if (permissionUtils.hasContactsPermission(this)) {
                SendSmsReceiptPresenter presenter = this.sendSmsReceiptPresenter;

                presenter.pickPhone(this);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showPhoneNumberConfirmationDialog(final String phoneNumber, String countryCode, String localisedBusinessCountryName) {

        // The confirm callback captures phoneNumber, so the number processed is the one that was
        // shown in the dialog even if the field changes meanwhile.
        Utils.showPhoneNumberConfirmationDialog(
                this,
                phoneNumber,
                countryCode,
                localisedBusinessCountryName,
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int ignored) {

                        SendSmsReceiptPresenter presenter = getSendSmsReceiptPresenter();
                        presenter.processReceiptRequest(phoneNumber);
                    }
                }
        );
    }
}
