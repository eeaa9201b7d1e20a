/*
 * Wraps a native GalroliaBoxDriverDescription through a derived address kept here and an upcast
 * address kept by DriverDescription. The two carry separate ownership flags, and delete releases
 * the derived handle before the base one.
 */
package com.galrolia.api;

/**
 * Proxy for a native GalroliaBoxDriverDescription. It keeps the derived handle itself, while the
 * DriverDescription base keeps the upcast one.
 */
public class GalroliaBoxDriverDescription extends DriverDescription {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected GalroliaBoxDriverDescription(long cPtr, boolean cMemoryOwn) {
    // The upcast handle is given to the base as owned in every case; only the derived handle
    // follows cMemoryOwn.
    super(GalroliaJNI.GalroliaBoxDriverDescription_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GalroliaBoxDriverDescription obj) {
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
        GalroliaJNI.delete_GalroliaBoxDriverDescription(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when this wrapper's own pointer was already 0, so the base handle is still
    // released.
    super.delete();
  }

  public GalroliaBoxDriverDescription() {
    this(GalroliaJNI.new_GalroliaBoxDriverDescription(), true);
  }

  /**
   * Maps the native integer code to an EDriverType constant.
   */
  public EDriverType getDriverType() {
    return EDriverType.swigToEnum(GalroliaJNI.GalroliaBoxDriverDescription_getDriverType(swigCPtr, this));
  }

}
