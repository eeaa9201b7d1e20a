/*
 * Deprecated empty class with no fields, constructors beyond the default, or methods.
 */
package com.galrolia.devicecontrol.control.device;

@Deprecated
public class CameraDevice {
}
