package com.telrolor.mvc.events;

/**
 * A generic observer of events.
 */
public interface EventListener {

    /**
     * An event will trigger a callback to this method signature.
     */
    public void onEvent(Event event);
}
