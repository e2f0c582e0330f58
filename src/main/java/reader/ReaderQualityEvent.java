/*
 * Pairs one quality indicator with the raw reader response. The response is null when the event is
 * built after a fatal error, and toString prints it as hex.
 */
package reader;

import util.ByteUtils;

public class ReaderQualityEvent {
    public final ReaderQualityIndicator indicator;
    public final byte[] response;

    public ReaderQualityEvent(ReaderQualityIndicator indicator, byte[] readerResponse) {
        this.indicator = indicator;
        this.response = readerResponse;
    }

    @Override
    public String toString() {
        return "ReaderQualityIndicatorEvent{mReaderQualityIndicator=" + this.indicator + ", mReaderResponse=" + ByteUtils.toHex(this.response) + '}';
    }
}
