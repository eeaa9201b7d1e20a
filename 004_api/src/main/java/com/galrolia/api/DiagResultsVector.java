/*
 * Exposes a native vector of DiagResults as a java.util.List. AbstractList builds iteration,
 * indexOf and contains on top of get, set, add, remove and size, and each of those forwards to a
 * GalroliaJNI call carrying swigCPtr. When this wrapper owns the vector, delete (called directly
 * or from finalize) frees it, and swigCPtr is 0 from then on.
 */
package com.galrolia.api;

/**
 * List over a native vector. Each read returns a new owning DiagResults wrapper, not a shared
 * one.
 */
public class DiagResultsVector extends java.util.AbstractList<DiagResults> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected DiagResultsVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * A null wrapper yields pointer 0, so the native side receives a null address instead of Java
   * throwing.
   */
  protected static long getCPtr(DiagResultsVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native address to the caller. The ownership flag is cleared before delete, so delete
   * only zeroes swigCPtr and frees nothing. Throws when this wrapper never owned the memory; a
   * null argument returns 0.
   */
  protected static long swigRelease(DiagResultsVector obj) {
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
   * Synchronized and idempotent. The flag is cleared before the native free and swigCPtr is zeroed
   * either way, so a later call, such as finalize after an explicit delete, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_DiagResultsVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DiagResultsVector(DiagResults[] initialElements) {
    this();
    // Sizes the native vector for the whole array first: three elements give reserve(3) and then
    // three adds. An empty array reserves 0 and adds nothing.
    reserve(initialElements.length);

    for (DiagResults element : initialElements) {
      add(element);
    }
  }

  public DiagResultsVector(Iterable<DiagResults> initialElements) {
    this();
    for (DiagResults element : initialElements) {
      add(element);
    }
  }

  public DiagResults get(int index) {
    return doGet(index);
  }

  public DiagResults set(int index, DiagResults e) {
    return doSet(index, e);
  }

  public boolean add(DiagResults e) {
    // Bumping modCount makes AbstractList iterators opened earlier fail with
    // ConcurrentModificationException on their next step.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, DiagResults e) {
    modCount++;
    doAdd(index, e);
  }

  public DiagResults remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Reached through AbstractList, for example by subList(from, to).clear(). from is inclusive and
   * to is exclusive.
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

  public DiagResultsVector() {
    this(GalroliaJNI.new_DiagResultsVector__SWIG_0(), true);
  }

  public DiagResultsVector(DiagResultsVector other) {
    this(GalroliaJNI.new_DiagResultsVector__SWIG_1(DiagResultsVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.DiagResultsVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.DiagResultsVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.DiagResultsVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.DiagResultsVector_doClear(swigCPtr, this);
  }

  public DiagResultsVector(int count, DiagResults value) {
    // Fills the new vector natively with count copies of value.
    this(GalroliaJNI.new_DiagResultsVector__SWIG_2(count, DiagResults.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.DiagResultsVector_doSize(swigCPtr, this);
  }

  private void doAdd(DiagResults value) {
    // Passing the wrapper next to its pointer keeps it reachable during the native call, so its
    // finalizer cannot free the element midway. A null value sends pointer 0.
    GalroliaJNI.DiagResultsVector_doAdd__SWIG_0(swigCPtr, this, DiagResults.getCPtr(value), value);
  }

  private void doAdd(int index, DiagResults value) {
    GalroliaJNI.DiagResultsVector_doAdd__SWIG_1(swigCPtr, this, index, DiagResults.getCPtr(value), value);
  }

  private DiagResults doRemove(int index) {
    long cPtr = GalroliaJNI.DiagResultsVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new DiagResults(cPtr, true);
  }

  private DiagResults doGet(int index) {
    long cPtr = GalroliaJNI.DiagResultsVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new DiagResults(cPtr, true);
  }

  private DiagResults doSet(int index, DiagResults value) {
    long cPtr = GalroliaJNI.DiagResultsVector_doSet(swigCPtr, this, index, DiagResults.getCPtr(value), value);
    return (cPtr == 0) ? null : new DiagResults(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.DiagResultsVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
