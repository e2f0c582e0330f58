package events;

/**
 * Receives the events that the SDK's parts post (reader status words, link quality, ...).
 */
public interface EventListener {

    void onEvent(Object event);
}
