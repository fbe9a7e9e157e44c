/*
 * Synchronous fan-out: fireEvent calls every registered listener in registration order on the
 * caller's thread.
 */
package tv.tz.client.event;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Раздаёт каждое событие всем своим слушателям
 */
public class EventDispatcher extends AbstractEventDispatcher {
    /**
     * Copy-on-write lets listeners be added from other threads, or during delivery, without
     * ConcurrentModificationException; a listener added mid-delivery receives only later events.
     */
    private final List<Consumer<EventObject>> listeners = new CopyOnWriteArrayList<Consumer<EventObject>>();

    public void addListener(Consumer<EventObject> listener) {
        listeners.add(listener);
    }

    @Override
    public void fireEvent(EventObject event) {
        for (Consumer<EventObject> listener : listeners) {
            // An exception from one listener stops delivery to the remaining listeners and
            // propagates to the caller.
            listener.accept(event);
        }
    }
}
