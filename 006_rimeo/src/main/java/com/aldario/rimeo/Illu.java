/*
 * Wraps an illumination object that extends PSF and adds a speckle switch. It keeps its own handle
 * to the derived native object, PSF holds the upcast one, and both share the ownership flag from
 * PSF.
 */
package com.aldario.rimeo;

public class Illu extends PSF {
  private transient long swigCPtr;
  
  protected Illu(long cPtr, boolean cMemoryOwn) {
    super(RimJavaWrapperJNI.Illu_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(Illu obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected static long swigRelease(Illu obj) {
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
   * When the object is owned, this deletes the derived object and clears the shared flag, so the
   * PSF.delete that follows only zeroes its handle instead of freeing a second time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RimJavaWrapperJNI.delete_Illu(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void setIsSpeckle_(boolean value) {
    RimJavaWrapperJNI.Illu_isSpeckle__set(swigCPtr, this, value);
  }

  public boolean getIsSpeckle_() {
    return RimJavaWrapperJNI.Illu_isSpeckle__get(swigCPtr, this);
  }

  public Illu() {
    this(RimJavaWrapperJNI.new_Illu(), true);
  }

}
