/*
 * Writes the controller's last command to the transport again and counts the resend in the current
 * quality record, if one exists.
 */
package reader;

import util.ByteUtils;

public class ResendTask implements Runnable {
    public final ReaderController controller;

    public ResendTask(ReaderController readerController) {
        this.controller = readerController;
    }

    @Override
    public void run() {
        ByteUtils.hexDump(this.controller.lastCommand, false);
        this.controller.transport.write(this.controller.lastCommand);
        ReaderQualityIndicator.QualityBuilder qualityBuilder = this.controller.qualityTracker.current;
        if (qualityBuilder != null) {
            qualityBuilder.resend++;
        }
    }
}
