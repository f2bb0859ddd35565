package com.gartatia.chain.event;

import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A broadcast mechanism that allows objects to communicate information to one another w/o
 * the need the coupling them. This is a singleton that receives notifications and sends
 * them out to listeners through a Handler on the posting thread.
 */
public final class NotificationCenter {

    private static final String TAG = NotificationCenter.class.getName();
    private static final NotificationCenter INSTANCE = new NotificationCenter();
    /**
     * Starts true, but the private constructor sets it false when INSTANCE is created, so the
     * center starts unpaused.
     */
    private static boolean paused = true;
    /**
     * Nothing here synchronizes these maps, so callers should stay on one thread, usually the one
     * whose Looper runs the Handler.
     */
    private final Map<String, Set<ObserverWrapper>> observers = new HashMap<>();
    private final Map<Observer, Set<Notification>> stickyNotifications = new HashMap<>();
    private final Set<Notification> pendingNotifications = new HashSet<>();

    /**
     * Defines a notification observer.
     */
    public interface Observer {

        /**
         * Callback method for a notification
         *
         * @param notification The notification created
         */
        void onNotification(Notification notification);
    }

    /**
     * Starts unpaused.
     */
    private NotificationCenter() {
        paused = false;
    }

    public static NotificationCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a new observer for the given event name.
     *
     * @param name     The name of the notification to listen to.
     * @param observer listener to be notified.
     */
    public void addObserver(final String name,final Observer observer) {
        final Set<ObserverWrapper> observerSet;
        if (observers.containsKey(name)) {
            observerSet = observers.get(name);
        } else {
            // A copy-on-write set lets an observer add or remove observers while a dispatch loop
            // walks the set.
            observerSet = new CopyOnWriteArraySet<>();
            observers.put(name, observerSet);
        }
        // ObserverWrapper compares by observer identity, so adding the same observer twice under
        // one name keeps only one entry.
        observerSet.add(new ObserverWrapper(observer));
    }

    /**
     * Unregisters a previously registered event name from notifications.
     *
     * @param name          The name of the event to unregister.
     * @param observer to unregister.
     */
    public void removeObserver(final String name, final Observer observer) {
        if (observers.containsKey(name)) {
            Set<ObserverWrapper> observerList = observers.get(name);
            // A fresh wrapper finds the stored one because equality and hash follow the wrapped
            // observer.
            observerList.remove(new ObserverWrapper(observer));
            if (observerList.isEmpty()) {
                observers.remove(name);
            }
        }

        // Sticky notifications retained for this observer are dropped even if it stays registered
        // under other names.
        stickyNotifications.remove(observer);
    }

    /**
     * Pauses the event center. Calling this method will cause any associated observers to stop
     * receiving events until {@link #resume()} is called. {@link #post(Notification)} may be called
     * while the event center is paused.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Unpauses the center. This will dispatch any pending events that were sent to {@link #post(Notification)
     * post} while paused.
     */
    public void resume() {
        paused = false;

        // Because paused is already false, post dispatches each entry at once instead of putting
        // it back into the set being iterated.
        Iterator<Notification> iterator = pendingNotifications.iterator();
        while (iterator.hasNext()) {
            post(iterator.next());
            iterator.remove();
        }
    }

    /**
     * Posts an event to all of its observers. If the center is paused the event is
     * enqueued for future delivery. If an observer is sticky, the event object is retained
     * for it instead of being delivered.
     *
     * @param notification The posted event to be send to its observers.
     */
    public void post(final Notification notification) {
        // If we're paused we have to hold onto the notification
        if (paused) {
            // Identity-based set: the same Notification object posted twice while paused is kept
            // once, but equal-looking separate objects are all kept.
            if (!pendingNotifications.contains(notification)) {
                pendingNotifications.add(notification);
            }
        } else if (observers.containsKey(notification.getName())) {
            // new Handler() needs a Looper on the calling thread, and delivery happens on a later
            // pass of that Looper rather than inside post.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // Get observers for notification
                    Set<ObserverWrapper> observerSet = observers.get(notification.getName());
                    if (observerSet != null) {
                        // Dispatch to observers
                        for (ObserverWrapper wrapper : observerSet) {
                            Observer observer = wrapper.getObserver();

                            if (!wrapper.isSticky()) {
                                observer.onNotification(notification);
                            } else {
                                // A sticky observer gets the notification stored under it instead
                                // of a callback.
                                Set<Notification> set = stickyNotifications.get(observer);
                                if (set == null) {
                                    set = new HashSet<>();
                                    stickyNotifications.put(observer, set);
                                }
                                set.add(notification);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * This class stores an {@link Observer} and a boolean as to whether its notifications
     * are retained instead of delivered.
     */
    private static class ObserverWrapper {

        private final Observer observer;
        /**
         * It is never set true here, so every observer currently receives direct callbacks.
         */
        private boolean sticky;

        ObserverWrapper(Observer observer) {
            this.observer = observer;
            this.sticky = false;
        }

        /**
         * Determines if two observers are the same.
         */
        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof ObserverWrapper && ((ObserverWrapper) o).getObserver() == observer;
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals so that HashSet and the copy-on-write set treat two
            // wrappers of one observer as equal.
            return observer.hashCode();
        }

        public boolean isSticky() {
            return sticky;
        }

        public Observer getObserver() {
            return observer;
        }
    }
}
