/*
 * Stands for choosing no processor: it registers NO_PROCESSOR with a supplier that always yields
 * null.
 */
package view.postAcquisition.dataProcessor;

public final class NoDataProcessorGenerator extends DataProcessorGeneratorNoParam {
	public NoDataProcessorGenerator() {
		super(DataProcessorType.NO_PROCESSOR,() -> null);
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.NO_PROCESSOR;
	}

}
