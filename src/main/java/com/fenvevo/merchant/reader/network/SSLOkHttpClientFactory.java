/*
 * Builds an OkHttp client whose TLS uses a trust manager made from the platform's default trust
 * store, and passes that same manager to OkHttp along with the socket factory.
 */
package com.fenvevo.merchant.reader.network;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Builds the SDK's HTTP client, whose TLS connections trust the platform's certificate store.
 */
public final class SSLOkHttpClientFactory {

    private SSLOkHttpClientFactory() {
    }

    public static OkHttpClient get(Context context) throws GeneralSecurityException, IOException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trusted certificates.
        trustManagerFactory.init((KeyStore) null);
        // Uses only the first trust manager; the cast throws ClassCastException if it is not an
        // X509TrustManager.
        X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, new TrustManager[]{trustManager}, null);
        return new OkHttpClient.Builder().sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
    }
}
