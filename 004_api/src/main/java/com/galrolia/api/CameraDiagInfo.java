/*
 * Holds camera diagnostic values in a native record that this proxy creates and owns. It records
 * which of the software, level and edge triggers are available, the status of each trigger kind
 * including internal, and the physical pixel size. Each field is a setter and getter pair that
 * writes to or reads from the native record through GalroliaJNI, so the Java object holds only the
 * address and the ownership flag. Its getters share names with Camera's but read only this record.
 */
package com.galrolia.api;

public class CameraDiagInfo {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected CameraDiagInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CameraDiagInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the record only while owned, then zeroes the address so a second call or a finalize does
   * nothing.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_CameraDiagInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CameraDiagInfo() {
    this(GalroliaJNI.new_CameraDiagInfo(), true);
  }

  public void setSoftwareTriggerAvailable(boolean value) {
    GalroliaJNI.CameraDiagInfo_setSoftwareTriggerAvailable(swigCPtr, this, value);
  }

  public boolean isSoftwareTriggerAvailable() {
    return GalroliaJNI.CameraDiagInfo_isSoftwareTriggerAvailable(swigCPtr, this);
  }

  public void setLevelTriggerAvailable(boolean value) {
    GalroliaJNI.CameraDiagInfo_setLevelTriggerAvailable(swigCPtr, this, value);
  }

  public boolean isLevelTriggerAvailable() {
    return GalroliaJNI.CameraDiagInfo_isLevelTriggerAvailable(swigCPtr, this);
  }

  public void setEdgeTriggerAvailable(boolean value) {
    GalroliaJNI.CameraDiagInfo_setEdgeTriggerAvailable(swigCPtr, this, value);
  }

  public boolean isEdgeTriggerAvailable() {
    return GalroliaJNI.CameraDiagInfo_isEdgeTriggerAvailable(swigCPtr, this);
  }

  /**
   * Passes the Status address together with the Status object; native code decides what the record
   * keeps from it.
   */
  public void setEdgeTriggerStatus(Status value) {
    GalroliaJNI.CameraDiagInfo_setEdgeTriggerStatus(swigCPtr, this, Status.getCPtr(value), value);
  }

  /**
   * Each call wraps the native result in a new Status that owns its native object, so every
   * returned Status is freed on its own.
   */
  public Status getEdgeTriggerStatus() {
    return new Status(GalroliaJNI.CameraDiagInfo_getEdgeTriggerStatus(swigCPtr, this), true);
  }

  public void setLevelTriggerStatus(Status value) {
    GalroliaJNI.CameraDiagInfo_setLevelTriggerStatus(swigCPtr, this, Status.getCPtr(value), value);
  }

  public Status getLevelTriggerStatus() {
    return new Status(GalroliaJNI.CameraDiagInfo_getLevelTriggerStatus(swigCPtr, this), true);
  }

  public void setInternalTriggerStatus(Status value) {
    GalroliaJNI.CameraDiagInfo_setInternalTriggerStatus(swigCPtr, this, Status.getCPtr(value), value);
  }

  public Status getInternalTriggerStatus() {
    return new Status(GalroliaJNI.CameraDiagInfo_getInternalTriggerStatus(swigCPtr, this), true);
  }

  public void setSoftwareTriggerStatus(Status value) {
    GalroliaJNI.CameraDiagInfo_setSoftwareTriggerStatus(swigCPtr, this, Status.getCPtr(value), value);
  }

  public Status getSoftwareTriggerStatus() {
    return new Status(GalroliaJNI.CameraDiagInfo_getSoftwareTriggerStatus(swigCPtr, this), true);
  }

  public void setPhysicalPixelSize(double value) {
    GalroliaJNI.CameraDiagInfo_setPhysicalPixelSize(swigCPtr, this, value);
  }

  public double getPhysicalPixelSize() {
    return GalroliaJNI.CameraDiagInfo_getPhysicalPixelSize(swigCPtr, this);
  }

}
