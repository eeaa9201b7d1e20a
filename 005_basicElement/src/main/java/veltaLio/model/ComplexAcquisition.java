package veltaLio.model;

import basicElement.device.AllDevices;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import veltaLio.model.node.AcqEndNode;
import veltaLio.model.node.AcqNode;
import veltaLio.model.node.AcqStartNode;

import controller.TabSelecterCtrl;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Base class for generating a complexAcquisition. <br>
 * Start with a start node and ends with a end node.<br>
 * 
 *
 */
public abstract class ComplexAcquisition {

	private AcqStartNode start;
	private AcqEndNode end;

	/**
	 * Generate the acquisition context. This may take a while.
	 * 
	 * @return the acquisition context generated
	 * @throws AcquisitionException : if the acquisition is invalid.
	 * @throws GalroliaException    : unexpected error occurred
	 */
	public AcqContext startAcquisition() throws AcquisitionException, GalroliaException {
		return startAcquisition(() -> false);
	}

	/**
	 * Generate the acquisition context. This may take a while. The generation may
	 * be interrupted by the parameter <code>interruptStatus</code>.<br>
	 * Check the value of it before calling each node generator. Other generator may
	 * also check it. No explicit interruption will be thrown. Will terminate when
	 * no next node is returned or the interruption is requested.
	 * 
	 * @param interruptStatus : return true to interrupt the acquisition
	 * @return the acquisition context generated
	 * @throws AcquisitionException : if the acquisition is invalid.
	 * @throws GalroliaException    : unexpected error occurred
	 */
	public AcqContext startAcquisition(BooleanSupplier interruptStatus) throws AcquisitionException, GalroliaException {
		AcqContext context = createAcquisitionContext();
		// Every run starts with a blank channel built from the currently selected preset.
		PresetChannel preset = TabSelecterCtrl.getCurrentChannel();
		ChannelObjSummary channel = new ChannelObjSummary(true, Collections.emptyList(), 0, 0, false, 0, preset, null);
		context.setCurrentChan(channel);
		context.setStatus(AllDevices.updateGetDevicesStatus());
		// Wait timers start at zero so a delay never carries over from the live device status.
		for (SubDeviceId timeId : AllDevices.getWaitTimerSubDeviceIds()) {
			context.addStatusParam(timeId, 0);
		}
		// remove frap subdeviceId if any (FRAP ROI is not an extra position
		// dimension)
		if (AllDevices.getFrap() != null) {
			for (SubDeviceId id : AllDevices.getFrap().getAutomaticSubdeviceIds()) {
				context.getStatus().removeParam(id);
			}
		}
		// get the generation time
		long t0 = System.currentTimeMillis();

		// Iterate the nodes
		try {
			// Each node returns the next one to run; a null return or an interruption ends the
			// loop without an error.
			for (AcqNode currentNode = start; currentNode != null
					&& !interruptStatus.getAsBoolean(); currentNode = currentNode.run(context, interruptStatus)) {
			}
		} catch (AcquisitionException e) {
			Logger.log(ELogLevel.LOG_ERROR, "Failed to generate complex acquisition : " + e.getMessage());
			// add an error
			context.setGenerationFailure(e);
		}

		long t1 = System.currentTimeMillis();
		System.out.println("Generation : " + (t1 - t0) + "ms");
		// The same supplier is checked again here, so its value may differ from what stopped the
		// loop.
		if (interruptStatus.getAsBoolean()) {
			System.out.println("Interrupted");
		}
		return context;
	}

	/**
	 * Create a context to use for the acquisition
	 * 
	 * @return the context to use
	 */
	protected abstract AcqContext createAcquisitionContext();

	/**
	 * Set the first acquisition node.
	 * 
	 * @param start : the starting node.
	 */
	public void setStart(AcqStartNode start) {
		this.start = start;
	}

	/**
	 * @return the first node of the acquisition
	 */
	public AcqStartNode getStart() {
		return start;
	}

	/**
	 * @return the end node
	 */
	public AcqEndNode getEnd() {
		return end;
	}

	/**
	 * Set the end node.
	 * 
	 * @param end : the ending node for the acquisition
	 */
	public void setEnd(AcqEndNode end) {
		this.end = end;
	}

}
