/*
 * Base for FRAP calibrations that map image pixel coordinates to real coordinates, carrying a
 * camera offset, a camera binning and an index used when sending the calibration to the device.
 * Subclasses supply the mapping through setPoints and interpolate, plus getStatus, equals,
 * hashCode and getType. toJson records the subclass type so that parseJson can pick the matching
 * subclass when reading it back.
 */
package basicElement.device.calibration.frap;

import basicElement.roi.PointInt;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleInt;

/**
 * 
 * Contient les informations nécessaires pour la calibration manuelle faites lors du processus de calibration du ROI
 * et permet d'appliquer la transformation entre im<->réelle
 * 
 * 
 */
public abstract class FrapCalibration {

	private PointInt cameraOffset = new PointInt(0, 0);
	/**
	 * calibIndex starts at -1 and is neither written by toJson nor read from JSON, so a parsed
	 * calibration keeps -1 until setCalibIndex is called.
	 */
	private int calibIndex = - 1;
	private int binning = 1;

	public FrapCalibration() {
	}

	public FrapCalibration(JSONObject jo) throws JSONException {
		cameraOffset = new PointInt(jo.getJSONObject("CameraOffset"));
		// Binning is optional in JSON and defaults to 1 when it is absent.
		binning = jo.optInt("Binning", 1);
	}

	public abstract void setPoints(int nbPointX, int nbPointY, PointInt[][] pixPoints, PointInt[][] realPoints);

	public PointInt interpolate(PointInt p) {
		return interpolate(p.getX(), p.getY());
	}
	
	public abstract PointInt interpolate(int x, int y);

	/**
	 * Maps the corners (0,0) and (width,height) and builds the box they span, whatever their
	 * orientation: if they map to (100,50) and (20,300), the result is x 20, y 50, width 80,
	 * height 250. Any exception during mapping yields an all-zero rectangle.
	 */
	public RectangleInt getRectangle(int width, int height) {
		try {
			PointInt p1 = interpolate(0, 0);
			PointInt p2 = interpolate(width, height);
			return new RectangleInt(Math.min(p1.getX(), p2.getX()), Math.min(p1.getY(), p2.getY()), Math.abs(p2.getX() - p1.getX()), Math.abs(p2.getY() - p1.getY()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new RectangleInt(0, 0, 0, 0);
	}

	public abstract Status getStatus() throws GalroliaException;

	public abstract int hashCode();

	public abstract boolean equals(Object obj);

	public int getCalibIndex() {
		return calibIndex;
	}
	
	public void setCalibIndex(int calibIndex) {
		this.calibIndex = calibIndex;
	}

	public boolean isValid() {
		return true;
	}

	public PointInt getCameraOffset() {
		// Returns a copy so callers cannot alter the stored offset; setCameraOffset instead
		// changes the stored point in place.
		return cameraOffset.clone();
	}

	public void setCameraOffset(int x, int y) {
		cameraOffset.x = x;
		cameraOffset.y = y;
	}

	public int getCameraBinning() {
		return binning;
	}

	public void setCameraBinning(int binning) {
		this.binning = binning;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("CameraOffset", cameraOffset.toJson());
		jo.put("Binning", binning);
		jo.put("Type", getType());
		return jo;
	}

	abstract FrapCalibrationType getType(); //NOSONAR

	/**
	 * The Type string must exactly match a FrapCalibrationType constant name, otherwise valueOf
	 * throws IllegalArgumentException.
	 */
	public static FrapCalibration parseJson(JSONObject jo) throws JSONException {
		String typeStr = jo.getString("Type");
		FrapCalibrationType type = FrapCalibrationType.valueOf(typeStr);
		return switch (type) {
			case LINEAR -> new LinearCalib(jo);
			case LINEAR_GLOBAL -> new FrapCalibrationGlobalLinear(jo);
			case QUADRATIC -> new FrapCalibrationGlobalQuadratic(jo);
			case QUADRATIC_ROTATE -> new FrapCalibrationGlobalQuadraticRotate(jo);
			default -> null;
		};
	}

}
