/*
 * Presents a native list of SubDeviceConfig entries as a java.util.List, so ordinary collection
 * code can read and edit it in place. Each List method forwards to a GalroliaJNI call that carries
 * the stored native address. The structural methods add, remove and removeRange bump modCount
 * first, so AbstractList iterators fail fast after such a change. The native list is freed by
 * delete, or on finalization, only while this wrapper owns it; swigRelease passes that ownership
 * to a caller.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class SubDeviceConfigVector extends AbstractList<SubDeviceConfig> implements RandomAccess {
  /**
   * Native address of the list. It is 0 after delete, and getCPtr also returns 0 for a null
   * wrapper.
   */
  private transient long swigCPtr;
  /**
   * When true, delete frees the native list. Borrowed views, such as the one
   * SubDeviceGroupConfig.getSubDeviceConfigList returns, are built with false.
   */
  protected transient boolean swigCMemOwn;

  protected SubDeviceConfigVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SubDeviceConfigVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native list to the caller. The own flag is cleared before delete, so delete only
   * zeroes the pointer and frees nothing, and the old address is returned. A null argument returns
   * 0, and a non-owning wrapper throws.
   */
  protected static long swigRelease(SubDeviceConfigVector obj) {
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
   * Running it a second time does nothing, because the first call zeroes swigCPtr; this covers a
   * finalizer that runs after an explicit delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_SubDeviceConfigVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SubDeviceConfigVector(SubDeviceConfig[] initialElements) {
    this();
    // Reserves room for the whole array before adding. The Iterable constructor below cannot do
    // this, because its element count is unknown in advance.
    reserve(initialElements.length);

    for (SubDeviceConfig element : initialElements) {
      add(element);
    }
  }

  public SubDeviceConfigVector(Iterable<SubDeviceConfig> initialElements) {
    this();
    for (SubDeviceConfig element : initialElements) {
      add(element);
    }
  }

  /**
   * Each call wraps the returned address in a new owning SubDeviceConfig, so two gets of one index
   * give distinct Java objects. An address of 0 gives null.
   */
  public SubDeviceConfig get(int index) {
    return doGet(index);
  }

  public SubDeviceConfig set(int index, SubDeviceConfig e) {
    return doSet(index, e);
  }

  public boolean add(SubDeviceConfig e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, SubDeviceConfig e) {
    modCount++;
    doAdd(index, e);
  }

  public SubDeviceConfig remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList sends subList(from, to).clear() here, so dropping a range takes one native call.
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

  public SubDeviceConfigVector() {
    this(GalroliaJNI.new_SubDeviceConfigVector__SWIG_0(), true);
  }

  public SubDeviceConfigVector(SubDeviceConfigVector arg0) {
    // The source wrapper is passed along with its address, which keeps it reachable while the
    // native copy runs.
    this(GalroliaJNI.new_SubDeviceConfigVector__SWIG_1(SubDeviceConfigVector.getCPtr(arg0), arg0), true);
  }

  public long capacity() {
    return GalroliaJNI.SubDeviceConfigVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.SubDeviceConfigVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.SubDeviceConfigVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.SubDeviceConfigVector_doClear(swigCPtr, this);
  }

  public SubDeviceConfigVector(int count, SubDeviceConfig defaultValue) {
    this(GalroliaJNI.new_SubDeviceConfigVector__SWIG_2(count, SubDeviceConfig.getCPtr(defaultValue), defaultValue), true);
  }

  private int doSize() {
    return GalroliaJNI.SubDeviceConfigVector_doSize(swigCPtr, this);
  }

  private void doAdd(SubDeviceConfig x) {
    GalroliaJNI.SubDeviceConfigVector_doAdd__SWIG_0(swigCPtr, this, SubDeviceConfig.getCPtr(x), x);
  }

  private void doAdd(int index, SubDeviceConfig x) {
    GalroliaJNI.SubDeviceConfigVector_doAdd__SWIG_1(swigCPtr, this, index, SubDeviceConfig.getCPtr(x), x);
  }

  private SubDeviceConfig doRemove(int index) {
    long cPtr = GalroliaJNI.SubDeviceConfigVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new SubDeviceConfig(cPtr, true);
  }

  private SubDeviceConfig doGet(int index) {
    long cPtr = GalroliaJNI.SubDeviceConfigVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new SubDeviceConfig(cPtr, true);
  }

  private SubDeviceConfig doSet(int index, SubDeviceConfig val) {
    long cPtr = GalroliaJNI.SubDeviceConfigVector_doSet(swigCPtr, this, index, SubDeviceConfig.getCPtr(val), val);
    return (cPtr == 0) ? null : new SubDeviceConfig(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.SubDeviceConfigVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
