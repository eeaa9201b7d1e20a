/*
 * Boolean test over an acquisition context; it may throw AcquisitionException.
 */
package veltaLio.model.node;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

public interface AcquisitionPredicate {

	public boolean test(AcqContext acqContext) throws AcquisitionException;
	
}
