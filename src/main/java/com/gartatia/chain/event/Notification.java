package com.gartatia.chain.event;

/**
 * Class to define a event. A event has a name and an optional object
 */
public class Notification {

    /**
     * Used as the routing key in NotificationCenter; no equals is defined, so pending
     * notifications are deduplicated by identity.
     */
    private final String name;
    private final Object object;

    public Notification(String name) {
        this.name = name;
        this.object = null;
    }

    public Notification(final String name, Object object) {
        this.name = name;
        this.object = object;
    }

    public String getName() {
        return name;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public String toString() {
        return "Notification [" +
            "name='" + name + '\'' +
            ", object=" + object +
            "]";
    }
}
