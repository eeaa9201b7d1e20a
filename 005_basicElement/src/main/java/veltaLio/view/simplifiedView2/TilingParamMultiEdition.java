/*
 * Table editor for tiling-loop nodes, one TilingParamEditionFields row per MosaicElem, which also
 * controls the mosaic sub-editors. It swaps its root between the table, a mosaic edit view, a
 * position pattern view and a multiple autofocus map view, and it hides the confirm and cancel
 * buttons while a sub-editor is open and shows them again on return. Focus map and pattern views
 * go to the parameter container instead. Sub-views and their controllers are made lazily, once,
 * and reused. refreshLocalData builds rows from each node's MosaicSummary; getLocalData builds new
 * nodes from the rows.
 */
package veltaLio.view.simplifiedView2;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.project.CurrentProject;

import com.galrolia.graph.GraphElem;
import com.galrolia.graph.javafx.impl.MultiGraphElemParamEditorTableView;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.lang.Pair;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.model.node.DimensionLoopNode2;

import controller.TabSelecterCtrl;
import controller.configuration.mda.MosaicDimensionCtrlI;
import controller.configuration.mda.MosaicFocusMapCtrl;
import controller.configuration.mda.PositionPatternCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;

import view.configuration.mda.MosaicElemEditView;
import view.configuration.mda.MosaicElemEditViewV1;
import view.configuration.mda.MultipleAutoFocusMapCtrl;
import view.configuration.mda.MultipleAutoFocusMapView;
import view.configuration.mda.PositionPatternView;
import view.configuration.mda.XyMoveStrategyView;

public class TilingParamMultiEdition extends MultiGraphElemParamEditorTableView<AcqNode, TilingParamEditionFields> implements MosaicDimensionCtrlI {

	private MosaicElemEditView editView;
	private TilingParamEditionFields editingParam;
	private PositionPatternCtrl patternCtrl;
	private PositionPatternView patternView;
	private MosaicFocusMapCtrl focusMapCtrl;
	private MultipleAutoFocusMapView<TilingParamEditionFields> multiFocusMapView;
	private MultipleAutoFocusMapCtrl<TilingParamEditionFields> multiFocusMapCtrl;

	/**
	 * Kept as fields so updateColumns can rebuild the table after the autofocus map view has used
	 * its columns.
	 */
	private TableColumn<TilingParamEditionFields, ?> activeCol;
	private TableColumn<TilingParamEditionFields, ?> nameCol;
	private TableColumn<TilingParamEditionFields, ?> coordCol;
	private TableColumn<TilingParamEditionFields, ?> modeCol;
	private TableColumn<TilingParamEditionFields, ?> overlapCol;
	
	private XyMoveStrategyView moveStrategy;

	public TilingParamMultiEdition(ExternalParameterViewContainer parameterContainer) {
		super(parameterContainer);
		this.getStyleClass().add("tilingParamMultiEdition");
		activeCol = addColumn("", TilingParamEditionFields::getActive, "textCol");
		nameCol = addColumn("Name", TilingParamEditionFields::getName, "textCol");
		coordCol = addColumn("Coordinates", TilingParamEditionFields::getCoordinatesField, "dataNumberCol");

		// The mode column exists only when continuous acquisition is available; elsewhere modeCol
		// stays null and every use checks it.
		if (Resources.getMicroscopeConfig().isContinuousAcquisitionAvailable())
			modeCol = addColumn("Mode", TilingParamEditionFields::getModeField, "dataNumberCol");

		overlapCol = addColumn("Overlap (%)", TilingParamEditionFields::getOverlapField, "dataNumberCol");
	}
	
	private XyMoveStrategyView getMoveStrategy() {
		if (moveStrategy == null) {
			moveStrategy = new XyMoveStrategyView();
		}
		return moveStrategy;
	}

	@Override
	protected void showTableView() {
		Button startBtn = new Button("Start");
		startBtn.getStyleClass().add("button-secondary");
		startBtn.setOnAction(e -> {
			// The autofocus map view and controller are built on the first press and reused
			// afterwards. It gets every column except the active switch, each marked visible, plus
			// a callback that restores the columns, the buttons and the table view.
			if (multiFocusMapCtrl == null || multiFocusMapView == null) {
				List<Pair<TableColumn<TilingParamEditionFields, ?>, Boolean>> columnsVisibilities = new ArrayList<>();
				columnsVisibilities.add(new Pair<>(nameCol, true));
				columnsVisibilities.add(new Pair<>(coordCol, true));
				if (modeCol != null)
					columnsVisibilities.add(new Pair<>(modeCol, true));
				columnsVisibilities.add(new Pair<>(overlapCol, true));
				multiFocusMapView = new MultipleAutoFocusMapView<>(getTableView().getColumns(), columnsVisibilities, getTableView(), () -> {
					updateColumns();
					setConfirmCancelVisibility(true);
					// Builds a fresh header and layout each time it is called, so returning from a
					// sub-editor always shows a new table root.
					showTableView();
				});
				multiFocusMapCtrl = new MultipleAutoFocusMapCtrl<>(multiFocusMapView, this);
				multiFocusMapView.setCtrl(multiFocusMapCtrl);
				multiFocusMapCtrl.setImageDisplayer(TabSelecterCtrl.getPreAcqImgDisplayer());
			}
			setConfirmCancelVisibility(false);
			multiFocusMapView.switchToParameterView();
			setRoot(multiFocusMapView);
		});
		HBox header = new HBox(new Text("Focus Map"), startBtn);
		header.getStyleClass().add("paramHbox");
		VBox tilingRoot = new VBox();
		tilingRoot.getChildren().add(header);
		
		if (Resources.getMicroscopeConfig().isXyMoveStratAvailable())
			tilingRoot.getChildren().add(getMoveStrategy());
		tilingRoot.getChildren().add(getTableView());
		tilingRoot.getStyleClass().add("veltaLioTilingContent");
		this.setRoot(tilingRoot);
	}

	private void updateColumns() {
		// Restores the constructor's column order: active, name, coordinates, mode if present,
		// overlap.
		getTableView().getColumns().clear();
		getTableView().getColumns().add(activeCol);
		getTableView().getColumns().add(nameCol);
		getTableView().getColumns().add(coordCol);
		if (modeCol != null)
			getTableView().getColumns().add(modeCol);
		getTableView().getColumns().add(overlapCol);
	}
	

	@Override
	public void refreshLocalData() {
		for(GraphElem<AcqNode> elem: getGraphElems()) {
			AcqNode data = elem.getData();
			// Elements whose data is not a tiling loop over a MosaicSummary get no new rows.
			if (data.getType() == VeltaLioNodeType.Tiling && data instanceof DimensionLoopNode2 && ((DimensionLoopNode2) data).getDimension() instanceof MosaicSummary) {
				MosaicSummary dimension = (MosaicSummary) ((DimensionLoopNode2) data).getDimension();
				List<TilingParamEditionFields> params = new ArrayList<>();
				for(MosaicElem mosaic : dimension.getMosaicElems()) {
					// Each row keeps this editor so its edit button can call startEdition.
					params.add(new TilingParamEditionFields(this, data.getName(),mosaic));
				}
				setItems(elem, params);
				// One move strategy view serves every element, so the last matching node's
				// strategy is the one shown.
				getMoveStrategy().setXyMoveStrategy(dimension.getMoveStrategy());
			}
		}
	}

	@Override
	public void onErrorStatusChange() {}

	@Override
	public Collection<Pair<GraphElem<AcqNode>, AcqNode>> getLocalData() {
		List<Pair<GraphElem<AcqNode>, AcqNode>> res = new ArrayList<>();
		for(GraphElem<AcqNode> elem: getGraphElems()) {
			List<TilingParamEditionFields> items = getItems(elem);
			List<MosaicElem> mosaics = new ArrayList<>();
			for(TilingParamEditionFields param : items) {
				// getData first writes the row's mode and overlap into its MosaicElem.
				mosaics.add(param.getData());
			}
			MosaicSummary summary = new MosaicSummary(null, mosaics, 0, true);
			summary.setMoveStrategy(getMoveStrategy().getXyMoveStrategy());
			DimensionLoopNode2 dimNode = new DimensionLoopNode2(VeltaLioNodeType.Tiling, summary);
			dimNode.setName(elem.getData().getName());
			res.add(new Pair<>(elem, dimNode));
		}
		return res;
	}

	@Override
	public AxisEditorParams getAxis() {
		// The mosaic edit view gets this axis set once, when it is created.
		return DeviceUtils.getDefaultAxis();
	}

	/**
	 * Records which row is being edited so confirmMosaicElemEdition knows where to store the
	 * result. Loading the row's data also writes its pending mode and overlap into the mosaic
	 * first.
	 */
	public void startEdition(TilingParamEditionFields tilingParamEditionFields) {
		editingParam = tilingParamEditionFields;
		MosaicElemEditView editViewLoc = getMosaicElemEdit();
		editViewLoc.setMosaicElem(tilingParamEditionFields.getData());
		setRoot(editViewLoc.getNode());
		setConfirmCancelVisibility(false);
	}

	/**
	 * Created once, with this editor as its controller and the default axis; later calls reuse it.
	 */
	private MosaicElemEditView getMosaicElemEdit(){
		if(editView==null) {
			editView = new MosaicElemEditViewV1();

			editView.setCtrl(this);
			editView.setAxis(getAxis());
		}
		return editView;
	}

	@Override
	public void confirmMosaicElemEdition(MosaicElem mosaicElem, boolean overwrite) {
		// Without a row being edited the result is dropped and only the table comes back;
		// otherwise the row takes the new mosaic and the project is marked modified.
		if (editingParam != null) {
			editingParam.setData(mosaicElem);
			CurrentProject.setModified(true);
		}
		showTableView();
		setConfirmCancelVisibility(true);
	}

	@Override
	public void cancelMosaicElemEdition() {
		showTableView();
		setConfirmCancelVisibility(true);
	}

	@Override
	public void clear() {
		// Sub-views are cleared only if they were ever created.
		super.clear();
		if (editView != null) {
			editView.clear();
		}
		if (multiFocusMapCtrl != null) {
			multiFocusMapCtrl.clear();
		}
	}

	/**
	 * Links the controller and the edit view's focus map creator both ways on first use.
	 */
	public MosaicFocusMapCtrl getFocusMapCtrl() {
		if (focusMapCtrl == null) {
			focusMapCtrl = new MosaicFocusMapCtrl(this, getMosaicElemEdit().getFocusMapCreator());
			getMosaicElemEdit().getFocusMapCreator().setCtrl(focusMapCtrl);
		}
		return focusMapCtrl;
	}

	@Override
	public void startFocusMapEdition(MosaicElem mosaicElem) {
		getFocusMapCtrl().startCalibration(mosaicElem);
		// The focus map creator opens in the parameter container, while the edit view stays as
		// root.
		displayInParameterView(getMosaicElemEdit().getFocusMapCreator());
	}

	@Override
	public void confirmFocusMap(MosaicElem mosaicElem) {
		MosaicElemEditView editViewLoc = getMosaicElemEdit();
		// Brings back the edit view loaded with the mosaic that now carries the focus map, still
		// with confirm and cancel hidden.
		editViewLoc.setMosaicElem(mosaicElem);
		setRoot(editViewLoc.getNode());
		setConfirmCancelVisibility(false);
	}

	@Override
	public void cancelFocusMapEdition() {
		// Brings back the edit view without reloading its mosaic.
		setRoot(getMosaicElemEdit().getNode());
	}

	public PositionPatternView getPositionPatternView() {
		if (patternView == null) {
			patternView = new PositionPatternView();
		}
		return patternView;
	}

	@Override
	public void startPatternEdition(MosaicElem mosaicElem) {
		PositionPatternView positionPatternView = getPositionPatternView();
		// The pattern controller is created once and reuses the same view.
		if(patternCtrl == null) {
			patternCtrl = new PositionPatternCtrl(positionPatternView, this);
			positionPatternView.setCtrl(patternCtrl);
		}
		// The callback shows the focus map creator in the parameter container once the pattern
		// step ends.
		patternCtrl.start(mosaicElem, () -> displayInParameterView(getMosaicElemEdit().getFocusMapCreator()));
		displayInParameterView(positionPatternView);
		positionPatternView.setBackBtnName(777);
	}
}
