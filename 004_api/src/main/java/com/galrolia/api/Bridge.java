/*
 * Wraps one native bridge object in a Java proxy. Every public method forwards to a static
 * GalroliaJNI entry point, passing the native address in swigCPtr, the proxy itself, and the
 * address and proxy of each object argument. Results come back as primitives or strings, as enum
 * constants rebuilt through swigToEnum, or as native addresses wrapped in new proxies, nearly all
 * of them marked as owning their native object. The lifetime of this proxy's own native object is
 * governed by swigCPtr and swigCMemOwn, which delete(), finalize() and swigRelease() all read and
 * change. getValue(SubDeviceId) is the only method with logic of its own: it reads the parameter
 * type first and then picks a typed getter.
 */
package com.galrolia.api;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.api.logging.ELogMode;

import java.math.BigInteger;

/**
 * The public constructor creates and owns a new native bridge. The protected constructor lets
 * other proxy code wrap an existing address, with or without ownership.
 */
public class Bridge {
  /**
   * This holds the address of the native Bridge object, and 0 means no native object is attached.
   * Every method passes it to GalroliaJNI unchecked, so calls made after delete() hand the native
   * side a zero address.
   */
  private transient long swigCPtr;
  /**
   * True while this proxy is responsible for freeing the native object. delete() calls the native
   * destructor only when it is set, and swigRelease() clears it to hand the object to someone
   * else. As a transient field it is skipped by default Java serialization.
   */
  protected transient boolean swigCMemOwn;
  
  /**
   * Only stores the address and the ownership flag; no native code runs. A cPtr of 0 gives a proxy
   * whose delete() does nothing.
   */
  protected Bridge(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Lets callers pass a possibly null proxy to native code. Null becomes address 0; otherwise the
   * stored address is returned, which is also 0 once the proxy has been deleted.
   */
  protected static long getCPtr(Bridge obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Transfers ownership of the native object out of this proxy. The flag is cleared before
   * delete() runs, so delete() only zeroes swigCPtr and leaves the native object alive, and the
   * returned address becomes the caller's to manage. A proxy that does not own its object throws
   * RuntimeException. A null proxy returns 0 without error.
   */
  protected static long swigRelease(Bridge obj) {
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

  /**
   * Runs delete() when the garbage collector finalizes the proxy, so an owned native object that
   * was never deleted explicitly is still released. Because delete() zeroes swigCPtr, this call
   * after an explicit delete(), or the reverse, does nothing. The annotation suppresses the
   * deprecation warning for overriding finalize.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object if this proxy owns it, and detaches the proxy in every case. The flag
   * is cleared before delete_Bridge is called, and the method is synchronized, so two threads, or
   * finalization racing an explicit call, cannot both reach the native destructor through here.
   * Example: an owned proxy at a nonzero address calls delete_Bridge once and ends at address 0. A
   * non-owning proxy skips the native call and only drops its address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GalroliaJNI.delete_Bridge(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
  * Gets a value from a specific subdevice, based on its parameter type.
  * This utility method delegates to the correct typed getter function (e.g., getIntValue,
  * getStringValue) depending on the EParamType of the SubDeviceId.
  *
  * @param subDevice The SubDeviceId that identifies the device to query.
  * @return An Object containing the value read.
  */
  public Object getValue(SubDeviceId subDevice) throws GalroliaException {
    // The parameter type is fetched first because it picks the typed getter below. This costs one
    // extra native call per read, and any failure here surfaces as an GalroliaException before a
    // value is read.
    EParamType paramType = getParamType(subDevice);

    // Unsigned native types are read into the next wider signed Java type so their whole range
    // fits. UINT8 (up to 255) goes through getShortValue, UINT16 (up to 65535) through
    // getIntValue, UINT32 (up to 4294967295) through getLongValue, and UINT64 through
    // getUnsignedLongValue as a BigInteger. The signed types use the matching width, except INT8,
    // which is read through getCharValue. Primitive results are autoboxed, so a caller receives,
    // for example, a Short for UINT8 and a Long for INT64, and must cast to match.
    switch (paramType) {
      case UINT8:
        return getShortValue(subDevice);
      case INT8:
        return getCharValue(subDevice);
      case UINT16:
        return getIntValue(subDevice);
      case INT16:
        return getShortValue(subDevice);
      case UINT32:
        return getLongValue(subDevice);
      case INT32:
        return getIntValue(subDevice);
      case UINT64:
        return getUnsignedLongValue(subDevice);
      case INT64:
        return getLongValue(subDevice);
      case FLOAT:
        return getFloatValue(subDevice);
      case DOUBLE:
        return getDoubleValue(subDevice);
      case STRING:
        return getStringValue(subDevice);
      default:
        // For composite types or unknown types, try to get as a string.
        return getStringValue(subDevice);
    }
  }
  /**
   * Creates a fresh native bridge through new_Bridge and takes ownership of it, so delete() or
   * finalization will free it.
   */
  public Bridge() {
    this(GalroliaJNI.new_Bridge(), true);
  }

  /**
   * Passes both the address of the path vector and the vector proxy itself. Because the proxy is a
   * live argument, it stays reachable for the whole native call, so its native storage cannot be
   * finalized while in use. A null vector crosses as address 0.
   */
  public void setLibraryPaths(StringVector paths) {
    GalroliaJNI.Bridge_setLibraryPaths(swigCPtr, this, StringVector.getCPtr(paths), paths);
  }

  public void loadConfigFile(String filePath) throws GalroliaException {
    GalroliaJNI.Bridge_loadConfigFile__SWIG_0(swigCPtr, this, filePath);
  }

  /**
   * Calls a separate native entry point from the overload above. Whatever file is used when no
   * path is given is chosen natively, not in this class.
   */
  public void loadConfigFile() throws GalroliaException {
    GalroliaJNI.Bridge_loadConfigFile__SWIG_1(swigCPtr, this);
  }

  /**
   * Returns null instead of a proxy when native code yields address 0. A non-null result is
   * created as the owner of its native Config.
   */
  public Config readConfigFile(String filePath) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_readConfigFile__SWIG_0(swigCPtr, this, filePath);
    return (cPtr == 0) ? null : new Config(cPtr, true);
  }

  /**
   * Follows the same null-on-zero and ownership rule as the overload above; only the choice of
   * file moves to native code.
   */
  public Config readConfigFile() throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_readConfigFile__SWIG_1(swigCPtr, this);
    return (cPtr == 0) ? null : new Config(cPtr, true);
  }

  /**
   * The Config is passed by address and its proxy's ownership flag is not touched, so after this
   * returns the caller's proxy still owns whatever it owned before.
   */
  public void loadConfig(Config config) throws GalroliaException {
    GalroliaJNI.Bridge_loadConfig(swigCPtr, this, Config.getCPtr(config), config);
  }

  /**
   * Sends the path and the Config address together; a null Config crosses as address 0.
   */
  public void saveConfig(String filePath, Config config) throws GalroliaException {
    GalroliaJNI.Bridge_saveConfig(swigCPtr, this, filePath, Config.getCPtr(config), config);
  }

  /**
   * No Config proxy is passed; only the path crosses to native code, and the overload below omits
   * even the path.
   */
  public void saveCurrentConfig(String filePath) throws GalroliaException {
    GalroliaJNI.Bridge_saveCurrentConfig__SWIG_0(swigCPtr, this, filePath);
  }

  public void saveCurrentConfig() throws GalroliaException {
    GalroliaJNI.Bridge_saveCurrentConfig__SWIG_1(swigCPtr, this);
  }

  /**
   * Wraps the returned address in a new owning RecipeVector with no zero check, unlike the Config
   * readers. A returned address of 0 therefore still yields a proxy, never null.
   */
  public RecipeVector readRecipeFile(String filePath) throws GalroliaException {
    return new RecipeVector(GalroliaJNI.Bridge_readRecipeFile__SWIG_0(swigCPtr, this, filePath), true);
  }

  public RecipeVector readRecipeFile() throws GalroliaException {
    return new RecipeVector(GalroliaJNI.Bridge_readRecipeFile__SWIG_1(swigCPtr, this), true);
  }

  /**
   * Passes the recipe vector by address without transferring ownership; the caller's RecipeVector
   * proxy keeps its flag.
   */
  public void saveRecipes(String filePath, RecipeVector recipes) throws GalroliaException {
    GalroliaJNI.Bridge_saveRecipes(swigCPtr, this, filePath, RecipeVector.getCPtr(recipes), recipes);
  }

  /**
   * The three init methods reach three native entry points: one with no argument, one taking a
   * single device name, and one taking a list, where a null list crosses as address 0.
   */
  public void initDevices() throws GalroliaException {
    GalroliaJNI.Bridge_initDevices__SWIG_0(swigCPtr, this);
  }

  public void initDevice(String deviceName) throws GalroliaException {
    GalroliaJNI.Bridge_initDevice(swigCPtr, this, deviceName);
  }

  public void initDevices(StringVector deviceNames) throws GalroliaException {
    GalroliaJNI.Bridge_initDevices__SWIG_1(swigCPtr, this, StringVector.getCPtr(deviceNames), deviceNames);
  }

  /**
   * Each call builds a new owning StringVector, so repeated polling creates a separate native
   * vector every time.
   */
  public StringVector getLoadedDevices() {
    return new StringVector(GalroliaJNI.Bridge_getLoadedDevices(swigCPtr, this), true);
  }

  public StringVector getInitializedDevices() {
    return new StringVector(GalroliaJNI.Bridge_getInitializedDevices(swigCPtr, this), true);
  }

  /**
   * Like the device name lists, returns a fresh owning vector per call with no zero check.
   */
  public SubDeviceIdVector getInitializedSubDeviceIds() {
    return new SubDeviceIdVector(GalroliaJNI.Bridge_getInitializedSubDeviceIds(swigCPtr, this), true);
  }

  /**
   * The boolean comes straight from native code. Unlike most methods here, the three close methods
   * for devices declare no GalroliaException.
   */
  public boolean closeDevices() {
    return GalroliaJNI.Bridge_closeDevices__SWIG_0(swigCPtr, this);
  }

  public boolean closeDevice(String deviceName) {
    return GalroliaJNI.Bridge_closeDevice(swigCPtr, this, deviceName);
  }

  public boolean closeDevices(StringVector deviceNames) {
    return GalroliaJNI.Bridge_closeDevices__SWIG_1(swigCPtr, this, StringVector.getCPtr(deviceNames), deviceNames);
  }

  /**
   * Declares GalroliaException, unlike the device close methods. It does not call delete(), so
   * swigCPtr and ownership are unchanged after it returns and the proxy can still be used or
   * deleted.
   */
  public void close() throws GalroliaException {
    GalroliaJNI.Bridge_close(swigCPtr, this);
  }

  public DeviceDescriptionVector getDeviceDescriptionList() throws GalroliaException {
    return new DeviceDescriptionVector(GalroliaJNI.Bridge_getDeviceDescriptionList(swigCPtr, this), true);
  }

  /**
   * Returns a new owning vector from the file; saveDeviceDescriptionList below takes the same
   * vector type and a file path in the reverse direction.
   */
  public DeviceDescriptionVector loadDeviceDescriptionList(String xmlFile) throws GalroliaException {
    return new DeviceDescriptionVector(GalroliaJNI.Bridge_loadDeviceDescriptionList(swigCPtr, this, xmlFile), true);
  }

  public void saveDeviceDescriptionList(DeviceDescriptionVector deviceDescriptions, String xmlFile) throws GalroliaException {
    GalroliaJNI.Bridge_saveDeviceDescriptionList(swigCPtr, this, DeviceDescriptionVector.getCPtr(deviceDescriptions), deviceDescriptions, xmlFile);
  }

  /**
   * The twelve loadSequence overloads form three families by how the sequence context is given: a
   * workingPath string, a DimensionVector, or a StatusVector. Each family has four arities,
   * dropping handler, then repeatCount, then setStatus. Each arity maps to its own native entry,
   * so defaults for dropped arguments live natively. A returned address of 0 becomes null; any
   * other becomes an owning Status.
   */
  public Status loadSequence(int id, String sequenceFile, String workingPath, Status setStatus, int repeatCount, SequenceHandler handler) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_0(swigCPtr, this, id, sequenceFile, workingPath, Status.getCPtr(setStatus), setStatus, repeatCount, SequenceHandler.getCPtr(handler), handler);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadSequence(int id, String sequenceFile, String workingPath, Status setStatus, int repeatCount) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_1(swigCPtr, this, id, sequenceFile, workingPath, Status.getCPtr(setStatus), setStatus, repeatCount);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadSequence(int id, String sequenceFile, String workingPath, Status setStatus) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_2(swigCPtr, this, id, sequenceFile, workingPath, Status.getCPtr(setStatus), setStatus);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadSequence(int id, String sequenceFile, String workingPath) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_3(swigCPtr, this, id, sequenceFile, workingPath);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  /**
   * DimensionVector family. The dimensions, setStatus and handler proxies are each sent alongside
   * their addresses, and any of them that is null crosses as 0.
   */
  public Status loadSequence(int id, String sequenceFile, DimensionVector dimensions, Status setStatus, int repeatCount, SequenceHandler handler) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_4(swigCPtr, this, id, sequenceFile, DimensionVector.getCPtr(dimensions), dimensions, Status.getCPtr(setStatus), setStatus, repeatCount, SequenceHandler.getCPtr(handler), handler);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadSequence(int id, String sequenceFile, DimensionVector dimensions, Status setStatus, int repeatCount) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_5(swigCPtr, this, id, sequenceFile, DimensionVector.getCPtr(dimensions), dimensions, Status.getCPtr(setStatus), setStatus, repeatCount);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadSequence(int id, String sequenceFile, DimensionVector dimensions, Status setStatus) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_6(swigCPtr, this, id, sequenceFile, DimensionVector.getCPtr(dimensions), dimensions, Status.getCPtr(setStatus), setStatus);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadSequence(int id, String sequenceFile, DimensionVector dimensions) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_7(swigCPtr, this, id, sequenceFile, DimensionVector.getCPtr(dimensions), dimensions);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  /**
   * StatusVector family, with the same four arities and the same null-on-zero Status result as the
   * families above.
   */
  public Status loadSequence(int id, String sequenceFile, StatusVector updateStatusList, Status setStatus, int repeatCount, SequenceHandler handler) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_8(swigCPtr, this, id, sequenceFile, StatusVector.getCPtr(updateStatusList), updateStatusList, Status.getCPtr(setStatus), setStatus, repeatCount, SequenceHandler.getCPtr(handler), handler);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadSequence(int id, String sequenceFile, StatusVector updateStatusList, Status setStatus, int repeatCount) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_9(swigCPtr, this, id, sequenceFile, StatusVector.getCPtr(updateStatusList), updateStatusList, Status.getCPtr(setStatus), setStatus, repeatCount);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadSequence(int id, String sequenceFile, StatusVector updateStatusList, Status setStatus) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_10(swigCPtr, this, id, sequenceFile, StatusVector.getCPtr(updateStatusList), updateStatusList, Status.getCPtr(setStatus), setStatus);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadSequence(int id, String sequenceFile, StatusVector updateStatusList) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadSequence__SWIG_11(swigCPtr, this, id, sequenceFile, StatusVector.getCPtr(updateStatusList), updateStatusList);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  /**
   * Exists only in the StatusVector form. The four overloads drop isBlockingRun, then repeatCount,
   * then setStatus, each through its own native entry, and the returned Status follows the
   * loadSequence null-on-zero rule.
   */
  public Status loadAndRunSequence(int id, String sequenceFile, StatusVector updateStatusList, Status setStatus, int repeatCount, boolean isBlockingRun) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadAndRunSequence__SWIG_0(swigCPtr, this, id, sequenceFile, StatusVector.getCPtr(updateStatusList), updateStatusList, Status.getCPtr(setStatus), setStatus, repeatCount, isBlockingRun);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadAndRunSequence(int id, String sequenceFile, StatusVector updateStatusList, Status setStatus, int repeatCount) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadAndRunSequence__SWIG_1(swigCPtr, this, id, sequenceFile, StatusVector.getCPtr(updateStatusList), updateStatusList, Status.getCPtr(setStatus), setStatus, repeatCount);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadAndRunSequence(int id, String sequenceFile, StatusVector updateStatusList, Status setStatus) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadAndRunSequence__SWIG_2(swigCPtr, this, id, sequenceFile, StatusVector.getCPtr(updateStatusList), updateStatusList, Status.getCPtr(setStatus), setStatus);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status loadAndRunSequence(int id, String sequenceFile, StatusVector updateStatusList) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_loadAndRunSequence__SWIG_3(swigCPtr, this, id, sequenceFile, StatusVector.getCPtr(updateStatusList), updateStatusList);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  /**
   * The id is a plain int forwarded unchanged, the same kind of id that loadSequence takes. Any
   * check that it names a known sequence happens in native code.
   */
  public void runSequence(int id, boolean isBlocking) throws GalroliaException {
    GalroliaJNI.Bridge_runSequence__SWIG_0(swigCPtr, this, id, isBlocking);
  }

  /**
   * Omits isBlocking and reaches a separate native entry, so its blocking behaviour is decided
   * there.
   */
  public void runSequence(int id) throws GalroliaException {
    GalroliaJNI.Bridge_runSequence__SWIG_1(swigCPtr, this, id);
  }

  public void waitUntilSequenceFinished(int id) throws GalroliaException {
    GalroliaJNI.Bridge_waitUntilSequenceFinished(swigCPtr, this, id);
  }

  /**
   * Pause, continue, stop and remove all forward only the int id and surface any native failure as
   * GalroliaException.
   */
  public void pauseSequence(int id) throws GalroliaException {
    GalroliaJNI.Bridge_pauseSequence(swigCPtr, this, id);
  }

  public void continueSequence(int id) throws GalroliaException {
    GalroliaJNI.Bridge_continueSequence(swigCPtr, this, id);
  }

  public void stopSequence(int id) throws GalroliaException {
    GalroliaJNI.Bridge_stopSequence(swigCPtr, this, id);
  }

  public void removeSequence(int id) throws GalroliaException {
    GalroliaJNI.Bridge_removeSequence(swigCPtr, this, id);
  }

  /**
   * The changes vector is passed by address and remains owned by the caller's UIntVector proxy.
   */
  public void modifySequence(int id, UIntVector changes) throws GalroliaException {
    GalroliaJNI.Bridge_modifySequence(swigCPtr, this, id, UIntVector.getCPtr(changes), changes);
  }

  /**
   * The three overloads mirror the loadSequence context forms (working path, DimensionVector,
   * StatusVector). Each takes an imagingParam string instead of a status, count or handler. A
   * returned address of 0 becomes null.
   */
  public Status addBackgroundSequence(int id, String imagingParam, String workingPath) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_addBackgroundSequence__SWIG_0(swigCPtr, this, id, imagingParam, workingPath);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status addBackgroundSequence(int id, String imagingParam, DimensionVector dims) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_addBackgroundSequence__SWIG_1(swigCPtr, this, id, imagingParam, DimensionVector.getCPtr(dims), dims);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status addBackgroundSequence(int id, String imagingParam, StatusVector updateStatusList) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_addBackgroundSequence__SWIG_2(swigCPtr, this, id, imagingParam, StatusVector.getCPtr(updateStatusList), updateStatusList);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public void removeBackgroundSequence(int id) throws GalroliaException {
    GalroliaJNI.Bridge_removeBackgroundSequence(swigCPtr, this, id);
  }

  /**
   * The listener is passed by address. This class stores no Java reference to it, so any reference
   * that keeps the listener alive is held elsewhere.
   */
  public void addSequenceListener(SequenceListener listener) {
    GalroliaJNI.Bridge_addSequenceListener(swigCPtr, this, SequenceListener.getCPtr(listener), listener);
  }

  public void removeSequenceListener(SequenceListener listener) {
    GalroliaJNI.Bridge_removeSequenceListener(swigCPtr, this, SequenceListener.getCPtr(listener), listener);
  }

  /**
   * Registration takes the sub-device object, while removeAbstractSubDevice below identifies it
   * only by SubDeviceId.
   */
  public void addAbstractSubDevice(AbstractSubDevice subDevice) throws GalroliaException {
    GalroliaJNI.Bridge_addAbstractSubDevice(swigCPtr, this, AbstractSubDevice.getCPtr(subDevice), subDevice);
  }

  public void removeAbstractSubDevice(SubDeviceId id) throws GalroliaException {
    GalroliaJNI.Bridge_removeAbstractSubDevice(swigCPtr, this, SubDeviceId.getCPtr(id), id);
  }

  /**
   * Returns null when native code yields address 0; otherwise returns an owning Camera proxy.
   */
  public Camera getCamera(String deviceName) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_getCamera(swigCPtr, this, deviceName);
    return (cPtr == 0) ? null : new Camera(cPtr, true);
  }

  public boolean isHardwareCropAvailable(String deviceName) throws GalroliaException {
    return GalroliaJNI.Bridge_isHardwareCropAvailable(swigCPtr, this, deviceName);
  }

  /**
   * The crop list is passed by address; getHardwareCrop below returns a new owning vector rather
   * than the same proxy.
   */
  public void setHardwareCrop(String deviceName, RoiCropVector roiCrops) throws GalroliaException {
    GalroliaJNI.Bridge_setHardwareCrop(swigCPtr, this, deviceName, RoiCropVector.getCPtr(roiCrops), roiCrops);
  }

  public RoiCropVector getHardwareCrop(String deviceName) throws GalroliaException {
    return new RoiCropVector(GalroliaJNI.Bridge_getHardwareCrop(swigCPtr, this, deviceName), true);
  }

  /**
   * The three overloads drop idName and then timerName, each reaching its own native entry, so the
   * names used when they are omitted are chosen natively.
   */
  public void createTimeDevice(int channel, String timerName, String idName) throws GalroliaException {
    GalroliaJNI.Bridge_createTimeDevice__SWIG_0(swigCPtr, this, channel, timerName, idName);
  }

  public void createTimeDevice(int channel, String timerName) throws GalroliaException {
    GalroliaJNI.Bridge_createTimeDevice__SWIG_1(swigCPtr, this, channel, timerName);
  }

  public void createTimeDevice(int channel) throws GalroliaException {
    GalroliaJNI.Bridge_createTimeDevice__SWIG_2(swigCPtr, this, channel);
  }

  /**
   * Returns a new owning SubDeviceId for the channel with no zero check. The wait-timer getter
   * below follows the same rule.
   */
  public SubDeviceId getStartTimerSubDeviceId(int channel) throws GalroliaException {
    return new SubDeviceId(GalroliaJNI.Bridge_getStartTimerSubDeviceId(swigCPtr, this, channel), true);
  }

  public SubDeviceId getWaitTimerSubDeviceId(int channel) throws GalroliaException {
    return new SubDeviceId(GalroliaJNI.Bridge_getWaitTimerSubDeviceId(swigCPtr, this, channel), true);
  }

  /**
   * Both descriptor proxies are passed with their addresses. The result is null when the native
   * address is 0, and otherwise an owning DiagResults.
   */
  public DiagResults runDeviceDiagnosis(DeviceDescription deviceDescription, DriverConfig driverConfig) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_runDeviceDiagnosis(swigCPtr, this, DeviceDescription.getCPtr(deviceDescription), deviceDescription, DriverConfig.getCPtr(driverConfig), driverConfig);
    return (cPtr == 0) ? null : new DiagResults(cPtr, true);
  }

  /**
   * Declares no GalroliaException; this method and the other three diagnostic save and load
   * methods forward the file path unchanged.
   */
  public void saveDiagResults(DiagResults diagResults, String filePath) {
    GalroliaJNI.Bridge_saveDiagResults(swigCPtr, this, DiagResults.getCPtr(diagResults), diagResults, filePath);
  }

  /**
   * Returns null on address 0, like runDeviceDiagnosis. The list form below always returns a
   * vector proxy.
   */
  public DiagResults loadDiagResults(String filePath) {
    long cPtr = GalroliaJNI.Bridge_loadDiagResults(swigCPtr, this, filePath);
    return (cPtr == 0) ? null : new DiagResults(cPtr, true);
  }

  public void saveDiagResultsList(DiagResultsVector diagResults, String filePath) {
    GalroliaJNI.Bridge_saveDiagResultsList(swigCPtr, this, DiagResultsVector.getCPtr(diagResults), diagResults, filePath);
  }

  public DiagResultsVector loadDiagResultsList(String filePath) {
    return new DiagResultsVector(GalroliaJNI.Bridge_loadDiagResultsList(swigCPtr, this, filePath), true);
  }

  /**
   * The three value condition queries and the call condition query below each pass a SubDeviceId
   * and a file path, and always return a fresh owning SubDeviceIdVector.
   */
  public SubDeviceIdVector getValueConditionChildren(SubDeviceId child, String filePath) throws GalroliaException {
    return new SubDeviceIdVector(GalroliaJNI.Bridge_getValueConditionChildren(swigCPtr, this, SubDeviceId.getCPtr(child), child, filePath), true);
  }

  public SubDeviceIdVector getValueConditionParents(SubDeviceId child, String filePath) throws GalroliaException {
    return new SubDeviceIdVector(GalroliaJNI.Bridge_getValueConditionParents(swigCPtr, this, SubDeviceId.getCPtr(child), child, filePath), true);
  }

  public SubDeviceIdVector getValueConditionSiblings(SubDeviceId child, String filePath) throws GalroliaException {
    return new SubDeviceIdVector(GalroliaJNI.Bridge_getValueConditionSiblings(swigCPtr, this, SubDeviceId.getCPtr(child), child, filePath), true);
  }

  public SubDeviceIdVector getCallConditionSubDeviceIdList(SubDeviceId subDeviceId, String filePath) throws GalroliaException {
    return new SubDeviceIdVector(GalroliaJNI.Bridge_getCallConditionSubDeviceIdList(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, filePath), true);
  }

  /**
   * Returns a new owning StringVector for the named device on every call.
   */
  public StringVector getCustomDriverAvailableDevices(String deviceName) throws GalroliaException {
    return new StringVector(GalroliaJNI.Bridge_getCustomDriverAvailableDevices(swigCPtr, this, deviceName), true);
  }

  /**
   * The four overloads narrow the registration step by step: listener only, listener with a device
   * name, listener with a SubDeviceId, and listener with a SubDeviceId and an EFunctionType.
   * Removal below takes only the listener.
   */
  public void addFunctionListener(FunctionListener listener) {
    GalroliaJNI.Bridge_addFunctionListener__SWIG_0(swigCPtr, this, FunctionListener.getCPtr(listener), listener);
  }

  public void addFunctionListener(FunctionListener listener, String deviceName) {
    GalroliaJNI.Bridge_addFunctionListener__SWIG_1(swigCPtr, this, FunctionListener.getCPtr(listener), listener, deviceName);
  }

  public void addFunctionListener(FunctionListener listener, SubDeviceId deviceId) {
    GalroliaJNI.Bridge_addFunctionListener__SWIG_2(swigCPtr, this, FunctionListener.getCPtr(listener), listener, SubDeviceId.getCPtr(deviceId), deviceId);
  }

  /**
   * The enum crosses as its integer swigValue(), so a null functionType throws
   * NullPointerException in Java before any native call.
   */
  public void addFunctionListener(FunctionListener listener, SubDeviceId deviceId, EFunctionType functionType) {
    GalroliaJNI.Bridge_addFunctionListener__SWIG_3(swigCPtr, this, FunctionListener.getCPtr(listener), listener, SubDeviceId.getCPtr(deviceId), deviceId, functionType.swigValue());
  }

  public void removeFunctionListener(FunctionListener listener) {
    GalroliaJNI.Bridge_removeFunctionListener(swigCPtr, this, FunctionListener.getCPtr(listener), listener);
  }

  /**
   * These three queries each return a boolean straight from native code for one SubDeviceId.
   */
  public boolean hasGetFunction(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_hasGetFunction(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public boolean hasSetFunction(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_hasSetFunction(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public boolean hasCheckFunction(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_hasCheckFunction(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  /**
   * The nine setValue overloads differ only in the value's Java type, and Java picks one at
   * compile time from the argument's static type. setValue(id, 5) calls the int form, 5L the long
   * form, 2.5 the double form and 2.5f the float form, while a byte argument widens to the short
   * form. This one-argument form sends no value at all.
   */
  public void setValue(SubDeviceId subDeviceId) throws GalroliaException {
    GalroliaJNI.Bridge_setValue__SWIG_0(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public void setValue(SubDeviceId subDeviceId, String value) throws GalroliaException {
    GalroliaJNI.Bridge_setValue__SWIG_1(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void setValue(SubDeviceId subDeviceId, char value) throws GalroliaException {
    GalroliaJNI.Bridge_setValue__SWIG_2(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void setValue(SubDeviceId subDeviceId, short value) throws GalroliaException {
    GalroliaJNI.Bridge_setValue__SWIG_3(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void setValue(SubDeviceId subDeviceId, int value) throws GalroliaException {
    GalroliaJNI.Bridge_setValue__SWIG_4(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  /**
   * Covers values beyond Long.MAX_VALUE, the same range getUnsignedLongValue returns. The
   * BigInteger object itself is passed to native code.
   */
  public void setValue(SubDeviceId subDeviceId, BigInteger value) throws GalroliaException {
    GalroliaJNI.Bridge_setValue__SWIG_5(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void setValue(SubDeviceId subDeviceId, long value) throws GalroliaException {
    GalroliaJNI.Bridge_setValue__SWIG_6(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void setValue(SubDeviceId subDeviceId, float value) throws GalroliaException {
    GalroliaJNI.Bridge_setValue__SWIG_7(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void setValue(SubDeviceId subDeviceId, double value) throws GalroliaException {
    GalroliaJNI.Bridge_setValue__SWIG_8(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  /**
   * getValue falls back to this getter for STRING and for every parameter type it does not list.
   */
  public String getStringValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getStringValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  /**
   * Returns a Java char, which is unsigned 16-bit. getValue routes INT8 parameters here.
   */
  public char getCharValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getCharValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  /**
   * getValue routes both UINT8 and INT16 parameters here.
   */
  public short getShortValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getShortValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public int getIntValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getIntValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  /**
   * Returns BigInteger so a 64-bit unsigned value above 9223372036854775807 stays positive.
   * getValue uses it for UINT64.
   */
  public BigInteger getUnsignedLongValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getUnsignedLongValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  /**
   * getValue routes both UINT32 and INT64 parameters here.
   */
  public long getLongValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getLongValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public float getFloatValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getFloatValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public double getDoubleValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getDoubleValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  /**
   * Unlike every other object-returning method here, the result is built through
   * StatusParam.createProxy with false as the ownership argument, where the others pass true.
   */
  public StatusParam getValue(StatusParam status) throws GalroliaException {
    return StatusParam.createProxy(GalroliaJNI.Bridge_getValue(swigCPtr, this, StatusParam.getCPtr(status), status), false);
  }

  /**
   * The checkValue overloads mirror setValue one for one, with the same compile-time choice of
   * overload by argument type.
   */
  public void checkValue(SubDeviceId subDeviceId) throws GalroliaException {
    GalroliaJNI.Bridge_checkValue__SWIG_0(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public void checkValue(SubDeviceId subDeviceId, String value) throws GalroliaException {
    GalroliaJNI.Bridge_checkValue__SWIG_1(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void checkValue(SubDeviceId subDeviceId, char value) throws GalroliaException {
    GalroliaJNI.Bridge_checkValue__SWIG_2(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void checkValue(SubDeviceId subDeviceId, short value) throws GalroliaException {
    GalroliaJNI.Bridge_checkValue__SWIG_3(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void checkValue(SubDeviceId subDeviceId, int value) throws GalroliaException {
    GalroliaJNI.Bridge_checkValue__SWIG_4(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void checkValue(SubDeviceId subDeviceId, BigInteger value) throws GalroliaException {
    GalroliaJNI.Bridge_checkValue__SWIG_5(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void checkValue(SubDeviceId subDeviceId, long value) throws GalroliaException {
    GalroliaJNI.Bridge_checkValue__SWIG_6(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void checkValue(SubDeviceId subDeviceId, float value) throws GalroliaException {
    GalroliaJNI.Bridge_checkValue__SWIG_7(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  public void checkValue(SubDeviceId subDeviceId, double value) throws GalroliaException {
    GalroliaJNI.Bridge_checkValue__SWIG_8(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId, value);
  }

  /**
   * Declares no GalroliaException and always returns a fresh owning SubDeviceIdVector for the
   * given file path.
   */
  public SubDeviceIdVector getModifiedSubDevices(String filePath) {
    return new SubDeviceIdVector(GalroliaJNI.Bridge_getModifiedSubDevices(swigCPtr, this, filePath), true);
  }

  public boolean isAccessibleInSequence(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_isAccessibleInSequence(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  /**
   * Only forwards the flag. No Java state records it, and this class has no matching getter.
   */
  public void setClampMode(boolean clamp) {
    GalroliaJNI.Bridge_setClampMode(swigCPtr, this, clamp);
  }

  /**
   * The four has* queries report, per SubDeviceId, whether the corresponding getter below has
   * something to return.
   */
  public boolean hasMaxValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_hasMaxValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public boolean hasMinValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_hasMinValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public boolean hasStepValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_hasStepValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public boolean hasListValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_hasListValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public boolean isReadOnly(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_isReadOnly(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  /**
   * The max, min and step getters return double for every parameter type, as native code supplies
   * it.
   */
  public double getMaxValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getMaxValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public double getMinValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getMinValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  public double getStepValue(SubDeviceId subDeviceId) throws GalroliaException {
    return GalroliaJNI.Bridge_getStepValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId);
  }

  /**
   * Returns a new owning StringVector on each call; pairs with hasListValue above.
   */
  public StringVector getListValue(SubDeviceId subDeviceId) throws GalroliaException {
    return new StringVector(GalroliaJNI.Bridge_getListValue(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId), true);
  }

  public StringStringMap getKeyValueMap(SubDeviceId subDeviceId) throws GalroliaException {
    return new StringStringMap(GalroliaJNI.Bridge_getKeyValueMap(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId), true);
  }

  /**
   * Converts the native integer code to an EParamType through swigToEnum. getValue depends on this
   * result to choose its typed getter.
   */
  public EParamType getParamType(SubDeviceId subDeviceId) throws GalroliaException {
    return EParamType.swigToEnum(GalroliaJNI.Bridge_getParamType(swigCPtr, this, SubDeviceId.getCPtr(subDeviceId), subDeviceId));
  }

  /**
   * Both XML savers pass the vector by address and leave ownership with the caller's proxy.
   */
  public void saveStatusListToXML(String filePath, StatusVector statusList) throws GalroliaException {
    GalroliaJNI.Bridge_saveStatusListToXML(swigCPtr, this, filePath, StatusVector.getCPtr(statusList), statusList);
  }

  public void saveDimensionListToXML(String filePath, DimensionVector dimensions) throws GalroliaException {
    GalroliaJNI.Bridge_saveDimensionListToXML(swigCPtr, this, filePath, DimensionVector.getCPtr(dimensions), dimensions);
  }

  /**
   * Three overloads return a Status, null when the native address is 0, for all sub-devices, one
   * sub-device or a list of them. The three taking a CurrentStatusAction return nothing and
   * instead pass the callback proxy to native code.
   */
  public Status getCurrentStatus() throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_getCurrentStatus__SWIG_0(swigCPtr, this);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status getCurrentStatus(SubDeviceId subDevice) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_getCurrentStatus__SWIG_1(swigCPtr, this, SubDeviceId.getCPtr(subDevice), subDevice);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  public Status getCurrentStatus(SubDeviceIdVector subDevices) throws GalroliaException {
    long cPtr = GalroliaJNI.Bridge_getCurrentStatus__SWIG_2(swigCPtr, this, SubDeviceIdVector.getCPtr(subDevices), subDevices);
    return (cPtr == 0) ? null : new Status(cPtr, true);
  }

  /**
   * The callback is passed by address. This class keeps no reference to it after the call returns.
   */
  public void getCurrentStatus(CurrentStatusAction callback) throws GalroliaException {
    GalroliaJNI.Bridge_getCurrentStatus__SWIG_3(swigCPtr, this, CurrentStatusAction.getCPtr(callback), callback);
  }

  public void getCurrentStatus(SubDeviceId subDevice, CurrentStatusAction callback) throws GalroliaException {
    GalroliaJNI.Bridge_getCurrentStatus__SWIG_4(swigCPtr, this, SubDeviceId.getCPtr(subDevice), subDevice, CurrentStatusAction.getCPtr(callback), callback);
  }

  public void getCurrentStatus(SubDeviceIdVector subDevices, CurrentStatusAction callback) throws GalroliaException {
    GalroliaJNI.Bridge_getCurrentStatus__SWIG_5(swigCPtr, this, SubDeviceIdVector.getCPtr(subDevices), subDevices, CurrentStatusAction.getCPtr(callback), callback);
  }

  /**
   * Only this overload passes sendEvent; the one-argument form below reaches a separate native
   * entry that decides it natively.
   */
  public void setCurrentStatus(Status status, boolean sendEvent) throws GalroliaException {
    GalroliaJNI.Bridge_setCurrentStatus__SWIG_0(swigCPtr, this, Status.getCPtr(status), status, sendEvent);
  }

  public void setCurrentStatus(Status status) throws GalroliaException {
    GalroliaJNI.Bridge_setCurrentStatus__SWIG_1(swigCPtr, this, Status.getCPtr(status), status);
  }

  /**
   * Declares no GalroliaException and always wraps the result in a new owning StatusVector.
   */
  public StatusVector getStatusList(DimensionVector dims) {
    return new StatusVector(GalroliaJNI.Bridge_getStatusList(swigCPtr, this, DimensionVector.getCPtr(dims), dims), true);
  }

  /**
   * Image listeners can be added with or without an imagingParam. Removal has three forms:
   * listener with parameter, listener alone, or parameter alone with no listener.
   */
  public void addImageListener(ImageListener listener, String imagingParam) {
    GalroliaJNI.Bridge_addImageListener__SWIG_0(swigCPtr, this, ImageListener.getCPtr(listener), listener, imagingParam);
  }

  public void addImageListener(ImageListener listener) {
    GalroliaJNI.Bridge_addImageListener__SWIG_1(swigCPtr, this, ImageListener.getCPtr(listener), listener);
  }

  public void removeImageListener(ImageListener listener, String imagingParam) {
    GalroliaJNI.Bridge_removeImageListener__SWIG_0(swigCPtr, this, ImageListener.getCPtr(listener), listener, imagingParam);
  }

  public void removeImageListener(ImageListener listener) {
    GalroliaJNI.Bridge_removeImageListener__SWIG_1(swigCPtr, this, ImageListener.getCPtr(listener), listener);
  }

  public void removeImageListener(String imagingParam) {
    GalroliaJNI.Bridge_removeImageListener__SWIG_2(swigCPtr, this, imagingParam);
  }

  public void saveImages(String imageFile, ImageVector images) throws GalroliaException {
    GalroliaJNI.Bridge_saveImages(swigCPtr, this, imageFile, ImageVector.getCPtr(images), images);
  }

  /**
   * Returns a new owning ImageVector with no zero check. saveImages above takes the same vector
   * type.
   */
  public ImageVector loadImages(String imageFile) throws GalroliaException {
    return new ImageVector(GalroliaJNI.Bridge_loadImages(swigCPtr, this, imageFile), true);
  }

  /**
   * Declares no GalroliaException, unlike getFirmwareVersion below.
   */
  public String getVersion() {
    return GalroliaJNI.Bridge_getVersion(swigCPtr, this);
  }

  public String getFirmwareVersion() throws GalroliaException {
    return GalroliaJNI.Bridge_getFirmwareVersion(swigCPtr, this);
  }

  /**
   * Both enums cross as their integer swigValue(), so a null mode or level throws
   * NullPointerException before native code runs. The overloads drop the listener and then the
   * folder.
   */
  public void initLogger(ELogMode mode, ELogLevel level, String folder, LogListener listener) throws GalroliaException {
    GalroliaJNI.Bridge_initLogger__SWIG_0(swigCPtr, this, mode.swigValue(), level.swigValue(), folder, LogListener.getCPtr(listener), listener);
  }

  public void initLogger(ELogMode mode, ELogLevel level, String folder) throws GalroliaException {
    GalroliaJNI.Bridge_initLogger__SWIG_1(swigCPtr, this, mode.swigValue(), level.swigValue(), folder);
  }

  public void initLogger(ELogMode mode, ELogLevel level) throws GalroliaException {
    GalroliaJNI.Bridge_initLogger__SWIG_2(swigCPtr, this, mode.swigValue(), level.swigValue());
  }

  /**
   * The level crosses as its integer swigValue(); getLogLevel below maps the native integer back
   * through swigToEnum.
   */
  public void setLogLevel(ELogLevel level) {
    GalroliaJNI.Bridge_setLogLevel(swigCPtr, this, level.swigValue());
  }

  public void removeLogListener(LogListener listener) {
    GalroliaJNI.Bridge_removeLogListener(swigCPtr, this, LogListener.getCPtr(listener), listener);
  }

  public ELogLevel getLogLevel() {
    return ELogLevel.swigToEnum(GalroliaJNI.Bridge_getLogLevel(swigCPtr, this));
  }

  /**
   * A second logger set with the same shape as initLogger: the same enum conversion, the same null
   * behaviour, and the same three arities.
   */
  public void initGalroliaBoxLogger(ELogMode mode, ELogLevel level, String folder, LogListener listener) throws GalroliaException {
    GalroliaJNI.Bridge_initGalroliaBoxLogger__SWIG_0(swigCPtr, this, mode.swigValue(), level.swigValue(), folder, LogListener.getCPtr(listener), listener);
  }

  public void initGalroliaBoxLogger(ELogMode mode, ELogLevel level, String folder) throws GalroliaException {
    GalroliaJNI.Bridge_initGalroliaBoxLogger__SWIG_1(swigCPtr, this, mode.swigValue(), level.swigValue(), folder);
  }

  public void initGalroliaBoxLogger(ELogMode mode, ELogLevel level) throws GalroliaException {
    GalroliaJNI.Bridge_initGalroliaBoxLogger__SWIG_2(swigCPtr, this, mode.swigValue(), level.swigValue());
  }

  /**
   * Converts the level with swigValue(); getGalroliaBoxLogLevel below reverses it with swigToEnum.
   */
  public void setGalroliaBoxLogLevel(ELogLevel level) {
    GalroliaJNI.Bridge_setGalroliaBoxLogLevel(swigCPtr, this, level.swigValue());
  }

  public void removeGalroliaBoxLogListener(LogListener listener) {
    GalroliaJNI.Bridge_removeGalroliaBoxLogListener(swigCPtr, this, LogListener.getCPtr(listener), listener);
  }

  public ELogLevel getGalroliaBoxLogLevel() {
    return ELogLevel.swigToEnum(GalroliaJNI.Bridge_getGalroliaBoxLogLevel(swigCPtr, this));
  }

  /**
   * Forwards the directory string unchanged and declares no GalroliaException.
   */
  public void setLogDirectory(String dir) {
    GalroliaJNI.Bridge_setLogDirectory(swigCPtr, this, dir);
  }

  /**
   * The error listener is passed by address; removeErrorListener below takes the same proxy.
   */
  public void addErrorListener(ErrorListener listener) {
    GalroliaJNI.Bridge_addErrorListener(swigCPtr, this, ErrorListener.getCPtr(listener), listener);
  }

  public void removeErrorListener(ErrorListener listener) {
    GalroliaJNI.Bridge_removeErrorListener(swigCPtr, this, ErrorListener.getCPtr(listener), listener);
  }

  /**
   * Forwards only the file path; any failure surfaces as GalroliaException.
   */
  public void updateFirmware(String filePath) throws GalroliaException {
    GalroliaJNI.Bridge_updateFirmware(swigCPtr, this, filePath);
  }

  /**
   * Connect, disconnect and the connection query each return a boolean straight from native code
   * and may throw GalroliaException.
   */
  public boolean connectToGalroliaBox() throws GalroliaException {
    return GalroliaJNI.Bridge_connectToGalroliaBox(swigCPtr, this);
  }

  public boolean disconnectToGalroliaBox() throws GalroliaException {
    return GalroliaJNI.Bridge_disconnectToGalroliaBox(swigCPtr, this);
  }

  public boolean isConnectedToGalroliaBox() throws GalroliaException {
    return GalroliaJNI.Bridge_isConnectedToGalroliaBox(swigCPtr, this);
  }

  public void restartGalroliaBox() throws GalroliaException {
    GalroliaJNI.Bridge_restartGalroliaBox(swigCPtr, this);
  }

  /**
   * Returns a new owning UsbInfoVector with no zero check.
   */
  public UsbInfoVector getGalroliaBoxUsbView() throws GalroliaException {
    return new UsbInfoVector(GalroliaJNI.Bridge_getGalroliaBoxUsbView(swigCPtr, this), true);
  }

  /**
   * The double timestamp is forwarded unchanged to native code.
   */
  public void resetGalroliaBoxUsbView(double mcuSyncTimestamp) throws GalroliaException {
    GalroliaJNI.Bridge_resetGalroliaBoxUsbView(swigCPtr, this, mcuSyncTimestamp);
  }

  /**
   * Maps the native integer to an EBoxType constant through swigToEnum.
   */
  public EBoxType getGalroliaBoxType() throws GalroliaException {
    return EBoxType.swigToEnum(GalroliaJNI.Bridge_getGalroliaBoxType(swigCPtr, this));
  }

  /**
   * Returns the native boolean and may throw GalroliaException, whereas setLicensePath and the
   * expiration queries below declare no exception.
   */
  public boolean checkLicense() throws GalroliaException {
    return GalroliaJNI.Bridge_checkLicense(swigCPtr, this);
  }

  public void setLicensePath(String filePath) {
    GalroliaJNI.Bridge_setLicensePath(swigCPtr, this, filePath);
  }

  public boolean hasLicenseOption(String option) throws GalroliaException {
    return GalroliaJNI.Bridge_hasLicenseOption(swigCPtr, this, option);
  }

  public boolean hasLicenseExpirationDate() {
    return GalroliaJNI.Bridge_hasLicenseExpirationDate(swigCPtr, this);
  }

  /**
   * Returned as a Java long, exactly as native code provides it.
   */
  public long getLicenseDaysLeft() {
    return GalroliaJNI.Bridge_getLicenseDaysLeft(swigCPtr, this);
  }

  /**
   * Declares no GalroliaException and always returns a new owning SubDeviceId, with no zero check.
   */
  public SubDeviceId getRunSequenceSubDeviceId() {
    return new SubDeviceId(GalroliaJNI.Bridge_getRunSequenceSubDeviceId(swigCPtr, this), true);
  }

}
