/*
 * Holds a FRAP target point in a JavaFX property and re-runs the "FrapHere" recipe through a
 * queued updater. A re-run happens when that point changes, and also when any laser shutter or
 * power sub-device listed in the ILDA config changes. The recipe only runs while the scanner's
 * FRAP or TIRF calibration is in progress. It tags the local device status, adds the point as a
 * two-value RoiFrapFunction, and runs the recipe with no image. Incoming values pass through
 * convertValue, which accepts lists, points or presets, so setValue ignores anything it cannot
 * turn into a point.
 */
package basicElement.device;

import basicElement.fxElement.deviceField.FrapHereDeviceField;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.PresetDevice;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.PointInt;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.ilda.IldaData;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import test.configGenerator.device.data.FrapHereDeviceData;

import utils.RunThreadOneByOne;

public class FrapHereDevice extends SetGetDevice {

    public static final int MIN_X = 0;
    public static final int MIN_Y = 0;
    /**
     * Equals 32767 * 2 + 1 = 65535, the largest unsigned 16-bit value, so each axis ranges over
     * 0..65535.
     */
    public static final int MAX_X = Short.MAX_VALUE * 2 + 1;
    public static final int MAX_Y = Short.MAX_VALUE * 2 + 1;
    /**
     * Instance bounds that convertValue uses when it clamps PointInt input; they start at the
     * class constants and nothing shown changes them.
     */
    private int minX = MIN_X;
    private int minY = MIN_Y;
    private int maxX = MAX_X;
    private int maxY = MAX_Y;

    private ObjectProperty<PointInt> frapPosition = new SimpleObjectProperty<>(new PointInt(0, 0));
    /**
     * Each recipe run is handed to this runner as a task through add.
     */
    private RunThreadOneByOne updater = new RunThreadOneByOne();

    public FrapHereDevice(boolean xFrapInversed, boolean yFrapInversed, boolean xAndyFrapInversed,
                          PointDouble[] frapJoystickStep, EventDeviceDispatcher eventDispatcher
            , DeviceManager deviceManager, DisplayContext displayContext) {
        // The device data is always created with the name "FRAP", and init registers the listeners
        // right after the superclass is set up.
        super(new FrapHereDeviceData("FRAP"), null, eventDispatcher, deviceManager, displayContext);
        init();
    }

    private void init() {
        IldaData frap = Resources.getMicroscopeConfig().getIlda();
        // Without an ILDA config, no sub-device listeners are added, but the position listener
        // below is still registered.
        if (frap != null) {
            for (SubDeviceId id : frap.getLaserShutterMap().values()) {
                AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, () -> {
                    runFrapHereReceipe();
                });
            }
            for (SubDeviceId id : frap.getLaserPowerMap().values()) {
                AllDevices.getEventDeviceDispatcher().addSubDeviceListener(id, () -> {
                    runFrapHereReceipe();
                });
            }
        }
        // A position change re-runs the recipe with the new point and then notifies the device's
        // value listeners.
        this.frapPosition.addListener((obs, ov, nv) -> {
            runFrapHereReceipe();
            runValueListeners();
        });

    }

    private void runFrapHereReceipe() {
        updater.add(() -> {
            FrapScannerDevice ilda = AllDevices.getFrap();
            if (ilda != null) {
                try {
                    Status status = AllDevices.getLocalDevicesStatus();
                    // Because && binds tighter than ||, this reads as (FRAP mode present and
                    // calibrating) or (TIRF mode present and calibrating); outside calibration the
                    // queued task does nothing.
                    if (ilda.getFrap() != null && ilda.getFrap().getCalibManager().isCalibrating()
                            || ilda.getTirf() != null && ilda.getTirf().getTirfCalibManager().isCalibrating()) {
                        status.addTag("ILDA");
                        status.addTag("FRAP");
                        PointInt position = this.frapPosition.get();
                        // The two parameters are the point's X and Y, in that order, under the
                        // names FrapHereX and FrapHereY.
                        RoiFrapFunction param = new RoiFrapFunction("FrapHere", 2);
                        param.add("FrapHereX", position.getX());
                        param.add("FrapHereY", position.getY());
                        AllDevices.getFrap().addToStatus(status, new HashMap<>(), param);
                        // Runs with ImageType.NO_IMAGE, a fresh ImageIndex and the tagged status;
                        // an exception from any step in the task is shown through DisplayError
                        // instead of escaping the task.
                        ReceipeUtils.doReceipe("FrapHere"
                                , new SimpleImageParameters(ImageType.NO_IMAGE, new ImageIndex(), 0, status)
                                , true
                                , null);
                    }
                } catch (Exception e) {
                    DisplayError.display(null, e);
                }
            }
        });
    }

    public FrapScannerDevice getScannerDevice() {
        return AllDevices.getFrap();
    }

    public FrapHereDeviceField createDeviceField(boolean showValueFields, boolean showMapField, boolean useMultiJoystick) {
        return new FrapHereDeviceField(this, showValueFields, showMapField, useMultiJoystick);
    }

    @Override
    public FrapHereDeviceField createDeviceField() {
        // The default field hides the value and map fields and uses the multi-joystick layout.
        return createDeviceField(false, false, true);
    }

    @Override
    public void setValue(Object newValue) {
        // Input that convertValue cannot read yields null and leaves the position unchanged.
        PointInt point = convertValue(newValue);
        if (point != null) {
            frapPosition.set(point);
        }
    }

    @Override
    public int getDataSize() {
        return 2;
    }

    @Override
    public PointInt getValue() {
        // Returns a clone rather than the instance held by the property.
        return this.frapPosition.get().clone();
    }


    @Override
    protected List<Object> getCurrentUserParams() {
        return Arrays.asList(this.frapPosition.get().getX(), this.frapPosition.get().getY());
    }

    @Override
    protected List<Object> toCommandParams(Object obj) {
        // Null maps to no parameters and a PointInt maps to [x, y], matching getDataSize of 2;
        // other types are left to the superclass.
        if (obj == null)
            return Collections.emptyList();
        if (obj instanceof PointInt)
            return Arrays.asList(((PointInt) obj).getX(), ((PointInt) obj).getY());
        else
            return super.toCommandParams(obj);
    }

    @Override
    public Object valueToJson(Object object) {
        // If PointInt serialisation throws, the stack trace is printed and the superclass
        // conversion is used instead.
        if (object instanceof PointInt)
            try {
                return ((PointInt) object).toJson();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return super.valueToJson(object);
    }

    @Override
    public Object valueFromJson(Object object) throws JSONException {
        // Any JSONObject is read as a PointInt; other inputs go to the superclass.
        if (object instanceof JSONObject)
            return new PointInt((JSONObject) object);
        return super.valueFromJson(object);
    }

    public int getMinX() {
        return minX;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxX() {
        return maxX;
    }

    public int getMaxY() {
        return maxY;
    }

    @Override
    public PointInt convertValue(Object val) {
        PointInt res = null;
        // A list needs at least two entries, both Numbers; extra entries are ignored and values
        // are taken by intValue, so [12.9, 40] gives (12, 40).
        if (val instanceof List && ((List<?>) val).size() >= 2) {
            Object xObj = ((List<?>) val).get(0);
            Object yObj = ((List<?>) val).get(1);
            if (xObj instanceof Number && yObj instanceof Number) {
                res = new PointInt(((Number) xObj).intValue(), ((Number) yObj).intValue());
            }
        } else if (val instanceof PointInt) {
            PointInt point = (PointInt) val;
            // Clamps each axis to the instance bounds, so (70000, -5) becomes (65535, 0).
            int newX = NumberClamp.clamp(point.getX(), minX, maxX);
            int newY = NumberClamp.clamp(point.getY(), minY, maxY);
            res = new PointInt(newX, newY);
        } else if (val instanceof PresetDevice) {
            // A preset is looked up by this device's identifier and its stored value is converted
            // recursively, so that value may be a list or a point; a missing entry gives null.
            ChannelElement chanElem = ((PresetDevice) val).get(getIdentifier());
            if (chanElem != null)
                res = convertValue(chanElem.getValue());
        }
        return res;
    }

}
