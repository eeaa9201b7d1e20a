/*
 * Offers one check box per ROI found on a phasor-plot chart and, on confirmation, adds a
 * phasor-plot split step with a multicolor child step after the selected image stream.
 * `initParameters` must run first, because it creates the check-box list and the selection list
 * used by every other method. `setCharts` finds the ROIs and builds the boxes, and their listeners
 * keep `selectedList` in step with what is ticked. `setRoot` and `clearRoot` put those boxes into
 * the parameters grid and take them out again. `confirmModification` hands the selected ROIs to
 * the split generator.
 */
package basicElement.mda.postAcquisition.dataProcessor.utils;

import basicElement.fxElement.chart.chartfxlib.RoiChart2;
import basicElement.fxElement.chart.chartfxlib.RoiChartPlugin;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.DataProcessorAndCharts;

import com.galrolia.utils.lang.Pair;

import controller.configuration.chart.ChartGenerator;
import controller.configuration.chart.PhasorPlotGenerator;
import controller.configuration.chart.PhasorPlotSplitDataProcessorGenerator;

import de.gsi.chart.Chart;
import de.gsi.chart.plugins.ChartPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import view.postAcquisition.dataProcessor.DataProcessorType;

public class PhasorPlotMultiColorProcessorGroup extends DataProcessorGroup {

	/**
	 * Each check box paired with the ROI it toggles; `setRoot` and `clearRoot` read the box, and
	 * the ROI index sets the grid row.
	 */
	private List<Pair<CheckBox, RoiChart2>> cbList;
	/**
	 * ROIs currently ticked, in the order they were ticked; this is what gets passed to the split
	 * generator.
	 */
	private ObservableList<RoiChart2> selectedList;
	private Text noRoiText = new Text("(No ROI)");
	/**
	 * Chart nodes keyed by their generator, as last given to `setCharts`; `getRois` searches them.
	 */
	private Map<ChartGenerator, Node> charts;

	@Override
	public void initParameters() {
		// The null guard lets this be called more than once without replacing the lists or binding
		// `parametersValid` a second time.
		if (cbList == null) {
			cbList = new ArrayList<>();
			selectedList = FXCollections.observableArrayList();
			// Parameters count as valid only while at least one ROI is ticked.
			parametersValid.bind(Bindings.isNotEmpty(selectedList));
		}
	}

	@Override
	public void setImageStream(ImageStreamStep imageStream) {
	}

	@Override
	public DataProcessorAndCharts confirmModification(DataProcessorAndCharts dataProcessorAndCharts,
			ImageStreamStep imageStreamToModify) {
		// Copied so the caller's list is not changed; the two new stream names are added to the
		// copy.
		List<String> selectable = new ArrayList<>(dataProcessorAndCharts.getSelectableImageStreams());

		PhasorPlotSplitDataProcessorGenerator phasorPlotMultiColorProcessorGroup = new PhasorPlotSplitDataProcessorGenerator();
		phasorPlotMultiColorProcessorGroup.setParam(selectedList.toArray(i -> new RoiChart2[i]));
		ImageStreamStep phasorPlotSplitStep = new ImageStreamStep();
		phasorPlotSplitStep.setDataProcessorGenerator(phasorPlotMultiColorProcessorGroup);
		phasorPlotSplitStep.setTempStep(false);
		// The split step is kept (not temp) and hangs off the stream being modified; the
		// multicolor step below is a temp child of the split step.
		imageStreamToModify.addStep(phasorPlotSplitStep);

		ImageStreamStep multiColorStep = new ImageStreamStep();
		multiColorStep.setDataProcessorGenerator(DataProcessorType.CHANNEL_MULTICOLOR.getDataProcessorGenerator());
		multiColorStep.setTempStep(true);
		phasorPlotSplitStep.addStep(multiColorStep);

		phasorPlotSplitStep.setUserName("Phasor plot split");
		multiColorStep.setUserName("Phasor plot muticolor");
		selectable.add(phasorPlotSplitStep.getName());
		selectable.add(multiColorStep.getName());

		DataProcessorAndCharts newDataProcAndCharts = new DataProcessorAndCharts();
		newDataProcAndCharts.set(dataProcessorAndCharts);
		newDataProcAndCharts.setSelectableImageStreams(selectable);
		// The multicolor child is the stream shown by default after confirmation.
		newDataProcAndCharts.setDefaultSelectedImageStream(multiColorStep.getName());
		return newDataProcAndCharts;
	}

	private List<RoiChart2> getRois() {
		// Returns an empty list when no phasor-plot chart carries a `RoiChartPlugin`; if several
		// match, the last one found in iteration order is used.
		List<RoiChart2> rois = Collections.emptyList();
		for (Map.Entry<ChartGenerator, Node> entry : charts.entrySet()) {
			ChartGenerator key = entry.getKey();
			Node value = entry.getValue();
			if (key instanceof PhasorPlotGenerator && value instanceof Chart chart) {
				for (ChartPlugin plugin : chart.getPlugins()) {
					if (plugin instanceof RoiChartPlugin roiPlugin) {
						rois = roiPlugin.getRois();
					}
				}

			}
		}
		return rois;
	}

	@Override
	public void setRoot(GridPane dataProcessGrid, int parametersOriginRow) {
		// Each box goes at the origin row plus its ROI index, spanning two columns; for example,
		// ROI index 2 with origin 5 lands on row 6+1=7.
		if (cbList.isEmpty()) {
			dataProcessGrid.add(noRoiText, 0, parametersOriginRow, 2, 1);
		} else {
			for (Pair<CheckBox, RoiChart2> pair : cbList) {
				dataProcessGrid.add(pair.getFirst(), 0, parametersOriginRow + pair.getSecond().getIndex(), 2, 1);
			}
		}
	}

	@Override
	public void clearRoot(GridPane dataProcessGrid) {
		// noRoiText is removed here as well.
		dataProcessGrid.getChildren().remove(noRoiText);
		dataProcessGrid.getChildren().removeAll(cbList.stream().map(Pair::getFirst).toList());
	}

	@Override
	public void setImage(MdaImage image) {
	}

	@Override
	public void setCharts(Map<ChartGenerator, Node> charts) {
		this.charts = charts;
		for(RoiChart2 roi : getRois()) {
			CheckBox cb = new CheckBox("ROI "+(roi.getIndex()+1));
			// The listener is attached before `setSelected(true)` below so that the initial tick
			// fires it and puts every ROI into `selectedList`.
			cb.selectedProperty().addListener((ChangeListener) (obs, ov, nv) -> {
				if((boolean) nv) {
					if(!selectedList.contains(roi)) {
						selectedList.add(roi);
					}
				} else {
					selectedList.remove(roi);
				}
			});
			cb.setSelected(true);
			// The label colour follows the ROI's colour property, so it changes when the ROI
			// colour changes.
			cb.textFillProperty().bind(roi.colorProperty());
			cbList.add(new Pair<>(cb, roi));
		}
	}

	@Override
	public DataProcessorGroupId getIdentifier() {
		return DataProcessorGroupId.PHASOR_PLOT_SPLIT;
	}
	
	@Override
	public String toString() {
		return "Phasor Plot Split";
	}

}
