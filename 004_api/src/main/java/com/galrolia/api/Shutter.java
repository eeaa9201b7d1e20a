/*
 * A Java handle, as an AbstractSystem subclass, to a native object whose short state can be read,
 * set and checked. Ownership flags for the derived and base parts are kept in step. delete frees
 * the derived part, then the base.
 */
package com.galrolia.api;

public class Shutter extends AbstractSystem {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  /**
   * The base always owns the upcast address; whether this class frees the derived address depends
   * on cMemoryOwn.
   */
  protected Shutter(long cPtr, boolean cMemoryOwn) {
    super(GalroliaJNI.Shutter_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Shutter obj) {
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

  /**
   * Runs super.delete even after the derived address is already 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_Shutter(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public short getShutterState() {
    return GalroliaJNI.Shutter_getShutterState(swigCPtr, this);
  }

  public void setShutterState(short state) {
    GalroliaJNI.Shutter_setShutterState(swigCPtr, this, state);
  }

  public void checkShutterState() {
    GalroliaJNI.Shutter_checkShutterState(swigCPtr, this);
  }

}
