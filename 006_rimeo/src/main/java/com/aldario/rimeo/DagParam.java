/*
 * Wraps a native parameter object behind a JNI handle and exposes its name, type, camera,
 * reconstruction shape, validity check and JSON form. Subclasses keep their own handle and
 * override the default accessors here, which return null for camera and PSF and 1 for the image
 * and step counts.
 */
package com.aldario.rimeo;

public class DagParam {
  /**
   * Native address of the wrapped object, passed along with this on every native call; 0 means
   * there is no object or it has already been released.
   */
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;
  
  protected DagParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(DagParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so an explicit call and the finalizer cannot both free the object. Clearing the
   * flag before the native delete and zeroing the handle afterwards make any later call do
   * nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RimJavaWrapperJNI.delete_DagParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Always throws for this base type; FastRimParam overrides it with a JSON round trip.
   */
  public DagParam copy() {
    throw new UnsupportedOperationException("Copy method is not implememted : " +getClass().getSimpleName());
  }
  
  public ImgParam getCamera_() {
    return null;
  }

  public PSF getPsf_() {
    return null;
  }

  public long getNstep_() {
    return 1;
  }

  public long getNimg_() {
    return 1;
  }

  public void setName_(String value) {
    RimJavaWrapperJNI.DagParam_name__set(swigCPtr, this, value);
  }

  public String getName_() {
    return RimJavaWrapperJNI.DagParam_name__get(swigCPtr, this);
  }

  public void setType_(String value) {
    RimJavaWrapperJNI.DagParam_type__set(swigCPtr, this, value);
  }

  public String getType_() {
    return RimJavaWrapperJNI.DagParam_type__get(swigCPtr, this);
  }

  public void getRecShape(Shape s) {
    RimJavaWrapperJNI.DagParam_getRecShape(swigCPtr, this, Shape.getCPtr(s), s);
  }

  public void setCamera(ImgParam cam) {
    RimJavaWrapperJNI.DagParam_setCamera(swigCPtr, this, ImgParam.getCPtr(cam), cam);
  }

  public boolean isValid() {
    return RimJavaWrapperJNI.DagParam_isValid(swigCPtr, this);
  }

  public String toJson() {
    return RimJavaWrapperJNI.DagParam_toJson(swigCPtr, this);
  }

  public void fromJson(String json) {
    RimJavaWrapperJNI.DagParam_fromJson(swigCPtr, this, json);
  }

  /**
   * This is an overload taking DagParam, so Object.equals still decides equality inside hash-based
   * collections.
   */
  public boolean equals(DagParam rhs) {
    return RimJavaWrapperJNI.DagParam_equals(swigCPtr, this, DagParam.getCPtr(rhs), rhs);
  }

}
