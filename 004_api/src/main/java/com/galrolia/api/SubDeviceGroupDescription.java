package com.galrolia.api;

import com.galrolia.nbo.ENBOType;

/**
 * Java handle over a native object: swigCPtr holds its address, and swigCMemOwn says whether this
 * handle must free it.
 */
public class SubDeviceGroupDescription {
	private transient long swigCPtr;
	private transient boolean swigCMemOwn;
	protected SubDeviceGroupDescription(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	/**
	 * Returns 0 for null, so the native call gets a null pointer instead of a NullPointerException
	 * being thrown here.
	 */
	protected static long getCPtr(SubDeviceGroupDescription obj) {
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
	 * Can be called more than once, for example explicitly and then from finalize. Ownership is
	 * cleared before the native delete and the pointer is zeroed after it, so memory is freed at
	 * most once. A non-owning handle only drops its pointer.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				GalroliaJNI.delete_SubDeviceGroupDescription(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 <p> Main constructor. </p>
	 */
	public SubDeviceGroupDescription() {
		this(GalroliaJNI.new_SubDeviceGroupDescription(), true);
	}

	/**
	 <p> Gets the name of the SubDeviceGroup. </p>

	 @return String containing the name.
	 */
	public String getName() {
		return GalroliaJNI.SubDeviceGroupDescription_getName(swigCPtr, this);
	}

	/**
	 <p> Sets the name of the SubDeviceGroup. </p>

	 @param name Name of the SubDeviceGroup.
	 */
	public void setName(String name) {
		GalroliaJNI.SubDeviceGroupDescription_setName(swigCPtr, this, name);
	}

	/**
	 <p> Gets the tag of the SubDeviceGroup. </p>

	 @return Integer containing the tag.
	 */
	public int getTag() {
		return GalroliaJNI.SubDeviceGroupDescription_getTag(swigCPtr, this);
	}

	/**
	 <p> Sets the tag of the SubDeviceGroup. </p>

	 @param tag Tag of the SubDeviceGroup.
	 */
	public void setTag(int tag) {
		GalroliaJNI.SubDeviceGroupDescription_setTag(swigCPtr, this, tag);
	}

	/**
	 <p> Gets the NBO type. </p>

	 @return Type of the NBO associated to the SubDeviceGroup.
	 */
	public ENBOType getNBOType() {
		return ENBOType.swigToEnum(GalroliaJNI.SubDeviceGroupDescription_getNBOType(swigCPtr, this));
	}

	/**
	 <p> Sets the NBO type of the SubDeviceGroup. </p>

	 @param NBOType Type of the NBO object to use for the SubDeviceGroup.
	 */
	public void setNBOType(ENBOType NBOType) {
		// A null NBOType throws NullPointerException from swigValue() before any native call.
		GalroliaJNI.SubDeviceGroupDescription_setNBOType(swigCPtr, this, NBOType.swigValue());
	}

	/**
	 <p> Adds a SubDeviceDescription object to the SubDeviceGroup. </p>

	 @param subDeviceDescription Description of the SubDevice to add to the SubDeviceGroup.
	 */
	public void addSubDeviceDescription(SubDeviceDescription subDeviceDescription) {
		// The Java object is passed with its pointer so that it stays reachable for the whole
		// native call.
		GalroliaJNI.SubDeviceGroupDescription_addSubDeviceDescription(swigCPtr, this, SubDeviceDescription.getCPtr(subDeviceDescription), subDeviceDescription);
	}

	/**
	 <p> Gets the list of SubDeviceDescription objects in the SubDeviceGroupDescription. </p>

	 @return SubDeviceDescriptionVector containing the list of SubDeviceDescription objects.
	 */
	public SubDeviceDescriptionVector getSubDeviceDescriptionList() {
		// Wrapped with ownership false: deleting or finalizing this vector never frees native
		// memory. It is only usable while the native storage behind this group exists.
		return new SubDeviceDescriptionVector(GalroliaJNI.SubDeviceGroupDescription_getSubDeviceDescriptionList(swigCPtr, this), false);
	}

	/**
	 <p> Sets the SubDeviceDescription list of the SubDeviceGroup. </p>

	 @param subDeviceDescriptionVector vector of SubDeviceDescription.
	 */
	public void setSubDeviceDescriptionList(SubDeviceDescriptionVector subDeviceDescriptionVector) {
		GalroliaJNI.SubDeviceGroupDescription_setSubDeviceDescriptionList(swigCPtr, this, SubDeviceDescriptionVector.getCPtr(subDeviceDescriptionVector), subDeviceDescriptionVector);
	}

	/**
	 <p> Gets the SubDeviceDescription at the index in parameter. </p>

	 @param index Index of the SubDeviceDescription in the SubDeviceGroupDescription.
	 @return SubDeviceDescription retrieved, or null if none.
	 */
	public SubDeviceDescription getSubDeviceDescription(int index) {
		long cPtr = GalroliaJNI.SubDeviceGroupDescription_getSubDeviceDescription(swigCPtr, this, index);
		// The handle is created as owner. A zero pointer (no element at index) gives null.
		return (cPtr == 0) ? null : new SubDeviceDescription(cPtr, true);
	}

}
