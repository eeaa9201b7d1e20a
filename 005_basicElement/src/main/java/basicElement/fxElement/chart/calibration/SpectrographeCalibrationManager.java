/*
 * Keeps one spectrograph calibration for each combination of values of a fixed set of discriminant
 * devices, and persists them all as a JSON array in one file. The key is a map from each
 * discriminant device id to a ParamData wrapping that device's value, built by
 * getCurrentDiscriminantParams at call time, so both adding and looking up a calibration depend on
 * what the devices read at that moment. The file is loaded in the constructor, rewritten in full
 * on each addition, and deleted on removal. Listeners added through addCalibrationDoneListener run
 * after every reload, addition and removal.
 */
package basicElement.fxElement.chart.calibration;

import basicElement.device.AllDevices;
import basicElement.receipe.ParamData;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.calibration.ChartCalibration;
import com.galrolia.config.iis.calibration.SpectrographeCalibrationManagerData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.consumer.RunnableList;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import main.application.MainWindow;
import main.application.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpectrographeCalibrationManager implements ChartCalibration{
    
    private static final String VALUE = "Value";
    private static final String DEVICE_ID = "DeviceId";
    private static final String DISCRIMINANTS = "Discriminants";
    private static final String CALIB = "Calib";

    /**
     * Every instance reads and writes this same file.
     */
    private static final File CALIB_FILE = new File(Resources.CHART_CALIB_DIR, "Spectrographe.json");

    private Set<SubDeviceId> discriminanteDevices;

    /**
     * A lookup matches only when every device id and ParamData in the key compares equal under
     * their equals and hashCode, so a key map must not change after insertion.
     */
    private Map<Map<SubDeviceId, ParamData>, SpectrographeCalibration> calibrations;

    private RunnableList calibrationDoneListeners;

    public SpectrographeCalibrationManager(SpectrographeCalibrationManagerData data) {
        this.calibrations = new HashMap<>();
        this.calibrationDoneListeners = new RunnableList();
        this.discriminanteDevices = new HashSet<>();
        // Duplicate ids in the configuration collapse into one entry of the set.
        Collections.addAll(this.discriminanteDevices, data.discriminants);
        // The listener list is still empty here, so the notification at the end of this reload
        // reaches no one.
        reloadCalibrations();
    }

    public void addCalibration(SpectrographeCalibration calib){
        // The key reflects device values at this moment, and replaces any calibration already
        // stored for the same values.
        this.calibrations.put(getCurrentDiscriminantParams(), calib);
        // Rewrites the file with every stored calibration, not only the new one.
        saveCalibrations();
        calibrationDoneListeners.run();
    }

    /**
     * Returns the map's live key set, so later additions and removals show through it.
     */
    public Collection<Map<SubDeviceId, ParamData>> getCalibratedChannel(){
        return calibrations.keySet();
    }

    /**
     * An entry that fails to parse is skipped and the others are still loaded; an unreadable file
     * loads nothing. Listeners are notified in every case.
     */
    private void reloadCalibrations(){
        calibrations.clear();
        if(CALIB_FILE.exists()){
            try {
                // Expected layout, the one saveCalibrations writes: an array of objects, each with
                // a Calib object holding the four calibration keys and a Discriminants array of
                // objects with DeviceId and Value.
                JSONArray allCalibJson = new JSONArray(FileUtils.readFile(CALIB_FILE));

                for (int calibIdx = 0; calibIdx < allCalibJson.length(); calibIdx++) {
                    try {
                        JSONObject discriAndCalib = allCalibJson.getJSONObject(calibIdx);
                        SpectrographeCalibration calib = new SpectrographeCalibration(discriAndCalib.getJSONObject(CALIB));

                        JSONArray discriAndValArray = discriAndCalib.getJSONArray(DISCRIMINANTS);
                        Map<SubDeviceId, ParamData> discriminants = new HashMap<>();
                        for (int dicriIdx = 0; dicriIdx < discriAndValArray.length(); dicriIdx++) {
                            JSONObject discriVal = discriAndValArray.getJSONObject(dicriIdx);
                            // opt yields null for an absent Value instead of throwing, so such a
                            // discriminant is kept with a ParamData wrapping null.
                            discriminants.put(ConfigJsonConverter.createSubDeviceId(discriVal.getJSONObject(DEVICE_ID)), new ParamData(discriVal.opt(VALUE)));
                        }
                        calibrations.put(discriminants, calib);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        calibrationDoneListeners.run();
    }

    public void removeCalibrations() {
        calibrations.clear();
        // The success popup also appears when there was no file to delete.
        if(CALIB_FILE.exists() && !CALIB_FILE.delete()){
            MainWindow.displayErrorPopUp(I18N.get(303));
        }else{
            MainWindow.displayPopUp(I18N.get(96));
        }
        calibrationDoneListeners.run();
    }

    public void addCalibrationDoneListener(Runnable r){
        this.calibrationDoneListeners.add(r);
    }

    private void saveCalibrations() {
        try {
            JSONArray allCalibJson = new JSONArray();
            for(Map.Entry<Map<SubDeviceId, ParamData>, SpectrographeCalibration> entry : calibrations.entrySet()){
                JSONObject discriAndCalib = new JSONObject();

                JSONArray discriminantsArray = new JSONArray();
                for(Map.Entry<SubDeviceId, ParamData> discriEntry : entry.getKey().entrySet()){
                    JSONObject discriJson = new JSONObject();
                    discriJson.put(DEVICE_ID, ConfigJsonConverter.toJson(discriEntry.getKey()));
                    discriJson.put(VALUE, discriEntry.getValue().getValue());
                    discriminantsArray.put(discriJson);
                }

                discriAndCalib.put(CALIB, entry.getValue().toJson());
                discriAndCalib.put(DISCRIMINANTS, discriminantsArray);

                allCalibJson.put(discriAndCalib);
            }
            // Indents by four spaces so the file stays readable by hand.
            FileUtils.saveFile(CALIB_FILE, allCalibJson.toString(4));
            // Shown only when building the JSON raised no JSONException; after one, only a stack
            // trace is printed and the new entry stays in memory.
            MainWindow.displayPopUp(I18N.get(97));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public SpectrographeCalibration getCurrentCalibration(){
        Map<SubDeviceId, ParamData> currentDiscriminantParams = getCurrentDiscriminantParams();
        // Null when nothing was stored for the current combination of device values.
        return calibrations.get(currentDiscriminantParams);
    }

    private Map<SubDeviceId, ParamData> getCurrentDiscriminantParams() {
        Map<SubDeviceId, ParamData> dependenciesParams = new HashMap<>();

        for(SubDeviceId id : discriminanteDevices){
            Device device = AllDevices.getDevice(id);
            // A device that isn't found still gets an entry wrapping null, so it forms its own key
            // value instead of being left out of the key.
            ParamData paramData = new ParamData((device == null ? null : device.getValue()));
            dependenciesParams.put(id, paramData);
        }
        return dependenciesParams;
    }

    public Set<SubDeviceId> getDiscriminanteDevices() {
        return Collections.unmodifiableSet(discriminanteDevices);
    }
}
