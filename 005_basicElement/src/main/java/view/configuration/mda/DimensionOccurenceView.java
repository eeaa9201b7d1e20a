package view.configuration.mda;

import basicElement.mda.summary.AcquisitionModifier;

import java.util.List;

import javafx.scene.Node;

/**
 * Interface that describes a ui element to edit a list of
 * {@link basicElement.mda.summary.AcquisitionModifier.ChangePredicate}.
 */
public interface DimensionOccurenceView {
    Node getNode();
    List<AcquisitionModifier.ChangePredicate> getOccurencePredicates();
    /**
     * Implementations should reset fields not covered by the given list, so the view reflects that
     * list alone.
     */
    void setOccurencePredicates(List<AcquisitionModifier.ChangePredicate> metadataFilters);
}
