/*
 * Presents a native vector of recipes as a java.util List whose list operations are each a single
 * native call on this object's pointer. Inherited AbstractList methods like iterator and contains
 * rely on get and size, and add and remove raise modCount so iterators fail fast on concurrent
 * changes. The wrapper frees the native vector in delete only when it owns it, and swigRelease can
 * transfer that ownership.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Liste de recettes
 */
public class RecipeVector extends AbstractList<Recipe> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected RecipeVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(RecipeVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the pointer to a new owner after clearing ownership, so that delete zeroes it here
   * without freeing; a null argument gives 0 and an unowned vector throws.
   */
  protected static long swigRelease(RecipeVector obj) {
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
        GalroliaJNI.delete_RecipeVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public RecipeVector(Recipe[] initialElements) {
    this();
    // Growing capacity once before the loop avoids repeated reallocation, e.g. an array of 5
    // recipes reserves 5 and then adds each.
    reserve(initialElements.length);

    for (Recipe element : initialElements) {
      add(element);
    }
  }

  /**
   * Construit une liste de recettes initialisée à partir d'un itérable
   * @param initialElements liste initiale des éléments
   */
  public RecipeVector(Iterable<Recipe> initialElements) {
    this();
    for (Recipe element : initialElements) {
      add(element);
    }
  }

  /**
   * Acquisition d'une recette dans la liste
   * @param index position de la recette à extraire
   * @return recette à cette position, null si la recette native est nulle
   */
  public Recipe get(int index) {
    return doGet(index);
  }

  public Recipe set(int index, Recipe e) {
    return doSet(index, e);
  }

  /**
   * Always returns true, as List.add requires of a list that accepted the element; modCount rises
   * first so an iterator open across the add throws on its next step.
   */
  public boolean add(Recipe e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, Recipe e) {
    modCount++;
    doAdd(index, e);
  }

  public Recipe remove(int index) {
    modCount++;
    return doRemove(index);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  /**
   * Taille de la liste des recettes
   * @return taille de la liste des recettes
   */
  public int size() {
    return doSize();
  }

  /**
   * Indique si la liste des recettes est vide
   * @return vrai si la liste des recettes est vide
   */
  public boolean isEmpty() {
    // Asks the native vector directly rather than comparing size() with zero.
    return empty();
  }

  public void clear() {
    doClear();
  }

  public RecipeVector() {
    this(GalroliaJNI.new_RecipeVector__SWIG_0(), true);
  }

  public RecipeVector(RecipeVector other) {
    this(GalroliaJNI.new_RecipeVector__SWIG_1(RecipeVector.getCPtr(other), other), true);
  }

  public long capacity() {
    return GalroliaJNI.RecipeVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    GalroliaJNI.RecipeVector_reserve(swigCPtr, this, n);
  }

  public boolean empty() {
    return GalroliaJNI.RecipeVector_empty(swigCPtr, this);
  }

  public void doClear() {
    GalroliaJNI.RecipeVector_doClear(swigCPtr, this);
  }

  public RecipeVector(int count, Recipe value) {
    // Passes count and the recipe's native pointer in one native call; a null recipe gives pointer
    // 0.
    this(GalroliaJNI.new_RecipeVector__SWIG_2(count, Recipe.getCPtr(value), value), true);
  }

  private int doSize() {
    return GalroliaJNI.RecipeVector_doSize(swigCPtr, this);
  }

  private void doAdd(Recipe x) {
    GalroliaJNI.RecipeVector_doAdd__SWIG_0(swigCPtr, this, Recipe.getCPtr(x), x);
  }

  private void doAdd(int index, Recipe x) {
    GalroliaJNI.RecipeVector_doAdd__SWIG_1(swigCPtr, this, index, Recipe.getCPtr(x), x);
  }

  private Recipe doRemove(int index) {
    long cPtr = GalroliaJNI.RecipeVector_doRemove(swigCPtr, this, index);
    // The removed recipe comes back as a new owning wrapper, or null when the native pointer is 0.
    return (cPtr == 0) ? null : new Recipe(cPtr, true);
  }

  private Recipe doGet(int index) {
    long cPtr = GalroliaJNI.RecipeVector_doGet(swigCPtr, this, index);
    // Every call wraps the pointer in a new owning Recipe, so repeated gets of one index are
    // distinct objects.
    return (cPtr == 0) ? null : new Recipe(cPtr, true);
  }

  private Recipe doSet(int index, Recipe val) {
    long cPtr = GalroliaJNI.RecipeVector_doSet(swigCPtr, this, index, Recipe.getCPtr(val), val);
    return (cPtr == 0) ? null : new Recipe(cPtr, true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    GalroliaJNI.RecipeVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
