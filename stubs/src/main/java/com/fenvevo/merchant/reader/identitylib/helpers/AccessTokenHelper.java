// Stands in for the card-payment SDK's access token check: the facade stand-in's login issues no token that expires, so there is nothing to renew.
package com.fenvevo.merchant.reader.identitylib.helpers;

public class AccessTokenHelper {

    public void checkAccessToken() {
    }
}
