/*
 * Connects the LiveSR processor to the generator framework: it builds a LiveSRDataProcessor from
 * the current Boolean[] parameter and supplies a LiveSRProcessorParamEditor to edit it.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.LiveSRDataProcessor;

import java.io.File;

public class LiveSRDataProcessorGenerator extends DataProcessorGenerator<Boolean[]> {
	@Override
	public DataProcessor generateDataProcessor() {
		// The parameter is passed as is; the editor fills it as [online, force 2D].
		return new LiveSRDataProcessor(getParam());
	}

	@Override
	protected Class<Boolean[]> getParamClass() {
		return Boolean[].class;
	}
	@Override
	public DataProcessorParamEditor<Boolean[]> getParamEditor() {
		return new LiveSRProcessorParamEditor();
	}

	@Override
	protected Object toJson(Boolean[] param, File extraParamLocation) {
		return null;
	}

	@Override
	protected Boolean[] convertParamFromJson(Object json, File extraParamLocation) {
		return null;
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.LIVE_SR;
	}

}
