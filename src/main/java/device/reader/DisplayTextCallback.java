/*
 * Handles the reply to the please-wait display command. It releases the command loop's latch, then
 * calls onDisplayTextPleaseWait; an error goes to the device's handleError.
 */
package device.reader;

import card.reader.CardReaderError;
import reader.ResponseCallback;
import util.ByteUtils;

public class DisplayTextCallback extends ResponseCallback {
    public final PinPlusDevice owner;

    public DisplayTextCallback(PinPlusDevice owner) {
        this.owner = owner;
    }

    @Override
    public void onError( CardReaderError error) {
        owner.handleError(error, null);
    }

    @Override
    public void onResult(byte[] response) {
        ByteUtils.toHex(response, false);
        owner.commandLoop.latch.countDown();
        if (owner.listener != null)
            owner.listener.onDisplayTextPleaseWait(owner);
    }
}
