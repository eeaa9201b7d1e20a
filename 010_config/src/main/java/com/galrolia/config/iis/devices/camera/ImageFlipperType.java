package com.galrolia.config.iis.devices.camera;

/**
 * Transformations applied to a camera's images.
 */
public enum ImageFlipperType {
	/**
	 * NO_FLIP leaves the images as the camera sends them.
	 */
	NO_FLIP,
	MIRROR_X,
	MIRROR_Y,
	ROTATION_180,
	ROTATION_90CLOCK,
	ROTATION_90TRIGO,
	CROP,
	WHITE_BALANCE
}
