/*
 * Exposes a native vector of strings as a random-access java.util.List, forwarding each element
 * access to GalroliaJNI through swigCPtr. The structural changes add, insert, remove and
 * removeRange bump modCount first, which lets AbstractList iterators detect a change made during
 * iteration. Ownership of the native vector follows swigCMemOwn, and delete() frees it at most
 * once.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StringVector extends AbstractList<String> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringVector(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the native pointer and gives up ownership, then clears swigCPtr. Throws when this
   * wrapper does not own the vector; null yields 0.
   */
  protected static long swigRelease(StringVector obj) {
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

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

    /**
     * Reserves room for every element, then appends them in array order. For example, {"x","y"}
     * yields size 2 with "x" at index 0.
     */
    public StringVector(String[] init) {
        this();
        reserve(init.length);
        for(String val : init) {
            add(val);
        }
    }

    /**
     * The size of the Iterable is not known up front, so elements are appended one by one without
     * a reserve.
     */
    public StringVector(Iterable<String> init) {
        this();
        for(String val : init) {
            add(val);
        }
    }

    public String get(int index) {
        return doGet(index);
    }

    public String set(int index, String e) {
        return doSet(index, e);
    }

    /**
     * Returns true after every append, as the List contract requires for a call that changed the
     * list.
     */
    public boolean add(String e) {
        modCount++;
        doAdd(e);
        return true;
    }

    public void add(int index, String e) {
        modCount++;
        doAdd(index, e);
    }

    public String remove(int index) {
        modCount++;
        return doRemove(index);
    }

    /**
     * AbstractList calls this when a sublist is cleared, passing fromIndex inclusive and toIndex
     * exclusive.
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

  public StringVector() {
    this(GalroliaJNI.new_StringVector__SWIG_0(), true);
  }

  public StringVector(StringVector other) {
    this(GalroliaJNI.new_StringVector__SWIG_1(StringVector.getCPtr(other), other), true);
  }

  /**
   * Reports the number of reserved native slots as a long; this is separate from size().
   */
  public long capacity() {
    return GalroliaJNI.StringVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.StringVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.StringVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.StringVector_doClear(swigCPtr, this);
  }

  /**
   * Creates a vector holding count copies of value.
   */
  public StringVector(int count, String value) {
    this(GalroliaJNI.new_StringVector__SWIG_2(count, value), true);
  }

  private int doSize() {
    return GalroliaJNI.StringVector_doSize(swigCPtr, this);
  }

  private void doAdd(String x) {
    GalroliaJNI.StringVector_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private void doAdd(int index, String x) {
    GalroliaJNI.StringVector_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  private String doRemove(int index) {
    return GalroliaJNI.StringVector_doRemove(swigCPtr, this, index);
  }

  private String doGet(int index) {
    return GalroliaJNI.StringVector_doGet(swigCPtr, this, index);
  }

  private String doSet(int index, String val) {
    return GalroliaJNI.StringVector_doSet(swigCPtr, this, index, val);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.StringVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
