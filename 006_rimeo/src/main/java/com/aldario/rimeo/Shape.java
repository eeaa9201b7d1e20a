package com.aldario.rimeo;

/**
 * Java handle over a native vector of sizes or ids, seen as a list of Long: the sizes of an image
 * (width first) or the reconstruction ids reported by the wrapper.
 */
public class Shape extends java.util.AbstractList<Long> implements java.util.RandomAccess {
  /**
   * Address of the native vector; 0 once deleted.
   */
  private transient long swigCPtr;
  /**
   * True only when this object must free the vector.
   */
  protected transient boolean swigCMemOwn;

  protected Shape(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * null maps to a 0 pointer.
   */
  protected static long getCPtr(Shape obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native delete and the pointer zeroed, so a later call or the
   * finalizer does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        RimJavaWrapperJNI.delete_Shape(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Copies the elements into a new owning native vector.
   */
  public Shape(Iterable<Long> initialElements) {
    // this() allocates a new owned vector before the elements are added.
    this();
    for (long element : initialElements) {
      add(element);
    }
  }

  public Long get(int index) {
    return doGet(index);
  }

  public boolean add(Long e) {
    // Bumping modCount lets AbstractList iterators fail fast when the list changes during
    // iteration.
    modCount++;
    doAdd(e);
    return true;
  }

  public int size() {
    return doSize();
  }

  public Shape() {
    this(RimJavaWrapperJNI.new_Shape__SWIG_0(), true);
  }

  public boolean isEmpty() {
    return RimJavaWrapperJNI.Shape_isEmpty(swigCPtr, this);
  }

  private int doSize() {
    return RimJavaWrapperJNI.Shape_doSize(swigCPtr, this);
  }

  private void doAdd(long x) {
    RimJavaWrapperJNI.Shape_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private long doGet(int index) {
    return RimJavaWrapperJNI.Shape_doGet(swigCPtr, this, index);
  }

}
