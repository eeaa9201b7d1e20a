package com.galrolia.config.iis.devices.camera;

/**
 * What triggers the cameras of a trigger group; GALROLIA: the controller box.
 */
public enum CameraTriggerType {
	/**
	 * The only trigger kind; GalroliaTriggerData holds the sub-devices it uses.
	 */
	GALROLIA
}
