/*
 * Holds the whole microscope description as package-private fields, with one getter each and no
 * setters. The constructor is package-private and assigns nothing, so code in this package creates
 * the object and then writes the fields directly. Until it does, references read null, flags false
 * and numbers 0.0. Each getter hands back the stored reference itself, so a list, collection or
 * map obtained here is the object this configuration holds, not a copy. Nothing here validates or
 * cross-checks the values, for example that a camera string in a trigger group matches an entry of
 * the camera list.
 */
package com.galrolia.config.iis;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.calibration.ChartCalibrationData;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.devices.StageData;
import com.galrolia.config.iis.devices.camera.CameraData;
import com.galrolia.config.iis.devices.camera.CameraTriggerGroup;
import com.galrolia.config.iis.display.DeviceDisplayerGroup;
import com.galrolia.config.iis.display.DeviceToUpdate;
import com.galrolia.config.iis.layout.GlobalLayoutData;
import com.galrolia.config.iis.param.DeviceDependencyParameters;
import com.galrolia.config.ilda.IldaData;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The microscope described by the interface file, as ConfigJsonReader read it. Absent optional
 * sections are null (FLIM, ILDA, SPARQ, shading correction, layout, log level, diagram, focus,
 * objectives ...), absent lists and maps are empty, absent flags false.
 */
public class MicroscopeConfigData {

	ApiParametersData apiParameters;
	/**
	 * Each CameraData keeps its own stream and compatibility lists; the trigger groups in the next
	 * field refer to cameras by plain strings, not by these objects.
	 */
	List<CameraData> cameras;
	/**
	 * Elements are CameraTriggerGroup subclasses such as GalroliaTriggerData; callers check
	 * getTriggerType or the class to reach the subclass's ids.
	 */
	List<CameraTriggerGroup> cameraTriggerGroups;
	List<StageData> stages;
	List<ShutterData> shutters;
	SubDeviceId focus;
	SubDeviceId objectives;
	List<SubDeviceId> focusMapDiscriminantDevices;
	List<SubDeviceId> imageScalersInv;
	List<SubDeviceId> imageScalersMult;
	List<SubDeviceId> extraXyDimensionDevices;
	List<SubDeviceId> hardwareAutofocusIncompatibilities;
	List<DeviceDependencyParameters> deviceDependencies;
	List<DeviceToUpdate> deviceToUpdate;
	List<DeviceDisplayerGroup> devicesDisplayerGroups;
	List<SubDeviceId> deviceDisplayListOrder;
	List<String> categoryOrder;
	GlobalLayoutData deviceLayout;
	IldaData ilda;
	FlimData flim;
	SparqData sparqData;
	ShadingCorrectionData shadingCorrectionData;
	/**
	 * Each element is a ChartCalibrationData subclass. Handle them through visit with a
	 * ChartCalibrationDataVisitor, which has one method for ChartAutomaticMarkerData and one for
	 * SpectrographeCalibrationManagerData.
	 */
	List<ChartCalibrationData> chartCalibrationDatas;
	List<ChannelElement> triggerLiveDeviceConditions;
	boolean triggerLiveAvailable;
	boolean emulationAvailable;
	boolean continuousAcquisitionAvailable;
	/**
	 * These are primitive numbers, so if the reader does not assign one it stays 0.0, which cannot
	 * be told apart from a configured zero.
	 */
	double continuousAcqLineDelay;
	boolean mosaicManip;
	double defaultMosaicOverlap;
	double mosaicNewImageThreshold;
	boolean xyMoveStratAvailable;
	boolean displayJoystick;
	boolean showAcquisitionChart;
	boolean whiteBalance;
	boolean resetUsbAtStartup;
	double resetUsbSecondsToWaitBeforeReconnection;
	ELogLevel interfaceLogLevel;
	File microscopeDiagram;
	/**
	 * Values are untyped Objects, so callers must cast them to what they expect under each key,
	 * and a wrong cast fails only at run time.
	 */
	Map<String, Object> metadata;
	String pcoFlimCameraName;
	/**
	 * From here down the discriminant fields are typed Collection, so the type gives callers
	 * neither index access nor a guaranteed order.
	 */
	Collection<SubDeviceId> pcoFlimDarkfieldDeviceDiscriminants;
	Collection<SubDeviceId> pcoFlimBracketingDeviceDiscriminants;
	boolean jetrawAvailable;
	Collection<SubDeviceId> jetrawDiscriminants;
	boolean merfishFocusLock;
	SubDeviceId merfishFocusLockId;
	String merfishFocusLockCameraName;
	Collection<SubDeviceId> merfishFocusLockDiscriminants;

	/**
	 * Package-private and empty, so only code in this package can construct the object and fill
	 * its fields.
	 */
	MicroscopeConfigData() {
	}

	public ApiParametersData getApiParameters() {
		return apiParameters;
	}

	/**
	 * Returns the held list, not a copy, so code that edits it changes what every later caller
	 * sees.
	 */
	public List<CameraData> getCameras() {
		return cameras;
	}

	public List<CameraTriggerGroup> getCameraTriggerGroups() {
		return cameraTriggerGroups;
	}

	public List<StageData> getStages() {
		return stages;
	}

	public List<ShutterData> getShutters() {
		return shutters;
	}

	public SubDeviceId getFocus() {
		return focus;
	}

	public SubDeviceId getObjectives() {
		return objectives;
	}

	public List<SubDeviceId> getFocusMapDiscriminantDevices() {
		return focusMapDiscriminantDevices;
	}

	public List<SubDeviceId> getImageScalersInv() {
		return imageScalersInv;
	}

	public List<SubDeviceId> getImageScalersMult() {
		return imageScalersMult;
	}

	public List<SubDeviceId> getExtraXyDimensionDevices() {
		return extraXyDimensionDevices;
	}

	public List<SubDeviceId> getHardwareAutofocusIncompatibilities() {
		return hardwareAutofocusIncompatibilities;
	}

	public List<DeviceDependencyParameters> getDeviceDependencies() {
		return deviceDependencies;
	}

	public List<DeviceToUpdate> getDeviceToUpdate() {
		return deviceToUpdate;
	}

	public List<DeviceDisplayerGroup> getDevicesDisplayerGroups() {
		return devicesDisplayerGroups;
	}

	public List<SubDeviceId> getDeviceDisplayListOrder() {
		return deviceDisplayListOrder;
	}

	public List<String> getCategoryOrder() {
		return categoryOrder;
	}

	public GlobalLayoutData getDeviceLayout() {
		return deviceLayout;
	}

	public IldaData getIlda() {
		return ilda;
	}

	public FlimData getFlim() {
		return flim;
	}

	public SparqData getSparqData() {
		return sparqData;
	}

	public ShadingCorrectionData getShadingCorrectionData() {
		return shadingCorrectionData;
	}

	public List<ChartCalibrationData> getChartCalibrationDatas() {
		return chartCalibrationDatas;
	}

	public List<ChannelElement> getTriggerLiveDeviceConditions() {
		return triggerLiveDeviceConditions;
	}

	public boolean isTriggerLiveAvailable() {
		return triggerLiveAvailable;
	}

	public boolean isEmulationAvailable() {
		return emulationAvailable;
	}

	public boolean isContinuousAcquisitionAvailable() {
		return continuousAcquisitionAvailable;
	}

	public double getContinuousAcqLineDelay() {
		return continuousAcqLineDelay;
	}

	public boolean isMosaicManip() {
		return mosaicManip;
	}

	public double getDefaultMosaicOverlap() {
		return defaultMosaicOverlap;
	}

	public double getMosaicNewImageThreshold() {
		return mosaicNewImageThreshold;
	}

	public boolean isXyMoveStratAvailable() {
		return xyMoveStratAvailable;
	}

	public boolean isDisplayJoystick() {
		return displayJoystick;
	}

	public boolean isShowAcquisitionChart() {
		return showAcquisitionChart;
	}

	public boolean isWhiteBalance() {
		return whiteBalance;
	}

	public boolean isResetUsbAtStartup() {
		return resetUsbAtStartup;
	}

	public double getResetUsbSecondsToWaitBeforeReconnection() {
		return resetUsbSecondsToWaitBeforeReconnection;
	}

	public ELogLevel getInterfaceLogLevel() {
		return interfaceLogLevel;
	}

	public File getMicroscopeDiagram() {
		return microscopeDiagram;
	}

	public Map<String, Object> getMetadata() {
		return metadata;
	}

	public String getPcoFlimCameraName() {
		return pcoFlimCameraName;
	}

	public Collection<SubDeviceId> getPcoFlimDarkfieldDeviceDiscriminants() {
		return pcoFlimDarkfieldDeviceDiscriminants;
	}

	public Collection<SubDeviceId> getPcoFlimBracketingDeviceDiscriminants() {
		return pcoFlimBracketingDeviceDiscriminants;
	}

	public boolean isJetrawAvailable() {
		return jetrawAvailable;
	}

	public Collection<SubDeviceId> getJetrawDiscriminants() {
		return jetrawDiscriminants;
	}

	public boolean isMerfishFocusLock() {
		return merfishFocusLock;
	}

	public SubDeviceId getMerfishFocusLockId() {
		return merfishFocusLockId;
	}

	public String getMerfishFocusLockCameraName() {
		return merfishFocusLockCameraName;
	}

	public Collection<SubDeviceId> getMerfishFocusLockDiscriminants() {
		return merfishFocusLockDiscriminants;
	}
}
