/*
 * Base thread that carries the DeviceListener its subclasses report to; the listener may be null.
 */
package device.reader;

public class CallbackThread extends Thread {
    
    public final ReaderDevice.DeviceListener listener;

    public CallbackThread( ReaderDevice.DeviceListener listener) {
        this.listener = listener;
    }
}
