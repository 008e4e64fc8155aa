// Stand-in for the part of the MisaVo video ad library (com.misavo.library) missing from the tree: only the members the in-tree library classes call; it plays no ads and makes no network traffic.
package com.misavo.library.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Keeps listeners per event type and hands each dispatched event to those of its type. */
public class EventDispatcher {
    private final EventSource source;
    private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<String, List<VPAIDEventListener>>();

    public EventDispatcher(EventSource source) {
        this.source = source;
    }

    public void addEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<VPAIDEventListener>();
            listeners.put(type, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public boolean hasEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = listeners.get(type);
        return list != null && list.contains(listener);
    }

    public void removeEventListener(String type, VPAIDEventListener listener) {
        List<VPAIDEventListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void dispatchEvent(VPAIDEvent event) {
        List<VPAIDEventListener> list = listeners.get(event.getType());
        if (list != null) {
            for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(list)) {
                listener.onEvent(event);
            }
        }
    }
}
