/*
 * Pass-through node whose only behaviour is reporting the Autofocus type.
 */
package veltaLio.model.node;

public class AutofocusNode extends AcqBaseNode {

	@Override
	public VeltaLioNodeType getType() {
		return VeltaLioNodeType.Autofocus;
	}


}
