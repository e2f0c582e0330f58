/*
 * Handles the card status reply. A result first releases the command loop's latch so the next
 * queued command can be sent, then passes the wrapped reply to the listener. An error goes to the
 * device's handleError.
 */
package device.reader;

import card.reader.CardReaderError;
import card.reader.ReaderResponse;
import reader.ResponseCallback;

public class CardStatusCallback extends ResponseCallback {

    public final PinPlusDevice owner;

    public CardStatusCallback( PinPlusDevice owner) {
        this.owner = owner;
    }

    @Override
    public void onError( CardReaderError error) {

        owner.handleError(error, null);
    }

    @Override
    public void onResult(byte[] response) {

        owner.commandLoop.latch.countDown();
        if (owner.listener != null)
            owner.listener.onCardStatusResult(owner, new ReaderResponse(response));
    }
}
