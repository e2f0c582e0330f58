/*
 * Base for reader devices, holding the manager, identity, listener and a numeric state, and
 * declaring the info, connection and readiness queries. stop() assumes the instance is a
 * PinPlusDevice: it ends the command loop and shuts down the client's controller and transport.
 * DeviceListener is the set of callbacks fired by the command loop and the response callbacks, and
 * reportError forwards an error to it when one is set.
 */
package device.reader;

import card.reader.CardReaderDeviceInfo;
import card.reader.ReaderError;
import card.reader.ReaderResponse;
import card.reader.ConnectionMode;
import device.DeviceManager;
import display.DisplayUtils;
import logging.SdkLog;
import protocol.MessageException;
import reader.ConnectionState;
import reader.ReaderController;

import java.util.List;
import java.util.Objects;

/**
 * Represents a card reader device
 */

public abstract class ReaderDevice {

    // 1 = initial, 2 = ready, 3 = stopped
    public int state = 1;
    public DeviceManager manager;
    public DeviceId deviceId;
    public DeviceListener listener;


    public ReaderDevice(DeviceManager manager, DeviceId deviceId) {
        this.manager = manager;
        this.deviceId = deviceId;
    }

    /**
     * @return device's details
     */
    public abstract CardReaderDeviceInfo getDeviceInfo();

    /**
     * @return true if the device is connected via transport and false otherwise
     */
    public abstract boolean isConnected();

    /**
     * @return true if the device is ready to accept commands
     */
    public abstract boolean isReady();

    /**
     * The listener is cleared first so no callback reaches it during or after shutdown. The cast
     * means any other subclass throws ClassCastException. It returns true and sets state 3 only
     * when a command loop was running; shutting down only a client returns false.
     */
    public boolean stop() {
        listener = null;

        boolean stopped = false;
        PinPlusDevice device = (PinPlusDevice) this;
        if (device.commandLoop != null) {
            // The loop reads this flag between commands; the interrupt wakes it from waiting for
            // one, so that it ends and reports onStopped.
            device.commandLoop.finished = true;
            device.commandLoop.interrupt();
            device.commandLoop = null;
            stopped = true;
        }
        if (device.client != null) {
            ReaderController controller = device.client.controller;
            // Clearing configurator detaches this device from the controller before the locked
            // shutdown.
            controller.configurator = null;
            // Under the controller's lock, pending handler messages are dropped, the state becomes
            // STOPPED, the static controller instance is cleared and the transport is
            // disconnected.
            synchronized (controller) {
                controller.handler.removeCallbacksAndMessages(null);
                ConnectionState newState = ConnectionState.STOPPED;
                controller.state.name();
                Objects.toString(newState);
                controller.state = newState;
                ReaderController.instance = null;
                controller.transport.disconnect();
            }
            device.client = null;
        }

        if (stopped) {
            state = 3;
        }
        return stopped;
    }

    public interface DeviceListener {

        void onStarted(ReaderDevice device);

        void onReady(ReaderDevice device);

        void onDeviceInfoReceived(ReaderDevice device);

        void onDeviceInfoError(MessageException e, ConnectionMode connectionMode);

        void onWaitingForCardResultPinPlus(ReaderDevice device, ReaderResponse response);

        void onPrepareFileLoadResult(ReaderDevice device);

        void onLoadFileResult(ReaderDevice device);

        void onEnteredProtectedMode(ReaderDevice device, ReaderResponse readerResponse);

        void onCardStatusResult(ReaderDevice reader, ReaderResponse cardStatusResult);

        void onDisplayTextPleaseWait(ReaderDevice device);

        void onProcessedMessage(ReaderDevice device, List<ReaderResponse> responses);

        void onStopped(ReaderDevice device);

        /**
         * responses is null from reportError and the single-reply paths, or a partial list from
         * MultiResponseCallback.
         */
        void onError(ReaderDevice device, List<ReaderResponse> responses, ReaderError error);
    }

    public enum DeviceId {
        ID_UNKNOWN(DeviceKind.TYPE_UNKNOWN, 0x01),
        ID_SUMUP(DeviceKind.TYPE_SUMUP, 0x02);

        public DeviceKind type;
        public int                code;

        DeviceId(DeviceKind type, int code) {
            this.type = type;
            this.code = code;
        }

        @Override
        public String toString() {
            // Prints the kind and the model name from DisplayUtils rather than the constant's
            // name.
            return String.format("Device: Type=%s, Model=%s", type.toString(), DisplayUtils.modelName(code));
        }

    }

    public enum DeviceKind {
        TYPE_UNKNOWN,
        TYPE_SUMUP
    }

    /**
     * Sends the error with null responses. It is dropped when no listener is set, as after stop().
     */
    public final void reportError(ReaderError error) {

        SdkLog.verbose("onError(): " + error);
        if (listener != null) {
            SdkLog.verbose("onError(): " + error);
            listener.onError(this, null, error);
        }
    }

}
