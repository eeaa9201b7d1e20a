/*
 * Pairs a camera name with the displayer type that shows it, and converts the pair to and from a
 * JSON object with "Camera" and "Type" keys.
 */
package view.configuration.camera;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Define the camera name and displayer type where the camera is displayed.
 */
public class CameraDisplay {
    /* Camera name */
    private String camera;
    /* Displayer where the camera is displayed */
    private ImageDisplayerCtrl.ImageDisplayerType type;

    public CameraDisplay(final String camera, final ImageDisplayerCtrl.ImageDisplayerType type) {
        this.camera = camera;
        this.type = type;
    }

    /**
     * Throws JSONException when a key is missing, and IllegalArgumentException when the type
     * string names no constant of the enum.
     */
    public CameraDisplay(final JSONObject json) throws JSONException {
        this.camera = json.getString("Camera");
        this.type = ImageDisplayerCtrl.ImageDisplayerType.valueOf(json.getString("Type"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Camera", camera);
        json.put("Type", type);

        return json;
    }

    public String getCamera() {
        return camera;
    }

    public ImageDisplayerCtrl.ImageDisplayerType getType() {
        return type;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CameraDisplay [camera=");
        builder.append(camera);
        builder.append(", type=");
        builder.append(type);
        builder.append("]");
        return builder.toString();
    }
}
