/*
 * Pairs an ROI with a camera identifier and an optional position, and round-trips them through
 * JSON under the keys "Roi", "Camera" and "Position". The static isIndexOk overloads decide
 * whether ROI data applies to a given displaying camera (the cameras must share an ROI group) or
 * to an image (the positions must be equal). Equality and hashing look only at the ROI.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.RoiData;

import org.json.JSONException;
import org.json.JSONObject;

public class RoiCameraPosition {
	
	public static final RoiCameraPosition[] EMPTY_ARRAY = new RoiCameraPosition[0];
	
	private static final String ROI = "Roi";
	private static final String POSITION = "Position";

	RoiData roi;
	
	String camera;
	PositionObj position;
	
	public RoiCameraPosition(String camera, RoiData roi, PositionObj position) {
		this.roi = roi;
		this.camera = camera;
		this.position = position;
	}
	
	/**
	 * "Roi" and "Camera" are required; with org.json, getJSONObject and getString throw
	 * JSONException when a key is missing.
	 */
	public RoiCameraPosition(JSONObject json) throws JSONException {
		this.roi = RoiData.importRoi(json.getJSONObject(ROI));
		this.camera = json.getString("Camera");
		// Position is optional in JSON and stays null when absent.
		if(json.has(POSITION)) {
			this.position = new PositionObj(json.getJSONObject(POSITION));
		}
	}
	
	public RoiData getRoi() {
		return roi;
	}
	
	public String getCamera() {
		return camera;
	}
	
	public PositionObj getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return "RoiAndCamera [roi=" + roi + ", camera=" + camera + ", position=" + position + "]";
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(ROI, this.roi.toJson());
		json.put("Camera", this.camera);
		// Position is written only when set, matching the constructor, which leaves it null when
		// the key is absent.
		if(this.position != null)
			json.put(POSITION, this.position.toJson());
		return json;
	}

	/**
	 * A null displaying camera accepts any data. If neither name resolves to a camera the result
	 * is true, if only one resolves it is false, and otherwise the ROI groups of the two cameras
	 * are compared.
	 */
	public static boolean isIndexOk(String displayerCamera, String dataCamera) {
		if(displayerCamera==null)
			return true;
		
		Camera cameraObj1 = findCamera(displayerCamera);
		Camera cameraObj2 = findCamera(dataCamera);
		if(cameraObj1==null && cameraObj2==null)
			return true;
		else if(cameraObj1==null || cameraObj2==null)
			return false;
		else
			return cameraObj1.getRoiGroup().equals(cameraObj2.getRoiGroup());
	}

	private static Camera findCamera(String camera) {
		if(camera==null)
			return null;
		
		// The lookup tries getCameraDevice first and falls back to the device id only when that
		// returns null.
		Camera res = AllDevices.getCameraManager().getCameraDevice(camera);
		
		if(res==null)
			res = AllDevices.getCameraManager().getCameraByDeviceId(camera);
		return res;
	}

	public static boolean isIndexOk(MdaImage image, RoiCameraPosition roi) {
		// A null ROI, or an ROI without a position, matches every image.
		if(roi==null  || roi.getPosition()==null)
			return true;
		return roi.getPosition().equals(image.getPositionObj());
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only roi is hashed, consistent with equals, so two objects with the same ROI but
		// different cameras are equal.
		result = prime * result + ((roi == null) ? 0 : roi.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoiCameraPosition other = (RoiCameraPosition) obj;
		if (roi == null) {
			if (other.roi != null)
				return false;
		} else if (!roi.equals(other.roi))
			return false;
		return true;
	}
	
	
}
