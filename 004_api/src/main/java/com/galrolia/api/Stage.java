/*
 * A Java handle, as an AbstractSystem subclass, to a native object with a double z position and a
 * double z resolution. Both can be read and set, and checkZPosition is a separate native call.
 * delete frees the derived native object, then always calls super.delete.
 */
package com.galrolia.api;

public class Stage extends AbstractSystem {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  /**
   * The base receives the upcast address with ownership true; the derived flag follows cMemoryOwn.
   */
  protected Stage(long cPtr, boolean cMemoryOwn) {
    super(GalroliaJNI.Stage_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Stage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Sets both flags, so the derived and base deletes agree on ownership.
   */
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
        GalroliaJNI.delete_Stage(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public double getZPosition() {
    return GalroliaJNI.Stage_getZPosition(swigCPtr, this);
  }

  public void setZPosition(double z) {
    GalroliaJNI.Stage_setZPosition(swigCPtr, this, z);
  }

  public void checkZPosition() {
    GalroliaJNI.Stage_checkZPosition(swigCPtr, this);
  }

  public double getZResolution() {
    return GalroliaJNI.Stage_getZResolution(swigCPtr, this);
  }

  public void setZResolution(double res) {
    GalroliaJNI.Stage_setZResolution(swigCPtr, this, res);
  }

}
