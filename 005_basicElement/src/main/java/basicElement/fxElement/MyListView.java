/*
 * An editable list laid out as a VBox holding a header (title and add button) and a GridPane where
 * each item is one row, with the item's node in column 0 and a remove button in column 1. The
 * elements list holds the row order; after every change refreshView gives each row the index of
 * its position in that list. The add button asks the factory for a new item and adds it through
 * addItem.
 */
package basicElement.fxElement;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

/**
 * List of nodes that can be removed, added.
 */
public class MyListView<T> extends VBox {
    /**
     * May be null; ListElement then falls back to the item itself or a Text.
     */
    private Function<T, Node> nodeGenerator;
    
    /**
     * Order here decides the grid rows; the order of content's children does not.
     */
    private List<ListElement> elements =
            new ArrayList<ListElement>();
    private GridPane content = new GridPane();
    
    public MyListView(String title, Supplier<T> factory) {
        this(title, factory, null);
    }
    
    public MyListView(ObservableValue<String> title, Supplier<T> factory) {
        this(title, factory, null);
    }

    public MyListView(String title, Supplier<T> factory, Function<T, Node> nodeGenerator) {
        this(new Text(title), factory, nodeGenerator);
    }

    public MyListView(ObservableValue<String> title, Supplier<T> factory, Function<T, Node> nodeGenerator) {
        this(new InscText(title), factory, nodeGenerator);
    }
    
    /**
     * The title is either a fixed Text or an InscText bound to the observable string.
     */
    private MyListView(Text titleText, Supplier<T> factory, Function<T, Node> nodeGenerator) {
        this.nodeGenerator = nodeGenerator;
        getStyleClass().add("myListView");
        titleText.getStyleClass().add("listViewTitle");

        final Button addBtn = new InscButton(I18N.createStringBinding(30));
        addBtn.getStyleClass().add("button-secondary");
        // Each click adds whatever factory.get() returns, as a new last row.
        addBtn.setOnAction(event -> addItem(factory.get()));

        final HBox header = new HBox(titleText, addBtn);
        header.getStyleClass().add("listViewHeader");
        content.getStyleClass().add("content");
        
        getChildren().addAll(header,
                content);        
    }
    
    /**************************************************************************
     * 
     * Items functions
     * 
     **************************************************************************/
    /**
     * Add item to the listview
     * @param t 
     */
    public void addItem(T t) {
        final ListElement elem = new ListElement(t);
        elements.add(elem);
        // Both nodes go into the grid before refreshView assigns their row.
        content.getChildren().addAll(elem.elemNode,
                elem.removeBtn);
        refreshView();
    }
    
    /**
     * Remove item from the listview
     * @param t 
     */
    public void removeItem(T t) {
        ListElement removedElem = null;
        Iterator<ListElement> ite = elements.iterator();
        // Stops at the first element whose item equals t, so with equal duplicates a call removes
        // only the first; if none match, nothing changes.
        while (removedElem == null && ite.hasNext()) {
            ListElement listElem = ite.next();
            if (listElem.elem.equals(t)) {
                removedElem = listElem;
            }
        }
        if (removedElem != null) {
            elements.remove(removedElem);
            // Later rows keep their old indexes until refreshView shifts them up.
            content.getChildren().removeAll(removedElem.elemNode,
                    removedElem.removeBtn);
            refreshView();
        }
    }
    
    /**
     * Remove all items from this view
     */
    public void clearItems() {
        elements.clear();
        content.getChildren().clear();
        refreshView();
    }
    
    /**
     * Add all elements in the collection to this view
     * @param elems 
     */
    public void addAllItems(Collection<T> elems) {
        // Rows are added without refreshing one by one; a single refreshView at the end numbers
        // them all.
        for (T t : elems) {
            final ListElement elem = new ListElement(t);
            elements.add(elem);
            content.getChildren().addAll(elem.elemNode,
                    elem.removeBtn);
        }
        refreshView();
    }
    
    /**
     * Remove all elements of the collection and add the new ones
     * @param elems 
     */
    public void setAllItems(Collection<T> elems) {
        // Same result as clearItems followed by addAllItems.
        elements.clear();
        content.getChildren().clear();
        for (T t : elems) {
            final ListElement elem = new ListElement(t);
            elements.add(elem);
            content.getChildren().addAll(elem.elemNode,
                    elem.removeBtn);
        }
        refreshView();
    }
    
    /**
     * @return elements of this view
     */
    public List<T> getItems() {
        // A new list each call, so changing it does not change the view.
        final List<T> res = new ArrayList<>();
        for (ListElement listElem : elements) {
            res.add(listElem.elem);
        }
        return res;
    }
    
    /**
     * Update Grid position of all items
     */
    private void refreshView() {
        // E.g. after removing the middle of three rows, the last moves from row 2 to row 1.
        int rowIndex = 0;
        for (ListElement elem : elements) {
            GridPane.setRowIndex(elem.elemNode, rowIndex);
            GridPane.setRowIndex(elem.removeBtn, rowIndex);
            rowIndex++;
        }
    }
    
    /**************************************************************************
     * 
     * Utility functions
     * 
     **************************************************************************/
    
    private final class ListElement {
        /**
         * elem is the item as given, elemNode is its shown node, and removeBtn removes this item.
         */
        private T elem;
        private Node elemNode;
        private Button removeBtn = new Button();
        
        public ListElement(T elem) {
            this.elem = elem;
            removeBtn.getStyleClass().add("button-remove-elem");
            final FontIcon fontIcon = new FontIcon(Material.HIGHLIGHT_OFF);
            removeBtn.setGraphic(fontIcon);
            // The generator wins; otherwise an item that is itself a Node is shown directly, and
            // anything else as Text of Objects.toString (null shows as "null").
            if (nodeGenerator != null) {
                elemNode = nodeGenerator.apply(elem);
            } else if (elem instanceof Node) {
                elemNode = (Node) elem;
            } else {
                elemNode = new Text(Objects.toString(elem));
            }
            // Removes by value, so with equal items the first equal row is removed, which need not
            // be this one.
            removeBtn.setOnAction(event -> removeItem(elem));
            // Columns are fixed here; rows are set only by refreshView.
            GridPane.setColumnIndex(elemNode, 0);
            GridPane.setColumnIndex(removeBtn, 1);
        }
    }
}
