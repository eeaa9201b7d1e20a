/*
 * Node that prints a message built from the current context to standard output and then continues
 * through the base node's run.
 */
package veltaLio.model.node;

import com.galrolia.api.GalroliaException;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import java.util.function.BooleanSupplier;

public class MessagePrinter extends AcqBaseNode {
    private MessageGenerator messageGenerator;
    
    public MessagePrinter(AcqNode nextElem, MessageGenerator messageGenerator) {
        super(nextElem);
        this.messageGenerator = messageGenerator;
    }
    
    public MessagePrinter() {
    }
    
    @Override
    public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
        // The message is built each time the node runs, so it reflects the context values at that
        // moment.
        System.out.println(messageGenerator.apply(context));
        return super.run(context, interruptStatus);
    }

    @Override
    public VeltaLioNodeType getType() {
        return VeltaLioNodeType.Printer;
    }
}
