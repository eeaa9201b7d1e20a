/*
 * Controls a two-axis stage through the native system it wraps. Each axis has position and
 * resolution getters and setters plus a check call, and moveXYAxis issues one combined call. The
 * class keeps its own pointer and ownership flag next to those of the base AbstractSystem wrapper,
 * and delete releases the stage pointer before passing control to the base delete.
 */
package com.galrolia.api;

public class XYStage extends AbstractSystem {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected XYStage(long cPtr, boolean cMemoryOwn) {
    // The base wrapper always receives the upcast pointer marked as owned, while this class
    // records the caller's ownership flag separately in swigCMemOwnDerived.
    super(GalroliaJNI.XYStage_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(XYStage obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Keeps both ownership flags in step, so the stage wrapper and the base wrapper agree on whether
   * their native pointers are freed.
   */
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the stage pointer if it is owned and then zeroes it. It always runs the base delete
   * afterwards so the upcast pointer is handled too, and repeat calls find this pointer already
   * zero.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_XYStage(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public double getXPosition() {
    return GalroliaJNI.XYStage_getXPosition(swigCPtr, this);
  }

  public void setXPosition(double position) {
    GalroliaJNI.XYStage_setXPosition(swigCPtr, this, position);
  }

  public void checkXPosition() {
    GalroliaJNI.XYStage_checkXPosition(swigCPtr, this);
  }

  public double getXResolution() {
    return GalroliaJNI.XYStage_getXResolution(swigCPtr, this);
  }

  public void setXResolution(double resolution) {
    GalroliaJNI.XYStage_setXResolution(swigCPtr, this, resolution);
  }

  public double getYPosition() {
    return GalroliaJNI.XYStage_getYPosition(swigCPtr, this);
  }

  public void setYPosition(double position) {
    GalroliaJNI.XYStage_setYPosition(swigCPtr, this, position);
  }

  public void checkYPosition() {
    GalroliaJNI.XYStage_checkYPosition(swigCPtr, this);
  }

  public double getYResolution() {
    return GalroliaJNI.XYStage_getYResolution(swigCPtr, this);
  }

  public void setYResolution(double resolution) {
    GalroliaJNI.XYStage_setYResolution(swigCPtr, this, resolution);
  }

  public void moveXYAxis() {
    GalroliaJNI.XYStage_moveXYAxis(swigCPtr, this);
  }

}
