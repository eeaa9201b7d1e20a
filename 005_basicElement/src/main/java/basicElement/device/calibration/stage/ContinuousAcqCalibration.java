package basicElement.device.calibration.stage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calibration used for the continuous acquisition feature.
 */

public class ContinuousAcqCalibration {

    /**
     * These key strings are the field names in the saved calibration file; renaming one makes
     * existing files fail to load, since the JSON constructor uses getDouble.
     */
    private static final String STATIONARY_SPEED = "StationarySpeed";
    private static final String DECELERATION_DIST = "DecelerationDist";
    private static final String ACCELERATION_TIME = "AccelerationTime";
    private static final String ACCELERATION_DIST = "AccelerationDist";

    /**
     * The default is null, so a stage with no saved calibration gets no continuous acquisition
     * calibration rather than a zero one.
     */
    public static final ContinuousAcqCalibration DEFAULT_CALIB = null;


    //the acceleration distance is the distance the stage travels before taking it's nominal speed
    private final double accelerationDist;

    //the acceleration time is the time the stage requires before taking it's nominal speed
    //It is included in the delay calculation at the beginning of the stack
    private final double accelerationTime;

    //the deceleration distance is the distance the stage travels before stopping
    private final double decelerationDist;

    //the stage speed when it is stationary (taking it's nominal speed)
    private final double stationarySpeed;

    public ContinuousAcqCalibration(double accelerationDist, double accelerationTime, double decelerationDist, double stationarySpeed) {
        this.accelerationDist = accelerationDist;
        this.accelerationTime = accelerationTime;
        this.decelerationDist = decelerationDist;
        this.stationarySpeed = stationarySpeed;

    }

    /**
     * Every key is required; a file missing any of the four fields throws JSONException instead of
     * falling back to a default.
     */
    public ContinuousAcqCalibration(JSONObject json) throws JSONException {
        this.accelerationDist = json.getDouble(ACCELERATION_DIST);
        this.accelerationTime = json.getDouble(ACCELERATION_TIME);
        this.decelerationDist = json.getDouble(DECELERATION_DIST);
        this.stationarySpeed = json.getDouble(STATIONARY_SPEED);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ACCELERATION_DIST, this.accelerationDist);
        json.put(ACCELERATION_TIME, this.accelerationTime);
        json.put(DECELERATION_DIST, this.decelerationDist);
        json.put(STATIONARY_SPEED, this.stationarySpeed);

        return json;
    }

    /**
     * The start is pushed back against the travel direction so the stage reaches nominal speed at
     * the requested start. Example: start 100, end 200, accelerationDist 5 gives 95; start 200,
     * end 100 gives 205.
     */
    public double getStartPosition(double startPosition, double endPosition) {
        //the actual starting position is moved back
        return (endPosition > startPosition) ? (startPosition - accelerationDist) : (startPosition + accelerationDist);
    }

    /**
     * The end is pushed past the requested end in the travel direction so deceleration happens
     * after the last wanted position. Example: start 100, end 200, decelerationDist 3 gives 203.
     */
    public double getEndPosition(double startPosition, double endPosition) {
        //the actual ending position is moved forward
        return (endPosition > startPosition) ? (endPosition + decelerationDist) : (endPosition - decelerationDist);
    }

    /**
     * The delay is the time at stationary speed from start to current plus the acceleration time.
     * Example: current 150, start 100, speed 10, accelerationTime 0.5 gives 5.5. The distance is
     * measured in the travel direction given by endPosition, so a reverse scan gives a positive
     * travel term. A zero speed yields infinity or NaN.
     */
    public double getDelay(double startPosition, double endPosition, double currentPosition) {
        // we compensate for the acceleration
        double travel = (endPosition > startPosition) ? (currentPosition - startPosition) : (startPosition - currentPosition);
        return travel / stationarySpeed + accelerationTime;
    }

    public double getAccelerationDelay() {
        return accelerationTime;
    }

    public double getAccelerationDistance() { return accelerationDist; }

    public double getDecelerationDistance() { return decelerationDist; }

    public double getStageSpeed() { return stationarySpeed; }
}
