/*
 * Holds the calibration points and fits a geometric model to them lazily, then samples that model
 * by angle theta and radial ratio. Every method that changes the points clears the valid flag, and
 * the next uncalibrated query rebuilds the model, choosing its type from the number of points.
 * Calibrated queries pass each model point through an OffsetAndGain. Only the points are written
 * to JSON; the model is always refitted from them after loading. All public methods lock the
 * instance, and calls that nest inside one another re-enter the same monitor.
 */
package basicElement.device.calibration.tirf;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TirfCalibration {

    private List<PointDouble> points = new ArrayList<>();
    /**
     * False whenever the points have changed since the last fit; it is read and written only under
     * the instance lock.
     */
    private boolean valid;

    /**
     * Fitted model; it is null or stale until initializeModel runs after the latest change.
     */
    TirfCalibrationModel model;

    public TirfCalibration(){
    }

    public TirfCalibration(JSONObject json) throws JSONException {
        this.points = JsonConvertible.getList(json.optJSONArray("Points"), PointDouble::new);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Points", JsonConvertible.toJsonArray(points, point -> point.toJson()));
        return json;
    }


    public synchronized void addPoint(PointDouble p){
        points.add(p);
        valid = false;
    }

    public synchronized void addPoint(Collection<PointDouble> points) {
        this.points.addAll(points);
        valid = false;
    }

    public synchronized void setPoints(Collection<PointDouble> points) {
        this.points.clear();
        this.points.addAll(points);
        valid = false;
    }


    public synchronized void clearPoints(){
        points.clear();
        valid = false;
    }

    public synchronized List<PointDouble> getPoints(){
        // Read-only view of the live list: later additions show through it, but callers cannot
        // change the points without going through the methods that reset valid.
        return Collections.unmodifiableList(points);
    }

    /**
     * Non-offset/non-gain calibrated point
     */
    public synchronized PointDouble getUncalibratedOrbitalPoint(double theta, double ratio){
        if(!valid){
            initializeModel();
            valid = true;
        }
        return model.getPoint(theta, ratio);
    }

    /**
     * Non-offset/non-gain calibrated points
     */
    public synchronized List<PointDouble> getUncalibratedAsymutalPoints(int nStep, double ratio){
        if(!valid){
            initializeModel();
            valid = true;
        }

        // Centre and length are fixed here, so this always samples the full circle starting at -π.
        double angleCenter = 0d;
        double angleLength = 2*Math.PI;

        List<PointDouble> interpolatedPoints = new ArrayList<>();
        // Samples are evenly spaced and the end angle is excluded: nStep = 4 gives -π, -π/2, 0 and
        // π/2. With nStep = 0 the loop does not run and the list is empty.
        double step = angleLength/nStep;
        double angleStart = angleCenter - angleLength/2;
        for(int idx=0; idx<nStep; ++idx){
            double theta = angleStart + step*idx;
            interpolatedPoints.add(getUncalibratedOrbitalPoint(theta, ratio));
        }
        return interpolatedPoints;
    }

    public synchronized PointDouble getOrbitalPoint(double theta, double ratio, OffsetAndGain offsetAndGain){
        PointDouble unCalibratedPoint = getUncalibratedOrbitalPoint(theta, ratio);
        return offsetAndGain.apply(unCalibratedPoint);
    }

    /**
     * Same sampling over a chosen arc: angleCenter 0, angleLength π and nStep 2 give -π/2 and 0.
     * Each sample goes through getOrbitalPoint, which applies offsetAndGain and rebuilds the model
     * if needed.
     */
    public synchronized List<PointDouble> getAsymutalPoints(int nStep, double ratio, double angleCenter, double angleLength, OffsetAndGain offsetAndGain){
        List<PointDouble> interpolatedPoints = new ArrayList<>();
        double step = angleLength/nStep;
        double angleStart = angleCenter - angleLength/2;
        for(int idx=0; idx<nStep; ++idx){
            double theta = angleStart + step*idx;
            interpolatedPoints.add(getOrbitalPoint(theta, ratio, offsetAndGain));
        }
        return interpolatedPoints;
    }


    private void initializeModel(){
        // Picks the model by point count. None uses the centre (0.5, 0.5) and one uses that point.
        // Two give a diameter circle, three a fitted circle, four an axis-aligned ellipse, five a
        // general ellipse, and six or more the default model.
        switch (points.size()){
            case 0:
                model = new TirfCalibrationMonoPointModel(new PointDouble(0.5, 0.5));
                break;
            case 1:
                model = new TirfCalibrationMonoPointModel(points.get(0));
                break;
            case 2:
                model = new TirfCalibrationCircle2PointsModel();
                break;
            case 3:
                model = new TirfCalibrationCircleModel();
                break;
            case 4:
                model = new TirfCalibrationEllipseAlignedModel();
                break;
            case 5:
                model = new TirfCalibrationEllipseGenericModel();
                break;
            default:
                model = new TirfCalibrationPotatoidModel();
                break;
        }
        // If fitting throws, the caller never sets valid, so the next query tries the fit again.
        model.computeModel(points);
    }

}
