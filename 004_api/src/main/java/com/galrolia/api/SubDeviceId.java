package com.galrolia.api;

/**
 * Equality, hashing and toString all read native state through JNI.
 */
public class SubDeviceId {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	protected SubDeviceId(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	protected static long getCPtr(SubDeviceId obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	protected static long swigRelease(SubDeviceId obj) {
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
				GalroliaJNI.delete_SubDeviceId(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		if (o == null)
		{
			return false;
		}

		if (getClass() != o.getClass())
		{
			return false;
		}

		SubDeviceId other = (SubDeviceId) o;
		// The static type SubDeviceId selects the private equals(SubDeviceId) overload, which
		// compares on the native side. If the cast is dropped, this calls itself with no end.
		return equals(other);
	}

	/**
	 * The hash is computed lazily, and 0 means "not computed yet". A real hash of 0 is therefore
	 * recomputed on every call.
	 */
	private int hash = 0;
	public int hashCode()
	{
		if (hash == 0)
		{
			int h = 1;
			// Order is subDeviceId then deviceId. With their hashes a and b, h = 31*(31 + a) + b =
			// 961 + 31a + b. Each getter is a separate native call, made twice when non-null.
			h = 31 * h + ((getSubDeviceId() == null) ? 0 : getSubDeviceId().hashCode());
			h = 31 * h + ((getDeviceId() == null) ? 0 : getDeviceId().hashCode());
			hash = h;
		}

		return hash;
	}

	public String toString()
	{
		// Returns the native formatted name, which may differ from the two parts taken alone.
		return getName();
	}

	/**
       <p> Creates an empty instance of SubDeviceId to serve as a local object or a return parameter. </p>
	*/
	public SubDeviceId() {
		this(GalroliaJNI.new_SubDeviceId__SWIG_0(), true);
	}

	/**
       <p> Creates a SubDeviceId with the DeviceId and SubDeviceId in parameter. </p>
	   @param deviceId Identifier of the device.
	   @param subDeviceId Identifier of the sub device.
	*/
	public SubDeviceId(String deviceId, String subDeviceId) {
		this(GalroliaJNI.new_SubDeviceId__SWIG_1(deviceId, subDeviceId), true);
	}

	/**
	 <p> Gets the DeviceId part of the SubDeviceId. </p>

	 @return DeviceId part of the SubDeviceId.
	 */
	public String getDeviceId() {
		return GalroliaJNI.SubDeviceId_getDeviceId(swigCPtr, this);
	}

	/**
	 <p> Sets the DeviceId part of the SubDeviceId. </p>

	 @param deviceId DeviceId part of the SubDeviceId.
	 */
	public void setDeviceId(String deviceId) {
		GalroliaJNI.SubDeviceId_setDeviceId(swigCPtr, this, deviceId);
		hash = 0;
	}

	/**
	 <p> Gets the SubDeviceId part of the SubDeviceId. </p>

	 @return SubDeviceId part of the SubDeviceId.
	 */
	public String getSubDeviceId() {
		return GalroliaJNI.SubDeviceId_getSubDeviceId(swigCPtr, this);
	}

	/**
	 <p> Sets the SubDeviceId part of the SubDeviceId. </p>

	 @param subDeviceId SubDeviceId part of the SubDeviceId.
	 */
	public void setSubDeviceId(String subDeviceId) {
		GalroliaJNI.SubDeviceId_setSubDeviceId(swigCPtr, this, subDeviceId);
		hash = 0;
	}

	/**
	 <p> Gets the formatted name representing the SubDeviceId. </p>

	 @return string containing the formatted name.
	 */
	public String getName() {
		return GalroliaJNI.SubDeviceId_getName(swigCPtr, this);
	}

	/**
       <p> Compares two SubDeviceId objects. </p>

       @param subDeviceId SubDeviceId to compare to "this"
       @return Equality between "this" and subDeviceId.
	*/
	private boolean equals(SubDeviceId subDeviceId) {
		return GalroliaJNI.SubDeviceId_equals(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
	}

}
