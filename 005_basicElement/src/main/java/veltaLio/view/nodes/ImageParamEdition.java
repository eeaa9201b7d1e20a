/*
 * Edits the parameters of an image acquisition node: name, checked cameras, exposure, sequence
 * index expression and a table of specific indexes. The constructor builds the widgets and then
 * loads the node data into them. refreshLocalData copies an ImageNode's values into the fields,
 * and getLocalData builds a new ImageNode from whatever the fields hold. In simplified mode the
 * name row and the index table are not shown, but both are still filled and read back, so their
 * values pass through unchanged.
 */
package veltaLio.view.nodes;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.graph.Cell;
import com.galrolia.graph.SingleGraphElemParamEditorViewImpl;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.TableColumnRemoveItem;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.ImageNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.controlsfx.control.CheckComboBox;

import view.displaySettings.OtherSettings;

public class ImageParamEdition extends SingleGraphElemParamEditorViewImpl<AcqNode> {

    private TextField nameField = new TextField();
    private CheckComboBox<Camera> cameraField = new CheckComboBox<>();
    private SpinnerDoubleConverter exposureField = new SpinnerDoubleConverter(0., Double.MAX_VALUE, 0., 1.,
            null, OtherSettings.timeUnitProperty());
    /**
     * Starts as the text 0 and holds an expression string rather than a number; it is copied as
     * text into the node's sequence index expression.
     */
    private TextField sequenceIdxField = new TextField("0");
    private InscTableView<SpecificImageIndexView> indexesTableView;

    public ImageParamEdition(Cell<AcqNode, Void> cell, boolean simplified) {
        super(cell);

        // The camera choices are taken once, from the cameras visible at construction time; a
        // camera that becomes visible later is not listed in this editor.
        cameraField.getItems().setAll(AllDevices.getCameraManager().getVisibleCameras());

        indexesTableView = new InscTableView<>();

        // TYPE COL
        TableColumn<SpecificImageIndexView, ComboBox<IndexType>> indexTypeCol = new TableColumn<>("Type");
        indexTypeCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getIndexTypeCb()));
        indexTypeCol.getStyleClass().add("dataNumberCol");
        indexTypeCol.setSortable(false); // to avoid display column arrow

        // VALUE COL
        TableColumn<SpecificImageIndexView, TextField> indexValueCol = new TableColumn<>("Value");
        indexValueCol.setCellValueFactory(cellData -> new SimpleObjectProperty<>(cellData.getValue().getIndexValueField()));
        indexValueCol.getStyleClass().add("dataNumberCol");
        indexValueCol.setSortable(false); // to avoid display column arrow

        indexesTableView.getColumns().add(indexTypeCol);
        indexesTableView.getColumns().add(indexValueCol);
        indexesTableView.getColumns().add(new TableColumnRemoveItem());

        // button to add index
        Button addIndexBtn = new Button("Add");
        addIndexBtn.getStyleClass().add("button-secondary");
        addIndexBtn.setOnAction(e -> {
            // A new row defaults to the time index with value 0; the table's own item list is
            // passed so the row's remove button can take it out of the table.
            indexesTableView.getItems().add(new SpecificImageIndexView(IndexType.time, "0", indexesTableView.getItems()));
        });

        GridPane grid = new GridPane();
        grid.getStyleClass().add("paramGrid");
        // Rows are numbered as they are added: when not simplified, Name is row 0, Camera 1,
        // Exposure 2 and Sequence Index 3; when simplified, Camera starts at row 0.
        int rowIdx = 0;
        if (!simplified) {
            grid.add(new Text("Name"), 0, rowIdx);
            grid.add(nameField, 1, rowIdx);
            rowIdx++;
        }
        grid.add(new Text("Camera"), 0, rowIdx);
        grid.add(cameraField, 1, rowIdx);
        rowIdx++;
        grid.add(new Text("Exposure"), 0, rowIdx);
        grid.add(exposureField, 1, rowIdx);
        rowIdx++;
        grid.add(new Text("Sequence Index"), 0, rowIdx);
        grid.add(sequenceIdxField, 1, rowIdx);
        rowIdx++;

        VBox root = new VBox();
        root.getStyleClass().add("imageParamEdition");
        root.getChildren().addAll(grid);
        if (!simplified) {
            HBox specificIndexHeader = new HBox(new Text("Specific Indexes"), addIndexBtn);
            specificIndexHeader.getStyleClass().add("paramPane");

            root.getChildren().addAll(specificIndexHeader, indexesTableView);
        }
        setRoot(root);

        // Called last so that every field and the table exist before the cell's current data is
        // loaded into them.
        onDataChanged(cell);
    }

    public void refreshLocalData() {
        AcqNode node = getGraphElem().getData();
        // Only an ImageNode is loaded; any other node type leaves every field as it was.
        if (node instanceof ImageNode imageNode) {
            nameField.setText(node.getName());
            List<String> cameras = imageNode.getCamera();
            // Previous checks are cleared, then only the node's cameras are checked.
            cameraField.getCheckModel().clearChecks();
            for (String camera : cameras) {
                // Stored names are turned back into Camera objects through the camera manager,
                // since the combo holds Camera items, not names.
                cameraField.getCheckModel().check(AllDevices.getCameraManager().getCamera(camera));
            }
            exposureField.setValue(imageNode.getExposure());

            Map<IndexType, String> imageIndex = imageNode.getImageIndex();
            // Existing table items are cleared, then one row is added per specific index.
            indexesTableView.getItems().clear();
            for (Map.Entry<IndexType, String> entry : imageIndex.entrySet()) {
                indexesTableView.getItems().add(new SpecificImageIndexView(entry.getKey(), entry.getValue(), indexesTableView.getItems()));
            }
            sequenceIdxField.setText(imageNode.getSequenceIdxExp());
        }
    }

    @Override
    public AcqNode getLocalData() {
        // A new node is built on each call from the current field contents; the cell's data is not
        // changed here.
        ImageNode imageNode = new ImageNode();
        imageNode.setName(nameField.getText());
        List<String> cameraNames = new ArrayList<>();
        for (Camera camera : cameraField.getCheckModel().getCheckedItems()) {
            cameraNames.add(camera.getCameraName());
        }
        imageNode.setExposure(exposureField.getValue());
        imageNode.setCamera(cameraNames);
        Map<IndexType, String> imageIndex = new HashMap<>();
        for (SpecificImageIndexView item : indexesTableView.getItems()) {
            // A HashMap keeps one value per index type, so if two rows share a type the later row
            // wins: rows time=2 then time=5 store time as 5.
            imageIndex.put(item.getIndexType(), item.getIndexValue());
        }
        imageNode.setImageIndex(imageIndex);
        imageNode.setSequenceIdxExp(sequenceIdxField.getText());
        return imageNode;
    }

}
