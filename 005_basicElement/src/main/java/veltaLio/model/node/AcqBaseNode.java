/*
 * Base for nodes with a single successor held in nextElem. Its run hands control straight to that
 * successor and leaves the context unchanged. The JSON constructor does not set nextElem, so
 * setNextElem must be called before the node can pass getErrors.
 */
package veltaLio.model.node;

import com.galrolia.api.GalroliaException;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AcqBaseNode extends AcqNode {
	
	private AcqNode nextElem;
	
	public AcqBaseNode() {
		
	}
	
	public AcqBaseNode(AcqNode nextElem) {
		this.nextElem = nextElem;
	}
	
	public AcqBaseNode(JSONObject json) throws JSONException {
		super(json);
	}
	
	public void setNextElem(AcqNode nextElem) {
		this.nextElem = nextElem;
	}
	
	/**
	 * Returns the successor unchanged; subclasses do their own work first and then call this to
	 * move on.
	 */
	@Override
	public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
		return nextElem;
	}

	/**
	 * A missing successor is the only problem this level reports.
	 */
	@Override
	public Set<String> getErrors() {
		if(nextElem == null) {
			return Collections.singleton("Next Element is null");
		}else {
			return Collections.emptySet();
		}
		
	}


}
