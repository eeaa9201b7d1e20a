/*
 * Presents a native vector of USB-device records as a java.util.List, so standard collection code
 * can index, add and remove entries. Each List method forwards to a private do* helper that calls
 * GalroliaJNI with the vector's native address, and size and emptiness are always read from the
 * native side. Additions and removals bump modCount so AbstractList iterators can detect changes
 * made during iteration.
 */
package com.galrolia.api;

public class UsbInfoVector extends java.util.AbstractList<UsbInfo> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UsbInfoVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UsbInfoVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(UsbInfoVector obj) {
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
        GalroliaJNI.delete_UsbInfoVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves capacity for every array element before adding them one by one. A null array throws
   * NullPointerException at .length.
   */
  public UsbInfoVector(UsbInfo[] initialElements) {
    this();
    reserve(initialElements.length);

    for (UsbInfo element : initialElements) {
      add(element);
    }
  }

  /**
   * Nothing is reserved here because an Iterable does not expose its size.
   */
  public UsbInfoVector(Iterable<UsbInfo> initialElements) {
    this();
    for (UsbInfo element : initialElements) {
      add(element);
    }
  }

  public UsbInfo get(int index) {
    return doGet(index);
  }

  public UsbInfo set(int index, UsbInfo e) {
    return doSet(index, e);
  }

  /**
   * Returns true every time, as List.add requires once the element is accepted.
   */
  public boolean add(UsbInfo e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, UsbInfo e) {
    modCount++;
    doAdd(index, e);
  }

  public UsbInfo remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Removes indices fromIndex inclusive to toIndex exclusive. AbstractList uses this method for
   * subList(...).clear().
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

  public UsbInfoVector() {
    this(GalroliaJNI.new_UsbInfoVector__SWIG_0(), true);
  }

  public UsbInfoVector(UsbInfoVector other) {
    this(GalroliaJNI.new_UsbInfoVector__SWIG_1(UsbInfoVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.UsbInfoVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.UsbInfoVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.UsbInfoVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.UsbInfoVector_doClear(swigCPtr, this);
  }

  /**
   * Builds a native vector that starts with count entries made from value. A null value passes
   * address zero.
   */
  public UsbInfoVector(int count, UsbInfo value) {
    this(GalroliaJNI.new_UsbInfoVector__SWIG_2(count, UsbInfo.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.UsbInfoVector_doSize(swigCPtr, this);
  }

  private void doAdd(UsbInfo x) {
    GalroliaJNI.UsbInfoVector_doAdd__SWIG_0(swigCPtr, this, UsbInfo.getCPtr(x), x);
  }

  private void doAdd(int index, UsbInfo x) {
    GalroliaJNI.UsbInfoVector_doAdd__SWIG_1(swigCPtr, this, index, UsbInfo.getCPtr(x), x);
  }

  /**
   * The removed element is wrapped as owned, so deleting or finalizing the returned UsbInfo frees
   * its native record.
   */
  private UsbInfo doRemove(int index) {
    return new UsbInfo(GalroliaJNI.UsbInfoVector_doRemove(swigCPtr, this, index), true);
  }

  /**
   * Wrapped as non-owning, so deleting the returned UsbInfo does not free the native record it
   * refers to.
   */
  private UsbInfo doGet(int index) {
    return new UsbInfo(GalroliaJNI.UsbInfoVector_doGet(swigCPtr, this, index), false);
  }

  /**
   * The native result of the replacement is wrapped as owned, so the caller must let it be deleted
   * or finalized.
   */
  private UsbInfo doSet(int index, UsbInfo val) {
    return new UsbInfo(GalroliaJNI.UsbInfoVector_doSet(swigCPtr, this, index, UsbInfo.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.UsbInfoVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
