/*
 * Proxies a native status parameter whose value comes from a parent parameter through an operation
 * and a double operand, optionally with an integer tag. It is built either from another child or
 * from an id, parent, operation and operand, and Java always owns the result. Accessors read and
 * write the parent link, operation, operand and tag on the native object. Clone and equality
 * checks are also done by native code.
 */
package com.galrolia.api;

public class ChildStatusParam extends ParentStatusParam {
  private transient long swigCPtr;
  private transient boolean swigCMemOwnDerived;

  /**
   * ParentStatusParam gets the upcast address as owning, while the child's own flag follows
   * cMemoryOwn.
   */
  protected ChildStatusParam(long cPtr, boolean cMemoryOwn) {
    super(GalroliaJNI.ChildStatusParam_SWIGSmartPtrUpcast(cPtr), true);
    swigCMemOwnDerived = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ChildStatusParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwnDerived = own;
    super.swigSetCMemOwn(own);
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwnDerived) {
        swigCMemOwnDerived = false;
        GalroliaJNI.delete_ChildStatusParam(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * A null param passes address 0 to native code.
   */
  public ChildStatusParam(ChildStatusParam param) {
    this(GalroliaJNI.new_ChildStatusParam__SWIG_0(getCPtr(param), param), true);
  }

  public ChildStatusParam(SubDeviceId id, ParentStatusParam parent, EOperation operation, double operand) {
    this(GalroliaJNI.new_ChildStatusParam__SWIG_1(SubDeviceId.getCPtr(id), id, ParentStatusParam.getCPtr(parent), parent, operation.swigValue(), operand), true);
  }

  public ChildStatusParam(SubDeviceId id, ParentStatusParam parent, EOperation operation, double operand, int tag) {
    this(GalroliaJNI.new_ChildStatusParam__SWIG_2(SubDeviceId.getCPtr(id), id, ParentStatusParam.getCPtr(parent), parent, operation.swigValue(), operand, tag), true);
  }

  /**
   * The parent comes back through ParentStatusParam.createProxy, with false passed as the
   * ownership flag.
   */
  public ParentStatusParam getParent() {
    return ParentStatusParam.createProxy(GalroliaJNI.ChildStatusParam_getParent(swigCPtr, this), false);
  }

  public void setParent(ParentStatusParam value) {
    GalroliaJNI.ChildStatusParam_setParent(swigCPtr, this, ParentStatusParam.getCPtr(value), value);
  }

  public EOperation getOperation() {
    return EOperation.swigToEnum(GalroliaJNI.ChildStatusParam_getOperation(swigCPtr, this));
  }

  public void setOperation(EOperation value) {
    GalroliaJNI.ChildStatusParam_setOperation(swigCPtr, this, value.swigValue());
  }

  public double getOperand() {
    return GalroliaJNI.ChildStatusParam_getOperand(swigCPtr, this);
  }

  public void setOperand(double value) {
    GalroliaJNI.ChildStatusParam_setOperand(swigCPtr, this, value);
  }

  public int getTag() {
    return GalroliaJNI.ChildStatusParam_getTag(swigCPtr, this);
  }

  public void setTag(int value) {
    GalroliaJNI.ChildStatusParam_setTag(swigCPtr, this, value);
  }

  /**
   * Returns a StatusParam proxy, not a ChildStatusParam, that owns the cloned native object; a
   * zero address gives null.
   */
  public StatusParam clone() {
    long cPtr = GalroliaJNI.ChildStatusParam_clone(swigCPtr, this);
    return (cPtr == 0) ? null : new StatusParam(cPtr, true);
  }

  /**
   * Being private and typed on StatusParam, it overloads Object.equals rather than overriding it,
   * so collections never call it.
   */
  private boolean equals(StatusParam other) {
    return GalroliaJNI.ChildStatusParam_equals(swigCPtr, this, StatusParam.getCPtr(other), other);
  }

}
