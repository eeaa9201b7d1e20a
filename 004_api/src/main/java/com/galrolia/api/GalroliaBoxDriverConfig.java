/*
 * Wraps a native GalroliaBoxDriverConfig through two handles: its own derived address, and the
 * upcast address passed to DriverConfig, each with its own ownership flag. delete frees the
 * derived one when owned, then lets the base release its handle.
 */
package com.galrolia.api;

/**
 * Proxy for a native GalroliaBoxDriverConfig. It keeps the derived handle itself, while the
 * DriverConfig base keeps the upcast one.
 */
public class GalroliaBoxDriverConfig extends DriverConfig {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected GalroliaBoxDriverConfig(long cPtr, boolean cMemoryOwn) {
    // The base always gets ownership true for the upcast handle, whatever cMemoryOwn says.
    super(GalroliaJNI.GalroliaBoxDriverConfig_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GalroliaBoxDriverConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    // Sets the derived flag and the base flag together.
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
        GalroliaJNI.delete_GalroliaBoxDriverConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public GalroliaBoxDriverConfig() {
    this(GalroliaJNI.new_GalroliaBoxDriverConfig(), true);
  }

  public EDriverType getDriverType() {
    return EDriverType.swigToEnum(GalroliaJNI.GalroliaBoxDriverConfig_getDriverType(swigCPtr, this));
  }

}
