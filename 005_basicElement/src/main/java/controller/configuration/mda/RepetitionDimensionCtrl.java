/*
 * Controller for a repetition dimension: the image count is bound to the view's repetition value,
 * updateImpl loads a summary's repetition into the view, and getSummary reads it back together
 * with the name, order and used flag.
 */
package controller.configuration.mda;

import basicElement.mda.summary.RepetitionDimensionSummary;

import java.util.List;

import view.configuration.mda.RepetitionDimensionView;

public class RepetitionDimensionCtrl extends MdaPaneCtrl<RepetitionDimensionSummary> {

	public RepetitionDimensionCtrl(String name, RepetitionDimensionView view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(RepetitionDimensionSummary.class, view, allPaneCtrl, orderable);
		setName(name);
		// Bound rather than set, so the count follows every repetition edit; setting the bound
		// property directly would throw.
		imageNbProperty().bind(getView().repetitionProperty());
	}

	@Override
	protected String getDefaultName() {
		return "Repetition";
	}

	@Override
	protected void updateImpl(RepetitionDimensionSummary summary) {
		getView().setRepetition(summary.getRepetition());
	}

	@Override
	public void checkDimension() {

	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public RepetitionDimensionSummary getSummary(boolean isUsed, boolean saveProject) {
		return new RepetitionDimensionSummary(getName(), getView().getRepetition(), getOrder(), isUsed);
	}

	@Override
	public RepetitionDimensionView getView() {
		return (RepetitionDimensionView) super.getView();
	}

	@Override
	public void reset() {
		// Zero repetitions, which through the binding also makes the image count zero.
		getView().setRepetition(0);
	}
}
