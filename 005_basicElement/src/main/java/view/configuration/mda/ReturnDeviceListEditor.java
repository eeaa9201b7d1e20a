/*
 * Shows an editable table of sub-device ids for MDA return. Each row is an
 * ObjectProperty<SubDeviceId> displayed through a ComboBoxSubDeviceId that is bound both ways to
 * that row, so picking in the combo updates the row. A header holds the title and an add button
 * that appends empty rows. The title is either plain text or, when deactivatable, a checkbox that
 * shows, hides and enables the table. setReturnIds and getReturnIds convert between plain id lists
 * and the row properties, and updateView sizes the table to its row count.
 */
package view.configuration.mda;

import basicElement.fxElement.ComboBoxSubDeviceId;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.TableColumnRemoveItem;

import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

// used to select sub-devices for MDA return
public class ReturnDeviceListEditor extends VBox {

    /**
     * Either a CheckBox or a Text, chosen in the constructor; setUsed and isUsed branch on which
     * one it is.
     */
    private Node titleNode;

    /**
     * Rows added by the button or addRow hold a null id until a device is picked.
     */
    private final InscTableView<ObjectProperty<SubDeviceId>> returnListView;

    private final Button addButton;

    public ReturnDeviceListEditor(String title, boolean deactivatable) {
        returnListView = new InscTableView<>();
        returnListView.setPlaceholder(new InscText(I18N.createStringBinding(503)));
        HBox.setHgrow(returnListView, Priority.ALWAYS);
        super.setSpacing(15);
        TableColumn<ObjectProperty<SubDeviceId>, ComboBoxSubDeviceId> idColumn = new TableColumn<>("Device");
        idColumn.getStyleClass().add("dataSelectCol");
        // A new combo box is built each time the table asks for the cell value. Its two-way
        // binding to the row property is what lets getReturnIds see the user's choice.
        idColumn.setCellValueFactory(cellData -> {
            ComboBoxSubDeviceId cb = new ComboBoxSubDeviceId();
            cb.bindToConfiguration();
            cb.valueProperty().bindBidirectional(cellData.getValue());
            return new SimpleObjectProperty<>(cb);
        });
        returnListView.getColumns().add(idColumn);
        returnListView.getColumns().add(new TableColumnRemoveItem());
        // When the checkbox is unchecked, the table is disabled, hidden and left out of layout, so
        // the header takes up the space alone.
        if (deactivatable) {
            CheckBox titleCb = new CheckBox(title);
            BooleanProperty selected = titleCb.selectedProperty();
            BooleanBinding notSelected = selected.not();
            returnListView.disableProperty().bind(notSelected);
            returnListView.managedProperty().bind(selected);
            returnListView.visibleProperty().bind(selected);
            titleNode = titleCb;
        } else {
            titleNode = new Text(title);
        }
        titleNode.getStyleClass().add("subtitle");
        addButton = new InscButton(I18N.createStringBinding(30));
        addButton.getStyleClass().add("button-secondary");
        // Unlike addRow, this does not call updateView; the height still follows because the
        // binding tracks the item count.
        addButton.setOnAction(e -> returnListView.getItems().add(new SimpleObjectProperty<>()));

        HBox header = new HBox(titleNode, addButton);
        header.getStyleClass().add("paramHbox");
        getChildren().addAll(header, returnListView);
        updateView();
    }

    /**
     * A null list empties the table. Otherwise every id is wrapped in a fresh property and
     * replaces the existing rows, keeping order and duplicates.
     */
    public void setReturnIds(List<SubDeviceId> ids) {
        if (ids == null) {
            returnListView.getItems().clear();
            return;
        }
        returnListView.getItems()
                .setAll(ids.stream().map(SimpleObjectProperty<SubDeviceId>::new).collect(Collectors.toList()));
    }

    public List<SubDeviceId> getReturnIds() {
        // Rows with no selected device yield null entries in the returned list.
        return returnListView.getItems().stream().map(ObjectProperty::get).collect(Collectors.toList());
    }

    /**
     * Returns the live backing list, so changes made here appear in the table directly.
     */
    public ObservableList<ObjectProperty<SubDeviceId>> getItems() {
        return returnListView.getItems();
    }

    public void addRow() {
        returnListView.getItems().add(new SimpleObjectProperty<>());
        updateView();
    }

    public void clear() {
        returnListView.getItems().clear();
        updateView();
    }

    /**
     * Has no effect when the title is plain text.
     */
    public void setUsed(boolean used) {
        if (titleNode instanceof CheckBox) {
            ((CheckBox) titleNode).setSelected(used);
        }
    }

    public boolean isUsed() {
        if (titleNode instanceof CheckBox) {
            return ((CheckBox) titleNode).isSelected();
        }
        return true; // if not checkbox, default to enabled
    }

    /**
     * Height is 50 times (rows + 2); for example, 3 rows give 250. Min and max are bound to the
     * same value, so the table neither stretches nor shrinks. Binding again on later calls
     * replaces the earlier binding.
     */
    public void updateView() {
        returnListView.setFixedCellSize(50);
        returnListView.prefHeightProperty()
                .bind(returnListView.fixedCellSizeProperty().multiply(Bindings.size(returnListView.getItems()).add(2)));
        returnListView.minHeightProperty().bind(returnListView.prefHeightProperty());
        returnListView.maxHeightProperty().bind(returnListView.prefHeightProperty());
    }

}
