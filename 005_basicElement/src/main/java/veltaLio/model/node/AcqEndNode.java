/*
 * Terminal node of the graph: running it closes the context's MDA summary and returns null, so no
 * further node runs.
 */
package veltaLio.model.node;

import com.galrolia.api.GalroliaException;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import java.util.Set;
import java.util.function.BooleanSupplier;

public class AcqEndNode extends AcqNode {

	@Override
	public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
		context.finishMdaSummary();
		return null;
	}

	@Override
	public VeltaLioNodeType getType() {
		return VeltaLioNodeType.AcquisitionEnd;
	}

	/**
	 * Returns null, not an empty set, so callers reading errors must allow for null.
	 */
	@Override
	public Set<String> getErrors() {
		return null;
	}

	

	
	
}
