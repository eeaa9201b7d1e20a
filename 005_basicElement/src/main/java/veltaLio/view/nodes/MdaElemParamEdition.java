/*
 * Serves as the shared base for editors whose body is an MDA pane controller built by a supplied
 * factory. The constructor registers the editor with its cell, adds an optional name row, then
 * adds the controller's view, and finally loads the cell data. The controller's validation
 * triggers confirmLocalData, and clear resets both the editor state and the controller.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.Cell;
import com.galrolia.graph.GraphElem;
import com.galrolia.graph.SingleGraphElemParamEditorView;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;

import controller.TabSelecterCtrl;
import controller.configuration.mda.MdaPaneCtrl;

import java.util.function.Supplier;

import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public abstract class MdaElemParamEdition<T> extends VBox implements SingleGraphElemParamEditorView<AcqNode> {

    private Runnable onConfirmation;
    private Runnable onCancellation;

    private Cell<AcqNode, Void> cell;
    protected TextField nameField = new TextField();
    protected MdaPaneCtrl<T> ctrl;
    protected VeltaLioNodeType type;

    public MdaElemParamEdition(Cell<AcqNode, Void> cell, VeltaLioNodeType type, Supplier<MdaPaneCtrl<T>> ctrlFactory, boolean simplified) {
        this.type = type;
        this.cell = cell;
        // The editor registers itself as a view of the cell before it loads the cell's data at the
        // end of the constructor.
        this.cell.addView(this);

        if (!simplified) {
            HBox namePane = new HBox(new Text("Name"), nameField);
            namePane.getStyleClass().add("paramPane");
            getChildren().add(namePane);
        }

        // A null factory is allowed and leaves ctrl null; every later use of ctrl here checks for
        // that, and the editor then shows at most the name row.
        this.ctrl = ctrlFactory != null ? ctrlFactory.get() : null;
        if (this.ctrl != null) {
            this.ctrl.setOnValidation(e -> confirmLocalData());
            this.ctrl.setImageDisplayer(TabSelecterCtrl.getPreAcqImgDisplayer());
            getChildren().add(this.ctrl.getView().getRoot());
        }

        getStyleClass().add("acqCellParamEdition");

        onDataChanged(cell);
    }

    @Override
    public Node getNode() {
        return this;
    }

    public GraphElem<AcqNode> getGraphElem() {
        return cell;
    }

    public void onLayoutChanged() {

    }

    //
    // EVENTS
    //
    @Override
    public void clear() {
        SingleGraphElemParamEditorView.super.clear();
        if (ctrl != null) {
            ctrl.clear();
        }
    }

    //
    // GETTERS
    //
    public Runnable getOnConfirmation() {
        return onConfirmation;
    }

    public Runnable getOnCancellation() {
        return onCancellation;
    }

    //
    // SETTERS
    //
    @Override
    public void setOnConfirmation(Runnable onConfirmation) {
        // Only stored here; the getters hand these callbacks back to whoever runs them.
        this.onConfirmation = onConfirmation;
    }

    @Override
    public void setOnCancellation(Runnable onCancellation) {
        this.onCancellation = onCancellation;
    }

}
