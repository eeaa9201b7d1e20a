/*
 * Wraps a graph cell in a container view whose inner content is chosen from the node's type, and
 * opens a separate stage for editing the cell's parameters. The constructor builds the first
 * content through onDataChanged, which replaces the whole inner view each time it runs.
 * startParamEdition is started from outside, by a double click in VeltaLioGraphView.
 */
package veltaLio.view;

import com.galrolia.graph.Cell;
import com.galrolia.graph.GraphElem;
import com.galrolia.graph.javafx.impl.GraphCellContainerView;
import com.galrolia.graph.javafx.impl.GraphCellParamView;
import com.galrolia.graph.javafx.impl.GraphView;
import com.galrolia.utils.fx.undecorator2.InscStage;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.AcquisitionModifierNode;
import veltaLio.model.node.DimensionLoopNode2;
import veltaLio.model.node.FrapNode;
import veltaLio.model.node.IfNode;
import veltaLio.view.nodes.AcqCellParamEditContainer;
import veltaLio.view.nodes.AcqCellParamEditContainerGroup;
import veltaLio.view.nodes.AcquisitionEndView;
import veltaLio.view.nodes.AcquisitionStartView;
import veltaLio.view.nodes.ConditionNodeView;
import veltaLio.view.nodes.DataProcView;
import veltaLio.view.nodes.DimensionNodeView;
import veltaLio.view.nodes.DimensionNodeViewParamAutofocus;
import veltaLio.view.nodes.DimensionNodeViewParamChannel;
import veltaLio.view.nodes.DimensionNodeViewParamFocus;
import veltaLio.view.nodes.DimensionNodeViewParamFrap;
import veltaLio.view.nodes.DimensionNodeViewParamPosition;
import veltaLio.view.nodes.DimensionNodeViewParamTiling;
import veltaLio.view.nodes.DimensionNodeViewParamTime;
import veltaLio.view.nodes.ImageNodeAndRawProcView;
import veltaLio.view.nodes.ImageNodeView;
import veltaLio.view.nodes.MdaNodeView;

import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import utils.Utilities;

public class VeltaLioCellView extends GraphCellContainerView<AcqNode, Void> {
    public VeltaLioCellView(GraphView<AcqNode, Void> graphView, Cell<AcqNode, Void> cell) {
        super(graphView, cell);
        // Builds the initial content from the cell's current data.
        onDataChanged(cell);
    }

    @Override
    public void onDataChanged(GraphElem<AcqNode> elem) {
        // The elem argument is not read; the data always comes from this view's own cell.
        AcqNode data = getCell().getData();
        GraphCellParamView dataView = null;
        // With no data, setDataView receives null.
        if (data != null) {
            // Each cast assumes the node class matches its type; for example, a Condition node
            // must be an IfNode. A mismatch throws ClassCastException here.
            switch (data.getType()) {
                case Condition:
                    dataView = new ConditionNodeView((IfNode) data);
                    break;
                case DataProcessor:
                    dataView = new DataProcView(data.getName());
                    break;
                case Image:
                    dataView = new ImageNodeView(data.getName());
                    break;
                case ImageAndRawData:
                    dataView = new ImageNodeAndRawProcView(data.getName());
                    break;
                case AcquisitionStart:
                    dataView = new AcquisitionStartView();
                    break;
                case AcquisitionEnd:
                    dataView = new AcquisitionEndView();
                    break;
                // The five loop dimensions share DimensionNodeView and differ only in their
                // parameter adapter; ZStack uses the Focus adapter.
                case Time:
                    dataView = new DimensionNodeView(new DimensionNodeViewParamTime((DimensionLoopNode2) data));
                    break;
                case Channel:
                    dataView = new DimensionNodeView(new DimensionNodeViewParamChannel((DimensionLoopNode2) data));
                    break;
                case Position:
                    dataView = new DimensionNodeView(new DimensionNodeViewParamPosition((DimensionLoopNode2) data));
                    break;
                case Tiling:
                    dataView = new DimensionNodeView(new DimensionNodeViewParamTiling((DimensionLoopNode2) data));
                    break;
                case ZStack:
                    dataView = new DimensionNodeView(new DimensionNodeViewParamFocus((DimensionLoopNode2) data));
                    break;
                // Autofocus and FRAP reuse the same view, with adapters over
                // AcquisitionModifierNode and FrapNode instead of DimensionLoopNode2.
                case Autofocus:
                    dataView = new DimensionNodeView(new DimensionNodeViewParamAutofocus((AcquisitionModifierNode) data));
                    break;
                case FRAP:
                    dataView = new DimensionNodeView(new DimensionNodeViewParamFrap((FrapNode) data));
                    break;
                case MDA:
                    dataView = new MdaNodeView(data);
                    break;
                // Types with no dedicated view, such as Variable, show only their type name.
                default:
                    dataView = new DefaultNodeView(data.getType());
                    break;

            }
        }
        setDataView(dataView);
    }

    public void startParamEdition() {
        AcqCellParamEditContainer container = new AcqCellParamEditContainerGroup(getCell(), false);
        // Nothing opens when the cell has no editable data.
        if (container.hasDataAvailable()) {
            StackPane root = new StackPane(container.getNode());

            Stage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);

            // Confirmation and cancellation share this one handler, so both paths close the stage
            // and clear the container.
            Runnable r = () -> {
                stage.close();
                container.clear(); //release connection with views independent of the edited cell
            };

            container.setOnConfirmation(r);
            container.setOnCancellation(r);
            root.getStyleClass().add("acqCellParamEditionRoot");

            // A pref size of zero, or the negative computed-size sentinel, leaves that dimension
            // of the stage as it is.
            if (root.getPrefWidth() > 0) {
                stage.setWidth(root.getPrefWidth());
            }
            if (root.getPrefHeight() > 0) {
                stage.setHeight(root.getPrefHeight());
            }
            stage.show();
            stage.centerOnScreen();
        }
    }
}
