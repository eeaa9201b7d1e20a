/*
 * Presents a native vector of value conditions as a java.util.List, with each List method
 * forwarding to a private do* helper that calls GalroliaJNI using the vector's native address.
 * Additions and removals bump modCount so AbstractList iterators can detect changes made during
 * iteration. The element accessors turn a zero native pointer into null. Every non-null element
 * they return, including from get, is wrapped as owning.
 */
package com.galrolia.api;

public class ValueConditionVector extends java.util.AbstractList<ValueCondition> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ValueConditionVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ValueConditionVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(ValueConditionVector obj) {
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
        GalroliaJNI.delete_ValueConditionVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves capacity for every array element before adding them one by one. A null array throws
   * NullPointerException at .length.
   */
  public ValueConditionVector(ValueCondition[] initialElements) {
    this();
    reserve(initialElements.length);

    for (ValueCondition element : initialElements) {
      add(element);
    }
  }

  /**
   * Nothing is reserved here because an Iterable does not expose its size.
   */
  public ValueConditionVector(Iterable<ValueCondition> initialElements) {
    this();
    for (ValueCondition element : initialElements) {
      add(element);
    }
  }

  public ValueCondition get(int index) {
    return doGet(index);
  }

  public ValueCondition set(int index, ValueCondition e) {
    return doSet(index, e);
  }

  /**
   * Returns true every time, as List.add requires once the element is accepted.
   */
  public boolean add(ValueCondition e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, ValueCondition e) {
    modCount++;
    doAdd(index, e);
  }

  public ValueCondition remove(int index) {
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

  public ValueConditionVector() {
    this(GalroliaJNI.new_ValueConditionVector__SWIG_0(), true);
  }

  public ValueConditionVector(ValueConditionVector other) {
    this(GalroliaJNI.new_ValueConditionVector__SWIG_1(ValueConditionVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.ValueConditionVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.ValueConditionVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.ValueConditionVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.ValueConditionVector_doClear(swigCPtr, this);
  }

  /**
   * Builds a native vector that starts with count entries made from value. A null value passes
   * address zero.
   */
  public ValueConditionVector(int count, ValueCondition value) {
    this(GalroliaJNI.new_ValueConditionVector__SWIG_2(count, ValueCondition.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.ValueConditionVector_doSize(swigCPtr, this);
  }

  private void doAdd(ValueCondition x) {
    GalroliaJNI.ValueConditionVector_doAdd__SWIG_0(swigCPtr, this, ValueCondition.getCPtr(x), x);
  }

  private void doAdd(int index, ValueCondition x) {
    GalroliaJNI.ValueConditionVector_doAdd__SWIG_1(swigCPtr, this, index, ValueCondition.getCPtr(x), x);
  }

  /**
   * A zero native pointer becomes null rather than a wrapper around address zero. Otherwise the
   * removed element is wrapped as owned.
   */
  private ValueCondition doRemove(int index) {
    long cPtr = GalroliaJNI.ValueConditionVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ValueCondition(cPtr, true);
  }

  /**
   * Any non-zero result is wrapped as owning, so deleting or finalizing the ValueCondition
   * returned by get frees the native object it points to.
   */
  private ValueCondition doGet(int index) {
    long cPtr = GalroliaJNI.ValueConditionVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ValueCondition(cPtr, true);
  }

  /**
   * Follows the same rule as doGet: zero gives null, and any other pointer becomes an owning
   * wrapper.
   */
  private ValueCondition doSet(int index, ValueCondition val) {
    long cPtr = GalroliaJNI.ValueConditionVector_doSet(swigCPtr, this, index, ValueCondition.getCPtr(val), val);
    return (cPtr == 0) ? null : new ValueCondition(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.ValueConditionVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
