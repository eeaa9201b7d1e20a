/*
 * Holds one native Dimension by its address. The no-argument constructor allocates it and marks it
 * owned, and delete or finalize frees it at most once.
 */
package com.galrolia.api;

/**
 * Java handle for a native Dimension. swigCPtr is the native address and swigCMemOwn says whether
 * this wrapper frees it.
 */
public class Dimension {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected Dimension(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Dimension obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives the address up: ownership is dropped first, so the following delete zeroes swigCPtr
   * without freeing. Throws if not owned; null returns 0.
   */
  protected static long swigRelease(Dimension obj) {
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
        GalroliaJNI.delete_Dimension(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Dimension() {
    this(GalroliaJNI.new_Dimension(), true);
  }

}
