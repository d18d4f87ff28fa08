package com.telrolor.mvc.events;

/**
 * The type is the name dispatchers match against listener subscriptions; the source can be set
 * after creation.
 */
public interface Event {

    /**
     * Get the string value of the type of this event.
     *
     * @return type of this event.
     */
    public String getType();


    /**
     * Set the source of this event.
     */
    public void setSource(final Object source);

    /**
     * Get the object that is the source of the event.
     *
     * @return source of this event.
     */
    public Object getSource();
}
