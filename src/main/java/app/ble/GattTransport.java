/*
 * Drives a Bluetooth LE link to a card reader. The constructor builds a BleManager, runs the
 * subclass setup, and starts a GATT connection to the address in deviceInfo, tracking the attempt
 * as an analytics event. When the link comes up, onConnected marks it ready and posts a BondTask.
 * Bond completion starts the controller's no-response timer and queues a characteristic action and
 * a descriptor action that subscribe to the notify characteristic. Outgoing messages are wrapped,
 * cut into 20-byte chunks and queued for the write characteristic. Incoming frames are unwrapped,
 * filtered for repeated protocol errors and passed to the ReaderController. Every failure ends in
 * onCommunicationFailed, which closes once and reports a transport error.
 */
package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import analytics.AnalyticsEvent;
import card.reader.CardReaderError;
import card.reader.ReaderParameters;
import device.DeviceManager;
import logging.SdkLog;
import protocol.BaseMessage;
import protocol.MessageException;
import reader.FrameDecoder;
import reader.ReaderController;
import strings.StringHelpers;
import util.ByteUtils;

/**
 * A transport which communicates with the reader via Bluetooth Low Energy (BLE).
 */
public abstract class GattTransport implements Transport, FrameDecoder.FrameCallback {
    /**
     * The standard Client Characteristic Configuration descriptor. setNotification writes the
     * enable or disable value to it.
     */
    static final String CLIENT_CONFIG_DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * The largest piece, in bytes, that write puts in one queued characteristic write.
     */
    private static final int MAX_MTU = 20;

    public final Context context;
    public final ProfileListener listener;

    public final long createdAt;
    public BleManager gattManager;
    public BluetoothGattCharacteristic statusCharacteristic;
    public BluetoothGattCharacteristic writeCharacteristic;
    public BluetoothGattCharacteristic wakeCharacteristic;
    public BluetoothGattCharacteristic notifyCharacteristic;

    /**
     * Set to false by close; nothing else in the code shown reads it.
     */
    public boolean active;
    /**
     * Set by onConnected before bonding and cleared by close. Both isConnected and
     * sendTransportReady require it.
     */
    public boolean ready;
    public Byte statusByte;
    public FrameDecoder assembler;
    /**
     * Cleared at the start of each write and set by the first protocol-error message decoded after
     * it.
     */
    public boolean protocolErrorSeen;
    public boolean subscribing;
    public boolean subscribed;

    /**
     * Its address is used both for connectGatt and for filtering bond broadcasts.
     */
    public final ReaderParameters deviceInfo;
    public Handler timeoutHandler;

    /**
     * Flipped exactly once, by close's compareAndSet. It gates onCommunicationFailed and the
     * manager's fail callback.
     */
    public AtomicBoolean closed = new AtomicBoolean();
    /**
     * Non-null only between BondTask registering it and close unregistering it.
     */
    public BroadcastReceiver bondReceiver;
    public UUID serviceUuid;

    /**
     * BondTask is posted here. BondTask and close both drop every pending callback on it.
     */
    public final Handler handler;

    // Number of chunks queued by the last write
    public int queueSize = 0;

    // Writes a single zero byte to the wake characteristic
    public Runnable wakeUpTask = new Runnable() {
        @Override
        public void run() {
            gattManager.enqueueWrite(wakeCharacteristic, new byte[]{0});
        }
    };

    /**
     * Create a new transport.
     *
     * @param context a (application) context
     * @param listener a profile listener
     * @param deviceInfo information about the device to connect to
     */
    public GattTransport(Context context, ProfileListener listener, ReaderParameters deviceInfo) {
        this.context = context;
        this.listener = listener;
        this.deviceInfo = deviceInfo;

        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one.
        this.handler = new Handler();
        this.timeoutHandler = new Handler();
        // The manager's failure callback feeds onCommunicationFailed, unless the transport is
        // already closed.
        this.gattManager = new BleManager(this.context, new Transport.TransportListener(this){

            @Override
            public void fail() {
                // Failures reported after close() are dropped, so the teardown in close() does not
                // trigger a second failure report. One reported while the manager is built (no
                // adapter) is reported by makeConnection.
                if (gattManager != null && !isClosed(GattTransport.this)) {
                    onCommunicationFailed();
                }
            }

        });
        // Runs from this constructor, so subclass field initializers have not run yet, and it runs
        // before the connection is started.
        setup();
        Map<String,String> eventAttribs = new HashMap<>();
        // The start point for the elapsed time computed in sendTransportReady.
        createdAt = System.currentTimeMillis();

        boolean success;
        // False means no adapter, no address, or no remote device. The constructor then closes and
        // reports a transport error before it returns.
        success = makeConnection(deviceInfo.mAddress);

        if(!success) {
            onCommunicationFailed();
            eventAttribs.put("bt_cycle", "call_to_gatt");
            eventAttribs.put("success", "false");
            DeviceManager.getInstance().analytics.track(new AnalyticsEvent("BtCycle", eventAttribs));
        }
        else {
            eventAttribs.put("bt_cycle", "call_to_gatt");
            eventAttribs.put("success", "true");
            DeviceManager.getInstance().analytics.track(new AnalyticsEvent("BtCycle", eventAttribs));
        }
    }

    /**
     * Called from the constructor for implementation-specific initializations.
     */
    public abstract void setup();

    /**
     * Get a list of service UUIDs that this transport is interested in.
     *
     * @return a list of service UUIDs
     */
    public abstract List<UUID> getServiceUuids();

    /**
     * Called when a service in the remote's GATT database was discovered.
     *
     * @param service the service
     */
    public abstract void onServiceDiscovered(BluetoothGattService service);

    /**
     * Get the handshake message.
     *
     * @return the "handshake" message
     */
    public abstract byte[] getHandshake();

    /**
     * Moves the manager to STATE_CONNECTING before connectGatt, so an early callback sees the
     * connecting state. It uses autoConnect false, so the connection is direct rather than a
     * background wait. Calling it while a GATT client already exists throws.
     */
    private boolean makeConnection(String address) {
        BluetoothAdapter adapter = gattManager.adapter;
        if (adapter == null || address == null) {
            return false;
        }
        if (gattManager.gatt != null) {
            throw new RuntimeException("BluetoothGATT not null");
        }
        BluetoothDevice remoteDevice = adapter.getRemoteDevice(address);
        if (remoteDevice == null) {
            SdkLog.warn("Device not found. Unable to connect.");
            return false;
        }
        gattManager.state = BluetoothProfile.STATE_CONNECTING;
        remoteDevice.connectGatt(gattManager.context, false, gattManager.gattCallback);
        return true;
    }

    public static boolean isClosed(GattTransport transport) {
        return transport.closed.get();
    }

    /**
     * Static because BondTask and BondStateReceiver both call it with their transport. The
     * no-response timer starts first, so subscription and discovery run under that timer.
     */
    public static void onBondComplete(final GattTransport transport) {
        ((ReaderController) transport.listener).startNoResponseTimer();

        if (transport.notifyCharacteristic != null) {
            transport.setNotification(transport.notifyCharacteristic, true);
        } else {
            // If bonding triggered before service discovery, it may be null
            SdkLog.warn("Bonding triggered before service discovery, triggering services discovery again");
            transport.discoverServices();
        }
    }

    /**
     * Within one write cycle, the first protocol-error message is forwarded and sets
     * protocolErrorSeen, and later ones are dropped until the next write clears the flag. Messages
     * that fail to decode, and null or empty messages, skip the check and are forwarded unchanged.
     */
    @Override
    public void onFrame(byte[] frame) {
        boolean forward = true;

        ByteUtils.hexDump(frame, false);

        byte[] message = unwrapFrame(frame);
        if (message != null && message.length != 0) {
            // Forward only the first protocol error message after each write
            try {
                BaseMessage decodedMessage = new BaseMessage(message, true);
                if (decodedMessage.isProtocolError()) {
                    if (protocolErrorSeen) {
                        forward = false;
                    } else {
                        protocolErrorSeen = true;
                        ByteUtils.hexDump(message, false);
                    }
                }
            } catch (MessageException ignored) {
            }
        }

        if (forward) {
            ByteUtils.hexDump(message, false);
            ((ReaderController) this.listener).onMessage(message);
        } else {
            ByteUtils.hexDump(message, false);
        }
    }

    /**
     * Synchronized, so two writes cannot interleave their chunks in the manager queue. Chunks
     * still queued from an earlier write are discarded first, together with the manager handler's
     * pending messages.
     */
    @Override
    public synchronized void write(byte[] data) {
        if (queueSize != 0){
            SdkLog.warn("Queue not empty, clearing queue");
            gattManager.queue.clear();
            if (gattManager.handler != null) {
                gattManager.handler.removeCallbacksAndMessages(null);
            }
            queueSize = 0;
        }
        protocolErrorSeen = false;

        // The connection check comes after the queue reset, so a write on a dropped link still
        // clears stale chunks before failing.
        if (!isConnected()) {
            SdkLog.warn("Device not connected");
            onCommunicationFailed();
            return;
        }

        // Drops any partly assembled response, so bytes received before this write cannot merge
        // with the new reply.
        assembler.reset();

        byte[] wrappedData = wrapFrame(data);

        ArrayList<byte[]> dataChunks = new ArrayList<>();

        // Write in chunks
        for (int i = 0; i < wrappedData.length; i += MAX_MTU) {
            // For a 45-byte wrapped message, the pieces are bytes 0 to 20, 20 to 40 and 40 to 45,
            // so queueSize becomes 3. Empty data queues nothing and leaves queueSize at 0.
            dataChunks.add(Arrays.copyOfRange(wrappedData, i, Math.min(wrappedData.length, i + MAX_MTU)));
        }
        queueSize = dataChunks.size();
        for (byte[] chunk :dataChunks) {
            gattManager.enqueueWrite(writeCharacteristic, chunk);
        }

    }

    @Override
    public void close() {
        // Only the first call tears down; later calls, including ones from the manager's fail
        // callback during teardown, return without doing anything.
        if (closed.compareAndSet(false, true)) {
                if (this.bondReceiver != null) {
                    this.context.unregisterReceiver(this.bondReceiver);
                    this.bondReceiver = null;
                }

                this.active = false;
                this.ready = false;
                this.statusByte = null;

                this.handler.removeCallbacksAndMessages(null);
                this.timeoutHandler.removeCallbacksAndMessages(null);

                this.gattManager.queue.clear();
                if (this.gattManager.handler != null) {
                    this.gattManager.handler.removeCallbacksAndMessages(null);
                }
                if (this.gattManager.handler != null) {
                    // Quits the manager handler's looper after its messages are removed, so queued
                    // GATT operations stop.
                    this.gattManager.handler.getLooper().quit();
                }
                GattCallback callback = this.gattManager.gattCallback;
                callback.handler.removeCallbacksAndMessages(null);
                // The callback's handler thread is stopped before disconnect.
                callback.handlerThread.quit();
                callback.tracking = true;
                this.gattManager.disconnect();
                // Blocks the calling thread for 100 ms between disconnect and closing the GATT
                // client.
                SystemClock.sleep(100);
                BluetoothGatt gatt = this.gattManager.gatt;
                if (gatt != null) {
                    gatt.close();
                    // Cleared so makeConnection's null check and isConnected both see the client
                    // as gone.
                    this.gattManager.gatt = null;
                }

        }
    }

    @Override
    public void disconnect() {
        this.gattManager.disconnect();
    }

    @Override
    public boolean isConnected() {
        // Connected means a GATT client exists, the manager reports STATE_CONNECTED, and
        // onConnected has run. This can be true before notifications are subscribed.
        return this.gattManager.gatt != null && this.gattManager.state == BluetoothProfile.STATE_CONNECTED && this.ready;
    }

    /**
     * Notify only once per transport.
     */
    public void onCommunicationFailed() {
        // close sets the closed flag before the controller is told, so any failure raised during
        // teardown returns at the check below.
        SdkLog.debug("onCommunicationFailed()");
        if(closed.get()) {
            return;
        }
        close();
        ((ReaderController) this.listener).onFatalError(CardReaderError.TRANSPORT_ERROR);
    }

    /**
     * Requires an existing GATT client and manager handler. It asks for high connection priority,
     * then passes the GATT object to the manager's handler as a message.
     */
    public final void discoverServices() {
        this.gattManager.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
        this.gattManager.gatt.getDevice().getName();
        this.gattManager.gatt.getDevice().getAddress();
        this.gattManager.handler.obtainMessage(10, this.gattManager.gatt).sendToTarget();
    }

    /**
     * The GATT link is up: writes may go once the reader is awake. Bonding comes first, then
     * service discovery.
     */
    public void onConnected() {
        this.ready = true;
        // Posted rather than run inline, so BondTask runs on the handler's thread, and close can
        // cancel it if it has not run yet.
        this.handler.post(new BondTask(this));
    }

    public void onReaderAwake() {
        sendTransportReady();
    }

    /**
     * This method is called when the transport is ready.
     * To be overridden if different behavior required.
     */
    public void sendTransportReady() {
        // If close ran while the reader was waking, ready is false here, and the closed flag makes
        // the failure call a no-op.
        if (!this.ready) {
            SdkLog.debug("Transport has been disconnected while waiting for reader to wake up");
            onCommunicationFailed();
            return;
        }

        String.format("sendTransportReady() called after %s ms", (System.currentTimeMillis() - this.createdAt));

        ((ReaderController) this.listener).onReady();
    }

    /**
     * Queues the characteristic action, then the descriptor action, on the manager queue, so that
     * order is kept. With a null characteristic or client, or a missing descriptor, debug mode
     * throws. Otherwise the transport fails, and close clears anything already queued.
     */
    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {

        if (characteristic == null || this.gattManager.gatt == null) {
            SdkLog.warn("Characteristic can not be null");
            if (DeviceManager.getInstance().debug) {
                throw new IllegalStateException(
                        "Characteristic or Gatt can not be null. characteristic = "+ characteristic + ". mBtSmartStackProtector.getGatt()= " + this.gattManager.gatt);
            } else {
                onCommunicationFailed();
            }
            return;
        }
        this.gattManager.queue.add(this.gattManager.new CharacteristicAction(characteristic));

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_DESCRIPTOR_UUID));
        if (descriptor == null) {
            if (DeviceManager.getInstance().debug)
            {
                StringBuilder builder = StringHelpers.builder("Descriptor of characteristic cannot be null:\n");
                builder.append("characteristic = " + characteristic + "\n");
                builder.append("descriptor = " + descriptor + "\n");
                throw new IllegalStateException(builder.toString());
            }
            else {
                onCommunicationFailed();
                return;
            }
        }

        if (enable) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        this.gattManager.queue.add(this.gattManager.new DescriptorAction(descriptor));
    }

    /**
     * Returns the frame unchanged by default. onFrame decodes and forwards whatever this returns,
     * so an override that strips framing must return the bare message.
     */
    public byte[] unwrapFrame(byte[] frame) {
        return frame;
    }

    /**
     * Returns the frame unchanged by default. write chunks whatever this returns, so framing added
     * here counts toward the 20-byte pieces.
     */
    public byte[] wrapFrame(byte[] frame) {
        return frame;
    }

}
