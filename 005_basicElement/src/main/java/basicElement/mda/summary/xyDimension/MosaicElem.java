/*
 * Abstract base for a tiled stage scan: it holds the tile positions, the tile counts, the overlap
 * and step settings, the calibrations, the focus map group and the path mode. Subclasses compute
 * the layout in initImpl. Getters call init() lazily, and reset() (also reached through setAxis
 * and setCalibrations) clears the positions so the next access recomputes them. getXOffsetBase and
 * getYOffsetBase derive the stage step and write it, together with the effective overlap, into
 * fields that getOverlapX/Y and getOffsetX/Y later return. The JSON constructor restores all of
 * this state and toJson writes it back.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapInterpolator;
import basicElement.mda.stagePoint.HcsFlim.PatternArea;
import basicElement.mda.summary.MosaicSummary;
import basicElement.roi.PointInt;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.json.JsonGetter;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MosaicElem extends XYElemData implements PatternArea {

    /**
     * Subtracted from the ratio that optimizeOverlap finds, so a fitted overlap of 0.25 is
     * returned as 0.24.
     */
    private static final double AUTO_OVERLAP_ADJUST = 0.01;
    /**
     * Lower bound of the overlap ratio optimizeOverlap accepts; a candidate below it makes the
     * loop try one more tile.
     */
    private static final double AUTO_OVERLAP_MIN = 0.05;
    /**
     * Upper bound of the overlap ratio optimizeOverlap accepts; a candidate above it makes
     * optimizeOverlap return 0.
     */
    private static final double AUTO_OVERLAP_MAX = 0.5;

    // ----- JSon tags
    private static final String OVERLAP_Y = "OverlapY";
    /**
     * The JSON constructor reads these keys and toJson writes them. SNAKE_MODE is only read, for
     * older data, while toJson writes MOSAIC_MODE instead; the "Type" key used by toJson and
     * fromJson is a literal.
     */
    private static final String OVERLAP_X = "OverlapX";
    private static final String OVERLAP_OPTIMIZED = "OverlapOptimized";
    private static final String LINE_END_POSITIONS = "LineEndPositions";
    private static final String LINE_START_POSITIONS = "LineStartPositions";
    private static final String OVERLAP = "Overlap";
    private static final String FOCUS_MAP = "FocusMap";
    private static final String STAGE_CALIB = "stageCalib";
    private static final String CONTINUOUS_ACQ_CALIB = "continuousAcqCalib";
    private static final String X_TILE_NUMBER = "xTileNumber";
    private static final String Y_TILE_NUMBER = "yTileNumber";
    private static final String POSITIONS = "Positions";
    private static final String SNAKE_MODE = "SnakeMode";
    private static final String MOSAIC_MODE = "MosaicMode";
    private static final String CONTINUOUS_ACQUISITION = "ContinuousAcquisition";
    private static final String USER_OFFSET_USED = "UserOffsetUsed";
    private static final String USER_OFFSET_X = "UserOffsetX";
    private static final String USER_OFFSET_Y = "UserOffsetY";
    // ----- End JSON Tags

    // JSON-configurable value
    protected Collection<PositionObj> positions;
    /**
     * Filled by subclasses through setLineStartPosition's setter and read by index with
     * getLineStartPosition after init.
     */
    private List<PositionObj> lineStartPositions;
    private List<PositionObj> lineEndPositions;
    /**
     * True once a layout is available: positions exist and, in continuous mode, both line lists as
     * well. reset() clears it, and init() uses it to run initImpl at most once until then.
     */
    private boolean initialized = false;
    /**
     * Tile counts along X and Y; isLineEnd and isLineStart use the X count to find the last column
     * of a row.
     */
    private int xTileNb;
    private int yTileNb;
    /**
     * Falls back to MosaicCalibration.IDENTITY_CALIBRATION when the JSON has no stageCalib entry.
     */
    private MosaicCalibration mosaicCalib;
    // image overlap of 0.1 means 10%
    private double overlapBase;
    private boolean overlapOptimized;
    /**
     * Effective overlap written by getXOffsetBase or read from JSON; getOverlapX returns it only
     * when optimization or a user offset is on.
     */
    protected double overlapX;
    protected double overlapY;
    /**
     * When true, xUserOffset and yUserOffset are the inputs and the overlap is derived from them.
     * When false, getXOffsetBase and getYOffsetBase overwrite both offset fields with the computed
     * step.
     */
    private boolean userOffsetUsed;
    private double xUserOffset;
    private double yUserOffset;

    /**
     * Starts as an empty group; setFocusMapGroup swaps a null argument for an empty group.
     */
    private FocusMapGroup focusMapGroup = new FocusMapGroup();

    // back ref to the summary to have overlap optimized by the summary
    // MUST: only be used as read only
    MosaicSummary mosaicSummary;

    /**
     * New mosaics start in SNAKE mode; setSnakeMode(false) selects READ.
     */
    private MosaicPathMode mosaicMode = MosaicPathMode.SNAKE;
    /**
     * If true, {@link #lineStartPositions} and {@link #lineEndPositions} must have a size of {@link #positions}.
     * They contain respectively the leftmost and rightmost position (in absolute coordinates) of the current line.
     * These position are the position after taking into account the calibration.
     */
    private boolean continuousAcquisition = false;
    /**
     * Stays null when the JSON has no continuousAcqCalib entry; toJson then omits it.
     */
    private ContinuousAcqCalibration continuousAcqCalib;

    public MosaicElem() {
    }

    /**
     * Restores a mosaic written by toJson. xTileNumber and yTileNumber are required, because
     * getInt throws when they are missing.
     */
    public MosaicElem(JSONObject json) throws JSONException {
        super(json);

        if (json.has(FOCUS_MAP)) {
            final Object focusMapObj = json.get(FOCUS_MAP);
            // In the older format the focus map was a plain position array. That branch builds a
            // local array and leaves focusMapGroup as the empty default.
            if(focusMapObj instanceof JSONArray jsonArray) {
                // retro-compatibility, focus map was a PositionObj array
                PositionObj[] focusMap = new PositionObj[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    focusMap[i] = new PositionObj(jsonArray.getJSONObject(i));
                }
            } else if(focusMapObj instanceof JSONObject) {
                focusMapGroup = new FocusMapGroup((JSONObject) focusMapObj);
            }
        } else {
            focusMapGroup = new FocusMapGroup();
        }
        positions = JsonConvertible.getList(json.optJSONArray(POSITIONS), PositionObj::new);
        lineStartPositions = JsonConvertible.getList(json.optJSONArray(LINE_START_POSITIONS), PositionObj::new);
        lineEndPositions = JsonConvertible.getList(json.optJSONArray(LINE_END_POSITIONS), PositionObj::new);
        overlapBase = JsonGetter.getDouble(json, OVERLAP);
        overlapOptimized = json.optBoolean(OVERLAP_OPTIMIZED);
        // for retro-compatibility, previous version do not contains overlapX and overlapY
        overlapX = json.optDouble(OVERLAP_X, overlapBase);
        overlapY = json.optDouble(OVERLAP_Y, overlapBase);
        if (json.has(STAGE_CALIB)) {
            mosaicCalib = new MosaicCalibration(json.getJSONObject(STAGE_CALIB));
        } else {
            mosaicCalib = MosaicCalibration.IDENTITY_CALIBRATION;
        }
        if (json.has(CONTINUOUS_ACQ_CALIB)) {
            continuousAcqCalib = new ContinuousAcqCalibration(json.getJSONObject(CONTINUOUS_ACQ_CALIB));
        }
        // An older SNAKE_MODE flag takes precedence; without it MOSAIC_MODE is required, since
        // getString throws when it is absent and valueOf throws for an unknown name.
        if (json.has(SNAKE_MODE)) {
            setSnakeMode(json.getBoolean(SNAKE_MODE));
        } else {
            setMosaicMode(MosaicPathMode.valueOf(json.getString(MOSAIC_MODE)));
        }

        xTileNb = json.getInt(X_TILE_NUMBER);
        yTileNb = json.getInt(Y_TILE_NUMBER);
        continuousAcquisition = json.optBoolean(CONTINUOUS_ACQUISITION, false);
        userOffsetUsed = json.optBoolean(USER_OFFSET_USED);
        // org.json optDouble without a default yields NaN for a missing key. That NaN remains
        // until getXOffsetBase or getYOffsetBase overwrites the field.
        xUserOffset = json.optDouble(USER_OFFSET_X);
        yUserOffset = json.optDouble(USER_OFFSET_Y);

        // Restored data counts as initialized, so no recomputation happens. For example,
        // continuous mode with positions but an empty line-start list gives false, and the first
        // getter then runs initImpl.
        initialized = !positions.isEmpty() && (!continuousAcquisition || !lineStartPositions.isEmpty() && !lineEndPositions.isEmpty());
    }

    /**
     * The position lists are copied into new ArrayLists that share the same PositionObj elements,
     * and the calibrations are shared by reference. mosaicSummary is not copied, so getCamera on
     * the copy uses the current camera configuration until setMosaicSummary is called.
     */
    public MosaicElem(MosaicElem mosaic) {
        super(mosaic);
        if (mosaic.focusMapGroup != null) {
            focusMapGroup = new FocusMapGroup(mosaic.focusMapGroup);
        } else {
            focusMapGroup = new FocusMapGroup();
        }
        if (mosaic.positions != null) {
            positions = new ArrayList<>(mosaic.positions);
        }
        if (mosaic.lineStartPositions != null) {
            lineStartPositions = new ArrayList<>(mosaic.lineStartPositions);
        }
        if (mosaic.lineEndPositions != null) {
            lineEndPositions = new ArrayList<>(mosaic.lineEndPositions);
        }
        xTileNb = mosaic.xTileNb;
        yTileNb = mosaic.yTileNb;
        initialized = mosaic.initialized;

        mosaicCalib = mosaic.mosaicCalib;
        continuousAcqCalib = mosaic.continuousAcqCalib;
        overlapBase = mosaic.overlapBase;
        overlapX = mosaic.overlapX;
        overlapY = mosaic.overlapY;
        overlapOptimized = mosaic.overlapOptimized;
        mosaicMode = mosaic.mosaicMode;
        userOffsetUsed = mosaic.userOffsetUsed;
        xUserOffset = mosaic.xUserOffset;
        yUserOffset = mosaic.yUserOffset;
        continuousAcquisition = mosaic.continuousAcquisition;
    }

    /**
     * Sets the back-reference that getCamera uses to reach the summary's camera.
     */
    public void setMosaicSummary(MosaicSummary mosaicSummary) {
        this.mosaicSummary = mosaicSummary;
    }

    public void setOverlapBase(double overlap) {
        this.overlapBase = overlap;
    }

    public void setOverlapOptimized(boolean overlapOptimized) {
        this.overlapOptimized = overlapOptimized;
    }

    public boolean isOverlapOptimized() {
        return overlapOptimized;
    }

    /**
     * returns the overlap without optimization
     *
     * @return
     */
    public double getOverlapBase() {
        return overlapBase;
    }

    /**
     * returns the overlap on X axis, optimized is overlap optimized is set to true
     *
     * @return
     */
    public double getOverlapX() {
        // With neither optimization nor a user offset, the base overlap is the answer and no
        // initialization is needed.
        if (!overlapOptimized && !userOffsetUsed) {
            return getOverlapBase();
        }
        // Otherwise overlapX comes from getXOffsetBase or JSON, so initialization is triggered
        // first if it has not run yet.
        if (!initialized) {
            init();
        }
        return overlapX;
    }

    /**
     * returns the overlap on Y axis, optimized is overlap optimized is set to true
     *
     * @return
     */
    public double getOverlapY() {
        if (!overlapOptimized && !userOffsetUsed) {
            return getOverlapBase();
        }
        if (!initialized) {
            init();
        }
        return overlapY;
    }

    /**
     * Returns the X step between tile centres and records overlapX and xUserOffset. With a user
     * offset of 800 and a width of 1000, overlapX becomes 0.2; an offset of 1200 is wider than the
     * tile, so overlapX is 0 and the tiles leave gaps. Without a user offset, a base overlap of
     * 0.1 and a width of 1000 give a step of 900.
     */
    protected double getXOffsetBase(double xMin, double xMax, double cameraWidth) {
        if (userOffsetUsed) {
            if (xUserOffset < cameraWidth) {
                overlapX = 1.0 - xUserOffset / cameraWidth;
            } else {
                overlapX = 0.0;
            }
            return xUserOffset;
        }

        if (isOverlapOptimized()) {
            // real step after overlap optimization
            overlapX = optimizeOverlap(xMin, xMax, cameraWidth);
        } else {
            overlapX = getOverlapBase();
        }
        // The computed step is stored in xUserOffset so that getOffsetX can return it. This
        // replaces any value set through setxUserOffset while userOffsetUsed is false.
        xUserOffset = cameraWidth * (1 - overlapX);
        return xUserOffset;
    }

    /**
     * Y counterpart of getXOffsetBase, using the camera height. For example, a user offset of 450
     * with a height of 500 gives overlapY = 0.1.
     */
    protected double getYOffsetBase(double yMin, double yMax, double cameraHeight) {
        if (userOffsetUsed) {
            if (yUserOffset < cameraHeight) {
                overlapY = 1.0 - yUserOffset / cameraHeight;
            } else {
                overlapY = 0.0;
            }
            return yUserOffset;
        }

        if (isOverlapOptimized()) {
            // real step after overlap optimization
            overlapY = optimizeOverlap(yMin, yMax, cameraHeight);
        } else {
            overlapY = getOverlapBase();
        }
        yUserOffset = cameraHeight * (1 - overlapY);
        return yUserOffset;
    }

    /**
     * A user offset is returned as set. Otherwise initialization runs first so that xUserOffset
     * holds the step computed by getXOffsetBase.
     */
    public double getOffsetX() {
        if (userOffsetUsed) {
            return xUserOffset;
        }
        if (!initialized) {
            init();
        }
        return xUserOffset;
    }

    /**
     * Y counterpart of getOffsetX.
     */
    public double getOffsetY() {
        if (userOffsetUsed) {
            return yUserOffset;
        }
        if (!initialized) {
            init();
        }
        return yUserOffset;
    }

    /**
     * @param min              for x or y
     * @param max              for x or y
     * @param tileDimension
     * @return the optimized overlap ratio, reduced by AUTO_OVERLAP_ADJUST, or 0 if overlap cannot be found
     */
    protected double optimizeOverlap(final double min, final double max, final double tileDimension) {
        // Finds the overlap p at which n tiles exactly span the range, from n*t - (n-1)*p*t = A.
        // For example, A = 2500 and t = 1000 give n = 3 and p = 0.25, which is returned as 0.24.
        double tileAmplitude = max - min;
        // A tile that already covers the range (this includes max < min), or a non-positive tile
        // size, gives 0. Past this check A > t, so n is at least 2 and n - 1 is never 0.
        if (tileDimension >= tileAmplitude || tileDimension <= 0) {
            return 0.0;
        }
        int n = (int) Math.ceil(tileAmplitude / tileDimension);
        for (; ; ) {
            // p equals 1 - (A - t)/(t(n - 1)), which rises toward 1 as n grows, so the loop ends
            // either at an accepted p or by passing AUTO_OVERLAP_MAX.
            double p = (n * tileDimension - tileAmplitude) / (tileDimension * (n - 1));
            // p can jump across the whole accepted range. With A = 1960 and t = 1000, n = 2 gives
            // p = 0.04, too small, and n = 3 gives p = 0.52, so the method returns 0.
            if (p > AUTO_OVERLAP_MAX) {
                return 0.0;
            }
            if (p >= AUTO_OVERLAP_MIN) {
                return p - AUTO_OVERLAP_ADJUST;
            }
            // p is below AUTO_OVERLAP_MIN, so one more tile is tried. With A = 2980 and t = 1000,
            // n = 3 gives p = 0.01, and n = 4 gives p = 0.34, which is returned as 0.33.
            n = n + 1;
        }
    }

    public void setFocusMapGroup(FocusMapGroup focusMapGroup) {
        if (focusMapGroup == null) {
            this.focusMapGroup = new FocusMapGroup();
        } else {
            this.focusMapGroup = focusMapGroup;
        }
    }

    /**
     * Synchronized so that concurrent getters run initImpl only once. If initImpl returns false,
     * initialized stays false and the next call tries again.
     */
    protected synchronized void init() {
        if (!initialized) {
            initialized = initImpl();
        }
    }

    /**
     * Subclasses build positions, tile counts and, when needed, the line lists here, and return
     * whether a layout was produced.
     */
    protected abstract boolean initImpl();

    /**
     * Uses the linked summary's camera; otherwise the first camera in the current configuration,
     * or null when none is configured.
     */
    public final Camera getCamera() {
        Camera camera = null;
        // is it safe to set local camera as camera ?
        if (mosaicSummary != null) {
            camera = mosaicSummary.getCamera();
        } else {
            List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
            if (!cameras.isEmpty()) {
                camera = cameras.get(0);
            }
        }
        return camera;
    }

    /*
     * get the position list to use in the mosaic (it is considered constant
     * unless you break initialisation)
     */
    @Override
    public final Collection<PositionObj> getPositionList() {
        if (!initialized) {
            init();
        }
        // initialized is checked again because init can fail. Callers then get an empty list
        // instead of a positions field that may be null.
        if (initialized) {
            return positions;
        }
        return Collections.<PositionObj>emptyList();
    }

    protected final void setxTileNb(int xTileNb) {
        this.xTileNb = xTileNb;
    }

    protected final void setyTileNb(int yTileNb) {
        this.yTileNb = yTileNb;
    }

    /**
     * Stores the caller's collection by reference, without copying it.
     */
    protected final void setPositions(Collection<PositionObj> positions) {
        this.positions = positions;
    }

    /**
     * Unlike reset(), this leaves initialized unchanged, so init does not recompute the positions.
     */
    public final void clearPositions() {
        setPositions(null);
    }

    public final int getXTileNb() {
        if (!initialized) {
            init();
        }
        return xTileNb;
    }

    public final int getYTileNb() {
        if (!initialized) {
            init();
        }
        return yTileNb;
    }

    /**
     * Get the tile indexes at the given index.
     *
     * @param index of the tile
     * @return the tile indexes
     */
    public abstract PointInt getTile(int index);

    /**
     * Uses the interpolator of the group's focus map. When that map has no points, the subclass's
     * static points are used instead. The interpolator is then fed the current X, Y and focus
     * axes.
     */
    public FocusMapInterpolator getFocusMapInterpolator() {
        final FocusMapInterpolator interpolator = focusMapGroup.getFocusMap().getInterpolator();
        List<PositionObj> focusMapPositions = focusMapGroup.getFocusMap().getPositions();
        if (focusMapPositions.isEmpty()) {
            focusMapPositions = getStaticFocusMap();
        }
        interpolator.setPoints(getAxis().getxAxis(), getAxis().getyAxis(), getAxis().getFocusAxis(), focusMapPositions);
        return interpolator;
    }

    /**
     * Sets the X and Y axes to the mosaic centre, plus the focus axis when the focus map
     * interpolates a finite value there. All values are set locally and committed together in one
     * combined call. Nothing moves when either XY device is missing.
     */
    public void moveStageToCenter() {
        final SubDeviceId xAxis = getAxis().getxAxis();
        final SubDeviceId yAxis = getAxis().getyAxis();
        final Device xAxisDevice = AllDevices.getDevice(xAxis);
        final Device yAxisDevice = AllDevices.getDevice(yAxis);
        if (xAxisDevice == null || yAxisDevice == null) {
            return;
        }

        List<Device> devices = new ArrayList<>();
        xAxisDevice.setValue(getCenterX(), false);
        yAxisDevice.setValue(getCenterY(), false);
        devices.add(xAxisDevice);
        devices.add(yAxisDevice);
        final SubDeviceId focusAxis = getAxis().getFocusAxis();
        final Device focusAxisDevice = AllDevices.getDevice(focusAxis);
        if (focusAxis != null && focusAxisDevice != null) {
            double newValue = getFocusMapInterpolator().interpolate(getCenterX(), getCenterY(), xAxis, yAxis, focusAxis);
            // A NaN or infinite interpolation leaves the focus axis out of the commit, so only X
            // and Y move.
            if (Double.isFinite(newValue)) {
                focusAxisDevice.setValue(newValue, false);
                devices.add(focusAxisDevice);
            }
        }
        DeviceManager.combinedCommitLocalValue(devices);
    }

    /**
     * @return the focus map positions used when the focus map group holds no position.
     */
    protected abstract List<PositionObj> getStaticFocusMap();

    // inverse-distance weight, 0 for coincident points
    static double weight(double x1, double y1, double x2, double y2) {
        // The squared distance is squared again, so the weight is 1/d^4. For (0,0) and (2,0),
        // squareDistance is 4 and the weight is 1/16.
        final double squareDistance = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        // Coincident points get weight 0 instead of a division by zero.
        if (squareDistance == 0) {
            return 0;
        }
        return 1 / Math.pow(squareDistance, 2);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Initialization runs first so that the tile counts, positions and line lists written
        // reflect the computed layout.
        if (!initialized) {
            init();
        }
        final JSONObject json = super.toJson();
        if (focusMapGroup != null) {
            json.put(FOCUS_MAP, focusMapGroup.toJson());
        }

        json.put(OVERLAP, overlapBase);
        json.put(OVERLAP_OPTIMIZED, overlapOptimized);
        // The raw fields are written here, not getOverlapX/Y, so the stored value does not depend
        // on the optimization flags.
        json.put(OVERLAP_X, overlapX);
        json.put(OVERLAP_Y, overlapY);

        json.put(USER_OFFSET_USED, userOffsetUsed);
        json.put(USER_OFFSET_X, xUserOffset);
        json.put(USER_OFFSET_Y, yUserOffset);

        // fromJson reads this key back, uppercases it and maps it to a TilingType.
        json.put("Type", getTilingType());

        if (mosaicCalib != null) {
            json.put(STAGE_CALIB, mosaicCalib.toJson());
        }

        json.put(X_TILE_NUMBER, getXTileNb());
        json.put(Y_TILE_NUMBER, getYTileNb());

        JSONArray positionsJson = new JSONArray();
        Collection<PositionObj> positionList = getPositionList();
        if (positionList != null) {
            for (PositionObj pos : positionList) {
                positionsJson.put(pos.toJson());
            }
        }
        json.put(POSITIONS, positionsJson);

        JSONArray lineStartPositionsJson = new JSONArray();
        if (lineStartPositions != null) {
            for (PositionObj pos : lineStartPositions) {
                lineStartPositionsJson.put(pos.toJson());
            }
        }
        json.put(LINE_START_POSITIONS, lineStartPositionsJson);

        JSONArray lineEndPositionsJson = new JSONArray();
        if (lineEndPositions != null) {
            for (PositionObj pos : lineEndPositions) {
                lineEndPositionsJson.put(pos.toJson());
            }
        }
        json.put(LINE_END_POSITIONS, lineEndPositionsJson);

        // Written under MOSAIC_MODE and read back by valueOf in the JSON constructor.
        json.put(MOSAIC_MODE, mosaicMode);
        json.put(CONTINUOUS_ACQUISITION, continuousAcquisition);

        if (continuousAcqCalib != null) {
            json.put(CONTINUOUS_ACQ_CALIB, continuousAcqCalib.toJson());
        }

        return json;
    }

    /**
     * Builds the subclass named by "Type". An unknown name makes valueOf throw
     * IllegalArgumentException, and a TilingType not listed in the switch yields null.
     */
    public static MosaicElem fromJson(JSONObject containingObject) throws JSONException {
        final String typeString = containingObject.getString("Type");
        TilingType type = TilingType.valueOf(typeString.toUpperCase());
        MosaicElem mosaic;
        switch (type) {
            case CIRCLE:
                mosaic = new CircleMosaicElem(containingObject);
                break;
            case RECTANGLE:
                mosaic = new RectangleMosaicElem(containingObject);
                break;
            case RECTANGLE2:
                mosaic = new RectangleMosaicElem2(containingObject);
                break;
            default:
                mosaic = null;
                break;
        }
        return mosaic;
    }

    public FocusMapGroup getFocusMapGroup() {
        return focusMapGroup;
    }

    /**
     * Returns a new list holding only the focus map group's positions.
     */
    public Collection<PositionObj> getFocusMapAndStaticPoint() {
        return new ArrayList<PositionObj>(focusMapGroup.getFocusMap().getPositions());
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSnakeMode() {
        return (mosaicMode == MosaicPathMode.SNAKE);
    }

    public void setSnakeMode(boolean snakeMode) {
        if (snakeMode) {
            setMosaicMode(MosaicPathMode.SNAKE);
        } else {
            setMosaicMode(MosaicPathMode.READ);
        }
    }

    public void setMosaicMode(MosaicPathMode mosaicMode) {
        this.mosaicMode = mosaicMode;
    }

    public MosaicPathMode getMosaicMode() {
        return mosaicMode;
    }

    /**
     * The next getter then runs initImpl again. The line lists, tile counts and offsets are left
     * as they are.
     */
    public void reset() {
        positions = null;
        initialized = false;
    }

    public abstract TilingType getTilingType();

    @Override
    public abstract MosaicElem clone();

    /**
     * Positions depend on the calibrations, so reset() makes the next access recompute them with
     * the new values.
     */
    public void setCalibrations(MosaicCalibration stageCalib, ContinuousAcqCalibration continuousAcqCalib) {
        mosaicCalib = stageCalib;
        this.continuousAcqCalib = continuousAcqCalib;
        reset();
    }

    @Override
    public void setAxis(AxisEditorParams axis) {
        // A new axis setup invalidates the computed positions, so reset() forces recomputation on
        // the next access.
        super.setAxis(axis);
        reset();
    }

    public MosaicCalibration getMosaicCalib() {
        return mosaicCalib;
    }

    public ContinuousAcqCalibration getContinuousAcqCalib() {
        return continuousAcqCalib;
    }

    public boolean isContinuousAcquisition() {
        return continuousAcquisition;
    }

    public void setContinuousAcquisition(boolean continuousAcquisition) {
        this.continuousAcquisition = continuousAcquisition;
    }

    protected void setLineStartPositions(List<PositionObj> lineStartPositions) {
        this.lineStartPositions = lineStartPositions;
    }

    protected void setLineEndPositions(List<PositionObj> lineEndPositions) {
        this.lineEndPositions = lineEndPositions;
    }

    /**
     * Indexes the list directly, so it throws when the list is null or the index is out of range.
     * In continuous mode the list is sized like positions.
     */
    public PositionObj getLineStartPosition(int posIdx) {
        if (!initialized) {
            init();
        }
        return lineStartPositions.get(posIdx);
    }

    public PositionObj getLineEndPosition(int posIdx) {
        if (!initialized) {
            init();
        }
        return lineEndPositions.get(posIdx);
    }

    /**
     * In snake mode even rows run left to right, so they start at column 0, and odd rows run right
     * to left. With 4 columns, row 1 starts at x = 3. In read mode every row starts at column 0.
     */
    public boolean isLineStart(PointInt tileIndexes) {
        if (isSnakeMode()) {
            if (tileIndexes.getY() % 2 == 0) {
                return tileIndexes.getX() == 0;
            } else {
                return tileIndexes.getX() == getXTileNb() - 1;
            }
        } else {
            return tileIndexes.getX() == 0;
        }
    }

    /**
     * Mirror of isLineStart. In snake mode even rows end at the last column and odd rows end at 0;
     * in read mode every row ends at the last column.
     */
    public boolean isLineEnd(PointInt tileIndexes) {
        if (isSnakeMode()) {
            if (tileIndexes.getY() % 2 == 0) {
                return tileIndexes.getX() == getXTileNb() - 1;
            } else {
                return tileIndexes.getX() == 0;
            }
        } else {
            return tileIndexes.getX() == getXTileNb() - 1;
        }
    }

    /**
     * The user offset setters do not call reset(); the new values take effect the next time
     * getXOffsetBase or getYOffsetBase runs.
     */
    public void setUserOffsetUsed(boolean userOffsetUsed) {
        this.userOffsetUsed = userOffsetUsed;
    }

    public void setxUserOffset(double xUserOffset) {
        this.xUserOffset = xUserOffset;
    }

    public void setyUserOffset(double yUserOffset) {
        this.yUserOffset = yUserOffset;
    }

    public boolean isUserOffsetUsed() {
        return userOffsetUsed;
    }

    public double getxUserOffset() {
        return xUserOffset;
    }

    public double getyUserOffset() {
        return yUserOffset;
    }
}
