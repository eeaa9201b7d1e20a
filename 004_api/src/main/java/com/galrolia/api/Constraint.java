/*
 * Describes the allowed values of a parameter that lives in a native object. It covers the
 * parameter's type, read-only status, optional min, max and step, and optional key and value lists
 * with per-key values and nested constraints. Every query forwards the handle to GalroliaJNI and
 * may throw GalroliaException, except cloneConstraint. Min, max, step, the key list, the value
 * list and sub-constraints each pair with a has* query. Instances are built only through the
 * protected constructor, which getSubConstraint and cloneConstraint use here.
 */
package com.galrolia.api;

public class Constraint {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected Constraint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Constraint obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_Constraint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean isReadOnly() throws GalroliaException {
    return GalroliaJNI.Constraint_isReadOnly(swigCPtr, this);
  }

  public EParamType getType() throws GalroliaException {
    return EParamType.swigToEnum(GalroliaJNI.Constraint_getType(swigCPtr, this));
  }

  public boolean hasMin() throws GalroliaException {
    return GalroliaJNI.Constraint_hasMin(swigCPtr, this);
  }

  public double getMin() throws GalroliaException {
    return GalroliaJNI.Constraint_getMin(swigCPtr, this);
  }

  public boolean hasMax() throws GalroliaException {
    return GalroliaJNI.Constraint_hasMax(swigCPtr, this);
  }

  public double getMax() throws GalroliaException {
    return GalroliaJNI.Constraint_getMax(swigCPtr, this);
  }

  public boolean hasStep() throws GalroliaException {
    return GalroliaJNI.Constraint_hasStep(swigCPtr, this);
  }

  public double getStep() throws GalroliaException {
    return GalroliaJNI.Constraint_getStep(swigCPtr, this);
  }

  public boolean hasKeyList() throws GalroliaException {
    return GalroliaJNI.Constraint_hasKeyList(swigCPtr, this);
  }

  public boolean hasValueList() throws GalroliaException {
    return GalroliaJNI.Constraint_hasValueList(swigCPtr, this);
  }

  public StringVector getValueList() throws GalroliaException {
    // Both list getters wrap their result with ownership true, unlike Config's list getters, which
    // pass false.
    return new StringVector(GalroliaJNI.Constraint_getValueList(swigCPtr, this), true);
  }

  public StringVector getKeyList() throws GalroliaException {
    return new StringVector(GalroliaJNI.Constraint_getKeyList(swigCPtr, this), true);
  }

  /**
   * Uses the same EParamType mapping as getType, applied to the type of the keys.
   */
  public EParamType getKeyType() throws GalroliaException {
    return EParamType.swigToEnum(GalroliaJNI.Constraint_getKeyType(swigCPtr, this));
  }

  public String getValue(String key) throws GalroliaException {
    return GalroliaJNI.Constraint_getValue(swigCPtr, this, key);
  }

  public boolean hasSubConstraint(String key) throws GalroliaException {
    return GalroliaJNI.Constraint_hasSubConstraint(swigCPtr, this, key);
  }

  public Constraint getSubConstraint(String key) throws GalroliaException {
    // A 0 handle becomes null. Otherwise the returned wrapper owns its handle and is released by
    // its own delete(), separately from this object.
    long cPtr = GalroliaJNI.Constraint_getSubConstraint(swigCPtr, this, key);
    return (cPtr == 0) ? null : new Constraint(cPtr, true);
  }

  /**
   * The result is an owning wrapper, freed on its own delete(). Unlike the other accessors, this
   * declares no GalroliaException.
   */
  public Constraint cloneConstraint() {
    long cPtr = GalroliaJNI.Constraint_cloneConstraint(swigCPtr, this);
    return (cPtr == 0) ? null : new Constraint(cPtr, true);
  }

}
