package com.galrolia.nbo;

/**
 * Metadata of one objective position. The numerical aperture is optional: check hasLensNA()
 * before getLensNA().
 */
public class Objective extends NBOBaseClass {

	private final Double lensNA;

	/** An objective whose numerical aperture is not known. */
	public Objective() {
		this.lensNA = null;
	}

	public Objective(double lensNA) {
		this.lensNA = lensNA;
	}

	public boolean hasLensNA() {
		return lensNA != null;
	}

	public double getLensNA() {
		// Call hasLensNA first: an unknown aperture throws rather than returning a default.
		if (lensNA == null) throw new IllegalStateException("No numerical aperture");
		return lensNA;
	}
}
