package modal;

/**
 * The notification modal's layouts, in the order that NotificationModalFragment maps them.
 */
public enum NotificationModalType {
    HORIZONTAL,
    VERTICAL,
    HORIZONTAL_DESTRUCTIVE,
    VERTICAL_DESTRUCTIVE
}
