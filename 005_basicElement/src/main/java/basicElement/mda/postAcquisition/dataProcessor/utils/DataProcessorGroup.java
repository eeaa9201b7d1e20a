/*
 * Base contract for a post-acquisition processing choice. Its parameters are reset and laid into a
 * grid; confirmModification then adds processing steps to a stream and returns updated chart
 * settings.
 */
package basicElement.mda.postAcquisition.dataProcessor.utils;

import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessProgression;
import basicElement.mda.summary.DataProcessorAndCharts;

import controller.configuration.chart.ChartGenerator;

import java.util.Map;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

public abstract class DataProcessorGroup {

	/**
	 * Starts valid and is changed only by subclasses; the read-only view lets listeners react
	 * without being able to write it.
	 */
	protected final ReadOnlyBooleanWrapper parametersValid = new ReadOnlyBooleanWrapper(true);

	public abstract void initParameters();

	public abstract DataProcessorGroupId getIdentifier();

	public abstract void setImageStream(ImageStreamStep imageStream);

	public abstract DataProcessorAndCharts confirmModification(DataProcessorAndCharts dataProcessorAndCharts,
			ImageStreamStep imageStreamToModify);

	/*
	 * Places the parameter nodes in the grid pane, starting at the given row.
	 */
	public abstract void setRoot(GridPane dataProcessGrid, int parametersOriginRow);

	public abstract void clearRoot(GridPane dataProcessGrid);
	
	public abstract void setImage(MdaImage image);

	/**
	 * No-op by default; only groups that show charts need to override it.
	 */
	public void setCharts(Map<ChartGenerator, Node> charts) {
	}

	public ReadOnlyBooleanProperty parameterValidProperty() {
		return parametersValid.getReadOnlyProperty();
	}

	public boolean isParameterValid() {
		return parametersValid.get();
	}

	/**
	 * By default no test run is offered, and testDataProcessor throws unless a subclass overrides
	 * both methods.
	 */
	public boolean hasTestDataProcessor() {
		return false;
	}

	public MdaImage testDataProcessor(DataProcessProgression onProgress) {
		throw new UnsupportedOperationException();
	}

}
