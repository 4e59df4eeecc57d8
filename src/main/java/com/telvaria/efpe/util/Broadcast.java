/*
 * Process-wide publish and subscribe keyed by event name, held in a static map created on the
 * first registration. broadcast looks up the list for a name and calls each registered listener in
 * the order they were added, passing the name and an optional argument. Removal searches every
 * name's list.
 */
package com.telvaria.efpe.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Broadcast
{
    public interface Listener<T>
    {
        public void receiveBroadcast(String event, T arg);
    }

    private static HashMap<String, List<Listener<?>>> gMap;

    public static void addListener(String eventName, Listener<?> listener)
    {
        if (gMap == null) {
            gMap = new HashMap<String, List<Listener<?>>>();
        }
        List<Listener<?>> l = gMap.get(eventName);
        if (l == null) {
            l = new ArrayList<Listener<?>>();
            gMap.put(eventName, l);
        }
        // Duplicates are not checked: a listener added twice under one name is called twice per
        // broadcast.
        l.add(listener);
    }

    public static void removeListener(Listener<?> listener)
    {
        if (gMap != null) {
            for (Map.Entry<String, List<Listener<?>>> e : gMap.entrySet()) {
                List<Listener<?>> l = e.getValue();
                // Matches by identity and removes every registration of the listener under all
                // names; emptied lists stay in the map.
                for (Iterator<Listener<?>> iter = l.iterator(); iter.hasNext(); ) {
                    if (iter.next() == listener) {
                        iter.remove();
                    }
                }
            }
        }
    }

    public static void broadcast(String eventName)
    {
        broadcast(eventName, null);
    }

    public static <T> void broadcast(String eventName, T event)
    {
        if (gMap != null) {
            List<Listener<?>> list = gMap.get(eventName);
            if (list != null) {
                // A listener that adds or removes listeners for this same event during the call
                // changes the list being iterated, and the ArrayList iterator then throws
                // ConcurrentModificationException.
                for (Listener<?> l : list) {
                    // The argument type is not checked against the listener's type parameter, so a
                    // mismatch surfaces as a ClassCastException when the listener uses the
                    // argument.
                    @SuppressWarnings("unchecked")
                    Listener<T> lt = (Listener<T>) l;
                    lt.receiveBroadcast(eventName, event);
                }
            }
        }
    }
}
