/*
 * Makes a native vector of Image usable as a java.util.List with random access. The public list
 * methods delegate to private do* methods, each a single GalroliaJNI call on swigCPtr, and
 * AbstractList builds iteration and searching from them. An owning wrapper frees the vector in
 * delete, which finalize also calls.
 */
package com.galrolia.api;

/**
 * List over a native vector. Each read returns a new owning Image wrapper, not a shared
 * one.
 */
public class ImageVector extends java.util.AbstractList<Image> implements java.util.RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ImageVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives 0 for null so a missing vector can still be passed to native code.
   */
  protected static long getCPtr(ImageVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Passes the address out to a new owner: ownership is cleared first, so delete zeroes swigCPtr
   * without freeing. Not owning the memory makes it throw.
   */
  protected static long swigRelease(ImageVector obj) {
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
   * Safe to repeat: once swigCPtr is 0 nothing happens, and the flag is cleared before the native
   * free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_ImageVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ImageVector(Image[] initialElements) {
    this();
    // Reserves room for every element first; an array of 4 images gives reserve(4) and then four
    // adds.
    reserve(initialElements.length);

    for (Image element : initialElements) {
      add(element);
    }
  }

  public ImageVector(Iterable<Image> initialElements) {
    this();
    for (Image element : initialElements) {
      add(element);
    }
  }

  public Image get(int index) {
    return doGet(index);
  }

  public Image set(int index, Image e) {
    return doSet(index, e);
  }

  public boolean add(Image e) {
    // Counting the change lets open AbstractList iterators detect it and throw
    // ConcurrentModificationException.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, Image e) {
    modCount++;
    doAdd(index, e);
  }

  public Image remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Used by AbstractList for range removals such as subList(1, 3).clear(), which removes indices 1
   * and 2.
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

  public ImageVector() {
    this(GalroliaJNI.new_ImageVector__SWIG_0(), true);
  }

  /**
   * Builds an independent native copy of other, owned by the new wrapper.
   */
  public ImageVector(ImageVector other) {
    this(GalroliaJNI.new_ImageVector__SWIG_1(ImageVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.ImageVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.ImageVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.ImageVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.ImageVector_doClear(swigCPtr, this);
  }

  /**
   * Starts with count copies of value.
   */
  public ImageVector(int count, Image value) {
    this(GalroliaJNI.new_ImageVector__SWIG_2(count, Image.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.ImageVector_doSize(swigCPtr, this);
  }

  private void doAdd(Image value) {
    // Handing over the wrapper together with its address keeps the image reachable while the
    // native call runs.
    GalroliaJNI.ImageVector_doAdd__SWIG_0(swigCPtr, this, Image.getCPtr(value), value);
  }

  private void doAdd(int index, Image value) {
    GalroliaJNI.ImageVector_doAdd__SWIG_1(swigCPtr, this, index, Image.getCPtr(value), value);
  }

  private Image doRemove(int index) {
    long cPtr = GalroliaJNI.ImageVector_doRemove(swigCPtr, this, index);
    // An address of 0 gives null, and anything else is wrapped in a new Image.
    return (cPtr == 0) ? null : new Image(cPtr, true);
  }

  private Image doGet(int index) {
    long cPtr = GalroliaJNI.ImageVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new Image(cPtr, true);
  }

  private Image doSet(int index, Image value) {
    long cPtr = GalroliaJNI.ImageVector_doSet(swigCPtr, this, index, Image.getCPtr(value), value);
    return (cPtr == 0) ? null : new Image(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.ImageVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
