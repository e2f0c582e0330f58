// Stands in for the card-payment SDK's payment request: what the app sets on its builder.
package com.fenvevo.merchant.reader.api;

import java.math.BigDecimal;

public class SumUpPayment {
    public enum Currency { GBP }

    public final BigDecimal total;
    public final Currency currency;
    public final String title;
    public final String foreignTransactionId;
    public final boolean skipSuccessScreen;

    private SumUpPayment(Builder b) {
        total = b.total;
        currency = b.currency;
        title = b.title;
        foreignTransactionId = b.foreignTransactionId;
        skipSuccessScreen = b.skipSuccessScreen;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private BigDecimal total;
        private Currency currency;
        private String title;
        private String foreignTransactionId;
        private boolean skipSuccessScreen;

        public Builder total(BigDecimal total) {
            this.total = total;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder foreignTransactionId(String id) {
            this.foreignTransactionId = id;
            return this;
        }

        public Builder skipSuccessScreen() {
            this.skipSuccessScreen = true;
            return this;
        }

        public SumUpPayment build() {
            return new SumUpPayment(this);
        }
    }
}
