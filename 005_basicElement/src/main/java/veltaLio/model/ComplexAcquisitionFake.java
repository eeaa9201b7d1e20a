package veltaLio.model;

/**
 * Utility class to do operations with the ComplexAcquisition in a fake context.
 * 
 *
 */
public class ComplexAcquisitionFake extends ComplexAcquisition {

	@Override
	protected AcqContext createAcquisitionContext() {
		// Creates a fake context, so the same node walk runs without real image generation.
		return new AcqContextFake();
	}

}
