/*
 * Counting loop node: each run either starts an integer context variable at idxStart or advances
 * it by step, then returns loopElem while the value is below idxEnd. Once the value reaches
 * idxEnd, it removes the variable and returns loopEndedElem, so the next entry starts over.
 */
package veltaLio.model.node;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import java.util.Set;
import java.util.function.BooleanSupplier;

public class LoopNode extends AcqNode {
    private String idxVarName;
    private int idxStart;
    private int idxEnd;
    private int step;
    
    private AcqNode loopElem;
    private AcqNode loopEndedElem;
    
    public LoopNode(String idxVarName, int idxStart, int idxEnd, int step, AcqNode loopElem, AcqNode loopEndedElem) {
        this.idxVarName = idxVarName;
        this.idxStart = idxStart;
        this.idxEnd = idxEnd;
        this.step = step;
        this.loopElem = loopElem;
        this.loopEndedElem = loopEndedElem;
    }
    
    public LoopNode() {
        
    }
    
    @Override
    public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException {
        // Presence of the variable tells a continuing pass from a fresh start; e.g. start 0, end
        // 3, step 1 gives 0, 1, 2 and then the exit.
        if (context.contains(idxVarName)) {
            return runNext(context, context.getInt(idxVarName)+step);
        }else {
            return runNext(context, idxStart);
        }
    }
    
    protected AcqNode runNext(AcqContext context, int idx) throws AcquisitionException {
        // The end is exclusive, and removing the variable on exit makes a later entry restart at
        // idxStart.
        if (idx<idxEnd) {
            context.put(idxVarName, idx);
            return loopElem;
        }else {
            context.remove(idxVarName);
            return loopEndedElem;
        }
    }

    @Override
    public VeltaLioNodeType getType() {
        return VeltaLioNodeType.Loop;
    }

    @Override
    public Set<String> getErrors() {
        return null;
    }

}
