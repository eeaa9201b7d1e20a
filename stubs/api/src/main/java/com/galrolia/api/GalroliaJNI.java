/*
 * Answers every native entry point of the JNI class in plain Java. Each static method takes the
 * handle p of the proxy's object, and handles h and h2 for object arguments, and forwards to
 * helpers imported from StandInHandles and StandInValues, or to StandInBridge, StandInSequencer
 * and StandInCamera for device, recipe and camera work. Struct getters and setters read and write
 * named properties through str, num, bool, put and child. Vector and map methods map onto list and
 * dictionary helpers. Constructors wrap a new Obj, Vec, Dict, Meta, Sid or parameter and return
 * its handle through own, and delete_ methods hand the handle to delete. Many calls throw through
 * unsupported or notSupported, and several return fixed values.
 */
package com.galrolia.api;

import static com.galrolia.api.StandInCamera.cam;
import static com.galrolia.api.StandInHandles.*;
import static com.galrolia.api.StandInValues.*;

import java.math.BigInteger;
import java.util.List;

import com.galrolia.api.StandInHandles.Dict;
import com.galrolia.api.StandInHandles.Obj;
import com.galrolia.api.StandInHandles.Vec;
import com.galrolia.api.StandInValues.Img;
import com.galrolia.api.StandInValues.Meta;
import com.galrolia.api.StandInValues.Param;
import com.galrolia.api.StandInValues.Sid;
import com.galrolia.api.StandInValues.StatusSt;
import com.galrolia.api.StandInValues.Val;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.nbo.ENBOType;

/**
 * Stand-in for the JNI class of the native device-control library (the microscope hardware
 * driver library behind this api): plain Java, no native code. The library and the hardware are
 * not available here, so every entry point the SWIG proxies call is answered by a small Java engine
 * (StandInHandles, StandInValues, StandInBridge, StandInSequencer, StandInCamera, StandInJson in
 * this package):
 * <ul>
 * <li>a handle table gives the proxies their "native" objects; plain structs keep their fields in
 * a map, containers are Java lists and sorted maps;</li>
 * <li>Bridge.loadConfigFile/readConfigFile read the device list from StandInDevices.json in the
 * configuration directory they are given. Devices marked simulated initialise and keep their values
 * in memory within min, max, step and value list; a simulated camera sends synthetic GRAY16 frames
 * to the ImageListeners. Other devices fail to initialise, so the program's emulation takes
 * over;</li>
 * <li>recipes run their Status steps in order on threads of their own (see StandInSequencer);</li>
 * <li>checkLicense and hasLicenseOption always refuse.</li>
 * </ul>
 * Entry points the program never reaches (XML, descriptions, recipes files, firmware, diagnostics,
 * the Camera calls other than its size and sequence start and stop, ...) throw "not supported".
 */
final class GalroliaJNI {

	private GalroliaJNI() {
	}

	static int AIN_get() { return 7; }
	static int AOUT_get() { return 3; }
	static void AbstractSubDevice_change_ownership(AbstractSubDevice self, long v, boolean v2) {}
	static void AbstractSubDevice_checkValue(long p, AbstractSubDevice self) {}
	/**
	 * With SWIG, director_connect links the native director to the Java object so native callbacks
	 * reach Java overrides. Here it is empty and nothing is linked.
	 */
	static void AbstractSubDevice_director_connect(AbstractSubDevice self, long v, boolean v2, boolean v3) {}
	static String AbstractSubDevice_getRecipeId(long p, AbstractSubDevice self) { return str(p, "RecipeId"); }
	static String AbstractSubDevice_getRecipeIdSwigExplicitAbstractSubDevice(long p, AbstractSubDevice self) { return str(p, "RecipeId"); }
	static long AbstractSubDevice_getSubDeviceId(long p, AbstractSubDevice self) { return own(((Sid) prop(p, "SubDeviceId")).copy()); }
	static long AbstractSubDevice_getSubDeviceIdSwigExplicitAbstractSubDevice(long p, AbstractSubDevice self) { return own(((Sid) prop(p, "SubDeviceId")).copy()); }
	static long AbstractSubDevice_getValue(long p, AbstractSubDevice self) { Object x = prop(p, "Value"); return own((x == null) ? new Vec() : x); }
	static void AbstractSubDevice_setValue(long p, AbstractSubDevice self, long h, UCharVector o) { put(p, "Value", copyVec(h)); }
	static void AbstractSystem_checkProperty(long p, AbstractSystem self, String v) { throw unsupported("AbstractSystem_checkProperty"); }
	static int AbstractSystem_getDeviceType(long p, AbstractSystem self) { return ((get(p) instanceof StandInCamera) ? EDeviceType.CAMERA : EDeviceType.GENERIC).swigValue(); }
	static String AbstractSystem_getLastError(long p, AbstractSystem self) { throw unsupported("AbstractSystem_getLastError"); }
	static String AbstractSystem_getMax(long p, AbstractSystem self, String v) { throw unsupported("AbstractSystem_getMax"); }
	static String AbstractSystem_getMin(long p, AbstractSystem self, String v) { throw unsupported("AbstractSystem_getMin"); }
	static long AbstractSystem_getModifiedProperties(long p, AbstractSystem self) { throw unsupported("AbstractSystem_getModifiedProperties"); }
	static long AbstractSystem_getProperties(long p, AbstractSystem self) { throw unsupported("AbstractSystem_getProperties"); }
	static String AbstractSystem_getProperty(long p, AbstractSystem self, String v) { throw unsupported("AbstractSystem_getProperty"); }
	static int AbstractSystem_getRealType(long p, AbstractSystem self) { return (get(p) instanceof StandInCamera) ? 1 : 0; }
	static String AbstractSystem_getStep(long p, AbstractSystem self, String v) { throw unsupported("AbstractSystem_getStep"); }
	static int AbstractSystem_getType(long p, AbstractSystem self, String v) { throw unsupported("AbstractSystem_getType"); }
	static long AbstractSystem_getValueList(long p, AbstractSystem self, String v) { throw unsupported("AbstractSystem_getValueList"); }
	static boolean AbstractSystem_isAccessibleInSequence(long p, AbstractSystem self, String v) { throw unsupported("AbstractSystem_isAccessibleInSequence"); }
	static boolean AbstractSystem_isReadOnly(long p, AbstractSystem self, String v) { throw unsupported("AbstractSystem_isReadOnly"); }
	static void AbstractSystem_setProperty(long p, AbstractSystem self, String v, String v2) { throw unsupported("AbstractSystem_setProperty"); }
	static long AdvancedConnectionConfig_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void AdvancedConnectionConfig_fromXML(long p, AdvancedConnectionConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("AdvancedConnectionConfig_fromXML"); }
	static short AdvancedConnectionConfig_getConnectionId(long p, AdvancedConnectionConfig self) { return num(p, "ConnectionId").shortValue(); }
	static int AdvancedConnectionConfig_getType(long p, AdvancedConnectionConfig self) { return num(p, "Type").intValue(); }
	static int AdvancedConnectionConfig_getTypeProvided(long p, AdvancedConnectionConfig self) { return num(p, "TypeProvided").intValue(); }
	static void AdvancedConnectionConfig_setConnectionId(long p, AdvancedConnectionConfig self, short v) { put(p, "ConnectionId", v); }
	static void AdvancedConnectionConfig_setTypeProvided(long p, AdvancedConnectionConfig self, int v) { put(p, "TypeProvided", v); }
	static void AdvancedConnectionConfig_toXML(long p, AdvancedConnectionConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("AdvancedConnectionConfig_toXML"); }
	static void Bridge_addAbstractSubDevice(long p, Bridge self, long h, AbstractSubDevice o) throws GalroliaException { StandInBridge.addAbstract(h, o); }
	static long Bridge_addBackgroundSequence__SWIG_0(long p, Bridge self, int v, String v2, String v3) throws GalroliaException { throw notSupported("Bridge_addBackgroundSequence__SWIG_0"); }
	static long Bridge_addBackgroundSequence__SWIG_1(long p, Bridge self, int v, String v2, long h, DimensionVector o) throws GalroliaException { throw notSupported("Bridge_addBackgroundSequence__SWIG_1"); }
	static long Bridge_addBackgroundSequence__SWIG_2(long p, Bridge self, int v, String v2, long h, StatusVector o) throws GalroliaException { return StandInSequencer.addBackground(v, v2, h); }
	static void Bridge_addErrorListener(long p, Bridge self, long h, ErrorListener o) { StandInBridge.ERROR_LISTENERS.add(o); }
	static void Bridge_addFunctionListener__SWIG_0(long p, Bridge self, long h, FunctionListener o) { StandInBridge.addFunctionListener(o, null, null); }
	static void Bridge_addFunctionListener__SWIG_1(long p, Bridge self, long h, FunctionListener o, String v) { StandInBridge.addFunctionListener(o, null, v); }
	static void Bridge_addFunctionListener__SWIG_2(long p, Bridge self, long h, FunctionListener o, long h2, SubDeviceId o2) { StandInBridge.addFunctionListener(o, copySid(h2), null); }
	static void Bridge_addFunctionListener__SWIG_3(long p, Bridge self, long h, FunctionListener o, long h2, SubDeviceId o2, int v) { throw unsupported("Bridge_addFunctionListener__SWIG_3"); }
	static void Bridge_addImageListener__SWIG_0(long p, Bridge self, long h, ImageListener o, String v) { StandInBridge.addImageListener(o, v); }
	static void Bridge_addImageListener__SWIG_1(long p, Bridge self, long h, ImageListener o) { throw unsupported("Bridge_addImageListener__SWIG_1"); }
	static void Bridge_addSequenceListener(long p, Bridge self, long h, SequenceListener o) { throw unsupported("Bridge_addSequenceListener"); }
	static boolean Bridge_checkLicense(long p, Bridge self) throws GalroliaException { return false; /* always refused: no key, setting or switch */ }
	static void Bridge_checkValue__SWIG_0(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { throw notSupported("Bridge_checkValue__SWIG_0"); }
	static void Bridge_checkValue__SWIG_1(long p, Bridge self, long h, SubDeviceId o, String v) throws GalroliaException { throw notSupported("Bridge_checkValue__SWIG_1"); }
	static void Bridge_checkValue__SWIG_2(long p, Bridge self, long h, SubDeviceId o, char v) throws GalroliaException { throw notSupported("Bridge_checkValue__SWIG_2"); }
	static void Bridge_checkValue__SWIG_3(long p, Bridge self, long h, SubDeviceId o, short v) throws GalroliaException { throw notSupported("Bridge_checkValue__SWIG_3"); }
	static void Bridge_checkValue__SWIG_4(long p, Bridge self, long h, SubDeviceId o, int v) throws GalroliaException { throw notSupported("Bridge_checkValue__SWIG_4"); }
	static void Bridge_checkValue__SWIG_5(long p, Bridge self, long h, SubDeviceId o, BigInteger v) throws GalroliaException { throw notSupported("Bridge_checkValue__SWIG_5"); }
	static void Bridge_checkValue__SWIG_6(long p, Bridge self, long h, SubDeviceId o, long v) throws GalroliaException { throw notSupported("Bridge_checkValue__SWIG_6"); }
	static void Bridge_checkValue__SWIG_7(long p, Bridge self, long h, SubDeviceId o, float v) throws GalroliaException { throw notSupported("Bridge_checkValue__SWIG_7"); }
	static void Bridge_checkValue__SWIG_8(long p, Bridge self, long h, SubDeviceId o, double v) throws GalroliaException { throw notSupported("Bridge_checkValue__SWIG_8"); }
	static void Bridge_close(long p, Bridge self) throws GalroliaException { StandInBridge.close(); }
	static boolean Bridge_closeDevice(long p, Bridge self, String v) { return StandInBridge.closeDevice(v); }
	static boolean Bridge_closeDevices__SWIG_0(long p, Bridge self) { throw unsupported("Bridge_closeDevices__SWIG_0"); }
	static boolean Bridge_closeDevices__SWIG_1(long p, Bridge self, long h, StringVector o) { throw unsupported("Bridge_closeDevices__SWIG_1"); }
	static boolean Bridge_connectToGalroliaBox(long p, Bridge self) throws GalroliaException { return true; }
	static void Bridge_continueSequence(long p, Bridge self, int v) throws GalroliaException { StandInSequencer.pause(v, false); }
	static void Bridge_createTimeDevice__SWIG_0(long p, Bridge self, int v, String v2, String v3) throws GalroliaException { StandInBridge.createTimer(v); }
	static void Bridge_createTimeDevice__SWIG_1(long p, Bridge self, int v, String v2) throws GalroliaException { StandInBridge.createTimer(v); }
	static void Bridge_createTimeDevice__SWIG_2(long p, Bridge self, int v) throws GalroliaException { StandInBridge.createTimer(v); }
	static boolean Bridge_disconnectToGalroliaBox(long p, Bridge self) throws GalroliaException { return true; }
	static long Bridge_getCallConditionSubDeviceIdList(long p, Bridge self, long h, SubDeviceId o, String v) throws GalroliaException { return own(new Vec()); }
	static long Bridge_getCamera(long p, Bridge self, String v) throws GalroliaException { return own(StandInBridge.camera(v)); }
	static char Bridge_getCharValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return (char) lng(StandInBridge.need(h)); }
	static long Bridge_getCurrentStatus__SWIG_0(long p, Bridge self) throws GalroliaException { throw notSupported("Bridge_getCurrentStatus__SWIG_0"); }
	static long Bridge_getCurrentStatus__SWIG_1(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { throw notSupported("Bridge_getCurrentStatus__SWIG_1"); }
	static long Bridge_getCurrentStatus__SWIG_2(long p, Bridge self, long h, SubDeviceIdVector o) throws GalroliaException { return own(StandInBridge.currentStatus(vec(h).snapshot())); }
	static void Bridge_getCurrentStatus__SWIG_3(long p, Bridge self, long h, CurrentStatusAction o) throws GalroliaException { throw notSupported("Bridge_getCurrentStatus__SWIG_3"); }
	static void Bridge_getCurrentStatus__SWIG_4(long p, Bridge self, long h, SubDeviceId o, long h2, CurrentStatusAction o2) throws GalroliaException { throw notSupported("Bridge_getCurrentStatus__SWIG_4"); }
	static void Bridge_getCurrentStatus__SWIG_5(long p, Bridge self, long h, SubDeviceIdVector o, long h2, CurrentStatusAction o2) throws GalroliaException { throw notSupported("Bridge_getCurrentStatus__SWIG_5"); }
	static long Bridge_getCustomDriverAvailableDevices(long p, Bridge self, String v) throws GalroliaException { return own(new Vec()); }
	static long Bridge_getDeviceDescriptionList(long p, Bridge self) throws GalroliaException { return own(new Vec()); }
	static double Bridge_getDoubleValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return dbl(StandInBridge.need(h)); }
	static String Bridge_getFirmwareVersion(long p, Bridge self) throws GalroliaException { return "stand-in"; }
	static float Bridge_getFloatValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return (float) dbl(StandInBridge.need(h)); }
	static int Bridge_getGalroliaBoxLogLevel(long p, Bridge self) { return StandInBridge.boxLogLevel(null); }
	static int Bridge_getGalroliaBoxType(long p, Bridge self) throws GalroliaException { return EBoxType.UNKNOWN.swigValue(); }
	static long Bridge_getGalroliaBoxUsbView(long p, Bridge self) throws GalroliaException { return own(new Vec()); }
	static long Bridge_getHardwareCrop(long p, Bridge self, String v) throws GalroliaException { return own(StandInBridge.getHardwareCrop(v)); }
	static long Bridge_getInitializedDevices(long p, Bridge self) { return own(StandInBridge.initialisedDevices()); }
	static long Bridge_getInitializedSubDeviceIds(long p, Bridge self) { return own(StandInBridge.initialisedSubDevices()); }
	static int Bridge_getIntValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return (int) lng(StandInBridge.need(h)); }
	static long Bridge_getKeyValueMap(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return own(StandInBridge.keyValueMap(h)); }
	static long Bridge_getLicenseDaysLeft(long p, Bridge self) { return 0; }
	static long Bridge_getListValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { throw notSupported("Bridge_getListValue"); }
	static long Bridge_getLoadedDevices(long p, Bridge self) { return own(StandInBridge.loadedDevices()); }
	static int Bridge_getLogLevel(long p, Bridge self) { return StandInBridge.logLevel(null); }
	static long Bridge_getLongValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return lng(StandInBridge.need(h)); }
	static double Bridge_getMaxValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.max(h); }
	static double Bridge_getMinValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.min(h); }
	static long Bridge_getModifiedSubDevices(long p, Bridge self, String v) { return own(new Vec()); }
	static int Bridge_getParamType(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.paramType(h); }
	static long Bridge_getRunSequenceSubDeviceId(long p, Bridge self) { return own(StandInBridge.RUN_SEQUENCE.copy()); }
	static short Bridge_getShortValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return (short) lng(StandInBridge.need(h)); }
	static long Bridge_getStartTimerSubDeviceId(long p, Bridge self, int v) throws GalroliaException { return own(StandInBridge.timer(v, 0)); }
	static long Bridge_getStatusList(long p, Bridge self, long h, DimensionVector o) { return own(new Vec()); }
	static double Bridge_getStepValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.step(h); }
	static String Bridge_getStringValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.need(h).text(); }
	static BigInteger Bridge_getUnsignedLongValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return big(StandInBridge.need(h)); }
	static long Bridge_getValue(long p, Bridge self, long h, StatusParam o) throws GalroliaException { return StandInBridge.getValue(h); }
	static long Bridge_getValueConditionChildren(long p, Bridge self, long h, SubDeviceId o, String v) throws GalroliaException { return own(new Vec()); }
	static long Bridge_getValueConditionParents(long p, Bridge self, long h, SubDeviceId o, String v) throws GalroliaException { return own(new Vec()); }
	static long Bridge_getValueConditionSiblings(long p, Bridge self, long h, SubDeviceId o, String v) throws GalroliaException { return own(new Vec()); }
	static String Bridge_getVersion(long p, Bridge self) { return "Galrolia API (pure Java stand-in, no native library)"; }
	static long Bridge_getWaitTimerSubDeviceId(long p, Bridge self, int v) throws GalroliaException { return own(StandInBridge.timer(v, 1)); }
	static boolean Bridge_hasCheckFunction(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.hasCheck(h); }
	static boolean Bridge_hasGetFunction(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.hasGet(h); }
	static boolean Bridge_hasLicenseExpirationDate(long p, Bridge self) { return false; }
	static boolean Bridge_hasLicenseOption(long p, Bridge self, String v) throws GalroliaException { return false; /* always refused: no key, setting or switch */ }
	static boolean Bridge_hasListValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.hasList(h); }
	static boolean Bridge_hasMaxValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.hasMax(h); }
	static boolean Bridge_hasMinValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.hasMin(h); }
	static boolean Bridge_hasSetFunction(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.hasSet(h); }
	static boolean Bridge_hasStepValue(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.hasStep(h); }
	static void Bridge_initDevice(long p, Bridge self, String v) throws GalroliaException { StandInBridge.initDevice(v); }
	static void Bridge_initDevices__SWIG_0(long p, Bridge self) throws GalroliaException { throw notSupported("Bridge_initDevices__SWIG_0"); }
	static void Bridge_initDevices__SWIG_1(long p, Bridge self, long h, StringVector o) throws GalroliaException { throw notSupported("Bridge_initDevices__SWIG_1"); }
	static void Bridge_initGalroliaBoxLogger__SWIG_0(long p, Bridge self, int v, int v2, String v3, long h, LogListener o) throws GalroliaException { StandInBridge.boxLogLevel(v2); }
	static void Bridge_initGalroliaBoxLogger__SWIG_1(long p, Bridge self, int v, int v2, String v3) throws GalroliaException { StandInBridge.boxLogLevel(v2); }
	static void Bridge_initGalroliaBoxLogger__SWIG_2(long p, Bridge self, int v, int v2) throws GalroliaException { StandInBridge.boxLogLevel(v2); }
	static void Bridge_initLogger__SWIG_0(long p, Bridge self, int v, int v2, String v3, long h, LogListener o) throws GalroliaException { StandInBridge.logLevel(v2); }
	static void Bridge_initLogger__SWIG_1(long p, Bridge self, int v, int v2, String v3) throws GalroliaException { StandInBridge.logLevel(v2); }
	static void Bridge_initLogger__SWIG_2(long p, Bridge self, int v, int v2) throws GalroliaException { StandInBridge.logLevel(v2); }
	static boolean Bridge_isAccessibleInSequence(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { StandInBridge.known(h); return true; }
	static boolean Bridge_isConnectedToGalroliaBox(long p, Bridge self) throws GalroliaException { return true; }
	static boolean Bridge_isHardwareCropAvailable(long p, Bridge self, String v) throws GalroliaException { return StandInBridge.hardwareCrop(v); }
	static boolean Bridge_isReadOnly(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { return StandInBridge.readOnly(h); }
	static long Bridge_loadAndRunSequence__SWIG_0(long p, Bridge self, int v, String v2, long h, StatusVector o, long h2, Status o2, int v3, boolean v4) throws GalroliaException { return StandInSequencer.loadAndRun(v, v2, h, h2, v4); }
	static long Bridge_loadAndRunSequence__SWIG_1(long p, Bridge self, int v, String v2, long h, StatusVector o, long h2, Status o2, int v3) throws GalroliaException { return StandInSequencer.loadAndRun(v, v2, h, h2, false); }
	static long Bridge_loadAndRunSequence__SWIG_2(long p, Bridge self, int v, String v2, long h, StatusVector o, long h2, Status o2) throws GalroliaException { return StandInSequencer.loadAndRun(v, v2, h, h2, false); }
	static long Bridge_loadAndRunSequence__SWIG_3(long p, Bridge self, int v, String v2, long h, StatusVector o) throws GalroliaException { return StandInSequencer.loadAndRun(v, v2, h, 0, false); }
	static void Bridge_loadConfig(long p, Bridge self, long h, Config o) throws GalroliaException { throw notSupported("Bridge_loadConfig"); }
	static void Bridge_loadConfigFile__SWIG_0(long p, Bridge self, String v) throws GalroliaException { StandInBridge.loadConfigFile(v); }
	static void Bridge_loadConfigFile__SWIG_1(long p, Bridge self) throws GalroliaException { throw notSupported("Bridge_loadConfigFile__SWIG_1"); }
	static long Bridge_loadDeviceDescriptionList(long p, Bridge self, String v) throws GalroliaException { return own(new Vec()); }
	static long Bridge_loadDiagResults(long p, Bridge self, String v) { throw unsupported("Bridge_loadDiagResults"); }
	static long Bridge_loadDiagResultsList(long p, Bridge self, String v) { throw unsupported("Bridge_loadDiagResultsList"); }
	static long Bridge_loadImages(long p, Bridge self, String v) throws GalroliaException { throw notSupported("Bridge_loadImages"); }
	static long Bridge_loadSequence__SWIG_0(long p, Bridge self, int v, String v2, String v3, long h, Status o, int v4, long h2, SequenceHandler o2) throws GalroliaException { throw notSupported("Bridge_loadSequence__SWIG_0"); }
	static long Bridge_loadSequence__SWIG_1(long p, Bridge self, int v, String v2, String v3, long h, Status o, int v4) throws GalroliaException { throw notSupported("Bridge_loadSequence__SWIG_1"); }
	static long Bridge_loadSequence__SWIG_10(long p, Bridge self, int v, String v2, long h, StatusVector o, long h2, Status o2) throws GalroliaException { return StandInSequencer.load(v, v2, h, h2, null); }
	static long Bridge_loadSequence__SWIG_11(long p, Bridge self, int v, String v2, long h, StatusVector o) throws GalroliaException { return StandInSequencer.load(v, v2, h, 0, null); }
	static long Bridge_loadSequence__SWIG_2(long p, Bridge self, int v, String v2, String v3, long h, Status o) throws GalroliaException { throw notSupported("Bridge_loadSequence__SWIG_2"); }
	static long Bridge_loadSequence__SWIG_3(long p, Bridge self, int v, String v2, String v3) throws GalroliaException { throw notSupported("Bridge_loadSequence__SWIG_3"); }
	static long Bridge_loadSequence__SWIG_4(long p, Bridge self, int v, String v2, long h, DimensionVector o, long h2, Status o2, int v3, long h3, SequenceHandler o3) throws GalroliaException { throw notSupported("Bridge_loadSequence__SWIG_4"); }
	static long Bridge_loadSequence__SWIG_5(long p, Bridge self, int v, String v2, long h, DimensionVector o, long h2, Status o2, int v3) throws GalroliaException { throw notSupported("Bridge_loadSequence__SWIG_5"); }
	static long Bridge_loadSequence__SWIG_6(long p, Bridge self, int v, String v2, long h, DimensionVector o, long h2, Status o2) throws GalroliaException { throw notSupported("Bridge_loadSequence__SWIG_6"); }
	static long Bridge_loadSequence__SWIG_7(long p, Bridge self, int v, String v2, long h, DimensionVector o) throws GalroliaException { throw notSupported("Bridge_loadSequence__SWIG_7"); }
	static long Bridge_loadSequence__SWIG_8(long p, Bridge self, int v, String v2, long h, StatusVector o, long h2, Status o2, int v3, long h3, SequenceHandler o3) throws GalroliaException { return StandInSequencer.load(v, v2, h, h2, o3); }
	static long Bridge_loadSequence__SWIG_9(long p, Bridge self, int v, String v2, long h, StatusVector o, long h2, Status o2, int v3) throws GalroliaException { return StandInSequencer.load(v, v2, h, h2, null); }
	static void Bridge_modifySequence(long p, Bridge self, int v, long h, UIntVector o) throws GalroliaException { StandInSequencer.modify(v, h); }
	static void Bridge_pauseSequence(long p, Bridge self, int v) throws GalroliaException { StandInSequencer.pause(v, true); }
	static long Bridge_readConfigFile__SWIG_0(long p, Bridge self, String v) throws GalroliaException { return own(StandInBridge.readConfigFile(v)); }
	static long Bridge_readConfigFile__SWIG_1(long p, Bridge self) throws GalroliaException { throw notSupported("Bridge_readConfigFile__SWIG_1"); }
	static long Bridge_readRecipeFile__SWIG_0(long p, Bridge self, String v) throws GalroliaException { return own(new Vec()); }
	static long Bridge_readRecipeFile__SWIG_1(long p, Bridge self) throws GalroliaException { return own(new Vec()); }
	static void Bridge_removeAbstractSubDevice(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { StandInBridge.removeAbstract(h); }
	static void Bridge_removeBackgroundSequence(long p, Bridge self, int v) throws GalroliaException { StandInSequencer.removeBackground(v); }
	static void Bridge_removeErrorListener(long p, Bridge self, long h, ErrorListener o) { StandInBridge.ERROR_LISTENERS.remove(o); }
	static void Bridge_removeFunctionListener(long p, Bridge self, long h, FunctionListener o) { StandInBridge.removeFunctionListener(o); }
	static void Bridge_removeGalroliaBoxLogListener(long p, Bridge self, long h, LogListener o) {}
	static void Bridge_removeImageListener__SWIG_0(long p, Bridge self, long h, ImageListener o, String v) { throw unsupported("Bridge_removeImageListener__SWIG_0"); }
	static void Bridge_removeImageListener__SWIG_1(long p, Bridge self, long h, ImageListener o) { throw unsupported("Bridge_removeImageListener__SWIG_1"); }
	static void Bridge_removeImageListener__SWIG_2(long p, Bridge self, String v) { throw unsupported("Bridge_removeImageListener__SWIG_2"); }
	static void Bridge_removeLogListener(long p, Bridge self, long h, LogListener o) {}
	static void Bridge_removeSequence(long p, Bridge self, int v) throws GalroliaException { throw notSupported("Bridge_removeSequence"); }
	static void Bridge_removeSequenceListener(long p, Bridge self, long h, SequenceListener o) { throw unsupported("Bridge_removeSequenceListener"); }
	static void Bridge_resetGalroliaBoxUsbView(long p, Bridge self, double v) throws GalroliaException {}
	static void Bridge_restartGalroliaBox(long p, Bridge self) throws GalroliaException {}
	static long Bridge_runDeviceDiagnosis(long p, Bridge self, long h, DeviceDescription o, long h2, DriverConfig o2) throws GalroliaException { throw notSupported("Bridge_runDeviceDiagnosis"); }
	static void Bridge_runSequence__SWIG_0(long p, Bridge self, int v, boolean v2) throws GalroliaException { StandInSequencer.run(v, v2); }
	static void Bridge_runSequence__SWIG_1(long p, Bridge self, int v) throws GalroliaException { StandInSequencer.run(v, false); }
	static void Bridge_saveConfig(long p, Bridge self, String v, long h, Config o) throws GalroliaException { throw notSupported("Bridge_saveConfig"); }
	static void Bridge_saveCurrentConfig__SWIG_0(long p, Bridge self, String v) throws GalroliaException { throw notSupported("Bridge_saveCurrentConfig__SWIG_0"); }
	static void Bridge_saveCurrentConfig__SWIG_1(long p, Bridge self) throws GalroliaException { throw notSupported("Bridge_saveCurrentConfig__SWIG_1"); }
	static void Bridge_saveDeviceDescriptionList(long p, Bridge self, long h, DeviceDescriptionVector o, String v) throws GalroliaException { throw notSupported("Bridge_saveDeviceDescriptionList"); }
	static void Bridge_saveDiagResults(long p, Bridge self, long h, DiagResults o, String v) { throw unsupported("Bridge_saveDiagResults"); }
	static void Bridge_saveDiagResultsList(long p, Bridge self, long h, DiagResultsVector o, String v) { throw unsupported("Bridge_saveDiagResultsList"); }
	static void Bridge_saveDimensionListToXML(long p, Bridge self, String v, long h, DimensionVector o) throws GalroliaException { throw notSupported("Bridge_saveDimensionListToXML"); }
	static void Bridge_saveImages(long p, Bridge self, String v, long h, ImageVector o) throws GalroliaException { throw notSupported("Bridge_saveImages"); }
	static void Bridge_saveRecipes(long p, Bridge self, String v, long h, RecipeVector o) throws GalroliaException { throw notSupported("Bridge_saveRecipes"); }
	static void Bridge_saveStatusListToXML(long p, Bridge self, String v, long h, StatusVector o) throws GalroliaException { throw notSupported("Bridge_saveStatusListToXML"); }
	static void Bridge_setClampMode(long p, Bridge self, boolean v) { StandInBridge.setClampMode(v); }
	static void Bridge_setCurrentStatus__SWIG_0(long p, Bridge self, long h, Status o, boolean v) throws GalroliaException { throw notSupported("Bridge_setCurrentStatus__SWIG_0"); }
	static void Bridge_setCurrentStatus__SWIG_1(long p, Bridge self, long h, Status o) throws GalroliaException { throw notSupported("Bridge_setCurrentStatus__SWIG_1"); }
	static void Bridge_setGalroliaBoxLogLevel(long p, Bridge self, int v) { StandInBridge.boxLogLevel(v); }
	static void Bridge_setHardwareCrop(long p, Bridge self, String v, long h, RoiCropVector o) throws GalroliaException { StandInBridge.setHardwareCrop(v, h); }
	static void Bridge_setLibraryPaths(long p, Bridge self, long h, StringVector o) {}
	static void Bridge_setLicensePath(long p, Bridge self, String v) {}
	static void Bridge_setLogDirectory(long p, Bridge self, String v) {}
	static void Bridge_setLogLevel(long p, Bridge self, int v) { StandInBridge.logLevel(v); }
	static void Bridge_setValue__SWIG_0(long p, Bridge self, long h, SubDeviceId o) throws GalroliaException { StandInBridge.set(sid(h), null, List.of()); }
	static void Bridge_setValue__SWIG_1(long p, Bridge self, long h, SubDeviceId o, String v) throws GalroliaException { StandInBridge.set(sid(h), Val.of(v), List.of()); }
	static void Bridge_setValue__SWIG_2(long p, Bridge self, long h, SubDeviceId o, char v) throws GalroliaException { StandInBridge.set(sid(h), Val.of(v), List.of()); }
	static void Bridge_setValue__SWIG_3(long p, Bridge self, long h, SubDeviceId o, short v) throws GalroliaException { StandInBridge.set(sid(h), Val.of(v), List.of()); }
	static void Bridge_setValue__SWIG_4(long p, Bridge self, long h, SubDeviceId o, int v) throws GalroliaException { StandInBridge.set(sid(h), Val.of(v), List.of()); }
	static void Bridge_setValue__SWIG_5(long p, Bridge self, long h, SubDeviceId o, BigInteger v) throws GalroliaException { StandInBridge.set(sid(h), Val.of(v), List.of()); }
	static void Bridge_setValue__SWIG_6(long p, Bridge self, long h, SubDeviceId o, long v) throws GalroliaException { StandInBridge.set(sid(h), Val.of(v), List.of()); }
	static void Bridge_setValue__SWIG_7(long p, Bridge self, long h, SubDeviceId o, float v) throws GalroliaException { StandInBridge.set(sid(h), Val.of(v), List.of()); }
	static void Bridge_setValue__SWIG_8(long p, Bridge self, long h, SubDeviceId o, double v) throws GalroliaException { StandInBridge.set(sid(h), Val.of(v), List.of()); }
	static void Bridge_stopSequence(long p, Bridge self, int v) throws GalroliaException { StandInSequencer.stop(v); }
	static void Bridge_updateFirmware(long p, Bridge self, String v) throws GalroliaException { throw notSupported("Bridge_updateFirmware"); }
	static void Bridge_waitUntilSequenceFinished(long p, Bridge self, int v) throws GalroliaException { StandInSequencer.waitUntilFinished(v); }
	static long CameraDiagInfo_getEdgeTriggerStatus(long p, CameraDiagInfo self) { return own(child(p, "EdgeTriggerStatus", "Status")); }
	static long CameraDiagInfo_getInternalTriggerStatus(long p, CameraDiagInfo self) { return own(child(p, "InternalTriggerStatus", "Status")); }
	static long CameraDiagInfo_getLevelTriggerStatus(long p, CameraDiagInfo self) { return own(child(p, "LevelTriggerStatus", "Status")); }
	static double CameraDiagInfo_getPhysicalPixelSize(long p, CameraDiagInfo self) { return num(p, "PhysicalPixelSize").doubleValue(); }
	static long CameraDiagInfo_getSoftwareTriggerStatus(long p, CameraDiagInfo self) { return own(child(p, "SoftwareTriggerStatus", "Status")); }
	static boolean CameraDiagInfo_isEdgeTriggerAvailable(long p, CameraDiagInfo self) { return bool(p, "EdgeTriggerAvailable"); }
	static boolean CameraDiagInfo_isLevelTriggerAvailable(long p, CameraDiagInfo self) { return bool(p, "LevelTriggerAvailable"); }
	static boolean CameraDiagInfo_isSoftwareTriggerAvailable(long p, CameraDiagInfo self) { return bool(p, "SoftwareTriggerAvailable"); }
	static void CameraDiagInfo_setEdgeTriggerAvailable(long p, CameraDiagInfo self, boolean v) { put(p, "EdgeTriggerAvailable", v); }
	static void CameraDiagInfo_setEdgeTriggerStatus(long p, CameraDiagInfo self, long h, Status o) { put(p, "EdgeTriggerStatus", get(h)); }
	static void CameraDiagInfo_setInternalTriggerStatus(long p, CameraDiagInfo self, long h, Status o) { put(p, "InternalTriggerStatus", get(h)); }
	static void CameraDiagInfo_setLevelTriggerAvailable(long p, CameraDiagInfo self, boolean v) { put(p, "LevelTriggerAvailable", v); }
	static void CameraDiagInfo_setLevelTriggerStatus(long p, CameraDiagInfo self, long h, Status o) { put(p, "LevelTriggerStatus", get(h)); }
	static void CameraDiagInfo_setPhysicalPixelSize(long p, CameraDiagInfo self, double v) { put(p, "PhysicalPixelSize", v); }
	static void CameraDiagInfo_setSoftwareTriggerAvailable(long p, CameraDiagInfo self, boolean v) { put(p, "SoftwareTriggerAvailable", v); }
	static void CameraDiagInfo_setSoftwareTriggerStatus(long p, CameraDiagInfo self, long h, Status o) { put(p, "SoftwareTriggerStatus", get(h)); }
	static long Camera_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void Camera_checkSequenceStarted(long p, Camera self) throws GalroliaException { throw notSupported("Camera_checkSequenceStarted"); }
	static void Camera_clearBuffers(long p, Camera self) throws GalroliaException { throw notSupported("Camera_clearBuffers"); }
	static String Camera_getBinning(long p, Camera self) throws GalroliaException { throw notSupported("Camera_getBinning"); }
	static long Camera_getBytesPerPixel(long p, Camera self) throws GalroliaException { return cam(p).bytesPerPixel(); }
	static long Camera_getEdgeTriggerStatus(long p, Camera self) throws GalroliaException { throw notSupported("Camera_getEdgeTriggerStatus"); }
	static double Camera_getExposure(long p, Camera self) throws GalroliaException { throw notSupported("Camera_getExposure"); }
	static long Camera_getHardwareCrop(long p, Camera self) throws GalroliaException { throw notSupported("Camera_getHardwareCrop"); }
	static long Camera_getImageBitDepth(long p, Camera self) throws GalroliaException { throw notSupported("Camera_getImageBitDepth"); }
	static int Camera_getImageBufferSize(long p, Camera self) throws GalroliaException { throw notSupported("Camera_getImageBufferSize"); }
	static long Camera_getImageHeight(long p, Camera self) throws GalroliaException { return cam(p).height(); }
	static long Camera_getImageNumberPerTrigg(long p, Camera self) throws GalroliaException { return 1; }
	static long Camera_getImageWidth(long p, Camera self) throws GalroliaException { return cam(p).width(); }
	static long Camera_getInternalTriggerStatus(long p, Camera self) throws GalroliaException { throw notSupported("Camera_getInternalTriggerStatus"); }
	static long Camera_getLastImage__SWIG_0(long p, Camera self, long v, long v2) throws GalroliaException { throw notSupported("Camera_getLastImage__SWIG_0"); }
	static long Camera_getLastImage__SWIG_1(long p, Camera self, long v) throws GalroliaException { throw notSupported("Camera_getLastImage__SWIG_1"); }
	static long Camera_getLevelTriggerStatus(long p, Camera self) throws GalroliaException { throw notSupported("Camera_getLevelTriggerStatus"); }
	static long Camera_getMaxNumberOfChannel(long p, Camera self) throws GalroliaException { return 1; }
	static double Camera_getPhysicalPixelSize(long p, Camera self) throws GalroliaException { throw notSupported("Camera_getPhysicalPixelSize"); }
	static int Camera_getRemainingImageCount(long p, Camera self, long v) throws GalroliaException { throw notSupported("Camera_getRemainingImageCount"); }
	static long Camera_getSoftwareTriggerStatus(long p, Camera self) throws GalroliaException { throw notSupported("Camera_getSoftwareTriggerStatus"); }
	static boolean Camera_isEdgeTriggerAvailable(long p, Camera self) throws GalroliaException { throw notSupported("Camera_isEdgeTriggerAvailable"); }
	static boolean Camera_isHardwareCropAvailable(long p, Camera self) throws GalroliaException { throw notSupported("Camera_isHardwareCropAvailable"); }
	static boolean Camera_isLevelTriggerAvailable(long p, Camera self) throws GalroliaException { throw notSupported("Camera_isLevelTriggerAvailable"); }
	static boolean Camera_isSequenceRunning(long p, Camera self) throws GalroliaException { throw notSupported("Camera_isSequenceRunning"); }
	static boolean Camera_isSoftwareTriggerAvailable(long p, Camera self) throws GalroliaException { throw notSupported("Camera_isSoftwareTriggerAvailable"); }
	static long Camera_popNextImage(long p, Camera self, long v) throws GalroliaException { throw notSupported("Camera_popNextImage"); }
	static long Camera_popNextImageBlocking(long p, Camera self, long v) throws GalroliaException { throw notSupported("Camera_popNextImageBlocking"); }
	static void Camera_prepareSequenceAcquisition(long p, Camera self) throws GalroliaException { throw notSupported("Camera_prepareSequenceAcquisition"); }
	static void Camera_setBinning(long p, Camera self, String v) throws GalroliaException { throw notSupported("Camera_setBinning"); }
	static void Camera_setExposure(long p, Camera self, double v) throws GalroliaException { throw notSupported("Camera_setExposure"); }
	static void Camera_setHardwareCrop(long p, Camera self, long h, RoiCropVector o) throws GalroliaException { throw notSupported("Camera_setHardwareCrop"); }
	static long Camera_snapImage(long p, Camera self, long v) throws GalroliaException { throw notSupported("Camera_snapImage"); }
	static void Camera_softwareTriggerImage(long p, Camera self) throws GalroliaException { throw notSupported("Camera_softwareTriggerImage"); }
	static void Camera_startContinuousSequenceAcquisition(long p, Camera self) throws GalroliaException { throw notSupported("Camera_startContinuousSequenceAcquisition"); }
	static void Camera_startSequenceAcquisition(long p, Camera self, long v) throws GalroliaException { cam(p).start((int) v); }
	static void Camera_stopSequenceAcquisition(long p, Camera self) throws GalroliaException { cam(p).stop(); }
	static long ChildStatusParam_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static long ChildStatusParam_clone(long p, ChildStatusParam self) { return own(param(p).copy()); }
	static boolean ChildStatusParam_equals(long p, ChildStatusParam self, long h, StatusParam o) { return h != 0 && param(p).same(param(h)); }
	static double ChildStatusParam_getOperand(long p, ChildStatusParam self) { return param(p).operand; }
	static int ChildStatusParam_getOperation(long p, ChildStatusParam self) { return param(p).operation; }
	static long ChildStatusParam_getParent(long p, ChildStatusParam self) { return borrow(param(p).parent); }
	static int ChildStatusParam_getTag(long p, ChildStatusParam self) { return param(p).tag; }
	static void ChildStatusParam_setOperand(long p, ChildStatusParam self, double v) { param(p).operand = v; }
	static void ChildStatusParam_setOperation(long p, ChildStatusParam self, int v) { param(p).operation = v; }
	static void ChildStatusParam_setParent(long p, ChildStatusParam self, long h, ParentStatusParam o) { param(p).parent = (h == 0) ? null : param(h); }
	static void ChildStatusParam_setTag(long p, ChildStatusParam self, int v) { param(p).tag = v; }
	static void Config_addDeviceConfig(long p, Config self, long h, DeviceConfig o) { addTo(p, "DeviceList", get(h)); }
	static void Config_fromXML(long p, Config self, long h, XMLNode o) throws GalroliaException { throw notSupported("Config_fromXML"); }
	static String Config_getConfigPath(long p, Config self) { return str(p, "ConfigPath"); }
	static long Config_getDeviceList(long p, Config self) { return borrow(child(p, "DeviceList", "Vec")); }
	static long Config_getDriverList(long p, Config self) { return borrow(child(p, "DriverList", "Vec")); }
	static long Config_getLibraryPaths(long p, Config self) { return borrow(child(p, "LibraryPaths", "Vec")); }
	static void Config_setConfigPath(long p, Config self, String v) { put(p, "ConfigPath", v); }
	static void Config_setDeviceList(long p, Config self, long h, DeviceConfigVector o) { put(p, "DeviceList", get(h)); }
	static void Config_setLibraryPaths(long p, Config self, long h, StringVector o) { put(p, "LibraryPaths", get(h)); }
	static void Config_toXML(long p, Config self, long h, XMLNode o) throws GalroliaException { throw notSupported("Config_toXML"); }
	/**
	 * Reports the element count. A SWIG wrapper of std::vector returns the vector's capacity,
	 * which can exceed its size after reserve.
	 */
	static long ConnectionConfigVector_capacity(long p, ConnectionConfigVector self) { return size(p); }
	static void ConnectionConfigVector_doAdd__SWIG_0(long p, ConnectionConfigVector self, long h, ConnectionConfig o) { add(p, get(h)); }
	static void ConnectionConfigVector_doAdd__SWIG_1(long p, ConnectionConfigVector self, int v, long h, ConnectionConfig o) { add(p, v, get(h)); }
	static void ConnectionConfigVector_doClear(long p, ConnectionConfigVector self) { clear(p); }
	static long ConnectionConfigVector_doGet(long p, ConnectionConfigVector self, int v) { return own(at(p, v)); }
	static long ConnectionConfigVector_doRemove(long p, ConnectionConfigVector self, int v) { return own(remove(p, v)); }
	static void ConnectionConfigVector_doRemoveRange(long p, ConnectionConfigVector self, int v, int v2) { removeRange(p, v, v2); }
	static long ConnectionConfigVector_doSet(long p, ConnectionConfigVector self, int v, long h, ConnectionConfig o) { return own(set(p, v, get(h))); }
	static int ConnectionConfigVector_doSize(long p, ConnectionConfigVector self) { return size(p); }
	static boolean ConnectionConfigVector_empty(long p, ConnectionConfigVector self) { return size(p) == 0; }
	/**
	 * Does nothing in this stub, so capacity never grows past size. On std::vector, reserve
	 * allocates room without changing the size.
	 */
	static void ConnectionConfigVector_reserve(long p, ConnectionConfigVector self, long v) {}
	static long ConnectionConfig_castToAdvancedConnectionConfig(long p, ConnectionConfig self) { return castTo(p, "AdvancedConnectionConfig"); }
	static long ConnectionConfig_castToEthernetConnectionConfig(long p, ConnectionConfig self) { return castTo(p, "EthernetConnectionConfig"); }
	static long ConnectionConfig_castToUSBConnectionConfig(long p, ConnectionConfig self) { return castTo(p, "USBConnectionConfig"); }
	static void ConnectionConfig_fromXML(long p, ConnectionConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("ConnectionConfig_fromXML"); }
	static int ConnectionConfig_getRealType(long p, ConnectionConfig self) { return realType(p, "AdvancedConnectionConfig", "EthernetConnectionConfig", "USBConnectionConfig"); }
	static int ConnectionConfig_getTag(long p, ConnectionConfig self) { return num(p, "Tag").intValue(); }
	static int ConnectionConfig_getType(long p, ConnectionConfig self) { return num(p, "Type").intValue(); }
	static void ConnectionConfig_setTag(long p, ConnectionConfig self, int v) { put(p, "Tag", v); }
	static void ConnectionConfig_toXML(long p, ConnectionConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("ConnectionConfig_toXML"); }
	static long ConnectionDescriptionVector_capacity(long p, ConnectionDescriptionVector self) { return size(p); }
	static void ConnectionDescriptionVector_doAdd__SWIG_0(long p, ConnectionDescriptionVector self, long h, ConnectionDescription o) { add(p, get(h)); }
	static void ConnectionDescriptionVector_doAdd__SWIG_1(long p, ConnectionDescriptionVector self, int v, long h, ConnectionDescription o) { add(p, v, get(h)); }
	static void ConnectionDescriptionVector_doClear(long p, ConnectionDescriptionVector self) { clear(p); }
	static long ConnectionDescriptionVector_doGet(long p, ConnectionDescriptionVector self, int v) { return own(at(p, v)); }
	static long ConnectionDescriptionVector_doRemove(long p, ConnectionDescriptionVector self, int v) { return own(remove(p, v)); }
	static void ConnectionDescriptionVector_doRemoveRange(long p, ConnectionDescriptionVector self, int v, int v2) { removeRange(p, v, v2); }
	static long ConnectionDescriptionVector_doSet(long p, ConnectionDescriptionVector self, int v, long h, ConnectionDescription o) { return own(set(p, v, get(h))); }
	static int ConnectionDescriptionVector_doSize(long p, ConnectionDescriptionVector self) { return size(p); }
	static boolean ConnectionDescriptionVector_empty(long p, ConnectionDescriptionVector self) { return size(p) == 0; }
	static void ConnectionDescriptionVector_reserve(long p, ConnectionDescriptionVector self, long v) {}
	static String ConnectionDescription_getDescription(long p, ConnectionDescription self) { return str(p, "Description"); }
	static int ConnectionDescription_getTag(long p, ConnectionDescription self) { return num(p, "Tag").intValue(); }
	static int ConnectionDescription_getType(long p, ConnectionDescription self) { return num(p, "Type").intValue(); }
	static void ConnectionDescription_setDescription(long p, ConnectionDescription self, String v) { put(p, "Description", v); }
	static void ConnectionDescription_setTag(long p, ConnectionDescription self, int v) { put(p, "Tag", v); }
	static void ConnectionDescription_setType(long p, ConnectionDescription self, int v) { put(p, "Type", v); }
	static long Constraint_cloneConstraint(long p, Constraint self) { throw unsupported("Constraint_cloneConstraint"); }
	static long Constraint_getKeyList(long p, Constraint self) throws GalroliaException { return own(child(p, "KeyList", "Vec")); }
	static int Constraint_getKeyType(long p, Constraint self) throws GalroliaException { return num(p, "KeyType").intValue(); }
	static double Constraint_getMax(long p, Constraint self) throws GalroliaException { return num(p, "Max").doubleValue(); }
	static double Constraint_getMin(long p, Constraint self) throws GalroliaException { return num(p, "Min").doubleValue(); }
	static double Constraint_getStep(long p, Constraint self) throws GalroliaException { return num(p, "Step").doubleValue(); }
	static long Constraint_getSubConstraint(long p, Constraint self, String v) throws GalroliaException { throw notSupported("Constraint_getSubConstraint"); }
	static int Constraint_getType(long p, Constraint self) throws GalroliaException { return num(p, "Type").intValue(); }
	static String Constraint_getValue(long p, Constraint self, String v) throws GalroliaException { throw notSupported("Constraint_getValue"); }
	static long Constraint_getValueList(long p, Constraint self) throws GalroliaException { return own(child(p, "ValueList", "Vec")); }
	static boolean Constraint_hasKeyList(long p, Constraint self) throws GalroliaException { return has(p, "KeyList"); }
	static boolean Constraint_hasMax(long p, Constraint self) throws GalroliaException { return has(p, "Max"); }
	static boolean Constraint_hasMin(long p, Constraint self) throws GalroliaException { return has(p, "Min"); }
	static boolean Constraint_hasStep(long p, Constraint self) throws GalroliaException { return has(p, "Step"); }
	static boolean Constraint_hasSubConstraint(long p, Constraint self, String v) throws GalroliaException { throw notSupported("Constraint_hasSubConstraint"); }
	static boolean Constraint_hasValueList(long p, Constraint self) throws GalroliaException { return has(p, "ValueList"); }
	static boolean Constraint_isReadOnly(long p, Constraint self) throws GalroliaException { return bool(p, "ReadOnly"); }
	static void CurrentStatusAction_change_ownership(CurrentStatusAction self, long v, boolean v2) {}
	static void CurrentStatusAction_director_connect(CurrentStatusAction self, long v, boolean v2, boolean v3) {}
	static void CurrentStatusAction_onUpdateSucceded(long p, CurrentStatusAction self, long h, Status o) {}
	static long CustomDriverConfig_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static String CustomDriverConfig_getDriverName(long p, CustomDriverConfig self) { return str(p, "DriverName"); }
	static int CustomDriverConfig_getDriverType(long p, CustomDriverConfig self) { return EDriverType.CUSTOM_DRIVER.swigValue(); }
	static String CustomDriverConfig_getIdentifier(long p, CustomDriverConfig self) { return str(p, "Identifier"); }
	static long CustomDriverConfig_getIndex(long p, CustomDriverConfig self) { return num(p, "Index").longValue(); }
	static void CustomDriverConfig_setDriverName(long p, CustomDriverConfig self, String v) { put(p, "DriverName", v); }
	static void CustomDriverConfig_setIdentifier(long p, CustomDriverConfig self, String v) { put(p, "Identifier", v); }
	static void CustomDriverConfig_setIndex(long p, CustomDriverConfig self, long v) { put(p, "Index", v); }
	static long CustomDriverDescription_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static String CustomDriverDescription_getDriverName(long p, CustomDriverDescription self) { return str(p, "DriverName"); }
	static int CustomDriverDescription_getDriverType(long p, CustomDriverDescription self) { return EDriverType.CUSTOM_DRIVER.swigValue(); }
	static boolean CustomDriverDescription_isEqual(long p, CustomDriverDescription self, long h, DriverDescription o) { throw unsupported("CustomDriverDescription_isEqual"); }
	static void CustomDriverDescription_setDriverName(long p, CustomDriverDescription self, String v) { put(p, "DriverName", v); }
	static long DeviceConfigVector_capacity(long p, DeviceConfigVector self) { return size(p); }
	static void DeviceConfigVector_doAdd__SWIG_0(long p, DeviceConfigVector self, long h, DeviceConfig o) { add(p, get(h)); }
	static void DeviceConfigVector_doAdd__SWIG_1(long p, DeviceConfigVector self, int v, long h, DeviceConfig o) { add(p, v, get(h)); }
	static void DeviceConfigVector_doClear(long p, DeviceConfigVector self) { clear(p); }
	static long DeviceConfigVector_doGet(long p, DeviceConfigVector self, int v) { return own(at(p, v)); }
	static long DeviceConfigVector_doRemove(long p, DeviceConfigVector self, int v) { return own(remove(p, v)); }
	static void DeviceConfigVector_doRemoveRange(long p, DeviceConfigVector self, int v, int v2) { removeRange(p, v, v2); }
	static long DeviceConfigVector_doSet(long p, DeviceConfigVector self, int v, long h, DeviceConfig o) { return own(set(p, v, get(h))); }
	static int DeviceConfigVector_doSize(long p, DeviceConfigVector self) { return size(p); }
	static boolean DeviceConfigVector_empty(long p, DeviceConfigVector self) { return size(p) == 0; }
	static void DeviceConfigVector_reserve(long p, DeviceConfigVector self, long v) {}
	static void DeviceConfig_addSubDeviceGroupConfig(long p, DeviceConfig self, long h, SubDeviceGroupConfig o) { addTo(p, "SubDeviceGroupConfigList", get(h)); }
	static void DeviceConfig_fromXML(long p, DeviceConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("DeviceConfig_fromXML"); }
	static long DeviceConfig_getDriverConfig(long p, DeviceConfig self) { return borrow(child(p, "DriverConfig", "DriverConfig")); }
	static int DeviceConfig_getDriverType(long p, DeviceConfig self) { return num(p, "DriverType").intValue(); }
	static String DeviceConfig_getId(long p, DeviceConfig self) { return str(p, "Id"); }
	static String DeviceConfig_getMetaDeviceId(long p, DeviceConfig self) { return str(p, "MetaDeviceId"); }
	static int DeviceConfig_getNBOType(long p, DeviceConfig self) { return num(p, "NBOType").intValue(); }
	static long DeviceConfig_getSubDeviceGroupConfigList(long p, DeviceConfig self) { return borrow(child(p, "SubDeviceGroupConfigList", "Vec")); }
	static boolean DeviceConfig_hasNBOType(long p, DeviceConfig self) { return has(p, "NBOType"); }
	static void DeviceConfig_setDriverConfig(long p, DeviceConfig self, long h, DriverConfig o) { put(p, "DriverConfig", get(h)); }
	static void DeviceConfig_setDriverType(long p, DeviceConfig self, int v) { put(p, "DriverType", v); }
	static void DeviceConfig_setId(long p, DeviceConfig self, String v) { put(p, "Id", v); }
	static void DeviceConfig_setMetaDeviceId(long p, DeviceConfig self, String v) { put(p, "MetaDeviceId", v); }
	static void DeviceConfig_setNBOType(long p, DeviceConfig self, int v) { put(p, "NBOType", v); }
	static void DeviceConfig_setSubDeviceGroupConfigList(long p, DeviceConfig self, long h, SubDeviceGroupConfigVector o) { put(p, "SubDeviceGroupConfigList", get(h)); }
	static void DeviceConfig_toXML(long p, DeviceConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("DeviceConfig_toXML"); }
	static void DeviceConfig_unsetNBOType(long p, DeviceConfig self) { unset(p, "NBOType"); }
	static long DeviceDescriptionVector_capacity(long p, DeviceDescriptionVector self) { return size(p); }
	static void DeviceDescriptionVector_doAdd__SWIG_0(long p, DeviceDescriptionVector self, long h, DeviceDescription o) { add(p, get(h)); }
	static void DeviceDescriptionVector_doAdd__SWIG_1(long p, DeviceDescriptionVector self, int v, long h, DeviceDescription o) { add(p, v, get(h)); }
	static void DeviceDescriptionVector_doClear(long p, DeviceDescriptionVector self) { clear(p); }
	static long DeviceDescriptionVector_doGet(long p, DeviceDescriptionVector self, int v) { return own(at(p, v)); }
	static long DeviceDescriptionVector_doRemove(long p, DeviceDescriptionVector self, int v) { return own(remove(p, v)); }
	static void DeviceDescriptionVector_doRemoveRange(long p, DeviceDescriptionVector self, int v, int v2) { removeRange(p, v, v2); }
	static long DeviceDescriptionVector_doSet(long p, DeviceDescriptionVector self, int v, long h, DeviceDescription o) { return own(set(p, v, get(h))); }
	static int DeviceDescriptionVector_doSize(long p, DeviceDescriptionVector self) { return size(p); }
	static boolean DeviceDescriptionVector_empty(long p, DeviceDescriptionVector self) { return size(p) == 0; }
	static void DeviceDescriptionVector_reserve(long p, DeviceDescriptionVector self, long v) {}
	static void DeviceDescription_addParamsDescription(long p, DeviceDescription self, long h, ParamDescription o) { throw unsupported("DeviceDescription_addParamsDescription"); }
	static void DeviceDescription_addSubDeviceDescription(long p, DeviceDescription self, long h, SubDeviceDescription o) { throw unsupported("DeviceDescription_addSubDeviceDescription"); }
	static void DeviceDescription_addSubDeviceGroupDescription(long p, DeviceDescription self, long h, SubDeviceGroupDescription o) { throw unsupported("DeviceDescription_addSubDeviceGroupDescription"); }
	static String DeviceDescription_getAuthor(long p, DeviceDescription self) { return str(p, "Author"); }
	static String DeviceDescription_getBrand(long p, DeviceDescription self) { return str(p, "Brand"); }
	static String DeviceDescription_getChangeLog(long p, DeviceDescription self) { return str(p, "ChangeLog"); }
	static String DeviceDescription_getDescription(long p, DeviceDescription self) { return str(p, "Description"); }
	static long DeviceDescription_getDriverDescription(long p, DeviceDescription self) { return borrow(child(p, "DriverDescription", "DriverDescription")); }
	static int DeviceDescription_getDriverType(long p, DeviceDescription self) { return num(p, "DriverType").intValue(); }
	static String DeviceDescription_getFxmlContent(long p, DeviceDescription self) { return str(p, "FxmlContent"); }
	static String DeviceDescription_getModel(long p, DeviceDescription self) { return str(p, "Model"); }
	static int DeviceDescription_getNBOType(long p, DeviceDescription self) { return num(p, "NBOType").intValue(); }
	static long DeviceDescription_getParamsDescription(long p, DeviceDescription self, int v) { throw unsupported("DeviceDescription_getParamsDescription"); }
	static long DeviceDescription_getParamsDescriptionList(long p, DeviceDescription self) { return borrow(child(p, "ParamsDescriptionList", "Vec")); }
	static String DeviceDescription_getReleaseDate(long p, DeviceDescription self) { return str(p, "ReleaseDate"); }
	static long DeviceDescription_getSubDeviceDescription(long p, DeviceDescription self, int v) { throw unsupported("DeviceDescription_getSubDeviceDescription"); }
	static long DeviceDescription_getSubDeviceDescriptionList(long p, DeviceDescription self) { return own(child(p, "SubDeviceDescriptionList", "Vec")); }
	static long DeviceDescription_getSubDeviceGroupDescription(long p, DeviceDescription self, int v) { throw unsupported("DeviceDescription_getSubDeviceGroupDescription"); }
	static long DeviceDescription_getSubDeviceGroupDescriptionList(long p, DeviceDescription self) { return borrow(child(p, "SubDeviceGroupDescriptionList", "Vec")); }
	static String DeviceDescription_getVersion(long p, DeviceDescription self) { return str(p, "Version"); }
	static boolean DeviceDescription_isInitialized(long p, DeviceDescription self) { return bool(p, "Initialized"); }
	static void DeviceDescription_setAuthor(long p, DeviceDescription self, String v) { put(p, "Author", v); }
	static void DeviceDescription_setBrand(long p, DeviceDescription self, String v) { put(p, "Brand", v); }
	static void DeviceDescription_setChangeLog(long p, DeviceDescription self, String v) { put(p, "ChangeLog", v); }
	static void DeviceDescription_setDescription(long p, DeviceDescription self, String v) { put(p, "Description", v); }
	static void DeviceDescription_setDriverDescription(long p, DeviceDescription self, long h, DriverDescription o) { put(p, "DriverDescription", get(h)); }
	static void DeviceDescription_setFxmlContent(long p, DeviceDescription self, String v) { put(p, "FxmlContent", v); }
	static void DeviceDescription_setInitialized(long p, DeviceDescription self, boolean v) { put(p, "Initialized", v); }
	static void DeviceDescription_setModel(long p, DeviceDescription self, String v) { put(p, "Model", v); }
	static void DeviceDescription_setNBOType(long p, DeviceDescription self, int v) { put(p, "NBOType", v); }
	static void DeviceDescription_setParamDescriptionList(long p, DeviceDescription self, long h, ParamDescriptionVector o) { put(p, "ParamDescriptionList", get(h)); }
	static void DeviceDescription_setReleaseDate(long p, DeviceDescription self, String v) { put(p, "ReleaseDate", v); }
	static void DeviceDescription_setSubDeviceGroupDescriptionList(long p, DeviceDescription self, long h, SubDeviceGroupDescriptionVector o) { put(p, "SubDeviceGroupDescriptionList", get(h)); }
	static void DeviceDescription_setVersion(long p, DeviceDescription self, String v) { put(p, "Version", v); }
	static long DiagResultsVector_capacity(long p, DiagResultsVector self) { return size(p); }
	static void DiagResultsVector_doAdd__SWIG_0(long p, DiagResultsVector self, long h, DiagResults o) { add(p, get(h)); }
	static void DiagResultsVector_doAdd__SWIG_1(long p, DiagResultsVector self, int v, long h, DiagResults o) { add(p, v, get(h)); }
	static void DiagResultsVector_doClear(long p, DiagResultsVector self) { clear(p); }
	static long DiagResultsVector_doGet(long p, DiagResultsVector self, int v) { return own(at(p, v)); }
	static long DiagResultsVector_doRemove(long p, DiagResultsVector self, int v) { return own(remove(p, v)); }
	static void DiagResultsVector_doRemoveRange(long p, DiagResultsVector self, int v, int v2) { removeRange(p, v, v2); }
	static long DiagResultsVector_doSet(long p, DiagResultsVector self, int v, long h, DiagResults o) { return own(set(p, v, get(h))); }
	static int DiagResultsVector_doSize(long p, DiagResultsVector self) { return size(p); }
	static boolean DiagResultsVector_empty(long p, DiagResultsVector self) { return size(p) == 0; }
	static void DiagResultsVector_reserve(long p, DiagResultsVector self, long v) {}
	static long DimensionVector_capacity(long p, DimensionVector self) { return size(p); }
	static void DimensionVector_doAdd__SWIG_0(long p, DimensionVector self, long h, Dimension o) { add(p, get(h)); }
	static void DimensionVector_doAdd__SWIG_1(long p, DimensionVector self, int v, long h, Dimension o) { add(p, v, get(h)); }
	static void DimensionVector_doClear(long p, DimensionVector self) { clear(p); }
	static long DimensionVector_doGet(long p, DimensionVector self, int v) { return own(at(p, v)); }
	static long DimensionVector_doRemove(long p, DimensionVector self, int v) { return own(remove(p, v)); }
	static void DimensionVector_doRemoveRange(long p, DimensionVector self, int v, int v2) { removeRange(p, v, v2); }
	static long DimensionVector_doSet(long p, DimensionVector self, int v, long h, Dimension o) { return own(set(p, v, get(h))); }
	static int DimensionVector_doSize(long p, DimensionVector self) { return size(p); }
	static boolean DimensionVector_empty(long p, DimensionVector self) { return size(p) == 0; }
	static void DimensionVector_reserve(long p, DimensionVector self, long v) {}
	static long DriverConfig_castToCustomDriverConfig(long p, DriverConfig self) { return castTo(p, "CustomDriverConfig"); }
	static long DriverConfig_castToGalroliaBoxDriverConfig(long p, DriverConfig self) { return castTo(p, "GalroliaBoxDriverConfig"); }
	static long DriverConfig_castToMicroManagerDriverConfig(long p, DriverConfig self) { return castTo(p, "MicroManagerDriverConfig"); }
	static int DriverConfig_getDriverType(long p, DriverConfig self) { return EDriverType.NONE.swigValue(); }
	static int DriverConfig_getRealType(long p, DriverConfig self) { return realType(p, "GalroliaBoxDriverConfig", "CustomDriverConfig", "MicroManagerDriverConfig"); }
	static long DriverDescription_castToCustomDriverDescription(long p, DriverDescription self) { return castTo(p, "CustomDriverDescription"); }
	static long DriverDescription_castToExternalDriverDescription(long p, DriverDescription self) { return castTo(p, "ExternalDriverDescription"); }
	static long DriverDescription_castToGalroliaBoxDriverDescription(long p, DriverDescription self) { return castTo(p, "GalroliaBoxDriverDescription"); }
	static long DriverDescription_castToMicroManagerDriverDescription(long p, DriverDescription self) { return castTo(p, "MicroManagerDriverDescription"); }
	static int DriverDescription_getDriverType(long p, DriverDescription self) { return driverType(p); }
	static int DriverDescription_getRealType(long p, DriverDescription self) { return realType(p, "CustomDriverDescription", "MicroManagerDriverDescription", "ExternalDriverDescription", "GalroliaBoxDriverDescription"); }
	static boolean DriverDescription_isEqual(long p, DriverDescription self, long h, DriverDescription o) { throw unsupported("DriverDescription_isEqual"); }
	static int EConnectionTypeDesc_AIN_get() { return 64; }
	static int EConnectionTypeDesc_AOUT_GEN_get() { return 4096; }
	static int EConnectionTypeDesc_AOUT_get() { return 4; }
	static int EConnectionTypeDesc_ILDA_get() { return 2048; }
	static int EConnectionTypeDesc_NONE_get() { return 0; }
	static int EConnectionTypeDesc_PWM_get() { return 32; }
	static int EConnectionTypeDesc_RJ45_get() { return 128; }
	static int EConnectionTypeDesc_SERIAL_AND_USB_GENERIC_get() { return 771; }
	static int EConnectionTypeDesc_SERIAL_get() { return 259; }
	static int EConnectionTypeDesc_TTL_IN_GEN_get() { return 8192; }
	static int EConnectionTypeDesc_TTL_IN_get() { return 8; }
	static int EConnectionTypeDesc_TTL_OUT_GEN_get() { return 16384; }
	static int EConnectionTypeDesc_TTL_OUT_get() { return 16; }
	static int EConnectionTypeDesc_UART_get() { return 1; }
	static int EConnectionTypeDesc_USB_DEV_get() { return 2; }
	static int EConnectionTypeDesc_USB_DRIVER_MASK_get() { return 1792; }
	static int EConnectionTypeDesc_USB_GENERIC_get() { return 514; }
	static int EConnectionTypeDesc_USB_HID_get() { return 1026; }
	static int EConnectionTypeDesc_USB_SERIAL_get() { return 258; }
	static long ESubDeviceLabelVector_capacity(long p, ESubDeviceLabelVector self) { return size(p); }
	static void ESubDeviceLabelVector_doAdd__SWIG_0(long p, ESubDeviceLabelVector self, int v) { add(p, v); }
	static void ESubDeviceLabelVector_doAdd__SWIG_1(long p, ESubDeviceLabelVector self, int v, int v2) { add(p, v, v2); }
	static void ESubDeviceLabelVector_doClear(long p, ESubDeviceLabelVector self) { clear(p); }
	static int ESubDeviceLabelVector_doGet(long p, ESubDeviceLabelVector self, int v) { return (Integer) at(p, v); }
	static int ESubDeviceLabelVector_doRemove(long p, ESubDeviceLabelVector self, int v) { return (Integer) remove(p, v); }
	static void ESubDeviceLabelVector_doRemoveRange(long p, ESubDeviceLabelVector self, int v, int v2) { removeRange(p, v, v2); }
	static int ESubDeviceLabelVector_doSet(long p, ESubDeviceLabelVector self, int v, int v2) { return (Integer) set(p, v, v2); }
	static int ESubDeviceLabelVector_doSize(long p, ESubDeviceLabelVector self) { return size(p); }
	static boolean ESubDeviceLabelVector_empty(long p, ESubDeviceLabelVector self) { return size(p) == 0; }
	static void ESubDeviceLabelVector_reserve(long p, ESubDeviceLabelVector self, long v) {}
	static int ESubDeviceLabel_NONE_get() { return 0; }
	static void ErrorListener_change_ownership(ErrorListener self, long v, boolean v2) {}
	static void ErrorListener_director_connect(ErrorListener self, long v, boolean v2, boolean v3) {}
	static void ErrorListener_handleError(long p, ErrorListener self, short v, String v2) {}
	static long EthernetConnectionConfig_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void EthernetConnectionConfig_fromXML(long p, EthernetConnectionConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("EthernetConnectionConfig_fromXML"); }
	static short EthernetConnectionConfig_getAddressType(long p, EthernetConnectionConfig self) { return num(p, "AddressType").shortValue(); }
	static long EthernetConnectionConfig_getGateWAddress(long p, EthernetConnectionConfig self) { return num(p, "GateWAddress").longValue(); }
	static long EthernetConnectionConfig_getIpAddress(long p, EthernetConnectionConfig self) { return num(p, "IpAddress").longValue(); }
	static long EthernetConnectionConfig_getMask(long p, EthernetConnectionConfig self) { return num(p, "Mask").longValue(); }
	static int EthernetConnectionConfig_getPort(long p, EthernetConnectionConfig self) { return num(p, "Port").intValue(); }
	static short EthernetConnectionConfig_getServerClient(long p, EthernetConnectionConfig self) { return num(p, "ServerClient").shortValue(); }
	static int EthernetConnectionConfig_getType(long p, EthernetConnectionConfig self) { return num(p, "Type").intValue(); }
	static void EthernetConnectionConfig_setAddressType(long p, EthernetConnectionConfig self, short v) { put(p, "AddressType", v); }
	static void EthernetConnectionConfig_setGateWAddress(long p, EthernetConnectionConfig self, long v) { put(p, "GateWAddress", v); }
	static void EthernetConnectionConfig_setIpAddress(long p, EthernetConnectionConfig self, long v) { put(p, "IpAddress", v); }
	static void EthernetConnectionConfig_setMask(long p, EthernetConnectionConfig self, long v) { put(p, "Mask", v); }
	static void EthernetConnectionConfig_setPort(long p, EthernetConnectionConfig self, int v) { put(p, "Port", v); }
	static void EthernetConnectionConfig_setServerClient(long p, EthernetConnectionConfig self, short v) { put(p, "ServerClient", v); }
	static void EthernetConnectionConfig_toXML(long p, EthernetConnectionConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("EthernetConnectionConfig_toXML"); }
	static long ExternalDriverDescription_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static int ExternalDriverDescription_getDeviceType(long p, ExternalDriverDescription self) { return num(p, "DeviceType").intValue(); }
	static int ExternalDriverDescription_getDriverType(long p, ExternalDriverDescription self) { return driverType(p); }
	static int ExternalDriverDescription_getRealType(long p, ExternalDriverDescription self) { return realType(p, "CustomDriverDescription", "MicroManagerDriverDescription"); }
	static boolean ExternalDriverDescription_isEqual(long p, ExternalDriverDescription self, long h, DriverDescription o) { throw unsupported("ExternalDriverDescription_isEqual"); }
	static void ExternalDriverDescription_setDeviceType(long p, ExternalDriverDescription self, int v) { put(p, "DeviceType", v); }
	static long FunctionDescriptionVector_capacity(long p, FunctionDescriptionVector self) { return size(p); }
	static void FunctionDescriptionVector_doAdd__SWIG_0(long p, FunctionDescriptionVector self, long h, FunctionDescription o) { add(p, get(h)); }
	static void FunctionDescriptionVector_doAdd__SWIG_1(long p, FunctionDescriptionVector self, int v, long h, FunctionDescription o) { add(p, v, get(h)); }
	static void FunctionDescriptionVector_doClear(long p, FunctionDescriptionVector self) { clear(p); }
	static long FunctionDescriptionVector_doGet(long p, FunctionDescriptionVector self, int v) { return own(at(p, v)); }
	static long FunctionDescriptionVector_doRemove(long p, FunctionDescriptionVector self, int v) { return own(remove(p, v)); }
	static void FunctionDescriptionVector_doRemoveRange(long p, FunctionDescriptionVector self, int v, int v2) { removeRange(p, v, v2); }
	static long FunctionDescriptionVector_doSet(long p, FunctionDescriptionVector self, int v, long h, FunctionDescription o) { return own(set(p, v, get(h))); }
	static int FunctionDescriptionVector_doSize(long p, FunctionDescriptionVector self) { return size(p); }
	static boolean FunctionDescriptionVector_empty(long p, FunctionDescriptionVector self) { return size(p) == 0; }
	static void FunctionDescriptionVector_reserve(long p, FunctionDescriptionVector self, long v) {}
	static void FunctionDescription_addConnection(long p, FunctionDescription self, int v) { throw unsupported("FunctionDescription_addConnection"); }
	static void FunctionDescription_addInputParam(long p, FunctionDescription self, short v, int v2) { throw unsupported("FunctionDescription_addInputParam"); }
	static void FunctionDescription_addOutputParam(long p, FunctionDescription self, short v, int v2) { throw unsupported("FunctionDescription_addOutputParam"); }
	static long FunctionDescription_getConnections(long p, FunctionDescription self) { return borrow(child(p, "Connections", "Vec")); }
	static long FunctionDescription_getInputParams(long p, FunctionDescription self) { return borrow(child(p, "InputParams", "Dict")); }
	static String FunctionDescription_getName(long p, FunctionDescription self) { return str(p, "Name"); }
	static long FunctionDescription_getOutputParams(long p, FunctionDescription self) { return borrow(child(p, "OutputParams", "Dict")); }
	static int FunctionDescription_getType(long p, FunctionDescription self) { return num(p, "Type").intValue(); }
	static void FunctionDescription_setName(long p, FunctionDescription self, String v) { put(p, "Name", v); }
	static void FunctionDescription_setType(long p, FunctionDescription self, int v) { put(p, "Type", v); }
	static void FunctionListener_change_ownership(FunctionListener self, long v, boolean v2) {}
	static void FunctionListener_director_connect(FunctionListener self, long v, boolean v2, boolean v3) {}
	static void FunctionListener_functionExecuted(long p, FunctionListener self, long h, SubDeviceId o, int v) {}
	static long GalroliaBoxDriverConfig_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static int GalroliaBoxDriverConfig_getDriverType(long p, GalroliaBoxDriverConfig self) { return EDriverType.GALROLIA_BOX.swigValue(); }
	static long GalroliaBoxDriverDescription_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static int GalroliaBoxDriverDescription_getDriverType(long p, GalroliaBoxDriverDescription self) { return EDriverType.GALROLIA_BOX.swigValue(); }
	static String GalroliaException_what(long p, GalroliaException self) { return (String) get(p); }
	static int ILDA_get() { return 9; }
	static void ImageListener_change_ownership(ImageListener self, long v, boolean v2) {}
	static void ImageListener_director_connect(ImageListener self, long v, boolean v2, boolean v3) {}
	static void ImageListener_handleNewImage(long p, ImageListener self, long h, Image o) {}
	static long ImageVector_capacity(long p, ImageVector self) { return size(p); }
	static void ImageVector_doAdd__SWIG_0(long p, ImageVector self, long h, Image o) { add(p, get(h)); }
	static void ImageVector_doAdd__SWIG_1(long p, ImageVector self, int v, long h, Image o) { add(p, v, get(h)); }
	static void ImageVector_doClear(long p, ImageVector self) { clear(p); }
	static long ImageVector_doGet(long p, ImageVector self, int v) { return own(at(p, v)); }
	static long ImageVector_doRemove(long p, ImageVector self, int v) { return own(remove(p, v)); }
	static void ImageVector_doRemoveRange(long p, ImageVector self, int v, int v2) { removeRange(p, v, v2); }
	static long ImageVector_doSet(long p, ImageVector self, int v, long h, Image o) { return own(set(p, v, get(h))); }
	static int ImageVector_doSize(long p, ImageVector self) { return size(p); }
	static boolean ImageVector_empty(long p, ImageVector self) { return size(p) == 0; }
	static void ImageVector_reserve(long p, ImageVector self, long v) {}
	static long Image_getBitDepth(long p, Image self) throws GalroliaException { return img(p).bitDepth; }
	static long Image_getHeight(long p, Image self) throws GalroliaException { return img(p).height; }
	static Object Image_getImageData(long p, Image self) throws GalroliaException { return img(p).data; }
	static long Image_getMetadata(long p, Image self) throws GalroliaException { return borrow(img(p).metadata); }
	static long Image_getPixelSize(long p, Image self) throws GalroliaException { return img(p).bytesPerPixel; }
	static int Image_getPixelType(long p, Image self) throws GalroliaException { return img(p).pixelType; }
	static long Image_getWidth(long p, Image self) throws GalroliaException { return img(p).width; }
	static void LogListener_change_ownership(LogListener self, long v, boolean v2) {}
	static void LogListener_director_connect(LogListener self, long v, boolean v2, boolean v3) {}
	static void LogListener_logFunction(long p, LogListener self, String v, int v2) {}
	static void MetadataList_addBoolean(long p, MetadataList self, boolean v) { add(p, new Meta(v)); }
	static void MetadataList_addDouble(long p, MetadataList self, double v) { add(p, new Meta(v)); }
	static void MetadataList_addFloat(long p, MetadataList self, float v) { add(p, new Meta(v)); }
	static void MetadataList_addInstance(long p, MetadataList self, long h, Metadata o) { add(p, new Meta(meta(h))); }
	static void MetadataList_addInt(long p, MetadataList self, int v) { add(p, new Meta(v)); }
	static void MetadataList_addList(long p, MetadataList self, long h, MetadataList o) { add(p, new Meta(copyVec(h))); }
	static void MetadataList_addLong(long p, MetadataList self, long v) { add(p, new Meta(v)); }
	static void MetadataList_addMap(long p, MetadataList self, long h, MetadataMap o) { add(p, new Meta(copyDict(h))); }
	static void MetadataList_addShort(long p, MetadataList self, short v) { add(p, new Meta(v)); }
	static void MetadataList_addString(long p, MetadataList self, String v) { add(p, new Meta(v)); }
	static long MetadataList_capacity(long p, MetadataList self) { return size(p); }
	static void MetadataList_doAdd__SWIG_0(long p, MetadataList self, long h, Metadata o) { add(p, get(h)); }
	static void MetadataList_doAdd__SWIG_1(long p, MetadataList self, int v, long h, Metadata o) { add(p, v, get(h)); }
	static void MetadataList_doClear(long p, MetadataList self) { clear(p); }
	static long MetadataList_doGet(long p, MetadataList self, int v) { return own(at(p, v)); }
	static long MetadataList_doRemove(long p, MetadataList self, int v) { return own(remove(p, v)); }
	static void MetadataList_doRemoveRange(long p, MetadataList self, int v, int v2) { removeRange(p, v, v2); }
	static long MetadataList_doSet(long p, MetadataList self, int v, long h, Metadata o) { return own(set(p, v, get(h))); }
	static int MetadataList_doSize(long p, MetadataList self) { return size(p); }
	static boolean MetadataList_empty(long p, MetadataList self) { return size(p) == 0; }
	static void MetadataList_reserve(long p, MetadataList self, long v) {}
	static String MetadataMap_Iterator_getKey(long p, MetadataMap.Iterator self) { return (String) key(p); }
	static long MetadataMap_Iterator_getNextUnchecked(long p, MetadataMap.Iterator self) { return own(next(p)); }
	static long MetadataMap_Iterator_getValue(long p, MetadataMap.Iterator self) { return own(value(p)); }
	static boolean MetadataMap_Iterator_isNot(long p, MetadataMap.Iterator self, long h, MetadataMap.Iterator o) { return isNot(p, h); }
	static void MetadataMap_Iterator_setValue(long p, MetadataMap.Iterator self, long h, Metadata o) { setValue(p, get(h)); }
	static long MetadataMap_begin(long p, MetadataMap self) { return own(begin(p)); }
	static boolean MetadataMap_containsImpl(long p, MetadataMap self, String v) { return containsKey(p, v); }
	static void MetadataMap_doClear(long p, MetadataMap self) { clearDict(p); }
	static boolean MetadataMap_empty(long p, MetadataMap self) { return dictSize(p) == 0; }
	static long MetadataMap_end(long p, MetadataMap self) { return own(end(p)); }
	static long MetadataMap_find(long p, MetadataMap self, String v) { return own(find(p, v)); }
	static void MetadataMap_putBoolean(long p, MetadataMap self, String v, boolean v2) { putKey(p, v, new Meta(v2)); }
	static void MetadataMap_putDouble(long p, MetadataMap self, String v, double v2) { putKey(p, v, new Meta(v2)); }
	static void MetadataMap_putFloat(long p, MetadataMap self, String v, float v2) { putKey(p, v, new Meta(v2)); }
	static void MetadataMap_putInstance(long p, MetadataMap self, String v, long h, Metadata o) { putKey(p, v, new Meta(meta(h))); }
	static void MetadataMap_putInt(long p, MetadataMap self, String v, int v2) { putKey(p, v, new Meta(v2)); }
	static void MetadataMap_putList(long p, MetadataMap self, String v, long h, MetadataList o) { putKey(p, v, new Meta(copyVec(h))); }
	static void MetadataMap_putLong(long p, MetadataMap self, String v, long v2) { putKey(p, v, new Meta(v2)); }
	static void MetadataMap_putMap(long p, MetadataMap self, String v, long h, MetadataMap o) { putKey(p, v, new Meta(copyDict(h))); }
	static void MetadataMap_putShort(long p, MetadataMap self, String v, short v2) { putKey(p, v, new Meta(v2)); }
	static void MetadataMap_putString(long p, MetadataMap self, String v, String v2) { putKey(p, v, new Meta(v2)); }
	static void MetadataMap_putUnchecked(long p, MetadataMap self, String v, long h, Metadata o) { putKey(p, v, get(h)); }
	static void MetadataMap_removeUnchecked(long p, MetadataMap self, long h, MetadataMap.Iterator o) { removeAt(p, h); }
	static int MetadataMap_sizeImpl(long p, MetadataMap self) { return dictSize(p); }
	static Object Metadata_asInstance(long p, Metadata self) throws GalroliaException { return ((Meta) metaAs(p, Meta.class)).v; }
	static long Metadata_asList(long p, Metadata self) throws GalroliaException { return own(metaAs(p, Vec.class)); }
	static long Metadata_asMap(long p, Metadata self) throws GalroliaException { return own(metaAs(p, Dict.class)); }
	static void Metadata_change_ownership(Metadata self, long v, boolean v2) {}
	static void Metadata_copy(long p, Metadata self, long h, Metadata o) { meta(p).v = meta(h).v; }
	static void Metadata_director_connect(Metadata self, long v, boolean v2, boolean v3) {}
	static void Metadata_fromInstance(long p, Metadata self, long h, Metadata o) { meta(p).v = meta(h); }
	static void Metadata_fromList(long p, Metadata self, long h, MetadataList o) { meta(p).v = copyVec(h); }
	static void Metadata_fromMap(long p, Metadata self, long h, MetadataMap o) { meta(p).v = copyDict(h); }
	static void Metadata_fromString(long p, Metadata self, String v, long v2) throws GalroliaException { meta(p).v = metaParse(v); }
	static Object Metadata_get(long p, Metadata self) { return metaGet(p); }
	static long Metadata_index(long p, Metadata self) { return metaIndex(p); }
	static boolean Metadata_isInstance(long p, Metadata self) { return meta(p).v instanceof Meta; }
	static boolean Metadata_isList(long p, Metadata self) { return meta(p).v instanceof Vec; }
	static boolean Metadata_isMap(long p, Metadata self) { return meta(p).v instanceof Dict; }
	static String Metadata_serialize(long p, Metadata self) { return metaText(p); }
	static String Metadata_serializeSwigExplicitMetadata(long p, Metadata self) { return metaText(p); }
	static Object Metadata_swigOriginalObject(long p, Metadata self) { return self; }
	static String Metadata_toString(long p, Metadata self) { return metaText(p); }
	static String Metadata_toStringSwigExplicitMetadata(long p, Metadata self) { return metaText(p); }
	static long Metadata_type(long p, Metadata self) { return 0; }
	static long MicroManagerDriverConfig_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static String MicroManagerDriverConfig_getConfigFile(long p, MicroManagerDriverConfig self) { return str(p, "ConfigFile"); }
	static String MicroManagerDriverConfig_getDeviceName(long p, MicroManagerDriverConfig self) { return str(p, "DeviceName"); }
	static int MicroManagerDriverConfig_getDriverType(long p, MicroManagerDriverConfig self) { return EDriverType.MICRO_MANAGER.swigValue(); }
	static String MicroManagerDriverConfig_getModuleName(long p, MicroManagerDriverConfig self) { return str(p, "ModuleName"); }
	static String MicroManagerDriverConfig_getParentName(long p, MicroManagerDriverConfig self) { return str(p, "ParentName"); }
	static void MicroManagerDriverConfig_setConfigFile(long p, MicroManagerDriverConfig self, String v) { put(p, "ConfigFile", v); }
	static void MicroManagerDriverConfig_setDeviceName(long p, MicroManagerDriverConfig self, String v) { put(p, "DeviceName", v); }
	static void MicroManagerDriverConfig_setModuleName(long p, MicroManagerDriverConfig self, String v) { put(p, "ModuleName", v); }
	static void MicroManagerDriverConfig_setParentName(long p, MicroManagerDriverConfig self, String v) { put(p, "ParentName", v); }
	static long MicroManagerDriverDescription_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static String MicroManagerDriverDescription_getDeviceName(long p, MicroManagerDriverDescription self) { return str(p, "DeviceName"); }
	static int MicroManagerDriverDescription_getDriverType(long p, MicroManagerDriverDescription self) { return EDriverType.MICRO_MANAGER.swigValue(); }
	static String MicroManagerDriverDescription_getModuleName(long p, MicroManagerDriverDescription self) { return str(p, "ModuleName"); }
	static boolean MicroManagerDriverDescription_isEqual(long p, MicroManagerDriverDescription self, long h, DriverDescription o) { throw unsupported("MicroManagerDriverDescription_isEqual"); }
	static void MicroManagerDriverDescription_setDeviceName(long p, MicroManagerDriverDescription self, String v) { put(p, "DeviceName", v); }
	static void MicroManagerDriverDescription_setModuleName(long p, MicroManagerDriverDescription self, String v) { put(p, "ModuleName", v); }
	static long ModifiableStatusParamVector_capacity(long p, ModifiableStatusParamVector self) { return size(p); }
	static void ModifiableStatusParamVector_doAdd__SWIG_0(long p, ModifiableStatusParamVector self, long h, ModifiableStatusParam o) { add(p, get(h)); }
	static void ModifiableStatusParamVector_doAdd__SWIG_1(long p, ModifiableStatusParamVector self, int v, long h, ModifiableStatusParam o) { add(p, v, get(h)); }
	static void ModifiableStatusParamVector_doClear(long p, ModifiableStatusParamVector self) { clear(p); }
	static long ModifiableStatusParamVector_doGet(long p, ModifiableStatusParamVector self, int v) { return own(at(p, v)); }
	static long ModifiableStatusParamVector_doRemove(long p, ModifiableStatusParamVector self, int v) { return own(remove(p, v)); }
	static void ModifiableStatusParamVector_doRemoveRange(long p, ModifiableStatusParamVector self, int v, int v2) { removeRange(p, v, v2); }
	static long ModifiableStatusParamVector_doSet(long p, ModifiableStatusParamVector self, int v, long h, ModifiableStatusParam o) { return own(set(p, v, get(h))); }
	static int ModifiableStatusParamVector_doSize(long p, ModifiableStatusParamVector self) { return size(p); }
	static boolean ModifiableStatusParamVector_empty(long p, ModifiableStatusParamVector self) { return size(p) == 0; }
	static void ModifiableStatusParamVector_reserve(long p, ModifiableStatusParamVector self, long v) {}
	static long ModifiableStatusParam_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static long ModifiableStatusParam_clone(long p, ModifiableStatusParam self) { return own(param(p).copy()); }
	static boolean ModifiableStatusParam_equals(long p, ModifiableStatusParam self, long h, StatusParam o) { return h != 0 && param(p).same(param(h)); }
	static int NONE_get() { return 0; }
	static int PWM_get() { return 6; }
	static long ParamConfigVector_capacity(long p, ParamConfigVector self) { return size(p); }
	static void ParamConfigVector_doAdd__SWIG_0(long p, ParamConfigVector self, long h, ParamConfig o) { add(p, get(h)); }
	static void ParamConfigVector_doAdd__SWIG_1(long p, ParamConfigVector self, int v, long h, ParamConfig o) { add(p, v, get(h)); }
	static void ParamConfigVector_doClear(long p, ParamConfigVector self) { clear(p); }
	static long ParamConfigVector_doGet(long p, ParamConfigVector self, int v) { return own(at(p, v)); }
	static long ParamConfigVector_doRemove(long p, ParamConfigVector self, int v) { return own(remove(p, v)); }
	static void ParamConfigVector_doRemoveRange(long p, ParamConfigVector self, int v, int v2) { removeRange(p, v, v2); }
	static long ParamConfigVector_doSet(long p, ParamConfigVector self, int v, long h, ParamConfig o) { return own(set(p, v, get(h))); }
	static int ParamConfigVector_doSize(long p, ParamConfigVector self) { return size(p); }
	static boolean ParamConfigVector_empty(long p, ParamConfigVector self) { return size(p) == 0; }
	static void ParamConfigVector_reserve(long p, ParamConfigVector self, long v) {}
	static void ParamConfig_fromXML(long p, ParamConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("ParamConfig_fromXML"); }
	static String ParamConfig_getDefaultValue(long p, ParamConfig self) { return str(p, "DefaultValue"); }
	static String ParamConfig_getMax(long p, ParamConfig self) { return str(p, "Max"); }
	static String ParamConfig_getMin(long p, ParamConfig self) { return str(p, "Min"); }
	static String ParamConfig_getStep(long p, ParamConfig self) { return str(p, "Step"); }
	static int ParamConfig_getTag(long p, ParamConfig self) { return num(p, "Tag").intValue(); }
	static boolean ParamConfig_isFixed(long p, ParamConfig self) { return bool(p, "Fixed"); }
	static void ParamConfig_setDefaultValue(long p, ParamConfig self, String v) { put(p, "DefaultValue", v); }
	static void ParamConfig_setFixed(long p, ParamConfig self, boolean v) { put(p, "Fixed", v); }
	static void ParamConfig_setMax(long p, ParamConfig self, String v) { put(p, "Max", v); }
	static void ParamConfig_setMin(long p, ParamConfig self, String v) { put(p, "Min", v); }
	static void ParamConfig_setStep(long p, ParamConfig self, String v) { put(p, "Step", v); }
	static void ParamConfig_setTag(long p, ParamConfig self, int v) { put(p, "Tag", v); }
	static void ParamConfig_toXML(long p, ParamConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("ParamConfig_toXML"); }
	static long ParamDescriptionVector_capacity(long p, ParamDescriptionVector self) { return size(p); }
	static void ParamDescriptionVector_doAdd__SWIG_0(long p, ParamDescriptionVector self, long h, ParamDescription o) { add(p, get(h)); }
	static void ParamDescriptionVector_doAdd__SWIG_1(long p, ParamDescriptionVector self, int v, long h, ParamDescription o) { add(p, v, get(h)); }
	static void ParamDescriptionVector_doClear(long p, ParamDescriptionVector self) { clear(p); }
	static long ParamDescriptionVector_doGet(long p, ParamDescriptionVector self, int v) { return own(at(p, v)); }
	static long ParamDescriptionVector_doRemove(long p, ParamDescriptionVector self, int v) { return own(remove(p, v)); }
	static void ParamDescriptionVector_doRemoveRange(long p, ParamDescriptionVector self, int v, int v2) { removeRange(p, v, v2); }
	static long ParamDescriptionVector_doSet(long p, ParamDescriptionVector self, int v, long h, ParamDescription o) { return own(set(p, v, get(h))); }
	static int ParamDescriptionVector_doSize(long p, ParamDescriptionVector self) { return size(p); }
	static boolean ParamDescriptionVector_empty(long p, ParamDescriptionVector self) { return size(p) == 0; }
	static void ParamDescriptionVector_reserve(long p, ParamDescriptionVector self, long v) {}
	static long ParamDescription_getConstraint(long p, ParamDescription self) { return own(child(p, "Constraint", "Constraint")); }
	static String ParamDescription_getDescription(long p, ParamDescription self) { return str(p, "Description"); }
	static String ParamDescription_getName(long p, ParamDescription self) { return str(p, "Name"); }
	static int ParamDescription_getTag(long p, ParamDescription self) { return num(p, "Tag").intValue(); }
	static int ParamDescription_getType(long p, ParamDescription self) { return num(p, "Type").intValue(); }
	static long ParentStatusParam_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static long ParentStatusParam_getModifierIndex(long p, ParentStatusParam self) { return param(p).modifierIndex; }
	static int ParentStatusParam_getRealType(long p, ParentStatusParam self) { return param(p).real; }
	static int RJ45_get() { return 8; }
	static long RecipeElementEvent_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void RecipeElementEvent_fromXML(long p, RecipeElementEvent self, long h, XMLNode o) throws GalroliaException { throw notSupported("RecipeElementEvent_fromXML"); }
	static int RecipeElementEvent_getType(long p, RecipeElementEvent self) { return num(p, "Type").intValue(); }
	static void RecipeElementEvent_toXML(long p, RecipeElementEvent self, long h, XMLNode o) throws GalroliaException { throw notSupported("RecipeElementEvent_toXML"); }
	static long RecipeElementGroup_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void RecipeElementGroup_fromXML(long p, RecipeElementGroup self, long h, XMLNode o) throws GalroliaException { throw notSupported("RecipeElementGroup_fromXML"); }
	static String RecipeElementGroup_getRecipeName(long p, RecipeElementGroup self) { return str(p, "RecipeName"); }
	static int RecipeElementGroup_getType(long p, RecipeElementGroup self) { return num(p, "Type").intValue(); }
	static void RecipeElementGroup_setRecipeName(long p, RecipeElementGroup self, String v) { put(p, "RecipeName", v); }
	static void RecipeElementGroup_toXML(long p, RecipeElementGroup self, long h, XMLNode o) throws GalroliaException { throw notSupported("RecipeElementGroup_toXML"); }
	static long RecipeElementSimpleVector_capacity(long p, RecipeElementSimpleVector self) { return size(p); }
	static void RecipeElementSimpleVector_doAdd__SWIG_0(long p, RecipeElementSimpleVector self, long h, RecipeElementSimple o) { add(p, get(h)); }
	static void RecipeElementSimpleVector_doAdd__SWIG_1(long p, RecipeElementSimpleVector self, int v, long h, RecipeElementSimple o) { add(p, v, get(h)); }
	static void RecipeElementSimpleVector_doClear(long p, RecipeElementSimpleVector self) { clear(p); }
	static long RecipeElementSimpleVector_doGet(long p, RecipeElementSimpleVector self, int v) { return own(at(p, v)); }
	static long RecipeElementSimpleVector_doRemove(long p, RecipeElementSimpleVector self, int v) { return own(remove(p, v)); }
	static void RecipeElementSimpleVector_doRemoveRange(long p, RecipeElementSimpleVector self, int v, int v2) { removeRange(p, v, v2); }
	static long RecipeElementSimpleVector_doSet(long p, RecipeElementSimpleVector self, int v, long h, RecipeElementSimple o) { return own(set(p, v, get(h))); }
	static int RecipeElementSimpleVector_doSize(long p, RecipeElementSimpleVector self) { return size(p); }
	static boolean RecipeElementSimpleVector_empty(long p, RecipeElementSimpleVector self) { return size(p) == 0; }
	static void RecipeElementSimpleVector_reserve(long p, RecipeElementSimpleVector self, long v) {}
	static long RecipeElementSimple_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void RecipeElementSimple_addOnCallSubRecipe(long p, RecipeElementSimple self, long h, RecipeElementSimple o) { throw unsupported("RecipeElementSimple_addOnCallSubRecipe"); }
	static void RecipeElementSimple_addOnCallSubRecipes(long p, RecipeElementSimple self, long h, RecipeElementSimpleVector o) { throw unsupported("RecipeElementSimple_addOnCallSubRecipes"); }
	static void RecipeElementSimple_addValueCondition(long p, RecipeElementSimple self, long h, ValueCondition o) { throw unsupported("RecipeElementSimple_addValueCondition"); }
	static void RecipeElementSimple_fromXML(long p, RecipeElementSimple self, long h, XMLNode o) throws GalroliaException { throw notSupported("RecipeElementSimple_fromXML"); }
	static String RecipeElementSimple_getCallId(long p, RecipeElementSimple self) { return str(p, "CallId"); }
	static long RecipeElementSimple_getDependencies(long p, RecipeElementSimple self) { return own(child(p, "Dependencies", "Vec")); }
	static String RecipeElementSimple_getDescription(long p, RecipeElementSimple self) { return str(p, "Description"); }
	static int RecipeElementSimple_getFunction(long p, RecipeElementSimple self) { return num(p, "Function").intValue(); }
	static boolean RecipeElementSimple_getImage(long p, RecipeElementSimple self) { return bool(p, "Image"); }
	static boolean RecipeElementSimple_getOptimisation(long p, RecipeElementSimple self) { return bool(p, "Optimisation"); }
	static String RecipeElementSimple_getRecipeCallCondition(long p, RecipeElementSimple self) { return str(p, "RecipeCallCondition"); }
	static long RecipeElementSimple_getRecipeCallState(long p, RecipeElementSimple self) { return borrow(child(p, "RecipeCallState", "Dict")); }
	static long RecipeElementSimple_getRecipeCallSubRecipes(long p, RecipeElementSimple self) { return borrow(child(p, "RecipeCallSubRecipes", "Vec")); }
	static String RecipeElementSimple_getRecipeId(long p, RecipeElementSimple self) { return str(p, "RecipeId"); }
	static long RecipeElementSimple_getSubDeviceId(long p, RecipeElementSimple self) { return own(child(p, "SubDeviceId", "SubDeviceId")); }
	static String RecipeElementSimple_getTagCondition(long p, RecipeElementSimple self) { return str(p, "TagCondition"); }
	static int RecipeElementSimple_getType(long p, RecipeElementSimple self) { return num(p, "Type").intValue(); }
	static String RecipeElementSimple_getValue(long p, RecipeElementSimple self) { return str(p, "Value"); }
	static long RecipeElementSimple_getValueConditionList(long p, RecipeElementSimple self) { return borrow(child(p, "ValueConditionList", "Vec")); }
	static boolean RecipeElementSimple_hasValueCondition(long p, RecipeElementSimple self) { return has(p, "ValueCondition"); }
	static void RecipeElementSimple_setCallId(long p, RecipeElementSimple self, String v) { put(p, "CallId", v); }
	static void RecipeElementSimple_setDescription(long p, RecipeElementSimple self, String v) { put(p, "Description", v); }
	static void RecipeElementSimple_setFunction(long p, RecipeElementSimple self, int v) { put(p, "Function", v); }
	static void RecipeElementSimple_setImage(long p, RecipeElementSimple self, boolean v) { put(p, "Image", v); }
	static void RecipeElementSimple_setOptimisation(long p, RecipeElementSimple self, boolean v) { put(p, "Optimisation", v); }
	static void RecipeElementSimple_setRecipeCallCondition(long p, RecipeElementSimple self, String v) { put(p, "RecipeCallCondition", v); }
	static void RecipeElementSimple_setRecipeCalled(long p, RecipeElementSimple self, String v) { put(p, "RecipeCalled", v); }
	static void RecipeElementSimple_setRecipeId(long p, RecipeElementSimple self, String v) { put(p, "RecipeId", v); }
	static void RecipeElementSimple_setSubDeviceId(long p, RecipeElementSimple self, long h, SubDeviceId o) { put(p, "SubDeviceId", get(h)); }
	static void RecipeElementSimple_setTagCondition(long p, RecipeElementSimple self, String v) { put(p, "TagCondition", v); }
	static void RecipeElementSimple_setValue(long p, RecipeElementSimple self, String v) { put(p, "Value", v); }
	static void RecipeElementSimple_setValueConditionList(long p, RecipeElementSimple self, long h, ValueConditionVector o) { put(p, "ValueConditionList", get(h)); }
	static void RecipeElementSimple_toXML(long p, RecipeElementSimple self, long h, XMLNode o) throws GalroliaException { throw notSupported("RecipeElementSimple_toXML"); }
	static long RecipeElementVector_capacity(long p, RecipeElementVector self) { return size(p); }
	static void RecipeElementVector_doAdd__SWIG_0(long p, RecipeElementVector self, long h, RecipeElement o) { add(p, get(h)); }
	static void RecipeElementVector_doAdd__SWIG_1(long p, RecipeElementVector self, int v, long h, RecipeElement o) { add(p, v, get(h)); }
	static void RecipeElementVector_doClear(long p, RecipeElementVector self) { clear(p); }
	static long RecipeElementVector_doGet(long p, RecipeElementVector self, int v) { return own(at(p, v)); }
	static long RecipeElementVector_doRemove(long p, RecipeElementVector self, int v) { return own(remove(p, v)); }
	static void RecipeElementVector_doRemoveRange(long p, RecipeElementVector self, int v, int v2) { removeRange(p, v, v2); }
	static long RecipeElementVector_doSet(long p, RecipeElementVector self, int v, long h, RecipeElement o) { return own(set(p, v, get(h))); }
	static int RecipeElementVector_doSize(long p, RecipeElementVector self) { return size(p); }
	static boolean RecipeElementVector_empty(long p, RecipeElementVector self) { return size(p) == 0; }
	static void RecipeElementVector_reserve(long p, RecipeElementVector self, long v) {}
	static long RecipeElement_castToRecipeElementEvent(long p, RecipeElement self) { return castTo(p, "RecipeElementEvent"); }
	static long RecipeElement_castToRecipeElementGroup(long p, RecipeElement self) { return castTo(p, "RecipeElementGroup"); }
	static long RecipeElement_castToRecipeElementSimple(long p, RecipeElement self) { return castTo(p, "RecipeElementSimple"); }
	static void RecipeElement_fromXML(long p, RecipeElement self, long h, XMLNode o) throws GalroliaException { throw notSupported("RecipeElement_fromXML"); }
	static int RecipeElement_getRealType(long p, RecipeElement self) { return realType(p, "RecipeElementSimple", "RecipeElementEvent", "RecipeElementGroup"); }
	static int RecipeElement_getType(long p, RecipeElement self) { return num(p, "Type").intValue(); }
	static void RecipeElement_toXML(long p, RecipeElement self, long h, XMLNode o) throws GalroliaException { throw notSupported("RecipeElement_toXML"); }
	static long RecipeVector_capacity(long p, RecipeVector self) { return size(p); }
	static void RecipeVector_doAdd__SWIG_0(long p, RecipeVector self, long h, Recipe o) { add(p, get(h)); }
	static void RecipeVector_doAdd__SWIG_1(long p, RecipeVector self, int v, long h, Recipe o) { add(p, v, get(h)); }
	static void RecipeVector_doClear(long p, RecipeVector self) { clear(p); }
	static long RecipeVector_doGet(long p, RecipeVector self, int v) { return own(at(p, v)); }
	static long RecipeVector_doRemove(long p, RecipeVector self, int v) { return own(remove(p, v)); }
	static void RecipeVector_doRemoveRange(long p, RecipeVector self, int v, int v2) { removeRange(p, v, v2); }
	static long RecipeVector_doSet(long p, RecipeVector self, int v, long h, Recipe o) { return own(set(p, v, get(h))); }
	static int RecipeVector_doSize(long p, RecipeVector self) { return size(p); }
	static boolean RecipeVector_empty(long p, RecipeVector self) { return size(p) == 0; }
	static void RecipeVector_reserve(long p, RecipeVector self, long v) {}
	static void Recipe_addRecipeElement(long p, Recipe self, long h, RecipeElement o) { throw unsupported("Recipe_addRecipeElement"); }
	static void Recipe_fromXML(long p, Recipe self, long h, XMLNode o) throws GalroliaException { throw notSupported("Recipe_fromXML"); }
	static String Recipe_getName(long p, Recipe self) { return str(p, "Name"); }
	static long Recipe_getRecipeElements(long p, Recipe self) { return borrow(child(p, "RecipeElements", "Vec")); }
	static void Recipe_setName(long p, Recipe self, String v) { put(p, "Name", v); }
	static void Recipe_setRecipeElementList(long p, Recipe self, long h, RecipeElementVector o) { put(p, "RecipeElementList", get(h)); }
	static void Recipe_toXML(long p, Recipe self, long h, XMLNode o) throws GalroliaException { throw notSupported("Recipe_toXML"); }
	static long RoiCropVector_capacity(long p, RoiCropVector self) { return size(p); }
	static void RoiCropVector_doAdd__SWIG_0(long p, RoiCropVector self, long h, RoiCrop o) { add(p, get(h)); }
	static void RoiCropVector_doAdd__SWIG_1(long p, RoiCropVector self, int v, long h, RoiCrop o) { add(p, v, get(h)); }
	static void RoiCropVector_doClear(long p, RoiCropVector self) { clear(p); }
	static long RoiCropVector_doGet(long p, RoiCropVector self, int v) { return borrow(at(p, v)); }
	static long RoiCropVector_doRemove(long p, RoiCropVector self, int v) { return own(remove(p, v)); }
	static void RoiCropVector_doRemoveRange(long p, RoiCropVector self, int v, int v2) { removeRange(p, v, v2); }
	static long RoiCropVector_doSet(long p, RoiCropVector self, int v, long h, RoiCrop o) { return own(set(p, v, get(h))); }
	static int RoiCropVector_doSize(long p, RoiCropVector self) { return size(p); }
	static boolean RoiCropVector_empty(long p, RoiCropVector self) { return size(p) == 0; }
	static void RoiCropVector_reserve(long p, RoiCropVector self, long v) {}
	static int RoiCrop_getHeight(long p, RoiCrop self) { return num(p, "Height").intValue(); }
	static int RoiCrop_getWidth(long p, RoiCrop self) { return num(p, "Width").intValue(); }
	static int RoiCrop_getX(long p, RoiCrop self) { return num(p, "X").intValue(); }
	static int RoiCrop_getY(long p, RoiCrop self) { return num(p, "Y").intValue(); }
	static void RoiCrop_setHeight(long p, RoiCrop self, int v) { put(p, "Height", v); }
	static void RoiCrop_setWidth(long p, RoiCrop self, int v) { put(p, "Width", v); }
	static void RoiCrop_setX(long p, RoiCrop self, int v) { put(p, "X", v); }
	static void RoiCrop_setY(long p, RoiCrop self, int v) { put(p, "Y", v); }
	static long SLM_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void SLM_displaySLMImage(long p, SLM self) { throw unsupported("SLM_displaySLMImage"); }
	static long SLM_getSLMBytesPerPixel(long p, SLM self) { return num(p, "SLMBytesPerPixel").longValue(); }
	static double SLM_getSLMExposure(long p, SLM self) { return num(p, "SLMExposure").doubleValue(); }
	static long SLM_getSLMHeight(long p, SLM self) { return num(p, "SLMHeight").longValue(); }
	static long SLM_getSLMNumberOfComponents(long p, SLM self) { return num(p, "SLMNumberOfComponents").longValue(); }
	static long SLM_getSLMWidth(long p, SLM self) { return num(p, "SLMWidth").longValue(); }
	static void SLM_setSLMExposure(long p, SLM self, double v) { put(p, "SLMExposure", v); }
	static void SLM_setSLMImage__SWIG_0(long p, SLM self, long v, long v2) { throw unsupported("SLM_setSLMImage__SWIG_0"); }
	static void SLM_setSLMImage__SWIG_1(long p, SLM self, long v, long v2) { throw unsupported("SLM_setSLMImage__SWIG_1"); }
	static void SLM_setSLMPixelsTo__SWIG_0(long p, SLM self, short v) { put(p, "SLMPixelsTo__SWIG_0", v); }
	static void SLM_setSLMPixelsTo__SWIG_1(long p, SLM self, short v, short v2, short v3) { throw unsupported("SLM_setSLMPixelsTo__SWIG_1"); }
	static void SequenceHandler_cancelPreparation(long p, SequenceHandler self) { put(p, "Cancelled", true); }
	static void SequenceHandler_change_ownership(SequenceHandler self, long v, boolean v2) {}
	static void SequenceHandler_director_connect(SequenceHandler self, long v, boolean v2, boolean v3) {}
	static BigInteger SequenceHandler_getInterval(long p, SequenceHandler self) { return big(p, "Interval"); }
	static boolean SequenceHandler_isCancelled(long p, SequenceHandler self) { return bool(p, "Cancelled"); }
	static void SequenceHandler_onProgress(long p, SequenceHandler self, int v, float v2) {}
	static void SequenceHandler_setInterval(long p, SequenceHandler self, BigInteger v) { put(p, "Interval", v); }
	static void SequenceListener_change_ownership(SequenceListener self, long v, boolean v2) {}
	static void SequenceListener_director_connect(SequenceListener self, long v, boolean v2, boolean v3) {}
	static void SequenceListener_sequenceFinished(long p, SequenceListener self, int v) {}
	static long Shutter_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void Shutter_checkShutterState(long p, Shutter self) { throw unsupported("Shutter_checkShutterState"); }
	static short Shutter_getShutterState(long p, Shutter self) { return num(p, "ShutterState").shortValue(); }
	static void Shutter_setShutterState(long p, Shutter self, short v) { put(p, "ShutterState", v); }
	static long Stage_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void Stage_checkZPosition(long p, Stage self) { throw unsupported("Stage_checkZPosition"); }
	static double Stage_getZPosition(long p, Stage self) { return num(p, "ZPosition").doubleValue(); }
	static double Stage_getZResolution(long p, Stage self) { return num(p, "ZResolution").doubleValue(); }
	static void Stage_setZPosition(long p, Stage self, double v) { put(p, "ZPosition", v); }
	static void Stage_setZResolution(long p, Stage self, double v) { put(p, "ZResolution", v); }
	static long StatusParamVector_capacity(long p, StatusParamVector self) { return size(p); }
	static void StatusParamVector_doAdd__SWIG_0(long p, StatusParamVector self, long h, StatusParam o) { add(p, get(h)); }
	static void StatusParamVector_doAdd__SWIG_1(long p, StatusParamVector self, int v, long h, StatusParam o) { add(p, v, get(h)); }
	static void StatusParamVector_doClear(long p, StatusParamVector self) { clear(p); }
	static long StatusParamVector_doGet(long p, StatusParamVector self, int v) { return own(at(p, v)); }
	static long StatusParamVector_doRemove(long p, StatusParamVector self, int v) { return own(remove(p, v)); }
	static void StatusParamVector_doRemoveRange(long p, StatusParamVector self, int v, int v2) { removeRange(p, v, v2); }
	static long StatusParamVector_doSet(long p, StatusParamVector self, int v, long h, StatusParam o) { return own(set(p, v, get(h))); }
	static int StatusParamVector_doSize(long p, StatusParamVector self) { return size(p); }
	static boolean StatusParamVector_empty(long p, StatusParamVector self) { return size(p) == 0; }
	static void StatusParamVector_reserve(long p, StatusParamVector self, long v) {}
	static void StatusParam_addValue__SWIG_0(long p, StatusParam self, int v, String v2) { param(p).addValue(v, Val.of(v2)); }
	static void StatusParam_addValue__SWIG_1(long p, StatusParam self, int v, char v2) { param(p).addValue(v, Val.of(v2)); }
	static void StatusParam_addValue__SWIG_10(long p, StatusParam self, int v, int v2, char v3) { param(p).addValue(v, v2, Val.of(v3)); }
	static void StatusParam_addValue__SWIG_11(long p, StatusParam self, int v, int v2, short v3) { param(p).addValue(v, v2, Val.of(v3)); }
	static void StatusParam_addValue__SWIG_12(long p, StatusParam self, int v, int v2, int v3) { param(p).addValue(v, v2, Val.of(v3)); }
	static void StatusParam_addValue__SWIG_13(long p, StatusParam self, int v, int v2, BigInteger v3) { param(p).addValue(v, v2, Val.of(v3)); }
	static void StatusParam_addValue__SWIG_14(long p, StatusParam self, int v, int v2, long v3) { param(p).addValue(v, v2, Val.of(v3)); }
	static void StatusParam_addValue__SWIG_15(long p, StatusParam self, int v, int v2, float v3) { param(p).addValue(v, v2, Val.of(v3)); }
	static void StatusParam_addValue__SWIG_16(long p, StatusParam self, int v, int v2, double v3) { param(p).addValue(v, v2, Val.of(v3)); }
	static void StatusParam_addValue__SWIG_17(long p, StatusParam self, int v, int v2, boolean v3) { param(p).addValue(v, v2, Val.of(v3)); }
	static void StatusParam_addValue__SWIG_2(long p, StatusParam self, int v, short v2) { param(p).addValue(v, Val.of(v2)); }
	static void StatusParam_addValue__SWIG_3(long p, StatusParam self, int v, int v2) { param(p).addValue(v, Val.of(v2)); }
	static void StatusParam_addValue__SWIG_4(long p, StatusParam self, int v, BigInteger v2) { param(p).addValue(v, Val.of(v2)); }
	static void StatusParam_addValue__SWIG_5(long p, StatusParam self, int v, long v2) { param(p).addValue(v, Val.of(v2)); }
	static void StatusParam_addValue__SWIG_6(long p, StatusParam self, int v, float v2) { param(p).addValue(v, Val.of(v2)); }
	static void StatusParam_addValue__SWIG_7(long p, StatusParam self, int v, double v2) { param(p).addValue(v, Val.of(v2)); }
	static void StatusParam_addValue__SWIG_8(long p, StatusParam self, int v, boolean v2) { param(p).addValue(v, Val.of(v2)); }
	static void StatusParam_addValue__SWIG_9(long p, StatusParam self, int v, int v2, String v3) { param(p).addValue(v, v2, Val.of(v3)); }
	static long StatusParam_clone(long p, StatusParam self) { return own(param(p).copy()); }
	static boolean StatusParam_equals(long p, StatusParam self, long h, StatusParam o) { return h != 0 && param(p).same(param(h)); }
	static char StatusParam_getCharValue(long p, StatusParam self) throws GalroliaException { return (char) lng(param(p).need()); }
	static double StatusParam_getDoubleValue(long p, StatusParam self) throws GalroliaException { return dbl(param(p).need()); }
	static float StatusParam_getFloatValue(long p, StatusParam self) throws GalroliaException { return (float) dbl(param(p).need()); }
	static int StatusParam_getIntValue(long p, StatusParam self) throws GalroliaException { return (int) lng(param(p).need()); }
	static long StatusParam_getLongValue(long p, StatusParam self) throws GalroliaException { return lng(param(p).need()); }
	static int StatusParam_getRealType(long p, StatusParam self) { return param(p).real; }
	static short StatusParam_getShortValue(long p, StatusParam self) throws GalroliaException { return (short) lng(param(p).need()); }
	static String StatusParam_getStringValue(long p, StatusParam self) throws GalroliaException { return param(p).need().text(); }
	static long StatusParam_getSubDeviceIdInternal(long p, StatusParam self) { return own(param(p).id.copy()); }
	static String StatusParam_getType(long p, StatusParam self) throws GalroliaException { return typeName(param(p)); }
	static BigInteger StatusParam_getUnsignedLongValue(long p, StatusParam self) throws GalroliaException { return big(param(p).need()); }
	static int StatusParam_getValueType(long p, StatusParam self) throws GalroliaException { return param(p).need().type(); }
	static boolean StatusParam_hasValue(long p, StatusParam self) { return param(p).value() != null; }
	static String StatusParam_print(long p, StatusParam self) { return param(p).print(); }
	static void StatusParam_setSubDeviceIdInternal(long p, StatusParam self, long h, SubDeviceId o) { param(p).id = copySid(h); }
	static void StatusParam_setValue__SWIG_0(long p, StatusParam self, String v) { param(p).set(Val.of(v)); }
	static void StatusParam_setValue__SWIG_1(long p, StatusParam self, char v) { param(p).set(Val.of(v)); }
	static void StatusParam_setValue__SWIG_2(long p, StatusParam self, short v) { param(p).set(Val.of(v)); }
	static void StatusParam_setValue__SWIG_3(long p, StatusParam self, int v) { param(p).set(Val.of(v)); }
	static void StatusParam_setValue__SWIG_4(long p, StatusParam self, BigInteger v) { param(p).set(Val.of(v)); }
	static void StatusParam_setValue__SWIG_5(long p, StatusParam self, long v) { param(p).set(Val.of(v)); }
	static void StatusParam_setValue__SWIG_6(long p, StatusParam self, float v) { param(p).set(Val.of(v)); }
	static void StatusParam_setValue__SWIG_7(long p, StatusParam self, double v) { param(p).set(Val.of(v)); }
	static void StatusParam_setValue__SWIG_8(long p, StatusParam self, boolean v) { param(p).set(Val.of(v)); }
	static long StatusVector_capacity(long p, StatusVector self) { return size(p); }
	static void StatusVector_doAdd__SWIG_0(long p, StatusVector self, long h, Status o) { add(p, get(h)); }
	static void StatusVector_doAdd__SWIG_1(long p, StatusVector self, int v, long h, Status o) { add(p, v, get(h)); }
	static void StatusVector_doClear(long p, StatusVector self) { clear(p); }
	static long StatusVector_doGet(long p, StatusVector self, int v) { return own(at(p, v)); }
	static long StatusVector_doRemove(long p, StatusVector self, int v) { return own(remove(p, v)); }
	static void StatusVector_doRemoveRange(long p, StatusVector self, int v, int v2) { removeRange(p, v, v2); }
	static long StatusVector_doSet(long p, StatusVector self, int v, long h, Status o) { return own(set(p, v, get(h))); }
	static int StatusVector_doSize(long p, StatusVector self) { return size(p); }
	static boolean StatusVector_empty(long p, StatusVector self) { return size(p) == 0; }
	static void StatusVector_reserve(long p, StatusVector self, long v) {}
	static void Status_addMultiParam__SWIG_0(long p, Status self, long h, SubDeviceId o, int v, String v2) throws GalroliaException { addMulti(p, h, v, Val.of(v2)); }
	static void Status_addMultiParam__SWIG_1(long p, Status self, long h, SubDeviceId o, int v, char v2) throws GalroliaException { addMulti(p, h, v, Val.of(v2)); }
	static void Status_addMultiParam__SWIG_10(long p, Status self, int v, long h, SubDeviceId o, int v2, char v3) throws GalroliaException { addMulti(p, v, h, v2, Val.of(v3)); }
	static void Status_addMultiParam__SWIG_11(long p, Status self, int v, long h, SubDeviceId o, int v2, short v3) throws GalroliaException { addMulti(p, v, h, v2, Val.of(v3)); }
	static void Status_addMultiParam__SWIG_12(long p, Status self, int v, long h, SubDeviceId o, int v2, int v3) throws GalroliaException { addMulti(p, v, h, v2, Val.of(v3)); }
	static void Status_addMultiParam__SWIG_13(long p, Status self, int v, long h, SubDeviceId o, int v2, BigInteger v3) throws GalroliaException { addMulti(p, v, h, v2, Val.of(v3)); }
	static void Status_addMultiParam__SWIG_14(long p, Status self, int v, long h, SubDeviceId o, int v2, long v3) throws GalroliaException { addMulti(p, v, h, v2, Val.of(v3)); }
	static void Status_addMultiParam__SWIG_15(long p, Status self, int v, long h, SubDeviceId o, int v2, float v3) throws GalroliaException { addMulti(p, v, h, v2, Val.of(v3)); }
	static void Status_addMultiParam__SWIG_16(long p, Status self, int v, long h, SubDeviceId o, int v2, double v3) throws GalroliaException { addMulti(p, v, h, v2, Val.of(v3)); }
	static void Status_addMultiParam__SWIG_17(long p, Status self, int v, long h, SubDeviceId o, int v2, boolean v3) throws GalroliaException { addMulti(p, v, h, v2, Val.of(v3)); }
	static void Status_addMultiParam__SWIG_2(long p, Status self, long h, SubDeviceId o, int v, short v2) throws GalroliaException { addMulti(p, h, v, Val.of(v2)); }
	static void Status_addMultiParam__SWIG_3(long p, Status self, long h, SubDeviceId o, int v, int v2) throws GalroliaException { addMulti(p, h, v, Val.of(v2)); }
	static void Status_addMultiParam__SWIG_4(long p, Status self, long h, SubDeviceId o, int v, BigInteger v2) throws GalroliaException { addMulti(p, h, v, Val.of(v2)); }
	static void Status_addMultiParam__SWIG_5(long p, Status self, long h, SubDeviceId o, int v, long v2) throws GalroliaException { addMulti(p, h, v, Val.of(v2)); }
	static void Status_addMultiParam__SWIG_6(long p, Status self, long h, SubDeviceId o, int v, float v2) throws GalroliaException { addMulti(p, h, v, Val.of(v2)); }
	static void Status_addMultiParam__SWIG_7(long p, Status self, long h, SubDeviceId o, int v, double v2) throws GalroliaException { addMulti(p, h, v, Val.of(v2)); }
	static void Status_addMultiParam__SWIG_8(long p, Status self, long h, SubDeviceId o, int v, boolean v2) throws GalroliaException { addMulti(p, h, v, Val.of(v2)); }
	static void Status_addMultiParam__SWIG_9(long p, Status self, int v, long h, SubDeviceId o, int v2, String v3) throws GalroliaException { addMulti(p, v, h, v2, Val.of(v3)); }
	static void Status_addParam__SWIG_0(long p, Status self, long h, SubDeviceId o) throws GalroliaException { status(p).add(sid(h), null); }
	static void Status_addParam__SWIG_1(long p, Status self, long h, SubDeviceId o, String v) throws GalroliaException { addParam(p, h, Val.of(v)); }
	static void Status_addParam__SWIG_10(long p, Status self, long h, StatusParam o) throws GalroliaException { status(p).add(param(h)); }
	static void Status_addParam__SWIG_2(long p, Status self, long h, SubDeviceId o, char v) throws GalroliaException { addParam(p, h, Val.of(v)); }
	static void Status_addParam__SWIG_3(long p, Status self, long h, SubDeviceId o, short v) throws GalroliaException { addParam(p, h, Val.of(v)); }
	static void Status_addParam__SWIG_4(long p, Status self, long h, SubDeviceId o, int v) throws GalroliaException { addParam(p, h, Val.of(v)); }
	static void Status_addParam__SWIG_5(long p, Status self, long h, SubDeviceId o, BigInteger v) throws GalroliaException { addParam(p, h, Val.of(v)); }
	static void Status_addParam__SWIG_6(long p, Status self, long h, SubDeviceId o, long v) throws GalroliaException { addParam(p, h, Val.of(v)); }
	static void Status_addParam__SWIG_7(long p, Status self, long h, SubDeviceId o, float v) throws GalroliaException { addParam(p, h, Val.of(v)); }
	static void Status_addParam__SWIG_8(long p, Status self, long h, SubDeviceId o, double v) throws GalroliaException { addParam(p, h, Val.of(v)); }
	static void Status_addParam__SWIG_9(long p, Status self, long h, SubDeviceId o, boolean v) throws GalroliaException { addParam(p, h, Val.of(v)); }
	static void Status_addTag(long p, Status self, String v) { status(p).addTag(v); }
	static void Status_addTags(long p, Status self, long h, StringVector o) { vec(h).snapshot().forEach(t -> status(p).addTag(t.toString())); }
	static boolean Status_containsParam(long p, Status self, long h, SubDeviceId o) { return statusParam(p, h) != null; }
	static boolean Status_equals(long p, Status self, long h, Status o) { return sameStatus(p, h); }
	static void Status_fromXML(long p, Status self, long h, XMLNode o) throws GalroliaException { throw notSupported("Status_fromXML"); }
	static long Status_getHash(long p, Status self) { return statusHash(p); }
	static long Status_getParam(long p, Status self, long h, SubDeviceId o) { return borrow(statusParam(p, h)); }
	static char Status_getParamCharValue(long p, Status self, long h, SubDeviceId o) throws GalroliaException { return (char) lng(statusValue(p, h)); }
	static double Status_getParamDoubleValue(long p, Status self, long h, SubDeviceId o) throws GalroliaException { return dbl(statusValue(p, h)); }
	static float Status_getParamFloatValue(long p, Status self, long h, SubDeviceId o) throws GalroliaException { return (float) dbl(statusValue(p, h)); }
	static int Status_getParamIntValue(long p, Status self, long h, SubDeviceId o) throws GalroliaException { return (int) lng(statusValue(p, h)); }
	static long Status_getParamList(long p, Status self) { return own(new Vec(status(p).params())); }
	static long Status_getParamLongValue(long p, Status self, long h, SubDeviceId o) throws GalroliaException { return lng(statusValue(p, h)); }
	static short Status_getParamShortValue(long p, Status self, long h, SubDeviceId o) throws GalroliaException { return (short) lng(statusValue(p, h)); }
	static String Status_getParamStringValue(long p, Status self, long h, SubDeviceId o) throws GalroliaException { return statusValue(p, h).text(); }
	static BigInteger Status_getParamUnsignedLongValue(long p, Status self, long h, SubDeviceId o) throws GalroliaException { return big(statusValue(p, h)); }
	static long Status_getTags(long p, Status self) { return borrow(status(p).tags); }
	static int Status_getValueType(long p, Status self, long h, SubDeviceId o) throws GalroliaException { return statusValue(p, h).type(); }
	static boolean Status_hasParamValue(long p, Status self, long h, SubDeviceId o) throws GalroliaException { Param x = statusParam(p, h); return x != null && x.value() != null; }
	static void Status_removeParam(long p, Status self, long h, SubDeviceId o) { removeParam(p, h); }
	static void Status_setStatus__SWIG_0(long p, Status self, long h, Status o, boolean v) throws GalroliaException { status(p).overlay(status(h), v); }
	static void Status_setStatus__SWIG_1(long p, Status self, long h, Status o) throws GalroliaException { status(p).overlay(status(h), false); }
	static void Status_toXML(long p, Status self, long h, XMLNode o) throws GalroliaException { throw notSupported("Status_toXML"); }
	static String StringBoolMap_Iterator_getKey(long p, StringBoolMap.Iterator self) { return (String) key(p); }
	static long StringBoolMap_Iterator_getNextUnchecked(long p, StringBoolMap.Iterator self) { return own(next(p)); }
	static boolean StringBoolMap_Iterator_getValue(long p, StringBoolMap.Iterator self) { return (Boolean) value(p); }
	static boolean StringBoolMap_Iterator_isNot(long p, StringBoolMap.Iterator self, long h, StringBoolMap.Iterator o) { return isNot(p, h); }
	static void StringBoolMap_Iterator_setValue(long p, StringBoolMap.Iterator self, boolean v) { setValue(p, v); }
	static long StringBoolMap_begin(long p, StringBoolMap self) { return own(begin(p)); }
	static boolean StringBoolMap_containsImpl(long p, StringBoolMap self, String v) { return containsKey(p, v); }
	static void StringBoolMap_doClear(long p, StringBoolMap self) { clearDict(p); }
	static boolean StringBoolMap_empty(long p, StringBoolMap self) { return dictSize(p) == 0; }
	static long StringBoolMap_end(long p, StringBoolMap self) { return own(end(p)); }
	static long StringBoolMap_find(long p, StringBoolMap self, String v) { return own(find(p, v)); }
	static void StringBoolMap_putUnchecked(long p, StringBoolMap self, String v, boolean v2) { putKey(p, v, v2); }
	static void StringBoolMap_removeUnchecked(long p, StringBoolMap self, long h, StringBoolMap.Iterator o) { removeAt(p, h); }
	static int StringBoolMap_sizeImpl(long p, StringBoolMap self) { return dictSize(p); }
	static String StringStringMap_Iterator_getKey(long p, StringStringMap.Iterator self) { return (String) key(p); }
	static long StringStringMap_Iterator_getNextUnchecked(long p, StringStringMap.Iterator self) { return own(next(p)); }
	static String StringStringMap_Iterator_getValue(long p, StringStringMap.Iterator self) { return (String) value(p); }
	static boolean StringStringMap_Iterator_isNot(long p, StringStringMap.Iterator self, long h, StringStringMap.Iterator o) { return isNot(p, h); }
	static void StringStringMap_Iterator_setValue(long p, StringStringMap.Iterator self, String v) { setValue(p, v); }
	static long StringStringMap_begin(long p, StringStringMap self) { return own(begin(p)); }
	static boolean StringStringMap_containsImpl(long p, StringStringMap self, String v) { return containsKey(p, v); }
	static void StringStringMap_doClear(long p, StringStringMap self) { clearDict(p); }
	static boolean StringStringMap_empty(long p, StringStringMap self) { return dictSize(p) == 0; }
	static long StringStringMap_end(long p, StringStringMap self) { return own(end(p)); }
	static long StringStringMap_find(long p, StringStringMap self, String v) { return own(find(p, v)); }
	static void StringStringMap_putUnchecked(long p, StringStringMap self, String v, String v2) { putKey(p, v, v2); }
	static void StringStringMap_removeUnchecked(long p, StringStringMap self, long h, StringStringMap.Iterator o) { removeAt(p, h); }
	static int StringStringMap_sizeImpl(long p, StringStringMap self) { return dictSize(p); }
	static long StringVector_capacity(long p, StringVector self) { return size(p); }
	static void StringVector_doAdd__SWIG_0(long p, StringVector self, String v) { add(p, v); }
	static void StringVector_doAdd__SWIG_1(long p, StringVector self, int v, String v2) { add(p, v, v2); }
	static void StringVector_doClear(long p, StringVector self) { clear(p); }
	static String StringVector_doGet(long p, StringVector self, int v) { return (String) at(p, v); }
	static String StringVector_doRemove(long p, StringVector self, int v) { return (String) remove(p, v); }
	static void StringVector_doRemoveRange(long p, StringVector self, int v, int v2) { removeRange(p, v, v2); }
	static String StringVector_doSet(long p, StringVector self, int v, String v2) { return (String) set(p, v, v2); }
	static int StringVector_doSize(long p, StringVector self) { return size(p); }
	static boolean StringVector_empty(long p, StringVector self) { return size(p) == 0; }
	static void StringVector_reserve(long p, StringVector self, long v) {}
	static long SubDeviceConfigVector_capacity(long p, SubDeviceConfigVector self) { return size(p); }
	static void SubDeviceConfigVector_doAdd__SWIG_0(long p, SubDeviceConfigVector self, long h, SubDeviceConfig o) { add(p, get(h)); }
	static void SubDeviceConfigVector_doAdd__SWIG_1(long p, SubDeviceConfigVector self, int v, long h, SubDeviceConfig o) { add(p, v, get(h)); }
	static void SubDeviceConfigVector_doClear(long p, SubDeviceConfigVector self) { clear(p); }
	static long SubDeviceConfigVector_doGet(long p, SubDeviceConfigVector self, int v) { return own(at(p, v)); }
	static long SubDeviceConfigVector_doRemove(long p, SubDeviceConfigVector self, int v) { return own(remove(p, v)); }
	static void SubDeviceConfigVector_doRemoveRange(long p, SubDeviceConfigVector self, int v, int v2) { removeRange(p, v, v2); }
	static long SubDeviceConfigVector_doSet(long p, SubDeviceConfigVector self, int v, long h, SubDeviceConfig o) { return own(set(p, v, get(h))); }
	static int SubDeviceConfigVector_doSize(long p, SubDeviceConfigVector self) { return size(p); }
	static boolean SubDeviceConfigVector_empty(long p, SubDeviceConfigVector self) { return size(p) == 0; }
	static void SubDeviceConfigVector_reserve(long p, SubDeviceConfigVector self, long v) {}
	static void SubDeviceConfig_addParam(long p, SubDeviceConfig self, long h, ParamConfig o) { addTo(p, "Params", get(h)); }
	static void SubDeviceConfig_fromXML(long p, SubDeviceConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("SubDeviceConfig_fromXML"); }
	static String SubDeviceConfig_getId(long p, SubDeviceConfig self) { return str(p, "Id"); }
	static long SubDeviceConfig_getLabelList(long p, SubDeviceConfig self) { return borrow(child(p, "LabelList", "Vec")); }
	static int SubDeviceConfig_getNBOType(long p, SubDeviceConfig self) { return num(p, "NBOType").intValue(); }
	static long SubDeviceConfig_getParam(long p, SubDeviceConfig self, int v) { return own(((Vec) child(p, "Params", "Vec")).snapshot().get(v)); }
	static long SubDeviceConfig_getParams(long p, SubDeviceConfig self) { return borrow(child(p, "Params", "Vec")); }
	static String SubDeviceConfig_getRecipeId(long p, SubDeviceConfig self) { return str(p, "RecipeId"); }
	static int SubDeviceConfig_getTag(long p, SubDeviceConfig self) { return num(p, "Tag").intValue(); }
	static boolean SubDeviceConfig_hasNBOType(long p, SubDeviceConfig self) { return has(p, "NBOType"); }
	static boolean SubDeviceConfig_isPostInit(long p, SubDeviceConfig self) { return bool(p, "PostInit"); }
	static void SubDeviceConfig_setId(long p, SubDeviceConfig self, String v) { put(p, "Id", v); }
	static void SubDeviceConfig_setNBOType(long p, SubDeviceConfig self, int v) { put(p, "NBOType", v); }
	static void SubDeviceConfig_setParams(long p, SubDeviceConfig self, long h, ParamConfigVector o) { put(p, "Params", get(h)); }
	static void SubDeviceConfig_setPostInit(long p, SubDeviceConfig self, boolean v) { put(p, "PostInit", v); }
	static void SubDeviceConfig_setRecipeId(long p, SubDeviceConfig self, String v) { put(p, "RecipeId", v); }
	static void SubDeviceConfig_setTag(long p, SubDeviceConfig self, int v) { put(p, "Tag", v); }
	static void SubDeviceConfig_toXML(long p, SubDeviceConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("SubDeviceConfig_toXML"); }
	static void SubDeviceConfig_unsetNBOType(long p, SubDeviceConfig self) { unset(p, "NBOType"); }
	static long SubDeviceDescriptionVector_capacity(long p, SubDeviceDescriptionVector self) { return size(p); }
	static void SubDeviceDescriptionVector_doAdd__SWIG_0(long p, SubDeviceDescriptionVector self, long h, SubDeviceDescription o) { add(p, get(h)); }
	static void SubDeviceDescriptionVector_doAdd__SWIG_1(long p, SubDeviceDescriptionVector self, int v, long h, SubDeviceDescription o) { add(p, v, get(h)); }
	static void SubDeviceDescriptionVector_doClear(long p, SubDeviceDescriptionVector self) { clear(p); }
	static long SubDeviceDescriptionVector_doGet(long p, SubDeviceDescriptionVector self, int v) { return own(at(p, v)); }
	static long SubDeviceDescriptionVector_doRemove(long p, SubDeviceDescriptionVector self, int v) { return own(remove(p, v)); }
	static void SubDeviceDescriptionVector_doRemoveRange(long p, SubDeviceDescriptionVector self, int v, int v2) { removeRange(p, v, v2); }
	static long SubDeviceDescriptionVector_doSet(long p, SubDeviceDescriptionVector self, int v, long h, SubDeviceDescription o) { return own(set(p, v, get(h))); }
	static int SubDeviceDescriptionVector_doSize(long p, SubDeviceDescriptionVector self) { return size(p); }
	static boolean SubDeviceDescriptionVector_empty(long p, SubDeviceDescriptionVector self) { return size(p) == 0; }
	static void SubDeviceDescriptionVector_reserve(long p, SubDeviceDescriptionVector self, long v) {}
	static void SubDeviceDescription_addLabel(long p, SubDeviceDescription self, int v) { throw unsupported("SubDeviceDescription_addLabel"); }
	static long SubDeviceDescription_getFunction(long p, SubDeviceDescription self, int v) { throw unsupported("SubDeviceDescription_getFunction"); }
	static long SubDeviceDescription_getFunctions(long p, SubDeviceDescription self) { return own(child(p, "Functions", "Vec")); }
	static long SubDeviceDescription_getLabelList(long p, SubDeviceDescription self) { return borrow(child(p, "LabelList", "Vec")); }
	static String SubDeviceDescription_getName(long p, SubDeviceDescription self) { return str(p, "Name"); }
	static long SubDeviceDescription_getParams(long p, SubDeviceDescription self) { return own(child(p, "Params", "Vec")); }
	static int SubDeviceDescription_getTag(long p, SubDeviceDescription self) { return num(p, "Tag").intValue(); }
	static boolean SubDeviceDescription_hasLabel(long p, SubDeviceDescription self, int v) { throw unsupported("SubDeviceDescription_hasLabel"); }
	static boolean SubDeviceDescription_isPostInit(long p, SubDeviceDescription self) { return bool(p, "PostInit"); }
	static void SubDeviceDescription_setFunction(long p, SubDeviceDescription self, int v, long h, FunctionDescription o) { throw unsupported("SubDeviceDescription_setFunction"); }
	static void SubDeviceDescription_setName(long p, SubDeviceDescription self, String v) { put(p, "Name", v); }
	static void SubDeviceDescription_setPostInit(long p, SubDeviceDescription self, boolean v) { put(p, "PostInit", v); }
	static void SubDeviceDescription_setTag(long p, SubDeviceDescription self, int v) { put(p, "Tag", v); }
	static long SubDeviceGroupConfigVector_capacity(long p, SubDeviceGroupConfigVector self) { return size(p); }
	static void SubDeviceGroupConfigVector_doAdd__SWIG_0(long p, SubDeviceGroupConfigVector self, long h, SubDeviceGroupConfig o) { add(p, get(h)); }
	static void SubDeviceGroupConfigVector_doAdd__SWIG_1(long p, SubDeviceGroupConfigVector self, int v, long h, SubDeviceGroupConfig o) { add(p, v, get(h)); }
	static void SubDeviceGroupConfigVector_doClear(long p, SubDeviceGroupConfigVector self) { clear(p); }
	static long SubDeviceGroupConfigVector_doGet(long p, SubDeviceGroupConfigVector self, int v) { return own(at(p, v)); }
	static long SubDeviceGroupConfigVector_doRemove(long p, SubDeviceGroupConfigVector self, int v) { return own(remove(p, v)); }
	static void SubDeviceGroupConfigVector_doRemoveRange(long p, SubDeviceGroupConfigVector self, int v, int v2) { removeRange(p, v, v2); }
	static long SubDeviceGroupConfigVector_doSet(long p, SubDeviceGroupConfigVector self, int v, long h, SubDeviceGroupConfig o) { return own(set(p, v, get(h))); }
	static int SubDeviceGroupConfigVector_doSize(long p, SubDeviceGroupConfigVector self) { return size(p); }
	static boolean SubDeviceGroupConfigVector_empty(long p, SubDeviceGroupConfigVector self) { return size(p) == 0; }
	static void SubDeviceGroupConfigVector_reserve(long p, SubDeviceGroupConfigVector self, long v) {}
	static void SubDeviceGroupConfig_addSubDeviceConfig(long p, SubDeviceGroupConfig self, long h, SubDeviceConfig o) { addTo(p, "SubDeviceConfigList", get(h)); }
	static void SubDeviceGroupConfig_fromXML(long p, SubDeviceGroupConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("SubDeviceGroupConfig_fromXML"); }
	static int SubDeviceGroupConfig_getNBOType(long p, SubDeviceGroupConfig self) { return num(p, "NBOType").intValue(); }
	static String SubDeviceGroupConfig_getName(long p, SubDeviceGroupConfig self) { return str(p, "Name"); }
	static long SubDeviceGroupConfig_getSubDeviceConfigList(long p, SubDeviceGroupConfig self) { return borrow(child(p, "SubDeviceConfigList", "Vec")); }
	static int SubDeviceGroupConfig_getTag(long p, SubDeviceGroupConfig self) { return num(p, "Tag").intValue(); }
	static boolean SubDeviceGroupConfig_hasNBOType(long p, SubDeviceGroupConfig self) { return has(p, "NBOType"); }
	static void SubDeviceGroupConfig_setNBOType(long p, SubDeviceGroupConfig self, int v) { put(p, "NBOType", v); }
	static void SubDeviceGroupConfig_setName(long p, SubDeviceGroupConfig self, String v) { put(p, "Name", v); }
	static void SubDeviceGroupConfig_setSubDeviceConfigList(long p, SubDeviceGroupConfig self, long h, SubDeviceConfigVector o) { put(p, "SubDeviceConfigList", get(h)); }
	static void SubDeviceGroupConfig_setTag(long p, SubDeviceGroupConfig self, int v) { put(p, "Tag", v); }
	static void SubDeviceGroupConfig_toXML(long p, SubDeviceGroupConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("SubDeviceGroupConfig_toXML"); }
	static void SubDeviceGroupConfig_unsetNBOType(long p, SubDeviceGroupConfig self) { unset(p, "NBOType"); }
	static long SubDeviceGroupDescriptionVector_capacity(long p, SubDeviceGroupDescriptionVector self) { return size(p); }
	static void SubDeviceGroupDescriptionVector_doAdd__SWIG_0(long p, SubDeviceGroupDescriptionVector self, long h, SubDeviceGroupDescription o) { add(p, get(h)); }
	static void SubDeviceGroupDescriptionVector_doAdd__SWIG_1(long p, SubDeviceGroupDescriptionVector self, int v, long h, SubDeviceGroupDescription o) { add(p, v, get(h)); }
	static void SubDeviceGroupDescriptionVector_doClear(long p, SubDeviceGroupDescriptionVector self) { clear(p); }
	static long SubDeviceGroupDescriptionVector_doGet(long p, SubDeviceGroupDescriptionVector self, int v) { return own(at(p, v)); }
	static long SubDeviceGroupDescriptionVector_doRemove(long p, SubDeviceGroupDescriptionVector self, int v) { return own(remove(p, v)); }
	static void SubDeviceGroupDescriptionVector_doRemoveRange(long p, SubDeviceGroupDescriptionVector self, int v, int v2) { removeRange(p, v, v2); }
	static long SubDeviceGroupDescriptionVector_doSet(long p, SubDeviceGroupDescriptionVector self, int v, long h, SubDeviceGroupDescription o) { return own(set(p, v, get(h))); }
	static int SubDeviceGroupDescriptionVector_doSize(long p, SubDeviceGroupDescriptionVector self) { return size(p); }
	static boolean SubDeviceGroupDescriptionVector_empty(long p, SubDeviceGroupDescriptionVector self) { return size(p) == 0; }
	static void SubDeviceGroupDescriptionVector_reserve(long p, SubDeviceGroupDescriptionVector self, long v) {}
	static void SubDeviceGroupDescription_addSubDeviceDescription(long p, SubDeviceGroupDescription self, long h, SubDeviceDescription o) { throw unsupported("SubDeviceGroupDescription_addSubDeviceDescription"); }
	static int SubDeviceGroupDescription_getNBOType(long p, SubDeviceGroupDescription self) { return num(p, "NBOType").intValue(); }
	static String SubDeviceGroupDescription_getName(long p, SubDeviceGroupDescription self) { return str(p, "Name"); }
	static long SubDeviceGroupDescription_getSubDeviceDescription(long p, SubDeviceGroupDescription self, int v) { throw unsupported("SubDeviceGroupDescription_getSubDeviceDescription"); }
	static long SubDeviceGroupDescription_getSubDeviceDescriptionList(long p, SubDeviceGroupDescription self) { return borrow(child(p, "SubDeviceDescriptionList", "Vec")); }
	static int SubDeviceGroupDescription_getTag(long p, SubDeviceGroupDescription self) { return num(p, "Tag").intValue(); }
	static void SubDeviceGroupDescription_setNBOType(long p, SubDeviceGroupDescription self, int v) { put(p, "NBOType", v); }
	static void SubDeviceGroupDescription_setName(long p, SubDeviceGroupDescription self, String v) { put(p, "Name", v); }
	static void SubDeviceGroupDescription_setSubDeviceDescriptionList(long p, SubDeviceGroupDescription self, long h, SubDeviceDescriptionVector o) { put(p, "SubDeviceDescriptionList", get(h)); }
	static void SubDeviceGroupDescription_setTag(long p, SubDeviceGroupDescription self, int v) { put(p, "Tag", v); }
	static long SubDeviceIdVector_capacity(long p, SubDeviceIdVector self) { return size(p); }
	static void SubDeviceIdVector_doAdd__SWIG_0(long p, SubDeviceIdVector self, long h, SubDeviceId o) { add(p, get(h)); }
	static void SubDeviceIdVector_doAdd__SWIG_1(long p, SubDeviceIdVector self, int v, long h, SubDeviceId o) { add(p, v, get(h)); }
	static void SubDeviceIdVector_doClear(long p, SubDeviceIdVector self) { clear(p); }
	static long SubDeviceIdVector_doGet(long p, SubDeviceIdVector self, int v) { return borrow(at(p, v)); }
	static long SubDeviceIdVector_doRemove(long p, SubDeviceIdVector self, int v) { return own(remove(p, v)); }
	static void SubDeviceIdVector_doRemoveRange(long p, SubDeviceIdVector self, int v, int v2) { removeRange(p, v, v2); }
	static long SubDeviceIdVector_doSet(long p, SubDeviceIdVector self, int v, long h, SubDeviceId o) { return own(set(p, v, get(h))); }
	static int SubDeviceIdVector_doSize(long p, SubDeviceIdVector self) { return size(p); }
	static boolean SubDeviceIdVector_empty(long p, SubDeviceIdVector self) { return size(p) == 0; }
	static void SubDeviceIdVector_reserve(long p, SubDeviceIdVector self, long v) {}
	static boolean SubDeviceId_equals(long p, SubDeviceId self, long h, SubDeviceId o) { return h != 0 && sid(p).key().equals(sid(h).key()); }
	static String SubDeviceId_getDeviceId(long p, SubDeviceId self) { return sid(p).dev; }
	static String SubDeviceId_getName(long p, SubDeviceId self) { return sid(p).name(); }
	static String SubDeviceId_getSubDeviceId(long p, SubDeviceId self) { return sid(p).sub; }
	static void SubDeviceId_setDeviceId(long p, SubDeviceId self, String v) { sid(p).dev = v; }
	static void SubDeviceId_setSubDeviceId(long p, SubDeviceId self, String v) { sid(p).sub = v; }
	static int TTL_IN_get() { return 4; }
	static int TTL_OUT_get() { return 5; }
	static int UART_get() { return 1; }
	static long UCharVector_capacity(long p, UCharVector self) { return size(p); }
	static void UCharVector_doAdd__SWIG_0(long p, UCharVector self, short v) { add(p, v); }
	static void UCharVector_doAdd__SWIG_1(long p, UCharVector self, int v, short v2) { add(p, v, v2); }
	static void UCharVector_doClear(long p, UCharVector self) { clear(p); }
	static short UCharVector_doGet(long p, UCharVector self, int v) { return (Short) at(p, v); }
	static short UCharVector_doRemove(long p, UCharVector self, int v) { return (Short) remove(p, v); }
	static void UCharVector_doRemoveRange(long p, UCharVector self, int v, int v2) { removeRange(p, v, v2); }
	static short UCharVector_doSet(long p, UCharVector self, int v, short v2) { return (Short) set(p, v, v2); }
	static int UCharVector_doSize(long p, UCharVector self) { return size(p); }
	static boolean UCharVector_empty(long p, UCharVector self) { return size(p) == 0; }
	static void UCharVector_reserve(long p, UCharVector self, long v) {}
	static long UIntVector_capacity(long p, UIntVector self) { return size(p); }
	static void UIntVector_doAdd__SWIG_0(long p, UIntVector self, long v) { add(p, v); }
	static void UIntVector_doAdd__SWIG_1(long p, UIntVector self, int v, long v2) { add(p, v, v2); }
	static void UIntVector_doClear(long p, UIntVector self) { clear(p); }
	static long UIntVector_doGet(long p, UIntVector self, int v) { return (Long) at(p, v); }
	static long UIntVector_doRemove(long p, UIntVector self, int v) { return (Long) remove(p, v); }
	static void UIntVector_doRemoveRange(long p, UIntVector self, int v, int v2) { removeRange(p, v, v2); }
	static long UIntVector_doSet(long p, UIntVector self, int v, long v2) { return (Long) set(p, v, v2); }
	static int UIntVector_doSize(long p, UIntVector self) { return size(p); }
	static boolean UIntVector_empty(long p, UIntVector self) { return size(p) == 0; }
	static void UIntVector_reserve(long p, UIntVector self, long v) {}
	static long USBConnectionConfig_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void USBConnectionConfig_fromXML(long p, USBConnectionConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("USBConnectionConfig_fromXML"); }
	static String USBConnectionConfig_getManufacturer(long p, USBConnectionConfig self) { return str(p, "Manufacturer"); }
	static long USBConnectionConfig_getMatchBitField(long p, USBConnectionConfig self) { return num(p, "MatchBitField").longValue(); }
	static short USBConnectionConfig_getNumInterface(long p, USBConnectionConfig self) { return num(p, "NumInterface").shortValue(); }
	static int USBConnectionConfig_getPid(long p, USBConnectionConfig self) { return num(p, "Pid").intValue(); }
	static String USBConnectionConfig_getProduct(long p, USBConnectionConfig self) { return str(p, "Product"); }
	static String USBConnectionConfig_getSerialNumber(long p, USBConnectionConfig self) { return str(p, "SerialNumber"); }
	static int USBConnectionConfig_getSubDeviceTag(long p, USBConnectionConfig self) { return num(p, "SubDeviceTag").intValue(); }
	static int USBConnectionConfig_getType(long p, USBConnectionConfig self) { return num(p, "Type").intValue(); }
	static int USBConnectionConfig_getVid(long p, USBConnectionConfig self) { return num(p, "Vid").intValue(); }
	static String USBConnectionConfig_getWaitingAns(long p, USBConnectionConfig self) { return str(p, "WaitingAns"); }
	static void USBConnectionConfig_setManufacturer(long p, USBConnectionConfig self, String v) { put(p, "Manufacturer", v); }
	static void USBConnectionConfig_setMatchBitField(long p, USBConnectionConfig self, long v) { put(p, "MatchBitField", v); }
	static void USBConnectionConfig_setNumInterface(long p, USBConnectionConfig self, short v) { put(p, "NumInterface", v); }
	static void USBConnectionConfig_setPid(long p, USBConnectionConfig self, int v) { put(p, "Pid", v); }
	static void USBConnectionConfig_setProduct(long p, USBConnectionConfig self, String v) { put(p, "Product", v); }
	static void USBConnectionConfig_setSerialNumber(long p, USBConnectionConfig self, String v) { put(p, "SerialNumber", v); }
	static void USBConnectionConfig_setSubDeviceTag(long p, USBConnectionConfig self, int v) { put(p, "SubDeviceTag", v); }
	static void USBConnectionConfig_setVid(long p, USBConnectionConfig self, int v) { put(p, "Vid", v); }
	static void USBConnectionConfig_setWaitingAns(long p, USBConnectionConfig self, String v) { put(p, "WaitingAns", v); }
	static void USBConnectionConfig_toXML(long p, USBConnectionConfig self, long h, XMLNode o) throws GalroliaException { throw notSupported("USBConnectionConfig_toXML"); }
	static int USB_DEV_get() { return 2; }
	static int UShortESubDeviceStatusMap_Iterator_getKey(long p, UShortESubDeviceStatusMap.Iterator self) { return (Integer) key(p); }
	static long UShortESubDeviceStatusMap_Iterator_getNextUnchecked(long p, UShortESubDeviceStatusMap.Iterator self) { return own(next(p)); }
	static int UShortESubDeviceStatusMap_Iterator_getValue(long p, UShortESubDeviceStatusMap.Iterator self) { return (Integer) value(p); }
	static boolean UShortESubDeviceStatusMap_Iterator_isNot(long p, UShortESubDeviceStatusMap.Iterator self, long h, UShortESubDeviceStatusMap.Iterator o) { return isNot(p, h); }
	static void UShortESubDeviceStatusMap_Iterator_setValue(long p, UShortESubDeviceStatusMap.Iterator self, int v) { setValue(p, v); }
	static long UShortESubDeviceStatusMap_begin(long p, UShortESubDeviceStatusMap self) { return own(begin(p)); }
	static boolean UShortESubDeviceStatusMap_containsImpl(long p, UShortESubDeviceStatusMap self, int v) { return containsKey(p, v); }
	static void UShortESubDeviceStatusMap_doClear(long p, UShortESubDeviceStatusMap self) { clearDict(p); }
	static boolean UShortESubDeviceStatusMap_empty(long p, UShortESubDeviceStatusMap self) { return dictSize(p) == 0; }
	static long UShortESubDeviceStatusMap_end(long p, UShortESubDeviceStatusMap self) { return own(end(p)); }
	static long UShortESubDeviceStatusMap_find(long p, UShortESubDeviceStatusMap self, int v) { return own(find(p, v)); }
	static void UShortESubDeviceStatusMap_putUnchecked(long p, UShortESubDeviceStatusMap self, int v, int v2) { putKey(p, v, v2); }
	static void UShortESubDeviceStatusMap_removeUnchecked(long p, UShortESubDeviceStatusMap self, long h, UShortESubDeviceStatusMap.Iterator o) { removeAt(p, h); }
	static int UShortESubDeviceStatusMap_sizeImpl(long p, UShortESubDeviceStatusMap self) { return dictSize(p); }
	static int UShortUCharMap_Iterator_getKey(long p, UShortUCharMap.Iterator self) { return (Integer) key(p); }
	static long UShortUCharMap_Iterator_getNextUnchecked(long p, UShortUCharMap.Iterator self) { return own(next(p)); }
	static short UShortUCharMap_Iterator_getValue(long p, UShortUCharMap.Iterator self) { return (Short) value(p); }
	static boolean UShortUCharMap_Iterator_isNot(long p, UShortUCharMap.Iterator self, long h, UShortUCharMap.Iterator o) { return isNot(p, h); }
	static void UShortUCharMap_Iterator_setValue(long p, UShortUCharMap.Iterator self, short v) { setValue(p, v); }
	static long UShortUCharMap_begin(long p, UShortUCharMap self) { return own(begin(p)); }
	static boolean UShortUCharMap_containsImpl(long p, UShortUCharMap self, int v) { return containsKey(p, v); }
	static void UShortUCharMap_doClear(long p, UShortUCharMap self) { clearDict(p); }
	static boolean UShortUCharMap_empty(long p, UShortUCharMap self) { return dictSize(p) == 0; }
	static long UShortUCharMap_end(long p, UShortUCharMap self) { return own(end(p)); }
	static long UShortUCharMap_find(long p, UShortUCharMap self, int v) { return own(find(p, v)); }
	static void UShortUCharMap_putUnchecked(long p, UShortUCharMap self, int v, short v2) { putKey(p, v, v2); }
	static void UShortUCharMap_removeUnchecked(long p, UShortUCharMap self, long h, UShortUCharMap.Iterator o) { removeAt(p, h); }
	static int UShortUCharMap_sizeImpl(long p, UShortUCharMap self) { return dictSize(p); }
	static long UShortVector_capacity(long p, UShortVector self) { return size(p); }
	static void UShortVector_doAdd__SWIG_0(long p, UShortVector self, int v) { add(p, v); }
	static void UShortVector_doAdd__SWIG_1(long p, UShortVector self, int v, int v2) { add(p, v, v2); }
	static void UShortVector_doClear(long p, UShortVector self) { clear(p); }
	static int UShortVector_doGet(long p, UShortVector self, int v) { return (Integer) at(p, v); }
	static int UShortVector_doRemove(long p, UShortVector self, int v) { return (Integer) remove(p, v); }
	static void UShortVector_doRemoveRange(long p, UShortVector self, int v, int v2) { removeRange(p, v, v2); }
	static int UShortVector_doSet(long p, UShortVector self, int v, int v2) { return (Integer) set(p, v, v2); }
	static int UShortVector_doSize(long p, UShortVector self) { return size(p); }
	static boolean UShortVector_empty(long p, UShortVector self) { return size(p) == 0; }
	static void UShortVector_reserve(long p, UShortVector self, long v) {}
	static long UsbInfoVector_capacity(long p, UsbInfoVector self) { return size(p); }
	static void UsbInfoVector_doAdd__SWIG_0(long p, UsbInfoVector self, long h, UsbInfo o) { add(p, get(h)); }
	static void UsbInfoVector_doAdd__SWIG_1(long p, UsbInfoVector self, int v, long h, UsbInfo o) { add(p, v, get(h)); }
	static void UsbInfoVector_doClear(long p, UsbInfoVector self) { clear(p); }
	static long UsbInfoVector_doGet(long p, UsbInfoVector self, int v) { return borrow(at(p, v)); }
	static long UsbInfoVector_doRemove(long p, UsbInfoVector self, int v) { return own(remove(p, v)); }
	static void UsbInfoVector_doRemoveRange(long p, UsbInfoVector self, int v, int v2) { removeRange(p, v, v2); }
	static long UsbInfoVector_doSet(long p, UsbInfoVector self, int v, long h, UsbInfo o) { return own(set(p, v, get(h))); }
	static int UsbInfoVector_doSize(long p, UsbInfoVector self) { return size(p); }
	static boolean UsbInfoVector_empty(long p, UsbInfoVector self) { return size(p) == 0; }
	static void UsbInfoVector_reserve(long p, UsbInfoVector self, long v) {}
	static String UsbInfo_getAssociateDriver(long p, UsbInfo self) { return str(p, "AssociateDriver"); }
	static short UsbInfo_getHub(long p, UsbInfo self) { return num(p, "Hub").shortValue(); }
	static String UsbInfo_getManufacturer(long p, UsbInfo self) { return str(p, "Manufacturer"); }
	static short UsbInfo_getNumInterface(long p, UsbInfo self) { return num(p, "NumInterface").shortValue(); }
	static int UsbInfo_getPid(long p, UsbInfo self) { return num(p, "Pid").intValue(); }
	static short UsbInfo_getPort(long p, UsbInfo self) { return num(p, "Port").shortValue(); }
	static String UsbInfo_getProduct(long p, UsbInfo self) { return str(p, "Product"); }
	static String UsbInfo_getSerialNumber(long p, UsbInfo self) { return str(p, "SerialNumber"); }
	static int UsbInfo_getVid(long p, UsbInfo self) { return num(p, "Vid").intValue(); }
	static void UsbInfo_setAssociateDriver(long p, UsbInfo self, String v) { put(p, "AssociateDriver", v); }
	static void UsbInfo_setHub(long p, UsbInfo self, short v) { put(p, "Hub", v); }
	static void UsbInfo_setManufacturer(long p, UsbInfo self, String v) { put(p, "Manufacturer", v); }
	static void UsbInfo_setNumInterface(long p, UsbInfo self, short v) { put(p, "NumInterface", v); }
	static void UsbInfo_setPid(long p, UsbInfo self, int v) { put(p, "Pid", v); }
	static void UsbInfo_setPort(long p, UsbInfo self, short v) { put(p, "Port", v); }
	static void UsbInfo_setProduct(long p, UsbInfo self, String v) { put(p, "Product", v); }
	static void UsbInfo_setSerialNumber(long p, UsbInfo self, String v) { put(p, "SerialNumber", v); }
	static void UsbInfo_setVid(long p, UsbInfo self, int v) { put(p, "Vid", v); }
	static String Utils_boxTypeToString(int v) { return EBoxType.swigToEnum(v).name(); }
	static String Utils_connectionTypeDescToString(int v) { return EConnectionTypeDesc.swigToEnum(v).name(); }
	static double Utils_dataToDouble(long h, UCharVector o) { Val x = decode(h); return (x == null) ? 0 : x.dbl(); }
	static int Utils_dataToInt(long h, UCharVector o) { Val x = decode(h); return (x == null) ? 0 : (int) x.lng(); }
	static String Utils_dataToString(long h, UCharVector o) { Val x = decode(h); return (x == null) ? "" : x.text(); }
	static int Utils_deviceTypeToNBOType(int v) { return ENBOType.NONE.swigValue(); }
	static String Utils_deviceTypeToString(int v) { return EDeviceType.swigToEnum(v).name(); }
	static String Utils_driverTypeToString(int v) { return EDriverType.swigToEnum(v).name(); }
	static String Utils_functionStatusToString(int v) { return EFunctionStatus.swigToEnum(v).name(); }
	static String Utils_functionTypeToString(int v) { return EFunctionType.swigToEnum(v).name(); }
	static String Utils_logLevelToString(int v) { return ELogLevel.swigToEnum(v).name(); }
	static String Utils_paramTypeToString(int v) { return EParamType.swigToEnum(v).name(); }
	static int Utils_stringToBoxType(String v) { return EBoxType.valueOf(v).swigValue(); }
	static int Utils_stringToConnectionTypeDesc(String v) { return EConnectionTypeDesc.valueOf(v).swigValue(); }
	static int Utils_stringToDeviceType(String v) { return EDeviceType.valueOf(v).swigValue(); }
	static int Utils_stringToDriverType(String v) { return EDriverType.valueOf(v).swigValue(); }
	static int Utils_stringToFunctionStatus(String v) { return EFunctionStatus.valueOf(v).swigValue(); }
	static int Utils_stringToFunctionType(String v) { return EFunctionType.valueOf(v).swigValue(); }
	static int Utils_stringToLogLevel(String v) { return ELogLevel.valueOf(v).swigValue(); }
	static int Utils_stringToParamType(String v) { return EParamType.valueOf(v).swigValue(); }
	static int Utils_stringToSubDeviceLabel(String v) { return ESubDeviceLabel.valueOf(v).swigValue(); }
	static int Utils_stringToSubDeviceStatus(String v) { return ESubDeviceStatus.valueOf(v).swigValue(); }
	static String Utils_stripAsTag(String v) { return v; }
	static String Utils_subDeviceLabelToString(int v) { return ESubDeviceLabel.swigToEnum(v).name(); }
	static String Utils_subDeviceStatusToString(int v) { return ESubDeviceStatus.swigToEnum(v).name(); }
	static long ValueConditionVector_capacity(long p, ValueConditionVector self) { return size(p); }
	static void ValueConditionVector_doAdd__SWIG_0(long p, ValueConditionVector self, long h, ValueCondition o) { add(p, get(h)); }
	static void ValueConditionVector_doAdd__SWIG_1(long p, ValueConditionVector self, int v, long h, ValueCondition o) { add(p, v, get(h)); }
	static void ValueConditionVector_doClear(long p, ValueConditionVector self) { clear(p); }
	static long ValueConditionVector_doGet(long p, ValueConditionVector self, int v) { return own(at(p, v)); }
	static long ValueConditionVector_doRemove(long p, ValueConditionVector self, int v) { return own(remove(p, v)); }
	static void ValueConditionVector_doRemoveRange(long p, ValueConditionVector self, int v, int v2) { removeRange(p, v, v2); }
	static long ValueConditionVector_doSet(long p, ValueConditionVector self, int v, long h, ValueCondition o) { return own(set(p, v, get(h))); }
	static int ValueConditionVector_doSize(long p, ValueConditionVector self) { return size(p); }
	static boolean ValueConditionVector_empty(long p, ValueConditionVector self) { return size(p) == 0; }
	static void ValueConditionVector_reserve(long p, ValueConditionVector self, long v) {}
	static String ValueCondition_getCondition(long p, ValueCondition self) { return str(p, "Condition"); }
	static long ValueCondition_getSubDeviceId(long p, ValueCondition self) { Object x = prop(p, "SubDeviceId"); return own((x == null) ? new Sid("", "") : ((Sid) x).copy()); }
	static boolean ValueCondition_isNegated(long p, ValueCondition self) { return bool(p, "Negated"); }
	static void ValueCondition_setCondition(long p, ValueCondition self, String v) { put(p, "Condition", v); }
	static void ValueCondition_setNegated(long p, ValueCondition self, boolean v) { put(p, "Negated", v); }
	static void ValueCondition_setSubDeviceId(long p, ValueCondition self, long h, SubDeviceId o) { put(p, "SubDeviceId", copySid(h)); }
	static long XMLAttributeVector_capacity(long p, XMLAttributeVector self) { return size(p); }
	static void XMLAttributeVector_doAdd__SWIG_0(long p, XMLAttributeVector self, long h, XMLAttribute o) { add(p, get(h)); }
	static void XMLAttributeVector_doAdd__SWIG_1(long p, XMLAttributeVector self, int v, long h, XMLAttribute o) { add(p, v, get(h)); }
	static void XMLAttributeVector_doClear(long p, XMLAttributeVector self) { clear(p); }
	static long XMLAttributeVector_doGet(long p, XMLAttributeVector self, int v) { return borrow(at(p, v)); }
	static long XMLAttributeVector_doRemove(long p, XMLAttributeVector self, int v) { return own(remove(p, v)); }
	static void XMLAttributeVector_doRemoveRange(long p, XMLAttributeVector self, int v, int v2) { removeRange(p, v, v2); }
	static long XMLAttributeVector_doSet(long p, XMLAttributeVector self, int v, long h, XMLAttribute o) { return own(set(p, v, get(h))); }
	static int XMLAttributeVector_doSize(long p, XMLAttributeVector self) { return size(p); }
	static boolean XMLAttributeVector_empty(long p, XMLAttributeVector self) { return size(p) == 0; }
	static void XMLAttributeVector_reserve(long p, XMLAttributeVector self, long v) {}
	static boolean XMLAttribute_asBool(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asBool"); }
	static char XMLAttribute_asChar(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asChar"); }
	static double XMLAttribute_asDouble(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asDouble"); }
	static float XMLAttribute_asFloat(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asFloat"); }
	static int XMLAttribute_asInt(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asInt"); }
	static long XMLAttribute_asLLong(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asLLong"); }
	static String XMLAttribute_asString(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asString"); }
	static short XMLAttribute_asUChar(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asUChar"); }
	static long XMLAttribute_asUInt(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asUInt"); }
	static BigInteger XMLAttribute_asULLong(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asULLong"); }
	static int XMLAttribute_asUShort(long p, XMLAttribute self) { throw unsupported("XMLAttribute_asUShort"); }
	static boolean XMLAttribute_isEmpty(long p, XMLAttribute self) { return bool(p, "Empty"); }
	static long XMLDocument_getChild(long p, XMLDocument self, String v) { throw unsupported("XMLDocument_getChild"); }
	static void XMLDocument_loadFile(long p, XMLDocument self, String v) throws GalroliaException { throw notSupported("XMLDocument_loadFile"); }
	static void XMLDocument_saveFile(long p, XMLDocument self, String v) throws GalroliaException { throw notSupported("XMLDocument_saveFile"); }
	static long XMLDocument_toXMLNode(long p, XMLDocument self) { throw unsupported("XMLDocument_toXMLNode"); }
	static boolean XMLDocument_tryLoadingFile(long p, XMLDocument self, String v) { throw unsupported("XMLDocument_tryLoadingFile"); }
	static long XMLNodeVector_capacity(long p, XMLNodeVector self) { return size(p); }
	static void XMLNodeVector_doAdd__SWIG_0(long p, XMLNodeVector self, long h, XMLNode o) { add(p, get(h)); }
	static void XMLNodeVector_doAdd__SWIG_1(long p, XMLNodeVector self, int v, long h, XMLNode o) { add(p, v, get(h)); }
	static void XMLNodeVector_doClear(long p, XMLNodeVector self) { clear(p); }
	static long XMLNodeVector_doGet(long p, XMLNodeVector self, int v) { return borrow(at(p, v)); }
	static long XMLNodeVector_doRemove(long p, XMLNodeVector self, int v) { return own(remove(p, v)); }
	static void XMLNodeVector_doRemoveRange(long p, XMLNodeVector self, int v, int v2) { removeRange(p, v, v2); }
	static long XMLNodeVector_doSet(long p, XMLNodeVector self, int v, long h, XMLNode o) { return own(set(p, v, get(h))); }
	static int XMLNodeVector_doSize(long p, XMLNodeVector self) { return size(p); }
	static boolean XMLNodeVector_empty(long p, XMLNodeVector self) { return size(p) == 0; }
	static void XMLNodeVector_reserve(long p, XMLNodeVector self, long v) {}
	static void XMLNode_addAttribute__SWIG_0(long p, XMLNode self, String v, String v2) { throw unsupported("XMLNode_addAttribute__SWIG_0"); }
	static void XMLNode_addAttribute__SWIG_1(long p, XMLNode self, String v, boolean v2) { throw unsupported("XMLNode_addAttribute__SWIG_1"); }
	static void XMLNode_addAttribute__SWIG_2(long p, XMLNode self, String v, long v2) { throw unsupported("XMLNode_addAttribute__SWIG_2"); }
	static void XMLNode_addAttribute__SWIG_3(long p, XMLNode self, String v, int v2) { throw unsupported("XMLNode_addAttribute__SWIG_3"); }
	static void XMLNode_addAttribute__SWIG_4(long p, XMLNode self, String v, short v2) { throw unsupported("XMLNode_addAttribute__SWIG_4"); }
	static void XMLNode_addAttribute__SWIG_5(long p, XMLNode self, String v, char v2) { throw unsupported("XMLNode_addAttribute__SWIG_5"); }
	static void XMLNode_addAttribute__SWIG_6(long p, XMLNode self, String v, double v2) { throw unsupported("XMLNode_addAttribute__SWIG_6"); }
	static void XMLNode_addCDATA(long p, XMLNode self, String v) { throw unsupported("XMLNode_addCDATA"); }
	static long XMLNode_addChild__SWIG_0(long p, XMLNode self, String v) { throw unsupported("XMLNode_addChild__SWIG_0"); }
	static long XMLNode_addChild__SWIG_1(long p, XMLNode self) { throw unsupported("XMLNode_addChild__SWIG_1"); }
	static long XMLNode_getAttribute(long p, XMLNode self, String v) { throw unsupported("XMLNode_getAttribute"); }
	static long XMLNode_getAttributes(long p, XMLNode self) { return own(child(p, "Attributes", "Vec")); }
	static long XMLNode_getChild(long p, XMLNode self, String v) { throw unsupported("XMLNode_getChild"); }
	static long XMLNode_getChildren__SWIG_0(long p, XMLNode self, String v) { throw unsupported("XMLNode_getChildren__SWIG_0"); }
	static long XMLNode_getChildren__SWIG_1(long p, XMLNode self) { return own(child(p, "Children__SWIG_1", "Vec")); }
	static String XMLNode_getName(long p, XMLNode self) { return str(p, "Name"); }
	static String XMLNode_getText(long p, XMLNode self) { return str(p, "Text"); }
	static boolean XMLNode_isEmpty(long p, XMLNode self) { return bool(p, "Empty"); }
	static void XMLNode_removeChild(long p, XMLNode self, String v) { throw unsupported("XMLNode_removeChild"); }
	static void XMLNode_setName(long p, XMLNode self, String v) { put(p, "Name", v); }
	static long XYStage_SWIGSmartPtrUpcast(long v) { return own(get(v)); }
	static void XYStage_checkXPosition(long p, XYStage self) { throw unsupported("XYStage_checkXPosition"); }
	static void XYStage_checkYPosition(long p, XYStage self) { throw unsupported("XYStage_checkYPosition"); }
	static double XYStage_getXPosition(long p, XYStage self) { return num(p, "XPosition").doubleValue(); }
	static double XYStage_getXResolution(long p, XYStage self) { return num(p, "XResolution").doubleValue(); }
	static double XYStage_getYPosition(long p, XYStage self) { return num(p, "YPosition").doubleValue(); }
	static double XYStage_getYResolution(long p, XYStage self) { return num(p, "YResolution").doubleValue(); }
	static void XYStage_moveXYAxis(long p, XYStage self) { throw unsupported("XYStage_moveXYAxis"); }
	static void XYStage_setXPosition(long p, XYStage self, double v) { put(p, "XPosition", v); }
	static void XYStage_setXResolution(long p, XYStage self, double v) { put(p, "XResolution", v); }
	static void XYStage_setYPosition(long p, XYStage self, double v) { put(p, "YPosition", v); }
	static void XYStage_setYResolution(long p, XYStage self, double v) { put(p, "YResolution", v); }
	static void delete_AbstractSubDevice(long v) { delete(v); }
	static void delete_AbstractSystem(long v) { delete(v); }
	static void delete_AdvancedConnectionConfig(long v) { delete(v); }
	static void delete_Bridge(long v) { delete(v); }
	static void delete_Camera(long v) { delete(v); }
	static void delete_CameraDiagInfo(long v) { delete(v); }
	static void delete_ChildStatusParam(long v) { delete(v); }
	static void delete_Config(long v) { delete(v); }
	static void delete_ConnectionConfig(long v) { delete(v); }
	static void delete_ConnectionConfigVector(long v) { delete(v); }
	static void delete_ConnectionDescription(long v) { delete(v); }
	static void delete_ConnectionDescriptionVector(long v) { delete(v); }
	static void delete_Constraint(long v) { delete(v); }
	static void delete_CurrentStatusAction(long v) { delete(v); }
	static void delete_CustomDriverConfig(long v) { delete(v); }
	static void delete_CustomDriverDescription(long v) { delete(v); }
	static void delete_DeviceConfig(long v) { delete(v); }
	static void delete_DeviceConfigVector(long v) { delete(v); }
	static void delete_DeviceDescription(long v) { delete(v); }
	static void delete_DeviceDescriptionVector(long v) { delete(v); }
	static void delete_DiagResults(long v) { delete(v); }
	static void delete_DiagResultsVector(long v) { delete(v); }
	static void delete_Dimension(long v) { delete(v); }
	static void delete_DimensionVector(long v) { delete(v); }
	static void delete_DriverConfig(long v) { delete(v); }
	static void delete_DriverDescription(long v) { delete(v); }
	static void delete_ESubDeviceLabelVector(long v) { delete(v); }
	static void delete_ErrorListener(long v) { delete(v); }
	static void delete_EthernetConnectionConfig(long v) { delete(v); }
	static void delete_ExternalDriverDescription(long v) { delete(v); }
	static void delete_FunctionDescription(long v) { delete(v); }
	static void delete_FunctionDescriptionVector(long v) { delete(v); }
	static void delete_FunctionListener(long v) { delete(v); }
	static void delete_GalroliaBoxDriverConfig(long v) { delete(v); }
	static void delete_GalroliaBoxDriverDescription(long v) { delete(v); }
	static void delete_GalroliaException(long v) { delete(v); }
	static void delete_Image(long v) { delete(v); }
	static void delete_ImageListener(long v) { delete(v); }
	static void delete_ImageVector(long v) { delete(v); }
	static void delete_LogListener(long v) { delete(v); }
	static void delete_Metadata(long v) { delete(v); }
	static void delete_MetadataList(long v) { delete(v); }
	static void delete_MetadataMap(long v) { delete(v); }
	static void delete_MetadataMap_Iterator(long v) { delete(v); }
	static void delete_MicroManagerDriverConfig(long v) { delete(v); }
	static void delete_MicroManagerDriverDescription(long v) { delete(v); }
	static void delete_ModifiableStatusParam(long v) { delete(v); }
	static void delete_ModifiableStatusParamVector(long v) { delete(v); }
	static void delete_ParamConfig(long v) { delete(v); }
	static void delete_ParamConfigVector(long v) { delete(v); }
	static void delete_ParamDescription(long v) { delete(v); }
	static void delete_ParamDescriptionVector(long v) { delete(v); }
	static void delete_ParentStatusParam(long v) { delete(v); }
	static void delete_Recipe(long v) { delete(v); }
	static void delete_RecipeElement(long v) { delete(v); }
	static void delete_RecipeElementEvent(long v) { delete(v); }
	static void delete_RecipeElementGroup(long v) { delete(v); }
	static void delete_RecipeElementSimple(long v) { delete(v); }
	static void delete_RecipeElementSimpleVector(long v) { delete(v); }
	static void delete_RecipeElementVector(long v) { delete(v); }
	static void delete_RecipeVector(long v) { delete(v); }
	static void delete_RoiCrop(long v) { delete(v); }
	static void delete_RoiCropVector(long v) { delete(v); }
	static void delete_SLM(long v) { delete(v); }
	static void delete_SequenceHandler(long v) { delete(v); }
	static void delete_SequenceListener(long v) { delete(v); }
	static void delete_Shutter(long v) { delete(v); }
	static void delete_Stage(long v) { delete(v); }
	static void delete_Status(long v) { delete(v); }
	static void delete_StatusParam(long v) { delete(v); }
	static void delete_StatusParamVector(long v) { delete(v); }
	static void delete_StatusVector(long v) { delete(v); }
	static void delete_StringBoolMap(long v) { delete(v); }
	static void delete_StringBoolMap_Iterator(long v) { delete(v); }
	static void delete_StringStringMap(long v) { delete(v); }
	static void delete_StringStringMap_Iterator(long v) { delete(v); }
	static void delete_StringVector(long v) { delete(v); }
	static void delete_SubDeviceConfig(long v) { delete(v); }
	static void delete_SubDeviceConfigVector(long v) { delete(v); }
	static void delete_SubDeviceDescription(long v) { delete(v); }
	static void delete_SubDeviceDescriptionVector(long v) { delete(v); }
	static void delete_SubDeviceGroupConfig(long v) { delete(v); }
	static void delete_SubDeviceGroupConfigVector(long v) { delete(v); }
	static void delete_SubDeviceGroupDescription(long v) { delete(v); }
	static void delete_SubDeviceGroupDescriptionVector(long v) { delete(v); }
	static void delete_SubDeviceId(long v) { delete(v); }
	static void delete_SubDeviceIdVector(long v) { delete(v); }
	static void delete_UCharVector(long v) { delete(v); }
	static void delete_UIntVector(long v) { delete(v); }
	static void delete_USBConnectionConfig(long v) { delete(v); }
	static void delete_UShortESubDeviceStatusMap(long v) { delete(v); }
	static void delete_UShortESubDeviceStatusMap_Iterator(long v) { delete(v); }
	static void delete_UShortUCharMap(long v) { delete(v); }
	static void delete_UShortUCharMap_Iterator(long v) { delete(v); }
	static void delete_UShortVector(long v) { delete(v); }
	static void delete_UsbInfo(long v) { delete(v); }
	static void delete_UsbInfoVector(long v) { delete(v); }
	static void delete_Utils(long v) { delete(v); }
	static void delete_ValueCondition(long v) { delete(v); }
	static void delete_ValueConditionVector(long v) { delete(v); }
	static void delete_XMLAttribute(long v) { delete(v); }
	static void delete_XMLAttributeVector(long v) { delete(v); }
	static void delete_XMLDocument(long v) { delete(v); }
	static void delete_XMLNode(long v) { delete(v); }
	static void delete_XMLNodeVector(long v) { delete(v); }
	static void delete_XYStage(long v) { delete(v); }
	static long new_AbstractSubDevice__SWIG_0(long h, SubDeviceId o) { return own(abstractState(h, "")); }
	static long new_AbstractSubDevice__SWIG_1(long h, SubDeviceId o, String v) { return own(abstractState(h, v)); }
	static long new_AdvancedConnectionConfig() { return own(new Obj("AdvancedConnectionConfig")); }
	static long new_Bridge() { return own(new Obj("Bridge")); }
	static long new_CameraDiagInfo() { return own(new Obj("CameraDiagInfo")); }
	static long new_ChildStatusParam__SWIG_0(long p, ChildStatusParam self) { return own(param(p).copy()); }
	static long new_ChildStatusParam__SWIG_1(long h, SubDeviceId o, long h2, ParentStatusParam o2, int v, double v2) { return own(newChild(h, h2, v, v2, 0)); }
	static long new_ChildStatusParam__SWIG_2(long h, SubDeviceId o, long h2, ParentStatusParam o2, int v, double v2, int v3) { return own(newChild(h, h2, v, v2, v3)); }
	static long new_Config() { return own(new Obj("Config")); }
	static long new_ConnectionConfigVector__SWIG_0() { return own(new Vec()); }
	static long new_ConnectionConfigVector__SWIG_1(long p, ConnectionConfigVector self) { return own(copyVec(p)); }
	static long new_ConnectionConfigVector__SWIG_2(int v, long h, ConnectionConfig o) { return own(fill(v, get(h))); }
	static long new_ConnectionConfig__SWIG_0() { return own(new Obj("ConnectionConfig")); }
	static long new_ConnectionConfig__SWIG_1(short v) { throw unsupported("new_ConnectionConfig__SWIG_1"); }
	static long new_ConnectionDescription() { return own(new Obj("ConnectionDescription")); }
	static long new_ConnectionDescriptionVector__SWIG_0() { return own(new Vec()); }
	static long new_ConnectionDescriptionVector__SWIG_1(long p, ConnectionDescriptionVector self) { return own(copyVec(p)); }
	static long new_ConnectionDescriptionVector__SWIG_2(int v, long h, ConnectionDescription o) { return own(fill(v, get(h))); }
	static long new_CurrentStatusAction() { return own(new Obj("CurrentStatusAction")); }
	static long new_CustomDriverConfig() { return own(new Obj("CustomDriverConfig")); }
	static long new_CustomDriverDescription() { return own(new Obj("CustomDriverDescription")); }
	static long new_DeviceConfig(int v) { Obj x = new Obj("DeviceConfig"); x.props.put("DriverType", v); return own(x); }
	static long new_DeviceConfigVector__SWIG_0() { return own(new Vec()); }
	static long new_DeviceConfigVector__SWIG_1(long p, DeviceConfigVector self) { return own(copyVec(p)); }
	static long new_DeviceConfigVector__SWIG_2(int v, long h, DeviceConfig o) { return own(fill(v, get(h))); }
	static long new_DeviceDescription() { return own(new Obj("DeviceDescription")); }
	static long new_DeviceDescriptionVector__SWIG_0() { return own(new Vec()); }
	static long new_DeviceDescriptionVector__SWIG_1(long p, DeviceDescriptionVector self) { return own(copyVec(p)); }
	static long new_DeviceDescriptionVector__SWIG_2(int v, long h, DeviceDescription o) { return own(fill(v, get(h))); }
	static long new_DiagResults() { return own(new Obj("DiagResults")); }
	static long new_DiagResultsVector__SWIG_0() { return own(new Vec()); }
	static long new_DiagResultsVector__SWIG_1(long p, DiagResultsVector self) { return own(copyVec(p)); }
	static long new_DiagResultsVector__SWIG_2(int v, long h, DiagResults o) { return own(fill(v, get(h))); }
	static long new_Dimension() { return own(new Obj("Dimension")); }
	static long new_DimensionVector__SWIG_0() { return own(new Vec()); }
	static long new_DimensionVector__SWIG_1(long p, DimensionVector self) { return own(copyVec(p)); }
	static long new_DimensionVector__SWIG_2(int v, long h, Dimension o) { return own(fill(v, get(h))); }
	static long new_DriverConfig() { return own(new Obj("DriverConfig")); }
	static long new_ESubDeviceLabelVector__SWIG_0() { return own(new Vec()); }
	static long new_ESubDeviceLabelVector__SWIG_1(long p, ESubDeviceLabelVector self) { return own(copyVec(p)); }
	static long new_ESubDeviceLabelVector__SWIG_2(int v, int v2) { return own(fill(v, v2)); }
	static long new_ErrorListener() { return own(new Obj("ErrorListener")); }
	static long new_EthernetConnectionConfig() { return own(new Obj("EthernetConnectionConfig")); }
	static long new_FunctionDescription() { return own(new Obj("FunctionDescription")); }
	static long new_FunctionDescriptionVector__SWIG_0() { return own(new Vec()); }
	static long new_FunctionDescriptionVector__SWIG_1(long p, FunctionDescriptionVector self) { return own(copyVec(p)); }
	static long new_FunctionDescriptionVector__SWIG_2(int v, long h, FunctionDescription o) { return own(fill(v, get(h))); }
	static long new_FunctionListener() { return own(new Obj("FunctionListener")); }
	static long new_GalroliaBoxDriverConfig() { return own(new Obj("GalroliaBoxDriverConfig")); }
	static long new_GalroliaBoxDriverDescription() { return own(new Obj("GalroliaBoxDriverDescription")); }
	static long new_GalroliaException(String v) { return own(v); }
	static long new_Image() { return own(new Img()); }
	static long new_ImageListener() { return own(new Obj("ImageListener")); }
	static long new_ImageVector__SWIG_0() { return own(new Vec()); }
	static long new_ImageVector__SWIG_1(long p, ImageVector self) { return own(copyVec(p)); }
	static long new_ImageVector__SWIG_2(int v, long h, Image o) { return own(fill(v, get(h))); }
	static long new_LogListener() { return own(new Obj("LogListener")); }
	static long new_MetadataList__SWIG_0() { return own(new Vec()); }
	static long new_MetadataList__SWIG_1(long p, MetadataList self) { return own(copyVec(p)); }
	static long new_MetadataList__SWIG_2(int v, long h, Metadata o) { return own(fill(v, get(h))); }
	static long new_MetadataMap__SWIG_0() { return own(new Dict()); }
	static long new_MetadataMap__SWIG_1(long p, MetadataMap self) { return own(copyDict(p)); }
	static long new_Metadata__SWIG_0() { return own(new Meta(null)); }
	static long new_Metadata__SWIG_1(long p, Metadata self) { return own(new Meta(meta(p).v)); }
	static long new_Metadata__SWIG_10(String v) { return own(new Meta(v)); }
	static long new_Metadata__SWIG_3(boolean v) { return own(new Meta(v)); }
	static long new_Metadata__SWIG_4(char v) { return own(new Meta(v)); }
	static long new_Metadata__SWIG_5(short v) { return own(new Meta(v)); }
	static long new_Metadata__SWIG_6(int v) { return own(new Meta(v)); }
	static long new_Metadata__SWIG_7(long v) { return own(new Meta(v)); }
	static long new_Metadata__SWIG_8(float v) { return own(new Meta(v)); }
	static long new_Metadata__SWIG_9(double v) { return own(new Meta(v)); }
	static long new_MicroManagerDriverConfig() { return own(new Obj("MicroManagerDriverConfig")); }
	static long new_MicroManagerDriverDescription() { return own(new Obj("MicroManagerDriverDescription")); }
	static long new_ModifiableStatusParamVector__SWIG_0() { return own(new Vec()); }
	static long new_ModifiableStatusParamVector__SWIG_1(long p, ModifiableStatusParamVector self) { return own(copyVec(p)); }
	static long new_ModifiableStatusParamVector__SWIG_2(int v, long h, ModifiableStatusParam o) { return own(fill(v, get(h))); }
	static long new_ModifiableStatusParam__SWIG_0(long p, ModifiableStatusParam self) { return own(param(p).copy()); }
	static long new_ModifiableStatusParam__SWIG_1(long h, SubDeviceId o, long v) { return own(newModifiable(h, v, null)); }
	static long new_ModifiableStatusParam__SWIG_10(long h, SubDeviceId o, long v, boolean v2) { return own(newModifiable(h, v, Val.of(v2))); }
	static long new_ModifiableStatusParam__SWIG_2(long h, SubDeviceId o, long v, String v2) { return own(newModifiable(h, v, Val.of(v2))); }
	static long new_ModifiableStatusParam__SWIG_3(long h, SubDeviceId o, long v, char v2) { return own(newModifiable(h, v, Val.of(v2))); }
	static long new_ModifiableStatusParam__SWIG_4(long h, SubDeviceId o, long v, short v2) { return own(newModifiable(h, v, Val.of(v2))); }
	static long new_ModifiableStatusParam__SWIG_5(long h, SubDeviceId o, long v, int v2) { return own(newModifiable(h, v, Val.of(v2))); }
	static long new_ModifiableStatusParam__SWIG_6(long h, SubDeviceId o, long v, BigInteger v2) { return own(newModifiable(h, v, Val.of(v2))); }
	static long new_ModifiableStatusParam__SWIG_7(long h, SubDeviceId o, long v, long v2) { return own(newModifiable(h, v, Val.of(v2))); }
	static long new_ModifiableStatusParam__SWIG_8(long h, SubDeviceId o, long v, float v2) { return own(newModifiable(h, v, Val.of(v2))); }
	static long new_ModifiableStatusParam__SWIG_9(long h, SubDeviceId o, long v, double v2) { return own(newModifiable(h, v, Val.of(v2))); }
	static long new_ParamConfig() { return own(new Obj("ParamConfig")); }
	static long new_ParamConfigVector__SWIG_0() { return own(new Vec()); }
	static long new_ParamConfigVector__SWIG_1(long p, ParamConfigVector self) { return own(copyVec(p)); }
	static long new_ParamConfigVector__SWIG_2(int v, long h, ParamConfig o) { return own(fill(v, get(h))); }
	static long new_ParamDescriptionVector__SWIG_0() { return own(new Vec()); }
	static long new_ParamDescriptionVector__SWIG_1(long p, ParamDescriptionVector self) { return own(copyVec(p)); }
	static long new_ParamDescriptionVector__SWIG_2(int v, long h, ParamDescription o) { return own(fill(v, get(h))); }
	static long new_RecipeElementEvent() { return own(new Obj("RecipeElementEvent")); }
	static long new_RecipeElementGroup() { return own(new Obj("RecipeElementGroup")); }
	static long new_RecipeElementSimple() { return own(new Obj("RecipeElementSimple")); }
	static long new_RecipeElementSimpleVector__SWIG_0() { return own(new Vec()); }
	static long new_RecipeElementSimpleVector__SWIG_1(long p, RecipeElementSimpleVector self) { return own(copyVec(p)); }
	static long new_RecipeElementSimpleVector__SWIG_2(int v, long h, RecipeElementSimple o) { return own(fill(v, get(h))); }
	static long new_RecipeElementVector__SWIG_0() { return own(new Vec()); }
	static long new_RecipeElementVector__SWIG_1(long p, RecipeElementVector self) { return own(copyVec(p)); }
	static long new_RecipeElementVector__SWIG_2(int v, long h, RecipeElement o) { return own(fill(v, get(h))); }
	static long new_RecipeVector__SWIG_0() { return own(new Vec()); }
	static long new_RecipeVector__SWIG_1(long p, RecipeVector self) { return own(copyVec(p)); }
	static long new_RecipeVector__SWIG_2(int v, long h, Recipe o) { return own(fill(v, get(h))); }
	static long new_Recipe__SWIG_0() { return own(new Obj("Recipe")); }
	static long new_Recipe__SWIG_1(String v) { throw unsupported("new_Recipe__SWIG_1"); }
	static long new_RoiCrop() { return own(new Obj("RoiCrop")); }
	static long new_RoiCropVector__SWIG_0() { return own(new Vec()); }
	static long new_RoiCropVector__SWIG_1(long p, RoiCropVector self) { return own(copyVec(p)); }
	static long new_RoiCropVector__SWIG_2(int v, long h, RoiCrop o) { return own(fill(v, get(h))); }
	static long new_SequenceHandler__SWIG_0(BigInteger v) { Obj x = new Obj("SequenceHandler"); x.props.put("Interval", v); return own(x); }
	static long new_SequenceHandler__SWIG_1() { return own(new Obj("SequenceHandler")); }
	static long new_SequenceListener() { return own(new Obj("SequenceListener")); }
	static long new_StatusParamVector__SWIG_0() { return own(new Vec()); }
	static long new_StatusParamVector__SWIG_1(long p, StatusParamVector self) { return own(copyVec(p)); }
	static long new_StatusParamVector__SWIG_2(int v, long h, StatusParam o) { return own(fill(v, get(h))); }
	static long new_StatusParam__SWIG_0(long p, StatusParam self) { return own(param(p).copy()); }
	static long new_StatusParam__SWIG_1(long h, SubDeviceId o) { return own(newParam(PLAIN, h, null)); }
	static long new_StatusParam__SWIG_10(long h, SubDeviceId o, boolean v) { return own(newParam(PLAIN, h, Val.of(v))); }
	static long new_StatusParam__SWIG_2(long h, SubDeviceId o, String v) { return own(newParam(PLAIN, h, Val.of(v))); }
	static long new_StatusParam__SWIG_3(long h, SubDeviceId o, char v) { return own(newParam(PLAIN, h, Val.of(v))); }
	static long new_StatusParam__SWIG_4(long h, SubDeviceId o, short v) { return own(newParam(PLAIN, h, Val.of(v))); }
	static long new_StatusParam__SWIG_5(long h, SubDeviceId o, int v) { return own(newParam(PLAIN, h, Val.of(v))); }
	static long new_StatusParam__SWIG_6(long h, SubDeviceId o, BigInteger v) { return own(newParam(PLAIN, h, Val.of(v))); }
	static long new_StatusParam__SWIG_7(long h, SubDeviceId o, long v) { return own(newParam(PLAIN, h, Val.of(v))); }
	static long new_StatusParam__SWIG_8(long h, SubDeviceId o, float v) { return own(newParam(PLAIN, h, Val.of(v))); }
	static long new_StatusParam__SWIG_9(long h, SubDeviceId o, double v) { return own(newParam(PLAIN, h, Val.of(v))); }
	static long new_StatusVector__SWIG_0() { return own(new Vec()); }
	static long new_StatusVector__SWIG_1(long p, StatusVector self) { return own(copyVec(p)); }
	static long new_StatusVector__SWIG_2(int v, long h, Status o) { return own(fill(v, get(h))); }
	static long new_Status__SWIG_0() { return own(new StatusSt()); }
	static long new_Status__SWIG_1(long h, StatusParamVector o, long h2, StringVector o2) { return own(newStatus(h, h2)); }
	static long new_Status__SWIG_2(long p, Status self, boolean v) throws GalroliaException { return own(copyStatus(p, v)); }
	static long new_Status__SWIG_3(long p, Status self) throws GalroliaException { return own(copyStatus(p, false)); }
	static long new_StringBoolMap__SWIG_0() { return own(new Dict()); }
	static long new_StringBoolMap__SWIG_1(long p, StringBoolMap self) { return own(copyDict(p)); }
	static long new_StringStringMap__SWIG_0() { return own(new Dict()); }
	static long new_StringStringMap__SWIG_1(long p, StringStringMap self) { return own(copyDict(p)); }
	static long new_StringVector__SWIG_0() { return own(new Vec()); }
	static long new_StringVector__SWIG_1(long p, StringVector self) { return own(copyVec(p)); }
	static long new_StringVector__SWIG_2(int v, String v2) { return own(fill(v, v2)); }
	static long new_SubDeviceConfig() { return own(new Obj("SubDeviceConfig")); }
	static long new_SubDeviceConfigVector__SWIG_0() { return own(new Vec()); }
	static long new_SubDeviceConfigVector__SWIG_1(long p, SubDeviceConfigVector self) { return own(copyVec(p)); }
	static long new_SubDeviceConfigVector__SWIG_2(int v, long h, SubDeviceConfig o) { return own(fill(v, get(h))); }
	static long new_SubDeviceDescription() { return own(new Obj("SubDeviceDescription")); }
	static long new_SubDeviceDescriptionVector__SWIG_0() { return own(new Vec()); }
	static long new_SubDeviceDescriptionVector__SWIG_1(long p, SubDeviceDescriptionVector self) { return own(copyVec(p)); }
	static long new_SubDeviceDescriptionVector__SWIG_2(int v, long h, SubDeviceDescription o) { return own(fill(v, get(h))); }
	static long new_SubDeviceGroupConfig() { return own(new Obj("SubDeviceGroupConfig")); }
	static long new_SubDeviceGroupConfigVector__SWIG_0() { return own(new Vec()); }
	static long new_SubDeviceGroupConfigVector__SWIG_1(long p, SubDeviceGroupConfigVector self) { return own(copyVec(p)); }
	static long new_SubDeviceGroupConfigVector__SWIG_2(int v, long h, SubDeviceGroupConfig o) { return own(fill(v, get(h))); }
	static long new_SubDeviceGroupDescription() { return own(new Obj("SubDeviceGroupDescription")); }
	static long new_SubDeviceGroupDescriptionVector__SWIG_0() { return own(new Vec()); }
	static long new_SubDeviceGroupDescriptionVector__SWIG_1(long p, SubDeviceGroupDescriptionVector self) { return own(copyVec(p)); }
	static long new_SubDeviceGroupDescriptionVector__SWIG_2(int v, long h, SubDeviceGroupDescription o) { return own(fill(v, get(h))); }
	static long new_SubDeviceIdVector__SWIG_0() { return own(new Vec()); }
	static long new_SubDeviceIdVector__SWIG_1(long p, SubDeviceIdVector self) { return own(copyVec(p)); }
	static long new_SubDeviceIdVector__SWIG_2(int v, long h, SubDeviceId o) { return own(fill(v, get(h))); }
	static long new_SubDeviceId__SWIG_0() { return own(new Sid("", "")); }
	static long new_SubDeviceId__SWIG_1(String v, String v2) { return own(new Sid(v, v2)); }
	static long new_UCharVector__SWIG_0() { return own(new Vec()); }
	static long new_UCharVector__SWIG_1(long p, UCharVector self) { return own(copyVec(p)); }
	static long new_UCharVector__SWIG_2(int v, short v2) { return own(fill(v, v2)); }
	static long new_UIntVector__SWIG_0() { return own(new Vec()); }
	static long new_UIntVector__SWIG_1(long p, UIntVector self) { return own(copyVec(p)); }
	static long new_UIntVector__SWIG_2(int v, long v2) { return own(fill(v, v2)); }
	static long new_USBConnectionConfig() { return own(new Obj("USBConnectionConfig")); }
	static long new_UShortESubDeviceStatusMap__SWIG_0() { return own(new Dict()); }
	static long new_UShortESubDeviceStatusMap__SWIG_1(long p, UShortESubDeviceStatusMap self) { return own(copyDict(p)); }
	static long new_UShortUCharMap__SWIG_0() { return own(new Dict()); }
	static long new_UShortUCharMap__SWIG_1(long p, UShortUCharMap self) { return own(copyDict(p)); }
	static long new_UShortVector__SWIG_0() { return own(new Vec()); }
	static long new_UShortVector__SWIG_1(long p, UShortVector self) { return own(copyVec(p)); }
	static long new_UShortVector__SWIG_2(int v, int v2) { return own(fill(v, v2)); }
	static long new_UsbInfo() { return own(new Obj("UsbInfo")); }
	static long new_UsbInfoVector__SWIG_0() { return own(new Vec()); }
	static long new_UsbInfoVector__SWIG_1(long p, UsbInfoVector self) { return own(copyVec(p)); }
	static long new_UsbInfoVector__SWIG_2(int v, long h, UsbInfo o) { return own(fill(v, get(h))); }
	static long new_Utils() { return own(new Obj("Utils")); }
	static long new_ValueConditionVector__SWIG_0() { return own(new Vec()); }
	static long new_ValueConditionVector__SWIG_1(long p, ValueConditionVector self) { return own(copyVec(p)); }
	static long new_ValueConditionVector__SWIG_2(int v, long h, ValueCondition o) { return own(fill(v, get(h))); }
	static long new_ValueCondition__SWIG_0(long h, SubDeviceId o, String v, boolean v2) { Obj x = new Obj("ValueCondition"); x.props.put("SubDeviceId", copySid(h)); x.props.put("Condition", v); x.props.put("Negated", v2); return own(x); }
	static long new_ValueCondition__SWIG_1(long h, SubDeviceId o, String v) { Obj x = new Obj("ValueCondition"); x.props.put("SubDeviceId", copySid(h)); x.props.put("Condition", v); return own(x); }
	static long new_ValueCondition__SWIG_2() { return own(new Obj("ValueCondition")); }
	static long new_XMLAttributeVector__SWIG_0() { return own(new Vec()); }
	static long new_XMLAttributeVector__SWIG_1(long p, XMLAttributeVector self) { return own(copyVec(p)); }
	static long new_XMLAttributeVector__SWIG_2(int v, long h, XMLAttribute o) { return own(fill(v, get(h))); }
	static long new_XMLAttribute__SWIG_0() { return own(new Obj("XMLAttribute")); }
	static long new_XMLAttribute__SWIG_1(long p, XMLAttribute self) { throw unsupported("new_XMLAttribute__SWIG_1"); }
	static long new_XMLDocument() { return own(new Obj("XMLDocument")); }
	static long new_XMLNodeVector__SWIG_0() { return own(new Vec()); }
	static long new_XMLNodeVector__SWIG_1(long p, XMLNodeVector self) { return own(copyVec(p)); }
	static long new_XMLNodeVector__SWIG_2(int v, long h, XMLNode o) { return own(fill(v, get(h))); }
	static long new_XMLNode__SWIG_0() { return own(new Obj("XMLNode")); }
	static long new_XMLNode__SWIG_1(long p, XMLNode self) { throw unsupported("new_XMLNode__SWIG_1"); }
}
