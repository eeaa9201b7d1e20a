package com.galrolia.config.ilda.roi;

/**
 * One method per ROI shape.
 */
public interface RoiSubDeviceVisitor<T> {

	/**
	 * Abstract: every visitor must implement it, unlike the defaults of the dependency visitor.
	 */
	T visitLine(RoiSubDeviceLine line);
}
