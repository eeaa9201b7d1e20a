/*
 * Wraps a native external driver description and, through createProxy, picks the Java class that
 * matches the native object's real type, so callers get the right subclass from a bare address.
 * Like its base, it keeps its own address and ownership flag besides the upcast one given to
 * DriverDescription.
 */
package com.galrolia.api;

public class ExternalDriverDescription extends DriverDescription {
    private transient long swigCPtr;
    private transient boolean swigCMemOwnDerived;

    protected ExternalDriverDescription(long cPtr, boolean cMemoryOwn) {
        super(GalroliaJNI.ExternalDriverDescription_SWIGSmartPtrUpcast(cPtr), true);
        swigCMemOwnDerived = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(ExternalDriverDescription obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void swigSetCMemOwn(boolean own) {
        swigCMemOwnDerived = own;
        super.swigSetCMemOwn(own);
    }

    @SuppressWarnings({"deprecation", "removal"})
    protected void finalize() {
        delete();
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwnDerived) {
                swigCMemOwnDerived = false;
                GalroliaJNI.delete_ExternalDriverDescription(swigCPtr);
            }
            swigCPtr = 0;
        }
        super.delete();
    }

	/**
	 * A 0 address gives null; otherwise a non-owning probe reads getRealType, so when the probe is
	 * finalized it drops the address without freeing what the returned proxy uses.
	 */
	public static ExternalDriverDescription createProxy(long detectedDriver, boolean memoryOwn) {
		if (detectedDriver == 0)
			return null;

		// First instance is for determining dynamic type only.
		ExternalDriverDescription dummy = new ExternalDriverDescription(detectedDriver, false);

		// Pick the proxy class matching the dynamic type.
		switch (dummy.getRealType()) {
		// Example: a real type of 1 or 2 picks the subclass named on that case, each given
		// memoryOwn; any other value, such as 7, falls to a plain ExternalDriverDescription.
		case 1:
			return new CustomDriverDescription(detectedDriver, memoryOwn);
		case 2:
			return new MicroManagerDriverDescription(detectedDriver, memoryOwn);
		default:
			return new ExternalDriverDescription(detectedDriver, memoryOwn);
		}
	}

	public EDriverType getDriverType() { return EDriverType.swigToEnum(GalroliaJNI.ExternalDriverDescription_getDriverType(swigCPtr, this)); }

    public boolean isEqual(DriverDescription desc) { return GalroliaJNI.ExternalDriverDescription_isEqual(swigCPtr, this, DriverDescription.getCPtr(desc), desc); }

    public EDeviceType getDeviceType() { return EDeviceType.swigToEnum(GalroliaJNI.ExternalDriverDescription_getDeviceType(swigCPtr, this)); }

    public void setDeviceType(EDeviceType deviceType) { GalroliaJNI.ExternalDriverDescription_setDeviceType(swigCPtr, this, deviceType.swigValue()); }

    public int getRealType() { return GalroliaJNI.ExternalDriverDescription_getRealType(swigCPtr, this); }

}
