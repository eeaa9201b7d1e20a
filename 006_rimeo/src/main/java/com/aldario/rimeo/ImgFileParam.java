/*
 * Holds a file name and pixel size in a native object and follows the same delete, finalize and
 * release rules on its handle and ownership flag as the other wrappers. PSF refers to one of these
 * through its file parameters.
 */
package com.aldario.rimeo;

public class ImgFileParam {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  protected ImgFileParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(ImgFileParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected static long swigRelease(ImgFileParam obj) {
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
  
  /**
   * Calling this more than once is harmless: the handle is zeroed after the first call, and the
   * native delete runs only while the wrapper owns the memory.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RimJavaWrapperJNI.delete_ImgFileParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setFilename_(String value) {
    RimJavaWrapperJNI.ImgFileParam_filename__set(swigCPtr, this, value);
  }

  public String getFilename_() {
    return RimJavaWrapperJNI.ImgFileParam_filename__get(swigCPtr, this);
  }

  public void setPixSize_(float value) {
    RimJavaWrapperJNI.ImgFileParam_pixSize__set(swigCPtr, this, value);
  }

  public float getPixSize_() {
    return RimJavaWrapperJNI.ImgFileParam_pixSize__get(swigCPtr, this);
  }

  public ImgFileParam() {
    this(RimJavaWrapperJNI.new_ImgFileParam(), true);
  }

}
