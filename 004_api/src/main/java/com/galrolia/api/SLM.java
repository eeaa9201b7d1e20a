/*
 * A Java handle to a native object exposed as an AbstractSystem subclass. Image and pixel calls
 * send buffers or pixel values to the native object, and displaySLMImage is a separate call. Other
 * calls read the width, height, bytes per pixel, component count and exposure, or set the
 * exposure. The object holds its own address and ownership flag next to the base class's. delete
 * releases both, derived part first.
 */
package com.galrolia.api;

public class SLM extends AbstractSystem {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected SLM(long cPtr, boolean cMemoryOwn) {
    // The base class always receives the upcast address with ownership true. Whether this class
    // frees the derived address follows cMemoryOwn.
    super(GalroliaJNI.SLM_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SLM obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Keeps the derived and base ownership flags in step, so both delete methods agree.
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
   * Frees the derived native object only if owned, and always runs super.delete afterwards, even
   * when swigCPtr is already 0.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_SLM(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Takes an opaque pointer to unsigned char data plus a size. A null data wrapper is passed as
   * address 0.
   */
  public void setSLMImage(SWIGTYPE_p_unsigned_char data, long size) {
    GalroliaJNI.SLM_setSLMImage__SWIG_0(swigCPtr, this, SWIGTYPE_p_unsigned_char.getCPtr(data), size);
  }

  public void setSLMImage(SWIGTYPE_p_unsigned_int data, long size) {
    GalroliaJNI.SLM_setSLMImage__SWIG_1(swigCPtr, this, SWIGTYPE_p_unsigned_int.getCPtr(data), size);
  }

  public void setSLMPixelsTo(short value) {
    GalroliaJNI.SLM_setSLMPixelsTo__SWIG_0(swigCPtr, this, value);
  }

  /**
   * Takes three separate r, g, b values, where the other overload takes one value for every pixel.
   */
  public void setSLMPixelsTo(short r, short g, short b) {
    GalroliaJNI.SLM_setSLMPixelsTo__SWIG_1(swigCPtr, this, r, g, b);
  }

  public void displaySLMImage() {
    GalroliaJNI.SLM_displaySLMImage(swigCPtr, this);
  }

  public long getSLMWidth() {
    return GalroliaJNI.SLM_getSLMWidth(swigCPtr, this);
  }

  public long getSLMHeight() {
    return GalroliaJNI.SLM_getSLMHeight(swigCPtr, this);
  }

  public long getSLMBytesPerPixel() {
    return GalroliaJNI.SLM_getSLMBytesPerPixel(swigCPtr, this);
  }

  public long getSLMNumberOfComponents() {
    return GalroliaJNI.SLM_getSLMNumberOfComponents(swigCPtr, this);
  }

  public void setSLMExposure(double exp) {
    GalroliaJNI.SLM_setSLMExposure(swigCPtr, this, exp);
  }

  public double getSLMExposure() {
    return GalroliaJNI.SLM_getSLMExposure(swigCPtr, this);
  }

}
