package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import analytics.AnalyticsEvent;
import card.reader.CardReaderError;
import device.DeviceManager;
import device.DeviceUtils;
import logging.SdkLog;
import reader.ReaderController;
import util.ByteUtils;

import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

/**
 * {@link BluetoothGattCallback} implementation with {@link Handler} to handle messages from the GATT Server.
 * Events are posted to a receiver thread, where they are applied to the owning {@link BleManager} and its transport.
 */
public class GattCallback extends BluetoothGattCallback
{
  /**
   * When set, disconnection events are only reported to analytics and are not forwarded to the owner.
   */
  public boolean tracking;

  /**
   * Each instance starts its own receiver thread in the constructor. Every GATT event is then
   * handled on that thread, one at a time, in the order it arrived.
   */
  public final HandlerThread handlerThread = new HandlerThread("BtSmart-Receiver");

  // Attributes
  public final Handler handler;
  /**
   * Every event case casts this to BleManager. An owner of any other type fails with a
   * ClassCastException on the receiver thread.
   */
  public final GattOwner owner;

  /**
   * Create a new instance of the gatt callback for gatt level logic.
   * The handler of this callback is used to delegate events to the handling thread's Looper.
   * @param owner owner of this callback
   */
  public GattCallback( GattOwner owner )
  {
    // The thread must be started first, because HandlerThread.getLooper() returns null for a
    // thread that is not running.
    handlerThread.start();
    handler = new Handler( handlerThread.getLooper(), new MessageHandler() );
    this.owner = owner;
    return;
  }

  /**
   * Handles messages posted via handler.
   * @param msg Message that identifies which event occurred and the data belonging to it
   * @return true for every known message type; unknown types throw
   */
  public class MessageHandler implements Handler.Callback
  {
    @Override
    public boolean handleMessage( Message msg )
    {
      // Runs on the receiver thread. Any code without a case here throws, so every code posted to
      // handler needs a matching case.
      switch( msg.what )
      {
        // Result of a GATT connect/disconnect operation
        case ConnectionState:
        {
          ConnectionStateMessage csm = (ConnectionStateMessage) msg.obj;
          BleManager manager = (BleManager) owner;
          int newState = csm.newState;
          ByteUtils.connectionStateName( newState );
          // The state is stored first so that queue processing started from onConnected sees
          // STATE_CONNECTED. Otherwise processNext reports a failure instead of running.
          manager.state = newState;
          if( newState == BluetoothProfile.STATE_CONNECTED )
          {
            manager.gatt = csm.gatt;
            // The worker handler must exist before onConnected runs, because an action posts to
            // manager.handler as soon as it executes. Each connect event creates a new worker
            // thread.
            HandlerThread thread = new HandlerThread( "BtSmart-Worker" );
            thread.start();

            GattMessageHandler messageHandler = new GattMessageHandler( manager.gatt, new FailureCallback( manager ) );
            manager.handler = new Handler( thread.getLooper(), messageHandler );

            Transport.TransportListener listener = (Transport.TransportListener) manager.listener;
            // A stopped transport is not told about the connection. The manager state and gatt are
            // still updated above.
            if( !GattTransport.isClosed( listener.transport ) )
              listener.transport.onConnected();
          }
          else if( newState == BluetoothProfile.STATE_DISCONNECTED )
          {
            // Clear message queue
            manager.queue.clear();

            // Inform the transport we have been disconnected by peer
            Transport.TransportListener listener = (Transport.TransportListener) manager.listener;
            // A stopped transport gets neither a cleanup nor an error. Otherwise close runs
            // before the controller receives TRANSPORT_DISCONNECTED.
            if( !GattTransport.isClosed( listener.transport ) )
            {
              listener.transport.close();
              ( (ReaderController) listener.transport.listener ).onFatalError( CardReaderError.TRANSPORT_DISCONNECTED );
            }
          }
          break;
        }

        // Result of asking to discover services
        case ServicesDiscovered:
        {
          GattMessage sdm = (GattMessage) msg.obj;
          BleManager manager = (BleManager) owner;
          int status = sdm.status;
          // The action slot is freed without starting the next action. A later add() that leaves
          // exactly one queued action will start it.
          manager.queue.current = null;
          if( status == BluetoothGatt.GATT_SUCCESS )
          {
            Transport.TransportListener listener = (Transport.TransportListener) manager.listener;
            if( GattTransport.isClosed( listener.transport ) )
              break;

            GattTransport transport = listener.transport;
            BluetoothGatt gatt = transport.gattManager.gatt;

            // Pick the first known service that the peer offers
            UUID found = null;
            // The order of getServiceUuids() sets the priority. The first UUID the peer offers
            // wins, even when later ones are also present.
            for( UUID uuid : transport.getServiceUuids() )
            {
              if( transport.gattManager.gatt.getService( uuid ) != null )
              {
                found = uuid;
                break;
              }
            }

            // When none of the known services is offered, only onDiscoveryFailed is called, not
            // fail().
            if( found == null )
            {
              SdkLog.error( "'Discovery failed: No card reader service found" );
              transport.onCommunicationFailed();
              return true;
            }

            Objects.toString( found );
            BluetoothGattService service = gatt.getService( found );
            transport.serviceUuid = service.getUuid();
            transport.onServiceDiscovered( service );
            break;
          }

          // Any status other than GATT_SUCCESS ends discovery through the listener's fail().
          SdkLog.error( "Discovery failed! Status code:" + ByteUtils.statusName( status ) );
          ( (Transport.TransportListener) manager.listener ).fail();
          break;
        }

        // Result of asking to read a values of a characteristic
        case CharacteristicRead:
        {
          CharacteristicMessage crm = (CharacteristicMessage) msg.obj;
          BleManager manager = (BleManager) owner;
          int status = crm.status;
          manager.queue.current = null;
          // A failed read does not start the next action. The slot stays free and the queue waits.
          if( status == BluetoothGatt.GATT_SUCCESS )
          {
            ByteUtils.toHex( crm.value, false );
            manager.queue.processNext();
            break;
          }

          SdkLog.error( "Error reading characteristic! Status code: " + ByteUtils.statusName( status ) );
          ( (Transport.TransportListener) manager.listener ).fail();
          break;
        }

        // Result of asking to write a values of a characteristic
        case CharacteristicWrite:
        {
          CharacteristicMessage cwm = (CharacteristicMessage) msg.obj;
          BleManager manager = (BleManager) owner;
          BluetoothGattCharacteristic characteristic = cwm.characteristic;
          int status = cwm.status;
          manager.queue.current = null;
          if( status == BluetoothGatt.GATT_SUCCESS )
          {
            Objects.toString( characteristic.getUuid() );
            ByteUtils.toHex( cwm.value, false );
            // The next action starts before the stopped check, so the queue keeps draining after
            // the transport has stopped.
            manager.queue.processNext();

            Transport.TransportListener listener = (Transport.TransportListener) manager.listener;
            if( GattTransport.isClosed( listener.transport ) )
              break;

            // Only completed writes to writeCharacteristic lower queueSize. Writes to any
            // other characteristic leave it unchanged.
            if( characteristic.equals( listener.transport.writeCharacteristic ) )
              listener.transport.queueSize--;
            break;
          }

          SdkLog.error( "Error writing characteristic! Status code " + ByteUtils.statusName( status ) );
          ( (Transport.TransportListener) manager.listener ).fail();
          break;
        }

        // Result of receiving a notification from a device that one of its characteristic's has changed
        case CharacteristicChanged:
        {
          CharacteristicMessage ccm = (CharacteristicMessage) msg.obj;
          BleManager manager = (BleManager) owner;
          BluetoothGattCharacteristic characteristic = ccm.characteristic;
          byte[] value = ccm.value;
          Objects.toString( characteristic.getUuid() );
          ByteUtils.toHex( value, false );
          // A notification also frees the action slot and starts the next queued action, even
          // though no queued action produced it.
          manager.queue.current = null;
          manager.queue.processNext();

          Transport.TransportListener listener = (Transport.TransportListener) manager.listener;
          if( GattTransport.isClosed( listener.transport ) )
            break;

          GattTransport transport = listener.transport;
          if( characteristic.equals( transport.statusCharacteristic ) )
          {
            // Only the first byte of a status notification is used. The value must hold at least
            // one byte.
            transport.statusByte = value[0];
            ByteUtils.toHex( value );
            // Values 48 and 51 lead to the command or disconnect paths below. Every other value
            // can only start a subscription.
            if( ( transport.statusByte != 48 ) && ( transport.statusByte != 51 ) )
            {
              // Values 49 and 52 start a subscription once. Any other value is ignored, as is any
              // value that arrives while a subscription is under way or done.
              if( ( ( transport.statusByte != 49 ) && ( transport.statusByte != 52 ) ) || transport.subscribed || transport.subscribing )
                break;

              // Marking the subscription as under way first makes repeated 49 or 52 notifications
              // no-ops until the descriptor write completes.
              transport.subscribing = true;
              // Value 49 on a slow model, or in extended or legacy mode, delays the subscription
              // by 2000 ms. Value 52 always subscribes at once.
              if( ( transport.statusByte == 49 ) && ( DeviceUtils.needsLongTimeout( transport.deviceInfo.mReaderType )
                  || transport.deviceInfo.mExtendedMode || transport.deviceInfo.mLegacyMode ) )
              {
                // Passing null removes every pending callback and message on the transport
                // handler, so only the task posted next remains.
                transport.handler.removeCallbacksAndMessages( null );
                transport.handler.postDelayed( new SubscribeTask( transport ), 2000L );
                break;
              }

              transport.handler.removeCallbacksAndMessages( null );
              transport.setNotification( transport.notifyCharacteristic, true );
              break;
            }

            // Values 48 and 51 send the transport's command and arm a response timeout, but only
            // before any subscription has started.
            if( !transport.subscribed && !transport.subscribing )
            {
              transport.gattManager.enqueueWrite( transport.wakeCharacteristic, transport.getHandshake() );
              // Timeout in ms. Value 51 on a slow model gives 5000. Otherwise it is 6000 when
              // serviceUuid is one of the two long-timeout services and 3000 for any other
              // service. For example, value 48 on a slow model with an ordinary service gives
              // 3000.
              int timeout = ( transport.statusByte == 51 ) && DeviceUtils.needsLongTimeout( transport.deviceInfo.mReaderType ) ? 5000
                  : !GattUuids.LONG_TIMEOUT_SERVICE_UUID.equals( transport.serviceUuid )
                    && !GattUuids.LONG_TIMEOUT_SERVICE_UUID_ALT.equals( transport.serviceUuid ) ? 3000 : 6000;
              transport.handler.postDelayed( new WakeupTimeoutTask( transport ), timeout );
              break;
            }

            // Value 48 or 51 arriving while subscribing or subscribed ends the connection.
            transport.gattManager.disconnect();
            break;
          }

          // Other notifications reach the receiver only when they come from notifyCharacteristic.
          // Everything else is dropped.
          if( characteristic.equals( transport.notifyCharacteristic ) )
            transport.assembler.feed( value );
          break;
        }

        // Result of asking to read a values of a mDescriptor
        case DescriptorRead:
        {
          DescriptorMessage drm = (DescriptorMessage) msg.obj;
          BleManager manager = (BleManager) owner;
          int status = drm.status;
          manager.queue.current = null;
          if( status == BluetoothGatt.GATT_SUCCESS )
          {
            ByteUtils.toHex( drm.value, false );
            manager.queue.processNext();
            break;
          }

          SdkLog.error( "Error reading mDescriptor! Status code: " + ByteUtils.statusName( status ) );
          ( (Transport.TransportListener) manager.listener ).fail();
          break;
        }

        // Result of asking to write a values of a mDescriptor
        case DescriptorWrite:
        {
          DescriptorMessage dwm = (DescriptorMessage) msg.obj;
          BleManager manager = (BleManager) owner;
          BluetoothGattDescriptor descriptor = dwm.descriptor;
          int status = dwm.status;
          manager.queue.current = null;
          if( status == BluetoothGatt.GATT_SUCCESS )
          {
            ByteUtils.toHex( dwm.value, false );
            // The next action starts before any of the checks below, including for descriptors
            // this class does not care about.
            manager.queue.processNext();

            // Only the client characteristic configuration descriptor of the notify characteristic matters here
            Transport.TransportListener listener = (Transport.TransportListener) manager.listener;
            // Only a successful write to the client characteristic configuration descriptor
            // (0x2902) of the notify characteristic completes a subscription.
            if( GattTransport.isClosed( listener.transport )
                || !descriptor.getCharacteristic().equals( listener.transport.notifyCharacteristic )
                || !descriptor.getUuid().equals( UUID.fromString( GattTransport.CLIENT_CONFIG_DESCRIPTOR_UUID ) ) )
              break;

            GattTransport transport = listener.transport;
            // The flags change before onReaderAwake, so any status notification from then on takes
            // the subscribed paths.
            transport.subscribing = false;
            transport.subscribed = true;
            transport.onReaderAwake();
            break;
          }

          SdkLog.error( "Error writing descriptor! Status code " + ByteUtils.statusName( status ) );
          ( (Transport.TransportListener) manager.listener ).fail();
          break;
        }

        // Result of a reliable write transaction
        case ReliableWriteCompleted:
        {
          // The status of a reliable write is ignored. The slot is freed and the next action
          // starts either way.
          BleManager manager = (BleManager) owner;
          manager.queue.current = null;
          manager.queue.processNext();
          break;
        }

        default:
          // Reached only for a code not listed in the constants below.
          throw new IllegalArgumentException( "Unkown message type" );
      }

      return true;
    }
  }

  // Message codes of the gatt events that can be posted to the handler.
  private static final int ConnectionState = 1;
  /**
   * These are the msg.what values. They must stay distinct, and each needs a case in
   * MessageHandler.
   */
  private static final int ServicesDiscovered = 2;
  private static final int CharacteristicRead = 3;
  private static final int CharacteristicWrite = 4;
  private static final int CharacteristicChanged = 5;
  private static final int DescriptorRead = 6;
  private static final int DescriptorWrite = 7;
  private static final int ReliableWriteCompleted = 8;

  /**
   * Base class for messages posted to the Gatt callback handler. Please see sub classes for details.
   */
  public class GattMessage
  {
    /**
     * The instance of the {@link BluetoothGatt} class that reported the event
     */
    public BluetoothGatt gatt;

    /**
     * The result of a gatt operation, {@link BluetoothGatt#GATT_SUCCESS} is success, other values
     * are error codes. Please see API specification for details.
     */
    public Integer status;

    /**
     * Base class for messages posted to the Gatt callback handler
     * @param gatt          instance of the Gatt server
     * @param status        result of a gatt operation, {@link BluetoothGatt#GATT_SUCCESS} is success
     */
    public GattMessage( BluetoothGatt gatt, Integer status )
    {
      this.gatt = gatt;
      this.status = status;
    }
  }

  /**
   * Data associated with the {@link #ConnectionState} message that is posted to the handler
   */
  public class ConnectionStateMessage extends GattMessage
  {
    /**
     * The new connection state of the device see {@link BluetoothProfile#STATE_CONNECTED}
     */
    public int newState;

    /**
     * Data associated with the {@link #ConnectionState} message that is posted to the handler
     * @param gatt          instance of the Gatt server
     * @param status        result of a gatt operation, {@link BluetoothGatt#GATT_SUCCESS} is success
     * @param newState      the new connection state of the device see {@link BluetoothProfile#STATE_CONNECTED}
     */
    public ConnectionStateMessage( BluetoothGatt gatt, Integer status, int newState )
    {
      super( gatt, status );
      this.newState = newState;
    }
  }

  /**
   * Data associated with the {@link #CharacteristicChanged}, {@link #CharacteristicRead}
   * and {@link #CharacteristicWrite} messages that are posted to the handler
   */
  public class CharacteristicMessage extends GattMessage
  {
    /**
     * Instance of the {@link BluetoothGattCharacteristic} class
     */
    public BluetoothGattCharacteristic characteristic;

    /**
     * The value of the characteristic
     */
    public final byte[] value;

    /**
     * Data associated with the {@link #CharacteristicChanged}, {@link #CharacteristicRead}
     * and {@link #CharacteristicWrite} messages that are posted to the handler
     * @param gatt            instance of the gatt server
     * @param characteristic  instance of the characteristic
     * @param status          result of a gatt operation, {@link BluetoothGatt#GATT_SUCCESS} is success
     * @param value           value
     */
    public CharacteristicMessage( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                  Integer status, byte[] value )
    {
      super(gatt, status );
      this.characteristic = characteristic;
      this.value = value;
    }
  }

  /**
   * Data associated with the {@link #DescriptorWrite} and {@link #DescriptorRead} messages
   * that are posted to the handler
   */
  public class DescriptorMessage extends GattMessage
  {
    /**
     * Instance of the {@link BluetoothGattDescriptor} class
     */
    public BluetoothGattDescriptor descriptor;

    /**
     * The value of the mDescriptor
     */
    public final byte[] value;

    /**
     * Data associated with the {@link #DescriptorWrite} and {@link #DescriptorRead} messages
     * that are posted to the handler

     * @param gatt        instance of the gatt server
     * @param descriptor  instance of the mDescriptor
     * @param status      result of a gatt operation, {@link BluetoothGatt#GATT_SUCCESS} is success
     * @param value       value
     */
    public DescriptorMessage( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, Integer status, byte[] value )
    {
      super( gatt, status );
      this.descriptor = descriptor;
      this.value = value;
    }
  }

  /**
   * Callback for indicating a change in device connectivity state (i.e. connected / disconnected)
   * @param gatt          gatt server that is providing the callback
   * @param status        status of operation
   * @param newState      new state of device (connected / disconnected)
   */
  @Override
  public void onConnectionStateChange( BluetoothGatt gatt, int status, int newState )
  {
    // While tracking, a disconnect is only recorded in analytics. It never reaches the owner, so
    // its state, queue and transport are left untouched.
    if( tracking && ( newState == BluetoothProfile.STATE_DISCONNECTED ) )
    {
      HashMap<String, String> keyValue = new HashMap<>();
      keyValue.put("bt_cycle", ByteUtils.connectionStateName(newState));
      keyValue.put("bt_status", String.valueOf(status));
      keyValue.put("success", String.valueOf(true));
      DeviceManager.getInstance().analytics.track(new AnalyticsEvent("BtCycle", keyValue));
      return;
    }

    // The event is posted before analytics is recorded. The success entry is always "true",
    // whatever the status.
    handler.obtainMessage( ConnectionState, new ConnectionStateMessage( gatt, status, newState ) ).sendToTarget();
    {
      HashMap<String, String> keyValue = new HashMap<>();
      keyValue.put("bt_cycle", ByteUtils.connectionStateName(newState));
      keyValue.put("bt_status", String.valueOf(status));
      keyValue.put("success", String.valueOf(true));
      DeviceManager.getInstance().analytics.track(new AnalyticsEvent("BtCycle", keyValue));
    }
  }

  /**
   * Callback invoked when the list of remote services, characteristics and descriptors
   * for the remote device have been discovered. This callback is triggered in response
   * to {@link BluetoothGatt#discoverServices} being called
   * @param gatt        gatt server that is providing the callback
   * @param status      status of operation
   */
  @Override
  public void onServicesDiscovered( BluetoothGatt gatt, int status )
  {
    handler.obtainMessage( ServicesDiscovered, new GattMessage( gatt, status ) ).sendToTarget();
  }

  /**
   * Callback reporting the result of a characteristic read operation. Triggered as a result of a
   * call to {@link BluetoothGatt#readCharacteristic}
   * @param gatt            gatt server that is providing the callback
   * @param characteristic  characteristic that is being read
   * @param status          status of operation
   */
  @Override
  public void onCharacteristicRead( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status )
  {
    // The value is read when the event arrives on the calling thread, not later on the receiver
    // thread.
    handler.obtainMessage( CharacteristicRead, new CharacteristicMessage( gatt, characteristic, status, characteristic.getValue() ) ).sendToTarget();
  }

  /**
   * Callback indicating the result of a characteristic write operation. Invoked as a result of a
   * call to {@link BluetoothGatt#writeCharacteristic}
   * @param gatt            gatt server that is providing the callback
   * @param characteristic  characteristic that is being written
   * @param status          status of operation
   */
  @Override
  public void onCharacteristicWrite( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status )
  {
    handler.obtainMessage( CharacteristicWrite, new CharacteristicMessage( gatt, characteristic, status, characteristic.getValue() ) ).sendToTarget();
  }

  /**
   * Callback invoked when characteristic has changed, triggered by a remote device and received as
   * a result of a call to {@link BluetoothGatt#setCharacteristicNotification}
   * @param gatt              gatt server that is providing the callback
   * @param characteristic    characteristic that has changed
   */
  @Override
  public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic )
  {
    // Notifications carry no status, so null is passed. The CharacteristicChanged case never reads
    // status.
    handler.obtainMessage( CharacteristicChanged, new CharacteristicMessage( gatt, characteristic, null, characteristic.getValue() ) ).sendToTarget();
  }

  /**
   * Callback invoked when operation to read a value of a descriptor has completed, initiated by
   * a call to {@link BluetoothGatt#readDescriptor}
   * @param gatt              gatt server that is providing the callback
   * @param descriptor        descriptor that is being read
   * @param status            status of operation
   */
  @Override
  public void onDescriptorRead( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status )
  {
    handler.obtainMessage( DescriptorRead, new DescriptorMessage( gatt, descriptor, status, descriptor.getValue() ) ).sendToTarget();
  }

  /**
   * Callback reporting the result of a descriptor write operation, initiated by a
   * call to {@link BluetoothGatt#writeDescriptor}
   * @param gatt              gatt server that is providing the callback
   * @param descriptor        descriptor that is being written
   * @param status            status of operation
   */
  @Override
  public void onDescriptorWrite( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status )
  {
    handler.obtainMessage( DescriptorWrite, new DescriptorMessage( gatt, descriptor, status, descriptor.getValue() ) ).sendToTarget();
  }

  /**
   * Callback indicating the result of a reliable write transaction
   * @param gatt            gatt server that is providing the callback
   * @param status          status of operation
   */
  @Override
  public void onReliableWriteCompleted( BluetoothGatt gatt, int status )
  {
    handler.obtainMessage( ReliableWriteCompleted, new GattMessage( gatt, status ) ).sendToTarget();
  }

  /**
   * Owner of this callback; the events are applied to it as a {@link BleManager}
   */
  public interface GattOwner
  {
  }
}
