/*
 * Wraps a native vector as a List of Short: values are boxed on the way out and unboxed on the way
 * in. Each public list method forwards to a private do* helper that calls GalroliaJNI with the
 * native pointer and this wrapper. Structural changes bump modCount for AbstractList's fail-fast
 * iterators. delete frees the native vector only while the wrapper owns it, and it zeroes the
 * pointer either way.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

@SuppressWarnings({"rawtypes", "unchecked"})
public class UCharVector extends AbstractList<Short> implements RandomAccess {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	protected UCharVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	protected static long getCPtr(UCharVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	// Clears ownership before delete so the native vector survives, then returns its pointer; a
	// non-owning wrapper makes it throw, and a null argument yields 0.
	protected static long swigRelease(UCharVector obj) {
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
				GalroliaJNI.delete_UCharVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	// Each short is boxed by add(Short) and unboxed again for doAdd. reserve runs first so the
	// native vector is sized once for the whole array.
	public UCharVector(short[] initialElements) {
		this();
		reserve(initialElements.length);

		for (short element : initialElements) {
			add(element);
		}
	}

	// A null element in the Iterable throws NullPointerException when add unboxes it for doAdd.
	public UCharVector(Iterable<Short> initialElements) {
		this();
		for (Short element : initialElements) {
			add(element);
		}
	}


	public Short get(int index) {
		return doGet(index);
	}

	// e is unboxed for doSet, so set(i, null) throws NullPointerException before the native side
	// is reached; the old value comes back boxed.
	public Short set(int index, Short e) {
		return doSet(index, e);
	}

	// Auto-unboxing e for doAdd(short) makes add(null) throw NullPointerException.
	public boolean add(Short e) {
		modCount++;
		doAdd(e);
		return true;
	}

	public void add(int index, Short e) {
		modCount++;
		doAdd(index, e);
	}

	public Short remove(int index) {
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


	 public UCharVector() {
		this(GalroliaJNI.new_UCharVector__SWIG_0(), true);
	}

	 // The new native vector is built from other's pointer and owned by this wrapper; a null other
	 // passes 0.
	 public UCharVector(UCharVector other) {
		this(GalroliaJNI.new_UCharVector__SWIG_1(UCharVector.getCPtr(other), other), true);
	}

	  public long capacity() {
		return GalroliaJNI.UCharVector_capacity(swigCPtr, this);
	}

	  public void reserve(long n) {
		GalroliaJNI.UCharVector_reserve(swigCPtr, this, n);
	}

	  public boolean empty() {
		return GalroliaJNI.UCharVector_empty(swigCPtr, this);
	}

	public void doClear() {
		GalroliaJNI.UCharVector_doClear(swigCPtr, this);
	}

	 // count and value go straight to the native constructor, and the result is owned by this
	 // wrapper.
	 public UCharVector(int count, short value) {
		this(GalroliaJNI.new_UCharVector__SWIG_2(count, value), true);
	}

	private int doSize() {
		return GalroliaJNI.UCharVector_doSize(swigCPtr, this);
	}

	private void doAdd(short x) {
		GalroliaJNI.UCharVector_doAdd__SWIG_0(swigCPtr, this, x);
	}

	private void doAdd(int index, short x) {
		GalroliaJNI.UCharVector_doAdd__SWIG_1(swigCPtr, this, index, x);
	}

	// Returns a primitive short, which remove boxes into a Short.
	private short doRemove(int index) {
		return GalroliaJNI.UCharVector_doRemove(swigCPtr, this, index);
	}

	private short doGet(int index) {
		return GalroliaJNI.UCharVector_doGet(swigCPtr, this, index);
	}

	private short doSet(int index, short val) {
		return GalroliaJNI.UCharVector_doSet(swigCPtr, this, index, val);
	}

	private void doRemoveRange(int fromIndex, int toIndex) {
		GalroliaJNI.UCharVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
	}

}
