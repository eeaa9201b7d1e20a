/*
 * Wraps a native image that holds pixel data, its image parameters and size queries. Data is
 * allocated through initData or supplied through setData overloads that take short, float or
 * double arrays with either a width and height or a Shape. RimJavaWrapper.push and pull take an
 * instance by its handle.
 */
package com.aldario.rimeo;

public class Image {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected Image(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Image obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Hands the native pointer over to the caller, or returns 0 for null. It throws if this wrapper
   * does not own the memory; otherwise it clears ownership and detaches the wrapper through
   * delete, which then only zeroes the handle.
   */
  protected static long swigRelease(Image obj) {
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
        RimJavaWrapperJNI.delete_Image(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The JNI side decides the runtime type of the returned Object, so callers must check it before
   * casting.
   */
  public Object getData_() {
    return RimJavaWrapperJNI.Image_data__get(swigCPtr, this);
  }

  public void setParams_(ImgParam value) {
    RimJavaWrapperJNI.Image_params__set(swigCPtr, this, ImgParam.getCPtr(value), value);
  }

  /**
   * Returns a new non-owning wrapper on each call, and null when the native pointer is 0.
   */
  public ImgParam getParams_() {
    long cPtr = RimJavaWrapperJNI.Image_params__get(swigCPtr, this);
    return (cPtr == 0) ? null : new ImgParam(cPtr, false);
  }

  public Image() {
    this(RimJavaWrapperJNI.new_Image(), true);
  }

  public long getNpix() {
    return RimJavaWrapperJNI.Image_getNpix(swigCPtr, this);
  }

  public long getWidth() {
    return RimJavaWrapperJNI.Image_getWidth(swigCPtr, this);
  }

  public long getHeight() {
    return RimJavaWrapperJNI.Image_getHeight(swigCPtr, this);
  }

  public void initData(Shape s, long bitDepth) {
    RimJavaWrapperJNI.Image_initData(swigCPtr, this, Shape.getCPtr(s), s, bitDepth);
  }

  public void setData(long nx, long ny, short[] data) {
    RimJavaWrapperJNI.Image_setData__SWIG_0(swigCPtr, this, nx, ny, data);
  }

  public void setData(Shape s, short[] data) {
    RimJavaWrapperJNI.Image_setData__SWIG_1(swigCPtr, this, Shape.getCPtr(s), s, data);
  }

  public void setData(long nx, long ny, float[] data) {
    RimJavaWrapperJNI.Image_setData__SWIG_2(swigCPtr, this, nx, ny, data);
  }

  public void setData(Shape s, float[] data) {
    RimJavaWrapperJNI.Image_setData__SWIG_3(swigCPtr, this, Shape.getCPtr(s), s, data);
  }

  public void setData(long nx, long ny, double[] data) {
    RimJavaWrapperJNI.Image_setData__SWIG_4(swigCPtr, this, nx, ny, data);
  }

  public void setData(Shape s, double[] data) {
    RimJavaWrapperJNI.Image_setData__SWIG_5(swigCPtr, this, Shape.getCPtr(s), s, data);
  }

  public void clear() {
    RimJavaWrapperJNI.Image_clear(swigCPtr, this);
  }

}
