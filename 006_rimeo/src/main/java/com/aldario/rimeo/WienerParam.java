/*
 * Wraps a native Wiener parameter object, reached through JNI by a raw pointer, as a subclass of
 * DagParam. Each accessor passes the stored pointer and this object to a native call. A separate
 * ownership flag decides whether delete frees the native object. Freeing goes from this level down
 * to the base class.
 */
package com.aldario.rimeo;

public class WienerParam extends DagParam {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  protected WienerParam(long cPtr, boolean cMemoryOwn) {
    // The base class gets the pointer after the native upcast call and is always told it owns it,
    // while this class records the caller's flag separately.
    super(RimJavaWrapperJNI.WienerParam_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WienerParam obj) {
    // A null wrapper maps to pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void swigSetCMemOwn(boolean own) {
    // Keeps this level's ownership flag in step with the base class's flag.
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Clearing the flag before the native delete and then zeroing the pointer makes a second call,
    // such as from finalize, skip the native free.
    if (swigCPtr != 0) {
      if (swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        RimJavaWrapperJNI.delete_WienerParam(swigCPtr);
      }
      swigCPtr = 0;
    }
    // The base release runs even when this pointer was already 0.
    super.delete();
  }

  public WienerParam copy() {
    // Copies the native state by a JSON round trip
    WienerParam newParam = new WienerParam();
    newParam.fromJson(this.toJson());
    return newParam;
  }

  public void setPsf_(PSF value) {
    RimJavaWrapperJNI.WienerParam_psf__set(swigCPtr, this, PSF.getCPtr(value), value);
  }

  public PSF getPsf_() {
    long cPtr = RimJavaWrapperJNI.WienerParam_psf__get(swigCPtr, this);
    // The wrapper is made with ownership false, so deleting it never frees the member; pointer 0
    // gives null.
    return (cPtr == 0) ? null : new PSF(cPtr, false);
  }

  public void setCamera_(ImgParam value) {
    RimJavaWrapperJNI.WienerParam_camera__set(swigCPtr, this, ImgParam.getCPtr(value), value);
  }

  public ImgParam getCamera_() {
    long cPtr = RimJavaWrapperJNI.WienerParam_camera__get(swigCPtr, this);
    return (cPtr == 0) ? null : new ImgParam(cPtr, false);
  }

  public void setWienerParam_(float value) {
    RimJavaWrapperJNI.WienerParam_wienerParam__set(swigCPtr, this, value);
  }

  public float getWienerParam_() {
    return RimJavaWrapperJNI.WienerParam_wienerParam__get(swigCPtr, this);
  }

  public WienerParam(PSF psf_, ImgParam camera_, float wienerParam_) {
    this(RimJavaWrapperJNI.new_WienerParam__SWIG_0(PSF.getCPtr(psf_), psf_, ImgParam.getCPtr(camera_), camera_, wienerParam_), true);
  }

  public WienerParam(PSF psf_, ImgParam camera_) {
    this(RimJavaWrapperJNI.new_WienerParam__SWIG_1(PSF.getCPtr(psf_), psf_, ImgParam.getCPtr(camera_), camera_), true);
  }

  public WienerParam() {
    // Each public constructor passes true, so this wrapper owns the native object it creates.
    this(RimJavaWrapperJNI.new_WienerParam__SWIG_2(), true);
  }

  public void getRecShape(Shape recShape) {
    // The result is written into the caller's Shape rather than returned.
    RimJavaWrapperJNI.WienerParam_getRecShape(swigCPtr, this, Shape.getCPtr(recShape), recShape);
  }

  public void setCamera(ImgParam camera_) {
    RimJavaWrapperJNI.WienerParam_setCamera(swigCPtr, this, ImgParam.getCPtr(camera_), camera_);
  }

  public boolean isValid() {
    return RimJavaWrapperJNI.WienerParam_isValid(swigCPtr, this);
  }

}
