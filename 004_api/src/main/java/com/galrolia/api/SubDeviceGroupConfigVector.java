/*
 * Presents a native list of SubDeviceGroupConfig entries as a java.util.List with random access.
 * Reads and edits go through GalroliaJNI calls keyed by the stored address. The structural methods
 * add, remove and removeRange raise modCount first, so AbstractList iterators fail fast after such
 * a change. The native list is freed by delete or the finalizer only while the wrapper owns it,
 * and swigRelease passes that ownership on.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

public class SubDeviceGroupConfigVector extends AbstractList<SubDeviceGroupConfig> implements RandomAccess {
  /**
   * Native address of the list; 0 once delete has run, and reported as 0 by getCPtr for a null
   * wrapper.
   */
  private transient long swigCPtr;
  /**
   * True means delete frees the native list; false means it only forgets the address.
   */
  protected transient boolean swigCMemOwn;

  protected SubDeviceGroupConfigVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SubDeviceGroupConfigVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives the native list to the caller. The own flag is cleared before delete, so delete just
   * zeroes the pointer, and the saved address is returned. It throws if the list is not owned and
   * returns 0 for null.
   */
  protected static long swigRelease(SubDeviceGroupConfigVector obj) {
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
   * Synchronized and repeat-safe: after the first call swigCPtr is 0, so a later finalizer run
   * frees nothing twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_SubDeviceGroupConfigVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SubDeviceGroupConfigVector(SubDeviceGroupConfig[] initialElements) {
    this();
    // Reserves the array length up front, so the add loop below does not regrow the native
    // storage.
    reserve(initialElements.length);

    for (SubDeviceGroupConfig element : initialElements) {
      add(element);
    }
  }

  public SubDeviceGroupConfigVector(Iterable<SubDeviceGroupConfig> initialElements) {
    this();
    for (SubDeviceGroupConfig element : initialElements) {
      add(element);
    }
  }

  /**
   * Each call wraps the native result in a new owning SubDeviceGroupConfig, so deleting it frees
   * just that object. An address of 0 gives null.
   */
  public SubDeviceGroupConfig get(int index) {
    return doGet(index);
  }

  public SubDeviceGroupConfig set(int index, SubDeviceGroupConfig e) {
    return doSet(index, e);
  }

  public boolean add(SubDeviceGroupConfig e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, SubDeviceGroupConfig e) {
    modCount++;
    doAdd(index, e);
  }

  public SubDeviceGroupConfig remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList calls this for subList(from, to).clear(), so a range is removed in one native
   * call.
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

  public SubDeviceGroupConfigVector() {
    this(GalroliaJNI.new_SubDeviceGroupConfigVector__SWIG_0(), true);
  }

  public SubDeviceGroupConfigVector(SubDeviceGroupConfigVector arg0) {
    // The source wrapper goes along with its address, which keeps it reachable for the whole
    // native copy.
    this(GalroliaJNI.new_SubDeviceGroupConfigVector__SWIG_1(SubDeviceGroupConfigVector.getCPtr(arg0), arg0), true);
  }

  public long capacity() {
    return GalroliaJNI.SubDeviceGroupConfigVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.SubDeviceGroupConfigVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.SubDeviceGroupConfigVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.SubDeviceGroupConfigVector_doClear(swigCPtr, this);
  }

  public SubDeviceGroupConfigVector(int count, SubDeviceGroupConfig defaultValue) {
    // Creates count entries from defaultValue in one native call; a null defaultValue reaches the
    // native side as address 0.
    this(GalroliaJNI.new_SubDeviceGroupConfigVector__SWIG_2(count, SubDeviceGroupConfig.getCPtr(defaultValue), defaultValue), true);
  }

  private int doSize() {
    return GalroliaJNI.SubDeviceGroupConfigVector_doSize(swigCPtr, this);
  }

  private void doAdd(SubDeviceGroupConfig x) {
    GalroliaJNI.SubDeviceGroupConfigVector_doAdd__SWIG_0(swigCPtr, this, SubDeviceGroupConfig.getCPtr(x), x);
  }

  private void doAdd(int index, SubDeviceGroupConfig x) {
    GalroliaJNI.SubDeviceGroupConfigVector_doAdd__SWIG_1(swigCPtr, this, index, SubDeviceGroupConfig.getCPtr(x), x);
  }

  private SubDeviceGroupConfig doRemove(int index) {
    long cPtr = GalroliaJNI.SubDeviceGroupConfigVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new SubDeviceGroupConfig(cPtr, true);
  }

  private SubDeviceGroupConfig doGet(int index) {
    long cPtr = GalroliaJNI.SubDeviceGroupConfigVector_doGet(swigCPtr, this, index);
    return (cPtr == 0) ? null : new SubDeviceGroupConfig(cPtr, true);
  }

  private SubDeviceGroupConfig doSet(int index, SubDeviceGroupConfig val) {
    long cPtr = GalroliaJNI.SubDeviceGroupConfigVector_doSet(swigCPtr, this, index, SubDeviceGroupConfig.getCPtr(val), val);
    return (cPtr == 0) ? null : new SubDeviceGroupConfig(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.SubDeviceGroupConfigVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
