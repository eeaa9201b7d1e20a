/*
 * A Java handle to one native record with four int fields: x, y, width and height. The object
 * keeps the native address and a flag saying whether it must free that memory. Each getter and
 * setter forwards to a GalroliaJNI native call along with that address. delete frees the memory at
 * most once and then sets the address to 0, so any later call passes 0.
 */
package com.galrolia.api;

public class RoiCrop {
  /**
   * The native address, or 0 once delete has run or when a null address was wrapped.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RoiCrop(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, so native calls receive a null address instead of throwing here.
   */
  protected static long getCPtr(RoiCrop obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Clears the flag before delete, so delete sets swigCPtr to 0 without freeing, and the caller
   * gets the old address to own. Fails if this object did not own the memory.
   */
  protected static long swigRelease(RoiCrop obj) {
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
   * The owned flag is cleared before the native delete. A second call, or a call from finalize
   * after an explicit delete, then finds swigCPtr == 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_RoiCrop(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Wraps a new native record and takes ownership of it.
   */
  public RoiCrop() {
    this(GalroliaJNI.new_RoiCrop(), true);
  }

  public int getHeight() {
    return GalroliaJNI.RoiCrop_getHeight(swigCPtr, this);
  }

  public void setHeight(int h) {
    GalroliaJNI.RoiCrop_setHeight(swigCPtr, this, h);
  }

  public int getWidth() {
    return GalroliaJNI.RoiCrop_getWidth(swigCPtr, this);
  }

  public void setWidth(int w) {
    GalroliaJNI.RoiCrop_setWidth(swigCPtr, this, w);
  }

  public int getX() {
    return GalroliaJNI.RoiCrop_getX(swigCPtr, this);
  }

  public void setX(int x) {
    GalroliaJNI.RoiCrop_setX(swigCPtr, this, x);
  }

  public int getY() {
    return GalroliaJNI.RoiCrop_getY(swigCPtr, this);
  }

  public void setY(int y) {
    GalroliaJNI.RoiCrop_setY(swigCPtr, this, y);
  }

}
