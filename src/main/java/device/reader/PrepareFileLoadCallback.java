/*
 * Handles the reply that prepares a file load. It releases the loop's latch, then calls
 * onPrepareFileLoadResult on success. Unlike LoadFileCallback, a failed reply goes straight to
 * listener.onError with the raw reply wrapped in a one-element list, so the listener can inspect
 * it. Transport errors still go through handleError.
 */
package device.reader;

import card.reader.CardReaderError;
import card.reader.ReaderResponse;
import reader.ResponseCallback;
import strings.StringHelpers;
import util.ByteUtils;
import logging.SdkLog;

import java.util.Collections;

public class PrepareFileLoadCallback extends ResponseCallback {
    public final PinPlusDevice owner;

    public PrepareFileLoadCallback(PinPlusDevice owner) {
        this.owner = owner;
    }

    @Override
    public void onError( CardReaderError error) {
        SdkLog.verbose("Error: " + error);
        owner.handleError(error, null);
    }

    @Override
    public void onResult(byte[] response) {

        ByteUtils.toHex(response, false);

        owner.commandLoop.latch.countDown();

        // Success means bytes 5 and 6 are both zero; a response shorter than 7 bytes has failed.
        final boolean success = (response.length > 6 && response[5] == 0 && response[6] == 0);

        if (success) {
            if (owner.listener != null)
                owner.listener.onPrepareFileLoadResult(owner);
        } else {
            SdkLog.verbose(StringHelpers.builder("Prepare file load failed: ").append(ByteUtils.toHex(response, false)).toString());
            // This uses the device's listener, not the loop's reportError, so nothing is reported
            // when the device listener is null.
            if (owner.listener != null)
                owner.listener.onError(owner, Collections.singletonList(new ReaderResponse(response)), CardReaderError.GENERAL_ERROR);
        }
    }
}
