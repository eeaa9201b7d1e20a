/*
 * Holds one row of the specific-index table: a combo box choosing the index type, a text field for
 * its value and a remove button. The row keeps the collection it belongs to so the button can take
 * the row out of it. Getters expose the widgets for table cells and their current values for
 * building the node.
 */
package veltaLio.view.nodes;

import basicElement.mda.postAcquisition.IndexType;

import java.util.Collection;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class SpecificImageIndexView {

    private ComboBox<IndexType> indexTypeCb;
    private TextField indexValueField;
    private Button removeBtn; 

    public SpecificImageIndexView(IndexType type, String value, Collection<SpecificImageIndexView> items) {
        this(items);
        setIndexType(type);
        setIndexValue(value);
    }

    public SpecificImageIndexView(Collection<SpecificImageIndexView> items) {
        indexTypeCb = new ComboBox<>();
        // Offers position, focus, time and channel in that order; the value stays null until set,
        // so getIndexType can return null for an unset row.
        indexTypeCb.getItems().addAll(IndexType.position, IndexType.focus, IndexType.time, IndexType.channel);
        indexValueField = new TextField();
        removeBtn = new Button(null, new FontIcon(Material.HIGHLIGHT_OFF));
        removeBtn.getStyleClass().add("removeBtn");
        removeBtn.setOnAction(e -> {
            items.remove(this);
        });
    }

    public ComboBox<IndexType> getIndexTypeCb() {
        return indexTypeCb;
    }

    public TextField getIndexValueField() {
        return indexValueField;
    }

    public IndexType getIndexType() {
        return indexTypeCb.getValue();
    }

    public void setIndexType(IndexType type) {
        indexTypeCb.setValue(type);
    }

    public String getIndexValue() {
        return indexValueField.getText();
    }

    public void setIndexValue(String value) {
        indexValueField.setText(value);
    }

    public Button getRemoveBtn() {
        return removeBtn;
    }

}
