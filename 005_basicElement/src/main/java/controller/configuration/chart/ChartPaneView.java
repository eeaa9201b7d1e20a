/*
 * Grid pane that lays out chart nodes from ChartGenerator objects and owns a settings button that
 * opens a ChartSpecialFilter dialog. Each added generator is mapped to the node placed in the
 * grid, either its chart alone or the chart stacked over its preview, and emptyProperty follows
 * whether that map has entries. Filter changes are forwarded to the ChartPaneCtrl, so setCtrl must
 * be called before the user toggles any filter option.
 */
package controller.configuration.chart;

import basicElement.fxElement.MyStage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import utils.Utilities;

import view.postAcquisition.mda.ChartSpecialFilter;

public class ChartPaneView extends GridPane {

	private ChartSpecialFilter chartFilter = new ChartSpecialFilter();
	private MyStage dialog;
	private Button openDialog;
	private Map<ChartGenerator, Node> map = new HashMap<>();
	private ChartPaneCtrl ctrl;

	/**
	 * Starts true because no chart has been added; it is refreshed after each add and remove.
	 */
	private BooleanProperty empty = new SimpleBooleanProperty(true);

	public ChartPaneView() {
		openDialog = new Button("", new FontIcon(Material.SETTINGS));
		openDialog.getStyleClass().add("openFilterDialog");
		openDialog.setOnAction(event -> {
			// The dialog is built on the first click and reused, so the filter keeps its state
			// across openings.
			if (dialog == null) {
				dialog = new MyStage(chartFilter, true);
				dialog.setWidth(400);
				dialog.setHeight(300);
			}

			chartFilter.applyCss();
			dialog.show();
		});
		chartFilter.elapsedTimeUsedProperty()
				.addListener((ChangeListener<Object>) (obs, ov, nv) -> ctrl.updateXIndexAdjuster());

		// One listener is shared by all four split options, so toggling any of them asks the
		// controller to recompute the split.
		ChangeListener<? super Boolean> updateSplitByDimensionlistener = (obs, ov,
				nv) -> ctrl.updateSplitByDimension();

		chartFilter.splitByTimeProperty().addListener(updateSplitByDimensionlistener);
		chartFilter.splitByPositionsProperty().addListener(updateSplitByDimensionlistener);
		chartFilter.splitByFocusProperty().addListener(updateSplitByDimensionlistener);
		chartFilter.splitByChannelProperty().addListener(updateSplitByDimensionlistener);
	}

	public void addChart(ChartGenerator chartGenerator) {
		// All grid changes are made inside the Runnable passed to Utilities.runSafeAndWaitEnd.
		Utilities.runSafeAndWaitEnd(() -> {
			Node node;
			if (chartGenerator.showPreview() && chartGenerator.getPreview() != null) {
				node = new VBox(chartGenerator.getChartNode(), chartGenerator.getPreview());
				// Moving the preview by hand turns off the controller's auto-update; the
				// controller is looked up when the move happens, so a preview added before setCtrl
				// still works once it is set.
				Runnable manualMoveListener = () -> {

					ChartPaneCtrl ctrl2 = getCtrl();
					if (ctrl2 != null) {
						ctrl2.autoUpdateProperty().set(false);
					}

				};
				chartGenerator.getPreview().addManualMoveListener(manualMoveListener);
			} else {
				node = chartGenerator.getChartNode();
			}
			// Keying by generator lets removeChart find the exact node that was added, including
			// the wrapping VBox.
			map.put(chartGenerator, node);
			add(node, chartGenerator.getColumnIndex(), chartGenerator.getRowIndex(), chartGenerator.getColumnSpan(),
					chartGenerator.getRowSpan());

			GridPane.setVgrow(node, chartGenerator.getvPriority());
			GridPane.setHgrow(node, chartGenerator.gethPriority());

			updateGridConstraints();

			empty.set(map.isEmpty());

		});

	}

	private void updateGridConstraints() {

		getColumnConstraints().clear();
		getRowConstraints().clear();

		int rowMax = 0;
		int columnMax = 0;
		boolean first = true;

		Priority hgrow = null;
		boolean hgrowEqual = true;

		Priority vgrow = null;
		boolean vgrowEqual = true;

		// Scans every child for the largest row and column index and for whether all children
		// share one horizontal and one vertical grow priority; the first child sets the reference
		// values.
		for (Node child : getChildren()) {

			Integer rowIndex = GridPane.getRowIndex(child);
			Integer columnIndex = GridPane.getColumnIndex(child);
			if (rowIndex != null) {
				rowMax = Math.max(rowMax, rowIndex);
			}
			if (columnIndex != null) {
				columnMax = Math.max(columnMax, columnIndex);
			}

			if (first) {
				hgrow = GridPane.getHgrow(child);
			} else if (hgrow != GridPane.getHgrow(child)) {
				hgrowEqual = false;
			}

			if (first) {
				vgrow = GridPane.getVgrow(child);
				first = false;
				// The first child only records the references, so comparison starts with the
				// second child.
				continue;
			}
			if (vgrow != GridPane.getVgrow(child)) {
				vgrowEqual = false;
			}

		}

		// uniform percentage constraints only when all children grow the same way
		if (hgrowEqual && vgrowEqual) {

			for (int i = 0; i < rowMax; i++) {
				RowConstraints constraint = new RowConstraints();
				// Integer division: with rowMax 2 each constraint gets 100 / 3 = 33 percent; one
				// constraint is added per index below rowMax.
				constraint.setPercentHeight(100 / (rowMax + 1));
				getRowConstraints().add(constraint);
			}
			for (int i = 0; i < columnMax; i++) {
				ColumnConstraints constraint = new ColumnConstraints();
				constraint.setPercentWidth(100 / (columnMax + 1));
				getColumnConstraints().add(constraint);
			}
		}

	}

	public void removeChart(ChartGenerator chartGenerator) {
		// Unknown generators are ignored; the empty flag is refreshed either way.
		Node node = map.remove(chartGenerator);
		if (node != null) {
			getChildren().remove(node);
		}

		empty.set(map.isEmpty());
	}

	/**
	 * Read-only view over the live map.
	 */
	public Map<ChartGenerator, Node> getCharts() {
		return Collections.unmodifiableMap(map);
	}

	public BooleanProperty emptyProperty() {
		return empty;
	}

	public ChartPaneCtrl getCtrl() {
		return ctrl;
	}

	public void setCtrl(ChartPaneCtrl ctrl) {
		this.ctrl = ctrl;
	}

	public ChartSpecialFilter getChartFilter() {
		return chartFilter;
	}

	public Button getOpenDialog() {
		return openDialog;
	}

}
