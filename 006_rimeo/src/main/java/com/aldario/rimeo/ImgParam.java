/*
 * Describes an image's shape, bit depth and pixel size through a native object. FastRimParam uses
 * it as the camera, Image uses it as its parameters, and DagParam.setCamera accepts one.
 */
package com.aldario.rimeo;

public class ImgParam {
  /**
   * Native address of the object; getCPtr yields 0 for a null wrapper, so native setters receive 0
   * in that case.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected ImgParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ImgParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected static long swigRelease(ImgParam obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      obj.swigCMemOwn = false;
      obj.delete();
    }
    return ptr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RimJavaWrapperJNI.delete_ImgParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setShape_(Shape value) {
    RimJavaWrapperJNI.ImgParam_shape__set(swigCPtr, this, Shape.getCPtr(value), value);
  }

  /**
   * The returned Shape does not own its native memory and is rebuilt on every call, so two calls
   * give two distinct Java objects.
   */
  public Shape getShape_() {
    long cPtr = RimJavaWrapperJNI.ImgParam_shape__get(swigCPtr, this);
    return (cPtr == 0) ? null : new Shape(cPtr, false);
  }

  public void setBitDepth_(long value) {
    RimJavaWrapperJNI.ImgParam_bitDepth__set(swigCPtr, this, value);
  }

  public long getBitDepth_() {
    return RimJavaWrapperJNI.ImgParam_bitDepth__get(swigCPtr, this);
  }

  public void setPixSize_(float value) {
    RimJavaWrapperJNI.ImgParam_pixSize__set(swigCPtr, this, value);
  }

  public float getPixSize_() {
    return RimJavaWrapperJNI.ImgParam_pixSize__get(swigCPtr, this);
  }

  public ImgParam() {
    this(RimJavaWrapperJNI.new_ImgParam(), true);
  }

}
