/*
 * Exposes a native vector of SubDeviceGroupDescription objects as a java.util.List with random
 * access, so standard list code and for-each loops work on it. Each list operation goes through a
 * private do* helper to a GalroliaJNI call that receives the stored native pointer together with
 * this wrapper. The pointer and an ownership flag decide whether delete, called directly or from
 * finalize, frees the native vector. Once delete has run, the pointer is 0 and later calls hand 0
 * to the native side.
 */
package com.galrolia.api;

import java.util.AbstractList;
import java.util.RandomAccess;

@SuppressWarnings({"rawtypes", "unchecked"})
public class SubDeviceGroupDescriptionVector extends AbstractList<SubDeviceGroupDescription> implements RandomAccess {
	// Address of the native vector; it becomes 0 after delete or swigRelease.
	private transient long swigCPtr;
	// When true, delete frees the native vector; a wrapper built with false only views memory held
	// elsewhere.
	protected transient boolean swigCMemOwn;
	protected SubDeviceGroupDescriptionVector(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}
	protected static long getCPtr(SubDeviceGroupDescriptionVector obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}
	// Hands the native pointer to the caller and detaches this wrapper: the flag is cleared before
	// delete, so delete only zeroes the pointer without freeing it. A null argument yields 0.
	protected static long swigRelease(SubDeviceGroupDescriptionVector obj) {
		long ptr = 0;
		if (obj != null) {
			// A non-owning wrapper cannot give away memory it never held, so the call fails
			// instead of returning a pointer.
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
	// Synchronized and repeatable: the first call frees owned memory and zeroes the pointer, and
	// later calls do nothing.
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				GalroliaJNI.delete_SubDeviceGroupDescriptionVector(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	// Reserves room for the whole array before adding, so the native vector is sized once; a null
	// array throws NullPointerException when its length is read.
	public SubDeviceGroupDescriptionVector(SubDeviceGroupDescription[] initialElements) {
		this();
		reserve(initialElements.length);

		for (SubDeviceGroupDescription element : initialElements) {
			add(element);
		}
	}

	// There is no reserve here because an Iterable gives no size in advance.
	public SubDeviceGroupDescriptionVector(Iterable<SubDeviceGroupDescription> initialElements) {
		this();
		for (SubDeviceGroupDescription element : initialElements) {
			add(element);
		}
	}


	public SubDeviceGroupDescription get(int index) {
		return doGet(index);
	}

	public SubDeviceGroupDescription set(int index, SubDeviceGroupDescription e) {
		return doSet(index, e);
	}

	public boolean add(SubDeviceGroupDescription e) {
		// Bumping modCount lets AbstractList iterators and sublists fail fast with
		// ConcurrentModificationException after a structural change; set leaves it alone because
		// it replaces an element in place.
		modCount++;
		doAdd(e);
		return true;
	}

	public void add(int index, SubDeviceGroupDescription e) {
		modCount++;
		doAdd(index, e);
	}

	public SubDeviceGroupDescription remove(int index) {
		modCount++;
		return doRemove(index);
	}

	// AbstractList routes subList(from, to).clear() to this method.
	protected void removeRange(int fromIndex, int toIndex) {
		modCount++;
		doRemoveRange(fromIndex, toIndex);
	}

	public int size() {
		return doSize();
	}

	// Asks the native side directly instead of comparing size() with 0.
	public boolean isEmpty() {
		return empty();
	}
 	public void clear() {
		doClear();
	}


	 public SubDeviceGroupDescriptionVector() {
		this(GalroliaJNI.new_SubDeviceGroupDescriptionVector__SWIG_0(), true);
	}

	 // Builds a new native vector from other's pointer, owned by the new wrapper; a null other
	 // passes pointer 0.
	 public SubDeviceGroupDescriptionVector(SubDeviceGroupDescriptionVector other) {
		this(GalroliaJNI.new_SubDeviceGroupDescriptionVector__SWIG_1(SubDeviceGroupDescriptionVector.getCPtr(other), other), true);
	}

	  public long capacity() {
		return GalroliaJNI.SubDeviceGroupDescriptionVector_capacity(swigCPtr, this);
	}

	  public void reserve(long n) {
		GalroliaJNI.SubDeviceGroupDescriptionVector_reserve(swigCPtr, this, n);
	}

	  public boolean empty() {
		return GalroliaJNI.SubDeviceGroupDescriptionVector_empty(swigCPtr, this);
	}

	public void doClear() {
		GalroliaJNI.SubDeviceGroupDescriptionVector_doClear(swigCPtr, this);
	}

	 public SubDeviceGroupDescriptionVector(int count, SubDeviceGroupDescription value) {
		this(GalroliaJNI.new_SubDeviceGroupDescriptionVector__SWIG_2(count, SubDeviceGroupDescription.getCPtr(value), value), true);
	}

	private int doSize() {
		return GalroliaJNI.SubDeviceGroupDescriptionVector_doSize(swigCPtr, this);
	}

	private void doAdd(SubDeviceGroupDescription x) {
		GalroliaJNI.SubDeviceGroupDescriptionVector_doAdd__SWIG_0(swigCPtr, this, SubDeviceGroupDescription.getCPtr(x), x);
	}

	private void doAdd(int index, SubDeviceGroupDescription x) {
		GalroliaJNI.SubDeviceGroupDescriptionVector_doAdd__SWIG_1(swigCPtr, this, index, SubDeviceGroupDescription.getCPtr(x), x);
	}

	private SubDeviceGroupDescription doRemove(int index) {
		long cPtr = GalroliaJNI.SubDeviceGroupDescriptionVector_doRemove(swigCPtr, this, index);
		// A 0 pointer from the native side becomes null; any other pointer is wrapped as an owning
		// SubDeviceGroupDescription.
		return (cPtr == 0) ? null : new SubDeviceGroupDescription(cPtr, true);
	}

	private SubDeviceGroupDescription doGet(int index) {
		long cPtr = GalroliaJNI.SubDeviceGroupDescriptionVector_doGet(swigCPtr, this, index);
		// As in doRemove, pointer 0 maps to null and any other pointer gets an owning wrapper.
		return (cPtr == 0) ? null : new SubDeviceGroupDescription(cPtr, true);
	}

	private SubDeviceGroupDescription doSet(int index, SubDeviceGroupDescription val) {
		long cPtr = GalroliaJNI.SubDeviceGroupDescriptionVector_doSet(swigCPtr, this, index, SubDeviceGroupDescription.getCPtr(val), val);
		return (cPtr == 0) ? null : new SubDeviceGroupDescription(cPtr, true);
	}

	private void doRemoveRange(int fromIndex, int toIndex) {
		GalroliaJNI.SubDeviceGroupDescriptionVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
	}

}
