/*
 * Supplies device fields with UI context from the application: expert and admin mode flags, unit
 * converters, device lookup and per-field slider marker lists. Slider markers are loaded lazily
 * from sliderMarkers.json in the settings directory on the first request. They are kept in one map
 * keyed by field id plus discriminant sub-devices. A shutdown hook, registered at that same
 * moment, writes every manager in the map back to the file when the JVM exits.
 */
package basicElement.device;

import basicElement.fxElement.deviceField.SliderMarkerManager;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.display.NumberDeviceUnitType;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.devicecontrol.ui.javafx.utils.SliderCustomConverter;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Pair;

import controller.HeaderCtrl;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

import main.application.Resources;

import model.AdminModeModel;

import org.json.JSONObject;

import view.displaySettings.OtherSettings;

public class IISDisplayContext implements DisplayContext {

    @Override
    public ObservableValue<? extends Boolean> expertModeProperty() {
        return HeaderCtrl.expertModeProperty();
    }

    @Override
    public ObservableValue<? extends Boolean> adminModeProperty() {
        return AdminModeModel.adminModeProperty();
    }

    private static final File FILE = new File(Resources.SETTINGS_DIR, "sliderMarkers.json");

    /**
     * Null until the first getSliderCustomButton call; after that it is only filled, never
     * reassigned, and the shutdown hook reads this same map at exit.
     */
    private Map<Pair<String, List<SubDeviceId>>, SliderMarkerManager> globalCustomMap;

    @Override
    public ObservableList<SliderCustomConverter.SliderButtonGoto> getSliderCustomButton(String id, List<SubDeviceId> discriminants) {
        if (globalCustomMap == null) {
            globalCustomMap = new HashMap<>();
            try {
                if (FILE.isFile()) {
                    JSONObject json = new JSONObject(FileUtils.readFile(FILE));
                    List<SliderMarkerManager> list = JsonConvertible.getList(json.getJSONArray("SliderMarkers"), SliderMarkerManager::new);
                    for (SliderMarkerManager e : list) {
                        globalCustomMap.put(new Pair<>(e.getId(), e.getDiscriminants()), e);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A partly read file is discarded entirely, so markers start empty rather than
                // half loaded; the hook is still registered below and writes the file at exit.
                globalCustomMap.clear();
            }
            // Registered inside the null check, so each context instance adds exactly one hook.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try {
                    JSONObject json = new JSONObject();
                    json.put("SliderMarkers", JsonConvertible
                            .toJsonArray(globalCustomMap.values(), marker -> marker.toJson()));
                    FileUtils.saveFile(FILE, json.toString());
                } catch (Exception e) {
                }
            }));
        }
        // An unknown id/discriminant pair gets a new manager that stays in the map and is
        // therefore saved at shutdown; callers receive that manager's current marks.
        return globalCustomMap
                .computeIfAbsent(new Pair<>(id, discriminants), e -> new SliderMarkerManager(e.getFirst(), e.getSecond()))
                .getCurrentMarks();
    }

    @Override
    public ObjectProperty<UnitConverter> unitProperty(SubDeviceId identifier, NumberDeviceUnitType unit) {
        // Distance and time units come from global display settings shared by all devices; every
        // other unit type is looked up per sub-device.
        if (unit == NumberDeviceUnitType.DISTANCE)
            return OtherSettings.distanceUnitProperty();
        else if (unit == NumberDeviceUnitType.TIME)
            return OtherSettings.timeUnitProperty();
        else
            return DeviceUtils.getUnitProperty(identifier);
    }

    @Override
    public <T extends Device> T getDevice(Class<T> filterClass, SubDeviceId deviceId) {
        return AllDevices.getDevice(filterClass, deviceId);
    }

    @Override
    public Device getDevice(SubDeviceId deviceId) {
        return AllDevices.getDevice(deviceId);
    }
}
