package veltaLio.model;

import com.galrolia.graph.GraphModel;

import veltaLio.model.node.AcqNode;

/**
 * Default complex acquisition implementation. It is used to generate the acquisition
 * context.
 * 
 *
 */
public class ComplexAcquisitionImpl extends ComplexAcquisition {

	/** the main acquisition graph */
	private GraphModel<AcqNode, Void> veltaLioGraph;

	/**
	 * The complex acquisition is generated from the nodes and edges of the graph
	 * 
	 * @param veltaLioGraph
	 */
	public ComplexAcquisitionImpl(GraphModel<AcqNode, Void> veltaLioGraph) {
		// The graph is only read when a context is created, so edits made before startAcquisition
		// are taken into account.
		this.veltaLioGraph = veltaLioGraph;
	}

	@Override
	protected AcqContext createAcquisitionContext() {
		return new AcqContextImpl(veltaLioGraph);
	}

}
