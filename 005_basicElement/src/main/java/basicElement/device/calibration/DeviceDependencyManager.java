/*
 * Keeps a set of target devices computed from other devices through a calibration of per-target
 * functions (ParamGenerator2), chosen by the discriminant devices and optionally by the camera.
 * After construction, initDeviceListeners must be called to register the event listeners. A change
 * to a dependency queues a recomputation that applies each affected target's function to the local
 * device status and commits the results together. Editable parameter devices mirror the function
 * parameters in both directions, and the shared updating flag keeps these paths from re-entering
 * each other. The same functions are applied offline to image parameter lists through accept.
 */
package basicElement.device.calibration;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.summary.ImageParameterModifier;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.receipe.paramGenerator.DeviceDependencyFunction;
import basicElement.receipe.paramGenerator.DeviceDependencyOnCalibEnabledVisitor;
import basicElement.receipe.paramGenerator.DeviceDependencyUpdateDeviceParamVisitor;
import basicElement.receipe.paramGenerator.DeviceDependencyUpdateFunctionParamVisitor;
import basicElement.receipe.paramGenerator.DeviceDependencyViewCtrlVisitor;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.display.data.DeviceData;
import com.galrolia.config.iis.display.data.DeviceDataVisitor;
import com.galrolia.config.iis.display.data.SwitcherDeviceData;
import com.galrolia.config.iis.param.DeviceDependencyParameters;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.devicecontrol.control.manager.DeviceCreatorVisitor;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RunThreadOneByOne;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

public class DeviceDependencyManager extends CalibrationManager<ParamGenerator2> implements ImageParameterModifier {

    /**
     * Configuration giving the targets, dependencies, discriminant devices and the editable
     * parameters of each target's function.
     */
    private DeviceDependencyParameters parameters;

    /**
     * Flat list of every parameter device, used to register listeners and to build
     * getParameterDevices.
     */
    private List<Device> parameterDevices = new ArrayList<>();

    /**
     * The same parameter devices grouped by the target whose function they configure.
     */
    private Map<SubDeviceId, List<Device>> parameterDevicesPerTarget = new HashMap<>();

    /**
     * Optional switch gating every automatic update; null when the configuration defines no such
     * switch, which the guards treat as always enabled.
     */
    private SwitcherDevice autoUpdateEnabledDevice;

    /**
     * Re-entrancy flag shared by the listeners and the queued update, so that values written by
     * one path do not trigger another.
     */
    private boolean updating = false;

    /**
     * Runs the queued update runnables.
     */
    private RunThreadOneByOne updater;

    public DeviceDependencyManager(DeviceDependencyParameters deviceDepParam, EventDeviceDispatcher eventDispatcher) {
        super(deviceDepParam.getDiscriminantDevices(), deviceDepParam.isCameraDependant());
        updater = new RunThreadOneByOne();
        this.parameters = deviceDepParam;
        reloadCalibs();
        SwitcherDeviceData autoUpdateDeviceData = deviceDepParam.getAutoUpdateDeviceData();
        if(autoUpdateDeviceData != null) {
            DeviceCreatorVisitor deviceCreator = new DeviceCreatorVisitor(null, eventDispatcher, null, AllDevices.getDisplaycontext());
            autoUpdateEnabledDevice = (SwitcherDevice)autoUpdateDeviceData.visit((DeviceDataVisitor) deviceCreator);
            // The switch starts enabled, so automatic updates are on by default.
            autoUpdateEnabledDevice.setValue(true);
            autoUpdateEnabledDevice.addValueListener(() -> {
                // The guard stops the visitor's own device writes from re-entering this listener.
                if(!updating) {
                    updating = true;
                    try {
                        DeviceDependencyOnCalibEnabledVisitor deviceDependencyOnCalibEnabledVisitor = new DeviceDependencyOnCalibEnabledVisitor(this, autoUpdateEnabledDevice.getBooleanValue());
                        parameters.visit(deviceDependencyOnCalibEnabledVisitor);
                    } finally {
                        updating = false;
                    }
                    // When the switch is turned back on, every target is recomputed from all
                    // dependencies, since changes made while it was off were ignored.
                    if(autoUpdateEnabledDevice.getBooleanValue()) {
                        update(new ArrayList<SubDeviceId>(parameters.getDependencies()));
                    }
                }
            });
        }

        for(Pair<SubDeviceId, DeviceData> pair : deviceDepParam.getAccessibleParametersPerTarget()) {
            SubDeviceId targetId = pair.getFirst();
            DeviceData deviceData = pair.getSecond();
            // Each parameter device is created from its configuration data through a fresh creator
            // visitor, bound to the given dispatcher.
            DeviceCreatorVisitor deviceCreator = new DeviceCreatorVisitor(null, eventDispatcher, null, AllDevices.getDisplaycontext());
            Device device = deviceData.visit((DeviceDataVisitor<Device>) deviceCreator);
            parameterDevices.add(device);
            parameterDevicesPerTarget.computeIfAbsent(targetId, (k) -> new ArrayList<>()).add(device);
        }

        // Loads the current calibration's function parameters into the newly created devices.
        updateParameterDevices();
    }

    /**
     * Registers four kinds of listeners; they are separate from construction, so events only start
     * driving updates once this has run.
     */
    public void initDeviceListeners() {
        Map<String, List<SubDeviceId>> dependenciesHardware = new HashMap<>();

        for(Device device : parameterDevices) {
            AllDevices.getEventDeviceDispatcher().addSubDeviceListener(device.getIdentifier(), () -> {
                // A user edit to a parameter device is first written into the current
                // calibration's function, and then the targets depending on that device are
                // recomputed.
                commitParameterDevicesListener();
                update(device.getIdentifier());
            });
        }
        for(SubDeviceId id : parameters.getDependencies()) {
            // Dependencies are grouped by hardware device id so that a single init listener per
            // device recomputes all of its sub-devices at once.
            dependenciesHardware.computeIfAbsent(id.getDeviceId(), k -> new ArrayList<>()).add(id);
            AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, () -> update(id));
        }
        for(Entry<String, List<SubDeviceId>> entry : dependenciesHardware.entrySet()) {
            AllDevices.getEventDeviceDispatcher().addDeviceInitListener(entry.getKey(), () -> {
                updateParameterDevicesListener();
                update(entry.getValue());
            });
        }
        // A discriminant device change can select another calibration, so the parameter devices
        // are refreshed before recomputing.
        for(SubDeviceId id : parameters.getDiscriminantDevices()) {
            AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, () -> {
                updateParameterDevicesListener();
                update(id);
            });
        }
    }

    private void commitParameterDevicesListener() {
        // Skipped during calibration, while another update holds the flag, or when the auto-update
        // switch is off; exceptions are printed and the flag is always cleared.
        if(!isCalibrating() && !updating && (autoUpdateEnabledDevice == null || autoUpdateEnabledDevice.getBooleanValue())) {
            try {
                updating = true;
                commitParameterDevices();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updating = false;
            }
        }
    }

    /**
     * Copies values from the parameter devices into the functions of the current calibration,
     * target by target; does nothing when no calibration applies.
     */
    public void commitParameterDevices() {
        ParamGenerator2 calibration = getCurrentCalibration();
        if(calibration != null) {
            Map<SubDeviceId, DeviceDependencyFunction> elems = calibration.getElems();
            for(Entry<SubDeviceId, List<Device>> entry : parameterDevicesPerTarget.entrySet()) {
                // elems.get returns null when the calibration has no function for this target, and
                // the visitor receives that null.
                DeviceDependencyUpdateFunctionParamVisitor visitor = new DeviceDependencyUpdateFunctionParamVisitor(entry.getKey(), elems.get(entry.getKey()), entry.getValue());
                parameters.visit(visitor);
            }

        }
    }

    /**
     * Same guards as commitParameterDevicesListener, but the data flows the other way.
     */
    private void updateParameterDevicesListener() {
        if(!isCalibrating() && !updating && (autoUpdateEnabledDevice == null || autoUpdateEnabledDevice.getBooleanValue())) {
            try {
                updating = true;
                updateParameterDevices();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                updating = false;
            }
        }
    }

    /**
     * Writes the current calibration's function parameters into the parameter devices, the reverse
     * of commitParameterDevices.
     */
    private void updateParameterDevices() {
        ParamGenerator2 calibration = getCurrentCalibration();
        if(calibration != null) {
            Map<SubDeviceId, DeviceDependencyFunction> elems = calibration.getElems();
            for(Entry<SubDeviceId, List<Device>> entry : parameterDevicesPerTarget.entrySet()) {
                DeviceDependencyUpdateDeviceParamVisitor visitor = new DeviceDependencyUpdateDeviceParamVisitor(entry.getKey(), elems.get(entry.getKey()), entry.getValue());
                parameters.visit(visitor);
            }

        }
    }

    @Override
    public void setCalibration(Camera camera, Status status, ParamGenerator2 calib, UUID before) {
        super.setCalibration(camera, status, calib, before);
        // A new calibration changes the function parameters, so the devices are refreshed to match
        // it.
        updateParameterDevicesListener();
    }

    /**
     * Resolves the calibration for the live device status; if the status cannot be read it is
     * passed as null.
     */
    private ParamGenerator2 getCurrentCalibration() {
        ParamGenerator2 calib = null;
        Status status = null;
        try {
            status = AllDevices.getLocalDevicesStatus();
        } catch(Exception e) {
            // status stays null
        }
        if(isCameraDependant()) {
            // Camera-dependent calibrations use the first camera the set iterates over; with no
            // camera the result is null.
            Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
            if(!cameras.isEmpty()) {
                Camera camera = cameras.iterator().next();
                calib = getCalibration(camera, status);
            }
        } else {
            calib = getCalibration(null, status);
        }
        return calib;
    }

    /**
     * Breadth-first levels of targets reached from idToProcess; if B depends on A and C on B,
     * starting from [A] gives res = [{B}, {C}]. processedIds stops cycles from recursing forever.
     */
    void getDepencyTreeRec(List<SubDeviceId> idToProcess, Set<SubDeviceId> processedIds, Map<SubDeviceId, DeviceDependencyFunction> fctMap, List<Set<SubDeviceId>> res) {
        Set<SubDeviceId> step = new HashSet<>();
        List<SubDeviceId> nextIdToProcess = new ArrayList<>();
        for(SubDeviceId id : idToProcess) {
            processedIds.add(id);
            for(Entry<SubDeviceId, DeviceDependencyFunction> entry : fctMap.entrySet()) {
                SubDeviceId target = entry.getKey();
                DeviceDependencyFunction fct = entry.getValue();
                // Targets without a function are skipped, and targets already processed are not
                // added again.
                if((fct != null && fct.getDependencies().contains(id)) && !processedIds.contains(target)) {
                    nextIdToProcess.add(target);
                    step.add(target);
                }
            }
        }
        if(!step.isEmpty()) {
            res.add(step);
            getDepencyTreeRec(nextIdToProcess, processedIds, fctMap, res);
        }
    }

    private void update(SubDeviceId deviceChanged) {
        update(Collections.singletonList(deviceChanged));
    }

    /**
     * Recomputes every target whose function depends on at least one changed id, under the same
     * three guards as the listeners.
     */
    private void update(Collection<SubDeviceId> devicesChanged) {
        if(!isCalibrating() && !updating && (autoUpdateEnabledDevice == null || autoUpdateEnabledDevice.getBooleanValue())) {
            // The flag is set before queuing and cleared only in the runnable's finally block, so
            // events arriving until then are dropped rather than queued.
            updating = true;

            Runnable runnable = () -> {
                List<EventDeviceDispatcher> eventDispatchers = new ArrayList<>();
                try {
                    ParamGenerator2 calibration = getCurrentCalibration();
                    if(calibration != null) {
                        Map<SubDeviceId, DeviceDependencyFunction> elems = calibration.getElems();
                        List<Device> deviceUdpated = new ArrayList<>();
                        for(SubDeviceId target : parameters.getTargets()) {
                            Device device = AllDevices.getDevice(target);
                            DeviceDependencyFunction fct = elems.get(target);
                            if(fct != null) {
                                boolean isDependency = false;
                                List<SubDeviceId> dependencies = fct.getDependencies();
                                for(SubDeviceId deviceChanged : devicesChanged) {
                                    isDependency |= dependencies.contains(deviceChanged);
                                }
                                // Targets whose device is unknown are skipped, and so are targets
                                // that depend on none of the changed ids.
                                if(device != null && isDependency) {
                                    Status devicesStatus = AllDevices.getLocalDevicesStatus();
                                    boolean allDependenciesPresent = true;
                                    List<SubDeviceId> absents = new ArrayList<>();
                                    for(SubDeviceId depId : dependencies) {
                                        // The function runs only when the local status holds every
                                        // dependency; otherwise this target keeps its value for
                                        // this pass.
                                        allDependenciesPresent &= devicesStatus.containsParam(depId);
                                        if(!devicesStatus.containsParam(depId)) {
                                            absents.add(depId);
                                        }
                                    }
                                    if(allDependenciesPresent) {
                                        EventDeviceDispatcher eventDispatcher = device.getEventDispatcher();
                                        if(eventDispatcher != null) {
                                            // Paused dispatchers are recorded so the finally block
                                            // can resume exactly those.
                                            eventDispatcher.pauseSubDeviceListeners();
                                            eventDispatchers.add(eventDispatcher);
                                        }
                                        Object value = fct.apply(devicesStatus);
                                        // The value is only set locally here; all updated devices
                                        // are committed together afterwards.
                                        device.setValue(value, false);
                                        deviceUdpated.add(device);
                                    }
                                }
                            }
                        }
                        // Runs even when the list is empty, for example when no dependency was
                        // present.
                        DeviceManager.combinedCommitLocalValue(deviceUdpated);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                } finally {
                    // The paused dispatchers are resumed even if apply or the commit throws.
                    for(EventDeviceDispatcher dispatcher : eventDispatchers) {
                        dispatcher.resumeSubDeviceListeners();
                    }
                    updating = false;
                }
            };

            // The runnable is handed to updater instead of being run here.
            updater.add(runnable);
        }
    }

    @Override
    public File getCalibFile() {
        // For a configuration named Focus this gives CALIB_DIR/DeviceDependency/Focus.json.
        return new File(Resources.CALIB_DIR, "DeviceDependency/"+getName()+".json");
    }

    @Override
    public String getName() {
        return parameters.getName();
    }

    @Override
    protected ParamGenerator2 parseJson(JSONObject jsonObject, UUID uuid) throws JSONException {
        // The uuid is not used; the configured parameters decide which targets are kept and how
        // functions are built.
        return new ParamGenerator2(parameters, jsonObject);
    }

    @Override
    protected JSONObject toJson(ParamGenerator2 calib) throws JSONException {
        return calib.toJson();
    }

    public DeviceDependencyParameters getParameters() {
        return parameters;
    }

    public Collection<SubDeviceId> getTargets() {
        return parameters.getTargets();
    }

    /**
     * The dependencies are what this manager exposes as interpolators.
     */
    public Collection<? extends SubDeviceId> getInterpolators() {
        return parameters.getDependencies();
    }

    @Override
    public void accept(Collection<SimpleImageParameters> imageParamsList, BooleanSupplier interruptStatus) throws GalroliaException {
        Iterator<SimpleImageParameters> imageParamsIte = imageParamsList.iterator();
        while(imageParamsIte.hasNext() && !interruptStatus.getAsBoolean()) {
            SimpleImageParameters params = imageParamsIte.next();
            try {
                // The calibration is chosen from the image's camera and status, not from the live
                // devices.
                ParamGenerator2 calib = getCalibration(AllDevices.getCamera(params.getCamera()), params.getStatus());
                if(calib != null) {
                    for(SubDeviceId target : getTargets()) {
                        DeviceDependencyFunction fct = calib.getElems().get(target);
                        if(fct != null) {
                            Object newParam = fct.apply(params.getStatus());
                            // A null result adds no parameter for that target.
                            if(newParam != null) {
                                params.getStatus().addParam(new StatusParam(target, newParam));
                            }
                        }

                    }
                }
            } catch(Exception e) {
                // failures leave this image's parameters unchanged
            }
        }
    }

    @Override
    public Pair<CalibrationView<ParamGenerator2>, CalibrationCtrl<ParamGenerator2>> createViewAndCtrl() {
        // The visitor's result is cast through a raw Pair to the view and controller types.
        return (Pair) parameters.visit(new DeviceDependencyViewCtrlVisitor(this));
    }

    public List<Device> getParameterDevices() {
        // Returns a new list, with the auto-update switch appended last when it exists.
        List<Device> devices = new ArrayList<>(parameterDevices);
        if(autoUpdateEnabledDevice != null) {
            devices.add(autoUpdateEnabledDevice);
        }
        return devices;
    }

    public SwitcherDevice getAutoUpdateEnabledDevice() {
        return autoUpdateEnabledDevice;
    }

    @Override
    public int getPriority() {
        // Reports the largest int value as the priority.
        return Integer.MAX_VALUE;
    }
}
