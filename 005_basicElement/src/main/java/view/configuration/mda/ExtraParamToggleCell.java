/*
 * Shows a "+" or "-" button in a row-expander column, and clicking it toggles expansion of the row
 * at this cell's index. While the row item's extra parameter node has no children, the button is
 * disabled and therefore hidden. Whenever it becomes disabled, the item's expanded state is forced
 * to false so that a row with nothing to show collapses.
 */
package view.configuration.mda;

import com.galrolia.utils.fx.widgets.InscButton;

import javafx.beans.binding.Bindings;
import javafx.scene.control.TableCell;

import org.controlsfx.control.table.TableRowExpanderColumn;

/**
 * Implementation of {@link TableCell} which allows to expand a table column and display an additional ui element inside the row.
 * @param <T> the type of item displayed in the {@link TableCell}.
 */
public class ExtraParamToggleCell<T extends PresetChannelNode> extends TableCell<T, Boolean> {

    private InscButton button = new InscButton();

    public ExtraParamToggleCell(TableRowExpanderColumn<T> column) {
        // The index is read at click time, so the action follows whichever row the reused cell
        // currently shows.
        button.setOnAction(event -> column.toggleExpanded(getIndex()));
        button.getStyleClass().addAll("button-secondary", "tableRowExpandButton");
        button.disabledProperty().addListener((observable, oldValue, newValue) -> {
            // Only acts when the cell is attached to a row that holds an item.
            if (newValue && getTableRow()!=null && getTableRow().getItem()!=null) {
                T item = getTableRow().getItem();
                if (item.getExtraParamNode().getChildrenUnmodifiable().isEmpty()) {
                    column.getExpandedProperty(item).set(false);
                }
            }
        });
        button.visibleProperty().bind(button.disabledProperty().not());
    }

    @Override
    protected void updateItem(Boolean expanded, boolean empty) {
        super.updateItem(expanded, empty);

        if (expanded!=null && !empty) {
           if(getTableRow()!=null && getTableRow().getItem()!=null) {
               button.setText(expanded ? "-" : "+");
               T item = getTableRow().getItem();
               // Rebinding on each update replaces the binding to the previous item's children
               // when the cell is reused for another row.
               button.disableProperty().bind(Bindings.size(item.getExtraParamNode().getChildrenUnmodifiable()).isEqualTo(0));
               setGraphic(button);
           }
        } else {
            // Empty or null cells show no button.
            setGraphic(null);
        }
    }
}
