/*
 * Stacks the graph view above a scrollable editor for the selected cell's content. Both children
 * share one CellContentView, so selecting a cell in the graph fills the editor below. Edit mode,
 * the device field map and device field setup are all passed on to these children.
 */
package fenneVio.prototype.graph;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;

import java.util.Map;

import javafx.css.PseudoClass;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import fenneVio.cells.CellContentView;

public class FenneVioAndEditView extends VBox {

    private FenneVioView graphView;

    private CellContentView cellContentView;

    public FenneVioAndEditView() {
        getStyleClass().add("fenneVioAndEdit");

        this.cellContentView = new CellContentView();
        this.graphView = new FenneVioView(cellContentView);
        // The graph takes all spare vertical height, and the scroll pane below stays at its
        // preferred height.
        VBox.setVgrow(graphView, Priority.ALWAYS);
        getStyleClass().add("fenneVioAndEdit");

        getChildren().add(graphView);

        ScrollPane cellEditionScrollPane = new ScrollPane(cellContentView);
        // Fitting to width lets the editor follow the panel width, so only vertical scrolling
        // remains.
        cellEditionScrollPane.setFitToWidth(true);
        cellEditionScrollPane.getStyleClass().add("cellEditScrollPane");

        getChildren().add(cellEditionScrollPane);
    }

    public void setEditMode(boolean editMode) {
        graphView.setEditMode(editMode);
        cellContentView.setEditMode(editMode);
        // Also toggles an :editMode pseudo-class on the whole panel, so stylesheets can restyle it
        // in edit mode.
        pseudoClassStateChanged(PseudoClass.getPseudoClass("editMode"), editMode);
    }

    public FenneVioView getGraphView() {
        return graphView;
    }

    public Map<SubDeviceId, DeviceField<?>> getDeviceFields() {
        return cellContentView.getDeviceFields();
    }

    public void initDeviceFields() {
        cellContentView.initDeviceFields();
    }
}
