/*
 * Holds one stage's setup: its name, joystick name, axis sub-device identifiers, mosaic and
 * continuous-acquisition calibration managers, and an observable well-plate calibration. It can be
 * built from JSON interface configuration or from a StageData record. Axis getters resolve the
 * stored identifiers through AllDevices on every call, so the registry decides which device is
 * returned.
 */
package basicElement.device;

import basicElement.device.calibration.stage.ContinuousAcqCalibrationManager;
import basicElement.device.calibration.stage.MosaicCalibrationManager;
import basicElement.device.calibration.stage.WellPlateCalibration;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.devices.StageData;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.json.JsonConvertible;

import java.util.Collections;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

public class Stage {

	/**
	 * This is the JSON key of the optional timer sub-device.
	 */
	private static final String CONTINUOUS_ACQ_TIMER = "ContinuousAcqTimer"; 
	private String name;
	private String joystickName;
	private SubDeviceId xAxis;
	private SubDeviceId yAxis;
	private SubDeviceId zAxis;
	private SubDeviceId continuousAcqTimer;
	private MosaicCalibrationManager calibManager;
	private ContinuousAcqCalibrationManager continuousAcqCalibManager;
	/**
	 * This is a JavaFX property so that listeners see a replaced calibration.
	 */
	private ObjectProperty<WellPlateCalibration> wellPlateCalibration = new SimpleObjectProperty<WellPlateCalibration>();

	public Stage(JSONObject interfaceJson, JSONObject interfaceElemJson) throws JSONException {
		super();
		this.name = interfaceElemJson.getString("Name");
		// When JoystickName is missing, the joystick defaults to "XY".
		this.joystickName = interfaceElemJson.optString("JoystickName", "XY");
		// Both calibration managers receive their discriminants as sub-device ids converted from
		// the configuration's optional arrays.
		this.calibManager = new MosaicCalibrationManager(this, JsonConvertible.getList(interfaceJson.optJSONArray("MosaicCalibDiscriminants"), ConfigJsonConverter::createSubDeviceId));
		this.continuousAcqCalibManager = new ContinuousAcqCalibrationManager(this, JsonConvertible.getList(interfaceJson.optJSONArray("ContinuousAcqCalibDiscriminants"), ConfigJsonConverter::createSubDeviceId));
		// A stored calibration is looked up by stage name. If none exists, a calibration with
		// three false flags is used, so the property is never left unset by the constructor.
		WellPlateCalibration newWellPlateCalib = Resources.getWellPlateCalibration(this.name);
		if( newWellPlateCalib == null ) {
			this.wellPlateCalibration.set(new WellPlateCalibration(false, false, false));
		} else {
			this.wellPlateCalibration.set(newWellPlateCalib);
		}
		// getJSONObject throws JSONException when xAxis or yAxis is absent, so both keys are
		// required. zAxis and the timer are optional and stay null when absent.
		this.xAxis = ConfigJsonConverter.createSubDeviceId(interfaceElemJson.getJSONObject("xAxis"));
		this.yAxis = ConfigJsonConverter.createSubDeviceId(interfaceElemJson.getJSONObject("yAxis"));
		if( interfaceElemJson.has("zAxis") ) {
			this.zAxis = ConfigJsonConverter.createSubDeviceId(interfaceElemJson.getJSONObject("zAxis"));
		}
		if( interfaceElemJson.has(CONTINUOUS_ACQ_TIMER) ) {
			this.continuousAcqTimer = ConfigJsonConverter.createSubDeviceId(interfaceElemJson.getJSONObject(CONTINUOUS_ACQ_TIMER));
		}
	}
	/**
	 * This path fixes the joystick name to "XY", gives both managers empty discriminant lists, and
	 * never sets the timer, so getContinuousAcqTimerIdentifier returns null.
	 */
	public Stage(StageData stage) {
		super();
		this.name = stage.getName();
		this.joystickName = "XY";
		this.xAxis = stage.getXAxisDeviceId();
		this.yAxis = stage.getYAxisDeviceId();
		this.zAxis = stage.getZAxisDeviceId();
		this.calibManager = new MosaicCalibrationManager(this, Collections.emptyList());
		this.continuousAcqCalibManager = new ContinuousAcqCalibrationManager(this, Collections.emptyList());
		WellPlateCalibration newWellPlateCalib = Resources.getWellPlateCalibration(this.name);
		if( newWellPlateCalib == null ) {
			this.wellPlateCalibration.set(new WellPlateCalibration(false, false, false));
		} else {
			this.wellPlateCalibration.set(newWellPlateCalib);
		}
	}
	
	public NumberDevice getXAxis() {
		// The lookup is repeated on each call rather than cached.
		return AllDevices.getDevice(NumberDevice.class, this.xAxis);
	}
	public NumberDevice getYAxis() {
		return AllDevices.getDevice(NumberDevice.class, this.yAxis);
	}
	public NumberDevice getZAxis() {
		return AllDevices.getDevice(NumberDevice.class, this.zAxis);
	}
	
	public SubDeviceId getXAxisIdentifier() {
		return xAxis;
	}
	public SubDeviceId getYAxisIdentifier() {
		return yAxis;
	}
	public SubDeviceId getZAxisIdentifier() {
		return zAxis;
	}
	public SubDeviceId getContinuousAcqTimerIdentifier() {
		return this.continuousAcqTimer;
	}
	
	public MosaicCalibrationManager getCalibManager() {
		return calibManager;
	}
	
	public void setWellPlateCalibration(WellPlateCalibration calib) {
		// JavaFX notifies the property's listeners when the new value differs from the old one.
		this.wellPlateCalibration.set(calib);
	}
	
	public ObjectProperty<WellPlateCalibration> wellPlateCalibProperty() {
		return wellPlateCalibration;
	}
	
	
	public WellPlateCalibration getWellPlateCalib() {
		return wellPlateCalibration.get();
	}
	public ContinuousAcqCalibrationManager getContinuousAcqCalibManager() {
		return continuousAcqCalibManager;
	}
	public String getName() {
		return name;
	}
	public String getJoystickName() {
		return joystickName;
	}

	
}
