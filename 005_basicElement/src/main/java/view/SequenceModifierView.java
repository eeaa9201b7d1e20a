/*
 * Abstract INodeContainer base whose clear and updateSummary do nothing unless overridden.
 */
package view;

import basicElement.mda.summary.MdaSummary;

import com.galrolia.utils.fx.widgets.INodeContainer;

public abstract class SequenceModifierView implements INodeContainer {
    
    public void clear() {
        
    }

    public void updateSummary(MdaSummary summary) {

    }

}
