/*
 * A value that can hold a primitive, a string, a list, a map or another Metadata instance, kept in
 * a native object that this wrapper points to. Each constructor creates the native value and then
 * connects this object as a director. get returns the held value as a Java object. The is, from
 * and as methods for lists, maps and instances test, store and read those forms. delete(),
 * finalization and the ownership methods decide whether the native object is freed, based on
 * swigCMemOwn.
 */
package com.galrolia.api;

public class Metadata {
  private transient long swigCPtr;

  /**
   * This flag is private here, unlike the protected flag in the other wrappers, so subclasses can
   * change it only through swigSetCMemOwn.
   */
  private transient boolean swigCMemOwn;

  protected Metadata(long cPtr, boolean cMemoryOwn) {
    
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Metadata obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void swigSetCMemOwn(boolean own) {
    swigCMemOwn = own;
  }

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_Metadata(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clearing ownership first makes delete() only forget the pointer, so the native value is not
   * freed here.
   */
  protected void swigDirectorDisconnect() {
    swigSetCMemOwn(false);
    delete();
  }

  public void swigReleaseOwnership() {
    swigSetCMemOwn(false);
    GalroliaJNI.Metadata_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigSetCMemOwn(true);
    GalroliaJNI.Metadata_change_ownership(this, swigCPtr, true);
  }

  public Metadata() {
    // The connect call needs swigCPtr, and swigCPtr is set only when this(...) returns, so the two
    // steps must stay in this order in every constructor.
    this(GalroliaJNI.new_Metadata__SWIG_0(), true);
    GalroliaJNI.Metadata_director_connect(this, swigCPtr, true, true);
  }

  public Metadata(Metadata other) {
    this(GalroliaJNI.new_Metadata__SWIG_1(Metadata.getCPtr(other), other), true);
    GalroliaJNI.Metadata_director_connect(this, swigCPtr, true, true);
  }

  public void copy(Metadata other) {
    GalroliaJNI.Metadata_copy(swigCPtr, this, Metadata.getCPtr(other), other);
  }

  public long index() {
    return GalroliaJNI.Metadata_index(swigCPtr, this);
  }

  public SWIGTYPE_p_std__type_info type() {
    // The wrapper is created with ownership false, so deleting or finalizing it never frees the
    // native type information it points to.
    return new SWIGTYPE_p_std__type_info(GalroliaJNI.Metadata_type(swigCPtr, this), false);
  }

  public String serialize() {
    // When the runtime class is exactly Metadata, the plain native call is used. A subclass goes
    // through the explicit variant, which names the Metadata implementation itself.
    return (getClass() == Metadata.class) ? GalroliaJNI.Metadata_serialize(swigCPtr, this) : GalroliaJNI.Metadata_serializeSwigExplicitMetadata(swigCPtr, this);
  }

  public String toString() {
    // Uses the same class check as serialize, so a subclass takes the explicit native variant.
    return (getClass() == Metadata.class) ? GalroliaJNI.Metadata_toString(swigCPtr, this) : GalroliaJNI.Metadata_toStringSwigExplicitMetadata(swigCPtr, this);
  }

  /**
   * The length is passed next to the string. Input that cannot be parsed raises GalroliaException.
   */
  public void fromString(String in, long len) throws GalroliaException {
    GalroliaJNI.Metadata_fromString(swigCPtr, this, in, len);
  }

  public java.lang.Object swigOriginalObject() {
    return GalroliaJNI.Metadata_swigOriginalObject(swigCPtr, this);
  }

  public Metadata(boolean val) {
    this(GalroliaJNI.new_Metadata__SWIG_3(val), true);
    GalroliaJNI.Metadata_director_connect(this, swigCPtr, true, true);
  }

  public Metadata(char val) {
    this(GalroliaJNI.new_Metadata__SWIG_4(val), true);
    GalroliaJNI.Metadata_director_connect(this, swigCPtr, true, true);
  }

  public Metadata(short val) {
    this(GalroliaJNI.new_Metadata__SWIG_5(val), true);
    GalroliaJNI.Metadata_director_connect(this, swigCPtr, true, true);
  }

  public Metadata(int val) {
    this(GalroliaJNI.new_Metadata__SWIG_6(val), true);
    GalroliaJNI.Metadata_director_connect(this, swigCPtr, true, true);
  }

  /**
   * Java picks the overload from the static argument type: new Metadata(5) uses the int
   * constructor, 5L uses this one and 5.0f uses the float one.
   */
  public Metadata(long val) {
    this(GalroliaJNI.new_Metadata__SWIG_7(val), true);
    GalroliaJNI.Metadata_director_connect(this, swigCPtr, true, true);
  }

  public Metadata(float val) {
    this(GalroliaJNI.new_Metadata__SWIG_8(val), true);
    GalroliaJNI.Metadata_director_connect(this, swigCPtr, true, true);
  }

  public Metadata(double val) {
    this(GalroliaJNI.new_Metadata__SWIG_9(val), true);
    GalroliaJNI.Metadata_director_connect(this, swigCPtr, true, true);
  }

  public Metadata(String val) {
    this(GalroliaJNI.new_Metadata__SWIG_10(val), true);
    GalroliaJNI.Metadata_director_connect(this, swigCPtr, true, true);
  }

  public java.lang.Object get() {
    return GalroliaJNI.Metadata_get(swigCPtr, this);
  }

  /**
   * Check isList before calling asList, because asList throws when the value is not a list. The
   * same order applies to isMap with asMap and to isInstance with asInstance.
   */
  public boolean isList() {
    return GalroliaJNI.Metadata_isList(swigCPtr, this);
  }

  public void fromList(MetadataList val) {
    GalroliaJNI.Metadata_fromList(swigCPtr, this, MetadataList.getCPtr(val), val);
  }

  /**
   * Throws GalroliaException when the value is not a list. The returned wrapper owns its native
   * result, and each call makes a new wrapper.
   */
  public MetadataList asList() throws GalroliaException {
    return new MetadataList(GalroliaJNI.Metadata_asList(swigCPtr, this), true);
  }

  public boolean isMap() {
    return GalroliaJNI.Metadata_isMap(swigCPtr, this);
  }

  public void fromMap(MetadataMap val) {
    GalroliaJNI.Metadata_fromMap(swigCPtr, this, MetadataMap.getCPtr(val), val);
  }

  /**
   * Throws GalroliaException when the value is not a map. The returned map wrapper owns what it
   * holds.
   */
  public MetadataMap asMap() throws GalroliaException {
    return new MetadataMap(GalroliaJNI.Metadata_asMap(swigCPtr, this), true);
  }

  public boolean isInstance() {
    return GalroliaJNI.Metadata_isInstance(swigCPtr, this);
  }

  public void fromInstance(Metadata val) {
    GalroliaJNI.Metadata_fromInstance(swigCPtr, this, Metadata.getCPtr(val), val);
  }

  /**
   * Unlike asList and asMap, this returns a plain Object from native code rather than a new owning
   * wrapper.
   */
  public java.lang.Object asInstance() throws GalroliaException {
    return GalroliaJNI.Metadata_asInstance(swigCPtr, this);
  }

}
