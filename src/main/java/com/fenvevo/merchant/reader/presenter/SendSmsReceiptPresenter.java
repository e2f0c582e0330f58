package com.fenvevo.merchant.reader.presenter;

import com.fenvevo.merchant.reader.identitylib.models.IdentityModel;

/**
 * Sends the receipt of a card payment by text message, for the signed-in merchant.
 */
public class SendSmsReceiptPresenter {

    private final IdentityModel mIdentityModel;

    public SendSmsReceiptPresenter(IdentityModel identityModel) {
        mIdentityModel = identityModel;
    }
}
