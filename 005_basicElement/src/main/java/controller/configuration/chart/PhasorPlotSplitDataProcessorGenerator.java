/*
 * Data processor generator under PHASOR_PLOT_SPLIT that wraps a ROI array parameter in a
 * PhasorPlotSplitDataProcessor. It offers no parameter editor; toJson returns null and reading
 * from JSON gives an empty ROI array.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.chartfxlib.RoiChart2;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;

import java.io.File;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorParamEditor;
import view.postAcquisition.dataProcessor.DataProcessorType;

public class PhasorPlotSplitDataProcessorGenerator extends DataProcessorGenerator<RoiChart2[]> {

	@Override
	public DataProcessor generateDataProcessor() {
		// The processor keeps the array as given, one output channel per entry.
		return new PhasorPlotSplitDataProcessor(getParam());
	}

	@Override
	protected Class<RoiChart2[]> getParamClass() {
		return RoiChart2[].class;
	}

	@Override
	public DataProcessorParamEditor<RoiChart2[]> getParamEditor() {
		return null;
	}

	@Override
	protected Object toJson(RoiChart2[] param, File extraParamLocation) {
		return null;
	}

	@Override
	protected RoiChart2[] convertParamFromJson(Object json, File extraParamLocation) {
		return new RoiChart2[0];
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.PHASOR_PLOT_SPLIT;
	}
}
