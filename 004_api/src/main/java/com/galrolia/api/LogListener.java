/*
 * The Java side of a native logging callback. The no-argument constructor creates a native
 * listener that it owns and then connects this object to it as a director, so native code can
 * deliver log messages to logFunction. A subclass override of logFunction receives those messages.
 * swigReleaseOwnership and swigTakeOwnership move ownership and report the change to the native
 * side.
 */
package com.galrolia.api;

import com.galrolia.api.logging.ELogLevel;

public class LogListener {
  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  protected LogListener(long cPtr, boolean cMemoryOwn) {
    
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(LogListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(LogListener obj) {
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
        GalroliaJNI.delete_LogListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is dropped first, so delete() only clears the pointer and does not free the native
   * listener.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    GalroliaJNI.LogListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    GalroliaJNI.LogListener_change_ownership(this, swigCPtr, true);
  }

  public void logFunction(String msg, ELogLevel level) {
    // The enum crosses to native code as its integer swigValue.
    GalroliaJNI.LogListener_logFunction(swigCPtr, this, msg, level.swigValue());
  }

  public LogListener() {
    this(GalroliaJNI.new_LogListener(), true);
    GalroliaJNI.LogListener_director_connect(this, swigCPtr, true, true);
  }

}
