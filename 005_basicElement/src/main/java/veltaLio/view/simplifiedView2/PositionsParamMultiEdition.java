/*
 * Table editor that lists the stored positions of one or more position-loop nodes, one
 * PositionsParamEditionFields row per PositionObj. refreshLocalData builds the rows from each
 * node's MultiPositionsSummary, and getLocalData builds a new DimensionLoopNode2 per element from
 * the rows' current positions. One move strategy view serves every element: refreshLocalData loads
 * it from each matching node in turn, so the last one wins, and getLocalData writes its value into
 * every new summary.
 */
package veltaLio.view.simplifiedView2;

import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.graph.GraphElem;
import com.galrolia.graph.javafx.impl.MultiGraphElemParamEditorTableView;
import com.galrolia.utils.lang.Pair;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.model.node.DimensionLoopNode2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.layout.VBox;

import main.application.Resources;

import view.configuration.mda.XyMoveStrategyView;

public class PositionsParamMultiEdition extends MultiGraphElemParamEditorTableView<AcqNode, PositionsParamEditionFields>  {

	private XyMoveStrategyView moveStrategy;
	
	public PositionsParamMultiEdition() {
		this.getStyleClass().add("tilingParamMultiEdition");

		// The switch and the group name columns have empty headers.
		addColumn("", PositionsParamEditionFields::getActive, "textCol");
		addColumn("Name", PositionsParamEditionFields::getName, "textCol");
		addColumn("", PositionsParamEditionFields::getGroupName, "textCol");
		addColumn("Coordinates", PositionsParamEditionFields::getCoordinates, "coordinatesColumn");

		addColumn("Move to", PositionsParamEditionFields::getGotoBtn, "gotoCol");
		addColumn("Get", PositionsParamEditionFields::getGetBtn, "gotoCol");
	}

	@Override
	protected void showTableView() {
		VBox positionsRoot = new VBox();

		// The move strategy view is shown only when the microscope config allows it, but
		// getLocalData still reads it, creating it lazily if needed.
		if (Resources.getMicroscopeConfig().isXyMoveStratAvailable())
			positionsRoot.getChildren().add(getMoveStrategy());
		positionsRoot.getChildren().add(getTableView());
		positionsRoot.getStyleClass().add("veltaLioTilingContent");
		this.setRoot(positionsRoot);
	}

	private XyMoveStrategyView getMoveStrategy() {
		if (moveStrategy == null) {
			moveStrategy = new XyMoveStrategyView();
		}
		return moveStrategy;
	}

	@Override
	public void onErrorStatusChange() {}

	@Override
	public Collection<Pair<GraphElem<AcqNode>, AcqNode>> getLocalData() {
		List<Pair<GraphElem<AcqNode>, AcqNode>> res = new ArrayList<>();
		for(GraphElem<AcqNode> elem: getGraphElems()) {
			// Rows keep the order in which refreshLocalData created them, so the new summary keeps
			// the original position order.
			List<PositionsParamEditionFields> items = getItems(elem);
			List<PositionObj> positions = new ArrayList<>();
			for(PositionsParamEditionFields param : items) {
				// getPosition returns the current object, which is the copy made by "Get" if that
				// button was used on the row.
				positions.add(param.getPosition());
			}
			MultiPositionsSummary summary = new MultiPositionsSummary(null, 0, positions, true);
			summary.setMoveStrategy(getMoveStrategy().getXyMoveStrategy());
			DimensionLoopNode2 dimNode = new DimensionLoopNode2(VeltaLioNodeType.Position, summary);
			// The new node keeps the name of the element's current data.
			dimNode.setName(elem.getData().getName());
			res.add(new Pair<>(elem, dimNode));
		}
		return res;
	}

	@Override
	public void refreshLocalData() {
		for(GraphElem<AcqNode> elem: getGraphElems()) {
			AcqNode data = elem.getData();
			// Elements whose data is not a position loop over a MultiPositionsSummary get no new
			// rows.
			if (data.getType() == VeltaLioNodeType.Position && data instanceof DimensionLoopNode2 && ((DimensionLoopNode2) data).getDimension() instanceof MultiPositionsSummary) {
				MultiPositionsSummary dimension = (MultiPositionsSummary) ((DimensionLoopNode2) data).getDimension();
				List<PositionsParamEditionFields> params = new ArrayList<>();
				for(PositionObj position : dimension.getPositions()) {
					// Every row of a node shows the node's name and uses the node's axes for its
					// coordinates text.
					params.add(new PositionsParamEditionFields(data.getName(), position, dimension.getAxis()));
				}
				setItems(elem, params);
				getMoveStrategy().setXyMoveStrategy(dimension.getMoveStrategy());
			}
		}
	}

}
