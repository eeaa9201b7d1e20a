/*
 * A Java handle to a native object that both sides can call. Each constructor creates the native
 * object, then registers this Java object through SequenceHandler_director_connect. Progress
 * reports go out with the status as its int swigValue. Cancellation can be requested and queried,
 * and a BigInteger interval can be set and read. Ownership can move between Java and native code
 * with swigReleaseOwnership and swigTakeOwnership, which update the Java flag and tell the native
 * side.
 */
package com.galrolia.api;

public class SequenceHandler {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected SequenceHandler(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SequenceHandler obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Changes only the Java flag; the native side is not told.
   */
  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_SequenceHandler(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership before delete, so the native object is not freed, only forgotten.
   */
  protected void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  /**
   * After this, delete and finalize no longer free the native object, and the native side records
   * that it now holds ownership.
   */
  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    GalroliaJNI.SequenceHandler_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    GalroliaJNI.SequenceHandler_change_ownership(this, swigCPtr, true);
  }

  /**
   * The connect call must come after this(...), because only then is swigCPtr set.
   */
  public SequenceHandler(java.math.BigInteger interval) {
    this(GalroliaJNI.new_SequenceHandler__SWIG_0(interval), true);
    GalroliaJNI.SequenceHandler_director_connect(this, swigCPtr, true, true);
  }

  public SequenceHandler() {
    this(GalroliaJNI.new_SequenceHandler__SWIG_1(), true);
    GalroliaJNI.SequenceHandler_director_connect(this, swigCPtr, true, true);
  }

  /**
   * The status is sent as its int swigValue, not as the enum object.
   */
  public void onProgress(ESequencePreparationStatus status, float progress) {
    GalroliaJNI.SequenceHandler_onProgress(swigCPtr, this, status.swigValue(), progress);
  }

  public void cancelPreparation() {
    GalroliaJNI.SequenceHandler_cancelPreparation(swigCPtr, this);
  }

  public boolean isCancelled() {
    return GalroliaJNI.SequenceHandler_isCancelled(swigCPtr, this);
  }

  public void setInterval(java.math.BigInteger interval) {
    GalroliaJNI.SequenceHandler_setInterval(swigCPtr, this, interval);
  }

  public java.math.BigInteger getInterval() {
    return GalroliaJNI.SequenceHandler_getInterval(swigCPtr, this);
  }

}
