/*
 * Runs one command and response exchange at a time with a card reader and reports the results and
 * errors. The transport calls onReady, onMessage and onFatalError. onMessage checks the sequence
 * number and routes each reply as an ack, a nack, a notification or a final response, moving state
 * through ConnectionState. A Handler drives three timers: no-response before ready, ack after a
 * write, and receive after an ack. The latch gates ReaderClient.sendCommand; onReady,
 * deliverResponse, communication failures and two error statuses count it down. qualityTracker
 * collects counters for the current exchange and posts them on the main looper.
 */
package reader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import card.reader.CardReaderError;
import card.reader.ReaderParameters;
import device.DeviceManager;
import device.DeviceUtils;
import device.reader.PinPlusDevice;
import device.reader.ReaderDevice;
import events.EventListener;
import framing.FrameCodec;
import logging.SdkLog;
import protocol.BaseMessage;
import protocol.MessageException;
import protocol.StatusWord;
import app.ble.ProfileListener;
import app.ble.Transport;
import util.ByteUtils;

public class ReaderController implements ProfileListener {
    /**
     * Assigned by the constructor; getInstance throws while it is null.
     */
    public static ReaderController instance;
    /**
     * Callback for the exchange in progress. It is cleared after one result or error, so a later
     * reply is only logged.
     */
    public ResponseCallback responseCallback;
    /**
     * Receive timeout in milliseconds, armed after each ack.
     */
    public int responseTimeout;
    /**
     * Sequence number of the command awaiting a reply. Ordinary replies must match it.
     */
    public int sequenceNo;
    public Transport transport;
    public CountDownLatch latch;
    public byte[] lastCommand;
    /**
     * Sequence number of the last acked message. Protocol error replies are matched against this
     * one instead.
     */
    public int ackSequenceNo;
    public ConnectionState state;
    /**
     * Created on the thread that builds the controller, so the timers and posted tasks run on that
     * thread's looper.
     */
    public final Handler handler;
    public AckTimeoutTask ackTimeoutTask = new AckTimeoutTask();
    public RecvTimeoutTask recvTimeoutTask = new RecvTimeoutTask();
    public TransportErrorTask noResponseTask = new TransportErrorTask();
    public final Context context;
    public QualityTracker qualityTracker;
    public final ReaderParameters config;
    public ReaderConfigurator configurator;
    public final EventListener listener;

    public class TransportErrorTask implements Runnable {
        private TransportErrorTask() {
        }

        @Override
        public void run() {
            // Runs when the no-response timer fires, or when onFatalError posts it before ready.
            // It reports TRANSPORT_ERROR to the configurator, which must be a PinPlusDevice.
            ReaderController.this.setState(ReaderController.this.state.onTransportError());
            ((PinPlusDevice) ReaderController.this.configurator).handleError(CardReaderError.TRANSPORT_ERROR, null);
        }
    }

    public interface ReaderConfigurator {
    }

    public class AckTimeoutTask implements Runnable {
        private AckTimeoutTask() {
        }

        @Override
        public void run() {
            try {
                // onAckTimeout returns the next state or throws ReaderException, and the exception
                // ends the exchange through handleCommunicationFailure.
                ReaderController.this.setState(ReaderController.this.state.onAckTimeout());
            } catch (ReaderException e) {
                ReaderController.this.handleCommunicationFailure(e);
            }
            ReaderQualityIndicator.QualityBuilder qualityBuilder = ReaderController.this.qualityTracker.current;
            if (qualityBuilder != null) {
                qualityBuilder.ackTimeouts++;
            }
        }
    }

    public class RecvTimeoutTask implements Runnable {
        private RecvTimeoutTask() {
        }

        @Override
        public void run() {
            try {
                // Same pattern as the ack timeout, using onRecvTimeout.
                ReaderController.this.setState(ReaderController.this.state.onRecvTimeout());
            } catch (ReaderException e) {
                ReaderController.this.handleCommunicationFailure(e);
            }
            ReaderQualityIndicator.QualityBuilder qualityBuilder = ReaderController.this.qualityTracker.current;
            if (qualityBuilder != null) {
                qualityBuilder.recvTimeouts++;
            }
        }
    }

    public ReaderController(Context context, ReaderParameters readerParameters, ReaderConfigurator readerConfigurator) {
        ConnectionState connectionState = ConnectionState.NOT_READY;
        connectionState.describe();
        this.state = connectionState;
        // Holds the application context rather than the context the caller passed in.
        this.context = context.getApplicationContext();
        this.handler = new Handler();
        instance = this;
        this.config = readerParameters;
        // The listener comes from the DeviceManager singleton and is shared with the quality
        // tracker.
        this.listener = DeviceManager.getInstance().listener;
        this.qualityTracker = new QualityTracker(this.listener);
        this.configurator = readerConfigurator;
    }

    public static ReaderController getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must call prepare() before using this method.");
        }
        return instance;
    }

    public final void cancelAckTimeout() {
        this.handler.removeCallbacks(this.ackTimeoutTask);
    }

    public final void cancelNoResponseTimeout() {
        this.handler.removeCallbacks(this.noResponseTask);
    }

    /**
     * The sequence number is byte 3 of a frame, read unsigned, so 0xF0 gives 240. The frame needs
     * at least four bytes.
     */
    public final int getSeqNo(byte[] message) {
        return message[3] & 255;
    }

    /**
     * An ack swaps the ack timer for the receive timer, so the reply must now arrive within
     * responseTimeout milliseconds. The existing receive timer is removed first, so only one stays
     * pending.
     */
    public final void handleAck(BaseMessage request) {
        ReaderQualityIndicator.QualityBuilder qualityBuilder = this.qualityTracker.current;
        if (qualityBuilder != null) {
            qualityBuilder.ackRecv++;
        }
        cancelAckTimeout();
        this.handler.removeCallbacks(this.recvTimeoutTask);
        this.handler.postDelayed(this.recvTimeoutTask, this.responseTimeout);
        setState(this.state.onAck());
        this.ackSequenceNo = request.mSequenceNumber;
    }

    /**
     * Setting IDLE before onFatalError makes it take the callback path instead of the NOT_READY or
     * STOPPED branches. The latch is then released so the next sendCommand can proceed.
     */
    public final void handleCommunicationFailure(ReaderException e) {
        SdkLog.verbose("handleCommunicationFailedException() " + e.getMessage());
        ConnectionState connectionState = ConnectionState.IDLE;
        connectionState.describe();
        this.state.name();
        Objects.toString(connectionState);
        this.state = connectionState;
        onFatalError(CardReaderError.TRANSMISSION_ERROR);
        this.latch.countDown();
    }

    /**
     * Handles malformed or out-of-turn replies. onInvalidResponse gives the next state, and a
     * ReaderException ends the exchange.
     */
    public final void handleNack() {
        try {
            setState(this.state = this.state.onInvalidResponse());
        } catch (ReaderException e) {
            handleCommunicationFailure(e);
        }
        ReaderQualityIndicator.QualityBuilder qualityBuilder = this.qualityTracker.current;
        if (qualityBuilder != null) {
            qualityBuilder.errorRecv++;
        }
    }

    /**
     * Handles the final reply of an exchange. It stops the receive timer, posts the quality
     * record, and hands the body to the callback once. The finally block releases the latch even
     * if the callback throws.
     */
    public final void deliverResponse(byte[] response) {
        this.handler.removeCallbacks(this.recvTimeoutTask);
        setState(this.state.onResponse());
        ReaderQualityIndicator indicator = this.qualityTracker.buildIndicator(response);
        new Handler(Looper.getMainLooper()).post(new QualityEventTask(this.qualityTracker, indicator, response));
        try {
            if (this.responseCallback != null) {
                ByteUtils.toHex(response);
                ResponseCallback callback = this.responseCallback;
                // Same slicing as QualityTracker.buildIndicator: 12 bytes in gives an 8-byte body
                // taken from index 1.
                byte[] body = new byte[response.length - 4];
                System.arraycopy(response, 1, body, 0, body.length);
                callback.onResult(body);
                this.responseCallback = null;
            } else {
                SdkLog.verbose("Unexpected response received: " + ByteUtils.toHex(response));
            }
        } finally {
            this.latch.countDown();
        }
    }

    /**
     * Handles unsolicited messages. Payload byte 2 becomes a status, which is posted with the
     * command id to the listener on the main looper. A payload shorter than three bytes is dropped
     * without any event.
     */
    public final void notifyNotification(BaseMessage request) {
        int status;
        try {
            byte[] payload = request.mPayload;
            if (payload == null || payload.length < 3) {
                throw new IllegalArgumentException("Payload is too short" + ByteUtils.toHex(payload));
            }
            // Bytes are signed, so 0xFD arrives as -3, and the conversion below turns it into 125
            // + 128 = 253.
            int raw = payload[2];
            // Read the status byte as unsigned.
            status = (raw & 0x80) == 128 ? (raw & 0x7f) + 128 : raw;
        } catch (IllegalArgumentException e) {
            return;
        }
        final StatusWord statusWord = new StatusWord(request.mCommandId, status);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventListener eventListener = ReaderController.this.listener;
                if (eventListener != null) {
                    eventListener.onEvent(statusWord);
                }
            }
        });
    }

    /**
     * The delay is 2500 ms plus 50 ms per frame byte, so a 20-byte frame waits 3500 ms. A null
     * command fires at once.
     */
    public final void scheduleAckTimeout(byte[] command) {
        this.handler.postDelayed(this.ackTimeoutTask, command == null ? 0L : command.length * 50 + 2500);
    }

    /**
     * The checks run in order: 20 s when mIsPinCSR is set, else 6 s when mIsWubleReader is set,
     * else 20 s or 5 s depending on DeviceUtils.needsLongTimeout for the reader type.
     */
    public void startNoResponseTimer() {
        long millis = this.config.mIsPinCSR ? 20000L : this.config.mIsWubleReader ? 6000L : !DeviceUtils.needsLongTimeout(this.config.mReaderType) ? 5000L : 20000L;
        this.handler.postDelayed(this.noResponseTask, millis);
    }

    /**
     * Before ready, the pending no-response timer is replaced by an immediate post of the same
     * task; after STOPPED, the error is ignored. Otherwise the error code goes into the posted
     * quality record, and the error goes to a waiting callback or, if none is waiting, to the
     * configurator.
     */
    public final synchronized void onFatalError(CardReaderError error) {
        ConnectionState current = this.state;
        if (current == ConnectionState.NOT_READY) {
            cancelNoResponseTimeout();
            this.handler.post(this.noResponseTask);
            return;
        }
        if (current == ConnectionState.STOPPED) {
            return;
        }
        SdkLog.verbose("onFatalError() " + error);
        QualityTracker qualityTracker = this.qualityTracker;
        ReaderQualityIndicator.QualityBuilder qualityBuilder = qualityTracker.current;
        if (qualityBuilder != null) {
            qualityBuilder.errorCode = error.mErrorCode;
            ReaderQualityIndicator indicator = qualityTracker.buildIndicator(null);
            new Handler(Looper.getMainLooper()).post(new QualityEventTask(qualityTracker, indicator, null));
        }
        ResponseCallback callback = this.responseCallback;
        if (callback != null) {
            callback.onError(error);
            this.responseCallback = null;
        } else {
            ReaderConfigurator configurator = this.configurator;
            if (configurator != null) {
                ((PinPlusDevice) configurator).handleError(error, null);
            }
        }
        // After this, a later error that arrives with no callback waiting reaches no configurator.
        this.configurator = null;
    }

    /**
     * Replies that arrive in IDLE, STOPPED or NOT_READY are only logged. Otherwise, a parse
     * failure or a reply shorter than four bytes is handled as a nack.
     */
    public synchronized void onMessage(byte[] message) {
        ConnectionState current = this.state;
        ConnectionState idle = ConnectionState.IDLE;
        if (current != idle && current != ConnectionState.STOPPED && current != ConnectionState.NOT_READY) {
            ByteUtils.hexDump(message, false);
            BaseMessage response;
            try {
                response = new BaseMessage(message, true);
            } catch (MessageException e) {
                SdkLog.verbose("Invalid message received: " + e.getMessage());
                handleNack();
                return;
            }
            if (message.length < 4) {
                SdkLog.verbose("Invalid message received: too short " + ByteUtils.toHex(message));
                handleNack();
                return;
            }
            int receivedSeqNo = response.mSequenceNumber;
            // Protocol error replies are checked against ackSequenceNo, and all other replies
            // against sequenceNo.
            boolean expectedSeq = response.isProtocolError() ? this.ackSequenceNo == receivedSeqNo : this.sequenceNo == receivedSeqNo;
            if (!expectedSeq) {
                SdkLog.verbose("Wrong sequence number: Expected: " + this.sequenceNo + ", received: " + getSeqNo(message));
                // A mismatched reply from module 128 with command id 0 is still handled. Status
                // 65317 ends the exchange with INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE, and any
                // other status is delivered as a normal response.
                if (response.mCommandId == 0 && response.mModuleId == 128) {
                    if (response.mCommandStatus == 65317) {
                        idle.describe();
                        this.state.name();
                        Objects.toString(idle);
                        this.state = idle;
                        this.latch.countDown();
                        ResponseCallback callback = this.responseCallback;
                        if (callback != null) {
                            callback.onError(CardReaderError.INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE);
                            this.responseCallback = null;
                        }
                        return;
                    }
                    deliverResponse(message);
                    return;
                }
                handleNack();
            } else if (!response.mIsProtectedMessage && response.mModuleId == 129) {
                notifyNotification(response);
            } else if (response.isCardResponse() && response.mProtocolStatus == 0) {
                handleAck(response);
            } else if (response.isProtocolError()) {
                ReaderQualityIndicator.QualityBuilder qualityBuilder = this.qualityTracker.current;
                if (qualityBuilder != null) {
                    qualityBuilder.nackRecv++;
                }
                try {
                    setState(this.state.onNack());
                } catch (ReaderException e) {
                    handleCommunicationFailure(e);
                }
            } else {
                // Module 2, command 9 with status 65531 or 65357 goes through handleNack. Status
                // 65357 from any other command ends the exchange with NOT_ALLOWED and releases the
                // latch.
                boolean retry = response.mModuleId == 2 && response.mCommandId == 9
                        && (response.mCommandStatus == 65531 || response.mCommandStatus == 65357);
                if (retry) {
                    handleNack();
                } else if (response.mCommandStatus == 65357) {
                    idle.describe();
                    this.state.name();
                    Objects.toString(idle);
                    this.state = idle;
                    this.latch.countDown();
                    ResponseCallback callback = this.responseCallback;
                    if (callback != null) {
                        callback.onError(CardReaderError.NOT_ALLOWED);
                        this.responseCallback = null;
                    }
                } else {
                    deliverResponse(message);
                }
            }
            return;
        }
        SdkLog.verbose("Ignoring response received in " + this.state);
    }

    /**
     * Cancelling the no-response timer first keeps TransportErrorTask from firing once the link is
     * up.
     */
    public void onReady() {
        cancelNoResponseTimeout();
        setState(this.state.onReady());
        // Assumes a PinPlusDevice configurator, which is ready now. The device is attached only
        // when DeviceManager.instance is set, but the latch is always released so the first command
        // can go.
        ReaderDevice readerDevice = (PinPlusDevice) this.configurator;
        DeviceManager manager = readerDevice.manager;
        Objects.toString(readerDevice);
        readerDevice.state = 2;
        if (DeviceManager.instance != null) {
            manager.currentDevice = readerDevice;
            manager.deviceListener.onDeviceAttached(readerDevice);
        }
        this.latch.countDown();
    }

    /**
     * Sends a fixed query frame that reuses the current sequenceNo, so its reply matches the
     * command in progress. It restarts the receive timer and posts the write to the handler
     * thread, where it is counted as a nack sent.
     */
    public void sendStatusQuery() {
        final byte[] frame = FrameCodec.buildFrame(ByteUtils.hexToBytes("0004FF8001FFF8"), this.sequenceNo);
        cancelAckTimeout();
        this.handler.removeCallbacks(this.recvTimeoutTask);
        this.handler.postDelayed(this.recvTimeoutTask, this.responseTimeout);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ReaderController.this.transport.write(frame);
                ReaderQualityIndicator.QualityBuilder qualityBuilder = ReaderController.this.qualityTracker.current;
                if (qualityBuilder != null) {
                    qualityBuilder.nackSent++;
                }
            }
        });
    }

    /**
     * Only the assignment changes anything; the name and toString calls do not affect state.
     */
    public void setState(ConnectionState newState) {
        this.state.name();
        Objects.toString(newState);
        this.state = newState;
    }
}
