/*
 * Backs a java.util.List with a native vector: each list operation passes swigCPtr and this to a
 * GalroliaJNI call. Structural changes bump modCount so AbstractList iterators can detect them.
 * swigCMemOwn decides whether delete frees the native vector, and delete, finalize and swigRelease
 * share that state.
 */
package com.galrolia.api;

/**
 * List over a native vector. Each read returns a new owning DeviceDescription wrapper, not a shared
 * one.
 */
public class DeviceDescriptionVector extends java.util.AbstractList<DeviceDescription> implements java.util.RandomAccess {
  /**
   * Becomes 0 once delete has run.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DeviceDescriptionVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DeviceDescriptionVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native pointer to the caller. Ownership is cleared before delete, so delete only
   * zeroes the field and does not free the vector. A wrapper that does not own its vector throws.
   */
  protected static long swigRelease(DeviceDescriptionVector obj) {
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
    // Frees an owned vector when the wrapper is collected. This does nothing if delete already
    // ran.
    delete();
  }

  /**
   * Synchronized, and it zeroes the pointer, so a second call or a later finalize frees nothing
   * twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_DeviceDescriptionVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DeviceDescriptionVector(DeviceDescription[] initialElements) {
    this();
    // Reserving the length first lets the native vector grow once instead of on each add.
    reserve(initialElements.length);

    for (DeviceDescription element : initialElements) {
      add(element);
    }
  }

  /**
   * An Iterable's size is not known, so nothing is reserved.
   */
  public DeviceDescriptionVector(Iterable<DeviceDescription> initialElements) {
    this();
    for (DeviceDescription element : initialElements) {
      add(element);
    }
  }

  public DeviceDescription get(int index) {
    return doGet(index);
  }

  public DeviceDescription set(int index, DeviceDescription e) {
    return doSet(index, e);
  }

  public boolean add(DeviceDescription e) {
    // The modCount bump lets iterators already open on this list detect the change.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, DeviceDescription e) {
    modCount++;
    doAdd(index, e);
  }

  public DeviceDescription remove(int index) {
    modCount++;
    return doRemove(index);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  /**
   * Asks the native vector directly instead of comparing size() with 0.
   */
  public boolean isEmpty() {
    return empty();
  }

  public void clear() {
    doClear();
  }

  public DeviceDescriptionVector() {
    // The new empty native vector is owned by this wrapper.
    this(GalroliaJNI.new_DeviceDescriptionVector__SWIG_0(), true);
  }

  public DeviceDescriptionVector(DeviceDescriptionVector other) {
    // Copies other into a new owned vector. getCPtr gives 0 for a null other.
    this(GalroliaJNI.new_DeviceDescriptionVector__SWIG_1(DeviceDescriptionVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.DeviceDescriptionVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.DeviceDescriptionVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.DeviceDescriptionVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.DeviceDescriptionVector_doClear(swigCPtr, this);
  }

  public DeviceDescriptionVector(int count, DeviceDescription value) {
    // A vector holding count copies of value.
    this(GalroliaJNI.new_DeviceDescriptionVector__SWIG_2(count, DeviceDescription.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.DeviceDescriptionVector_doSize(swigCPtr, this);
  }

  private void doAdd(DeviceDescription value) {
    GalroliaJNI.DeviceDescriptionVector_doAdd__SWIG_0(swigCPtr, this, DeviceDescription.getCPtr(value), value);
  }

  private void doAdd(int index, DeviceDescription value) {
    GalroliaJNI.DeviceDescriptionVector_doAdd__SWIG_1(swigCPtr, this, index, DeviceDescription.getCPtr(value), value);
  }

  private DeviceDescription doRemove(int index) {
    long cPtr = GalroliaJNI.DeviceDescriptionVector_doRemove(swigCPtr, this, index);
    // The wrapper holds the removed element. A 0 from native gives null.
    return (cPtr == 0) ? null : new DeviceDescription(cPtr, true);
  }

  private DeviceDescription doGet(int index) {
    long cPtr = GalroliaJNI.DeviceDescriptionVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new DeviceDescription(cPtr, true);
  }

  private DeviceDescription doSet(int index, DeviceDescription value) {
    long cPtr = GalroliaJNI.DeviceDescriptionVector_doSet(swigCPtr, this, index, DeviceDescription.getCPtr(value), value);
    // The wrapper holds the element that was replaced.
    return (cPtr == 0) ? null : new DeviceDescription(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.DeviceDescriptionVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
