/*
 * Wraps a native sub-device in a Java proxy that keeps its address in swigCPtr and uses
 * swigCMemOwn to decide whether this proxy frees it. The public constructors create the native
 * object owned by Java and then connect it back to this instance. After that, value and identity
 * calls go through GalroliaJNI with both the address and this. Ownership can be handed over or
 * taken back, and delete, swigRelease and swigDirectorDisconnect all end with the address zeroed.
 */
package com.galrolia.api;

public class AbstractSubDevice {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected AbstractSubDevice(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(AbstractSubDevice obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	/**
	 * Hands the native object to the caller. Ownership must be held, or a RuntimeException is
	 * thrown. The flag is cleared first so the following delete only zeroes the address without
	 * freeing anything, and the saved address is returned. A null proxy gives 0.
	 */
	protected static long swigRelease(AbstractSubDevice obj) {
		long ptr = 0;
		if (obj != null) {
			if (!obj.swigCMemOwn)
				throw new RuntimeException("Cannot release ownership as memory is not owned");
			ptr = obj.swigCPtr;
			obj.swigCMemOwn = false;
			obj.delete();
		}
		return ptr;
	}

	@SuppressWarnings("deprecation")
	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				GalroliaJNI.delete_AbstractSubDevice(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Clearing ownership before delete detaches this proxy and zeroes its address without freeing
	 * the native object.
	 */
	protected void swigDirectorDisconnect() {
		swigCMemOwn = false;
		delete();
	}

	public void swigReleaseOwnership() {
		swigCMemOwn = false;
		GalroliaJNI.AbstractSubDevice_change_ownership(this, swigCPtr, false);
	}

	public void swigTakeOwnership() {
		swigCMemOwn = true;
		GalroliaJNI.AbstractSubDevice_change_ownership(this, swigCPtr, true);
	}

	public AbstractSubDevice(SubDeviceId feature) {
		this(GalroliaJNI.new_AbstractSubDevice__SWIG_0(SubDeviceId.getCPtr(feature), feature), true);
		GalroliaJNI.AbstractSubDevice_director_connect(this, swigCPtr, true, true);
	}

	public AbstractSubDevice(SubDeviceId subDeviceId, String recipeId) {
		this(GalroliaJNI.new_AbstractSubDevice__SWIG_1(SubDeviceId.getCPtr(subDeviceId), subDeviceId, recipeId), true);
		GalroliaJNI.AbstractSubDevice_director_connect(this, swigCPtr, true, true);
	}

	public void setValue(UCharVector bin_value) {
		GalroliaJNI.AbstractSubDevice_setValue(swigCPtr, this, UCharVector.getCPtr(bin_value), bin_value);
	}

	public UCharVector getValue() {
		return new UCharVector(GalroliaJNI.AbstractSubDevice_getValue(swigCPtr, this), true);
	}

	public void checkValue() {
		GalroliaJNI.AbstractSubDevice_checkValue(swigCPtr, this);
	}

	/**
	 * The runtime class picks the native entry. An object of exactly AbstractSubDevice uses the
	 * plain call, and any subclass uses the SwigExplicitAbstractSubDevice call. Either result is
	 * wrapped in a SubDeviceId that owns it.
	 */
	public SubDeviceId getSubDeviceId() {
		return (getClass() == AbstractSubDevice.class)
				? new SubDeviceId(GalroliaJNI.AbstractSubDevice_getSubDeviceId(swigCPtr, this), true)
				: new SubDeviceId(GalroliaJNI.AbstractSubDevice_getSubDeviceIdSwigExplicitAbstractSubDevice(swigCPtr, this),
						true);
	}

	public String getRecipeId() {
		return (getClass() == AbstractSubDevice.class)
				? GalroliaJNI.AbstractSubDevice_getRecipeId(swigCPtr, this)
				: GalroliaJNI.AbstractSubDevice_getRecipeIdSwigExplicitAbstractSubDevice(swigCPtr, this);
	}

}
