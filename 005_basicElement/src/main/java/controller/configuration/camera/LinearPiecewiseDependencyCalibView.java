/*
 * Shows a piecewise calibration as a chart: x is the interpolator value, y is a target value, and
 * there is one dataset per target. Add and Clear buttons sit beside the chart. A left click calls
 * ctrl.testCalibration at the clicked x. A right click toggles a context menu whose Remove item
 * maps the click to a point index and calls ctrl.removeState. updatePreview, driven by the
 * controller, rebuilds the datasets and hides the chart when there are no points. Every action
 * goes through ctrl, so setCtrl must be called before the user interacts.
 */
package controller.configuration.camera;

import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.fxElement.chart.chartfxlib.ChartDataLinePlugin;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.AxisMode;
import de.gsi.chart.axes.spi.DefaultNumericAxis;
import de.gsi.chart.plugins.Zoomer;
import de.gsi.dataset.DataSet2D;
import de.gsi.dataset.spi.DoubleDataSet;

import java.util.Collection;
import java.util.List;

import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import main.application.MainWindow;

public class LinearPiecewiseDependencyCalibView extends DependencyCalibView {

	private de.gsi.chart.XYChart preview;
	private ContextMenu contextMenu;
	private LinearPiecewiseDependencyCalibCtrl ctrl;
	/**
	 * Holds the x of the right click, because the Remove action runs later, after the menu is
	 * shown.
	 */
	private double ctxMenuMouseX;

	private static final String[] COLORS = new String[]{"#00AEC7","#FA681E","#20D5BE","#ededed","#e96a6a","#8b46ea"};
	
	public LinearPiecewiseDependencyCalibView(CalibrationManager<ParamGenerator2> calibManager) {
		super(calibManager, true);
	}

	@Override
	protected Node getParamsPane() {
		
		preview = new XYChart(createAxis(),createAxis());
		preview.setLegendVisible(false);
		preview.getPlugins().add(new Zoomer(AxisMode.XY));
		preview.getCanvas().setCursor(Cursor.HAND);
		preview.getCanvas().setOnMouseClicked(e->{
			if (e.getButton() == MouseButton.PRIMARY) {
				// getValueForDisplay converts the pixel position to an axis value, which becomes
				// the interpolator value to test.
				double interpolatorValue = preview.getXAxis().getValueForDisplay(e.getX());
				ctrl.testCalibration(interpolatorValue);
			}
		});
		final ChartDataLinePlugin chartDataLinePlugin = new ChartDataLinePlugin();
		
		preview.getPlugins().add(chartDataLinePlugin);
		
		
		Canvas contextRoot = preview.getCanvas();
		contextRoot.setOnContextMenuRequested(e -> {
			ctxMenuMouseX = e.getX();
			// The menu is built once and reused; its action reads ctxMenuMouseX, so it always uses
			// the latest right click.
			if(contextMenu==null) {
				MenuItem menuItem = new MenuItem("Remove");
				menuItem.setOnAction(ev->{
					double xReal = preview.getXAxis().getValueForDisplay(ctxMenuMouseX);
					// Every dataset shares the same x values in preset order, so the index found
					// in the first dataset is also the index in the controller's list.
					int xIndex = ((DataSet2D) preview.getDatasets().get(0)).getXIndex(xReal);
					ctrl.removeState(xIndex);
				});
				contextMenu = new ContextMenu(menuItem);
			}
			// A second right click while the menu is open closes it instead of reopening it.
			if(contextMenu.isShowing())
				contextMenu.hide();
			else
				contextMenu.show(contextRoot, e.getScreenX(), e.getScreenY());
		});
		
		HBox.setHgrow(preview, Priority.ALWAYS);
		Button addBtn = new Button("Add");
		addBtn.getStyleClass().add("button-primary");
		addBtn.setOnAction(e->{
			ctrl.addCurrentState();
		});
		Button clearBtn = new Button("Clear");
		clearBtn.getStyleClass().add("button-secondary");
		clearBtn.setOnAction(e->{
			// The states are cleared only from the confirm callback; the other two callbacks are
			// null.
			YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), I18N.get(158), ()->ctrl.clearAllStates(), null, null);
		});
		HBox hBox = new HBox(preview, new VBox(addBtn, clearBtn));
		hBox.getStyleClass().add("linearPiecewiseParameters");
		
		return hBox;
	}
	
	public DefaultNumericAxis createAxis() {
		DefaultNumericAxis axis = new DefaultNumericAxis(""); //TODO <= device name et unit
		axis.setUnit(null);
		return axis;
	}
	
	public void updatePreview(SubDeviceId interpolatorId, Collection<SubDeviceId> targets, List<PresetChannel> presets) {
		// preview exists only after getParamsPane has run, so updates that arrive earlier are
		// dropped.
		if(preview!=null) { 
			// The datasets are rebuilt from scratch on each update, so removed points and targets
			// disappear.
			preview.getDatasets().clear();
			for(SubDeviceId targetId : targets) {
				double[] xValues = new double[presets.size()];
				double[] yValues = new double[presets.size()];
				int i=0;
				for(PresetChannel chan : presets) {
					double x = ((Number)chan.get(interpolatorId).getValue()).doubleValue();
					double y = ((Number)chan.get(targetId).getValue()).doubleValue();
					xValues[i] = x;
					yValues[i] = y;
					i++;
				}
				DoubleDataSet dataset = new DoubleDataSet("", xValues, yValues, presets.size(), false );//TODO <= device name et unit 
				// The colour cycles with the dataset count: the third target gets COLORS[2], and
				// the seventh wraps back to COLORS[0].
				dataset.setStyle("strokeColor="+COLORS[preview.getDatasets().size()%COLORS.length]);
				preview.getDatasets().add(dataset);
			}
			// An empty list both hides the chart and disables it, so clicks cannot reach the
			// controller with no points.
			boolean empty = presets.isEmpty();
			this.preview.setVisible(!empty);
			this.preview.setDisable(empty);
		}
	}

	public void setCtrl(LinearPiecewiseDependencyCalibCtrl ctrl) {
		this.ctrl = ctrl;
	}
	
	@Override
	public LinearPiecewiseDependencyCalibCtrl getCtrl() {
		return ctrl;
	}

	@Override
	public boolean isCalibDeletionSupported() {
		return true;
	}
	
}
