/*
 * Exposes a native sequence of XML nodes as a java.util.List, so child lists from
 * XMLNode.getChildren can be iterated and edited with ordinary collection code. The public List
 * methods route to private do* helpers that call GalroliaJNI with the stored pointer. The add,
 * remove and removeRange methods bump modCount for the iterator checks in AbstractList. Reads
 * through get yield non-owning node wrappers, while remove and set yield owning ones. The vector
 * itself is freed only while swigCMemOwn is true.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * List view over a native vector of nodes. Size and elements always come from the native side
 * through GalroliaJNI.
 */
public class XMLNodeVector extends AbstractList<XMLNode> implements RandomAccess {
  /**
   * Native address of the node vector, set to 0 after delete or release.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected XMLNodeVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps null to pointer 0 for native calls.
   */
  protected static long getCPtr(XMLNodeVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Passes ownership of the native vector to the caller and returns its address. Clearing the flag
   * before delete means the vector is not freed. A null argument returns 0, and a non-owning
   * wrapper throws.
   */
  protected static long swigRelease(XMLNodeVector obj) {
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
   * Runs at most one native free: the flag is cleared before the free, and the pointer is zeroed
   * so later calls and finalize skip the block.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_XMLNodeVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public XMLNodeVector(XMLNode[] initialElements) {
    this();
    // Reserving the array length up front avoids native regrowth during the adds below.
    reserve(initialElements.length);

    for (XMLNode element : initialElements) {
      add(element);
    }
  }

  public XMLNodeVector(Iterable<XMLNode> initialElements) {
    this();
    for (XMLNode element : initialElements) {
      add(element);
    }
  }

  public XMLNode get(int index) {
    return doGet(index);
  }

  public XMLNode set(int index, XMLNode e) {
    return doSet(index, e);
  }

  public boolean add(XMLNode e) {
    // Counts as a structural change for the fail-fast iterators that AbstractList provides.
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, XMLNode e) {
    modCount++;
    doAdd(index, e);
  }

  public XMLNode remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * AbstractList's subList(...).clear() reaches this method. For example, subList(1, 3).clear()
   * removes indices 1 and 2 in one native call instead of two removes.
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

  public XMLNodeVector() {
    this(GalroliaJNI.new_XMLNodeVector__SWIG_0(), true);
  }

  public XMLNodeVector(XMLNodeVector other) {
    this(GalroliaJNI.new_XMLNodeVector__SWIG_1(getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.XMLNodeVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.XMLNodeVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.XMLNodeVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.XMLNodeVector_doClear(swigCPtr, this);
  }

  /**
   * Builds a vector of count entries from a single node value. The value wrapper travels with its
   * pointer, which keeps it reachable during the call.
   */
  public XMLNodeVector(int count, XMLNode value) {
    this(GalroliaJNI.new_XMLNodeVector__SWIG_2(count, XMLNode.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.XMLNodeVector_doSize(swigCPtr, this);
  }

  private void doAdd(XMLNode x) {
    GalroliaJNI.XMLNodeVector_doAdd__SWIG_0(swigCPtr, this, XMLNode.getCPtr(x), x);
  }

  private void doAdd(int index, XMLNode x) {
    GalroliaJNI.XMLNodeVector_doAdd__SWIG_1(swigCPtr, this, index, XMLNode.getCPtr(x), x);
  }

  private XMLNode doRemove(int index) {
    // The wrapper is built as owning, so the removed node is freed natively when it is deleted or
    // finalized.
    return new XMLNode(GalroliaJNI.XMLNodeVector_doRemove(swigCPtr, this, index), true);
  }

  private XMLNode doGet(int index) {
    // The wrapper is built as non-owning, so releasing the returned node never frees native
    // memory.
    return new XMLNode(GalroliaJNI.XMLNodeVector_doGet(swigCPtr, this, index), false);
  }

  private XMLNode doSet(int index, XMLNode val) {
    // Returns an owning wrapper for the node that the native set call hands back.
    return new XMLNode(GalroliaJNI.XMLNodeVector_doSet(swigCPtr, this, index, XMLNode.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.XMLNodeVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
