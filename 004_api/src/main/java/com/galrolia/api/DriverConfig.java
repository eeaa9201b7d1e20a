/*
 * Holds a native driver configuration through its address and an ownership flag, and frees that
 * memory once in delete when the flag is set. createProxy turns a raw address into the right
 * subclass by reading getRealType. The static castTo* helpers ask the native side for the address
 * of a subtype. They return null when that address is 0, and otherwise a new proxy that owns it.
 * getDriverType turns a native code into an EDriverType.
 */
package com.galrolia.api;

public class DriverConfig {
  private transient long swigCPtr;
  /**
   * Private here, so other code changes it only through swigSetCMemOwn.
   */
  private transient boolean swigCMemOwn;

  protected DriverConfig(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DriverConfig obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets package code or subclasses move ownership to or from this proxy, which changes whether
   * delete frees the native object.
   */
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object only while it is owned, then zeroes the address, so later calls do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_DriverConfig(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns null for 0. The temporary proxy does not own the pointer, so it only asks getRealType
   * and never frees anything. The same pointer is then wrapped with the caller's ownership: codes
   * 1 to 3 give GalroliaBox, Custom and MicroManager, and any other code gives the base class.
   */
  public static DriverConfig createProxy(long cPtr, boolean tempObjsOwnMemory) {
    if(cPtr == 0) return null;
    DriverConfig tmp = new DriverConfig(cPtr, false);
    switch(tmp.getRealType()) {
        case 1: return new GalroliaBoxDriverConfig(cPtr, tempObjsOwnMemory);
        case 2: return new CustomDriverConfig(cPtr, tempObjsOwnMemory);
        case 3: return new MicroManagerDriverConfig(cPtr, tempObjsOwnMemory);
        default: return new DriverConfig(cPtr, tempObjsOwnMemory);
    }
  }
  
  /**
   * Creates a fresh native configuration that this proxy owns.
   */
  public DriverConfig() {
    this(GalroliaJNI.new_DriverConfig(), true);
  }

  /**
   * A code that EDriverType does not know makes swigToEnum throw IllegalArgumentException.
   */
  public EDriverType getDriverType() {
    return EDriverType.swigToEnum(GalroliaJNI.DriverConfig_getDriverType(swigCPtr, this));
  }

  /**
   * A null argument is passed as address 0; a non-zero result is wrapped with ownership set to
   * true.
   */
  public static CustomDriverConfig castToCustomDriverConfig(DriverConfig a) {
    long cPtr = GalroliaJNI.DriverConfig_castToCustomDriverConfig(DriverConfig.getCPtr(a), a);
    return (cPtr == 0) ? null : new CustomDriverConfig(cPtr, true);
  }

  public static GalroliaBoxDriverConfig castToGalroliaBoxDriverConfig(DriverConfig a) {
    long cPtr = GalroliaJNI.DriverConfig_castToGalroliaBoxDriverConfig(DriverConfig.getCPtr(a), a);
    return (cPtr == 0) ? null : new GalroliaBoxDriverConfig(cPtr, true);
  }

  public static MicroManagerDriverConfig castToMicroManagerDriverConfig(DriverConfig a) {
    long cPtr = GalroliaJNI.DriverConfig_castToMicroManagerDriverConfig(DriverConfig.getCPtr(a), a);
    return (cPtr == 0) ? null : new MicroManagerDriverConfig(cPtr, true);
  }

  /**
   * Integer tag that createProxy maps to a subclass; codes 1 to 3 pick a subclass and any other
   * code gives the base class.
   */
  public int getRealType() {
    return GalroliaJNI.DriverConfig_getRealType(swigCPtr, this);
  }
    
}
