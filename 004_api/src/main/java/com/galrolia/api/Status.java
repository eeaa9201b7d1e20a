/*
 * Keeps a native status record, parameters looked up by SubDeviceId plus a list of string tags,
 * behind a Java object whose only state is a raw pointer and an ownership flag, so no parameter
 * data is copied into Java fields. Public constructors allocate a native object that the proxy
 * owns, and delete, called directly or from finalize, releases it at most once and then zeroes the
 * pointer. Typed getters and adders pass values straight through, while getValue and the
 * Object-based adders choose a typed method from the stored or runtime type. equals and hashCode
 * defer to native comparison and hashing.
 */
package com.galrolia.api;

import java.math.BigInteger;

/**
 * Java proxy for a native Status object reached through a pointer held in swigCPtr. Every method
 * forwards to GalroliaJNI and passes this proxy along with the pointer.
 */
public class Status {
  /**
   * True when this proxy must free the native object; delete clears it and zeroes the pointer, so
   * a second delete, or finalize after an explicit delete, cannot free the same object twice.
   * Being transient, it is skipped by Java serialization.
   */
  private transient boolean swigCMemOwn;
  
  /**
   * Address of the native object, or 0 once deleted; getCPtr also reports 0 for a null proxy, so
   * native code sees the same value in both cases.
   */
  private transient long swigCPtr;
  
  /**
   * Adopts an existing pointer without allocating anything; cMemoryOwn decides whether delete will
   * later free it.
   */
  protected Status(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }
  
  /**
   * Unwraps a proxy for native calls; a null argument becomes pointer 0 instead of throwing, e.g.
   * getCPtr(null) returns 0L.
   */
  protected static long getCPtr(Status obj) {
    return (obj == null) ? 0L : obj.swigCPtr;
  }
  
  /**
   * Changes who frees the native object without touching the pointer: after setting false, delete
   * only zeroes swigCPtr and leaves the native memory alone.
   */
  protected void swigSetCMemOwn(boolean own) {
    this.swigCMemOwn = own;
  }
  
  /**
   * Runs delete when the collector reclaims the proxy, so an owned native object is freed even if
   * callers never call delete; after an explicit delete this does nothing.
   */
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so two threads, or a thread and the finalizer, cannot both pass the owned check
   * and free the pointer twice. The pointer is zeroed whether or not it was owned, so a borrowed
   * object is only detached. Example: an owned proxy frees its pointer and ends with pointer 0 and
   * ownership false; a second call finds 0 and returns.
   */
  public synchronized void delete() {
    if (this.swigCPtr != 0L) {
      if (this.swigCMemOwn) {
        // Ownership is dropped before the native free, so if that call throws, a later delete will
        // not try to free the object again.
        this.swigCMemOwn = false;
        GalroliaJNI.delete_Status(this.swigCPtr);
      } 
      this.swigCPtr = 0L;
    } 
  }
  
  /**
   * Each public constructor allocates a fresh native object and marks it owned, making the new
   * proxy responsible for freeing it.
   */
  public Status() {
    this(GalroliaJNI.new_Status__SWIG_0(), true);
  }
  
  /**
   * Both vectors are passed by pointer; a null argument reaches native code as pointer 0 through
   * getCPtr.
   */
  public Status(StatusParamVector params, StringVector tags) {
    this(GalroliaJNI.new_Status__SWIG_1(StatusParamVector.getCPtr(params), params, StringVector.getCPtr(tags), tags), true);
  }
  
  /**
   * Builds a new owned native object from src; ignorePointers is passed through unchanged and its
   * effect is decided natively.
   */
  public Status(Status src, boolean ignorePointers) throws GalroliaException {
    this(GalroliaJNI.new_Status__SWIG_2(getCPtr(src), src, ignorePointers), true);
  }
  
  public Status(Status src) throws GalroliaException {
    this(GalroliaJNI.new_Status__SWIG_3(getCPtr(src), src), true);
  }
  
  /**
   * Passing the proxy alongside its pointer, as every native call here does, keeps it reachable
   * for the length of the call, so the finalizer cannot delete the object mid-call.
   */
  public void fromXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.Status_fromXML(this.swigCPtr, this, XMLNode.getCPtr(node), node);
  }
  
  public void toXML(XMLNode node) throws GalroliaException {
    GalroliaJNI.Status_toXML(this.swigCPtr, this, XMLNode.getCPtr(node), node);
  }
  
  /**
   * Overwrites this object's contents from src in place, whereas the copy constructors allocate a
   * separate native object.
   */
  public void setStatus(Status src, boolean ignorePointers) throws GalroliaException {
    GalroliaJNI.Status_setStatus__SWIG_0(this.swigCPtr, this, getCPtr(src), src, ignorePointers);
  }
  
  public void setStatus(Status src) throws GalroliaException {
    GalroliaJNI.Status_setStatus__SWIG_1(this.swigCPtr, this, getCPtr(src), src);
  }
  
  /**
   * The returned vector proxy owns its native object (flag true), so deleting it, or letting it be
   * finalized, frees that list.
   */
  public StatusParamVector getParamList() {
    return new StatusParamVector(GalroliaJNI.Status_getParamList(this.swigCPtr, this), true);
  }
  
  /**
   * The returned param proxy does not own its native object (flag false), so deleting it only
   * detaches the pointer.
   */
  public StatusParam getParam(SubDeviceId id) {
    return StatusParam.createProxy(GalroliaJNI.Status_getParam(this.swigCPtr, this, SubDeviceId.getCPtr(id), id), false);
  }
  
  public boolean hasParamValue(SubDeviceId id) throws GalroliaException {
    return GalroliaJNI.Status_hasParamValue(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  public String getParamStringValue(SubDeviceId id) throws GalroliaException {
    return GalroliaJNI.Status_getParamStringValue(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  public char getParamCharValue(SubDeviceId id) throws GalroliaException {
    return GalroliaJNI.Status_getParamCharValue(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  public short getParamShortValue(SubDeviceId id) throws GalroliaException {
    return GalroliaJNI.Status_getParamShortValue(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  public int getParamIntValue(SubDeviceId id) throws GalroliaException {
    return GalroliaJNI.Status_getParamIntValue(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  /**
   * Returned as BigInteger; getValue uses this getter for UINT64, whose values above 2^63 - 1 do
   * not fit a Java long.
   */
  public BigInteger getParamUnsignedLongValue(SubDeviceId id) throws GalroliaException {
    return GalroliaJNI.Status_getParamUnsignedLongValue(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  public long getParamLongValue(SubDeviceId id) throws GalroliaException {
    return GalroliaJNI.Status_getParamLongValue(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  public float getParamFloatValue(SubDeviceId id) throws GalroliaException {
    return GalroliaJNI.Status_getParamFloatValue(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  public double getParamDoubleValue(SubDeviceId id) throws GalroliaException {
    return GalroliaJNI.Status_getParamDoubleValue(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  /**
   * Converts the native enum code to EParamType; getValue relies on this to pick which typed
   * getter to call.
   */
  public EParamType getValueType(SubDeviceId id) throws GalroliaException {
    return EParamType.swigToEnum(GalroliaJNI.Status_getValueType(this.swigCPtr, this, SubDeviceId.getCPtr(id), id));
  }
  
  /**
   * Unlike getParamList, the returned vector proxy does not own its native object, so deleting it
   * does not free the tags.
   */
  public StringVector getTags() {
    return new StringVector(GalroliaJNI.Status_getTags(this.swigCPtr, this), false);
  }
  
  public void addTag(String tag) {
    GalroliaJNI.Status_addTag(this.swigCPtr, this, tag);
  }
  
  public void addTags(StringVector tagsToAdd) {
    GalroliaJNI.Status_addTags(this.swigCPtr, this, StringVector.getCPtr(tagsToAdd), tagsToAdd);
  }
  
  /**
   * With no value argument the parameter is added for id alone; the typed overloads below differ
   * only in the value type passed.
   */
  public void addParam(SubDeviceId id) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_0(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  public void addParam(SubDeviceId id, String val) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_1(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, val);
  }
  
  public void addParam(SubDeviceId id, char val) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_2(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, val);
  }
  
  public void addParam(SubDeviceId id, short val) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_3(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, val);
  }
  
  public void addParam(SubDeviceId id, int val) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_4(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, val);
  }
  
  public void addParam(SubDeviceId id, BigInteger val) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_5(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, val);
  }
  
  public void addParam(SubDeviceId id, long val) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_6(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, val);
  }
  
  public void addParam(SubDeviceId id, float val) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_7(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, val);
  }
  
  public void addParam(SubDeviceId id, double val) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_8(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, val);
  }
  
  public void addParam(SubDeviceId id, boolean val) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_9(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, val);
  }
  
  /**
   * Adds a whole StatusParam by pointer; a null p reaches native code as 0.
   */
  public void addParam(StatusParam p) throws GalroliaException {
    GalroliaJNI.Status_addParam__SWIG_10(this.swigCPtr, this, StatusParam.getCPtr(p), p);
  }
  
  /**
   * The multi-param methods come in two families, without and with a leading groupIdx, each taking
   * the same nine value types.
   */
  public void addMultiParam(SubDeviceId id, int param, String val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_0(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(SubDeviceId id, int param, char val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_1(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(SubDeviceId id, int param, short val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_2(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(SubDeviceId id, int param, int val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_3(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(SubDeviceId id, int param, BigInteger val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_4(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(SubDeviceId id, int param, long val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_5(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(SubDeviceId id, int param, float val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_6(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(SubDeviceId id, int param, double val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_7(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(SubDeviceId id, int param, boolean val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_8(this.swigCPtr, this, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  /**
   * Same as the family above with groupIdx passed through unchanged as the first native argument
   * after the proxy.
   */
  public void addMultiParam(int groupIdx, SubDeviceId id, int param, String val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_9(this.swigCPtr, this, groupIdx, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(int groupIdx, SubDeviceId id, int param, char val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_10(this.swigCPtr, this, groupIdx, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(int groupIdx, SubDeviceId id, int param, short val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_11(this.swigCPtr, this, groupIdx, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(int groupIdx, SubDeviceId id, int param, int val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_12(this.swigCPtr, this, groupIdx, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(int groupIdx, SubDeviceId id, int param, BigInteger val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_13(this.swigCPtr, this, groupIdx, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(int groupIdx, SubDeviceId id, int param, long val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_14(this.swigCPtr, this, groupIdx, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(int groupIdx, SubDeviceId id, int param, float val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_15(this.swigCPtr, this, groupIdx, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(int groupIdx, SubDeviceId id, int param, double val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_16(this.swigCPtr, this, groupIdx, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public void addMultiParam(int groupIdx, SubDeviceId id, int param, boolean val) throws GalroliaException {
    GalroliaJNI.Status_addMultiParam__SWIG_17(this.swigCPtr, this, groupIdx, SubDeviceId.getCPtr(id), id, param, val);
  }
  
  public boolean containsParam(SubDeviceId id) {
    return GalroliaJNI.Status_containsParam(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  public void removeParam(SubDeviceId id) {
    GalroliaJNI.Status_removeParam(this.swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }
  
  /**
   * Private overload reached from equals(Object) after its type checks; the comparison itself
   * happens natively.
   */
  private boolean equals(Status other) {
    return GalroliaJNI.Status_equals(this.swigCPtr, this, getCPtr(other), other);
  }
  
  /**
   * Full 64-bit native hash; hashCode narrows it to an int.
   */
  private long getHash() {
    return GalroliaJNI.Status_getHash(this.swigCPtr, this);
  }
  
  /**
   * Reads the stored type first, then calls the matching typed getter and boxes the result.
   * Unsigned types use the next wider Java type so their range fits: UINT8 returns Short, UINT16
   * Integer, UINT32 Long and UINT64 BigInteger, e.g. a UINT16 of 65535 exceeds short's 32767 and
   * comes back as Integer 65535.
   */
  public Object getValue(SubDeviceId id) throws GalroliaException {
    Object toRet;
    EParamType type = getValueType(id);
    switch (type) {
      case UINT8:
        toRet = getParamShortValue(id);
        return toRet;
      // INT8 is read through the char getter and boxed as Character, so callers receive a
      // Character rather than a Byte.
      case INT8:
        toRet = Character.valueOf(getParamCharValue(id));
        return toRet;
      case UINT16:
        toRet = getParamIntValue(id);
        return toRet;
      case INT16:
        toRet = Short.valueOf(getParamShortValue(id));
        return toRet;
      case UINT32:
        toRet = getParamLongValue(id);
        return toRet;
      case INT32:
        toRet = Integer.valueOf(getParamIntValue(id));
        return toRet;
      case UINT64:
        toRet = getParamUnsignedLongValue(id);
        return toRet;
      case INT64:
        toRet = Long.valueOf(getParamLongValue(id));
        return toRet;
      case FLOAT:
        toRet = Float.valueOf(getParamFloatValue(id));
        return toRet;
      case DOUBLE:
        toRet = Double.valueOf(getParamDoubleValue(id));
        return toRet;
      case STRING:
        toRet = getParamStringValue(id);
        return toRet;
    } 
    // Any type the switch does not list falls through to the string getter, so the result is then
    // a String.
    toRet = getParamStringValue(id);
    return toRet;
  }
  
  /**
   * Dispatches on the runtime type to a typed overload; a value of another type, e.g. Byte 5, is
   * stored as its toString text "5", and null fails with NullPointerException at the final
   * toString. Each branch passes a statically typed value so Java selects the typed overload
   * instead of re-entering this method.
   */
  public void addParam(SubDeviceId id, Object valUnknown) throws GalroliaException {
    if (valUnknown instanceof String) {
      addParam(id, String.valueOf(valUnknown));
      return;
    } 
    if (valUnknown instanceof Character) {
      addParam(id, ((Character)valUnknown).charValue());
      return;
    } 
    if (valUnknown instanceof Short) {
      addParam(id, ((Short)valUnknown).shortValue());
      return;
    } 
    if (valUnknown instanceof Integer) {
      addParam(id, ((Integer)valUnknown).intValue());
      return;
    } 
    // BigInteger goes to its own overload, the counterpart of what getValue returns for UINT64.
    if (valUnknown instanceof BigInteger) {
      addParam(id, (BigInteger)valUnknown);
      return;
    } 
    if (valUnknown instanceof Long) {
      addParam(id, ((Long)valUnknown).longValue());
      return;
    } 
    if (valUnknown instanceof Float) {
      addParam(id, ((Float)valUnknown).floatValue());
      return;
    } 
    if (valUnknown instanceof Double) {
      addParam(id, ((Double)valUnknown).doubleValue());
      return;
    } 
    if (valUnknown instanceof Boolean) {
      addParam(id, ((Boolean)valUnknown).booleanValue());
      return;
    } 
    // Reached only when no instanceof test matched; the value is stored through the String
    // overload.
    addParam(id, valUnknown.toString());
  }
  
  /**
   * Same dispatch as addParam(SubDeviceId, Object), with param passed through unchanged; null
   * again fails at toString.
   */
  public void addMultiParam(SubDeviceId id, int param, Object valUnknown) throws GalroliaException {
    if (valUnknown instanceof String) {
      addMultiParam(id, param, String.valueOf(valUnknown));
      return;
    } 
    if (valUnknown instanceof Character) {
      addMultiParam(id, param, ((Character)valUnknown).charValue());
      return;
    } 
    if (valUnknown instanceof Short) {
      addMultiParam(id, param, ((Short)valUnknown).shortValue());
      return;
    } 
    if (valUnknown instanceof Integer) {
      addMultiParam(id, param, ((Integer)valUnknown).intValue());
      return;
    } 
    if (valUnknown instanceof BigInteger) {
      addMultiParam(id, param, (BigInteger)valUnknown);
      return;
    } 
    if (valUnknown instanceof Long) {
      addMultiParam(id, param, ((Long)valUnknown).longValue());
      return;
    } 
    if (valUnknown instanceof Float) {
      addMultiParam(id, param, ((Float)valUnknown).floatValue());
      return;
    } 
    if (valUnknown instanceof Double) {
      addMultiParam(id, param, ((Double)valUnknown).doubleValue());
      return;
    } 
    if (valUnknown instanceof Boolean) {
      addMultiParam(id, param, ((Boolean)valUnknown).booleanValue());
      return;
    } 
    addMultiParam(id, param, valUnknown.toString());
  }
  
  /**
   * Same dispatch for the grouped family; groupIdx and param pass through unchanged to the chosen
   * typed overload.
   */
  public void addMultiParam(int groupIdx, SubDeviceId id, int param, Object valUnknown) throws GalroliaException {
    if (valUnknown instanceof String) {
      addMultiParam(groupIdx, id, param, String.valueOf(valUnknown));
      return;
    } 
    if (valUnknown instanceof Character) {
      addMultiParam(groupIdx, id, param, ((Character)valUnknown).charValue());
      return;
    } 
    if (valUnknown instanceof Short) {
      addMultiParam(groupIdx, id, param, ((Short)valUnknown).shortValue());
      return;
    } 
    if (valUnknown instanceof Integer) {
      addMultiParam(groupIdx, id, param, ((Integer)valUnknown).intValue());
      return;
    } 
    if (valUnknown instanceof BigInteger) {
      addMultiParam(groupIdx, id, param, (BigInteger)valUnknown);
      return;
    } 
    if (valUnknown instanceof Long) {
      addMultiParam(groupIdx, id, param, ((Long)valUnknown).longValue());
      return;
    } 
    if (valUnknown instanceof Float) {
      addMultiParam(groupIdx, id, param, ((Float)valUnknown).floatValue());
      return;
    } 
    if (valUnknown instanceof Double) {
      addMultiParam(groupIdx, id, param, ((Double)valUnknown).doubleValue());
      return;
    } 
    if (valUnknown instanceof Boolean) {
      addMultiParam(groupIdx, id, param, ((Boolean)valUnknown).booleanValue());
      return;
    } 
    addMultiParam(groupIdx, id, param, valUnknown.toString());
  }
  
  /**
   * Two proxies are equal when the native comparison says so, not only when they are the same
   * object. The exact-class check means a subclass instance never equals a plain Status, which
   * keeps the relation symmetric.
   */
  public boolean equals(Object other) {
    if (this == other)
      return true; 
    if (other == null)
      return false; 
    if (getClass() != other.getClass())
      return false; 
    Status statusOther = (Status)other;
    // statusOther has static type Status, so this calls the private equals(Status) overload rather
    // than recursing into this method.
    return equals(statusOther);
  }
  
  /**
   * The cast keeps only the low 32 bits of the native hash, e.g. 0x100000005 becomes 5; equal
   * objects get equal codes as long as the native hash agrees with the native equality.
   */
  public int hashCode() {
    return (int)getHash();
  }
}
