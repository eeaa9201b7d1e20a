/*
 * Presents a sequence of ModifiableStatusParam, held behind a handle, as a random-access
 * java.util.List, forwarding each operation to a GalroliaJNI call on that handle. AbstractList
 * supplies iteration, indexOf and similar methods on top of get, set, add, remove and size. add,
 * remove and removeRange bump modCount so that AbstractList iterators can notice length changes.
 * Elements come back as new owning ModifiableStatusParam wrappers, and a zero handle from
 * GalroliaJNI becomes null.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class ModifiableStatusParamVector extends AbstractList<ModifiableStatusParam> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ModifiableStatusParamVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ModifiableStatusParamVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the handle and gives up ownership, so delete zeroes it without freeing; it throws if
   * the handle is not owned and returns 0 for null.
   */
  protected static long swigRelease(ModifiableStatusParamVector obj) {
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

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_ModifiableStatusParamVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves room for all elements up front, then appends them in array order; a null array throws
   * NullPointerException when length is read.
   */
  public ModifiableStatusParamVector(ModifiableStatusParam[] initialElements) {
    this();
    reserve(initialElements.length);

    for (ModifiableStatusParam element : initialElements) {
      add(element);
    }
  }

  /**
   * No reserve here, since an Iterable has no known size; elements are appended one by one in
   * iteration order.
   */
  public ModifiableStatusParamVector(Iterable<ModifiableStatusParam> initialElements) {
    this();
    for (ModifiableStatusParam element : initialElements) {
      add(element);
    }
  }

  public ModifiableStatusParam get(int index) {
    return doGet(index);
  }

  public ModifiableStatusParam set(int index, ModifiableStatusParam e) {
    return doSet(index, e);
  }

  /**
   * Always returns true, as List.add requires when the list changes.
   */
  public boolean add(ModifiableStatusParam e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, ModifiableStatusParam e) {
    modCount++;
    doAdd(index, e);
  }

  public ModifiableStatusParam remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * subList(...).clear reaches this method; by the List contract the range is half-open, so (1, 3)
   * removes the elements at indices 1 and 2.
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

  public ModifiableStatusParamVector() {
    this(GalroliaJNI.new_ModifiableStatusParamVector__SWIG_0(), true);
  }

  public ModifiableStatusParamVector(ModifiableStatusParamVector arg0) {
    this(GalroliaJNI.new_ModifiableStatusParamVector__SWIG_1(ModifiableStatusParamVector.getCPtr(arg0), arg0), true);
  }

  /**
   * Reports storage room from GalroliaJNI, which can be larger than size().
   */
  public long capacity() {
    return GalroliaJNI.ModifiableStatusParamVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.ModifiableStatusParamVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.ModifiableStatusParamVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.ModifiableStatusParamVector_doClear(swigCPtr, this);
  }

  /**
   * Builds a vector from count and value through a dedicated GalroliaJNI constructor, passing
   * value's handle, or 0 for null.
   */
  public ModifiableStatusParamVector(int count, ModifiableStatusParam value) {
    this(GalroliaJNI.new_ModifiableStatusParamVector__SWIG_2(count, ModifiableStatusParam.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.ModifiableStatusParamVector_doSize(swigCPtr, this);
  }

  private void doAdd(ModifiableStatusParam x) {
    GalroliaJNI.ModifiableStatusParamVector_doAdd__SWIG_0(swigCPtr, this, ModifiableStatusParam.getCPtr(x), x);
  }

  private void doAdd(int index, ModifiableStatusParam x) {
    GalroliaJNI.ModifiableStatusParamVector_doAdd__SWIG_1(swigCPtr, this, index, ModifiableStatusParam.getCPtr(x), x);
  }

  private ModifiableStatusParam doRemove(int index) {
    long cPtr = GalroliaJNI.ModifiableStatusParamVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ModifiableStatusParam(cPtr, true);
  }

  /**
   * Returns a new owning wrapper on each call, so two get calls with the same index give distinct
   * Java objects.
   */
  private ModifiableStatusParam doGet(int index) {
    long cPtr = GalroliaJNI.ModifiableStatusParamVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ModifiableStatusParam(cPtr, true);
  }

  /**
   * Returns whatever element GalroliaJNI reports for the slot, wrapped as a new owning object, or
   * null for a zero handle.
   */
  private ModifiableStatusParam doSet(int index, ModifiableStatusParam val) {
    long cPtr = GalroliaJNI.ModifiableStatusParamVector_doSet(swigCPtr, this, index, ModifiableStatusParam.getCPtr(val), val);
    return (cPtr == 0) ? null : new ModifiableStatusParam(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.ModifiableStatusParamVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
