/*
 * Device manager backed by one process-wide Bridge. It loads a config file, starts the listed
 * hardware devices, and wraps each started subdevice as a Device. That Device's parameter type
 * (number, list-based state or string) comes from configured defaults or from what the bridge
 * reports. Devices missing from the hardware can be emulated from the same config;
 * EmulatedSubDevice instances are registered on the bridge and tracked per device name. Each
 * Device's constraint is cached so that range, step and value queries can merge configured limits
 * with the bridge's own limits.
 */
package com.galrolia.devicecontrol.control.manager;

import com.galrolia.api.Bridge;
import com.galrolia.api.DeviceConfig;
import com.galrolia.api.ErrorListener;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.StringStringMap;
import com.galrolia.api.StringVector;
import com.galrolia.api.SubDeviceConfig;
import com.galrolia.api.SubDeviceGroupConfig;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.api.logging.ELogMode;
import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.data.DeviceData;
import com.galrolia.config.iis.display.data.NumberDeviceData;
import com.galrolia.config.iis.display.data.StateDeviceData;
import com.galrolia.config.iis.display.data.StateDeviceDataInstance;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.DeviceConstraint;
import com.galrolia.devicecontrol.control.device.DeviceDriverValueConverter;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.MinMaxDouble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class GalroliaDeviceManagerV2 extends AbtractExternalDeviceManager {


    /**
     * Shared by every manager instance and created on first use by getBridge.
     */
    private static Bridge galroliaBridges;

    /**
     * Synchronized so that concurrent first calls create only one Bridge. Logging, the error
     * listener, the firmware logger and clamp mode are set up once. If one step throws a
     * GalroliaException, the trace is printed and the later steps are skipped, but the partly
     * set-up bridge is still kept and returned.
     */
    public synchronized static Bridge getBridge() {
        if (galroliaBridges == null) {
            galroliaBridges = new Bridge();
            galroliaBridges.setLogDirectory(Logger.LOG_DIR);
            try {
                galroliaBridges.initLogger(ELogMode.ALL, ELogLevel.LOG_TRACE, "apiLog.txt", null);
                galroliaBridges.addErrorListener(errorListener);
                galroliaBridges.initGalroliaBoxLogger(ELogMode.ALL, ELogLevel.LOG_TRACE, "apiFirmwareLog.txt", null);
                galroliaBridges.setClampMode(true);
            } catch (GalroliaException e) {
                e.printStackTrace();
            }
        }
        return galroliaBridges;
    }

    /**
     * Shows each bridge error to the user prefixed with its code, so code 5 with text "x" displays
     * as "[Error 5] x".
     */
    private static final ErrorListener errorListener = new ErrorListener() {
        @Override
        public void handleError(short errorCode, String error) {
            DisplayError.display("[Error " + errorCode + "] " + error);
        }
    };

    /**
     * Constraint of each created Device keyed by subdevice id; filled by initSubDevice and read by
     * getMinMax, getStep and getAvailableValues.
     */
    private Map<SubDeviceId, DeviceConstraint> constraintMap = new HashMap<SubDeviceId, DeviceConstraint>();

    private String config;
    private List<ShutterData> shutters;
    private Status defaultStatus;
    private boolean resetUsbAtStartup;
    private double resetUsbDuration;


    /**
     * Copies the shutter list, the USB reset flag and the reset wait time from the microscope
     * config; config is the value later passed to the bridge's loadConfigFile and readConfigFile.
     */
    public GalroliaDeviceManagerV2(EventDeviceDispatcher eventDispatcher, SequenceRunner sequenceRunner,
                                   DisplayContext displayContext, MicroscopeConfigData microscopeConfigData, String config) {
        super(eventDispatcher, sequenceRunner, displayContext, microscopeConfigData.getApiParameters().getDefaultDeviceParameters());
        this.config = config;
        shutters = microscopeConfigData.getShutters();
        resetUsbAtStartup = microscopeConfigData.isResetUsbAtStartup();
        resetUsbDuration = microscopeConfigData.getResetUsbSecondsToWaitBeforeReconnection();
    }

    @Override
    public String getName() {
        return "Galrolia API";
    }

    /**
     * Emulated subdevices grouped by device name; isEmulated checks only whether the key is
     * present.
     */
    private Map<String, List<EmulatedSubDevice>> emulatedDevices = new HashMap<String, List<EmulatedSubDevice>>();

    /**
     * Collectors.toMap throws IllegalStateException if two shutters share a device id. Each
     * subdevice the bridge reports as initialized becomes a non-emulated Device.
     */
    @Override
    protected void createDevices() throws GalroliaDeviceException {
        Map<SubDeviceId, ShutterData> shutterMap = shutters.stream().collect(Collectors.toMap(ShutterData::getShutterDeviceId, k -> k));
        for (SubDeviceId subDevice : getBridge().getInitializedSubDeviceIds()) {
            Logger.log(ELogLevel.LOG_INFO, "Create subdevice : " + subDevice.getDeviceId() + " " + subDevice.getSubDeviceId());
            initSubDevice(shutterMap, subDevice, false);
        }
    }

    /**
     * Emulates each config-file device that the bridge has not initialized. A GalroliaException
     * stops the loop after printing its trace. The init listeners still run with the names
     * gathered so far, which can include the device whose emulation failed.
     */
    @Override
    public void emulateNotInitializedDevices() {
        StringVector initializedDevices = getBridge().getInitializedDevices();
        Map<SubDeviceId, ShutterData> shutterMap = shutters.stream().collect(Collectors.toMap(ShutterData::getShutterDeviceId, k -> k));
        List<String> deviceNames = new ArrayList<>();
        try {
            for(DeviceConfig deviceConf : getBridge().readConfigFile(config).getDeviceList()) {
                if(!initializedDevices.contains(deviceConf.getId())) {
                    deviceNames.add(deviceConf.getId());
                    emulateDevice(shutterMap, deviceConf);
                }
            }
        } catch (GalroliaException e) {
            e.printStackTrace();
        }
        eventDispatcher.runDeviceInitListeners(deviceNames);
    }

    private void emulateDevice(Map<SubDeviceId, ShutterData> shutterMap, DeviceConfig deviceConf) throws GalroliaException {
        // Reuses the device's existing list, so repeated emulation appends to it rather than
        // replacing it.
        List<EmulatedSubDevice> emulatedSubDevices = emulatedDevices.computeIfAbsent(deviceConf.getId(), k-> new ArrayList<>());
        for(SubDeviceGroupConfig subdeviceGroupConf : deviceConf.getSubDeviceGroupConfigList()) {
            for(SubDeviceConfig subdeviceConf : subdeviceGroupConf.getSubDeviceConfigList()) {
                // Each subdevice config is registered on the bridge as an EmulatedSubDevice before
                // its Device wrapper is built as virtual.
                SubDeviceId subDeviceId = new SubDeviceId(deviceConf.getId(), subdeviceConf.getId());
                EmulatedSubDevice emulatedSubDevice = new EmulatedSubDevice(subDeviceId);
                getBridge().addAbstractSubDevice(emulatedSubDevice);
                emulatedSubDevices.add(emulatedSubDevice);
                initSubDevice(shutterMap, emulatedSubDevice.getSubDeviceId(), true);
            }
        }
    }

    private void initSubDevice(Map<SubDeviceId, ShutterData> shutterMap, SubDeviceId subDevice, boolean virtual) {
        // Configured defaults take priority, and only when none exist is the data derived from the
        // bridge. If that derivation throws, the trace is printed and the subdevice falls back to
        // a string parameter.
        DeviceData deviceParamData = getDefaultDeviceParameters(subDevice.getDeviceId(), subDevice.getSubDeviceId());
        try {
            if (deviceParamData == null) {
                deviceParamData = createDeviceData(subDevice);
            }
        } catch (GalroliaException e) {
            e.printStackTrace();
        }

        Device device;
        if (deviceParamData != null) {
            device = createDevice(deviceParamData, shutterMap.get(subDevice));
        } else {
            device = createStringDeviceParam(subDevice.getDeviceId(), subDevice.getSubDeviceId(), shutterMap.get(subDevice));
        }
        device.setEmulated(virtual);
        if(virtual) {
            device.setValue(0, false);
        }
        constraintMap.put(device.getIdentifier(), device.getConstraint());
        addSubDevice(device);
    }

    /**
     * Starts one hardware device on the bridge, then scans every initialized subdevice id and
     * wraps only those belonging to deviceName. Bridge failures are rethrown as
     * GalroliaDeviceException, and the init listeners run only on success.
     */
    public void initDevice(String deviceName) throws GalroliaDeviceException {
        try {
            Map<SubDeviceId, ShutterData> shutterMap = shutters.stream().collect(Collectors.toMap(ShutterData::getShutterDeviceId, k -> k));
            getBridge().initDevice(deviceName);
            for (SubDeviceId subDevice : getBridge().getInitializedSubDeviceIds()) {
                if (subDevice.getDeviceId().equals(deviceName)) {
                    System.out.println("Create subdevice : " + subDevice.getDeviceId() + " " + subDevice.getSubDeviceId());
                    initSubDevice(shutterMap, subDevice, false);
                }
            }
            eventDispatcher.runDeviceInitListeners(deviceName);
        } catch (GalroliaException e) {
            throw new GalroliaDeviceException(e);
        }
    }

    /**
     * Matches on the device part of the id alone, so every subdevice of an emulated device counts
     * as emulated.
     */
    public boolean isEmulated(SubDeviceId id) {
        return emulatedDevices.containsKey(id.getDeviceId());
    }

    /**
     * Refuses a device that is already initialized on hardware or already emulated. The init
     * listeners run even when no config entry matches deviceName.
     */
    public void emulateDevice(String deviceName) throws GalroliaDeviceException, GalroliaException {
        StringVector initializedDevices = getBridge().getInitializedDevices();
        if(initializedDevices.contains(deviceName)) {
            throw new GalroliaException("Device already initialized : " + deviceName);
        }
        if(emulatedDevices.containsKey(deviceName)) {
            throw new GalroliaException("Device already emulated : " + deviceName);
        }
        Map<SubDeviceId, ShutterData> shutterMap = shutters.stream().collect(Collectors.toMap(ShutterData::getShutterDeviceId, k -> k));
        for(DeviceConfig deviceConf : new ArrayList<>(getBridge().readConfigFile(config).getDeviceList())) {
            if(deviceName.equals(deviceConf.getId())) {
                emulateDevice(shutterMap, deviceConf);
            }
        }
        eventDispatcher.runDeviceInitListeners(deviceName);
    }

    public void closeDevice(String deviceName) {
        // Subdevices are collected before the bridge closes the device, matched by comparing their
        // hardware description with the device name. Failures while removing emulated subdevices
        // from the bridge are ignored, so local removal and the close listeners still follow.
        List<Device> subDevicesToRemove = getSubDevices().stream().filter(subDevice -> (deviceName.equals(subDevice.getHardwareDescription()))).toList();
        getBridge().closeDevice(deviceName);
        List<EmulatedSubDevice> emulatedSubDevices = emulatedDevices.remove(deviceName);
        if(emulatedSubDevices != null) {
            for(EmulatedSubDevice subdevice : emulatedSubDevices) {
                try {
                    getBridge().removeAbstractSubDevice(subdevice.getSubDeviceId());
                } catch (GalroliaException e) {
                    // removal failure is ignored
                }
            }
        }
        for(Device subDevice : subDevicesToRemove) {
            removeSubDevice(subDevice);
        }
        eventDispatcher.runDeviceCloseListeners(List.of(deviceName));
    }

    /**
     * A subdevice with either bound becomes a number parameter. A missing bound widens to plus or
     * minus Double.MAX_VALUE and a missing step becomes 1, so a max of 10 with no min or step
     * gives -Double.MAX_VALUE..10, step 1. Otherwise a value list makes a state parameter built
     * from the bridge's key/value pairs, and anything else becomes a string parameter.
     */
    private DeviceData createDeviceData(SubDeviceId subDevice) throws GalroliaException {
        DeviceData deviceParamData;
        if(getBridge().hasMinValue(subDevice) || getBridge().hasMaxValue(subDevice)) {
            double min;
            if (getBridge().hasMinValue(subDevice)) {
                min = getBridge().getMinValue(subDevice);
            } else {
                min = -Double.MAX_VALUE;
            }

            double max;
            if (getBridge().hasMaxValue(subDevice)) {
                max = getBridge().getMaxValue(subDevice);
            } else {
                max = Double.MAX_VALUE;
            }

            double step;
            if (getBridge().hasStepValue(subDevice)) {
                step = getBridge().getStepValue(subDevice);
            } else {
                step = 1;
            }

            deviceParamData = createNumberDeviceParamData(subDevice.getDeviceId(), subDevice.getSubDeviceId());
			if(deviceParamData instanceof NumberDeviceData ndd) {
				ndd.setMin(min);
				ndd.setMax(max);
				ndd.setStep(step);
			}
        } else if(getBridge().hasListValue(subDevice)){
            deviceParamData = createStateDeviceParamData(subDevice.getDeviceId(), subDevice.getSubDeviceId());
			if(deviceParamData instanceof StateDeviceData sdd) {
				StringStringMap keyValueMap = getBridge().getKeyValueMap(subDevice);
				sdd.getInstances().addAll(keyValueMap.entrySet().stream().map(entry -> new StateDeviceDataInstance(entry.getKey(), entry.getValue(), null)).collect(Collectors.toList()));
			}
        } else {
            deviceParamData = createStringDeviceParamData(subDevice.getDeviceId(), subDevice.getSubDeviceId());
        }
        return deviceParamData;
    }

    /**
     * A failed USB reset only logs a warning, while a failed config load is rethrown wrapped.
     * Outside admin mode, API and firmware log levels whose swig value is below LOG_INFO are
     * raised to LOG_INFO. Each loaded device is started separately; a failure is shown to the user
     * and the remaining devices are still started.
     */
    @Override
    protected void initDriver() throws GalroliaDeviceException {
        if (resetUsbAtStartup) {
            try {
                getBridge().resetGalroliaBoxUsbView(resetUsbDuration);
            } catch (Exception e) {
                Logger.log(ELogLevel.LOG_WARN, "Cannot reset galrolia USB : " + e.getMessage());
            }
        }
        try {
            getBridge().loadConfigFile(config);
            if(!displayContext.isAdminMode()) {
                if(getBridge().getLogLevel().swigValue() < ELogLevel.LOG_INFO.swigValue()) {
                    getBridge().setLogLevel(ELogLevel.LOG_INFO);
                }
                if(getBridge().getGalroliaBoxLogLevel().swigValue() < ELogLevel.LOG_INFO.swigValue()) {
                    getBridge().setGalroliaBoxLogLevel(ELogLevel.LOG_INFO);
                }
            }
        } catch (Exception e) {
            throw new GalroliaDeviceException(e);
        }
        for (String device : getBridge().getLoadedDevices()) {
            try {
                getBridge().initDevice(device);
            } catch (GalroliaException e) {
                DisplayError.display(null, new GalroliaDeviceException("Failed to init device " + device + " : " + e.getMessage(), e));
            }
        }
    }

    @Override
    public List<String> getLoadedDevices() {
        return getBridge().getLoadedDevices();
    }

    @Override
    public List<String> getInitializedDevices() {
        return getBridge().getInitializedDevices();
    }

    /**
     * Sets each parameter of defaultStatus on its matching subdevice, skipping ids with no Device,
     * then commits all the touched subdevices in one combinedCommitLocalValue call. Does nothing
     * when defaultStatus is null.
     */
    public void resetToDefaultStatus() throws GalroliaException {
        if(defaultStatus != null) {
            List<Device> subdevices = new ArrayList<Device>();
            for (StatusParam param : defaultStatus.getParamList()) {
                Device subDevice = getSubDevice(param.getSubDeviceId());
                if (subDevice != null) {
                    subDevice.setValue(param.getValue(), false);
                    subdevices.add(subDevice);
                }
            }
            DeviceManager.combinedCommitLocalValue(subdevices);
        }
    }

    /**
     * Clears constraintMap along with the device list so that no constraint outlives its Device.
     */
    @Override
    protected void clearDevices() {
        super.clearDevices();
        constraintMap.clear();
    }

    @Override
    protected void closeDriver() throws GalroliaDeviceException {
        try {
            // Local emulation and constraint state are dropped before the bridge is closed, and a
            // close failure is rethrown wrapped.
            emulatedDevices.clear();
            constraintMap.clear();
            getBridge().close();
        } catch (GalroliaException e) {
            throw new GalroliaDeviceException(e);
        }
    }

    /**
     * Returns the overlap of the bridge range and the configured range, so a driver range of
     * 0..100 with a config range of 10..200 yields 10..100. A bound the bridge lacks, or a bridge
     * error, leaves that driver side unbounded. Without a cached constraint, a fresh
     * DeviceConstraint supplies the config bounds.
     */
    @Override
    public MinMaxDouble getMinMax(SubDeviceId id) throws GalroliaDeviceException {
        double driverMin = -Double.MAX_VALUE;
        double driverMax = Double.MAX_VALUE;
        try {
            if (getBridge().hasMinValue(id)) {
                driverMin = getBridge().getMinValue(id);
            }
            if (getBridge().hasMaxValue(id)) {
                driverMax = getBridge().getMaxValue(id);
            }
        } catch (GalroliaException e) {
            e.printStackTrace();
        }

        DeviceConstraint constraint = constraintMap.getOrDefault(id, new DeviceConstraint());

        double configMin = constraint.getMin();
        double configMax = constraint.getMax();

        return new MinMaxDouble(new double[] { Math.max(driverMin, configMin), Math.min(driverMax, configMax) });
    }

    /**
     * Takes the larger of the bridge step (0 when absent or on error) and the constraint step. If
     * neither is positive, the step becomes one thousandth of the getMinMax range, so 0..50 gives
     * 0.05. If that lookup throws, the non-positive step is returned unchanged.
     */
    @Override
    public double getStep(SubDeviceId id) {
        double driverStep = 0;
        try {
            if(getBridge().hasStepValue(id)) {
                driverStep = getBridge().getStepValue(id);
            }
        } catch(GalroliaException e) {
            e.printStackTrace();
        }

        DeviceConstraint constraint = constraintMap.getOrDefault(id, new DeviceConstraint());

        double configStep = constraint.getStep();

        double step = Math.max(driverStep, configStep);

        if(step <= 0) {
            try {
                MinMaxDouble minMax = getMinMax(id);
                step = (minMax.getMax() - minMax.getMin()) / 1000.0;
            } catch (Exception e) {
            }
        }

        return step;
    }

    /**
     * When the bridge has a value list, its map values are returned. If the Device exists and has
     * a converter, each value first goes through convertLocalToDriver and then toString. Without a
     * list, or on a bridge error, the cached constraint's values are returned.
     */
    @Override
    public List<String> getAvailableValues(SubDeviceId id) {
        DeviceConstraint constraint = constraintMap.getOrDefault(id, new DeviceConstraint());

        try {
            if (getBridge().hasListValue(id)) {
                List<String> listValue = new ArrayList<>(getBridge().getKeyValueMap(id).values());
                Device subDevice = getSubDevice(id);
                DeviceDriverValueConverter converter;
                if(subDevice != null) {
                    converter = subDevice.getConverter();
                } else {
                    converter = null;
                }
                Logger.log(ELogLevel.LOG_DEBUG, id + " available values before convertion : " + listValue);
                if(converter != null) {
                    Logger.log(ELogLevel.LOG_DEBUG, id + " converting values");
                    listValue = listValue.stream().map(e -> converter.convertLocalToDriver(e).toString()).toList();
                }
                Logger.log(ELogLevel.LOG_DEBUG, id + " available values after convertion : " + listValue);
                return listValue;
            }
        } catch (GalroliaException e) {
            e.printStackTrace();
        }

        return constraint.getValues();
    }

    /**
     * Read-only when the bridge has no set function for the subdevice or reports it as read-only.
     */
    @Override
    public boolean isReadOnly(SubDeviceId id) throws GalroliaDeviceException {
        try {
            SubDeviceId subDeviceId = new SubDeviceId(id.getDeviceId(), id.getSubDeviceId());
            return !getBridge().hasSetFunction(subDeviceId) || getBridge().isReadOnly(subDeviceId);
        } catch (GalroliaException e) {
            throw new GalroliaDeviceException(e);
        }
    }


    @Override
    public boolean isGettable(SubDeviceId id) throws GalroliaDeviceException {
        try {
            SubDeviceId subDeviceId = new SubDeviceId(id.getDeviceId(), id.getSubDeviceId());
            return getBridge().hasGetFunction(subDeviceId);
        } catch (GalroliaException e) {
            throw new GalroliaDeviceException(e);
        }
    }

    @Override
    public boolean isCheckable(SubDeviceId id) throws GalroliaDeviceException {
        try {
            SubDeviceId subDeviceId = new SubDeviceId(id.getDeviceId(), id.getSubDeviceId());
            return getBridge().hasCheckFunction(subDeviceId);
        } catch (GalroliaException e) {
            throw new GalroliaDeviceException(e);
        }
    }


    /**
     * This manager reports no camera parameters for any hardware or device.
     */
    @Override
    protected boolean isCameraParameter(String hardware, String device) {
        return false;
    }

    public boolean isEmulated(String deviceName) {
		return emulatedDevices.containsKey(deviceName);
	}
}
