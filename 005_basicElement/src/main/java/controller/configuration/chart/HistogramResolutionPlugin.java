/*
 * Adds a resolution selector to an XY chart's toolbar that sets the x-axis range of a histogram.
 * Fixed choices from 4 to 16 bits span 0 to 2^bits - 1; "Camera Depth", the default, takes the bit
 * depth from the image tags; "Auto." uses the image's minimum and maximum with auto-ranging. The
 * axis is reconfigured when the selection changes, when the chart's dataset list changes and when
 * the plugin is attached to a chart. It reads the current image from the chart pane controller.
 */
package controller.configuration.chart;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;

import de.gsi.chart.Chart;
import de.gsi.chart.XYChart;
import de.gsi.chart.axes.spi.DefaultNumericAxis;
import de.gsi.chart.plugins.ChartPlugin;
import de.gsi.dataset.DataSet;

import javafx.collections.ListChangeListener;
import javafx.scene.control.ComboBox;

public class HistogramResolutionPlugin extends ChartPlugin {

	private ComboBox<HistogramResolutionMode> modeCb;
	private ChartPaneCtrl chartPaneCtrl;

	public HistogramResolutionPlugin(ChartPaneCtrl chartPaneCtrl) {
		this.modeCb = new ComboBox<>();	
		this.chartPaneCtrl = chartPaneCtrl;

		for (int i = 4; i <= 16; i++) {
			modeCb.getItems().add(new HistogramResolutionModeConstant(i));
		}
		HistogramResolutionModeCameraDepth cameraDepthMode = new HistogramResolutionModeCameraDepth();
		modeCb.getItems().add(cameraDepthMode);
		modeCb.getItems().add(new HistogramResolutionModeAuto());
		modeCb.setValue(cameraDepthMode);
		modeCb.valueProperty().addListener((obs, ov, nv) -> {
			modeChanged();
		});

		ListChangeListener<DataSet> datasetListener = (c) -> {
			modeChanged();
		};
		// Listeners and the combo box move with the plugin from the old chart to the new one, so a
		// detached chart no longer triggers reconfiguration.
		chartProperty().addListener((change, oldValue, newValue) -> {
			Chart oldChart = oldValue;
			Chart newChart = newValue;

			if (oldChart != null) {
				oldChart.getDatasets().removeListener(datasetListener);
				oldChart.getToolBar().getChildren().remove(modeCb);
			}

			if (newChart != null) {
				newChart.getDatasets().addListener(datasetListener);
				if (isAddButtonsToToolBar()) {
					newChart.getToolBar().getChildren().add(modeCb);
				}
				modeChanged();
			}
		});
		// Before a chart is attached, getChart() is not an XYChart, so this call only has an
		// effect once the plugin is attached.
		modeChanged();
	}

	/**
	 * Configure histogram axis based on the selected mode.
	 */
	private void modeChanged() {
		HistogramResolutionMode mode = modeCb.getValue();
		Chart chart = getChart();
		if (mode != null && chart instanceof XYChart xyChart) {
			if(xyChart.getXAxis() instanceof DefaultNumericAxis xAxis) {
				// Fixed modes turn auto-ranging off and force zero into range, so setMin and
				// setMax below decide the range.
				xAxis.setAutoRanging(mode.isAuto());
				xAxis.setForceZeroInRange(!mode.isAuto());
				xAxis.setAutoRangePadding(0.2);
				MdaImage image = chartPaneCtrl.getImage();
				// Auto mode reads its bounds from the image, so it is skipped while no image is
				// loaded; fixed modes always apply.
				if (!mode.isAuto() || image != null) {
					double min = mode.getMin(image);
					double max = mode.getMax(image);
					xAxis.setMin(min);
					xAxis.setMax(max);
				}
			}			
		}
	}

	/**
	 * Different histogram resolution mode.
	 *
	 */
	private static abstract class HistogramResolutionMode {

		abstract double getMin(MdaImage image);

		abstract double getMax(MdaImage image);

		abstract boolean isAuto();
	}

	private static abstract class HistogramResolutionModeBitDepth extends HistogramResolutionMode {
		public HistogramResolutionModeBitDepth() {			
		}

		protected abstract int getBitDepth(MdaImage image);

		@Override
		double getMin(MdaImage image) {
			return 0;
		}

		@Override
		double getMax(MdaImage image) {
			// Example: a depth of 12 gives a maximum of 4095.
			return (1 << getBitDepth(image)) - 1;
		}

		@Override
		boolean isAuto() {
			return false;
		}
	}

	private static class HistogramResolutionModeConstant extends HistogramResolutionModeBitDepth {
		int bitDepth;

		public HistogramResolutionModeConstant(int bitDepth) {
			this.bitDepth = bitDepth;
		}

		@Override
		public int getBitDepth(MdaImage image) {
			return bitDepth;
		}

		@Override
		public String toString() {
			// Passing null is enough here because a constant depth ignores the image; a depth of
			// 12 shows "12 bit (0-4095)".
			return String.format("%d bit (%.0f-%.0f)", bitDepth, getMin(null), getMax(null));
		}
	}
	
	private static class  HistogramResolutionModeCameraDepth extends HistogramResolutionModeBitDepth {
		
		@Override
		protected int getBitDepth(MdaImage image) {			
			// Without an image, 16 bits is assumed, so the axis still gets a range.
			if(image == null) {
				return 16;
			}
			return MMTags.getBitDepth(image.getTags());
		}
		
		@Override
		public String toString() {
			return "Camera Depth";
		}
	}

	private static class HistogramResolutionModeAuto extends HistogramResolutionMode {
		@Override
		double getMin(MdaImage image) {
			return image.getMin();
		}

		@Override
		double getMax(MdaImage image) {
			return image.getMax();
		}

		@Override
		boolean isAuto() {
			return true;
		}

		@Override
		public String toString() {
			return "Auto.";
		}
	}
}
