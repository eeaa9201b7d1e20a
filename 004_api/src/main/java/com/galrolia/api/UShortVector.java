/*
 * A java.util.List<Integer> over a native vector of integer values. Every element access,
 * insertion and removal goes through GalroliaJNI. Structural changes bump modCount so AbstractList
 * iterators can notice them. The constructors either allocate a new native vector, copy another
 * one, or append each element from an array or Iterable.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class UShortVector extends AbstractList<Integer> implements RandomAccess {
  /**
   * Native vector address. It is 0 after delete.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected UShortVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(UShortVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(UShortVector obj) {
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
   * Frees the native vector only if owned. The pointer is zeroed either way.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_UShortVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public UShortVector(int[] other) {
    this();
    // Reserving first means that, for example, a 1000-element array is appended without the native
    // storage regrowing.
    reserve(other.length);
    for (int element : other) {
      add(Integer.valueOf(element));
    }
  }

  public UShortVector(Iterable<Integer> other) {
    this();
    // No reserve is possible because the size is unknown. A null element throws
    // NullPointerException.
    for (Integer element : other) {
      add(Integer.valueOf(element.intValue()));
    }
  }

  public Integer get(int index) {
    return doGet(index);
  }

  public Integer set(int index, Integer e) {
    // Returns the value that was at index before the write. A null e throws.
    return doSet(index, e.intValue());
  }

  public boolean add(Integer e) {
    // Incrementing modCount lets AbstractList's iterators throw ConcurrentModificationException
    // after structural changes.
    modCount++;
    doAdd(e.intValue());
    return true;
  }

  public void add(int index, Integer e) {
    modCount++;
    doAdd(index, e.intValue());
  }

  public Integer remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Called by AbstractList, for example by subList(...).clear(). fromIndex is inclusive and
   * toIndex is exclusive.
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

  public UShortVector() {
    this(GalroliaJNI.new_UShortVector__SWIG_0(), true);
  }

  public UShortVector(UShortVector other) {
    this(GalroliaJNI.new_UShortVector__SWIG_1(UShortVector.getCPtr(other), other), true);
  }

  /**
   * Storage allocated natively, which is at least size().
   */
  public long capacity() {
    return GalroliaJNI.UShortVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.UShortVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.UShortVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.UShortVector_doClear(swigCPtr, this);
  }

  // Creates a vector of n copies of value.
  public UShortVector(int n, int value) {
    // For example, UShortVector(3, 7) holds [7, 7, 7].
    this(GalroliaJNI.new_UShortVector__SWIG_2(n, value), true);
  }

  private int doSize() {
    return GalroliaJNI.UShortVector_doSize(swigCPtr, this);
  }

  private void doAdd(int value) {
    GalroliaJNI.UShortVector_doAdd__SWIG_0(swigCPtr, this, value);
  }

  private void doAdd(int index, int value) {
    GalroliaJNI.UShortVector_doAdd__SWIG_1(swigCPtr, this, index, value);
  }

  private int doRemove(int index) {
    // Returns the removed element's value.
    return GalroliaJNI.UShortVector_doRemove(swigCPtr, this, index);
  }

  private int doGet(int index) {
    return GalroliaJNI.UShortVector_doGet(swigCPtr, this, index);
  }

  private int doSet(int index, int val) {
    return GalroliaJNI.UShortVector_doSet(swigCPtr, this, index, val);
  }

  private void doRemoveRange(int from, int to) {
    GalroliaJNI.UShortVector_doRemoveRange(swigCPtr, this, from, to);
  }

}
