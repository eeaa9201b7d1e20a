/*
 * Presents a native vector of FunctionDescription as a random-access java.util.List. Reads and
 * writes pass through private do* methods to GalroliaJNI with this wrapper's address, and
 * AbstractList derives the remaining list operations from them. The native vector lives until
 * delete runs on an owning wrapper, directly or through finalize.
 */
package com.galrolia.api;

/**
 * List over a native vector. Each read returns a new owning FunctionDescription wrapper, not a shared
 * one.
 */
public class FunctionDescriptionVector extends java.util.AbstractList<FunctionDescription> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected FunctionDescriptionVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null, which native calls take as an absent vector.
   */
  protected static long getCPtr(FunctionDescriptionVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers the address to the caller. Because swigCMemOwn is set to false before delete, delete
   * zeroes swigCPtr but leaves the native vector alive. A wrapper that does not own its memory
   * makes this throw.
   */
  protected static long swigRelease(FunctionDescriptionVector obj) {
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
   * Clearing the flag before the native free, and zeroing the pointer in every case, means
   * repeated or concurrent calls free the vector at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_FunctionDescriptionVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FunctionDescriptionVector(FunctionDescription[] initialElements) {
    this();
    // Reserving the array length before the adds lets the native vector allocate once: five
    // elements give reserve(5) and then five adds.
    reserve(initialElements.length);

    for (FunctionDescription element : initialElements) {
      add(element);
    }
  }

  /**
   * An Iterable has no known size, so nothing is reserved and the vector grows as elements are
   * added.
   */
  public FunctionDescriptionVector(Iterable<FunctionDescription> initialElements) {
    this();
    for (FunctionDescription element : initialElements) {
      add(element);
    }
  }

  public FunctionDescription get(int index) {
    return doGet(index);
  }

  public FunctionDescription set(int index, FunctionDescription e) {
    return doSet(index, e);
  }

  public boolean add(FunctionDescription e) {
    // modCount is what AbstractList iterators check, so an add during iteration makes them throw
    // ConcurrentModificationException.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, FunctionDescription e) {
    modCount++;
    doAdd(index, e);
  }

  public FunctionDescription remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList calls this for range removals such as subList(2, 4).clear(), which drops indices
   * 2 and 3.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  /**
   * Answered by the native empty check, not by size().
   */
  public boolean isEmpty() {
    return empty();
  }

  public void clear() {
    doClear();
  }

  public FunctionDescriptionVector() {
    this(GalroliaJNI.new_FunctionDescriptionVector__SWIG_0(), true);
  }

  /**
   * Makes a new native vector copied from other and owned by this wrapper.
   */
  public FunctionDescriptionVector(FunctionDescriptionVector other) {
    this(GalroliaJNI.new_FunctionDescriptionVector__SWIG_1(FunctionDescriptionVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.FunctionDescriptionVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.FunctionDescriptionVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.FunctionDescriptionVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.FunctionDescriptionVector_doClear(swigCPtr, this);
  }

  /**
   * Makes a vector holding count copies of value, for example 3 copies for count 3.
   */
  public FunctionDescriptionVector(int count, FunctionDescription value) {
    this(GalroliaJNI.new_FunctionDescriptionVector__SWIG_2(count, FunctionDescription.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.FunctionDescriptionVector_doSize(swigCPtr, this);
  }

  private void doAdd(FunctionDescription value) {
    GalroliaJNI.FunctionDescriptionVector_doAdd__SWIG_0(swigCPtr, this, FunctionDescription.getCPtr(value), value);
  }

  private void doAdd(int index, FunctionDescription value) {
    // index is passed through unchecked here; bounds are left to the native call.
    GalroliaJNI.FunctionDescriptionVector_doAdd__SWIG_1(swigCPtr, this, index, FunctionDescription.getCPtr(value), value);
  }

  private FunctionDescription doRemove(int index) {
    long cPtr = GalroliaJNI.FunctionDescriptionVector_doRemove(swigCPtr, this, index);
    // 0 from the native side becomes null, and any other address gets a fresh wrapper.
    return (cPtr == 0) ? null : new FunctionDescription(cPtr, true);
  }

  private FunctionDescription doGet(int index) {
    long cPtr = GalroliaJNI.FunctionDescriptionVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new FunctionDescription(cPtr, true);
  }

  private FunctionDescription doSet(int index, FunctionDescription value) {
    // Returns the element that index held before, wrapped anew, or null when the native call
    // yields 0.
    long cPtr = GalroliaJNI.FunctionDescriptionVector_doSet(swigCPtr, this, index, FunctionDescription.getCPtr(value), value);
    return (cPtr == 0) ? null : new FunctionDescription(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.FunctionDescriptionVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
