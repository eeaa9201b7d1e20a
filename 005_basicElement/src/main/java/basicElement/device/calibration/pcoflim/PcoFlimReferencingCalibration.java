/*
 * One referencing calibration: bracketing coefficients, reference images, a reference lifetime and
 * an ROI. Only the lifetime and ROI travel through JSON. The coefficients and images are attached
 * separately through setters.
 */
package basicElement.device.calibration.pcoflim;

import basicElement.mda.postAcquisition.imageData.ImageData;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleInt;

public class PcoFlimReferencingCalibration {

    private double[][][] bracketingCoeffs = null;
    private ImageData[] referenceImage = null;
    private double lifetime;
    private RectangleInt roi;

    public PcoFlimReferencingCalibration(double[][][] bracketingCoeffs, ImageData[] referenceImage, double lifetime, RectangleInt roi) {
        this.bracketingCoeffs = bracketingCoeffs;
        this.referenceImage = referenceImage;
        this.lifetime = lifetime;
        this.roi = roi;
    }

    /**
     * Restores only lifetime and ROI; coefficients and images stay null until their setters are
     * called.
     */
    public PcoFlimReferencingCalibration(JSONObject json) throws JSONException {
        this.lifetime = json.getDouble("Lifetime");
        this.roi = new RectangleInt(json.getJSONObject("Roi"));
    }

    public void setLifetime(double lifetime) {
        this.lifetime = lifetime;
    }

    public double getLifetime() {
        return this.lifetime;
    }

    public double[][][] getBracketingCoeff() {
        return this.bracketingCoeffs;
    }

    public void setBracketingCoeff(double[][][] bracketingCoeffs) {
        this.bracketingCoeffs = bracketingCoeffs;
    }
    
    public void setReferenceImage(ImageData[] referenceImage) {
        this.referenceImage = referenceImage;
    }
    
    public ImageData[] getReferenceImage() {
        return this.referenceImage;
    }

    public RectangleInt getRoi() {
        return this.roi;
    }

    /**
     * roi must be non-null here; the coefficients and images are not written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Lifetime", this.lifetime);
        json.put("Roi", this.roi.toJson());
        return json;
    }
}
