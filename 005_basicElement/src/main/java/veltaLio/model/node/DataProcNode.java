/*
 * Pass-through node that prints its name to standard output, then hands control to its successor.
 */
package veltaLio.model.node;

import com.galrolia.api.GalroliaException;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import java.util.function.BooleanSupplier;

public class DataProcNode extends AcqBaseNode {
	
	private String name;
	
	public DataProcNode(AcqNode nextElem,String name) {
		super(nextElem);
		this.name = name;
	}
	
	/**
	 * Leaves name and successor null; run then prints "null", and getErrors reports the missing
	 * successor.
	 */
	public DataProcNode() {
	}


	@Override
	public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
		
		System.out.println(name);
		
		return super.run(context, interruptStatus);
	}



	@Override
	public VeltaLioNodeType getType() {
		return VeltaLioNodeType.DataProcessor;
	}
	
}
