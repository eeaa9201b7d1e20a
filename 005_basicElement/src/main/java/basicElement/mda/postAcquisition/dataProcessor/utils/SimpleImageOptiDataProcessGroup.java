/*
 * Parameter group for image-optimisation steps that need no parameters: it takes a processor type
 * and keeps that type's generator. Because there is nothing to edit, every UI and stream hook is
 * left empty and the parent class does all the work, and its results are marked temporary.
 */
package basicElement.mda.postAcquisition.dataProcessor.utils;

import basicElement.mda.postAcquisition.ImageStreamStep;

import javafx.scene.layout.GridPane;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorGeneratorNoParam;
import view.postAcquisition.dataProcessor.DataProcessorType;

public class SimpleImageOptiDataProcessGroup extends ImageOptiDataProcessGroup {

	private DataProcessorGeneratorNoParam dataProcGenerator;
	
	public SimpleImageOptiDataProcessGroup(DataProcessorGroupId id, DataProcessorType processType) {
		super(id);
		DataProcessorGenerator<?> dataProcGeneratorTmp = processType.getDataProcessorGenerator();
		// Any generator that takes parameters is refused here with `IllegalArgumentException`,
		// since this group has no editor to supply them.
		if(dataProcGeneratorTmp instanceof DataProcessorGeneratorNoParam) {
			this.dataProcGenerator = (DataProcessorGeneratorNoParam) dataProcGeneratorTmp;
		} else {
			throw new IllegalArgumentException("Only support DataProcessorGeneratorNoParam type");
		}
	}
	
	@Override
	protected DataProcessorGenerator<?> getDataProcGenerator() {
		return dataProcGenerator;
	}

	@Override
	public void initParameters() {
	}

	@Override
	public void setImageStream(ImageStreamStep imageStream) {
	}

	@Override
	public void setRoot(GridPane dataProcessGrid, int parametersOriginRow) {
	}

	@Override
	public void clearRoot(GridPane dataProcessGrid) {
	}

	@Override
	protected boolean isTempData() {
		return true;
	}

}
