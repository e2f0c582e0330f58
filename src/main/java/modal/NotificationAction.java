package modal;

/**
 * What a notification modal's button does when it is pressed.
 */
public interface NotificationAction {
    void onAction();
}
