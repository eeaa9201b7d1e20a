/*
 * Wraps a native XML attribute and reads its value as different Java types. Each as* method asks
 * native code to convert the same stored value. Some return types are wider than the type in the
 * method name: asUInt returns long, asULLong returns BigInteger, asUShort returns int and asUChar
 * returns short. Ownership and delete() follow the same flag rules as the other wrappers.
 */
package com.galrolia.api;

public class XMLAttribute {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected XMLAttribute(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(XMLAttribute obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected static long swigRelease(XMLAttribute obj) {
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
        GalroliaJNI.delete_XMLAttribute(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public XMLAttribute() {
    this(GalroliaJNI.new_XMLAttribute__SWIG_0(), true);
  }

  /**
   * Creates a new native attribute from other's native address, and this wrapper owns the new
   * attribute. A null other passes address zero.
   */
  public XMLAttribute(XMLAttribute other) {
    this(GalroliaJNI.new_XMLAttribute__SWIG_1(XMLAttribute.getCPtr(other), other), true);
  }

  public String asString() {
    return GalroliaJNI.XMLAttribute_asString(swigCPtr, this);
  }

  public int asInt() {
    return GalroliaJNI.XMLAttribute_asInt(swigCPtr, this);
  }

  public long asUInt() {
    return GalroliaJNI.XMLAttribute_asUInt(swigCPtr, this);
  }

  public double asDouble() {
    return GalroliaJNI.XMLAttribute_asDouble(swigCPtr, this);
  }

  public float asFloat() {
    return GalroliaJNI.XMLAttribute_asFloat(swigCPtr, this);
  }

  public boolean asBool() {
    return GalroliaJNI.XMLAttribute_asBool(swigCPtr, this);
  }

  public long asLLong() {
    return GalroliaJNI.XMLAttribute_asLLong(swigCPtr, this);
  }

  /**
   * The result is returned as a BigInteger, so it can hold values beyond the range of a Java long.
   */
  public java.math.BigInteger asULLong() {
    return GalroliaJNI.XMLAttribute_asULLong(swigCPtr, this);
  }

  public int asUShort() {
    return GalroliaJNI.XMLAttribute_asUShort(swigCPtr, this);
  }

  /**
   * The value is returned in a Java short rather than a byte.
   */
  public short asUChar() {
    return GalroliaJNI.XMLAttribute_asUChar(swigCPtr, this);
  }

  public char asChar() {
    return GalroliaJNI.XMLAttribute_asChar(swigCPtr, this);
  }

  /**
   * Emptiness is decided by native code, separately from the as* conversions.
   */
  public boolean isEmpty() {
    return GalroliaJNI.XMLAttribute_isEmpty(swigCPtr, this);
  }

}
