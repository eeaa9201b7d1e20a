/*
 * A Java handle to a native listener, registered through SequenceListener_director_connect when
 * constructed. sequenceFinished forwards a task id to native code. The ownership flag is set
 * directly, and swigRelease throws unless this object owns the memory. swigReleaseOwnership and
 * swigTakeOwnership also report the change to the native side.
 */
package com.galrolia.api;

public class SequenceListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected SequenceListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SequenceListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Fails unless owned. It clears the flag, so delete only sets the address to 0, then returns the
   * address to the caller.
   */
  protected static long swigRelease(SequenceListener obj) {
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
        GalroliaJNI.delete_SequenceListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership first, so delete drops the address without freeing the native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    GalroliaJNI.SequenceListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    GalroliaJNI.SequenceListener_change_ownership(this, swigCPtr, true);
  }

  public void sequenceFinished(int task_id) {
    GalroliaJNI.SequenceListener_sequenceFinished(swigCPtr, this, task_id);
  }

  /**
   * Creates an owned native object, then connects it once swigCPtr is set.
   */
  public SequenceListener() {
    this(GalroliaJNI.new_SequenceListener(), true);
    GalroliaJNI.SequenceListener_director_connect(this, swigCPtr, true, true);
  }

}
