/*
 * Entry node; it only passes control to its successor, typed AcquisitionStart.
 */
package veltaLio.model.node;

public class AcqStartNode extends AcqBaseNode {
	
	public AcqStartNode(AcqNode nextElem) {
		super(nextElem);
	}
	
	public AcqStartNode() {
	}

	@Override
	public VeltaLioNodeType getType() {
		return VeltaLioNodeType.AcquisitionStart;
	}

}
