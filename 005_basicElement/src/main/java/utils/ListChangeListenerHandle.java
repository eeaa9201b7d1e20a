/*
 * Ties a ListChangeListener to an ObservableList: the constructor registers the listener at once,
 * and detachListener later removes that same listener from the same list.
 */
package utils;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public class ListChangeListenerHandle<T> implements ListenerHandle {

    private ObservableList<T> value;
    private ListChangeListener<? super T> listener;

    public ListChangeListenerHandle(ObservableList<T> value, ListChangeListener<? super T> listener) {
        this.value = value;
        this.listener = listener;

        value.addListener(listener);
    }
    @Override
    public void detachListener() {
        value.removeListener(listener);
    }

}
