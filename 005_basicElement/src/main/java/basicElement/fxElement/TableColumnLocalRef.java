package basicElement.fxElement;

import java.util.Map;
import java.util.WeakHashMap;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Accessing class specific properties on a custom class durin TableView CellValueFactory is non trivial.
 * Solutions based on instance of, downcasting value can be set on the customClass having these properties and client code needs to know the corresponding class for each columns.
 * The present generic class manage a map linking each Object  to an instance, and allow subclasses to override createCellContent() and getCellContent() which allows to convert the row items into the correct expected type..
 * Subclass should define a getCellContent method returning the specific type.
 *
 * @param <S> class corresponding to objects in each row
 * @param <T> class returned by getCellContent
 */
public abstract class TableColumnLocalRef<S, T> extends TableColumn<S, T> {

    /**
     * Weak keys drop an entry once its row item is unreachable elsewhere, as long as its T does
     * not reference the row. Keys match by equals and hashCode, so equal rows share one T.
     */
    private Map<S, T> cellContentMap = new WeakHashMap<>();

    public TableColumnLocalRef() {
        ListChangeListener<S> itemListener = c -> itemUpdated();
        // When the table's items list is replaced, the list listener moves from the old list to
        // the new one.
        ChangeListener<? super ObservableList<S>> itemListListener = (ChangeListener<ObservableList<S>>) (obs, ov, nv) -> {
            if (ov != null) ov.removeListener(itemListener);
            if (nv != null) nv.addListener(itemListener);
        };
        // Follows the column into whichever table holds it, moving the items-property listener
        // along.
        ChangeListener<? super TableView<S>> tableListener = (ChangeListener<TableView<S>>) (obs, ov, nv) -> {
            if (ov != null) {
                ov.itemsProperty().removeListener(itemListListener);
                if (ov.getItems() != null) ov.getItems().removeListener(itemListener);
            }
            if (nv != null) {
                nv.itemsProperty().addListener(itemListListener);
                if (nv.getItems() != null) nv.getItems().addListener(itemListener);
            }
        };
        tableViewProperty().addListener(tableListener);
        setCellValueFactory(cellData -> new SimpleObjectProperty(getCellContent(cellData.getValue())));
    }

    protected abstract T createCellContent(S c);

    /**
     * return the T associated with the row value, creating it on first access
     */
    public T getCellContent(S c) {
        // If createCellContent returns null, nothing is stored, so it runs again on the next
        // access.
        return cellContentMap.computeIfAbsent(c, this::createCellContent);
    }

    /**
     * Hook called on every change of the listened items list; does nothing by default.
     */
    protected void itemUpdated() {
    }
}
