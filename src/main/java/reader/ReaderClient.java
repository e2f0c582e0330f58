/*
 * Creates the single ReaderController, picks a transport for the configured reader, and sends
 * commands one at a time. The constructor refuses to run while ReaderController.instance is set.
 * It builds the controller, arms its latch and no-response timer, and then chooses the transport
 * from the reader type and connection mode ordinals. sendCommand frames the payload with a rising
 * sequence number and waits on the controller's latch for the previous exchange to end. Then,
 * under the controller's lock, it records the command, sets up the response state, starts quality
 * tracking and the ack timer, and writes to the transport.
 */
package reader;

import android.content.Context;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import card.reader.ReaderParameters;
import framing.FrameCodec;
import logging.SdkLog;
import protocol.BaseMessage;
import protocol.UnprotectedCommand;
import app.ble.EscapedProfile;
import app.ble.PowerProfile;
import app.ble.Transport;
import app.ble.UsbTransport;
import util.ByteUtils;

public class ReaderClient {
    public ReaderController controller;
    /**
     * Next sequence number. sendCommand post-increments it, so the first frame uses 1.
     */
    public int sequence = 1;
    /**
     * Keyed by command type; getPayload decodes the commandData stored here.
     */
    public Map<UnprotectedCommand.CommandType, UnprotectedCommand> unprotectedCommands = new HashMap<>();

    public final byte[] getPayload(UnprotectedCommand.CommandType commandType) {
        // Payloads are stored as Base64. A command type with no stored entry throws
        // NullPointerException.
        return Base64.decode(this.unprotectedCommands.get(commandType).commandData, Base64.DEFAULT);
    }

    public ReaderClient(Context context, ReaderParameters readerParameters, ReaderController.ReaderConfigurator readerConfigurator) {
        if (ReaderController.instance != null) {
            throw new IllegalStateException("Can not prepare, transport already initialized");
        }
        ReaderController readerController = new ReaderController(context, readerParameters, readerConfigurator);
        ReaderController.instance = readerController;
        // The first sendCommand blocks on this latch until onReady, a response or a failure counts
        // it down. It is set before the transport, which may report at once.
        readerController.latch = new CountDownLatch(1);
        // Started before the transport exists. If onReady does not cancel it in time, the
        // no-response task reports a transport error.
        readerController.startNoResponseTimer();
        Context appContext = readerController.context;
        ReaderParameters config = readerController.config;
        Transport transport;
        // Reader type ordinals 0, 1 and 6 need connection mode ordinal 1 and use EscapedProfile.
        // Ordinals 2 to 5 use UsbTransport for mode 0 and PowerProfile for mode 1. Any other type
        // or mode throws.
        switch (config.mReaderType.ordinal()) {
            case 0:
            case 1:
            case 6:
                if (config.mConnectionMode.ordinal() != 1) {
                    throw new IllegalStateException("Invalid connection mode " + config.mConnectionMode);
                }
                transport = new EscapedProfile(appContext, readerController, config);
                break;
            case 2:
            case 3:
            case 4:
            case 5: {
                int mode = config.mConnectionMode.ordinal();
                if (mode != 0) {
                    if (mode != 1) {
                        throw new IllegalStateException("Invalid connection mode " + config.mConnectionMode);
                    }
                    transport = new PowerProfile(appContext, readerController, config);
                    break;
                }
                transport = new UsbTransport(appContext, readerController);
                break;
            }
            default:
                throw new IllegalStateException("Invalid reader type " + config.mReaderType);
        }
        // Assigned after construction; each transport constructor is handed the controller.
        readerController.transport = transport;
        this.controller = ReaderController.getInstance();
    }

    public synchronized void sendCommand(byte[] commandDataWithoutLengthAndCrc, ResponseCallback responseCallback, int timeout) {
        ByteUtils.hexDump(commandDataWithoutLengthAndCrc, false);
        // The counter advances here, even if the wait below is then interrupted.
        byte[] command = FrameCodec.buildFrame(commandDataWithoutLengthAndCrc, this.sequence++);
        ByteUtils.hexDump(command, false);
        ReaderController readerController = this.controller;
        Objects.toString(responseCallback);
        try {
            readerController.getSeqNo(command);
            // Waits with no time limit for the previous exchange to finish, then arms a fresh
            // latch for this command before writing. Callers on other threads wait for the lock.
            readerController.latch.await();
            readerController.getSeqNo(command);
            readerController.latch = new CountDownLatch(1);
        } catch (InterruptedException e) {
            SdkLog.verbose("InterruptedException: " + e);
            // On interrupt, the command is dropped: nothing is written and the callback is never
            // called.
            return;
        }
        // onMessage and onFatalError are synchronized on the controller, so holding its lock keeps
        // them from seeing a half-set command.
        synchronized (readerController) {
            readerController.lastCommand = command;
            readerController.setState(readerController.state.onCommandSent());
            Objects.toString(responseCallback);
            readerController.responseCallback = responseCallback;
            // Byte 3 of the built frame; onMessage checks replies against it.
            readerController.sequenceNo = readerController.getSeqNo(command);
            readerController.responseTimeout = timeout;
            BaseMessage request = new BaseMessage(command, true);
            readerController.qualityTracker.startRequest(request);
            // The ack timer's length grows with the frame size; see scheduleAckTimeout.
            readerController.scheduleAckTimeout(command);
            ByteUtils.hexDump(command, false);
            readerController.transport.write(command);
        }
    }
}
