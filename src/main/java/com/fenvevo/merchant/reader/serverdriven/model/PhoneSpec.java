package com.fenvevo.merchant.reader.serverdriven.model;

import java.io.Serializable;

/**
 * What the server takes as a phone number in the merchant's country: the country's ISO code, its
 * calling code, and the pattern of a mobile number written the national way.
 */
public class PhoneSpec implements Serializable {

    private final String countryIsoCode;
    private final String callingCode;
    private final String nationalNumberPattern;

    public PhoneSpec(String countryIsoCode, String callingCode, String nationalNumberPattern) {
        this.countryIsoCode = countryIsoCode;
        this.callingCode = callingCode;
        this.nationalNumberPattern = nationalNumberPattern;
    }

    public String getCountryIsoCode() {
        return countryIsoCode;
    }

    public String getCallingCode() {
        return callingCode;
    }

    public String getNationalNumberPattern() {
        return nationalNumberPattern;
    }
}
