package device;

import analytics.AnalyticsEvent;
import device.reader.ReaderDevice;
import events.EventListener;
import logging.SdkLog;

/**
 * The reader SDK's device manager: its settings (debug, analytics), the listener of the reader's
 * events (status words, link quality), and the reader now attached with the listener told of it.
 */
public class DeviceManager {

    public static DeviceManager instance;

    /**
     * In debug mode setup faults throw instead of failing the link.
     */
    public boolean debug;
    public final Analytics analytics = new Analytics();
    public EventListener listener;
    public ReaderDevice currentDevice;
    public DeviceListener deviceListener;

    public static synchronized DeviceManager getInstance() {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    /**
     * Told of the reader once its link is ready, or of null when its detection failed.
     */
    public interface DeviceListener {
        void onDeviceAttached(ReaderDevice device);
    }

    public static class Analytics {
        public void track(AnalyticsEvent event) {
            SdkLog.info(event.toString());
        }
    }
}
