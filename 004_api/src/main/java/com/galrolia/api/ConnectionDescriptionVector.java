/*
 * Presents a native vector of connection descriptions as a random-access java.util.List. List
 * reads and writes go to private do* helpers, which pass GalroliaJNI the vector handle, an index
 * and, for inserts or replacements, the element's handle. Returned element handles are wrapped as
 * owning ConnectionDescription objects, or as null for 0. The iterable and array constructors
 * start from an empty native vector and append one element at a time. delete(), finalize() and
 * swigRelease share swigCMemOwn to decide whether the handle is passed on for release.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class ConnectionDescriptionVector extends AbstractList<ConnectionDescription> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConnectionDescriptionVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConnectionDescriptionVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(ConnectionDescriptionVector obj) {
    long ptr = 0;
    if (obj != null) {
      // Throws when the wrapper does not own its handle, for example one built with cMemoryOwn
      // false.
      if (!obj.swigCMemOwn)
        throw new RuntimeException("Cannot release ownership as memory is not owned");
      ptr = obj.swigCPtr;
      // Clearing the flag first makes the following delete() skip
      // delete_ConnectionDescriptionVector and only zero the pointer, which leaves the handle with
      // the caller.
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
   * Because swigCPtr is zeroed after the release, a second delete(), including the one from
   * finalize(), does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_ConnectionDescriptionVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ConnectionDescriptionVector(ConnectionDescription[] initialElements) {
    this();
    reserve(initialElements.length);

    for (ConnectionDescription element : initialElements) {
      add(element);
    }
  }

  public ConnectionDescriptionVector(Iterable<ConnectionDescription> initialElements) {
    // Unlike the array constructor, nothing is reserved up front. Elements are appended in
    // iteration order.
    this();
    for (ConnectionDescription element : initialElements) {
      add(element);
    }
  }

  public ConnectionDescription get(int index) {
    return doGet(index);
  }

  public ConnectionDescription set(int index, ConnectionDescription e) {
    // set leaves modCount alone because replacing an element is not a structural change. The
    // previous element comes back as a new wrapper.
    return doSet(index, e);
  }

  public boolean add(ConnectionDescription e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, ConnectionDescription e) {
    modCount++;
    doAdd(index, e);
  }

  public ConnectionDescription remove(int index) {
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
    // Answers from the native empty() check rather than by comparing size() with 0.
    return empty();
  }

  public void clear() {
    doClear();
  }

  public ConnectionDescriptionVector() {
    this(GalroliaJNI.new_ConnectionDescriptionVector__SWIG_0(), true);
  }

  public ConnectionDescriptionVector(ConnectionDescriptionVector other) {
    // Copy constructor: the new vector gets its own owning handle, built from other's handle.
    this(GalroliaJNI.new_ConnectionDescriptionVector__SWIG_1(ConnectionDescriptionVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.ConnectionDescriptionVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.ConnectionDescriptionVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.ConnectionDescriptionVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.ConnectionDescriptionVector_doClear(swigCPtr, this);
  }

  public ConnectionDescriptionVector(int count, ConnectionDescription value) {
    this(GalroliaJNI.new_ConnectionDescriptionVector__SWIG_2(count, ConnectionDescription.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.ConnectionDescriptionVector_doSize(swigCPtr, this);
  }

  private void doAdd(ConnectionDescription x) {
    GalroliaJNI.ConnectionDescriptionVector_doAdd__SWIG_0(swigCPtr, this, ConnectionDescription.getCPtr(x), x);
  }

  private void doAdd(int index, ConnectionDescription x) {
    GalroliaJNI.ConnectionDescriptionVector_doAdd__SWIG_1(swigCPtr, this, index, ConnectionDescription.getCPtr(x), x);
  }

  private ConnectionDescription doRemove(int index) {
    long cPtr = GalroliaJNI.ConnectionDescriptionVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ConnectionDescription(cPtr, true);
  }

  private ConnectionDescription doGet(int index) {
    long cPtr = GalroliaJNI.ConnectionDescriptionVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ConnectionDescription(cPtr, true);
  }

  private ConnectionDescription doSet(int index, ConnectionDescription val) {
    long cPtr = GalroliaJNI.ConnectionDescriptionVector_doSet(swigCPtr, this, index, ConnectionDescription.getCPtr(val), val);
    return (cPtr == 0) ? null : new ConnectionDescription(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.ConnectionDescriptionVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
