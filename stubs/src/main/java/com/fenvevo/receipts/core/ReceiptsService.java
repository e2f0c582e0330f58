// Stands in for the receipts service that the SDK's reader module binds: it sends a transaction's receipt by text message.
package com.fenvevo.receipts.core;

public interface ReceiptsService {

    /** Asks the receipts server to text the receipt of the transaction to the phone number; the answer reaches the callback on the main thread. */
    void sendSmsReceipt(String transactionCode, String phoneNumber, Callback callback);

    interface Callback {
        void onSuccess();

        void onFailure();
    }
}
