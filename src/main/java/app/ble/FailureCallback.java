package app.ble;

/**
 * This class is used by the {@link GattMessageHandler} and reports failed operations to the listener of the Ble Manager
 */
public class FailureCallback implements GattMessageHandler.ErrorListener
{
  // Attributes
  public final BleManager manager;

  // ========================
  // Methods
  // ========================

  /**
   * This class is used by the {@link GattMessageHandler} and reports failed operations to the listener of the Ble Manager
   * @param manager Parent instance of this object
   */
  public FailureCallback( BleManager manager )
  {
    // Every failure reported by the worker handler goes to this manager's listener. That listener
    // must be a Transport.TransportListener.
    this.manager = manager;
    return;
  }

  /** Implemented interface. Forwards a failure to the listener of the Ble Manager */
  @Override
  public void fail()
  {
    ( (Transport.TransportListener) manager.listener ).fail();
    return;
  }
}
