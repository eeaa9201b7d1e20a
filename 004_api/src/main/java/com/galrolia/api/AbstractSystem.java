/*
 * Proxies a native device system and sends every property query and change through GalroliaJNI
 * with the native address. Properties are addressed by string key, and values, minimums, maximums
 * and steps come back as strings. List results are wrapped in vectors that own their native
 * memory. createProxy turns a raw native address into the Java subclass that matches the device's
 * reported real type, so callers get a Camera, Shutter, Stage, XYStage or SLM where one applies.
 */
package com.galrolia.api;

public class AbstractSystem {
	private transient long swigCPtr;
	private transient boolean swigCMemOwn;

	protected AbstractSystem(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(AbstractSystem obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void swigSetCMemOwn(boolean own) {
		swigCMemOwn = own;
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	/**
	 * Frees the native object only while owned, and zeroes the address either way, so repeated
	 * calls or a later finalize do nothing.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				GalroliaJNI.delete_AbstractSystem(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * A zero address gives null. A temporary proxy built with ownership false reads getRealType,
	 * so dropping it never frees the object; the returned proxy then takes the caller's ownership
	 * flag. For example, a real type of 3 returns Stage(cPtr, cMemoryOwn), and any value outside 1
	 * to 5 falls back to a plain AbstractSystem.
	 */
	public static AbstractSystem createProxy(long cPtr, boolean cMemoryOwn) {
		if (cPtr == 0)
			return null;
		AbstractSystem sys = new AbstractSystem(cPtr, false);
		switch (sys.getRealType()) {
			case 1 :
				return new Camera(cPtr, cMemoryOwn);
			case 2 :
				return new Shutter(cPtr, cMemoryOwn);
			case 3 :
				return new Stage(cPtr, cMemoryOwn);
			case 4 :
				return new XYStage(cPtr, cMemoryOwn);
			case 5 :
				return new SLM(cPtr, cMemoryOwn);
		}
		return new AbstractSystem(cPtr, cMemoryOwn);
	}

	public EDeviceType getDeviceType() {
		return EDeviceType.swigToEnum(GalroliaJNI.AbstractSystem_getDeviceType(swigCPtr, this));
	}

	public String getLastError() {
		return GalroliaJNI.AbstractSystem_getLastError(swigCPtr, this);
	}

	public StringVector getProperties() {
		return new StringVector(GalroliaJNI.AbstractSystem_getProperties(swigCPtr, this), true);
	}

	public SubDeviceIdVector getModifiedProperties() {
		return new SubDeviceIdVector(GalroliaJNI.AbstractSystem_getModifiedProperties(swigCPtr, this), true);
	}

	public String getProperty(String key) {
		return GalroliaJNI.AbstractSystem_getProperty(swigCPtr, this, key);
	}

	public void setProperty(String key, String value) {
		GalroliaJNI.AbstractSystem_setProperty(swigCPtr, this, key, value);
	}

	public void checkProperty(String key) {
		GalroliaJNI.AbstractSystem_checkProperty(swigCPtr, this, key);
	}

	public boolean isReadOnly(String key) {
		return GalroliaJNI.AbstractSystem_isReadOnly(swigCPtr, this, key);
	}

	public EParamType getType(String key) {
		return EParamType.swigToEnum(GalroliaJNI.AbstractSystem_getType(swigCPtr, this, key));
	}

	public String getMin(String key) {
		return GalroliaJNI.AbstractSystem_getMin(swigCPtr, this, key);
	}

	public String getMax(String key) {
		return GalroliaJNI.AbstractSystem_getMax(swigCPtr, this, key);
	}

	public String getStep(String key) {
		return GalroliaJNI.AbstractSystem_getStep(swigCPtr, this, key);
	}

	public StringVector getValueList(String key) {
		return new StringVector(GalroliaJNI.AbstractSystem_getValueList(swigCPtr, this, key), true);
	}

	public boolean isAccessibleInSequence(String key) {
		return GalroliaJNI.AbstractSystem_isAccessibleInSequence(swigCPtr, this, key);
	}

	public int getRealType() {
		return GalroliaJNI.AbstractSystem_getRealType(swigCPtr, this);
	}

}
