// Stands in for the receipts service's client, as the SDK's reader module builds it.
package com.fenvevo.receipts.core;

import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.identity.auth.data.network.config.model.Configuration;

import okhttp3.OkHttpClient;

public class ReceiptsAPI implements ReceiptsService {
    public final Configuration configuration;
    public final DeviceInformation deviceInformation;

    private ReceiptsAPI(Configuration configuration, DeviceInformation deviceInformation) {
        this.configuration = configuration;
        this.deviceInformation = deviceInformation;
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
