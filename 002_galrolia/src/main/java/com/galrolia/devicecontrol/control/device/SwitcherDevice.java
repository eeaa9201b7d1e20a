/*
 * Models a two-state device whose held value is either null or one of two configured raw values,
 * open and close, read from the switcher data at construction. Incoming values go through
 * convertValue, which tests the open value before the close value and parses the input's text when
 * the configured value is an Integer or Double. setValue stores a successful match and calls
 * onChanged only on a real change. createDeviceField picks a field class from the display type,
 * and the boolean helpers treat the open value as true.
 */
package com.galrolia.devicecontrol.control.device;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.SwitcherDisplayType;
import com.galrolia.config.iis.display.data.SwitcherDeviceData;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.devicecontrol.ui.javafx.devicefield.OnOffDeviceChannelField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.SwitcherButtonField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.SwitcherChannelField;
import com.galrolia.utils.logger.Logger;

import java.util.List;
import java.util.Objects;

public class SwitcherDevice extends SetGetDevice {

    /**
     * Reported by getDataSize: a switcher carries one data item.
     */
    private static final int DATA_SIZE = 1;

    /**
     * Stays null until setValue gets something convertValue accepts; after that it always equals
     * openValue or closeValue.
     */
    private Object value;
    private SwitcherDisplayType displayType = SwitcherDisplayType.SWITCHER;

    /**
     * Labels go only to the button field; the channel field is built without them.
     */
    private String openName = null;
    private String closeName = null;

    /**
     * The runtime type of each value (Integer, Double, String or another type) decides how
     * convertValue matches input against it.
     */
    protected final Object openValue;
    protected final Object closeValue;

    public SwitcherDevice(SwitcherDeviceData deviceData, ShutterData shutterData,
                          EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager,
                          DisplayContext displayContext) {
        super(deviceData, shutterData, eventDispatcher, deviceManager, displayContext);
        displayType = deviceData.getDisplayType();

        openName = deviceData.getOpenName();
        closeName = deviceData.getCloseName();

        openValue = deviceData.getOpenValue();
        closeValue = deviceData.getCloseValue();
    }

    @Override
    public void setValue(Object newValue) {
        Logger.log(ELogLevel.LOG_TRACE, "[" + this + "] SwitcherDevice.setValue(" + newValue + ")");
        // Input that converts to null is dropped, so the stored state stays as it was and no
        // listener is told.
        Object convertedVal = this.convertValue(newValue);
        if(convertedVal != null) {
            // Setting the open value twice notifies only once.
            boolean changed = !Objects.equals(value, convertedVal);
            this.value = convertedVal;
            if(changed) {
                onChanged();
            }
        }
        //TODO log error while convert
    }

    @Override
    public Object convertValue(Object val) {
        if(val == null) {
            return null;
        }

        Object res;
        // A non-empty list is reduced to its first element and converted recursively, so [1, 0]
        // converts like 1; an empty list falls through to the scalar checks and can only match
        // through its text form.
        if(val instanceof List && !((List<?>) val).isEmpty()) {
              res = convertValue(((List<?>) val).get(0));
        } else if (openValue instanceof Integer && intMatches(val, (Integer) openValue)) {
            res = openValue;
        } else if (openValue instanceof Double && doubleMatches(val, (Double) openValue)) {
            res = openValue;
        } else if (openValue instanceof String && openValue.equals(val.toString())) {
            res = openValue;

        } else if (closeValue instanceof Integer && intMatches(val, (Integer) closeValue)) {
            res = closeValue;
        } else if (closeValue instanceof Double && doubleMatches(val, (Double) closeValue)) {
            res = closeValue;
        } else if (closeValue instanceof String && closeValue.equals(val.toString())) {
            res = closeValue;

        } else if(Objects.equals(openValue, val) || Objects.equals(closeValue, val)) {
            res = val;
        } else {
            res = null;
        }

        return res;
    }

    /**
     * Unparsable text counts as no match instead of throwing.
     */
    private static boolean intMatches(Object val, Integer expected) {
        try {
            return Integer.parseInt(val.toString()) == expected;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean doubleMatches(Object val, Double expected) {
        try {
            return Double.parseDouble(val.toString()) == expected;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public OnOffDeviceChannelField<?> createDeviceField() {
        // BUTTON gets the labelled button field; every other display type gets the channel field.
        switch(displayType) {
        case BUTTON:
            return new SwitcherButtonField(this, openValue, closeValue, openName, closeName);
        default:
            return new SwitcherChannelField(this, openValue, closeValue);
        }
    }

    @Override
    public int getDataSize() {
        return DATA_SIZE;
    }

    /**
     * True only while the stored value equals openValue; a null or close state gives false.
     */
    public boolean getBooleanValue() {
        return Objects.equals(openValue, value);
    }

    /**
     * Converts without storing, so raw input can be tested as open without changing the device
     * state.
     */
    public boolean convertToBooleanValue(Object value) {
        return Objects.equals(openValue, convertValue(value));
    }

    public Object getOpenValue() {
        return openValue;
    }

    public Object getCloseValue() {
        return closeValue;
    }
}
