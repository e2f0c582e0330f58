/*
 * Single-reply counterpart of MultiResponseCallback. It releases the loop's latch and hands the
 * reply to onProcessedMessage as a one-element list; errors go to handleError without responses.
 */
package device.reader;

import card.reader.CardReaderError;
import card.reader.ReaderResponse;
import reader.ResponseCallback;

import java.util.Collections;

public class ProcessedMessageCallback extends ResponseCallback {
    public final PinPlusDevice owner;

    public ProcessedMessageCallback( PinPlusDevice owner) {

        this.owner = owner;
    }

    @Override
    public void onError(CardReaderError error) {

        owner.handleError(error, null);
    }

    @Override
    public void onResult(byte[] response) {
        owner.commandLoop.latch.countDown();

        if (owner.listener != null)
            owner.listener.onProcessedMessage(owner, Collections.singletonList(new ReaderResponse(response)));
    }
}
