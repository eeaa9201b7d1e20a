/*
 * Wraps a native status parameter reached through a native pointer, and offers typed constructors,
 * getters, setters and indexed adders that forward to GalroliaJNI. Each instance records the
 * native address and whether it owns that memory. delete, called directly or from finalize, frees
 * only owned memory and then detaches. createProxy reads the native real type and returns the
 * matching subclass wrapper. The Object-taking setValue and addValue overloads pick a typed native
 * call from the argument's runtime class, and getValue reads the native value type to choose a
 * Java getter wide enough to hold it.
 */
package com.galrolia.api;

import java.math.BigInteger;

public class StatusParam {
  /**
   * Address of the native object, or 0 once delete has run; instance methods pass it to
   * GalroliaJNI as their target.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper is responsible for freeing the native object; a non-owning wrapper only
   * borrows it.
   */
  private transient boolean swigCMemOwn;

  protected StatusParam(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers pass this object to native calls; a null wrapper maps to address 0.
   */
  protected static long getCPtr(StatusParam obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that a direct call and the finalizer cannot both free the memory. Ownership is
   * cleared before the native delete, so a second call skips the free. The address is zeroed even
   * for non-owning wrappers, which simply detach.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_StatusParam(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns null for address 0. Otherwise a temporary non-owning wrapper queries the real type, so
   * it never frees the memory when collected; only the returned wrapper takes the caller's
   * ownership flag. For example, a pointer whose real type is 2 comes back as a
   * ModifiableStatusParam.
   */
  public static StatusParam createProxy(long symdkPtr, boolean cMemoryOwn) {
		if (symdkPtr == 0) {
			return null;
		}
		StatusParam status = new StatusParam(symdkPtr, false);
		// Native real type: 1 = child, 2 = modifiable, 3 = parent, anything else = plain
		switch (status.getRealType()) {
			case 1:
				return new ChildStatusParam(symdkPtr, cMemoryOwn);
			case 2:
				return new ModifiableStatusParam(symdkPtr, cMemoryOwn);
			case 3:
				return new ParentStatusParam(symdkPtr, cMemoryOwn);
			default:
				return new StatusParam(symdkPtr, cMemoryOwn);
		}
  }

  /**
   * Builds the native parameter from the sub-device alone, then stores the value through the
   * runtime-type dispatch of setValue(Object).
   */
  public StatusParam(SubDeviceId id, Object value) {
    this(id);
		setValue(value);
  }

/**
 * Tests the argument's runtime class in order and calls the matching primitive, BigInteger or
 * String overload, so an Integer 7 reaches setValue(int). Classes that are not listed, such as
 * Byte, fall to the last branch and are stored as their toString text. A null value matches no
 * branch and throws NullPointerException at value.toString().
 */
public void setValue(Object value) {
		if (value instanceof String) {
		// String.valueOf returns a String here, so this resolves to setValue(String) rather than
		// recursing into setValue(Object).
		setValue(String.valueOf(value));
		}
	else if (value instanceof Character) {
		setValue(((Character)value).charValue());
		} else if (value instanceof Short) {
		setValue(((Short)value).shortValue());
		} else if (value instanceof Integer) {
		setValue(((Integer)value).intValue());
		} else if (value instanceof BigInteger) {
		setValue((BigInteger)value);
		} else if (value instanceof Long) {
		setValue(((Long)value).longValue());
		} else if (value instanceof Float) {
		setValue(((Float)value).floatValue());
		} else if (value instanceof Double) {
		setValue(((Double)value).doubleValue());
		} else if (value instanceof Boolean) {
		setValue(((Boolean)value).booleanValue());
    } else 
		setValue(value.toString());
  }

/**
 * Same dispatch as setValue(Object), with index passed unchanged to the typed native adder.
 */
public void addValue(int index, Object value) {
    if (value instanceof String) {
		addValue(index, String.valueOf(value));
		}
	else if (value instanceof Character) {
		addValue(index, ((Character)value).charValue());
		} else if (value instanceof Short) {
		addValue(index, ((Short)value).shortValue());
		} else if (value instanceof Integer) {
		addValue(index, ((Integer)value).intValue());
		} else if (value instanceof BigInteger) {
		addValue(index, (BigInteger)value);
		} else if (value instanceof Long) {
		addValue(index, ((Long)value).longValue());
		} else if (value instanceof Float) {
		addValue(index, ((Float)value).floatValue());
		} else if (value instanceof Double) {
		addValue(index, ((Double)value).doubleValue());
		} else if (value instanceof Boolean) {
		addValue(index, ((Boolean)value).booleanValue());
    } else 
		addValue(index, value.toString());
  }

/**
 * Same dispatch again, forwarding both index and subIndex; the fallback also stores toString text.
 */
public void addValue(int index, int subIndex, Object value) {
    if (value instanceof String) {
		addValue(index, subIndex, String.valueOf(value));
		}
	else if (value instanceof Character) {
		addValue(index, subIndex, ((Character)value).charValue());
		} else if (value instanceof Short) {
		addValue(index, subIndex, ((Short)value).shortValue());
		} else if (value instanceof Integer) {
		addValue(index, subIndex, ((Integer)value).intValue());
		} else if (value instanceof BigInteger) {
		addValue(index, subIndex, (BigInteger)value);
		} else if (value instanceof Long) {
		addValue(index, subIndex, ((Long)value).longValue());
		} else if (value instanceof Float) {
		addValue(index, subIndex, ((Float)value).floatValue());
		} else if (value instanceof Double) {
		addValue(index, subIndex, ((Double)value).doubleValue());
		} else if (value instanceof Boolean) {
		addValue(index, subIndex, ((Boolean)value).booleanValue());
    } else 
		addValue(index, subIndex, value.toString());
  }

 /**
  * Unsigned native types are widened to the next larger signed Java type so that their full range
  * fits: a UINT8 of 255 comes back as a short, UINT32 as a long and UINT64 as a BigInteger. INT8
  * is read through getCharValue. STRING, and any type without a case, is returned as text.
  */
 public Object getValue() throws GalroliaException {
		EParamType type = getValueType();
		 switch (type) {
		
			case UINT8: return getShortValue();
			case INT8: return getCharValue();
			case UINT16: return getIntValue();
			case INT16: return getShortValue();
			case UINT32: return getLongValue();
			case INT32: return getIntValue();
			case UINT64: return getUnsignedLongValue();
			case INT64: return getLongValue();
			case FLOAT: return getFloatValue();
			case DOUBLE: return getDoubleValue();
			case STRING: return getStringValue();
		}
		return getStringValue();
  }
         
  /**
   * Cache of the sub-device wrapper; it stays null until the first read or set.
   */
  private SubDeviceId subDeviceId = null;

  /**
   * The first call asks native code and keeps the result; later calls return the cached object
   * without another native call.
   */
  public SubDeviceId getSubDeviceId() {
    if (this.subDeviceId == null) {
      this.subDeviceId = getSubDeviceIdInternal();
    }
    return this.subDeviceId;
  }

  /**
   * Updates the cache and the native object together, so later reads through the cache agree with
   * what was stored.
   */
  public void setSubDeviceId(SubDeviceId subDeviceId) {
    this.subDeviceId = subDeviceId;
    setSubDeviceIdInternal(this.subDeviceId);
  }

  private SubDeviceId getSubDeviceIdInternal() {
    // The returned SubDeviceId is marked owning, so it frees its native object when deleted.
    return new SubDeviceId(GalroliaJNI.StatusParam_getSubDeviceIdInternal(this.swigCPtr, this), true);
  }

  private void setSubDeviceIdInternal(SubDeviceId subDeviceId) {
    GalroliaJNI.StatusParam_setSubDeviceIdInternal(this.swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  /**
   * Equal only to another object of exactly the same class. The final comparison is native,
   * through the private StatusParam overload that the static type of other selects.
   */
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    StatusParam other = (StatusParam) obj;
    return equals(other);
  }

  /**
   * Makes a native copy of param, owned by the new wrapper.
   */
  public StatusParam(StatusParam param) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_0(getCPtr(param), param), true);
    
  }

  @Override
  public StatusParam clone() 
 {
    // The copy is wrapped as a plain owning StatusParam, not through createProxy; a 0 address
    // yields null.
    long cPtr = GalroliaJNI.StatusParam_clone(this.swigCPtr, this);
        return cPtr == 0 ? null : new StatusParam(cPtr, true);
    
  }

  /**
   * Native discriminator that createProxy reads to choose the subclass.
   */
  public int getRealType() {
    return GalroliaJNI.StatusParam_getRealType(this.swigCPtr, this);
  }

  public StatusParam(SubDeviceId subDeviceID) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_1(SubDeviceId.getCPtr(subDeviceID), subDeviceID), true);
    
  }

  public boolean hasValue() {
    return GalroliaJNI.StatusParam_hasValue(this.swigCPtr, this);
  }

  /**
   * Each typed constructor from here on creates an owned native parameter for the sub-device that
   * already holds the given value.
   */
  public StatusParam(SubDeviceId subDeviceId, String value) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_2(SubDeviceId.getCPtr(subDeviceId), subDeviceId, value), true);
    
  }

  public StatusParam(SubDeviceId subDeviceId, char value) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_3(SubDeviceId.getCPtr(subDeviceId), subDeviceId, value), true);
    
  }

  public StatusParam(SubDeviceId subDeviceId, short value) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_4(SubDeviceId.getCPtr(subDeviceId), subDeviceId, value), true);
    
  }

  public StatusParam(SubDeviceId subDeviceId, int value) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_5(SubDeviceId.getCPtr(subDeviceId), subDeviceId, value), true);
    
  }

  public StatusParam(SubDeviceId subDeviceId, BigInteger value) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_6(SubDeviceId.getCPtr(subDeviceId), subDeviceId, value), true);
    
  }

  public StatusParam(SubDeviceId subDeviceId, long value) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_7(SubDeviceId.getCPtr(subDeviceId), subDeviceId, value), true);
    
  }

  public StatusParam(SubDeviceId subDeviceId, float value) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_8(SubDeviceId.getCPtr(subDeviceId), subDeviceId, value), true);
    
  }

  public StatusParam(SubDeviceId subDeviceId, double value) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_9(SubDeviceId.getCPtr(subDeviceId), subDeviceId, value), true);
    
  }

  public StatusParam(SubDeviceId subDeviceId, boolean value) 
 {
    this(GalroliaJNI.new_StatusParam__SWIG_10(SubDeviceId.getCPtr(subDeviceId), subDeviceId, value), true);
    
  }

  public String getStringValue() throws GalroliaException
 {
    return GalroliaJNI.StatusParam_getStringValue(this.swigCPtr, this);
    
  }

  public char getCharValue() throws GalroliaException
 {
    return GalroliaJNI.StatusParam_getCharValue(this.swigCPtr, this);
    
  }

  public short getShortValue() throws GalroliaException
 {
    return GalroliaJNI.StatusParam_getShortValue(this.swigCPtr, this);
    
  }

  public int getIntValue() throws GalroliaException
 {
    return GalroliaJNI.StatusParam_getIntValue(this.swigCPtr, this);
    
  }

  /**
   * BigInteger is used because an unsigned 64-bit value can exceed Long.MAX_VALUE.
   */
  public BigInteger getUnsignedLongValue() throws GalroliaException
 {
    return GalroliaJNI.StatusParam_getUnsignedLongValue(this.swigCPtr, this);
    
  }

  public long getLongValue() throws GalroliaException
 {
    return GalroliaJNI.StatusParam_getLongValue(this.swigCPtr, this);
    
  }

  public float getFloatValue() throws GalroliaException
 {
    return GalroliaJNI.StatusParam_getFloatValue(this.swigCPtr, this);
    
  }

  public double getDoubleValue() throws GalroliaException
 {
    return GalroliaJNI.StatusParam_getDoubleValue(this.swigCPtr, this);
    
  }

  /**
   * Each typed setter replaces the native value through its own JNI entry point; setValue(Object)
   * chooses among them.
   */
  public void setValue(String value) 
 {
    GalroliaJNI.StatusParam_setValue__SWIG_0(this.swigCPtr, this, value);
    
  }

  public void setValue(char value) 
 {
    GalroliaJNI.StatusParam_setValue__SWIG_1(this.swigCPtr, this, value);
    
  }

  public void setValue(short value) 
 {
    GalroliaJNI.StatusParam_setValue__SWIG_2(this.swigCPtr, this, value);
    
  }

  public void setValue(int value) 
 {
    GalroliaJNI.StatusParam_setValue__SWIG_3(this.swigCPtr, this, value);
    
  }

  public void setValue(BigInteger value) 
 {
    GalroliaJNI.StatusParam_setValue__SWIG_4(this.swigCPtr, this, value);
    
  }

  public void setValue(long value) 
 {
    GalroliaJNI.StatusParam_setValue__SWIG_5(this.swigCPtr, this, value);
    
  }

  public void setValue(float value) 
 {
    GalroliaJNI.StatusParam_setValue__SWIG_6(this.swigCPtr, this, value);
    
  }

  public void setValue(double value) 
 {
    GalroliaJNI.StatusParam_setValue__SWIG_7(this.swigCPtr, this, value);
    
  }

  public void setValue(boolean value) 
 {
    GalroliaJNI.StatusParam_setValue__SWIG_8(this.swigCPtr, this, value);
    
  }

  /**
   * The indexed adders take a position, and the two-index forms below also take a subIndex; both
   * are passed to native code unchanged.
   */
  public void addValue(int index, String value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_0(this.swigCPtr, this, index, value);
    
  }

  public void addValue(int index, char value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_1(this.swigCPtr, this, index, value);
    
  }

  public void addValue(int index, short value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_2(this.swigCPtr, this, index, value);
    
  }

  public void addValue(int index, int value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_3(this.swigCPtr, this, index, value);
    
  }

  public void addValue(int index, BigInteger value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_4(this.swigCPtr, this, index, value);
    
  }

  public void addValue(int index, long value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_5(this.swigCPtr, this, index, value);
    
  }

  public void addValue(int index, float value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_6(this.swigCPtr, this, index, value);
    
  }

  public void addValue(int index, double value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_7(this.swigCPtr, this, index, value);
    
  }

  public void addValue(int index, boolean value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_8(this.swigCPtr, this, index, value);
    
  }

  public void addValue(int index, int subIndex, String value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_9(this.swigCPtr, this, index, subIndex, value);
    
  }

  public void addValue(int index, int subIndex, char value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_10(this.swigCPtr, this, index, subIndex, value);
    
  }

  public void addValue(int index, int subIndex, short value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_11(this.swigCPtr, this, index, subIndex, value);
    
  }

  public void addValue(int index, int subIndex, int value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_12(this.swigCPtr, this, index, subIndex, value);
    
  }

  public void addValue(int index, int subIndex, BigInteger value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_13(this.swigCPtr, this, index, subIndex, value);
    
  }

  public void addValue(int index, int subIndex, long value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_14(this.swigCPtr, this, index, subIndex, value);
    
  }

  public void addValue(int index, int subIndex, float value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_15(this.swigCPtr, this, index, subIndex, value);
    
  }

  public void addValue(int index, int subIndex, double value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_16(this.swigCPtr, this, index, subIndex, value);
    
  }

  public void addValue(int index, int subIndex, boolean value) 
 {
    GalroliaJNI.StatusParam_addValue__SWIG_17(this.swigCPtr, this, index, subIndex, value);
    
  }

  public String getType() throws GalroliaException
 {
    return GalroliaJNI.StatusParam_getType(this.swigCPtr, this);
    
  }

  public String print() 
 {
    return GalroliaJNI.StatusParam_print(this.swigCPtr, this);
    
  }

  /**
   * Converts the native integer code into an EParamType constant; getValue switches on the result.
   */
  public EParamType getValueType() throws GalroliaException
 {
    return EParamType.swigToEnum(GalroliaJNI.StatusParam_getValueType(this.swigCPtr, this));
    
  }

  /**
   * Compares the native contents; it is reached from equals(Object) after the class check.
   */
  private boolean equals(StatusParam statusParam) 
 {
    return GalroliaJNI.StatusParam_equals(this.swigCPtr, this, getCPtr(statusParam), statusParam);
    
  }

}
