/*
 * Checks the reply to a file load. After releasing the command loop's latch, it treats the reply
 * as successful only when bytes 5 and 6 are zero, and then calls onLoadFileResult. Any other reply
 * is logged and reported through the loop's reportError as GENERAL_ERROR. Transport errors go to
 * handleError.
 */
package device.reader;

import card.reader.CardReaderError;
import reader.ResponseCallback;
import strings.StringHelpers;
import util.ByteUtils;
import logging.SdkLog;

public class LoadFileCallback extends ResponseCallback {
    public final PinPlusDevice owner;

    public LoadFileCallback(PinPlusDevice owner) {
        this.owner = owner;
    }

    @Override
    public void onError( CardReaderError error) {
        SdkLog.verbose("Exception: " + error);
        owner.handleError(error, null);
    }

    @Override
    public void onResult(byte[] response) {

        ByteUtils.toHex(response, false);

        owner.commandLoop.latch.countDown();

        // Example: a 6-byte reply fails the length check, so byte 6 is never read and no index
        // error occurs.
        final boolean success = (response.length > 6 && response[5] == 0 && response[6] == 0);

        if (success) {
            if (owner.listener != null)
                owner.listener.onLoadFileResult(owner);
        } else {
            SdkLog.verbose(StringHelpers.builder("Load file failed: ").append(ByteUtils.toHex(response, false)).toString());
            owner.commandLoop.reportError(owner, CardReaderError.GENERAL_ERROR);
        }
    }
}
