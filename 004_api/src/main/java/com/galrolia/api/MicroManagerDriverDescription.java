/*
 * Describes a driver, layered on ExternalDriverDescription with a second handle of its own. It
 * carries a module name and a device name and compares itself with any DriverDescription through
 * isEqual. The upcast handle goes to the superclass; delete frees this class's own handle when
 * owned, then delegates to super.delete.
 */
package com.galrolia.api;

public class MicroManagerDriverDescription extends ExternalDriverDescription {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected MicroManagerDriverDescription(long cPtr, boolean cMemoryOwn) {
    // The superclass always owns the upcast handle; only swigCMemOwnDerived depends on the caller.
    super(GalroliaJNI.MicroManagerDriverDescription_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MicroManagerDriverDescription obj) {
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

  /**
   * Synchronized, and ownership is cleared before the free call, so this level is freed at most
   * once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_MicroManagerDriverDescription(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public MicroManagerDriverDescription() {
    this(GalroliaJNI.new_MicroManagerDriverDescription(), true);
  }

  public EDriverType getDriverType() {
    return EDriverType.swigToEnum(GalroliaJNI.MicroManagerDriverDescription_getDriverType(swigCPtr, this));
  }

  /**
   * Accepts any DriverDescription; its handle is read through DriverDescription.getCPtr, which
   * yields 0 for null.
   */
  public boolean isEqual(DriverDescription driverDescription) {
    return GalroliaJNI.MicroManagerDriverDescription_isEqual(swigCPtr, this, DriverDescription.getCPtr(driverDescription), driverDescription);
  }

  public String getModuleName() {
    return GalroliaJNI.MicroManagerDriverDescription_getModuleName(swigCPtr, this);
  }

  public void setModuleName(String moduleName) {
    GalroliaJNI.MicroManagerDriverDescription_setModuleName(swigCPtr, this, moduleName);
  }

  public String getDeviceName() {
    return GalroliaJNI.MicroManagerDriverDescription_getDeviceName(swigCPtr, this);
  }

  public void setDeviceName(String deviceName) {
    GalroliaJNI.MicroManagerDriverDescription_setDeviceName(swigCPtr, this, deviceName);
  }

}
