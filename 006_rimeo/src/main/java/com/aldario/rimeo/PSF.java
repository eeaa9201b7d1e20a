/*
 * Holds point spread function settings in a native object: name, lambda, n, NA, and whether it
 * comes from a file, with that file's parameters kept in an ImgFileParam. Illu extends this class,
 * so the ownership flag here is shared with that subclass and the handle here is the upcast one.
 */
package com.aldario.rimeo;

public class PSF {
  private transient long swigCPtr;
  /**
   * Protected so that Illu reads and clears this same flag; whichever delete runs first and finds
   * it true performs the only native free.
   */
  protected transient boolean swigCMemOwn;
  
  protected PSF(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(PSF obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Throws when the memory is not owned. Otherwise it clears ownership before delete so the native
   * object survives, then returns its pointer for the caller to take over.
   */
  protected static long swigRelease(PSF obj) {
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
        RimJavaWrapperJNI.delete_PSF(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setName_(String value) {
    RimJavaWrapperJNI.PSF_name__set(swigCPtr, this, value);
  }

  public String getName_() {
    return RimJavaWrapperJNI.PSF_name__get(swigCPtr, this);
  }

  public void setLambda_(float value) {
    RimJavaWrapperJNI.PSF_lambda__set(swigCPtr, this, value);
  }

  public float getLambda_() {
    return RimJavaWrapperJNI.PSF_lambda__get(swigCPtr, this);
  }

  public void setN_(float value) {
    RimJavaWrapperJNI.PSF_n__set(swigCPtr, this, value);
  }

  public float getN_() {
    return RimJavaWrapperJNI.PSF_n__get(swigCPtr, this);
  }

  public void setNA_(float value) {
    RimJavaWrapperJNI.PSF_NA__set(swigCPtr, this, value);
  }

  public float getNA_() {
    return RimJavaWrapperJNI.PSF_NA__get(swigCPtr, this);
  }

  public void setIsFromFile_(boolean value) {
    RimJavaWrapperJNI.PSF_isFromFile__set(swigCPtr, this, value);
  }

  public boolean getIsFromFile_() {
    return RimJavaWrapperJNI.PSF_isFromFile__get(swigCPtr, this);
  }

  public void setFileParams_(ImgFileParam value) {
    RimJavaWrapperJNI.PSF_fileParams__set(swigCPtr, this, ImgFileParam.getCPtr(value), value);
  }

  /**
   * Wraps the native member in a fresh non-owning ImgFileParam on each call; null means the native
   * side returned 0.
   */
  public ImgFileParam getFileParams_() {
    long cPtr = RimJavaWrapperJNI.PSF_fileParams__get(swigCPtr, this);
    return (cPtr == 0) ? null : new ImgFileParam(cPtr, false);
  }

  public PSF() {
    this(RimJavaWrapperJNI.new_PSF(), true);
  }

}
