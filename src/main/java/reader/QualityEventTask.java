/*
 * Runnable posted to the main looper. It wraps one quality indicator and the raw response in a
 * ReaderQualityEvent and hands the event to the tracker's listener, and does nothing when no
 * listener is set.
 */
package reader;

public class QualityEventTask implements Runnable {
    public final QualityTracker tracker;
    public final ReaderQualityIndicator indicator;
    public final byte[] response;

    public QualityEventTask(QualityTracker qualityTracker, ReaderQualityIndicator readerQualityIndicator, byte[] response) {
        this.tracker = qualityTracker;
        this.indicator = readerQualityIndicator;
        this.response = response;
    }

    @Override
    public void run() {
        QualityTracker qualityTracker = this.tracker;
        if (qualityTracker.listener != null) {
            ReaderQualityEvent readerQualityEvent = new ReaderQualityEvent(this.indicator, this.response);
            readerQualityEvent.toString();
            qualityTracker.listener.onEvent(readerQualityEvent);
        }
    }
}
