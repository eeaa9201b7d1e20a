/*
 * Presents a native vector of recipe elements as a java.util List, with each List method
 * forwarding to a private helper that calls the native layer with this object's pointer. Inherited
 * AbstractList code such as iteration, indexOf and contains works through get and size, and the
 * add and remove paths raise modCount so open iterators detect changes. Elements read back are
 * always wrapped as plain RecipeElement objects that own their pointer.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Vecteur d'éléments de recette
 */
public class RecipeElementVector extends AbstractList<RecipeElement> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RecipeElementVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecipeElementVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Gives up the native vector: it throws when this wrapper does not own it, otherwise it clears
   * ownership, lets delete zero the pointer without freeing, and returns the old pointer, or 0 for
   * a null argument.
   */
  protected static long swigRelease(RecipeElementVector obj) {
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

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_RecipeElementVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Crée un tableau d'éléments de recette initialisé avec les éléments fournis en tableau
   * @param initialElements eléments initiaux
   */
  public RecipeElementVector(RecipeElement[] initialElements) {
    this();
    reserve(initialElements.length);

    for (RecipeElement element : initialElements) {
      add(element);
    }
  }

  /**
   * Crée un tableau d'éléments de recette initialisé avec les éléments fournis en itérable
   * @param initialElements eléments initiaux
   */
  public RecipeElementVector(Iterable<RecipeElement> initialElements) {
    // No reserve here since an Iterable has no size up front, so the native vector may grow
    // several times while filling.
    this();
    for (RecipeElement element : initialElements) {
      add(element);
    }
  }

  public RecipeElement get(int index) {
    return doGet(index);
  }

  /**
   * set leaves modCount alone: replacing an element keeps the size, so open iterators stay valid.
   */
  public RecipeElement set(int index, RecipeElement e) {
    return doSet(index, e);
  }

  public boolean add(RecipeElement e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, RecipeElement e) {
    modCount++;
    doAdd(index, e);
  }

  public RecipeElement remove(int index) {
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

  /**
   * Empties the native vector in one call instead of AbstractList's removeRange over the whole
   * list.
   */
  public void clear() {
    doClear();
  }

  public RecipeElementVector() {
    this(GalroliaJNI.new_RecipeElementVector__SWIG_0(), true);
  }

  /**
   * Builds the new native vector from other's pointer, which is 0 when other is null.
   */
  public RecipeElementVector(RecipeElementVector other) {
    this(GalroliaJNI.new_RecipeElementVector__SWIG_1(RecipeElementVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.RecipeElementVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.RecipeElementVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.RecipeElementVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.RecipeElementVector_doClear(swigCPtr, this);
  }

  public RecipeElementVector(int count, RecipeElement value) {
    // Passes count and the value's native pointer in one native call; a null value gives pointer
    // 0.
    this(GalroliaJNI.new_RecipeElementVector__SWIG_2(count, RecipeElement.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.RecipeElementVector_doSize(swigCPtr, this);
  }

  private void doAdd(RecipeElement x) {
    GalroliaJNI.RecipeElementVector_doAdd__SWIG_0(swigCPtr, this, RecipeElement.getCPtr(x), x);
  }

  private void doAdd(int index, RecipeElement x) {
    GalroliaJNI.RecipeElementVector_doAdd__SWIG_1(swigCPtr, this, index, RecipeElement.getCPtr(x), x);
  }

  private RecipeElement doRemove(int index) {
    long cPtr = GalroliaJNI.RecipeElementVector_doRemove(swigCPtr, this, index);
    return (cPtr == 0) ? null : new RecipeElement(cPtr, true);
  }

  private RecipeElement doGet(int index) {
    long cPtr = GalroliaJNI.RecipeElementVector_doGet(swigCPtr, this, index);
    // A zero pointer becomes null; otherwise a new owning wrapper is made whose class is always
    // RecipeElement, never one of its subclasses, so the subclass accessors are not reachable from
    // it.
    return (cPtr == 0) ? null : new RecipeElement(cPtr, true);
  }

  private RecipeElement doSet(int index, RecipeElement val) {
    long cPtr = GalroliaJNI.RecipeElementVector_doSet(swigCPtr, this, index, RecipeElement.getCPtr(val), val);
    return (cPtr == 0) ? null : new RecipeElement(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.RecipeElementVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
