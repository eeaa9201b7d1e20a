/*
 * Lays out the editors for a FastRimParam: two spinners, two filter sliders and three checkboxes,
 * each reading its start value from rimParam and writing edits back through its setter.
 * addLinkedParams joins each pair so a value from the first can be pushed into the second.
 * Placement uses the inherited rowIndex and columnIndex, which are reset at the end for whatever
 * is added next.
 */
package view.displaySettings.drim;

import com.galrolia.utils.converter.DoubleConverter;
import com.aldario.rimeo.FastRimParam;

public class FastRimParamEditView extends RimeoAlgoParamEditView<FastRimParam> {

	enum LayoutMode {
		VERTICAL,
		COMPACT,
		SIDE_BY_SIDE
	}

	@Override
	public void setRimParameter(FastRimParam param) {
		super.setRimParameter(param);

		// The image count moves in steps of 20 between 20 and 10000; the step count below moves by
		// 1 between 1 and 10000.
		RimParameterLongDisplayer nImg = new RimParameterLongDisplayer("NImg", null,
				rimParam::setNimg_,
				rimParam::getNimg_,
				20, 10000, 20);

		RimParameterLongDisplayer nStep = new RimParameterLongDisplayer("NStep", null,
				rimParam::setNstep_,
				rimParam::getNstep_,
				1, 10000, 1);

		// Exponential converter shared by both filter sliders, whose positions range from 0 to 10
		DoubleConverter.ExponantialConverter filtConverter = new DoubleConverter.ExponantialConverter(0.001);
		RimParameterSliderDisplayer preFilt = new RimParameterSliderDisplayer("PreFilt", null,
				rimParam::setPreFiltParam_,
				rimParam::getPreFiltParam_,
				0, 10, filtConverter);

		RimParameterSliderDisplayer decFilt = new RimParameterSliderDisplayer("DecFilt", null,
				rimParam::setDecFiltParam_,
				rimParam::getDecFiltParam_,
				0, 10, filtConverter);
		
		// A fixed local value, so only the SIDE_BY_SIDE branch runs here.
		LayoutMode LAYOUT = LayoutMode.SIDE_BY_SIDE;

		switch(LAYOUT) {
			case VERTICAL -> {
				addLinkedParams(nImg, nStep, nImg.valueProperty(), (n) -> nStep.setValue(n), "Auto", false, false);
				addLinkedParams(preFilt, decFilt, preFilt.valueProperty(), (n) -> decFilt.setValue(n.doubleValue()), "Auto", false, false);
			}
			case COMPACT -> {
				addLinkedParams(nImg, nStep, nImg.valueProperty(), (n) -> nStep.setValue(n), "Auto", false, true);
				addLinkedParams(preFilt, decFilt, preFilt.valueProperty(), (n) -> decFilt.setValue(n.doubleValue()), "Auto", false, true);
			}
			case SIDE_BY_SIDE -> {
				addLinkedParams(nImg, nStep, nImg.valueProperty(), (n) -> nStep.setValue(n), "Auto", false, false);
				// The row reached after the first pair is kept, then the cursor steps back two
				// rows into column 3 so the second pair sits beside the first. Afterwards the
				// column returns to 0 and the row becomes the larger of the two end rows, so later
				// rows fall below both pairs.
				int afterFirstPair = rowIndex;
				
				rowIndex -= 2;
				columnIndex = 3;
				addLinkedParams(preFilt, decFilt, preFilt.valueProperty(), (n) -> decFilt.setValue(n.doubleValue()), "Auto", false, false);
				columnIndex = 0;
				rowIndex = Math.max(rowIndex, afterFirstPair);
				
			}
		}

		addParam(new RimParameterBooleanDisplayer("RemNoise", null, 
				rimParam::setRemNoiseVar_,
				rimParam::getRemNoiseVar_), false);
		addParam(new RimParameterBooleanDisplayer("Normalize", null, 
				rimParam::setDoNormalize_,
				rimParam::getDoNormalize_), true);
		
		addParam(new RimParameterBooleanDisplayer("GPU", null, 
				rimParam::setUseGPU_,
				rimParam::getUseGPU_), true);
		
		// After the checkboxes the cursor moves to row 0 of the next free column, 6 beside the two
		// side-by-side pairs or 3 otherwise.
		columnIndex = LAYOUT == LayoutMode.SIDE_BY_SIDE ? 6 : 3;
		rowIndex = 0;
	}

}
