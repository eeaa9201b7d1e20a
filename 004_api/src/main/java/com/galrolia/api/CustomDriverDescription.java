/*
 * Wraps a native custom driver description through JNI and builds on the ExternalDriverDescription
 * proxy. It keeps its own pointer and ownership flag, and the base proxy is given the upcast
 * pointer as owner. delete() frees this part before chaining to the base. It adds driver type and
 * name accessors and an equality check that the native side performs.
 */
package com.galrolia.api;

public class CustomDriverDescription extends ExternalDriverDescription {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected CustomDriverDescription(long cPtr, boolean cMemoryOwn) {
    super(GalroliaJNI.CustomDriverDescription_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CustomDriverDescription obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_CustomDriverDescription(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public CustomDriverDescription() {
    this(GalroliaJNI.new_CustomDriverDescription(), true);
  }

  public EDriverType getDriverType() {
    return EDriverType.swigToEnum(GalroliaJNI.CustomDriverDescription_getDriverType(swigCPtr, this));
  }

  public boolean isEqual(DriverDescription other) {
    // A null other is sent as pointer 0 together with the null reference.
    return GalroliaJNI.CustomDriverDescription_isEqual(swigCPtr, this, DriverDescription.getCPtr(other), other);
  }

  public String getDriverName() {
    return GalroliaJNI.CustomDriverDescription_getDriverName(swigCPtr, this);
  }

  public void setDriverName(String driverName) {
    GalroliaJNI.CustomDriverDescription_setDriverName(swigCPtr, this, driverName);
  }

}
