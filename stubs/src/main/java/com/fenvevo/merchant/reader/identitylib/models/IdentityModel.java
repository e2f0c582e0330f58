// Stands in for the card-payment SDK's identity model: the merchant that the facade stand-in has logged in.
package com.fenvevo.merchant.reader.identitylib.models;

import com.fenvevo.merchant.reader.api.SumUpAPI;

public class IdentityModel {

    /** The stand-in's login issues no token; the merchant code stands for the session. */
    public String getAccessToken() {
        return getMerchantCode();
    }

    public boolean isLoggedIn() {
        return SumUpAPI.isLoggedIn();
    }

    public String getMerchantCode() {
        return SumUpAPI.isLoggedIn() ? SumUpAPI.getCurrentMerchant().getMerchantCode() : null;
    }
}
