/*
 * Collects the replies of a command that answers several times. Each reply releases the loop's
 * latch and is added to responses, and onProcessedMessage fires once the count matches the size of
 * expected. On error, the partial list goes to handleError.
 */
package device.reader;

import card.reader.CardReaderError;
import card.reader.ReaderResponse;
import reader.ResponseCallback;
import util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiResponseCallback extends ResponseCallback {

    public final PinPlusDevice owner;
    public final List                  expected;

    public final List<ReaderResponse> responses = new ArrayList<>();


    public MultiResponseCallback(PinPlusDevice owner, List expected) {

        this.owner = owner;
        this.expected = expected;
    }

    @Override
    public void onError(CardReaderError error) {

        owner.handleError(error, responses);
    }

    @Override
    public void onResult(byte[] response) {

        ByteUtils.toHex(response, false);

        owner.commandLoop.latch.countDown();
        ReaderResponse data = new ReaderResponse(response);
        responses.add(data);

        // The match is exact, so a reply beyond expected's size is kept but not reported again.
        // The listener receives this same list object, which may keep growing afterwards.
        if(responses.size() == expected.size()
                ){
            responses.size();

            if (owner.listener != null)
                owner.listener.onProcessedMessage(owner, responses );

        }
    }
}
