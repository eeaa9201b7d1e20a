/*
 * Presents a native string-to-boolean map as a java.util.Map by forwarding each operation to
 * GalroliaJNI with the native handle in swigCPtr. Lookups, updates and removals all start from
 * find() and compare its result against end(). Both calls wrap fresh native iterators that the map
 * owns and frees on delete or finalization. The map frees its own native storage only while
 * swigCMemOwn is true, and delete() zeroes the handle. entrySet() walks from begin() to end() and
 * hands out entries backed by those live iterators.
 */
package com.galrolia.api;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Java Map view over a native map. Every operation goes through GalroliaJNI with swigCPtr, so no
 * entries are held on the Java side.
 */
public class StringBoolMap extends AbstractMap<String, java.lang.Boolean> {
  /**
   * Native address of the map. It is 0 after delete() or swigRelease, and getCPtr also reports 0
   * for a null wrapper.
   */
  private transient long swigCPtr;
  /**
   * True while this wrapper must free the native map. It is cleared before the native delete, so
   * that delete runs at most once.
   */
  protected transient boolean swigCMemOwn;

  protected StringBoolMap(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(StringBoolMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Hands the native map to the caller: the pointer is returned, ownership is dropped, and
   * delete() then only zeroes swigCPtr without freeing. Throws when the wrapper does not own the
   * map; a null argument yields 0.
   */
  protected static long swigRelease(StringBoolMap obj) {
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

  /**
   * Synchronized so that a finalizer and an explicit call cannot both free the map. A non-owning
   * wrapper just forgets its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_StringBoolMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Wraps a native map iterator under the same ownership rules as the map. Each navigation call
   * returns a new owned Iterator rather than moving this one.
   */
  protected static class Iterator {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected Iterator(long cPtr, boolean cMemoryOwn) {
      this.swigCMemOwn = cMemoryOwn;
      this.swigCPtr = cPtr;
    }

    protected static long getCPtr(Iterator obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected static long swigRelease(Iterator obj) {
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
          GalroliaJNI.delete_StringBoolMap_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Returns the following position as a new Iterator. Callers must first confirm that this
     * iterator is not at end(), as entrySet does in its loop test.
     */
    private Iterator getNextUnchecked() {
      return new Iterator(GalroliaJNI.StringBoolMap_Iterator_getNextUnchecked(swigCPtr, this), true);
    }

    /**
     * Compares native positions, so two distinct Java wrappers at the same position count as
     * equal. get, put and remove rely on this to test results against a fresh end().
     */
    private boolean isNot(StringBoolMap.Iterator other) {
      return GalroliaJNI.StringBoolMap_Iterator_isNot(swigCPtr, this, StringBoolMap.Iterator.getCPtr(other), other);
    }

    private java.lang.String getKey() {
      return GalroliaJNI.StringBoolMap_Iterator_getKey(swigCPtr, this);
    }

    private boolean getValue() {
      return GalroliaJNI.StringBoolMap_Iterator_getValue(swigCPtr, this);
    }

    private void setValue(boolean value) {
      GalroliaJNI.StringBoolMap_Iterator_setValue(swigCPtr, this, value);
    }

  }

  public int size() {
    return sizeImpl();
  }

  public boolean isEmpty() {
    return empty();
  }

  public void clear() {
    doClear();
  }

  public boolean containsKey(Object key) {
    if (key instanceof java.lang.String)
    return containsImpl((java.lang.String)key);
    return false;
  }

  /**
   * Returns null both for a non-String key and for an absent key. When nothing matches, find()
   * yields a position equal to end().
   */
  public java.lang.Boolean get(Object key) {
    if (key instanceof java.lang.String) {
    StringBoolMap.Iterator it = find((java.lang.String)key);
    if (it.isNot(end()))
      return it.getValue();
    }
    return null;
  }

  /**
   * An existing key is updated in place through the found iterator, and its old value is returned;
   * only a new key goes through putUnchecked. For example, with {"a"=true}, put("a", false)
   * returns true and size stays 1, while put("b", true) returns null and size becomes 2.
   */
  public java.lang.Boolean put(java.lang.String key, java.lang.Boolean value) {
    StringBoolMap.Iterator it = find(key);
    if (it.isNot(end())) {
      java.lang.Boolean result = it.getValue();
      it.setValue(value);
      return result;
    }
    putUnchecked(key, value);
    return null;
  }

  /**
   * The old value is read through the iterator before that same iterator is passed to
   * removeUnchecked. Non-String and absent keys return null without erasing anything.
   */
  public java.lang.Boolean remove(Object key) {
    if (key instanceof java.lang.String) {
    StringBoolMap.Iterator it = find((java.lang.String)key);
    if (it.isNot(end())) {
      java.lang.Boolean result = it.getValue();
      removeUnchecked(it);
      return result;
    }
    }
    return null;
  }

  /**
   * Builds a new HashSet on each call, with one entry per native element. setValue on an entry
   * writes into the native map, but adding to or removing from the returned set leaves the map
   * unchanged.
   */
  public Set<Map.Entry<String, Boolean>> entrySet() {
    Set<Map.Entry<String, Boolean>> set = new HashSet<Map.Entry<String, Boolean>>();
    Iterator begin = begin();
    Iterator end = end();
    while (begin.isNot(end)) {
      // Each entry captures the current begin iterator through init(), before begin is reassigned
      // to the next position below.
      Map.Entry<String, Boolean> entry = new Map.Entry<java.lang.String, java.lang.Boolean>() {
        private Map.Entry<java.lang.String, java.lang.Boolean> init(StringBoolMap.Iterator iter) {
          iterator = iter;
          return this;
        }
        public java.lang.String getKey() {
          return iterator.getKey();
        }

        public java.lang.Boolean getValue() {
          return iterator.getValue();
        }

        public java.lang.Boolean setValue(java.lang.Boolean value) {
          java.lang.Boolean result = iterator.getValue();
          iterator.setValue(value);
          return result;
        }

        private StringBoolMap.Iterator iterator;
      }.init(begin);

      set.add(entry);
      begin = begin.getNextUnchecked();
    }
    return set;
  }

  public StringBoolMap() {
    this(GalroliaJNI.new_StringBoolMap__SWIG_0(), true);
  }

  /**
   * Copies other through native code; the new map is owned by this wrapper and freed by it.
   */
  public StringBoolMap(StringBoolMap other) {
    this(GalroliaJNI.new_StringBoolMap__SWIG_1(StringBoolMap.getCPtr(other), other), true);
  }

  private boolean empty() {
    return GalroliaJNI.StringBoolMap_empty(swigCPtr, this);
  }

  private void doClear() {
    GalroliaJNI.StringBoolMap_doClear(swigCPtr, this);
  }

  private StringBoolMap.Iterator find(java.lang.String key) {
    return new StringBoolMap.Iterator(GalroliaJNI.StringBoolMap_find(swigCPtr, this, key), true);
  }

  private StringBoolMap.Iterator begin() {
    return new StringBoolMap.Iterator(GalroliaJNI.StringBoolMap_begin(swigCPtr, this), true);
  }

  private StringBoolMap.Iterator end() {
    return new StringBoolMap.Iterator(GalroliaJNI.StringBoolMap_end(swigCPtr, this), true);
  }

  private int sizeImpl() {
    return GalroliaJNI.StringBoolMap_sizeImpl(swigCPtr, this);
  }

  private boolean containsImpl(java.lang.String key) {
    return GalroliaJNI.StringBoolMap_containsImpl(swigCPtr, this, key);
  }

  /**
   * Called only after find() has shown that the key is absent.
   */
  private void putUnchecked(java.lang.String key, boolean value) {
    GalroliaJNI.StringBoolMap_putUnchecked(swigCPtr, this, key, value);
  }

  private void removeUnchecked(StringBoolMap.Iterator it) {
    GalroliaJNI.StringBoolMap_removeUnchecked(swigCPtr, this, StringBoolMap.Iterator.getCPtr(it), it);
  }

}
