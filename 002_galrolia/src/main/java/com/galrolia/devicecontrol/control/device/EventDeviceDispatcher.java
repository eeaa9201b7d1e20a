/*
 * Keeps five keyed listener registries (device init, device close, before and after parameter
 * changes, and sub-device events) and fires them when a run method is called. Each registry maps a
 * key to a listener list, and the null key holds the listeners added through the Any methods,
 * which fire for every key. Parameter-change runs group sub-device ids by their device before
 * calling per-device listeners. Sub-device runs can be paused, which queues their ids until the
 * matching resume. The pause count and the queue are shared state, changed under the queue set's
 * monitor.
 */
package com.galrolia.devicecontrol.control.device;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.consumer.ConsumerList;
import com.galrolia.utils.consumer.ListenerList.ListenerReference;
import com.galrolia.utils.consumer.RunnableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Consumer;

public class EventDeviceDispatcher {

    /**
     * Keyed by device name; the null key holds the listeners that fire for every device.
     */
    private RunnableMap<String> deviceInitListeners = new RunnableMap<>();
    private RunnableMap<String> deviceCloseListeners = new RunnableMap<>();

    /**
     * A listener registered under a device name receives only that device's ids, while one under
     * the null key receives the whole batch.
     */
    private ConsumerMap<String, Iterable<SubDeviceId>> beforeDeviceParamChangeListeners = new ConsumerMap<>();
    private ConsumerMap<String, Iterable<SubDeviceId>> afterDeviceParamChangeListeners = new ConsumerMap<>();

    /**
     * Keyed by an individual sub-device id, so a listener fires only for that exact id, or for
     * every id when it is under the null key.
     */
    private RunnableMap<SubDeviceId> subDeviceListeners = new RunnableMap<>();

    public void addBeforeDeviceParamChangeListener(String deviceName, Consumer<Iterable<SubDeviceId>> listener){
        beforeDeviceParamChangeListeners.addListener(deviceName, listener);
    }
    public void addBeforeDeviceParamChangeListener(String deviceName, ListenerReference<Consumer<Iterable<SubDeviceId>>> listener){
        beforeDeviceParamChangeListeners.addListener(deviceName, listener);
    }
    public void removeBeforeDeviceParamChangeListener(String deviceName, Consumer<Iterable<SubDeviceId>> listener){
        beforeDeviceParamChangeListeners.removeListener(deviceName, listener);
    }
    public void addAnyBeforeDeviceParamChangeListener(Consumer<Iterable<SubDeviceId>> listener){
        // A null key marks the listener as one for every device, and HashMap accepts null keys.
        beforeDeviceParamChangeListeners.addListener(null, listener);
    }
    public void addAnyBeforeDeviceParamChangeListener(ListenerReference<Consumer<Iterable<SubDeviceId>>> listener){
        beforeDeviceParamChangeListeners.addListener(null, listener);
    }
    public void removeAnyBeforeDeviceParamChangeListener(Consumer<Iterable<SubDeviceId>> listener){
        beforeDeviceParamChangeListeners.removeListener(null, listener);
    }
    public void runBeforeDeviceParamChangeListeners(SubDeviceId id){
        runBeforeDeviceParamChangeListeners(Collections.singleton(id));
    }
    public void runBeforeDeviceParamChangeListeners(Iterable<SubDeviceId> ids){
        // The any-listeners get the caller's iterable as passed, once, before any per-device
        // listener runs.
        beforeDeviceParamChangeListeners.runListeners(null, ids);

        // Groups ids by getDeviceId() into sets, so duplicate ids collapse and each device's
        // listeners run once per call. For example, ids A/1, A/2 and B/1 give A {A/1, A/2} and B
        // {B/1}. Device order follows HashMap iteration and is unspecified.
        Map<String, Set<SubDeviceId>> map = new HashMap<>();
        for(SubDeviceId id : ids){
            map.computeIfAbsent(id.getDeviceId(), i -> new HashSet<>()).add(id);
        }

        for(Entry<String, Set<SubDeviceId>> entry : map.entrySet()){
            beforeDeviceParamChangeListeners.runListeners(entry.getKey(), entry.getValue());
        }
    }
    public void addAfterDeviceParamChangeListener(String deviceName, Consumer<Iterable<SubDeviceId>> listener){
        afterDeviceParamChangeListeners.addListener(deviceName, listener);
    }
    public void addAfterDeviceParamChangeListener(String deviceName, ListenerReference<Consumer<Iterable<SubDeviceId>>> listener){
        afterDeviceParamChangeListeners.addListener(deviceName, listener);
    }
    public void removeAfterDeviceParamChangeListener(String deviceName, Consumer<Iterable<SubDeviceId>> listener){
        afterDeviceParamChangeListeners.removeListener(deviceName, listener);
    }
    public void addAnyAfterParamChangeListener(Consumer<Iterable<SubDeviceId>> listener){
        afterDeviceParamChangeListeners.addListener(null, listener);
    }
    public void addAnyAfterParamChangeListener(ListenerReference<Consumer<Iterable<SubDeviceId>>> listener){
        afterDeviceParamChangeListeners.addListener(null, listener);
    }
    public void removeAnyAfterDeviceParamChangeListener(Consumer<Iterable<SubDeviceId>> listener){
        afterDeviceParamChangeListeners.removeListener(null, listener);
    }
    public void runAfterDeviceParamChangeListeners(SubDeviceId id){
        runAfterDeviceParamChangeListeners(Collections.singleton(id));
    }
    public void runAfterDeviceParamChangeListeners(Iterable<SubDeviceId> ids){
        // Follows the same order as the before-change path: any-listeners get the full batch, then
        // there is one call per device with its own id set.
        afterDeviceParamChangeListeners.runListeners(null, ids);

        Map<String, Set<SubDeviceId>> map = new HashMap<>();
        for(SubDeviceId id : ids){
            map.computeIfAbsent(id.getDeviceId(), i -> new HashSet<>()).add(id);
        }

        for(Entry<String, Set<SubDeviceId>> entry : map.entrySet()){
            afterDeviceParamChangeListeners.runListeners(entry.getKey(), entry.getValue());
        }
    }
    public void addSubDeviceListener(SubDeviceId id, Runnable listener){
        subDeviceListeners.addListener(id, listener);
    }
    public void addSubDeviceListener(SubDeviceId id, ListenerReference<Runnable> listener){
        subDeviceListeners.addListener(id, listener);
    }
    public void removeSubDeviceListener(SubDeviceId id, Runnable listener){
        subDeviceListeners.removeListener(id, listener);
    }
    public void addAnySubDeviceListener(Runnable listener){
        subDeviceListeners.addListener(null, listener);
    }
    public void addAnySubDeviceListener(ListenerReference<Runnable> listener){
        subDeviceListeners.addListener(null, listener);
    }
    public void removeAnySubDeviceListener(Runnable listener){
        subDeviceListeners.removeListener(null, listener);
    }
    public void runSubDeviceListeners(SubDeviceId id){
        runSubDeviceListeners(Collections.singleton(id));
    }
    public void runSubDeviceListeners(Collection<SubDeviceId> ids){
        // With no pause active, the any-listeners run once for the whole batch, then each id's
        // listeners run in the collection's order. An id that appears twice in the collection
        // fires twice.
        if(subDevicePauseCount == 0){
            subDeviceListeners.runListeners(null);
            for(SubDeviceId id : ids){
                subDeviceListeners.runListeners(id);
            }
        }else{
            // While paused, ids are only recorded. The set keeps each id once however often it is
            // queued, and nothing runs until the last resume.
            synchronized(subdeviceQueued){
                subdeviceQueued.addAll(ids);
            }
        }
    }

    /**
     * Depth of nested pause calls; queued ids are released only when it drops back to zero.
     */
    private int subDevicePauseCount = 0;
    /**
     * Ids reported while paused. This set also serves as the monitor for the pause count.
     */
    private Set<SubDeviceId> subdeviceQueued = new HashSet<>();
    public void pauseSubDeviceListeners(){
        synchronized(subdeviceQueued){
            subDevicePauseCount++;
        }
    }
    public void resumeSubDeviceListeners(){
        synchronized(subdeviceQueued){
            // Floored at zero, so an unmatched resume still counts as the last one: a count of 0
            // gives max(-1, 0) = 0, which passes the check below and runs the any-listeners.
            subDevicePauseCount = Math.max(subDevicePauseCount - 1, 0);
            if(subDevicePauseCount == 0){
                // Any-listeners run once on the final resume, even when nothing was queued.
                subDeviceListeners.runListeners(null);
                // Copying then clearing lets the loop work on a snapshot while the shared set
                // starts empty for the next pause. Each queued id fires once, in HashSet order,
                // and the listeners run while this thread holds the queue's monitor.
                List<SubDeviceId> subdeviceQueuedLocal = new ArrayList<>(subdeviceQueued);
                subdeviceQueued.clear();
                for(SubDeviceId id : subdeviceQueuedLocal){
                    subDeviceListeners.runListeners(id);
                }
            }
        }
    }

    public void addDeviceInitListener(String deviceName, Runnable listener){
        deviceInitListeners.addListener(deviceName, listener);
    }
    public void addDeviceInitListener(String deviceName, ListenerReference<Runnable> listener){
        deviceInitListeners.addListener(deviceName, listener);
    }
    public void removeDeviceInitListener(String deviceName, Runnable listener){
        deviceInitListeners.removeListener(deviceName, listener);
    }
    public void addAnyDeviceInitListener(Runnable listener){
        deviceInitListeners.addListener(null, listener);
    }
    public void addAnyDeviceInitListener(ListenerReference<Runnable> listener){
        deviceInitListeners.addListener(null, listener);
    }
    public void removeAnyDeviceInitListener(Runnable listener){
        deviceInitListeners.removeListener(null, listener);
    }
    public void runDeviceInitListeners(String deviceName){
        runDeviceInitListeners(Collections.singleton(deviceName));
    }
    public void runDeviceInitListeners(Iterable<String> deviceNames){
        // Init fires the any-listeners first, then each named device in the given order.
        deviceInitListeners.runListeners(null);
        for(String deviceName : deviceNames){
            deviceInitListeners.runListeners(deviceName);
        }
    }
    public void addDeviceCloseListener(String deviceName, Runnable listener){
        deviceCloseListeners.addListener(deviceName, listener);
    }
    public void addDeviceCloseListener(String deviceName, ListenerReference<Runnable> listener){
        deviceCloseListeners.addListener(deviceName, listener);
    }
    public void removeDeviceCloseListener(String deviceName, Runnable listener){
        deviceCloseListeners.removeListener(deviceName, listener);
    }
    public void addAnyDeviceCloseListener(Runnable listener){
        deviceCloseListeners.addListener(null, listener);
    }
    public void addAnyDeviceCloseListener(ListenerReference<Runnable> listener){
        deviceCloseListeners.addListener(null, listener);
    }
    public void removeAnyDeviceCloseListener(Runnable listener){
        deviceCloseListeners.removeListener(null, listener);
    }
    public void runDeviceCloseListeners(String deviceName){
        runDeviceCloseListeners(Collections.singleton(deviceName));
    }
    public void runDeviceCloseListeners(Iterable<String> deviceNames){
        // Close reverses the init order: each named device's listeners run first and the
        // any-listeners run last.
        for(String deviceName : deviceNames){
            deviceCloseListeners.runListeners(deviceName);
        }
        deviceCloseListeners.runListeners(null);
    }

    /**
     * Drops every listener in all five registries. The pause count and the queued ids are left as
     * they are.
     */
    public void clear(){
        deviceInitListeners.clear();
        deviceCloseListeners.clear();
        beforeDeviceParamChangeListeners.clear();
        afterDeviceParamChangeListeners.clear();
        subDeviceListeners.clear();
    }

    /**
     * Total listeners across all five registries. Keys whose lists were emptied by removals stay
     * in their maps but add zero.
     */
    public int getCount(){
        return deviceInitListeners.getCount()
            + deviceCloseListeners.getCount()
            + beforeDeviceParamChangeListeners.getCount()
            + afterDeviceParamChangeListeners.getCount()
            + subDeviceListeners.getCount();
    }

    /**
     * Maps a key to a ConsumerList. This class takes no lock of its own.
     */
    private static class ConsumerMap<T, U> {
        private Map<T, ConsumerList<U>> map = new HashMap<>();
        public void addListener(T t, Consumer<U> r){
            map.computeIfAbsent(t, k -> new ConsumerList<>()).add(r);
        }
        public void addListener(T t, ListenerReference<Consumer<U>> r){
            map.computeIfAbsent(t, k -> new ConsumerList<>()).add(r);
        }
        public void removeListener(T t, Consumer<U> r){
            // Removing under an unknown key does nothing, and a list emptied by removal stays in
            // the map.
            ConsumerList<U> listeners = map.get(t);
            if(listeners != null){
                listeners.remove(r);
            }
        }
        public void runListeners(T t, U u){
            // ConsumerList is itself a Consumer<U>, so a single accept call hands u to the whole
            // list.
            Consumer<U> listeners = map.get(t);
            if(listeners != null){
                listeners.accept(u);
            }
        }
        public void clear(){
            map.clear();
        }
        public int getCount(){
            return map.values().stream().mapToInt(r -> r.size()).sum();
        }
    }

    /**
     * Same shape as ConsumerMap but for Runnables. The Runnable add, both lookups and clear hold
     * the map's monitor.
     */
    private static class RunnableMap<T> {
        private Map<T, RunnableList> map = new HashMap<>();
        public void addListener(T t, Runnable r){
            synchronized(map){
                map.computeIfAbsent(t, k -> new RunnableList()).add(r);
            }
        }
        public void addListener(T t, ListenerReference<Runnable> r){
            map.computeIfAbsent(t, k -> new RunnableList()).add(r);
        }
        public void removeListener(T t, Runnable r){
            RunnableList listeners;
            synchronized(map){
                // Only the lookup is locked; the list's own remove runs after the lock is
                // released.
                listeners = map.get(t);
            }
            if(listeners != null){
                listeners.remove(r);
            }
        }
        public void runListeners(T t){
            RunnableList listeners;
            // The list is fetched under the lock but run outside it. Listeners therefore run
            // without this map's monitor held, even when they add or remove listeners on this map.
            synchronized(map){
                listeners = map.get(t);
            }
            if(listeners != null){
                listeners.run();
            }
        }
        public void clear(){
            synchronized(map){
                map.clear();
            }
        }
        public int getCount(){
            return map.values().stream().mapToInt(r -> r.size()).sum();
        }
    }
}
