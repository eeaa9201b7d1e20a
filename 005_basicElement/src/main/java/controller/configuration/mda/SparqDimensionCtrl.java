/*
 * Keeps the Sparq dimension's view and its summary in step. Edits to the mode, speckle count or
 * uniform count recompute the image number. updateImpl pushes a saved summary back into the view,
 * and getSummary builds a new summary from the current view values.
 */
package controller.configuration.mda;

import basicElement.mda.summary.SparqAcquisitionMode;
import basicElement.mda.summary.SparqDimensionSummary;

import java.util.List;

import javafx.beans.value.ChangeListener;

import view.configuration.mda.SparqDimensionView;

public class SparqDimensionCtrl extends MdaPaneCtrl<SparqDimensionSummary> {

	public SparqDimensionCtrl(String name, SparqDimensionView view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(SparqDimensionSummary.class, view, allPaneCtrl, orderable);
		setName(name);
		// The three listeners each republish the image number so the header count follows edits;
		// the call after them sets the value before any edit happens.
		getView().sparqModeProperty().addListener((ChangeListener<? super SparqAcquisitionMode>) (obs, ov, nv) -> updateImageNb());
		getView().speckleImageNbProperty().addListener((ChangeListener<? super Integer>) (obs, ov, nv) -> updateImageNb());
		getView().uniformImageNbProperty().addListener((ChangeListener<? super Integer>) (obs, ov, nv) -> updateImageNb());
		updateImageNb();
	}

	private void updateImageNb() {
		// A throwaway summary is built just to read its image number; saveProject is not used by
		// getSummary.
		imageNbProperty().set(getSummary(true, false).getImageNumber());
	}

	@Override
	protected String getDefaultName() {
		return "Sparq";
	}

	
	@Override
	protected void updateImpl(SparqDimensionSummary summary) {
		getView().setSparqMode(summary.getSparqMode());
		getView().setSpeckleImageNb(summary.getSpeckleImageNb());
		getView().setUniformImageNb(summary.getUniformImageNb());
		getView().setFastPrecisionSpeckleFrequency(summary.getFastPrecisionSpeckleFrequency());
		getView().setQuantitativeImaging(summary.isQuantitativeImaging());
	}

	@Override
	public void checkDimension() {}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public SparqDimensionSummary getSummary(boolean isUsed, boolean saveProject) {
		// The uniform count is passed before the speckle count here, the reverse of the setter
		// order in updateImpl.
		return new SparqDimensionSummary(getName(), getView().getSparqMode(), getView().getUniformImageNb(),getView().getSpeckleImageNb(),
				getView().getFastPrecisionSpeckleFrequency(), getView().isQuantitativeImaging(), getOrder(), isUsed);
	}

	@Override
	public SparqDimensionView getView() {
		return (SparqDimensionView) super.getView();
	}

	@Override
	public void reset() {
		// Only the two image counts return to 1; mode, frequency and the quantitative flag keep
		// their values.
		getView().setSpeckleImageNb(1);
		getView().setUniformImageNb(1);
	}

	

}
