// Stands in for the card-payment SDK's order model: the last checkout's transaction.
package com.fenvevo.merchant.reader.models;

public class OrderModel {
    private static final OrderModel INSTANCE = new OrderModel();
    private Transaction transaction;

    public static OrderModel Instance() {
        return INSTANCE;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    /** The client's id of the current transaction: here its code, while there is one. */
    public String getClientUniqueTransactionId() {
        return transaction == null ? null : transaction.getTxCode();
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public static class Transaction {
        private final boolean result;
        private final String code;
        private final TransactionInfo info;

        public Transaction(boolean result, String code, TransactionInfo info) {
            this.result = result;
            this.code = code;
            this.info = info;
        }

        public boolean getTxResult() {
            return result;
        }

        public String getTxCode() {
            return code;
        }

        public TransactionInfo getTxInfo() {
            return info;
        }
    }
}
