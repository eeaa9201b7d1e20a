/*
 * Wraps one native DiagResults. The public constructor allocates and owns it, and delete frees an
 * owned object once and then zeroes the pointer. finalize calls delete at collection, and
 * swigRelease moves the pointer out without freeing it.
 */
package com.galrolia.api;

/**
 * Java handle for a native DiagResults. swigCPtr is the native address and swigCMemOwn says whether
 * this wrapper frees it.
 */
public class DiagResults {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiagResults(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DiagResults obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears ownership before delete, so the caller gets the pointer and the object is not freed. A
   * wrapper that does not own its object throws.
   */
  protected static long swigRelease(DiagResults obj) {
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
   * Synchronized and pointer-zeroing, so repeated calls free nothing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_DiagResults(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DiagResults() {
    this(GalroliaJNI.new_DiagResults(), true);
  }

}
