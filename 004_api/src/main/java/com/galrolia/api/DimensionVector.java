/*
 * Wraps a vector held on the native side as a random-access Java List of Dimension. Each proxy
 * holds a native address and a flag that says whether it owns that memory. The public List methods
 * pass to private do* helpers, and each helper hands GalroliaJNI the address together with this.
 * delete frees the vector at most once and only when the proxy owns it. Calls that add or remove
 * elements raise modCount, so AbstractList iterators can notice changes made while they run.
 */
package com.galrolia.api;

/**
 * List view of a native vector of Dimension. Size and elements live on the native side, and every
 * call goes through GalroliaJNI.
 */
public class DimensionVector extends java.util.AbstractList<Dimension> implements java.util.RandomAccess {
  /**
   * Native address of the vector; it is set to 0 after delete, and getCPtr also yields 0 for a
   * null proxy.
   */
  private transient long swigCPtr;
  /**
   * When true, delete frees the native vector; swigRelease and delete clear it before the memory
   * goes away.
   */
  protected transient boolean swigCMemOwn;

  protected DimensionVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DimensionVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Takes ownership away from the proxy and returns the address; a null proxy gives 0, and a proxy
   * that does not own its memory throws. Clearing the flag first means the following delete only
   * zeroes the address and does not free it.
   */
  protected static long swigRelease(DimensionVector obj) {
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

  /**
   * Runs delete when the proxy is garbage collected, so an owned vector that was never deleted by
   * hand is still freed.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit call and the finalizer cannot both reach the free call; a
   * second call finds the address at 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_DimensionVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Starts with an empty owned vector, reserves room for the whole array, then appends the
   * elements in array order.
   */
  public DimensionVector(Dimension[] initialElements) {
    this();
    reserve(initialElements.length);

    for (Dimension element : initialElements) {
      add(element);
    }
  }

  /**
   * An Iterable gives no size up front, so nothing is reserved; elements are appended in iteration
   * order.
   */
  public DimensionVector(Iterable<Dimension> initialElements) {
    this();
    for (Dimension element : initialElements) {
      add(element);
    }
  }

  public Dimension get(int index)
  {
    return doGet(index);
  }

  public Dimension set(int index, Dimension e) {
    return doSet(index, e);
  }

  /**
   * Always returns true, as the Collection contract requires for a list that accepts the element.
   */
  public boolean add(Dimension e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, Dimension e) {
    modCount++;
    doAdd(index, e);
  }

  public Dimension remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Called by AbstractList, for example when a subList is cleared; the range starts at fromIndex
   * and stops before toIndex.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public int size() {
    return doSize();
  }

  /**
   * Asks the native side directly through empty rather than comparing size() with 0.
   */
  public boolean isEmpty() {
    return empty();
  }

  public void clear() {
    doClear();
  }

  public DimensionVector() {
    this(GalroliaJNI.new_DimensionVector__SWIG_0(), true);
  }

  /**
   * Passes the other vector's address and wraps the returned one as a new vector that this proxy
   * owns.
   */
  public DimensionVector(DimensionVector other) {
    this(GalroliaJNI.new_DimensionVector__SWIG_1(DimensionVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.DimensionVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.DimensionVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.DimensionVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.DimensionVector_doClear(swigCPtr, this);
  }

  /**
   * Builds an owned vector holding count elements equal to value.
   */
  public DimensionVector(int count, Dimension value) {
    this(GalroliaJNI.new_DimensionVector__SWIG_2(count, Dimension.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.DimensionVector_doSize(swigCPtr, this);
  }

  private void doAdd(Dimension x) {
    GalroliaJNI.DimensionVector_doAdd__SWIG_0(swigCPtr, this, Dimension.getCPtr(x), x);
  }

  private void doAdd(int index, Dimension x) {
    GalroliaJNI.DimensionVector_doAdd__SWIG_1(swigCPtr, this, index, Dimension.getCPtr(x), x);
  }

  /**
   * A non-zero address is wrapped in a Dimension proxy that owns it, so that proxy frees it on
   * delete; 0 becomes null.
   */
  private Dimension doRemove(int index) {
    long cPtr = GalroliaJNI.DimensionVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new Dimension(cPtr, true);
  }

  private Dimension doGet(int index) {
    long cPtr = GalroliaJNI.DimensionVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new Dimension(cPtr, true);
  }

  private Dimension doSet(int index, Dimension val) {
    long cPtr = GalroliaJNI.DimensionVector_doSet(swigCPtr, this, index, Dimension.getCPtr(val), val);
    return (cPtr == 0) ? null : new Dimension(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.DimensionVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
