/*
 * Binder contract that reports a version number and records a source's named event with Bundle
 * parameters and a timestamp.
 */
package script;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface EventService extends IInterface {

    int getVersion() throws RemoteException;

    void logEvent(String source, String eventName, Bundle params, long timestamp) throws RemoteException;
}
