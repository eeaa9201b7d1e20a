/*
 * Presents a native list of device configurations as a java.util.List, so that standard collection
 * code can read and edit it. The List methods forward to helpers such as doGet, doAdd, empty and
 * doClear, and each helper makes one JNI call with the stored pointer. add, remove and removeRange
 * bump AbstractList's modCount, which lets its iterators detect edits made during iteration.
 * Elements returned by get, set and remove are new proxies that own the pointer the native call
 * returned.
 */
package com.galrolia.api;

public class DeviceConfigVector extends java.util.AbstractList<DeviceConfig> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceConfigVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceConfigVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Moves the native vector out of this proxy: ownership is given up, the pointer is zeroed
   * without being freed, and the raw pointer is returned. A null argument yields 0, and a proxy
   * that does not own its vector throws instead.
   */
  protected static long swigRelease(DeviceConfigVector obj) {
    long ptr = 0;
    if (obj != null) {
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Clearing ownership first means the delete() below only zeroes the pointer instead of
      // freeing what is being handed out.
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
        GalroliaJNI.delete_DeviceConfigVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DeviceConfigVector(DeviceConfig[] initialElements) {
    this();
    // Capacity for the whole array is requested before the adds; the Iterable constructor cannot
    // do this because its size is not known in advance.
    reserve(initialElements.length);

    for (DeviceConfig element : initialElements) {
      add(element);
    }
  }

  public DeviceConfigVector(Iterable<DeviceConfig> initialElements) {
    this();
    for (DeviceConfig element : initialElements) {
      add(element);
    }
  }

  public DeviceConfig get(int index) {
    return doGet(index);
  }

  public DeviceConfig set(int index, DeviceConfig e) {
    return doSet(index, e);
  }

  public boolean add(DeviceConfig e) {
    // Incrementing modCount before the native call makes any open iterator fail on its next step,
    // as AbstractList expects for structural changes.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, DeviceConfig e) {
    modCount++;
    doAdd(index, e);
  }

  public DeviceConfig remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList calls this for subList(from, to).clear() with a half-open range, so from 1 to 3
   * on five elements targets indices 1 and 2.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public boolean isEmpty() {
    return empty();
  }

  public void clear() {
    doClear();
  }

  public DeviceConfigVector() {
    this(GalroliaJNI.new_DeviceConfigVector__SWIG_0(), true);
  }

  public DeviceConfigVector(DeviceConfigVector other) {
    this(GalroliaJNI.new_DeviceConfigVector__SWIG_1(DeviceConfigVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.DeviceConfigVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.DeviceConfigVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.DeviceConfigVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.DeviceConfigVector_doClear(swigCPtr, this);
  }

  public DeviceConfigVector(int count, DeviceConfig value) {
    this(GalroliaJNI.new_DeviceConfigVector__SWIG_2(count, DeviceConfig.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.DeviceConfigVector_doSize(swigCPtr, this);
  }

  private void doAdd(DeviceConfig value) {
    GalroliaJNI.DeviceConfigVector_doAdd__SWIG_0(swigCPtr, this, DeviceConfig.getCPtr(value), value);
  }

  private void doAdd(int index, DeviceConfig value) {
    GalroliaJNI.DeviceConfigVector_doAdd__SWIG_1(swigCPtr, this, index, DeviceConfig.getCPtr(value), value);
  }

  private DeviceConfig doRemove(int index) {
    long cPtr = GalroliaJNI.DeviceConfigVector_doRemove(swigCPtr, this, index);
    // The new proxy owns the returned pointer, so its delete() or finalization frees it; a 0
    // pointer comes back as null.
    return (cPtr == 0) ? null : new DeviceConfig(cPtr, true);
  }

  private DeviceConfig doGet(int index) {
    long cPtr = GalroliaJNI.DeviceConfigVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new DeviceConfig(cPtr, true);
  }

  private DeviceConfig doSet(int index, DeviceConfig value) {
    long cPtr = GalroliaJNI.DeviceConfigVector_doSet(swigCPtr, this, index, DeviceConfig.getCPtr(value), value);
    return (cPtr == 0) ? null : new DeviceConfig(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.DeviceConfigVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
