/*
 * Runs one worker thread that serializes commands to the reader. Callers put QueuedCommand objects
 * on the queue; the loop takes one, turns it into a frame sent through ReaderClient, then blocks
 * on a CountDownLatch until a response callback or handleError counts it down. Only then is a
 * fresh latch made and the next command taken, so at most one command awaits a reply at a time.
 * The constructor wires itself, the client and the listener into the PinPlusDevice, through which
 * callbacks reach the latch. An exception in one pass is reported as GENERAL_ERROR, and the loop
 * continues until finished is set.
 */
package device.reader;

import card.reader.CardReaderError;
import card.reader.CommandWithTimeout;
import framing.FrameCodec;
import command.QueuedCommand;
import command.SendDataCommand;
import command.SendFrameCommand;
import command.SendIndexedCommand;
import command.SendRawCommand;
import display.DisplayUtils;
import logging.SdkLog;
import protocol.UnprotectedCommand;
import reader.ReaderClient;
import reader.ResponseCallback;
import strings.StringHelpers;
import support.ProtocolUtils;
import util.ByteUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public class CommandLoopThread extends CallbackThread {

    /**
     * Unbounded queue, filled by PinPlusDevice.sendCommand and emptied by handleError. take()
     * blocks the loop while the queue is empty.
     */
    public LinkedBlockingQueue<QueuedCommand> commands = new LinkedBlockingQueue<>();
    public final PinPlusDevice device;
    public final ReaderClient client;
    /**
     * Replaced after each command; callbacks reach it through device.commandLoop.latch and count
     * down the current one.
     */
    public CountDownLatch latch;
    /**
     * Set by ReaderDevice.stop. It is checked at the top of each pass and in reportError, so
     * reports stop once the thread is finishing.
     */
    public boolean finished;

    /**
     * Must run before the thread starts, because sendCommand and every callback reach the queue
     * and the latch through device.commandLoop.
     */
    public CommandLoopThread(PinPlusDevice pinPlusDevice, ReaderClient client, ReaderDevice.DeviceListener listener) {

        super(listener);
        this.device = pinPlusDevice;
        this.client = client;
        // The device reports through this loop, to this listener, over this client.
        pinPlusDevice.commandLoop = this;
        pinPlusDevice.client = client;
        pinPlusDevice.listener = listener;
        // Starts with a count of one, which the first command's callback releases.
        latch = new CountDownLatch(1);
    }

    /**
     * The length field encodes the payload length plus 4, so a 6-byte payload gives 10. The
     * timeout is fixed at 10000.
     */
    public final void sendIndexedCommand(byte[] commandBytes, int index, ResponseCallback callback) {

        // Frame: length, "FF", "01FE", two-byte index, payload
        client.sendCommand(ByteUtils.hexToBytes(StringHelpers.concat(ByteUtils.toHex(FrameCodec.encodeLength(commandBytes.length + 4), false), "FF", "01FE")
                .append(ByteUtils.toHex(ByteUtils.intToBytes(index, 2, 2, true))).append(ByteUtils.toHex(commandBytes)).toString()), callback, 10000);
    }

    /**
     * Reports to this thread's listener with null responses. Once finished is set nothing is
     * reported, so errors raised during shutdown are dropped.
     */
    public void reportError(ReaderDevice device, CardReaderError error) {

        if (finished) {
            SdkLog.debug("this reader thread has finished");
        }
        if (finished) {
            return;
        }
        if (listener != null) {
            listener.onError(device, null, error);
        }
    }

    /**
     * Hex frame: encoded length of the data plus 5, then FF0209, a flag byte (01 encrypted, 00
     * not), the encoded data length, then the data. Example: 3 bytes of data give an outer length
     * of 8 and an inner length of 3. The timeout is 30000.
     */
    public final void sendData(byte[] data, boolean encrypted, ResponseCallback callback) throws IOException {

        String flag = encrypted ? "01" : "00";
        client.sendCommand(ByteUtils.hexToBytes(ByteUtils.toHex(FrameCodec.encodeLength(data.length + 5), false) + "FF0209" + flag
                + ByteUtils.toHex(FrameCodec.encodeLength(data.length), false) + ByteUtils.toHex(data, false)), callback, 30000);
    }

    /**
     * Like sendData but without the flag and inner length: the outer length is the data length
     * plus 2, the prefix is FF0208, and the timeout is 30000.
     */
    public final void sendRaw(byte[] data, ResponseCallback callback) throws IOException {

        ByteUtils.toHex(data, false);
        client.sendCommand(ByteUtils.hexToBytes(StringHelpers.concat(ByteUtils.toHex(FrameCodec.encodeLength(data.length + 2), false), "FF", "0208")
                .append(ByteUtils.toHex(data, false)).toString()), callback, 30000);
    }

    @Override
    public void run() {
        // onStarted fires even when the transport is down, and onStopped fires at the end in both
        // branches.
        if (listener != null) {
            listener.onStarted(device);
        }

        // Without a connection no command is taken: the thread reports TRANSPORT_ERROR and goes
        // straight to onStopped.
        if (device.isConnected()) {
            if (listener != null) {
                listener.onReady(device);
            }

            while (true) {
                try {
                    // take() blocks until a command is queued or stop() interrupts it.
                    if (finished) {
                        SdkLog.debug("this reader thread has finished");
                    }
                    if (finished) {
                        break;
                    }

                    final QueuedCommand command = commands.take();
                    DisplayUtils.logBytes(command.type);
                    // The switch is on the code ProtocolUtils derives from the type. Codes 0, 3,
                    // 5, 7 and 14 use the client's payload and per-type appTimeout. Codes 1, 9, 10
                    // and 11 cast the command to a subclass, so a mismatched subclass throws
                    // ClassCastException, which is reported as GENERAL_ERROR.
                    switch (ProtocolUtils.commandCode(command.type)) {
                        case 0: {
                            UnprotectedCommand.CommandType type = UnprotectedCommand.CommandType.EnterProtectedSession;
                            client.sendCommand(client.getPayload(type), command.callback, client.unprotectedCommands.get(type).appTimeout);
                            break;
                        }
                        case 1: {
                            SendFrameCommand sendFrameCommand = (SendFrameCommand) command;
                            CommandWithTimeout cwt = sendFrameCommand.command;
                            ResponseCallback callback = sendFrameCommand.callback;
                            client.sendCommand(cwt.mCommandBytes, callback, cwt.mTimeout);
                            break;
                        }
                        case 3: {
                            UnprotectedCommand.CommandType type = UnprotectedCommand.CommandType.CardWait;
                            client.sendCommand(client.getPayload(type), command.callback, client.unprotectedCommands.get(type).appTimeout);
                            break;
                        }
                        case 5: {
                            UnprotectedCommand.CommandType type = UnprotectedCommand.CommandType.CardStatus;
                            client.sendCommand(client.getPayload(type), command.callback, client.unprotectedCommands.get(type).appTimeout);
                            break;
                        }
                        case 14: {
                            UnprotectedCommand.CommandType type = UnprotectedCommand.CommandType.InitTransaction;
                            client.sendCommand(client.getPayload(type), command.callback, client.unprotectedCommands.get(type).appTimeout);
                            break;
                        }
                        case 15: {
                            client.sendCommand(ByteUtils.hexToBytes(ByteUtils.toHex(FrameCodec.encodeLength(2)) + "FF0202"), command.callback, 5000);
                            break;
                        }
                        case 7: {
                            UnprotectedCommand.CommandType type = UnprotectedCommand.CommandType.DisplayPleaseWait;
                            client.sendCommand(client.getPayload(type), command.callback, client.unprotectedCommands.get(type).appTimeout);
                            break;
                        }
                        case 8: {
                            client.sendCommand(ByteUtils.hexToBytes("0011000101C1C2C3C4C5C6C7C8C9CACBCCCDCECF"), command.callback, 30000);
                            break;
                        }
                        case 9: {
                            SendRawCommand sendRawCommand = (SendRawCommand) command;
                            sendRaw(sendRawCommand.bytes, sendRawCommand.callback);
                            break;
                        }
                        case 10: {
                            SendDataCommand sendDataCommand = (SendDataCommand) command;
                            sendData(sendDataCommand.bytes, sendDataCommand.encrypted, sendDataCommand.callback);
                            break;
                        }
                        case 11: {
                            SendIndexedCommand sendIndexedCommand = (SendIndexedCommand) command;
                            sendIndexedCommand(sendIndexedCommand.bytes, 0, sendIndexedCommand.callback);
                            break;
                        }
                        // The throw happens before latch.await, so the catch reports GENERAL_ERROR
                        // and the loop takes the next command with the same latch still open.
                        default:
                            SdkLog.verbose("Unknown reader command received ");
                            throw new RuntimeException("Unknown reader command received " + DisplayUtils.describe(command.type));
                    }
                    // Blocks until a callback or handleError counts down. If stop() interrupts
                    // here, the InterruptedException goes to reportError, which stays silent
                    // because finished is set, and the next pass breaks out.
                    latch.await();
                    // A CountDownLatch cannot be reset, so each command gets a new single-count
                    // latch.
                    latch = new CountDownLatch(1);
                } catch (Exception e) {
                    reportError(device, CardReaderError.GENERAL_ERROR);
                }
            }
        } else {
            reportError(device, CardReaderError.TRANSPORT_ERROR);
        }

        if (listener != null) {
            listener.onStopped(device);
        }
    }
}
