/*
 * A checked Java exception that sits on a native exception object reached through a raw pointer.
 * Its message comes from the native what() call. The native object is freed by delete(), or by
 * finalization if delete() was never called.
 */
package com.galrolia.api;

public class GalroliaException extends Exception {
  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  protected GalroliaException(long cPtr, boolean cMemoryOwn) {
    
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(GalroliaException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Ownership is cleared before delete(), so delete() only zeroes the pointer and the native
   * object survives for the caller that receives it. An unowned object cannot be released and
   * throws instead.
   */
  protected static long swigRelease(GalroliaException obj) {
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

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_GalroliaException(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getMessage() {
    return what();
  }

  public GalroliaException(String msg) {
    this(GalroliaJNI.new_GalroliaException(msg), true);
  }

  public String what() {
    // what() reads through swigCPtr, so calling it after delete() passes a zero pointer to native
    // code.
    return GalroliaJNI.GalroliaException_what(swigCPtr, this);
  }

}
