/*
 * Registers the RAW_DATA processor type with the parameterless base, passing a supplier that
 * returns null.
 */
package view.postAcquisition.dataProcessor;

public final class RawDataProcessorGenerator extends DataProcessorGeneratorNoParam{

	public RawDataProcessorGenerator() {
		super(DataProcessorType.RAW_DATA, ()->null);
	}

	@Override
	public DataProcessorType getType() {
		return DataProcessorType.RAW_DATA;
	}
	

}
