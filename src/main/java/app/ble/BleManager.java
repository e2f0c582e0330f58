package app.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import logging.SdkLog;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * <pre>
 * This class is responsible for managing the GATT connection to a peer connected over the BTLE medium.
 *
 * GATT operations are queued as actions and handed one at a time to a worker handler that is
 * created once the connection is established.
 *
 * GATT events are received by the {@link GattCallback} class, which applies them to this manager
 * and forwards them to the 'Transport' listening to it.
 * </pre>
 */
public class BleManager implements GattCallback.GattOwner
{
  // Gatt Ble
  public BluetoothAdapter adapter;
  public BluetoothGatt gatt;
  /**
   * Created in the constructor. This starts the receiver thread at once, before the adapter is
   * looked up.
   */
  public final GattCallback gattCallback;
  /**
   * This is null until the first STATE_CONNECTED event. Each connect replaces it with a handler on
   * a new worker thread.
   */
  public Handler handler;

  // State
  public int state;
  public final ActionQueue queue;

  // Listeners
  public Context context;
  public ManagerListener listener;

  // =======================================
  // Methods
  // =======================================

  /**
   * Create a new instance of a 'BleManager' object
   * @param context Context to use for Android SDK operations
   * @param listener Listener to notify in case events occur in this (BLE) layer
   */
  public BleManager( Context context, ManagerListener listener )
  {
    boolean isSuccess = true;

    this.context = context;
    this.listener = listener;

    queue = new ActionQueue();
    gattCallback = new GattCallback( this );

    // adapter is always null at this point, so getDefaultAdapter() is always called. It returns
    // null on a device without Bluetooth.
    if( ( adapter == null ) && ( ( adapter = BluetoothAdapter.getDefaultAdapter() ) == null ) )
    {
      SdkLog.error( "Unable to initialize Bluetooth adapter" );
      isSuccess = false;
    }

    // This runs during construction, so the listener must already accept fail() and must be a
    // Transport.TransportListener.
    if( !isSuccess )
      ( (Transport.TransportListener) listener ).fail();

    return;
  }

  /**
   * Method that enqueues a write operation on characteristic.
   * @param characteristic Characteristic to enqueue write operation for
   * @param data Data to place in characteristic
   */
  public void enqueueWrite( BluetoothGattCharacteristic characteristic, byte[] data )
  {
    queue.add( new CharacteristicWriteAction( characteristic, data ) );
    return;
  }

  /**
   * Disconnect from device unless it is already disconnecting or disconnected
   */
  public void disconnect()
  {
    if( ( adapter == null ) || ( gatt == null ) )
    {
      SdkLog.warn( "BluetoothAdapter not initialized" );
      return;
    }

    // If we're already disconnecting/disconnected don't do anything
    if( ( state == BluetoothProfile.STATE_DISCONNECTING ) || ( state == BluetoothProfile.STATE_DISCONNECTED ) )
      return;

    // The state changes before gatt.disconnect(), so repeated calls return early.
    // STATE_DISCONNECTED is set later by the connection state event.
    state = BluetoothProfile.STATE_DISCONNECTING;
    gatt.disconnect();

    return;
  }

  // ====================================================
  // Action Queue
  // ====================================================
  /**
   * Encapsulates a command being queued to run in Android GATT communication stack
   */
  public abstract class GattAction
  {
    /** Hands the command to the worker handler */
    public abstract void execute();
  }

  /**
   * Given a {@link BluetoothGattCharacteristic}, posts the characteristic and the data to write
   * to the worker handler
   */
  public class CharacteristicWriteAction extends GattAction
  {
    public final BluetoothGattCharacteristic characteristic;
    public final byte[] value;

    /**
     * Given a {@link BluetoothGattCharacteristic}, posts the characteristic and the data to write
     * to the worker handler
     * @param characteristic Characteristic to be written to
     * @param value Data to write to characteristic
     */
    public CharacteristicWriteAction( BluetoothGattCharacteristic characteristic, byte[] value )
    {
      this.characteristic = characteristic;
      this.value = value;

      return;
    }

    /**
     * A message containing a {@link GattMessageHandler.CharacteristicWrite} is posted to the worker
     * handler with a delay of 5 ms
     */
    @Override
    public void execute()
    {
      Message msg = handler.obtainMessage( 30, new GattMessageHandler.CharacteristicWrite( characteristic, value ) );
      handler.sendMessageDelayed( msg, 5 );

      return;
    }
  }

  /**
   * Given a {@link BluetoothGattCharacteristic}, posts it to the worker handler
   */
  public class CharacteristicAction extends GattAction
  {
    public final BluetoothGattCharacteristic characteristic;

    /**
     * Given a {@link BluetoothGattCharacteristic}, posts it to the worker handler
     * @param characteristic Characteristic to be posted
     */
    public CharacteristicAction( BluetoothGattCharacteristic characteristic )
    {
      this.characteristic = characteristic;

      return;
    }

    /** Clears the current action and posts the characteristic to the worker handler */
    @Override
    public void execute()
    {
      // This clears the slot itself, so the queue does not wait for a completion event for this
      // action.
      queue.current = null;
      handler.obtainMessage( 60, characteristic ).sendToTarget();
    }
  }

  /**
   * Given a {@link BluetoothGattDescriptor}, posts it to the worker handler
   */
  public class DescriptorAction extends GattAction
  {
    public final BluetoothGattDescriptor descriptor;

    /**
     * Given a {@link BluetoothGattDescriptor}, posts it to the worker handler
     * @param descriptor Descriptor to be posted
     */
    public DescriptorAction( BluetoothGattDescriptor descriptor )
    {
      this.descriptor = descriptor;

      return;
    }

    /** Posts the descriptor to the worker handler */
    @Override
    public void execute()
    {
      // current stays set, so the queue waits for the descriptor result before running another
      // action.
      handler.obtainMessage( 50, descriptor ).sendToTarget();
    }
  }

  /**
   * Queue for handling {@link GattAction} "commands" being sent to the GATT layer. Only one action
   * can be executed at any one time, all others have to be queued and sent one at a time.
   */
  public class ActionQueue extends LinkedBlockingQueue<GattAction>
  {
    public GattAction current;

    /**
     * Add the given action to the action queue for sending to device
     * @param action Action to enqueue
     * @return true if addition was successful
     */
    @Override
    public boolean add( GattAction action )
    {
      boolean added = super.add( action );
      // Processing starts only when the queue is idle and this is the only entry. Otherwise a
      // completion event calls processNext.
      if( ( current == null ) && ( size() == 1 ) )
        processNext();

      return added;
    }

    /** Process the next action in the queue */
    public final synchronized void processNext()
    {
      // When not connected, a failure is reported and queued actions stay in place.
      if( ( gatt == null ) || ( state != BluetoothProfile.STATE_CONNECTED ) )
      {
        SdkLog.error( "Device is disconnected, aborting" );
          ( (Transport.TransportListener) listener ).fail();
        return;
      }

      // A busy slot only logs a warning. The queued actions wait for the slot to be freed.
      if( current != null )
        SdkLog.warn( "Already processing action, stack is busy" );
      else if( !isEmpty() )
        ( current = remove() ).execute();

      return;
    }
  }

  /**
   * Listener notified of events of the {@link BleManager} class
   */
  public interface ManagerListener
  {
  }

}
