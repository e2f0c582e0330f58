// Stands in for the receipts service's client, as the SDK's reader module builds it, and for its server: each request that the server takes is kept in requests.
package com.fenvevo.receipts.core;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.identity.auth.data.network.config.model.Configuration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class ReceiptsAPI implements ReceiptsService {
    /** The text message receipts that the server took, oldest first. */
    public static final List<SmsReceiptRequest> requests = new ArrayList<>();
    /** Whether the server is down and answers every request with an error: false unless a test's own call sets it. */
    public static boolean down;

    public final Configuration configuration;
    public final DeviceInformation deviceInformation;

    private ReceiptsAPI(Configuration configuration, DeviceInformation deviceInformation) {
        this.configuration = configuration;
        this.deviceInformation = deviceInformation;
    }

    @Override
    public void sendSmsReceipt(String transactionCode, String phoneNumber, Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (down) {
                callback.onFailure();
            } else {
                requests.add(new SmsReceiptRequest(configuration.getMerchantCode(), transactionCode, phoneNumber));
                callback.onSuccess();
            }
        });
    }

    public static final class SmsReceiptRequest {
        public final String merchantCode;
        public final String transactionCode;
        public final String phoneNumber;

        SmsReceiptRequest(String merchantCode, String transactionCode, String phoneNumber) {
            this.merchantCode = merchantCode;
            this.transactionCode = transactionCode;
            this.phoneNumber = phoneNumber;
        }
    }

    public static class Builder {
        private final Configuration configuration;
        private final DeviceInformation deviceInformation;

        public Builder(Configuration configuration, DeviceInformation deviceInformation, OkHttpClient httpClient) {
            this.configuration = configuration;
            this.deviceInformation = deviceInformation;
        }

        public ReceiptsAPI build() {
            return new ReceiptsAPI(configuration, deviceInformation);
        }
    }
}
