/*
 * Holds a native driver description through its address and an ownership flag. delete frees the
 * memory only while the flag is set, then zeroes the address. createProxy reads getRealType to
 * choose among four subclasses. Each castTo* helper returns null for a zero address, and otherwise
 * an owning proxy for the subtype. isEqual and getDriverType pass the stored address to
 * GalroliaJNI and return the native answer, with the driver type decoded through EDriverType.
 */
package com.galrolia.api;

public class DriverDescription {
  private transient long swigCPtr;
  /**
   * Decides whether delete frees the native description; swigSetCMemOwn is the only way to change
   * it after construction.
   */
  private transient boolean swigCMemOwn;

  protected DriverDescription(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DriverDescription obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

 /**
  * Moves ownership to or from this proxy, which decides whether a later delete releases the native
  * object.
  */
 protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
 }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so a manual delete and finalization cannot both free it; the address is zeroed
   * whether or not the proxy owned it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_DriverDescription(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns null for 0. The non-owning temporary only reads getRealType and frees nothing. The
   * codes differ from DriverConfig: here 1 is Custom, 2 MicroManager, 3 External and 4
   * GalroliaBox. Any other code gives the base class, with the caller's ownership.
   */
  public static DriverDescription createProxy(long cPtr, boolean tempObjsOwnMemory)
  {
    if(cPtr == 0) return null;
    DriverDescription tmp = new DriverDescription(cPtr, false);
    switch(tmp.getRealType())
    {
        case 1: return new CustomDriverDescription(cPtr, tempObjsOwnMemory);
        case 2: return new MicroManagerDriverDescription(cPtr, tempObjsOwnMemory);
        case 3: return new ExternalDriverDescription(cPtr, tempObjsOwnMemory);
        case 4: return new GalroliaBoxDriverDescription(cPtr, tempObjsOwnMemory);
        default: return new DriverDescription(cPtr, tempObjsOwnMemory);
    }
  }

  /**
   * Decoded through EDriverType.swigToEnum, which throws IllegalArgumentException on a code it
   * does not know.
   */
  public EDriverType getDriverType() {
    return EDriverType.swigToEnum(GalroliaJNI.DriverDescription_getDriverType(swigCPtr, this));
  }

  /**
   * Compares on the native side; a null desc is sent as address 0 together with the null
   * reference.
   */
  public boolean isEqual(DriverDescription desc) {
    return GalroliaJNI.DriverDescription_isEqual(swigCPtr, this, DriverDescription.getCPtr(desc), desc);
  }

  /**
   * Each castTo* helper sends address 0 for a null argument, returns null for a 0 result, and
   * otherwise wraps the result with ownership.
   */
  public static CustomDriverDescription castToCustomDriverDescription(DriverDescription a) {
    long cPtr = GalroliaJNI.DriverDescription_castToCustomDriverDescription(DriverDescription.getCPtr(a), a);
    return (cPtr == 0) ? null : new CustomDriverDescription(cPtr, true);
  }

  public static GalroliaBoxDriverDescription castToGalroliaBoxDriverDescription(DriverDescription a) {
    long cPtr = GalroliaJNI.DriverDescription_castToGalroliaBoxDriverDescription(DriverDescription.getCPtr(a), a);
    return (cPtr == 0) ? null : new GalroliaBoxDriverDescription(cPtr, true);
  }

  public static MicroManagerDriverDescription castToMicroManagerDriverDescription(DriverDescription a) {
    long cPtr = GalroliaJNI.DriverDescription_castToMicroManagerDriverDescription(DriverDescription.getCPtr(a), a);
    return (cPtr == 0) ? null : new MicroManagerDriverDescription(cPtr, true);
  }

  public static ExternalDriverDescription castToExternalDriverDescription(DriverDescription a) {
    long cPtr = GalroliaJNI.DriverDescription_castToExternalDriverDescription(DriverDescription.getCPtr(a), a);
    return (cPtr == 0) ? null : new ExternalDriverDescription(cPtr, true);
  }

  /**
   * Supplies the tag createProxy switches on; codes 1 to 4 are used there, and any other code
   * gives the base class.
   */
  public int getRealType() {
    return GalroliaJNI.DriverDescription_getRealType(swigCPtr, this);
  }

}
