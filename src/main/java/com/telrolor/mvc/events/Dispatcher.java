package com.telrolor.mvc.events;

/**
 * Dispatchers act as a relay of named events to the listeners
 * subscribed to them.
 */
public interface Dispatcher {

    /**
     * Triggers an event by name to all listeners subscribed to that event.
     */
    public void dispatchEvent(final Event event);

    /**
     * Add an event listener to a specific named event.
     */
    public void addListener(final String type, final EventListener listener);

    /**
     * Removes an event listener from a named event.
     */
    public void removeListener(final String type,
                               final EventListener listener);

    /**
     * Checks for a specific event listener by name.
     */
    public boolean hasListener(final String type,
                               final EventListener listener);
}
