/*
 * Exposes a native vector of ParamDescription entries through the java.util.List interface, marked
 * RandomAccess so list algorithms use indexed access. Each List operation goes through a do*
 * helper or through empty and doClear, and these pass this proxy's pointer to the matching
 * GalroliaJNI function. Operations that change the structure increment modCount before the native
 * call so AbstractList iterators can detect the change. Vectors can be created empty, as a copy,
 * filled with repeated values, or from an array or an Iterable.
 */
package com.galrolia.api;

public class ParamDescriptionVector extends java.util.AbstractList<ParamDescription> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ParamDescriptionVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ParamDescriptionVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives up ownership and returns the raw pointer. It throws if this vector never owned its
   * memory. It clears the flag before calling delete, so delete zeroes the field without passing
   * the pointer to delete_ParamDescriptionVector. A null argument returns 0.
   */
  protected static long swigRelease(ParamDescriptionVector obj) {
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
        GalroliaJNI.delete_ParamDescriptionVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves initialElements.length slots before the loop appends each description in array order;
   * a null array throws NullPointerException when its length is read.
   */
  public ParamDescriptionVector(ParamDescription[] initialElements) {
    this();
    reserve(initialElements.length);

    for (ParamDescription element : initialElements) {
      add(element);
    }
  }

  /**
   * No reserve step is possible because the Iterable's size is not known; each element goes
   * through add, so modCount rises once per element.
   */
  public ParamDescriptionVector(Iterable<ParamDescription> initialElements) {
    this();
    for (ParamDescription element : initialElements) {
      add(element);
    }
  }

  public ParamDescription get(int index) {
    return doGet(index);
  }

  /**
   * Does not touch modCount, because replacing an element keeps the size. Whatever non-zero
   * pointer the native set returns is wrapped as an owning proxy.
   */
  public ParamDescription set(int index, ParamDescription e) {
    return doSet(index, e);
  }

  public boolean add(ParamDescription e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, ParamDescription e) {
    modCount++;
    doAdd(index, e);
  }

  public ParamDescription remove(int index) {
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

  public ParamDescriptionVector() {
    this(GalroliaJNI.new_ParamDescriptionVector__SWIG_0(), true);
  }

  /**
   * Copy constructor: the other vector's pointer goes to the native copy, null becomes 0, and the
   * new vector owns the result.
   */
  public ParamDescriptionVector(ParamDescriptionVector other) {
    this(GalroliaJNI.new_ParamDescriptionVector__SWIG_1(ParamDescriptionVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.ParamDescriptionVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.ParamDescriptionVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.ParamDescriptionVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.ParamDescriptionVector_doClear(swigCPtr, this);
  }

  /**
   * Builds a vector of count entries from value's pointer, where a null value is passed as 0; the
   * resulting vector owns its memory.
   */
  public ParamDescriptionVector(int count, ParamDescription value) {
    this(GalroliaJNI.new_ParamDescriptionVector__SWIG_2(count, ParamDescription.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.ParamDescriptionVector_doSize(swigCPtr, this);
  }

  private void doAdd(ParamDescription x) {
    GalroliaJNI.ParamDescriptionVector_doAdd__SWIG_0(swigCPtr, this, ParamDescription.getCPtr(x), x);
  }

  private void doAdd(int index, ParamDescription x) {
    GalroliaJNI.ParamDescriptionVector_doAdd__SWIG_1(swigCPtr, this, index, ParamDescription.getCPtr(x), x);
  }

  private ParamDescription doRemove(int index) {
    long cPtr = GalroliaJNI.ParamDescriptionVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ParamDescription(cPtr, true);
  }

  /**
   * Each call wraps the returned pointer in a new owning ParamDescription, so two get calls on the
   * same index give two distinct Java objects.
   */
  private ParamDescription doGet(int index) {
    long cPtr = GalroliaJNI.ParamDescriptionVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ParamDescription(cPtr, true);
  }

  private ParamDescription doSet(int index, ParamDescription val) {
    long cPtr = GalroliaJNI.ParamDescriptionVector_doSet(swigCPtr, this, index, ParamDescription.getCPtr(val), val);
    return (cPtr == 0) ? null : new ParamDescription(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.ParamDescriptionVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
