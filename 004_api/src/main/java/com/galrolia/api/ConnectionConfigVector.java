/*
 * Exposes a native vector of connection configurations as a java.util.List, so standard collection
 * code can work against it. AbstractList's public methods are routed to private do* helpers, and
 * each helper forwards the handle and an index or an element handle to GalroliaJNI. Element
 * results come back as handles, which are wrapped as new ConnectionConfig objects, or as null for
 * 0. Structural changes bump modCount first, so iterators inherited from AbstractList notice them.
 * delete() and finalize() release only owned handles, and swigRelease moves ownership out to the
 * caller.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class ConnectionConfigVector extends AbstractList<ConnectionConfig> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected ConnectionConfigVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ConnectionConfigVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the raw handle to a caller that takes over ownership. It throws if this wrapper does
   * not own the handle, then clears the flag before delete(), so delete() only zeroes the pointer.
   * A null argument yields 0.
   */
  protected static long swigRelease(ConnectionConfigVector obj) {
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
        GalroliaJNI.delete_ConnectionConfigVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ConnectionConfigVector(ConnectionConfig[] initialElements) {
    this();
    // Requests capacity equal to the array length before the add loop. An empty array reserves 0
    // and adds nothing.
    reserve(initialElements.length);

    for (ConnectionConfig element : initialElements) {
      add(element);
    }
  }

  public ConnectionConfigVector(Iterable<ConnectionConfig> initialElements) {
    this();
    for (ConnectionConfig element : initialElements) {
      add(element);
    }
  }

  public ConnectionConfig get(int index) {
    return doGet(index);
  }

  public ConnectionConfig set(int index, ConnectionConfig e) {
    return doSet(index, e);
  }

  public boolean add(ConnectionConfig e) {
    // modCount rises before the native call, so even an add that throws still invalidates open
    // iterators.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, ConnectionConfig e) {
    modCount++;
    doAdd(index, e);
  }

  public ConnectionConfig remove(int index) {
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

  public ConnectionConfigVector() {
    this(GalroliaJNI.new_ConnectionConfigVector__SWIG_0(), true);
  }

  public ConnectionConfigVector(ConnectionConfigVector other) {
    this(GalroliaJNI.new_ConnectionConfigVector__SWIG_1(ConnectionConfigVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.ConnectionConfigVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.ConnectionConfigVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.ConnectionConfigVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.ConnectionConfigVector_doClear(swigCPtr, this);
  }

  public ConnectionConfigVector(int count, ConnectionConfig value) {
    // Builds a vector of count entries from value's handle. A null value passes handle 0.
    this(GalroliaJNI.new_ConnectionConfigVector__SWIG_2(count, ConnectionConfig.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.ConnectionConfigVector_doSize(swigCPtr, this);
  }

  private void doAdd(ConnectionConfig x) {
    GalroliaJNI.ConnectionConfigVector_doAdd__SWIG_0(swigCPtr, this, ConnectionConfig.getCPtr(x), x);
  }

  private void doAdd(int index, ConnectionConfig x) {
    GalroliaJNI.ConnectionConfigVector_doAdd__SWIG_1(swigCPtr, this, index, ConnectionConfig.getCPtr(x), x);
  }

  private ConnectionConfig doRemove(int index) {
    long cPtr = GalroliaJNI.ConnectionConfigVector_doRemove(swigCPtr, this, index);
    // Results are wrapped as a base ConnectionConfig with ownership true, not through createProxy.
    // For example, a removed Ethernet entry comes back typed as a plain ConnectionConfig.
    return (cPtr == 0) ? null : new ConnectionConfig(cPtr, true);
  }

  private ConnectionConfig doGet(int index) {
    long cPtr = GalroliaJNI.ConnectionConfigVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ConnectionConfig(cPtr, true);
  }

  private ConnectionConfig doSet(int index, ConnectionConfig val) {
    long cPtr = GalroliaJNI.ConnectionConfigVector_doSet(swigCPtr, this, index, ConnectionConfig.getCPtr(val), val);
    return (cPtr == 0) ? null : new ConnectionConfig(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.ConnectionConfigVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
