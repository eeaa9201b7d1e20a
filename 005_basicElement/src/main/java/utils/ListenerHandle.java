/*
 * Functional interface for handles whose detachListener call undoes a listener registration, as
 * ListChangeListenerHandle does.
 */
package utils;

@FunctionalInterface
public interface ListenerHandle {
    public void detachListener();
}
