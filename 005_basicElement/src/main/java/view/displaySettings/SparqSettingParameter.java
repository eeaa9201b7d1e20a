/*
 * Serializable bundle of a SparqDataProcessorParameter and three integer defaults. All are set
 * once through the constructor and read through getters. There are no setters and no validation,
 * so whatever the caller passes, null included, is stored unchanged.
 */
package view.displaySettings;

import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessorParameter;

import java.io.Serializable;

public class SparqSettingParameter implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -8132674818998256473L;
	
	private SparqDataProcessorParameter dataProcessorParam;
	private int structuralDefaultUniformNb;
	private int dynamicPrecisionDefaultUniformNb;
	private int dynamicPrecisionDefaultSpeckleNb;
	
	public SparqSettingParameter(SparqDataProcessorParameter dataProcessorParam,
									int structuralDefaultUniformNb, int dynamicPrecisionDefaultUniformNb, int dynamicPrecisionDefaultSpeckleNb) {
		this.dataProcessorParam = dataProcessorParam;
		this.structuralDefaultUniformNb = structuralDefaultUniformNb;
		this.dynamicPrecisionDefaultUniformNb = dynamicPrecisionDefaultUniformNb;
		this.dynamicPrecisionDefaultSpeckleNb = dynamicPrecisionDefaultSpeckleNb;
	}
	
	public SparqDataProcessorParameter getDataProcessorParam() {
		return dataProcessorParam;
	}

	public int getStructuralDefaultUniformNb() {
		return structuralDefaultUniformNb;
	}

	public int getDynamicPrecisionDefaultUniformNb() {
		return dynamicPrecisionDefaultUniformNb;
	}

	public int getDynamicPrecisionDefaultSpeckleNb() {
		return dynamicPrecisionDefaultSpeckleNb;
	}

}
