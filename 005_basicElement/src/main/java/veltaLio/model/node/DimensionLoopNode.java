/*
 * Loop node that walks one dimension's parameter sets, one set per visit. Its first visit builds
 * an iterator from the dimension at the current image index. Each later visit pushes the next
 * set's parameters into the context and returns loopElem, whose chain must lead back here. Once
 * the sets run out it returns loopEndedElem. The iterator lives in the node, so one node instance
 * tracks a single loop at a time.
 */
package veltaLio.model.node;

import basicElement.mda.summary.DimensionSummary;

import com.galrolia.api.ChildStatusParam;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;

import veltaLio.model.AcqContext;
import veltaLio.model.AcquisitionException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

public class DimensionLoopNode extends AcqNode {
	
	private AcqNode loopElem;
	private AcqNode loopEndedElem;
	private DimensionSummary dimension;
	/**
	 * Null means no iteration is in progress; run creates it on the first visit and clears it
	 * after the last.
	 */
	private Iterator<DimensionSummary.DimensionDeviceParameterMap> ite;
	
	public DimensionLoopNode(DimensionSummary dimension) {
		this.dimension = dimension;
	}
	
	public DimensionLoopNode(AcqNode loopElem, AcqNode loopEndedElem,DimensionSummary dimension) {
		this.loopElem = loopElem;
		this.loopEndedElem = loopEndedElem;
		this.dimension = dimension;
	}


	

	@Override
	public AcqNode run(AcqContext context, BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
		
		// With 3 parameter sets, visits 1 to 3 return loopElem, visit 4 returns loopEndedElem, and
		// visit 5 builds a new iterator at the image index current then.
		if(ite == null) {
			ite = dimension.getNextImageParams(context.getImageIndex(),interruptStatus).iterator();
		}
		
		if(ite.hasNext()) {
			DimensionSummary.DimensionDeviceParameterMap next = ite.next();
			// Dependency parameters are pushed before the set's plain status parameters; a set may
			// have no dependency map.
			Map<SubDeviceId, ChildStatusParam> paramDependencyMap = next.getParamDependencyMap();
			if(paramDependencyMap != null) {
				for(ChildStatusParam param : paramDependencyMap.values()) {
					context.addStatusParam(param);
				}
			}
			for(StatusParam param : next.getStatus().getParamList()) {
				context.addStatusParam(param);
			}
			return loopElem;
		}else {	
			// Loop finished: reset so the next visit starts a new iteration
			ite = null;
			return loopEndedElem;
		}
	}

	public DimensionSummary getDimension() {
		return dimension;
	}

	public void setDimension(DimensionSummary dimension) {
		this.dimension = dimension;
	}

	public void setLoopElem(AcqNode loopElem) {
		this.loopElem = loopElem;
	}

	public void setLoopEndedElem(AcqNode loopEndedElem) {
		this.loopEndedElem = loopEndedElem;
	}

	@Override
	public VeltaLioNodeType getType() {
		return VeltaLioNodeType.Time;
	}

	@Override
	public Set<String> getErrors() {
		// Every problem found is collected, so one call can report several missing links together.
		Set<String> errors = new HashSet<>();
		if(loopElem == null) {
			errors.add("Loop Element is null");
		}
		if(loopEndedElem == null) {
			errors.add("Loop Ended Element is null");
		}
		if(dimension == null) {
			errors.add("Dimension is null");
		}else if(dimension.getImageNumber()<=0) {
			errors.add("Dimension Image Number is <= 0");
		}
		return errors;
	}

	

	
	
	
}
