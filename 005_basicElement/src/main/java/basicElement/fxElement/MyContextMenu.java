package basicElement.fxElement;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.ContextMenuEvent;

/**
 * Context menu wrapper whose items can be shown or enabled per data item via predicates.
 */
public abstract class MyContextMenu<T> {
    
    private boolean itemInitialized = false;
    
    protected Predicate<T> checkNullPredicate = o -> o != null;
    
    /**
     * Items in manageList toggle visibility, items in disableList toggle enablement; plain items
     * are never changed.
     */
    private Map<MenuItem, Predicate<T>> manageList = new HashMap<>();
    private Map<MenuItem, Predicate<T>> disableList = new HashMap<>();
    private ContextMenu menu = new ContextMenu();
    private T t;
    private final Function<T, Node> nodeGetter;
    private ContextMenuEvent event;
    
    public MyContextMenu(Function<T, Node> nodeGetter) {
        this.nodeGetter = nodeGetter;
    }
    
    protected abstract void initializeItems();
    
    /**
     * Same function as {@link ContextMenu#getItems()}.add(item)
     * Add an item in the ContextMenu
     * @param item to add
     */
    public void addItem(MenuItem item) {
        addItem(item, null, null);
    }
    
    /**
     * Add item in ContextMenu
     * The item will be disabled if the predicate returns false.
     * @param item
     * @param predicate 
     */
    public void addItemDisable(MenuItem item, Predicate<T> predicate) {
        addItem(item, predicate, disableList);
    }
    
    /**
     * Add item in ContextMenu
     * The item will be visible if the predicate returns true.
     * @param item 
     * @param predicate 
     */
    public void addItemVisible(MenuItem item, Predicate<T> predicate) {
        addItem(item, predicate, manageList);
    }
    
    /**
     * The item is always added to the menu; a predicate is stored only when both predicate and map
     * are given.
     */
    private void addItem(MenuItem item, Predicate<T> predicate, Map<MenuItem, Predicate<T>> map) {
        menu.getItems().add(item);
        if (predicate != null && map != null)
            map.put(item, predicate);
    }
    
    public void addSeparator() {
        menu.getItems().add(new SeparatorMenuItem());
    }

    
    private void updateVisibility() {
        for (Map.Entry<MenuItem, Predicate<T>> entry : disableList.entrySet()) {
            // An item is disabled when its predicate is false for the current data.
            entry.getKey().setDisable(!entry.getValue().test(getData()));
        }
        for (Map.Entry<MenuItem, Predicate<T>> entry : manageList.entrySet()) {
            entry.getKey().setVisible(entry.getValue().test(getData()));
        }
    }
    
    /**************************************************************************
     * 
     * Getters and Setters
     * 
     **************************************************************************/
    
    public T getData() {
        return t;
    }
    
    /**************************************************************************
     * 
     * Show ContextMenu
     * 
     **************************************************************************/
    
    public void show(Node anchor, ContextMenuEvent event) {
        // Showing from a node clears the data, so predicates then receive null; checkNullPredicate
        // covers that case.
        t = null;
        showImpl(anchor, event);
    }
    
    public void show(T t, ContextMenuEvent event) {
        this.t = t;
        // The anchor node is taken from the data through nodeGetter.
        showImpl(nodeGetter.apply(t), event);
    }
    
    /**
     * Items are built lazily on the first show only; the data hook runs before the predicates so
     * they see updated state.
     */
    private void showImpl(Node anchor, ContextMenuEvent event) {
        this.event = event;
        // Hiding first lets a shown menu reopen at the new position.
        menu.hide();
        if (!itemInitialized) {
            initializeItems();
            itemInitialized = true;
        }
        onDataChanged();
        updateVisibility();
        menu.show(anchor, event.getScreenX(), event.getScreenY());
    }
    
    /**
     * Function called each time a show method is called.
     * This function is meant to be overriden to achieve specific tasks when the data changes.
     */
    protected void onDataChanged() {}
    
    /**
     * @return the event that called show()
     */
    protected ContextMenuEvent getEvent() {
        return event;
    }
    
    /**************************************************************************
     * 
     * Misc
     * 
     **************************************************************************/
    
    public void clear() {
        // Removes the menu items but leaves the stored predicates in place.
        menu.getItems().clear();
    }
}
