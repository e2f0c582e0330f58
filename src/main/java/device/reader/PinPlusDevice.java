/*
 * Models one reader driven through a CommandLoopThread and a ReaderClient, both set by the loop's
 * constructor. Commands enter through sendCommand, which queues them only when isReady holds;
 * callbacks then update this object or notify the listener. requestDeviceInfo parses the reply
 * into deviceInfo and may switch a BLE transport into secure mode, and getDeviceInfo turns that
 * parsed data into a CardReaderDeviceInfo. handleError is the shared error path for the callbacks:
 * before the device is ready it tears everything down, and afterwards it drops queued commands and
 * releases the loop's latch.
 */
package device.reader;

import app.ble.EscapedProfile;
import card.reader.CardReaderDeviceInfo;
import card.reader.CardReaderError;
import card.reader.ConnectionMode;
import card.reader.ReaderParameters;
import card.reader.ReaderResponse;
import command.QueuedCommand;
import device.DeviceManager;
import device.DeviceUtils;
import logging.SdkLog;
import protocol.MessageException;
import protocol.PinPlusDeviceInfo;
import reader.ReaderClient;
import reader.ReaderController;
import reader.ResponseCallback;
import util.ByteUtils;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Represents a PIN+ card reader
 */
public class PinPlusDevice extends ReaderDevice implements ReaderController.ReaderConfigurator {

    public boolean active;
    /**
     * Null until requestDeviceInfo gets a parsable reply, and getDeviceInfo returns null while it
     * is.
     */
    public PinPlusDeviceInfo deviceInfo;

    public ReaderParameters params;

    /**
     * Set by CommandLoopThread's constructor and cleared by stop(). Callbacks assume it is set
     * when a reply arrives.
     */
    public CommandLoopThread commandLoop = null;

    public ReaderClient client = null;

    public PinPlusDevice( DeviceManager manager, DeviceId deviceId,  ReaderParameters params){
        super(manager, deviceId);
        this.params = params;
    }


    @Override
    public CardReaderDeviceInfo getDeviceInfo() {


        if ( this.deviceInfo == null)
            return null;

        Integer baseVersion = null;
        String productName;

        // Only air readers get a base firmware version code; for other readers baseVersion stays
        // null.
        if ( DeviceUtils.isAirReader(params.mReaderType) ) {
            baseVersion = DeviceUtils.toVersionCode( deviceInfo.baseFirmwareVersion );
            productName = "air";

        } else {
            productName = "pin+";

        }

        return new CardReaderDeviceInfo(
                DeviceId.ID_SUMUP,
                deviceInfo.getBatteryState(),
                getSerialNumber(deviceInfo.terminalSerialNumber),
                getFirmwareVersion(deviceInfo.svppSoftwareVersion),
                DeviceUtils.toVersionCode(deviceInfo.svppSoftwareVersion),
                baseVersion,
                productName,
                params.mReaderType,
                params.mConnectionMode
        );
    }

    @Override
    public boolean isConnected() {
        // Needs a client whose controller's transport reports a live connection.
        return client != null && client.controller.transport.isConnected();
    }

    @Override
    public boolean isReady() {
        // Ready means a client exists and state equals 2. stop() clears the client and sets state
        // 3, so sendCommand then refuses commands.
        return client != null && state == 2;
    }


    /**
     * Queues a command of type 9 with an anonymous callback and returns sendCommand's result. That
     * result is true even when the device was not ready and an error was reported instead.
     */
    public boolean requestDeviceInfo() {
        return sendCommand(new QueuedCommand(9,
                new ResponseCallback() {
            @Override
            public void onError( CardReaderError error) {

                handleError(error, null);
            }

            @Override
            public void onResult(final byte[] response) {

                ByteUtils.toHex(response, false);

                // The latch is released before parsing, so the loop moves on even when parsing
                // fails.
                commandLoop.latch.countDown();

                try {
                    deviceInfo = new PinPlusDeviceInfo(new ReaderResponse(response));
                } catch (MessageException e) {

                    SdkLog.verbose("Error parsing PIN+ device info");

                    // In debug mode the parse error is rethrown on the callback's thread.
                    // Otherwise the loop's listener gets onDeviceInfoError, then handleError runs
                    // with GENERAL_ERROR and no listener success call follows.
                    if ( DeviceManager.getInstance().debug )
                        throw e;
                    
                    else {

                        commandLoop.listener.onDeviceInfoError(e, params.mConnectionMode);

                        handleError( CardReaderError.GENERAL_ERROR, null );
                        return;
                    }
                }
                Objects.toString(deviceInfo);



                // Secure mode is turned on only for readers that isPinPlusReader accepts, over
                // BLUETOOTH_SMART, with a firmware code of at least 0x01002408. getDeviceInfo is
                // rebuilt here from the just-parsed deviceInfo.
                if (DeviceUtils.isPinPlusReader(params.mReaderType) && params.mConnectionMode == ConnectionMode.BLUETOOTH_SMART &&
                        getDeviceInfo().mFirmwareVersionInt >= 0x01002408) {

                    // Switch to secure mode
                    if (client == null) {
                        throw new IllegalStateException("PinPlusAdapter is null");
                    }

                    // Only an EscapedProfile transport has the secureMode flag; other transports
                    // are left as they are.
                    if (client.controller.transport instanceof EscapedProfile) {

                        EscapedProfile gattProfile = (EscapedProfile)client.controller.transport;
                        gattProfile.secureMode = true;

                    }
                }



                if ( listener != null ) {
                    listener.onDeviceInfoReceived(PinPlusDevice.this);
                }
            }
        }));
    }

    /**
     * Example: an error during detection (state not 2) stops the device and tells the manager's
     * listener that nothing is attached. Once the device is ready, the same error empties the
     * queue, counts the latch down so the loop does not wait for the failed reply, and reports the
     * error with any partial responses.
     */
    public final void handleError(CardReaderError error, List<ReaderResponse> responses) {

        SdkLog.verbose("onTransportError() " + error);
        if ( !isReady() ) {
            SdkLog.warn("Device not ready, failing detection");

            // stop() nulls listener and commandLoop, so this branch must return before the code
            // below uses them.
            stop();

            // The manager must be non-null, and it is reset only when the DeviceManager singleton
            // exists.
            Objects.requireNonNull(manager);
            if (DeviceManager.instance != null) {
                manager.currentDevice = null;
                manager.deviceListener.onDeviceAttached(null);
            }
            return;
        }
        if (commandLoop == null) {
            SdkLog.debug("reader thread is already dead, ignoring");
            return;
        }
        commandLoop.commands.clear();        // We won't be waiting for their result
        commandLoop.latch.countDown();        // We act as if the last command finished
        if (commandLoop.listener != null)
            commandLoop.listener.onError(this, responses, error);
    }

    /**
     * Joins each byte as an unsigned decimal, so {1, 2, 200} becomes "1.2.200". Both null and an
     * empty array give an empty string.
     */
    private String getFirmwareVersion(byte[] version) {

        if (version == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < version.length; i++) {

            sb.append(0xFF & version[i]);
            if (i < version.length - 1) {
                sb.append(".");
            }
        }

        return sb.toString();
    }

    /**
     * Example: {0x00, 0x0C} reads as 12, shifting right by 2 gives 3, and it prints as
     * 000000000003. An empty array prints twelve zeros, and a null array throws
     * NullPointerException. With more than 8 bytes, the leading bytes are shifted out of the long.
     */
    private String getSerialNumber(byte[] serial) {
        long value;
        if (serial.length == 0) {
            value = 0L;
        } else {
            int length = serial.length;
            if (length == 0) {
                throw new IllegalArgumentException("Length can not be 0");
            }
            if (length < serial.length) {
                throw new IllegalArgumentException("Byte array is smaller than requested length");
            }
            // Big-endian value with the lowest two bits dropped
            long result = 0L;
            for (int i = 0; i < length; i++) {
                result = result << 8 | serial[i] & 0xff;
            }
            value = result >> 2;
        }
        return String.format(Locale.ENGLISH, "%012d", value);
    }

    /**
     * Queues only when ready. Otherwise it reports GENERAL_ERROR to the device listener, yet still
     * returns true; false comes only when put is interrupted.
     */
    public final boolean sendCommand(QueuedCommand command) {
        try {
            if (isReady()) {
                Objects.toString(command);
                commandLoop.commands.put(command);
            } else {
                reportError(CardReaderError.GENERAL_ERROR);
            }
            return true;
        } catch (InterruptedException e) {
            return false;
        }


        
    }

}
