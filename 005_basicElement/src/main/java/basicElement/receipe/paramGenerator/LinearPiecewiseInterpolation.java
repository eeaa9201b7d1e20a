/*
 * Maps one interpolator parameter's value to a target through parallel arrays of interpolator
 * points and target points, joined by straight segments. The arrays come from the caller or from
 * the JSON keys TargetValue and InterpolatorValue, and both constructors end in checkFields, which
 * requires them non-empty and of equal length. apply gets the reading from the ParamProvider and,
 * if that throws, from the device's live number, then interpolate finds the segment by a linear
 * scan that takes the first point not below x, so the points are expected in ascending order.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.AllDevices;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.param.LinearPiecewiseDependencyParameter;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;

import java.security.InvalidParameterException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinearPiecewiseInterpolation implements DeviceDependencyFunction {


    private LinearPiecewiseDependencyParameter parameter;

    /**
     * Indexed in parallel with interpolatorValue; the caller's array is kept by reference, and the
     * getter returns that same array.
     */
    private double[] targetValue;

    private double[] interpolatorValue;

    public LinearPiecewiseInterpolation(LinearPiecewiseDependencyParameter parameter, double[] targetValue, double[] interpolatorValue) {
        this.parameter = parameter;
        this.targetValue = targetValue;
        this.interpolatorValue = interpolatorValue;
        checkFields();
    }

    public LinearPiecewiseInterpolation(LinearPiecewiseDependencyParameter param, JSONObject json) throws JSONException {
        this.parameter = param;
        JSONArray targetJsonArray = json.getJSONArray("TargetValue");
        this.targetValue = new double[targetJsonArray.length()];
        for (int i = 0; i < targetJsonArray.length(); i++) {
            targetValue[i] = targetJsonArray.getDouble(i);
        }
        JSONArray interpolatorJsonArray = json.getJSONArray("InterpolatorValue");
        this.interpolatorValue = new double[interpolatorJsonArray.length()];
        for (int i = 0; i < interpolatorJsonArray.length(); i++) {
            interpolatorValue[i] = interpolatorJsonArray.getDouble(i);
        }
        checkFields();
    }

    public double[] getTargetValue() {
        return targetValue;
    }

    public double[] getInterpolatorValue() {
        return interpolatorValue;
    }

    /**
     * Because no setter replaces the arrays and array lengths are fixed, a constructed instance
     * always has non-empty arrays of matching length.
     */
    private void checkFields() {
        if (this.targetValue.length == 0) {
            throw new IllegalArgumentException("y length is null");
        }
        if (this.interpolatorValue.length == 0) {
            throw new IllegalArgumentException("x length is null");
        }
        if (this.targetValue.length != this.interpolatorValue.length) {
            throw new IllegalArgumentException("x length != y length");
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray targetJson = new JSONArray();
        for (double d : targetValue) {
            targetJson.put(d);
        }
        json.put("TargetValue", targetJson);
        JSONArray interpolatorJson = new JSONArray();
        for (double d : interpolatorValue) {
            interpolatorJson.put(d);
        }
        json.put("InterpolatorValue", interpolatorJson);
        return json;
    }

    @Override
    public Object apply(ParamProvider provider) {
        SubDeviceId interpolatorDevice = parameter.getInterpolator();
        double value;
        // ParamProvider.get throws when neither the status nor the device supplies a number, which
        // leads to the fallback below.
        try {
            value = provider.get(interpolatorDevice);
        } catch (Exception e) {
            // Reads the device's current number directly; any other device type ends the call with
            // InvalidParameterException.
            Device device = AllDevices.getDevice(interpolatorDevice);
            if (device instanceof NumberDevice numberDevice) {
                value = numberDevice.getValue();
            } else {
                throw new InvalidParameterException("Cannot interpolate parameters of " + interpolatorDevice + " : " + device.getValue());
            }
        }
        return interpolate(value);
    }

    public double interpolate(double x) {
        final double interpolatorValue1;
        final double interpolatorValue2;
        final double targetValue1;
        final double targetValue2;

        // With a single point both ends coincide, so the equal-points branch below returns that
        // one target for every x.
        if (targetValue.length == 1) {
            interpolatorValue1 = interpolatorValue[0];
            interpolatorValue2 = interpolatorValue[0];
            targetValue1 = targetValue[0];
            targetValue2 = targetValue[0];
        } else {
            int i = 0;
            // Counts the points strictly below x, so i is the index of the first point at or above
            // x.
            while (i < interpolatorValue.length && x > interpolatorValue[i]) {
                i++;
            }
            final int lowerIdx;
            final int upperIdx;
            // x at or below the first point extrapolates along the first segment instead of
            // clamping.
            if (i == 0) {
                lowerIdx = 0;
                upperIdx = 1;
            } else if (i >= interpolatorValue.length) {
                lowerIdx = interpolatorValue.length - 2;
                upperIdx = interpolatorValue.length - 1;
            } else {
                // For example, with points {0, 10, 20}, targets {0, 100, 150} and x = 15, the scan
                // gives i = 2, the segment is 1..2, the factor is 0.5 and the value is 125.
                lowerIdx = i - 1;
                upperIdx = i;
            }
            interpolatorValue1 = interpolatorValue[lowerIdx];
            interpolatorValue2 = interpolatorValue[upperIdx];

            targetValue1 = targetValue[lowerIdx];
            targetValue2 = targetValue[upperIdx];
        }

        final double value;
        // Two equal adjacent points would divide by zero, so the midpoint of their targets is
        // used.
        if (interpolatorValue1 == interpolatorValue2) {
            value = (targetValue1 + targetValue2) / 2;
        } else {
            double factor = (x - interpolatorValue1) / (interpolatorValue2 - interpolatorValue1);
            value = targetValue1 + factor * (targetValue2 - targetValue1);
        }
        return value;
    }

    @Override
    public LinearPiecewiseDependencyParameter getDeviceDependencyParameters() {
        return parameter;
    }

}
