package basicElement.mda.summary.xyDimension;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapInterpolator;
import basicElement.mda.stagePoint.HcsFlim.PatternAreaType;
import basicElement.roi.PointInt;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

public class RectangleMosaicElem extends MosaicElem
{
	private static final String POINT1 = "Point1";
	private static final String POINT2 = "Point2";
	private PositionObj point1;
	private PositionObj point2;
	private double width;
	private double height;
	private int xCenter;
	private int yCenter;

	public RectangleMosaicElem()
	{
		super();
		point1 = new PositionObj();
		point2 = new PositionObj();
	}

	public RectangleMosaicElem(JSONObject json) throws JSONException
	{
		super(json);
		point1 = new PositionObj(json.getJSONObject(POINT1));
		point2 = new PositionObj(json.getJSONObject(POINT2));
	}

	public RectangleMosaicElem(RectangleMosaicElem mosaic)
	{
		super(mosaic);
		point1 = new PositionObj(mosaic.point1);
		point2 = new PositionObj(mosaic.point2);
	}

	public PositionObj getPointTopLeft()
	{
		return point1;
	}

	public PositionObj getPointBottomRight()
	{
		return point2;
	}

	/**
	 * Set point1 as a copy of pointTopLeft. Does not store the object pointTopLeft
	 */
	public void setPointTopLeft(PositionObj pointTopLeft)
	{
		point1.set(pointTopLeft);
	}

	/**
	 * Set point2 as a copy of pointBottomRight. Does not store the object pointBottomRight
	 */
	public void setPointBottomRight(PositionObj pointBottomRight)
	{
		point2.set(pointBottomRight);
	}

	@Override
	protected boolean initImpl()
	{
		// Size is reset before any early return, so a failed init reports a zero-sized area.
		width = 0;
		height = 0;
		AxisEditorParams axis = getAxis();
		if (axis == null)
			return false;

		NumberDevice xAxis = null;
		NumberDevice yAxis = null;
		Device device = AllDevices.getDevice(axis.getxAxis());
		if (device instanceof NumberDevice)
			xAxis = (NumberDevice) device;
		device = AllDevices.getDevice(axis.getyAxis());
		if (device instanceof NumberDevice)
			yAxis = (NumberDevice) device;
		if (xAxis == null || yAxis == null)
			return false;
		List<PositionObj> newPositions = new ArrayList<>();
		List<PositionObj> lineStartPositions = new ArrayList<>();
		List<PositionObj> lineEndPositions = new ArrayList<>();

		Camera camera = getCamera();
		Number point1XObj = point1.getNumberValue(xAxis.getIdentifier());
		Number point1YObj = point1.getNumberValue(yAxis.getIdentifier());
		Number point2XObj = point2.getNumberValue(xAxis.getIdentifier());
		Number point2YObj = point2.getNumberValue(yAxis.getIdentifier());
		MosaicCalibration calib = getMosaicCalib();
		int xTileNb = 0;
		int yTileNb = 0;

		if (camera != null && point1XObj != null && point1YObj != null && point2XObj != null && point2YObj != null
				&& calib != null) {
			// The scale from the calibration is multiplied by 1000 so that the camera field below
			// is in stage units. The tile layout works in those units.
			double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib) * 1000d;
			long cameraWidthPixel = camera.getImageWidth();
			long cameraHeightPixel = camera.getImageHeight();
			double cameraWidth = cameraWidthPixel * unitPerPixel;
			double cameraHeight = cameraHeightPixel * unitPerPixel;

			PointDouble origin = new PointDouble(point1XObj.doubleValue(), point1YObj.doubleValue());
			// The second corner is converted into the mosaic calibration base relative to the
			// first corner. This lets the min/max box below be axis-aligned in that base even when
			// the calibration is rotated.
			PointDouble opposite = calib.convertInv(origin,
					new PointDouble(point2XObj.doubleValue(), point2YObj.doubleValue()));

			double xMin = Math.min(origin.getX(), opposite.getX());
			double yMin = Math.min(origin.getY(), opposite.getY());
			double xMax = Math.max(origin.getX(), opposite.getX());
			double yMax = Math.max(origin.getY(), opposite.getY());
			double xAxisAbsoluteMin = xAxis.getMin();
			double xAxisAbsoluteMax = xAxis.getMax();
			double yAxisAbsoluteMin = yAxis.getMin();
			double yAxisAbsoluteMax = yAxis.getMax();

			double xOffsetBase = getXOffsetBase(xMin, xMax, cameraWidth);
			double yOffsetBase = getYOffsetBase(yMin, yMax, cameraHeight);

			// A zero step would make the tile count divide by zero; in that case no tiles are
			// produced.
			if (xOffsetBase != 0 && yOffsetBase != 0) {
				// Tile count per axis is ceil(span / step) + 1. For example, a span of 2500 with a
				// step of 1000 gives ceil(2.5) + 1 = 4 tiles.
				xTileNb = (int) (Math.ceil((xMax - xMin) / xOffsetBase) + 1d);
				yTileNb = (int) (Math.ceil((yMax - yMin) / yOffsetBase) + 1d);

				double newImageThreshold = Resources.getMicroscopeConfig().getMosaicNewImageThreshold();
				// If the part left over after whole steps, measured in camera pixels, is below the
				// configured fraction of the frame, the last tile is dropped. With the example
				// above, the remainder is 500. With 1 unit per pixel, a 2000-pixel frame and a
				// threshold of 0.3, 500 < 600, so 4 tiles become 3.
				if ((xMax - xMin) % xOffsetBase / unitPerPixel < cameraWidthPixel * newImageThreshold && xTileNb > 1) {
					xTileNb--;
				}
				if ((yMax - yMin) % yOffsetBase / unitPerPixel < cameraHeightPixel * newImageThreshold && yTileNb > 1) {
					yTileNb--;
				}

				double xAmplitudeEff = cameraWidth;
				if (xTileNb > 0)
					xAmplitudeEff += (xTileNb - 1) * xOffsetBase;
				double yAmplitudeEff = cameraHeight;
				if (yTileNb > 0)
					yAmplitudeEff += (yTileNb - 1) * yOffsetBase;

				// The grid may cover more or less than the requested box, so it is shifted to stay
				// centred on it. For example, a span of 2000 with a field of 1000 and 3 tiles at a
				// step of 1000 gives an effective amplitude of 3000. The correction is (3000 -
				// 2000 - 1000) / 2 = 0.
				double xOffsetCorrection = (xAmplitudeEff - xMax + xMin - cameraWidth) / 2d;
				double yOffsetCorrection = (yAmplitudeEff - yMax + yMin - cameraHeight) / 2d;
				xMin -= xOffsetCorrection;
				yMin -= yOffsetCorrection;
				xMax -= xOffsetCorrection;
				yMax -= yOffsetCorrection;

				// The grid is indexed [row][column]; rows follow y and columns follow x.
				PositionObj[][] positions = new PositionObj[yTileNb][xTileNb];
				PositionObj[] leftPositions = new PositionObj[yTileNb];
				PositionObj[] rightPositions = new PositionObj[yTileNb];

				if (xOffsetBase != 0 && yOffsetBase != 0) {
					Stage stage = axis.getStage();
					SubDeviceId continuousAcqTimerId = stage == null ? null
							: stage.getContinuousAcqTimerIdentifier();
					ContinuousAcqCalibration continuousAcqCalib = getContinuousAcqCalib();
					double continuousAcqTimeOffset;
					double continuousAcqDistStartOffset;
					double continuousAcqDistEndOffset;
					double stageSpeed;
					// Without a continuous-acquisition calibration, offsets and delay are zero and
					// the speed is 1. This keeps the timing division below defined.
					if (continuousAcqCalib == null) {
						continuousAcqTimeOffset = 0d;
						continuousAcqDistStartOffset = 0d;
						continuousAcqDistEndOffset = 0d;
						stageSpeed = 1d;
					} else {
						continuousAcqTimeOffset = Math.abs(continuousAcqCalib.getAccelerationDelay() / 1000d);
						continuousAcqDistStartOffset = Math.abs(continuousAcqCalib.getAccelerationDistance());
						continuousAcqDistEndOffset = Math.abs(continuousAcqCalib.getDecelerationDistance());
						stageSpeed = Math.abs(continuousAcqCalib.getStageSpeed() * 1000d);
					}
					FocusMapInterpolator focusMapInterpolator = getFocusMapInterpolator();
					for (int yIndex = 0; yIndex < yTileNb; yIndex++) {
						double y = yMin + yIndex * yOffsetBase;
						for (int xIndex = 0; xIndex < xTileNb; xIndex++) {
							double xOffsetCurrent = xIndex * xOffsetBase;
							PositionObj position = createPosition(axis, calib, origin, xMin + xOffsetCurrent, y,
									focusMapInterpolator);
							positions[yIndex][xIndex] = position;

						}
					}

					// Tiles beyond the stage travel limits are set to null. Only the largest fully
					// reachable rectangle of tiles is kept below.
					for (int i = 0; i < positions.length; i++) {
						for (int j = 0; j < positions[i].length; j++) {
							double x = positions[i][j].getNumberValue(xAxis.getIdentifier()).doubleValue();
							double y = positions[i][j].getNumberValue(yAxis.getIdentifier()).doubleValue();
							if (x > xAxisAbsoluteMax || x < xAxisAbsoluteMin || y > yAxisAbsoluteMax
									|| y < yAxisAbsoluteMin) {
								// positions outside the bounds of the stage are removed
								positions[i][j] = null;
							}
						}
					}

					// This is null only when every tile was out of bounds; then no positions are
					// produced.
					MaxRectangle maxRect = maxRectangle(positions);
					if (maxRect != null) {
						for (int i = maxRect.top; i <= maxRect.bottom; i++) {
							double y = yMin + i * yOffsetBase;
							double leftOffset;
							double rightOffset;
							// In snake mode, odd rows of the kept rectangle run right to left. The
							// acceleration distance is therefore added on the side where the row
							// starts, and the deceleration distance on the side where it ends.
							if (!isSnakeMode() || ((i - maxRect.top) % 2 != 1)) {
								leftOffset = continuousAcqDistStartOffset;
								rightOffset = continuousAcqDistEndOffset;
							} else {
								// starting from right when the row is odd in the kept rectangle
								leftOffset = continuousAcqDistEndOffset;
								rightOffset = continuousAcqDistStartOffset;
							}
							// create start and end position depending on the row parity
							leftPositions[i] = createPosition(axis, calib, origin, xMin - leftOffset, y,
									focusMapInterpolator);
							rightPositions[i] = createPosition(axis, calib, origin,
									xMin + (xTileNb - 1) * xOffsetBase + rightOffset, y, focusMapInterpolator);
							if (!isSnakeMode() || ((i - maxRect.top) % 2 != 1)) {
								// acquire from left to right, stop at maxRect.right
								PositionObj startLinePos = positions[i][maxRect.left];
								if (continuousAcqTimerId != null)
									startLinePos.put(continuousAcqTimerId, continuousAcqTimeOffset);
								for (int j = maxRect.left; j <= maxRect.right; j++) {
									PositionObj pos = positions[i][j];
									if (continuousAcqTimerId != null && Double.isFinite(stageSpeed)
											&& stageSpeed > 0d)
										pos.put(continuousAcqTimerId, continuousAcqTimeOffset
												+ distance(axis, startLinePos, pos) / stageSpeed);
									newPositions.add(pos);
									lineStartPositions.add(leftPositions[i]);
									lineEndPositions.add(rightPositions[i]);
								}
							} else {
								// snake acquisition, acquire from right to left, stop at maxRect.left
								PositionObj startLinePos = positions[i][maxRect.right];
								if (continuousAcqTimerId != null)
									startLinePos.put(continuousAcqTimerId, continuousAcqTimeOffset);
								// Snake rows are added from right to left, so the positions list
								// matches the order given by getTile.
								for (int j = maxRect.right; j >= maxRect.left; j--) {
									PositionObj pos = positions[i][j];
									newPositions.add(pos);
									if (continuousAcqTimerId != null && Double.isFinite(stageSpeed)
											&& stageSpeed > 0d)
										pos.put(continuousAcqTimerId, continuousAcqTimeOffset
												+ distance(axis, startLinePos, pos) / stageSpeed);
									lineStartPositions.add(rightPositions[i]);
									lineEndPositions.add(leftPositions[i]);
								}
							}
						}
						// Tile counts are reduced to the kept rectangle, so getPositionNb matches
						// the number of stored positions.
						xTileNb = maxRect.right - maxRect.left + 1;
						yTileNb = maxRect.bottom - maxRect.top + 1;
					} else {
						xTileNb = 0;
						yTileNb = 0;
					}
				}

				width = xAmplitudeEff;
				height = yAmplitudeEff;
				xCenter = 0;
				yCenter = 0;
				// The centre is the mean of the kept positions in real stage coordinates, not the
				// centre of the requested box.
				for (PositionObj pos : newPositions) {
					PointDouble pointXY = pos.getPointXY(axis);
					xCenter += pointXY.x / newPositions.size();
					yCenter += pointXY.y / newPositions.size();
				}
			}
		}

		setxTileNb(xTileNb);
		setyTileNb(yTileNb);
		setPositions(newPositions);
		setLineStartPositions(lineStartPositions);
		setLineEndPositions(lineEndPositions);

		return true;
	}

	/**
	 * This is the Euclidean distance in the x/y plane between two positions. It is used to turn
	 * travel distance into time.
	 */
	private static double distance(AxisEditorParams axis, PositionObj pos1, PositionObj pos2)
	{
		double x1 = pos1.getNumberValue(axis.getxAxis()).doubleValue();
		double x2 = pos2.getNumberValue(axis.getxAxis()).doubleValue();
		double y1 = pos1.getNumberValue(axis.getyAxis()).doubleValue();
		double y2 = pos2.getNumberValue(axis.getyAxis()).doubleValue();
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
	}

	private PositionObj createPosition(AxisEditorParams axis, MosaicCalibration calib, PointDouble origin, double x,
			double y, FocusMapInterpolator focusMapInterpolator) {
		// Grid coordinates are in the mosaic base and are converted back to real stage coordinates
		// here.
		PointDouble realPoint = calib.convert(origin, new PointDouble(x, y));
		PositionObj position = new PositionObj(getGroupName(), getTag(), new HashMap<>(), axis, isActive());
		position.put(axis.getxAxis(), realPoint.getX());
		position.put(axis.getyAxis(), realPoint.getY());

		// add focus position
		SubDeviceId focusAxis = axis.getFocusAxis();
		if (focusAxis != null) {
			// The focus is set only when both corners use the focus axis.
			boolean used = point1.get(focusAxis) != null && point1.get(focusAxis).isUsed()
					&& point2.get(focusAxis) != null && point2.get(focusAxis).isUsed();
			if (used) {
				double interpolate = focusMapInterpolator.interpolate(realPoint.getX(), realPoint.getY(),
						axis.getxAxis(), axis.getyAxis(), focusAxis);
				if (Double.isFinite(interpolate))
					position.put(new ChannelElement(focusAxis, interpolate, used));
				else {
					// focusMap is probably not configured, we use the average of top left and bottom right
					Number z1Obj = point1.getNumberValue(focusAxis);
					Number z2Obj = point2.getNumberValue(focusAxis);
					if (z1Obj != null && z2Obj != null)
						position.put(
								new ChannelElement(focusAxis, (z1Obj.doubleValue() + z2Obj.doubleValue()) / 2d, used));
				}
			}
		}

		// add extra axis positions
		for (SubDeviceId id : axis.getExtraAxis()) {
			ChannelElement elem = point1.get(id);
			if (elem != null && elem.isUsed())
				position.put(elem);
		}
		return position;
	}

	@Override
	public PatternAreaType getPatternType()
	{
		return PatternAreaType.RECTANGLE;
	}

	@Override
	public TilingType getTilingType()
	{
		return TilingType.RECTANGLE;
	}

	@Override
	public PointInt getTile(int n)
	{
		// This maps a tile index to grid coordinates and undoes the snake reversal. For example,
		// with 4 columns, n = 5 gives row 1, column 1. In snake mode that becomes column 4 - 1 - 1
		// = 2.
		int xTileNb = getXTileNb();
		int x = n % xTileNb;
		int y = n / xTileNb;
		if (isSnakeMode() && (y % 2 == 1))
			x = xTileNb - x - 1;
		return new PointInt(x, y);
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		json.put(POINT1, point1.toJson());
		json.put(POINT2, point2.toJson());
		return json;
	}

	@Override
	public int getPositionNb()
	{
		return getXTileNb() * getYTileNb();
	}

	@Override
	public Collection<PositionObj> getFocusMapAndStaticPoint()
	{
		Collection<PositionObj> focusMapAndStaticPoint = super.getFocusMapAndStaticPoint();
		focusMapAndStaticPoint.add(point1);
		focusMapAndStaticPoint.add(point2);
		return focusMapAndStaticPoint;
	}

	private static class AreaRightLeft
	{
		int area;
		int right, left;

		public AreaRightLeft(int area, int right, int left)
		{
			this.area = area;
			this.right = right;
			this.left = left;
		}
	}

	private static class MaxRectangle extends AreaRightLeft
	{
		int top, bottom;

		public MaxRectangle(int area, int top, int bottom, int right, int left)
		{
			super(area, right, left);
			this.top = top;
			this.bottom = bottom;
		}
	}

	/**
	 * This finds the largest rectangle under a histogram using a stack of increasing bar heights.
	 * It returns the area with its left and right columns, both inclusive. They stay at -1 when
	 * every bar is 0.
	 */
	private static AreaRightLeft maxHist(int row[])
	{
		// Create an empty stack. The stack holds
		// indexes of hist[] array/ The bars stored
		// in stack are always in increasing order
		// of their heights.
		Deque<Integer> result = new LinkedList<>();

		int maxArea = 0; // Initialize max area in current
		// row (or histogram)
		int maxLeft = -1;
		int maxRight = -1;
		int area = 0; // Initialize area with current top

		// Run through all bars of given histogram (or row)
		int i = 0;
		while (i < row.length) {
			// If this bar is higher than or equal to the bar on top
			// stack, push it to stack
			if (result.isEmpty() || row[result.peek()] <= row[i])
				result.push(i++);

			else {
				// If this bar is lower than top of stack,
				// then calculate area of rectangle with
				// stack top as the smallest (or minimum
				// height) bar. 'i' is 'right index' for
				// the top and element before top in stack
				// is 'left index'
				int left = result.peek();
				int topVal = row[left];
				result.pop(); // pop the top
				// With the stack empty, the popped bar is the lowest so far, so its rectangle
				// spans from column 0 to i - 1.
				area = topVal * i;
				left = 0;
				if (!result.isEmpty()) {
					left = result.peek() + 1;
					area = topVal * (i - left);
				}
				if (area > maxArea) {
					maxArea = area;
					maxLeft = left;
					maxRight = i - 1;
				}
			}
		}

		// Now pop the remaining bars from stack and
		// calculate area with every popped bar as
		// the smallest bar
		while (!result.isEmpty()) {
			int left = result.peek();
			int topVal = row[left];
			result.pop();
			area = topVal * i;
			left = 0;
			if (!result.isEmpty()) {
				left = result.peek() + 1;
				area = topVal * (i - left);
			}
			if (area > maxArea) {
				maxArea = area;
				maxLeft = left;
				// Bars left on the stack extend to the last column.
				maxRight = row.length - 1;
			}
		}
		return new AreaRightLeft(maxArea, maxRight, maxLeft);

	}

	// Returns the largest rectangle made only of non-null elements of obs,
	// or null when every element is null
	private static MaxRectangle maxRectangle(Object[][] obs)
	{
		boolean valid = false;
		// change obs to binary array
		int[][] a = new int[obs.length][];
		for (int i = 0; i < obs.length; i++) {
			a[i] = new int[obs[i].length];
			for (int j = 0; j < obs[i].length; j++)
				// test validity for no objects
				if (obs[i][j] == null)
					a[i][j] = 0;
				else {
					a[i][j] = 1;
					valid = true;
				}
		}
		// Returning null here means the histogram search below always finds an area of at least 1.
		if (!valid)
			return null;

		// Calculate area for first row and initialize it as
		// result
		int top = 0;
		int bottom = 0;
		AreaRightLeft firstHist = maxHist(a[0]);
		int result = firstHist.area;
		int left = firstHist.left;
		int right = firstHist.right;

		// iterate over row to find
		// maximum rectangular area
		// considering each row as histogram
		for (int i = 1; i < a.length; i++) {

			for (int j = 0; j < a[i].length; j++)
				// if a[i][j] is 1 then add
				// a[i -1][j]
				if (a[i][j] == 1)
					a[i][j] += a[i - 1][j];

			// Update result if area with current
			// row (as last row) of rectangle) is more
			AreaRightLeft tmpHist = maxHist(a[i]);
			int tmpResult = tmpHist.area;
			int tmpLeft = tmpHist.left;
			int tmpRight = tmpHist.right;
			// The comparison is strict, so on equal areas the earliest rectangle found is kept.
			if (tmpResult > result) {
				left = tmpLeft;
				right = tmpRight;
				bottom = i;
				result = tmpResult;
				// The top row is derived from the area and width. For example, an area of 6 over
				// columns 2 to 4 (width 3) ending at row 4 has height 2, so the top is row 3.
				top = bottom - result / (right - left + 1) + 1;
			}
		}

		return new MaxRectangle(result, top, bottom, right, left);
	}

	@Override
	public RectangleMosaicElem clone() {
		return new RectangleMosaicElem(this);
	}

	@Override
	protected List<PositionObj> getStaticFocusMap() {
		return Arrays.asList(point1, point2);
	}

	/**
	 * The comparison is strict, so a camera field that exactly touches an edge of the area counts
	 * as not valid.
	 */
	@Override
	public boolean isValid(double x, double y, double cameraWidth, double cameraHeight) {
		// verify if a rectangle of cameraWidth x cameraHeight around the given position (x, y) is completely inside
		// the mosaic area.
		// Convert x, y in mosaic area base
		MosaicCalibration mosaicCalib = getMosaicCalib();
		if (mosaicCalib != null) {
			PointDouble p = mosaicCalib.convertInv(getCenterX(), getCenterY(), x, y);
			x = p.x;
			y = p.y;
		}
		double xMin = getCenterX() - getWidth() / 2d;
		double xMax = getCenterX() + getWidth() / 2d;
		double yMin = getCenterY() - getHeight() / 2d;
		double yMax = getCenterY() + getHeight() / 2d;
		return x + cameraWidth / 2d < xMax && x - cameraWidth / 2d > xMin && y + cameraHeight / 2d < yMax
				&& y - cameraHeight / 2d > yMin;
	}

	@Override
	public double getWidth() {
		// Each call runs init, so size and centre follow the current corners and calibration.
		init();
		return width;
	}

	@Override
	public double getHeight() {
		init();
		return height;
	}

	/**
	 * @return x center in the real positions referential
	 */
	@Override
	public double getCenterX() {
		init();
		return xCenter;
	}

	/**
	 * @return y center in the real positions referential
	 */
	@Override
	public double getCenterY() {
		init();
		return yCenter;
	}

}
