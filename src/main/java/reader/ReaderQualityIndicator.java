/*
 * Immutable snapshot of one command exchange's quality counters, copied field by field from a
 * mutable QualityBuilder. QualityTracker creates the builder for each request, and the
 * controller's handlers and tasks raise its counters. buildIndicator then freezes it here, with
 * the timestamp formatted as a string.
 */
package reader;

import java.util.Date;

import dates.DateFormats;

public class ReaderQualityIndicator {
    public final String timeStamp;
    /**
     * Milliseconds from the builder's timestamp to the buildIndicator call.
     */
    public final long durationMs;
    /**
     * Response length without the first byte and the last three. It stays 0 when there was no
     * response of at least four bytes.
     */
    public final int rspLength;
    public final int cmdLength;
    public final int ackRecv;
    public final int errorRecv;
    public final int nackRecv;
    /**
     * Raised each time ResendTask writes the last command again.
     */
    public final int resend;
    /**
     * Raised each time sendStatusQuery writes its query frame.
     */
    public final int nackSent;
    public final int ackTimeouts;
    public final int recvTimeouts;
    public final int errorCode;
    public final String moduleId;
    public final String commandId;
    public final String seqNo;
    /**
     * Set only for protected requests; for all other requests moduleId and commandId are set
     * instead.
     */
    public final String rndSrv;
    /**
     * Hex of response byte 4, recorded only for protected exchanges.
     */
    public final String rndPed;

    public ReaderQualityIndicator(QualityBuilder qualityBuilder) {
        Date date = qualityBuilder.timeStamp;
        // Formats with the shared TIMESTAMP_FORMAT, so the builder's timeStamp must not be null.
        this.timeStamp = DateFormats.TIMESTAMP_FORMAT.format(date);
        this.durationMs = qualityBuilder.durationMs;
        this.rspLength = qualityBuilder.rspLength;
        this.cmdLength = qualityBuilder.cmdLength;
        this.ackRecv = qualityBuilder.ackRecv;
        this.errorRecv = qualityBuilder.errorRecv;
        this.nackRecv = qualityBuilder.nackRecv;
        this.resend = qualityBuilder.resend;
        this.nackSent = qualityBuilder.nackSent;
        this.ackTimeouts = qualityBuilder.ackTimeouts;
        this.recvTimeouts = qualityBuilder.recvTimeouts;
        this.errorCode = qualityBuilder.errorCode;
        this.moduleId = qualityBuilder.moduleId;
        this.commandId = qualityBuilder.commandId;
        this.seqNo = qualityBuilder.seqNo;
        this.rndSrv = qualityBuilder.rndSrv;
        this.rndPed = qualityBuilder.rndPed;
    }

    public static class QualityBuilder {
        public long durationMs;
        public int rspLength;
        public int cmdLength;
        public int ackRecv;
        public int errorRecv;
        public int nackRecv;
        public int resend;
        public int nackSent;
        public int ackTimeouts;
        public int recvTimeouts;
        /**
         * Stays 0 unless onFatalError records an error code.
         */
        public int errorCode;
        public String moduleId;
        public String commandId;
        public String seqNo;
        public String rndSrv;
        public String rndPed;
        /**
         * Set at creation. startRequest replaces it with its own Date, and durationMs is measured
         * from that value.
         */
        public Date timeStamp = new Date();
    }

    @Override
    public String toString() {
        return "ReaderQualityIndicator{timeStamp='" + this.timeStamp + "', durationMs=" + this.durationMs + ", rspLength=" + this.rspLength + ", cmdLength=" + this.cmdLength + ", ackRecv=" + this.ackRecv + ", errorRecv=" + this.errorRecv + ", nackRecv=" + this.nackRecv + ", resend=" + this.resend + ", nackSent=" + this.nackSent + ", ackTimeouts=" + this.ackTimeouts + ", recvTimeouts=" + this.recvTimeouts + ", errorCode=" + this.errorCode + ", moduleId='" + this.moduleId + "', commandId='" + this.commandId + "', seqNo='" + this.seqNo + "', rndSrv='" + this.rndSrv + "', rndPed='" + this.rndPed + "'}";
    }
}
