/*
 * Generates the stage positions for a mosaic that covers a circle, given by a center position and
 * a diameter, and records a column and row index for each tile. initImpl resolves the X and Y axis
 * devices and derives the tile steps from the camera size, the overlap and the pixel size. It then
 * scans a grid that bounds the circle, row by row, and keeps each tile whose center is close
 * enough to the circle's center. Each kept point goes through the mosaic calibration and gets a
 * focus value from the focus map interpolator. getTile runs init when the element is not yet
 * initialized, and the JSON constructor and toJson carry center, diameter and tile indexes.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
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

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Mosaic footprint of a circular area
 */
public class CircleMosaicElem extends MosaicElem {
	private static final String CENTER = "Center";
	private static final String DIAMETER = "Diameter";
	private static final String TILE_INDEXES = "TileIndexes";

	/**
	 * Used as the single static focus map point, and its focus and extra-axis elements are copied
	 * into every generated position.
	 */
	PositionObj center = new PositionObj();
	double diameter;

	/**
	 * Filled in the same order as the positions list, so entry k belongs to position k. It stays
	 * null until initImpl or the JSON constructor fills it.
	 */
	private PointInt[] tileIndexes; // Indicate x and y indexes for each point


	public CircleMosaicElem() {
		super();
	}

	/**
	 * Constructs a CircleMosaic using a JSONObject.
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public CircleMosaicElem(JSONObject json) throws JSONException {
		super(json);
		this.diameter = json.getDouble(DIAMETER);

		this.center = new PositionObj(json.getJSONObject(CENTER));

		JSONArray tileIndexesJson = json.getJSONArray(TILE_INDEXES);

		this.tileIndexes = new PointInt[tileIndexesJson.length()];
		for (int i = 0; i < tileIndexesJson.length(); i++) {
			this.tileIndexes[i] = new PointInt(tileIndexesJson.getJSONObject(i));
		}

		json.put(TILE_INDEXES, tileIndexesJson);
	}

	/**
	 * Constructs a CircleMosaic using another mosaic instance
	 * 
	 * @param mosaic
	 */
	public CircleMosaicElem(CircleMosaicElem mosaic) {
		super(mosaic);
		// Only center and diameter are copied here, so tileIndexes stays null on the copy.
		this.setCenter(mosaic.getCenter());
		this.setDiameter(mosaic.getDiameter());
	}

	/**
	 * @return the center
	 */
	public PositionObj getCenter() {
		return center;
	}

	/**
	 * @param center the center to set
	 */
	public void setCenter(PositionObj center) {
		this.center.set(center);
	}

	/**
	 * @return the diameter
	 */
	public double getDiameter() {
		return diameter;
	}

	/**
	 * @param diameter the diameter to set
	 */
	public void setDiameter(double diameter) {
		this.diameter = diameter;
	}

	@Override
	public PatternAreaType getPatternType() {
		return PatternAreaType.CIRCLE;
	}

	@Override
	public TilingType getTilingType() {
		return TilingType.CIRCLE;
	}

	@Override
	public PointInt getTile(int i) {
		if (!isInitialized()) {
			// The index i must be below the number of kept tiles. When either step is zero,
			// initImpl leaves this array untouched.
			init();
		}

		return this.tileIndexes[i];
	}

	@Override
	protected boolean initImpl() {

		AxisEditorParams axis = getAxis();
		if (axis == null) {
			return false;
		}

		SubDeviceId xAxis = getAxis().getxAxis();
		SubDeviceId yAxis = getAxis().getyAxis();
		SubDeviceId focusAxis = getAxis().getFocusAxis();

		NumberDevice xAxisDevice = null;
		NumberDevice yAxisDevice = null;
		Device device = AllDevices.getDevice(xAxis);
		if (device instanceof NumberDevice) {
			xAxisDevice = (NumberDevice)device;
		}
		device = AllDevices.getDevice(yAxis);
		if (device instanceof NumberDevice) {
			yAxisDevice = (NumberDevice)device;
		}
		if (xAxisDevice == null || yAxisDevice == null) {
			return false;
		}

		// Initialize new positions
		List<PositionObj> newPositions = new ArrayList<>();

		// Get matching camera
		Camera camera = this.getCamera();
		// A zero pixel size would make both steps zero, so it is rejected here.
		double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, getMosaicCalib()) * 1000;
		if (unitPerPixel == 0) {
			throw new InvalidParameterException("Invalid Pixel Size for " + camera);
		}

		// Find the intervals between FOV
		double xOffset = camera.getImageWidth() * (1 - this.getOverlapBase()) * unitPerPixel;
		double yOffset = camera.getImageHeight() * (1 - this.getOverlapBase()) * unitPerPixel;

		int xTileNb = 1;
		int yTileNb = 1;
		// With a zero step the grid loops below would never advance. In that case the mosaic keeps
		// one tile per axis and an empty position list.
		if (xOffset != 0 && yOffset != 0) {

			Number x = center.getNumberValue(xAxisDevice.getIdentifier());
			Number y = center.getNumberValue(yAxisDevice.getIdentifier());

			if (x == null) {
				throw new IllegalArgumentException("No X Axis");
			}
			if (y == null) {
				throw new IllegalArgumentException("No Y Axis");
			}

			MosaicCalibration mosaicCalibration = getMosaicCalib();

			double xCenter = x.doubleValue();
			double yCenter = y.doubleValue();
			double xMin = xCenter;
			double xMax;
			double yMin = yCenter;
			double yMax;

			// Compute the x and y bondaries
			while (xMin >= xCenter - diameter / 2) {
				xMin -= xOffset / 2;
				xTileNb++;
			}
			while (yMin >= yCenter - diameter / 2) {
				yMin -= yOffset / 2;
				yTileNb++;
			}

			xMax = xCenter;
			yMax = yCenter;
			while (xMax <= xCenter + diameter / 2) {
				xMax += xOffset / 2;
			}
			while (yMax <= yCenter + diameter / 2) {
				yMax += yOffset / 2;
			}

			List<PointInt> tileIndexesTmp = new ArrayList<>();

			int curXIndex = 0;
			int curYIndex = 0;

			// Diagonal length
			double diag = Math.sqrt(xOffset * xOffset + yOffset * yOffset);

			int factor = 1;
			double curY, curX;
			FocusMapInterpolator focusMapInterpolator = getFocusMapInterpolator();

			for (curY = yMin; curY >= yMin && curY <= yMax; curY += yOffset) {

				// In snake mode every second row starts at xMax with the last column index and
				// walks backwards.
				curXIndex = isSnakeMode() && factor != 1 ? xTileNb - 1 : 0;
				curX = isSnakeMode() && factor != 1 ? xMax : xMin;
				while (curX >= xMin && curX <= xMax) {
					double curYDist = curY - yCenter;
					double curXDist = curX - xCenter;
					double curDistSquare = curXDist * curXDist + curYDist * curYDist;

					// Uses the radius plus half the tile diagonal, so tiles that only partly
					// overlap the circle are still kept. For example, steps of 921.6 and 691.2
					// give a diagonal of about 1152, so with a diameter of 2000 the limit is about
					// 1576.
					if (Math.sqrt(curDistSquare) <= (diameter + diag) / 2) {

						PointDouble point = mosaicCalibration.convert(xCenter, yCenter, curX, curY);
						PositionObj position = new PositionObj(getGroupName(), getTag(), null, axis, isActive());

						position.put(xAxisDevice.getIdentifier(), point.getX());
						position.put(yAxisDevice.getIdentifier(), point.getY());
						if (focusAxis != null) {
							// The focus element is marked used only if the center's focus element
							// exists and is used. Extra axes are copied only when a focus axis is
							// set.
							boolean used = center.get(focusAxis) != null && center.get(focusAxis).isUsed();
							position.put(new ChannelElement(focusAxis, focusMapInterpolator.interpolate(point.getX(), 
									point.getY(), xAxis, yAxis, focusAxis), used));
							for (SubDeviceId id : axis.getExtraAxis()) {
								ChannelElement elem = center.get(id);
								if (elem != null && elem.isUsed()) {
									position.put(elem);
								}
							}
						}
						newPositions.add(position);
						// Column and row indexes come from the grid scan, so tiles dropped outside
						// the circle leave gaps in the numbering.
						tileIndexesTmp.add(new PointInt(curXIndex, curYIndex));
					}

					if (isSnakeMode()) {
						curX += xOffset * factor;
					} else {
						curX += xOffset;
					}
					curXIndex += isSnakeMode() ? factor : 1;
				}
				// Reverses the walking direction for the next row, which only matters in snake
				// mode.
				factor = -factor;
				curYIndex++;
			}

			this.tileIndexes = tileIndexesTmp.toArray(new PointInt[0]);
		}

		// These counts come from the boundary loops, not from the number of kept tiles.
		this.setxTileNb(xTileNb);
		this.setyTileNb(yTileNb);
		this.setPositions(newPositions);

		return true;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();

		json.put(DIAMETER, diameter);
		json.put(CENTER, center.toJson());

		JSONArray tileIndexesJson = new JSONArray();
		if (this.tileIndexes != null) {
			for (PointInt index : this.tileIndexes) {
				tileIndexesJson.put(index.toJson());
			}
		}
		json.put(TILE_INDEXES, tileIndexesJson);
		return json;
	}

	@Override
	public Collection<PositionObj> getFocusMapAndStaticPoint() {
		Collection<PositionObj> focusMapAndStaticPoint = super.getFocusMapAndStaticPoint();
		// Adds the center to the collection returned by the base class, which then holds the
		// center alongside the base class's points.
		focusMapAndStaticPoint.add(center);
		return focusMapAndStaticPoint;
	}

	@Override
	public CircleMosaicElem clone() {
		return new CircleMosaicElem(this);
	}

	@Override
	protected List<PositionObj> getStaticFocusMap() {
		return Collections.singletonList(this.center);
	}

	@Override
	public double getWidth() {
		return diameter;
	}

	@Override
	public double getHeight() {
		return diameter;
	}

	@Override
	public double getCenterX() {
		return this.center.getPointXY(getAxis()).x;
	}

	@Override
	public double getCenterY() {
		return this.center.getPointXY(getAxis()).y;
	}
}
