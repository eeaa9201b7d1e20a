package view.configuration.mda;

import javafx.beans.property.BooleanProperty;
import javafx.scene.Parent;

/**
 * Represent a rowItem which can expand in a distinct ui element.
 */
public interface ExpandableTableItem {
    /**
     * @return the {@link BooleanProperty} which indicate the extra param node is displayed.
     */
    BooleanProperty expandedProperty();

    /**
     * If true, the additional ui element is expanded.
     * @return if the additional ui element is expanded.
     */
    boolean isExpanded();

    /**
     * To add elements to display inside the expendable rowItem.
     * @return the {@link Parent} to expand.
     */
    Parent getExtraParamNode();
}
