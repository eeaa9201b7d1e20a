/*
 * Presents a native vector of ParamConfig records as a java.util.List, so iteration, sublists and
 * other AbstractList behaviour work on it. The public List methods delegate to the private do*
 * helpers, empty and doClear, and each of these forwards the native pointer to GalroliaJNI. Before
 * delegating, add, insert, remove and removeRange increment modCount so that AbstractList
 * iterators can detect structural changes. Elements that are read, replaced or removed come back
 * as new ParamConfig proxies that own their pointer, and a zero pointer becomes null.
 */
package com.galrolia.api;

public class ParamConfigVector extends java.util.AbstractList<ParamConfig> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ParamConfigVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ParamConfigVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Passes the native pointer to a new owner. It refuses a vector that does not own its memory. It
   * then clears the flag, so the delete that follows only zeroes the field without calling the
   * native delete, and returns the pointer it read. A null vector yields 0.
   */
  protected static long swigRelease(ParamConfigVector obj) {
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
        GalroliaJNI.delete_ParamConfigVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves initialElements.length entries, then appends the elements one by one in array order;
   * a null array throws NullPointerException when its length is read.
   */
  public ParamConfigVector(ParamConfig[] initialElements) {
    this();
    reserve(initialElements.length);

    for (ParamConfig element : initialElements) {
      add(element);
    }
  }

  /**
   * An Iterable gives no size in advance, so nothing is reserved; elements are appended in
   * iteration order through add, which counts each one as a modification.
   */
  public ParamConfigVector(Iterable<ParamConfig> initialElements) {
    this();
    for (ParamConfig element : initialElements) {
      add(element);
    }
  }

  public ParamConfig get(int index) {
    return doGet(index);
  }

  /**
   * Leaves modCount unchanged, because replacing an element does not change the list's structure.
   */
  public ParamConfig set(int index, ParamConfig e) {
    return doSet(index, e);
  }

  public boolean add(ParamConfig e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, ParamConfig e) {
    modCount++;
    doAdd(index, e);
  }

  public ParamConfig remove(int index) {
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

  public boolean isEmpty() {
    return empty();
  }

  public void clear() {
    doClear();
  }

  public ParamConfigVector() {
    this(GalroliaJNI.new_ParamConfigVector__SWIG_0(), true);
  }

  /**
   * Builds a new owning vector from the other vector's pointer; a null other is passed as pointer
   * 0.
   */
  public ParamConfigVector(ParamConfigVector other) {
    this(GalroliaJNI.new_ParamConfigVector__SWIG_1(ParamConfigVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.ParamConfigVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.ParamConfigVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.ParamConfigVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.ParamConfigVector_doClear(swigCPtr, this);
  }

  public ParamConfigVector(int count, ParamConfig value) {
    this(GalroliaJNI.new_ParamConfigVector__SWIG_2(count, ParamConfig.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.ParamConfigVector_doSize(swigCPtr, this);
  }

  private void doAdd(ParamConfig x) {
    GalroliaJNI.ParamConfigVector_doAdd__SWIG_0(swigCPtr, this, ParamConfig.getCPtr(x), x);
  }

  private void doAdd(int index, ParamConfig x) {
    GalroliaJNI.ParamConfigVector_doAdd__SWIG_1(swigCPtr, this, index, ParamConfig.getCPtr(x), x);
  }

  private ParamConfig doRemove(int index) {
    long cPtr = GalroliaJNI.ParamConfigVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ParamConfig(cPtr, true);
  }

  /**
   * The returned proxy is marked as owning the pointer it receives, so its delete or finalize
   * passes that pointer to delete_ParamConfig.
   */
  private ParamConfig doGet(int index) {
    long cPtr = GalroliaJNI.ParamConfigVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ParamConfig(cPtr, true);
  }

  private ParamConfig doSet(int index, ParamConfig val) {
    long cPtr = GalroliaJNI.ParamConfigVector_doSet(swigCPtr, this, index, ParamConfig.getCPtr(val), val);
    return (cPtr == 0) ? null : new ParamConfig(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.ParamConfigVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
