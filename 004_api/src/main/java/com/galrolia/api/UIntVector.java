/*
 * Presents a native vector as a List of Long with random access. Elements cross the JNI boundary
 * as primitive long and are boxed for callers. Every list method forwards through a private do*
 * helper to GalroliaJNI, with the native pointer and this wrapper. Structural changes increment
 * modCount. delete frees the native vector only while the ownership flag is set.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

@SuppressWarnings({"rawtypes", "unchecked"})
public class UIntVector extends AbstractList<Long> implements RandomAccess {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;
	protected UIntVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	protected static long getCPtr(UIntVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	// Gives the caller the native pointer and drops this wrapper's claim: the flag goes false
	// before delete, so nothing is freed. It throws if the wrapper never owned the memory.
	protected static long swigRelease(UIntVector obj) {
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
				GalroliaJNI.delete_UIntVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	// Reserving the array length before the adds sizes the native vector once; each primitive long
	// is boxed for add and unboxed for doAdd.
	public UIntVector(long[] initialElements) {
		this();
		reserve(initialElements.length);

		for (long element : initialElements) {
			add(element);
		}
	}

	// A null Long in the Iterable makes the unboxing for doAdd throw NullPointerException.
	public UIntVector(Iterable<Long> initialElements) {
		this();
		for (Long element : initialElements) {
			add(element);
		}
	}


	public Long get(int index) {
		return doGet(index);
	}

	// e is unboxed here, so set(i, null) throws NullPointerException before reaching the native
	// side.
	public Long set(int index, Long e) {
		return doSet(index, e);
	}

	public boolean add(Long e) {
		modCount++;
		doAdd(e);
		return true;
	}

	public void add(int index, Long e) {
		modCount++;
		doAdd(index, e);
	}

	public Long remove(int index) {
		modCount++;
		return doRemove(index);
	}

	// AbstractList sends subList(from, to).clear() here; modCount is bumped so that outstanding
	// iterators fail fast.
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


	 public UIntVector() {
		this(GalroliaJNI.new_UIntVector__SWIG_0(), true);
	}

	 // Builds a new native vector from other's pointer, owned by this wrapper; a null other passes
	 // 0.
	 public UIntVector(UIntVector other) {
		this(GalroliaJNI.new_UIntVector__SWIG_1(UIntVector.getCPtr(other), other), true);
	}

	  public long capacity() {
		return GalroliaJNI.UIntVector_capacity(swigCPtr, this);
	}

	  public void reserve(long n) {
		GalroliaJNI.UIntVector_reserve(swigCPtr, this, n);
	}

	  public boolean empty() {
		return GalroliaJNI.UIntVector_empty(swigCPtr, this);
	}

	public void doClear() {
		GalroliaJNI.UIntVector_doClear(swigCPtr, this);
	}

	 // count and value pass unchanged to the native constructor, and the wrapper takes ownership
	 // of the result.
	 public UIntVector(int count, long value) {
		this(GalroliaJNI.new_UIntVector__SWIG_2(count, value), true);
	}

	private int doSize() {
		return GalroliaJNI.UIntVector_doSize(swigCPtr, this);
	}

	private void doAdd(long x) {
		GalroliaJNI.UIntVector_doAdd__SWIG_0(swigCPtr, this, x);
	}

	private void doAdd(int index, long x) {
		GalroliaJNI.UIntVector_doAdd__SWIG_1(swigCPtr, this, index, x);
	}

	// The primitive result is boxed into a Long by remove.
	private long doRemove(int index) {
		return GalroliaJNI.UIntVector_doRemove(swigCPtr, this, index);
	}

	private long doGet(int index) {
		return GalroliaJNI.UIntVector_doGet(swigCPtr, this, index);
	}

	private long doSet(int index, long val) {
		return GalroliaJNI.UIntVector_doSet(swigCPtr, this, index, val);
	}

	private void doRemoveRange(int fromIndex, int toIndex) {
		GalroliaJNI.UIntVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
	}

}
