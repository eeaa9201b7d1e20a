/*
 * A java.util.List view over a native vector of RoiCrop elements. The public List methods delegate
 * to private do* helpers, and each helper makes one GalroliaJNI call with this object's address.
 * Methods that change the list's structure increment modCount first, so AbstractList iterators
 * opened earlier fail fast. Ownership differs by method: get returns a non-owning view of an
 * element still held by the vector. remove and set return objects that own what the native call
 * handed back.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class RoiCropVector extends AbstractList<RoiCrop> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RoiCropVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RoiCropVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(RoiCropVector obj) {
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
        GalroliaJNI.delete_RoiCropVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves room for the whole array, then appends the elements in order. A null array throws
   * NullPointerException at initialElements.length.
   */
  public RoiCropVector(RoiCrop[] initialElements) {
    this();
    reserve(initialElements.length);

    for (RoiCrop element : initialElements) {
      add(element);
    }
  }

  /**
   * An Iterable has no size, so nothing is reserved and the elements are appended one by one.
   */
  public RoiCropVector(Iterable<RoiCrop> initialElements) {
    this();
    for (RoiCrop element : initialElements) {
      add(element);
    }
  }

  /**
   * The result aliases storage inside the vector and does not own it, so calling delete on it
   * frees nothing.
   */
  public RoiCrop get(int index) {
    return doGet(index);
  }

  public RoiCrop set(int index, RoiCrop e) {
    return doSet(index, e);
  }

  /**
   * Always returns true, as Collection.add requires for a list that accepted the element. A null
   * element is sent as address 0.
   */
  public boolean add(RoiCrop e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, RoiCrop e) {
    modCount++;
    doAdd(index, e);
  }

  public RoiCrop remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList calls this, for example from subList(a, b).clear(), to remove elements a up to
   * but not including b.
   */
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

  public RoiCropVector() {
    this(GalroliaJNI.new_RoiCropVector__SWIG_0(), true);
  }

  /**
   * Copies the vector that other points to; a null other is passed as address 0.
   */
  public RoiCropVector(RoiCropVector other) {
    this(GalroliaJNI.new_RoiCropVector__SWIG_1(RoiCropVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.RoiCropVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.RoiCropVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.RoiCropVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.RoiCropVector_doClear(swigCPtr, this);
  }

  /**
   * Builds a vector holding count copies of value.
   */
  public RoiCropVector(int count, RoiCrop value) {
    this(GalroliaJNI.new_RoiCropVector__SWIG_2(count, RoiCrop.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.RoiCropVector_doSize(swigCPtr, this);
  }

  private void doAdd(RoiCrop x) {
    GalroliaJNI.RoiCropVector_doAdd__SWIG_0(swigCPtr, this, RoiCrop.getCPtr(x), x);
  }

  private void doAdd(int index, RoiCrop x) {
    GalroliaJNI.RoiCropVector_doAdd__SWIG_1(swigCPtr, this, index, RoiCrop.getCPtr(x), x);
  }

  private RoiCrop doRemove(int index) {
    // The removed element comes back owned (true), so its delete or finalize frees it.
    return new RoiCrop(GalroliaJNI.RoiCropVector_doRemove(swigCPtr, this, index), true);
  }

  private RoiCrop doGet(int index) {
    // Built with ownership false: the vector still owns the element.
    return new RoiCrop(GalroliaJNI.RoiCropVector_doGet(swigCPtr, this, index), false);
  }

  private RoiCrop doSet(int index, RoiCrop val) {
    // Wraps whatever doSet returns as an owned object.
    return new RoiCrop(GalroliaJNI.RoiCropVector_doSet(swigCPtr, this, index, RoiCrop.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.RoiCropVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
