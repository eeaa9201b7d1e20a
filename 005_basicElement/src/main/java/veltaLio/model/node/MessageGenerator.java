/*
 * Callback that builds a text message from the acquisition context.
 */
package veltaLio.model.node;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

public interface MessageGenerator {
    public String apply(AcqContext context) throws AcquisitionException;
}
