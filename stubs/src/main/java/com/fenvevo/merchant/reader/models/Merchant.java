// Stands in for the card-payment SDK's logged-in merchant.
package com.fenvevo.merchant.reader.models;

public class Merchant {
    private final String merchantCode;

    public Merchant(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public String getMerchantCode() {
        return merchantCode;
    }
}
