/*
 * Presents a native vector of Status as a java.util.List with random access. Each List method
 * forwards to a private do* helper that calls GalroliaJNI, and modCount is raised on add, remove
 * and removeRange. Returned elements are wrapped as owning Status objects. The vector's native
 * memory is freed by delete or finalize only while this wrapper owns it.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StatusVector extends AbstractList<Status> implements RandomAccess {
  /**
   * Native vector address, zeroed by delete; swigCMemOwn records whether this wrapper frees it.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StatusVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StatusVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Fails when the memory is not owned. Otherwise it drops ownership, detaches through delete
   * without freeing, and returns the address for the new owner.
   */
  protected static long swigRelease(StatusVector obj) {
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
   * Synchronized, and the flag is cleared before freeing, so repeated calls free the vector at
   * most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_StatusVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A single reserve for the array length comes before the adds.
   */
  public StatusVector(Status[] initialElements) {
    this();
    reserve(initialElements.length);

    for (Status element : initialElements) {
      add(element);
    }
  }

  public StatusVector(Iterable<Status> initialElements) {
    this();
    for (Status element : initialElements) {
      add(element);
    }
  }

  @Override
  public Status get(int index) {
    return doGet(index);
  }

  @Override
  public Status set(int index, Status e) {
    return doSet(index, e);
  }

  /**
   * Returns true, as List.add requires for a list that accepted the element.
   */
  @Override
  public boolean add(Status e) {
    modCount++;
    doAdd(e);
    return true;
  }

  @Override
  public void add(int index, Status e) {
    modCount++;
    doAdd(index, e);
  }

  @Override
  public Status remove(int index) {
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

  @Override
  public boolean isEmpty() {
    return empty();
  }

  @Override
  public void clear() {
    doClear();
  }

  public StatusVector() {
    this(GalroliaJNI.new_StatusVector__SWIG_0(), true);
    
  }

  public StatusVector(StatusVector other) 
 {
    this(GalroliaJNI.new_StatusVector__SWIG_1(getCPtr(other), other), true);
    
  }

  public long capacity() 
 {
    return GalroliaJNI.StatusVector_capacity(this.swigCPtr, this);
    
  }

  public void reserve(long n) 
 {
    GalroliaJNI.StatusVector_reserve(this.swigCPtr, this, n);
    
  }

  public boolean empty() 
 {
    return GalroliaJNI.StatusVector_empty(this.swigCPtr, this);
    
  }

  public void doClear() 
 {
    GalroliaJNI.StatusVector_doClear(this.swigCPtr, this);
    
  }

  /**
   * Builds count copies of value in a new owned native vector.
   */
  public StatusVector(int count, Status value) 
 {
    this(GalroliaJNI.new_StatusVector__SWIG_2(count, Status.getCPtr(value), value), true);
    
  }

  private int doSize() 
 {
    return GalroliaJNI.StatusVector_doSize(this.swigCPtr, this);
    
  }

  private void doAdd(Status x) 
 {
    GalroliaJNI.StatusVector_doAdd__SWIG_0(this.swigCPtr, this, Status.getCPtr(x), x);
    
  }

  private void doAdd(int index, Status x) 
 {
    GalroliaJNI.StatusVector_doAdd__SWIG_1(this.swigCPtr, this, index, Status.getCPtr(x), x);
    
  }

  private Status doRemove(int index) 
 {
    long cPtr = GalroliaJNI.StatusVector_doRemove(this.swigCPtr, this, index);
        return cPtr == 0 ? null : new Status(cPtr, true);
    
  }

  private Status doGet(int index) 
 {
    long cPtr = GalroliaJNI.StatusVector_doGet(this.swigCPtr, this, index);
        // A 0 address from native code becomes null; any other address becomes a new owning Status
        // wrapper.
        return cPtr == 0 ? null : new Status(cPtr, true);
    
  }

  private Status doSet(int index, Status x) 
 {
    long cPtr = GalroliaJNI.StatusVector_doSet(this.swigCPtr, this, index, Status.getCPtr(x), x);
        return cPtr == 0 ? null : new Status(cPtr, true);
    
  }

  private void doRemoveRange(int fromIndex, int toIndex) 
 {
    GalroliaJNI.StatusVector_doRemoveRange(this.swigCPtr, this, fromIndex, toIndex);
    
  }

}
