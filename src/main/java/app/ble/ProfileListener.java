package app.ble;

/**
 * What a transport reports to: the reader link's controller.
 */
public interface ProfileListener {
}
