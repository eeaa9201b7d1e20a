package com.galrolia.config.iis.devices.camera;

/**
 * How a camera takes its images: internal (free-running) stream, snap, external trigger without or
 * with per-image parameters, or software trigger.
 */
public enum CameraAcquisitionMode {
	/**
	 * SNAP has no stream list in CameraData; the other four modes each have one.
	 */
	INTERNAL,
	SNAP,
	EXTERNAL_NO_PARAM,
	EXTERNAL_PARAMS,
	SOFTWARE_TRIGGER
}
