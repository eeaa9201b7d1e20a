/*
 * Wraps a native callback object whose onUpdateSucceded receives a Status. The public constructor
 * creates the native object and then registers this Java object with GalroliaJNI through
 * director_connect, so a subclass can supply its own onUpdateSucceded. swigReleaseOwnership and
 * swigTakeOwnership move ownership between the two sides by setting swigCMemOwn and informing
 * GalroliaJNI.
 */
package com.galrolia.api;

public class CurrentStatusAction {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CurrentStatusAction(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CurrentStatusAction obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(CurrentStatusAction obj) {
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
        GalroliaJNI.delete_CurrentStatusAction(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first means delete() only zeroes the pointer and does not call
    // delete_CurrentStatusAction.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    // After this call, delete() and finalize() skip delete_CurrentStatusAction for this handle.
    swigCMemOwn = false;
    GalroliaJNI.CurrentStatusAction_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    GalroliaJNI.CurrentStatusAction_change_ownership(this, swigCPtr, true);
  }

  public void onUpdateSucceded(Status status) {
    GalroliaJNI.CurrentStatusAction_onUpdateSucceded(swigCPtr, this, Status.getCPtr(status), status);
  }

  public CurrentStatusAction() {
    this(GalroliaJNI.new_CurrentStatusAction(), true);
    // director_connect needs swigCPtr, so it runs only after this(...) has stored the new handle.
    GalroliaJNI.CurrentStatusAction_director_connect(this, swigCPtr, true, true);
  }

}
