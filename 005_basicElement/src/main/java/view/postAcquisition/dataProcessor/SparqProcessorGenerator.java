/*
 * Supplies Sparq data processors through a factory passed in at construction. The processor is
 * built from the parameter held by SparqSettings, while this generator's own parameter is only
 * stored, copied and serialized. No editor is offered, so callers receive null.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;
import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessorParameter;

import java.io.File;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.SparqSettings;

public class SparqProcessorGenerator extends DataProcessorGenerator<SparqDataProcessorParameter>{

	private final Function<SparqDataProcessorParameter, DataProcessor> dataProcessorFactory;

	public SparqProcessorGenerator(Function<SparqDataProcessorParameter, DataProcessor> dataProcessorFactory) {
		this.dataProcessorFactory = dataProcessorFactory;
	}

	@Override
	public DataProcessor generateDataProcessor() {
		// getParam() is not used here; the settings object decides the processing values.
		return dataProcessorFactory.apply(SparqSettings.getParameter());
	}

	@Override
	protected Class<SparqDataProcessorParameter> getParamClass() {
		return SparqDataProcessorParameter.class;
	}

	@Override
	public DataProcessorParamEditor<SparqDataProcessorParameter> getParamEditor() {
		return null;
	}

	@Override
	protected Object toJson(SparqDataProcessorParameter param, File extraParamLocation) {
		// A JSON error is printed and gives null, the same result as a missing parameter.
		try {
			return param == null ? null : param.toJson();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public DataProcessorGenerator<SparqDataProcessorParameter> copy() {
		// The copy shares the same factory and the same parameter reference.
		SparqProcessorGenerator sparqProcessorGenerator = new SparqProcessorGenerator(dataProcessorFactory);
		sparqProcessorGenerator.setParam(getParam());
		return sparqProcessorGenerator;
	}

	@Override
	protected SparqDataProcessorParameter convertParamFromJson(Object json, File extraParamLocation) {
		// Anything other than a JSON object, or an object that fails to parse, gives a null
		// parameter.
		if (json instanceof JSONObject) {
			try {
				return new SparqDataProcessorParameter((JSONObject) json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.SPARQ2;
	}

}
