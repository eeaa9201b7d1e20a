/*
 * Presents a native vector of simple recipe elements as a java.util List: the public List methods
 * forward to private native helpers, and inherited methods such as iterator, indexOf and contains
 * run on top of get and size. The add and remove paths bump modCount so those iterators fail fast
 * when the list changes under them. Native memory is freed by delete, called directly or from
 * finalize, and only when this wrapper owns it.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class RecipeElementSimpleVector extends AbstractList<RecipeElementSimple> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RecipeElementSimpleVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecipeElementSimpleVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native vector to a new owner: it returns the pointer, or 0 for null, after clearing
   * the flag so that delete only zeroes the pointer without freeing it, which leaves this wrapper
   * unusable. An unowned vector throws because its memory belongs elsewhere.
   */
  protected static long swigRelease(RecipeElementSimpleVector obj) {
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

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_RecipeElementSimpleVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserving the array length first lets the native vector grow once, e.g. a three-element array
   * reserves 3 before its three adds; a null array fails on length.
   */
  public RecipeElementSimpleVector(RecipeElementSimple[] initialElements) {
    this();
    reserve(initialElements.length);

    for (RecipeElementSimple element : initialElements) {
      add(element);
    }
  }

  public RecipeElementSimpleVector(Iterable<RecipeElementSimple> initialElements) {
    this();
    for (RecipeElementSimple element : initialElements) {
      add(element);
    }
  }

  public RecipeElementSimple get(int index) {
    // Each call builds a new wrapper, so two gets of the same index return distinct Java objects
    // and == between them is false.
    return doGet(index);
  }

  public RecipeElementSimple set(int index, RecipeElementSimple e) {
    return doSet(index, e);
  }

  public boolean add(RecipeElementSimple e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, RecipeElementSimple e) {
    modCount++;
    doAdd(index, e);
  }

  public RecipeElementSimple remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Reached through AbstractList, e.g. subList(1, 3).clear() removes elements 1 and 2 in one
   * native call.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  public boolean isEmpty() {
    // Asks the native vector directly rather than comparing size() with zero.
    return empty();
  }

  public void clear() {
    doClear();
  }

  public RecipeElementSimpleVector() {
    this(GalroliaJNI.new_RecipeElementSimpleVector__SWIG_0(), true);
  }

  public RecipeElementSimpleVector(RecipeElementSimpleVector other) {
    this(GalroliaJNI.new_RecipeElementSimpleVector__SWIG_1(RecipeElementSimpleVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.RecipeElementSimpleVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.RecipeElementSimpleVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.RecipeElementSimpleVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.RecipeElementSimpleVector_doClear(swigCPtr, this);
  }

  public RecipeElementSimpleVector(int count, RecipeElementSimple value) {
    this(GalroliaJNI.new_RecipeElementSimpleVector__SWIG_2(count, RecipeElementSimple.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.RecipeElementSimpleVector_doSize(swigCPtr, this);
  }

  private void doAdd(RecipeElementSimple x) {
    GalroliaJNI.RecipeElementSimpleVector_doAdd__SWIG_0(swigCPtr, this, RecipeElementSimple.getCPtr(x), x);
  }

  private void doAdd(int index, RecipeElementSimple x) {
    GalroliaJNI.RecipeElementSimpleVector_doAdd__SWIG_1(swigCPtr, this, index, RecipeElementSimple.getCPtr(x), x);
  }

  private RecipeElementSimple doRemove(int index) {
    long cPtr = GalroliaJNI.RecipeElementSimpleVector_doRemove(swigCPtr, this, index);
    // A zero native pointer maps to null; otherwise the result is wrapped with ownership set, so
    // its delete calls the native delete on that pointer.
    return (cPtr == 0) ? null : new RecipeElementSimple(cPtr, true);
  }

  private RecipeElementSimple doGet(int index) {
    long cPtr = GalroliaJNI.RecipeElementSimpleVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new RecipeElementSimple(cPtr, true);
  }

  private RecipeElementSimple doSet(int index, RecipeElementSimple val) {
    long cPtr = GalroliaJNI.RecipeElementSimpleVector_doSet(swigCPtr, this, index, RecipeElementSimple.getCPtr(val), val);
    return (cPtr == 0) ? null : new RecipeElementSimple(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.RecipeElementSimpleVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
