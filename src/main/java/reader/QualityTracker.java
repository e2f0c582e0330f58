/*
 * Builds one quality record per command exchange. startRequest creates a fresh builder with the
 * command length and sequence number, plus either the server random for protected requests or the
 * module and command ids. Other classes raise counters on current while the exchange runs.
 * buildIndicator then stamps the response length and elapsed time and freezes the builder.
 * buildIndicator reads current, so startRequest must have run first.
 */
package reader;

import java.util.Date;
import java.util.Objects;

import events.EventListener;
import protocol.BaseMessage;
import strings.StringHelpers;
import util.ByteUtils;

public class QualityTracker {
    public EventListener listener;
    public ReaderQualityIndicator.QualityBuilder current;
    public boolean extended;

    public QualityTracker(EventListener eventListener) {
        this.listener = eventListener;
    }

    public ReaderQualityIndicator buildIndicator(byte[] response) {
        if (response != null && response.length >= 4) {
            ReaderQualityIndicator.QualityBuilder qualityBuilder = this.current;
            // The body leaves out the first byte and the last three. For example, a 10-byte
            // response gives a 6-byte body copied from index 1.
            byte[] body = new byte[response.length - 4];
            System.arraycopy(response, 1, body, 0, body.length);
            qualityBuilder.rspLength = body.length;
            if (this.extended && response.length > 4) {
                // Only protected exchanges record response byte 4, read as unsigned.
                this.current.rndPed = ByteUtils.intToHex(response[4] & 255);
            }
        }
        ReaderQualityIndicator.QualityBuilder qualityBuilder = this.current;
        qualityBuilder.durationMs = new Date().getTime() - qualityBuilder.timeStamp.getTime();
        return new ReaderQualityIndicator(qualityBuilder);
    }

    public void startRequest(BaseMessage request) {
        Objects.toString(request);
        ReaderQualityIndicator.QualityBuilder qualityBuilder = new ReaderQualityIndicator.QualityBuilder();
        qualityBuilder.cmdLength = StringHelpers.sum(request.mBytes.length, -1, -2, -1);
        qualityBuilder.seqNo = ByteUtils.intToHex(request.mSequenceNumber);
        qualityBuilder.timeStamp = new Date();
        this.current = qualityBuilder;
        this.extended = request.mIsProtectedMessage;
        if (this.extended) {
            qualityBuilder.rndSrv = ByteUtils.intToHex(request.mRandomServerNumber);
            return;
        }
        qualityBuilder.commandId = ByteUtils.intToHex(request.mCommandId);
        qualityBuilder.moduleId = ByteUtils.intToHex(request.mModuleId);
    }
}
