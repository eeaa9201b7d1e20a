/*
 * Presents a native vector of StatusParam as a java.util.List with random access. The public List
 * methods raise modCount on structural changes, so AbstractList iterators can detect them. They
 * then forward to private do* helpers that call GalroliaJNI, and elements come back as plain
 * owning StatusParam wrappers. The vector's own memory follows the same delete and finalize rules
 * as StatusParam, and swigRelease hands it to another owner.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StatusParamVector extends AbstractList<StatusParam> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StatusParamVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StatusParamVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Transfers the native vector to a new owner. It throws if this wrapper does not own the vector,
   * clears the flag so that delete only detaches, and returns the raw address. A null wrapper
   * yields 0.
   */
  protected static long swigRelease(StatusParamVector obj) {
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
        GalroliaJNI.delete_StatusParamVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reserves capacity for the whole array first, so the native vector is sized once before the
   * adds.
   */
  public StatusParamVector(StatusParam[] initialElements) {
    this();
    reserve(initialElements.length);

    for (StatusParam element : initialElements) {
      add(element);
    }
  }

  /**
   * There is no reserve here because an Iterable gives no size up front.
   */
  public StatusParamVector(Iterable<StatusParam> initialElements) {
    this();
    for (StatusParam element : initialElements) {
      add(element);
    }
  }

  @Override
  public StatusParam get(int index) {
    return doGet(index);
  }

  /**
   * set is not a structural change, so modCount stays as it is.
   */
  @Override
  public StatusParam set(int index, StatusParam e) {
    return doSet(index, e);
  }

  @Override
  public boolean add(StatusParam e) {
    modCount++;
    doAdd(e);
    return true;
  }

  @Override
  public void add(int index, StatusParam e) {
    modCount++;
    doAdd(index, e);
  }

  @Override
  public StatusParam remove(int index) {
    modCount++;
    return doRemove(index);
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  @Override
  public int size() {
    return doSize();
  }

  /**
   * Asks native code directly instead of comparing size() with 0.
   */
  @Override
  public boolean isEmpty() {
    return empty();
  }

  @Override
  public void clear() {
    doClear();
  }

  public StatusParamVector() {
    this(GalroliaJNI.new_StatusParamVector__SWIG_0(), true);
    
  }

  public StatusParamVector(StatusParamVector other) 
 {
    this(GalroliaJNI.new_StatusParamVector__SWIG_1(getCPtr(other), other), true);
    
  }

  public long capacity() 
 {
    return GalroliaJNI.StatusParamVector_capacity(this.swigCPtr, this);
    
  }

  public void reserve(long n) 
 {
    GalroliaJNI.StatusParamVector_reserve(this.swigCPtr, this, n);
    
  }

  public boolean empty() 
 {
    return GalroliaJNI.StatusParamVector_empty(this.swigCPtr, this);
    
  }

  public void doClear() 
 {
    GalroliaJNI.StatusParamVector_doClear(this.swigCPtr, this);
    
  }

  /**
   * Creates count copies of value in a new owned native vector.
   */
  public StatusParamVector(int count, StatusParam value) 
 {
    this(GalroliaJNI.new_StatusParamVector__SWIG_2(count, StatusParam.getCPtr(value), value), true);
    
  }

  private int doSize() 
 {
    return GalroliaJNI.StatusParamVector_doSize(this.swigCPtr, this);
    
  }

  private void doAdd(StatusParam x) 
 {
    GalroliaJNI.StatusParamVector_doAdd__SWIG_0(this.swigCPtr, this, StatusParam.getCPtr(x), x);
    
  }

  private void doAdd(int index, StatusParam x) 
 {
    GalroliaJNI.StatusParamVector_doAdd__SWIG_1(this.swigCPtr, this, index, StatusParam.getCPtr(x), x);
    
  }

  private StatusParam doRemove(int index) 
 {
    long cPtr = GalroliaJNI.StatusParamVector_doRemove(this.swigCPtr, this, index);
        // Each removed, fetched or replaced element is wrapped as a plain StatusParam marked
        // owning, never through createProxy; a 0 address yields null.
        return cPtr == 0 ? null : new StatusParam(cPtr, true);
    
  }

  private StatusParam doGet(int index) 
 {
    long cPtr = GalroliaJNI.StatusParamVector_doGet(this.swigCPtr, this, index);
        return cPtr == 0 ? null : new StatusParam(cPtr, true);
    
  }

  private StatusParam doSet(int index, StatusParam x) 
 {
    long cPtr = GalroliaJNI.StatusParamVector_doSet(this.swigCPtr, this, index, StatusParam.getCPtr(x), x);
        return cPtr == 0 ? null : new StatusParam(cPtr, true);
    
  }

  private void doRemoveRange(int fromIndex, int toIndex) 
 {
    GalroliaJNI.StatusParamVector_doRemoveRange(this.swigCPtr, this, fromIndex, toIndex);
    
  }

}
