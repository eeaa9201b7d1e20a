/*
 * Adapts a processor type that takes no parameters into a group. It adds no grid nodes and keeps
 * no parameter state; confirmModification adds one step for that processor under the given stream,
 * makes it selectable and selects it by default.
 */
package basicElement.mda.postAcquisition.dataProcessor.utils;

import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.DataProcessorAndCharts;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.layout.GridPane;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorGeneratorNoParam;
import view.postAcquisition.dataProcessor.DataProcessorType;

/*
 * provide a dataProcGroup without parameters
 */
public class NoParamDataProcessGroup extends DataProcessorGroup {

	/**
	 * Assigned once in the constructor, so this same instance is set on every step the group
	 * creates.
	 */
	private DataProcessorGeneratorNoParam dataProcGenerator;
	/**
	 * Copied into each new step's temp flag; false with the two-argument constructor.
	 */
	private boolean tempData;

	private final DataProcessorGroupId id;

	public NoParamDataProcessGroup(DataProcessorGroupId id, DataProcessorType dataProcType) {
		this(id, dataProcType, false);
	}

	public NoParamDataProcessGroup(DataProcessorGroupId id, DataProcessorType dataProcType, boolean tempData) {
		this.id = id;
		this.tempData = tempData;

		DataProcessorGenerator<?> dataProcGeneratorTmp = dataProcType.getDataProcessorGenerator();
		// Types whose generator needs parameters are rejected with IllegalArgumentException, since
		// this group has no parameters to give them.
		if (dataProcGeneratorTmp instanceof DataProcessorGeneratorNoParam) {
			this.dataProcGenerator = (DataProcessorGeneratorNoParam) dataProcGeneratorTmp;
		} else {
			throw new IllegalArgumentException("Only support DataProcessorGeneratorNoParam type");
		}

	}

	@Override
	public DataProcessorGroupId getIdentifier() {
		return id;
	}

	@Override
	public void initParameters() { // nothing to do
	}

	@Override
	public void setImageStream(ImageStreamStep imageStream) { // not used
	}

	@Override
	public void setRoot(GridPane dataProcessGrid, int parametersOriginRow) { // nothing to do
	}

	@Override
	public void clearRoot(GridPane dataProcessGrid) { // nothing to do

	}

	@Override
	public String toString() {
		// The shown name is the raw type string, unlike ImageOptiDataProcessGroup, which reformats
		// it.
		return dataProcGenerator.getType().toString();
	}

	@Override
	public DataProcessorAndCharts confirmModification(DataProcessorAndCharts dataProcessorAndCharts,
			ImageStreamStep imageStreamToModify) {
		ImageStreamStep newStep = new ImageStreamStep();
		newStep.setDataProcessorGenerator(dataProcGenerator);
		newStep.setTempStep(tempData);

		imageStreamToModify.addStep(newStep);

		// Copied so the incoming settings' list stays unchanged before the new step name is
		// appended.
		List<String> selectable = new ArrayList<>(dataProcessorAndCharts.getSelectableImageStreams());
		selectable.add(newStep.getName());

		DataProcessorAndCharts newDataProcAndCharts = new DataProcessorAndCharts();
		newDataProcAndCharts.set(dataProcessorAndCharts);
		newDataProcAndCharts.setSelectableImageStreams(selectable);
		newDataProcAndCharts.setDefaultSelectedImageStream(newStep.getName());

		return newDataProcAndCharts;
	}

	@Override
	public void setImage(MdaImage image) {
		// Nothing to do
	}

}
