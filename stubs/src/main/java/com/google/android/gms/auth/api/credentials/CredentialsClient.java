// Stands in for Google Play services' Credentials API client for a context.
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.GoogleApiClient;

public class CredentialsClient {
    private final GoogleApiClient apiClient = new GoogleApiClient();

    public GoogleApiClient asGoogleApiClient() {
        return apiClient;
    }
}
