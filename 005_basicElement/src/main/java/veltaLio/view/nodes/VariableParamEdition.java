/*
 * Edits the variable list of one graph cell as a table with one row per name and expression pair.
 * refreshLocalData rebuilds the rows from the cell's VariableDeclNode. The Add and Remove All
 * buttons change the rows directly, and getLocalData turns the current rows, in table order, into
 * a new VariableDeclNode. Each row owns its text fields and remove button, and the columns display
 * those controls in place.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.Cell;
import com.galrolia.graph.SingleGraphElemParamEditorViewImpl;
import com.galrolia.utils.fx.widgets.InscTableView;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VariableDeclNode;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utils.Utilities;

public class VariableParamEdition extends SingleGraphElemParamEditorViewImpl<AcqNode> {
    /**
     * Each row is created with this table's item list, and the order of these items is the order
     * getLocalData writes back.
     */
    private InscTableView<VariableAndValueView> tableview = new InscTableView<>();

    public VariableParamEdition(Cell<AcqNode, Void> cell) {
        super(cell);

        Button addBtn = new Button("Add");
        // A row built from null starts with no stored variable, but like the rows from
        // refreshLocalData it receives the live item list.
        addBtn.setOnAction(e->tableview.getItems().add(new VariableAndValueView(null, tableview.getItems())));

        Button removeAllBtn = new Button("Remove All");
        removeAllBtn.setOnAction(e->tableview.getItems().clear());

        addBtn.getStyleClass().add("button-secondary");
        removeAllBtn.getStyleClass().add("button-secondary");

        TableColumn<VariableAndValueView, TextField> varNameCol = new TableColumn<>("Variable Name");
        // The row's own TextField is wrapped in a property, so the cell shows the control itself.
        // Sorting is off in every column so the displayed order stays the variable order.
        varNameCol.setCellValueFactory(c->new SimpleObjectProperty<>(c.getValue().getVarNameField()));
        varNameCol.getStyleClass().add("textCol");
        varNameCol.setSortable(false);
        tableview.getColumns().add(varNameCol);

        TableColumn<VariableAndValueView, TextField> expressionCol = new TableColumn<>("Expression");
        expressionCol.setCellValueFactory(c->new SimpleObjectProperty<>(c.getValue().getExpressionField()));
        expressionCol.getStyleClass().add("dataSelectCol");
        expressionCol.setSortable(false);
        tableview.getColumns().add(expressionCol);

        TableColumn<VariableAndValueView, Button> removeCol = new TableColumn<>("");
        removeCol.setCellValueFactory(c->new SimpleObjectProperty<Button>(c.getValue().getRemoveBtn()));
        removeCol.getStyleClass().add("removeCol");
        removeCol.setSortable(false);
        tableview.getColumns().add(removeCol);

        VBox root = new VBox();
        root.getChildren().add(new HBox(addBtn, Utilities.generateHSpacer(), removeAllBtn));
        root.getChildren().add(tableview);

        setRoot(root);

        // Runs last, once the table and layout exist, to load the cell's current data.
        onDataChanged(cell);
    }

    @Override
    public void refreshLocalData() {
        AcqNode node = getGraphElem().getData();
        // Data of any other type leaves the table as it was. Clearing first keeps a repeated
        // refresh from duplicating rows, so two variables refreshed twice still give two rows.
        if (node instanceof VariableDeclNode) {
            tableview.getItems().clear();
            for (VariableDeclNode.VariableAndValue var : ((VariableDeclNode) node).getVariables()) {
                tableview.getItems().add(new VariableAndValueView(var, tableview.getItems()));
            }
        }
    }

    @Override
    public AcqNode getLocalData() {
        List<VariableDeclNode.VariableAndValue> variables = new ArrayList<>();
        for (VariableAndValueView item : tableview.getItems()) {
            variables.add(item.getVariableAndValue());
        }
        // The node is always new, and an empty table yields a node with an empty variable list.
        return new VariableDeclNode(null, variables);
    }
}
