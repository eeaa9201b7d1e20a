/*
 * Base controller for acquisition modifier panes; loading a summary copies its occurrence
 * predicates into the view.
 */
package controller.configuration.mda;

import basicElement.mda.summary.AcquisitionModifier;

import java.util.List;

import view.configuration.mda.AcquisitionModifierView;

public abstract class AcquisitionModifierCtrl<T extends AcquisitionModifier> extends MdaPaneCtrl<T> {


	public AcquisitionModifierCtrl(Class<T> clazz, AcquisitionModifierView view, List<MdaPaneCtrl<?>> allPaneCtrl,
								   boolean orderable) {
		super(clazz, view, allPaneCtrl, orderable);
	}


	@Override
	protected void updateImpl(T summary) {
		getView().setOccurencePredicates(summary.getOccurencePredicates());
	}

	@Override
	public void reset() {
		// Not needed here
	}

	@Override
	public AcquisitionModifierView getView() {
		return (AcquisitionModifierView) super.getView();
	}

}
