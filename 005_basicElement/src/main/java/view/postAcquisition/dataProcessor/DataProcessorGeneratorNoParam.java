/*
 * Generator for processor types that take no parameters: each processor comes from the given
 * supplier, no editor is offered and nothing is written to or read from JSON.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.DataProcessor;

import java.io.File;
import java.util.function.Supplier;

public class DataProcessorGeneratorNoParam extends DataProcessorGenerator<Void> {

	private DataProcessorType type;
	private Supplier<DataProcessor> supplier;

	public DataProcessorGeneratorNoParam(DataProcessorType type, Supplier<DataProcessor> supplier) {
		this.type = type;
		this.supplier = supplier;
	}

	@Override
	public DataProcessor generateDataProcessor() {
		return supplier.get();
	}

	@Override
	public DataProcessorType getType() {
		return type;
	}

	/**
	 * A null editor makes DataProcessorEdit hide its parameter area.
	 */
	@Override
	public DataProcessorParamEditor<Void> getParamEditor() {
		return null;
	}

	@Override
	protected Object toJson(Void param, File extraParamLocation) {
		return null;
	}

	@Override
	protected Void convertParamFromJson(Object json, File extraParamLocation) {
		return null;
	}

	/**
	 * No object is an instance of Void, so setParamObj accepts only null.
	 */
	@Override
	protected Class<Void> getParamClass() {
		return Void.class;
	}

	/**
	 * Builds a new instance that shares the type and supplier, with a fresh NOT_TESTED validity
	 * and a null parameter.
	 */
	@Override
	public DataProcessorGeneratorNoParam copy() {
		return new DataProcessorGeneratorNoParam(type, supplier);
	}
}
