/*
 * Serializable, iterable collection of EventListeners backed by a copy-on-write list.
 */
package unnamed;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventListenerList
    implements Serializable, Iterable<EventListener>
{
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

    public int size()
    {
        return this.listeners.size();
    }

    @Override
    public Iterator<EventListener> iterator()
    {
        // The iterator is a snapshot: changes made during iteration aren't seen, and its remove is
        // unsupported.
        return this.listeners.iterator();
    }
}
