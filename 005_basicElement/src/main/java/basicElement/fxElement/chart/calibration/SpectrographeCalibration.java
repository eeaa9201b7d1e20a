/*
 * Maps detector pixel positions to wavelengths along a straight line fixed by two reference pairs
 * (pixelMin to lambdaMin, pixelMax to lambdaMax), and stores those four values as fields of a JSON
 * object. toLambda and toPixel interpolate along that same line in opposite directions.
 */
package basicElement.fxElement.chart.calibration;

import org.json.JSONException;
import org.json.JSONObject;

public class SpectrographeCalibration {

    private static final String SPECTROGRAPHE_PIXEL_MIN = "SpectrographePixelMin";
    private static final String SPECTROGRAPHE_PIXEL_MAX = "SpectrographePixelMax";
    private static final String SPECTROGRAPHE_LAMBDA_MIN = "SpectrographeLambdaMin";
    private static final String SPECTROGRAPHE_LAMBDA_MAX = "SpectrographeLambdaMax";

    private double pixelMin;
    private double pixelMax;
    private double lambdaMin;
    private double lambdaMax;

    public SpectrographeCalibration(double pixelMin, double pixelMax, double lambdaMin, double lambdaMax) {
        this.pixelMin = pixelMin;
        this.pixelMax = pixelMax;
        this.lambdaMin = lambdaMin;
        this.lambdaMax = lambdaMax;
    }

    /**
     * Returns null when any of the four keys is missing or a value can't be read as a double, so
     * callers must check for null; the JSON constructor below throws instead.
     */
    public static SpectrographeCalibration getCalibration(JSONObject json){
        if(json.has(SPECTROGRAPHE_LAMBDA_MIN) && json.has(SPECTROGRAPHE_LAMBDA_MAX) && json.has(SPECTROGRAPHE_PIXEL_MIN) && json.has(SPECTROGRAPHE_PIXEL_MAX)){
            try {
                return new SpectrographeCalibration(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public SpectrographeCalibration(JSONObject json) throws JSONException {
        lambdaMin = json.getDouble(SPECTROGRAPHE_LAMBDA_MIN);
        lambdaMax = json.getDouble(SPECTROGRAPHE_LAMBDA_MAX);
        pixelMin = json.getDouble(SPECTROGRAPHE_PIXEL_MIN);
        pixelMax = json.getDouble(SPECTROGRAPHE_PIXEL_MAX);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        completeJson(json);
        return json;
    }

    /**
     * Writes into an existing object so the four keys can sit beside a caller's other fields; any
     * keys already there are overwritten.
     */
    public void completeJson(JSONObject json) throws JSONException {
        json.put(SPECTROGRAPHE_LAMBDA_MIN, lambdaMin);
        json.put(SPECTROGRAPHE_LAMBDA_MAX, lambdaMax);
        json.put(SPECTROGRAPHE_PIXEL_MIN, pixelMin);
        json.put(SPECTROGRAPHE_PIXEL_MAX, pixelMax);
    }

    /**
     * True when the ranges run in opposite directions, e.g. pixels 0 to 1000 against wavelengths
     * 800 to 400.
     */
    public boolean isInversed(){
        return (lambdaMin<lambdaMax) != (pixelMin<pixelMax);
    }

    /**
     * With pixels 0..1000 mapped to 400..800, pixel 250 gives 250/1000*400+400 = 500; pixels
     * outside the range extrapolate, and equal pixelMin and pixelMax give an infinite or NaN
     * result.
     */
    public double toLambda(int pixel){
        return (pixel-pixelMin)/(pixelMax-pixelMin)*(lambdaMax-lambdaMin)+lambdaMin;
    }

    /**
     * The cast truncates, so with the same mapping 500.9 gives 252.25, then 252.
     */
    public int toPixel(double lambda){
        return (int) ((lambda-lambdaMin)/(lambdaMax-lambdaMin)*(pixelMax-pixelMin)+pixelMin);
    }

    public double getPixelMin() {
        return pixelMin;
    }

    public double getPixelMax() {
        return pixelMax;
    }

    public double getLambdaMin() {
        return lambdaMin;
    }

    public double getLambdaMax() {
        return lambdaMax;
    }
}
