/*
 * Base for acquisition-modifier panes that tags the root with the "acquisitionModifier" style
 * class and forwards occurrence predicates to the occurrence sub-view a subclass supplies.
 */
package view.configuration.mda;

import basicElement.mda.summary.AcquisitionModifier;

import java.util.Collections;
import java.util.List;

public abstract class AcquisitionModifierView extends MdaPane {
	public AcquisitionModifierView() {
		super();
		getRoot().getStyleClass().add("acquisitionModifier");
	}
	
	protected abstract DimensionOccurenceView getDimensionOccurenceView();
	/**
	 * With no sub-view, reading yields an immutable empty list and writing is silently ignored.
	 */
	public List<AcquisitionModifier.ChangePredicate> getOccurencePredicates() {
		DimensionOccurenceView dimensionOccurenceView = getDimensionOccurenceView();
		if (dimensionOccurenceView != null) {
			return dimensionOccurenceView.getOccurencePredicates();
		} else {
			return Collections.emptyList();
		}
	}
	public void setOccurencePredicates(List<AcquisitionModifier.ChangePredicate> predicates) {
		DimensionOccurenceView dimensionOccurenceView = getDimensionOccurenceView();
		if (dimensionOccurenceView != null) {
			dimensionOccurenceView.setOccurencePredicates(predicates);
		}
	}
}
