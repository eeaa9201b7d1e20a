/*
 * Wraps a native custom driver configuration through JNI calls and builds on the DriverConfig
 * proxy. The derived part keeps its own native pointer and ownership flag, while the base proxy
 * holds the pointer from the upcast call. delete() frees the derived part first and then hands off
 * to DriverConfig.delete(). The accessors read and write the driver name, identifier and index on
 * the native object.
 */
package com.galrolia.api;

public class CustomDriverConfig extends DriverConfig {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected CustomDriverConfig(long cPtr, boolean cMemoryOwn) {
    // The base proxy is always told it owns the upcast pointer, whatever cMemoryOwn says; only
    // this class's own flag follows the argument.
    super(GalroliaJNI.CustomDriverConfig_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CustomDriverConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    // Passing the flag on to the base keeps both ownership flags in step.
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
        GalroliaJNI.delete_CustomDriverConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public CustomDriverConfig() {
    this(GalroliaJNI.new_CustomDriverConfig(), true);
  }

  public EDriverType getDriverType() {
    return EDriverType.swigToEnum(GalroliaJNI.CustomDriverConfig_getDriverType(swigCPtr, this));
  }

  public String getDriverName() {
    return GalroliaJNI.CustomDriverConfig_getDriverName(swigCPtr, this);
  }

  public void setDriverName(String driverName) {
    GalroliaJNI.CustomDriverConfig_setDriverName(swigCPtr, this, driverName);
  }

  public String getIdentifier() {
    return GalroliaJNI.CustomDriverConfig_getIdentifier(swigCPtr, this);
  }

  public void setIdentifier(String identifier) {
    GalroliaJNI.CustomDriverConfig_setIdentifier(swigCPtr, this, identifier);
  }

  public long getIndex() {
    return GalroliaJNI.CustomDriverConfig_getIndex(swigCPtr, this);
  }

  public void setIndex(long index) {
    GalroliaJNI.CustomDriverConfig_setIndex(swigCPtr, this, index);
  }

}
