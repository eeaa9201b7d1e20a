/*
 * Computes a grid of stage positions that covers a set of control points supplied by a subclass.
 * generate resolves the X and Y axes to NumberDevice instances and checks that each control point
 * has finite coordinates. It takes the bounding box of the points, each passed through
 * calib.convertInv relative to the first point, and clamps that box to the axis limits. It then
 * derives tile counts from the mosaic's step sizes and the camera field, trims a nearly empty last
 * tile, centres the grid on the box, and builds each cell with mosaic.createPosition. Subclasses
 * decide the points and, through isCameraBased, whether an extra tile and a half-field shift are
 * applied.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapInterpolator;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.List;

import main.application.Resources;

public abstract class MosaicElemPositionGeneratorControl extends MosaicElemPositionGenerator
{
	public MosaicElemPositionGeneratorControl()
	{}
	
	@Override
	public PositionObj[][] generate(RectangleMosaicElem2 mosaic)
	{
		final AxisEditorParams axis = mosaic.getAxis();
		
		if (axis == null)
			return new PositionObj[0][];
		
		NumberDevice xAxis = null;
		NumberDevice yAxis = null;
		// Both axes must resolve to NumberDevice because their min and max are needed for clamping
		// below; any other device, or none, yields an empty grid.
		Device device = AllDevices.getDevice(axis.getxAxis());
		if (device instanceof NumberDevice)
			xAxis = (NumberDevice) device;
		device = AllDevices.getDevice(axis.getyAxis());
		if (device instanceof NumberDevice)
			yAxis = (NumberDevice) device;
		if (xAxis == null || yAxis == null)
			return new PositionObj[0][];
		
		
		Camera camera = mosaic.getCamera();
		MosaicCalibration calib = mosaic.getMosaicCalib();
		
		int xTileNb = 0;
		int yTileNb = 0;
		// The &= accumulates over all points, so one NaN or infinite coordinate in any point
		// rejects the whole set.
		boolean controlPointsValid = true;
		final List<PositionObj> controlPointsEffective = getControlPoints(mosaic);
		for (final PositionObj pos : controlPointsEffective)
		{
			PointDouble p = pos.getPointXY(axis);
			controlPointsValid &= Double.isFinite(p.x) && Double.isFinite(p.y);
		}
		if (camera == null || controlPointsEffective.isEmpty() || !controlPointsValid || calib == null)
			return new PositionObj[0][];
		
		// The box is seeded with the first point's own coordinates, while every point, including
		// the first, is passed through calib.convertInv with that point as origin.
		PointDouble origin = controlPointsEffective.get(0).getPointXY(axis);
		double xMin = origin.x;
		double yMin = origin.y;
		double xMax = origin.x;
		double yMax = origin.y;
		for (final PositionObj pos : controlPointsEffective)
		{
			PointDouble p = pos.getPointXY(axis);
			PointDouble converted = calib.convertInv(origin, p);
			
			if (converted.x < xMin)
				xMin = converted.x;
			if (converted.y < yMin)
				yMin = converted.y;
			if (converted.x > xMax)
				xMax = converted.x;
			if (converted.y > yMax)
				yMax = converted.y;
		}
		// Field of view in stage units is pixels times unitPerPixel; e.g. 2048 px at 0.5 gives a
		// width of 1024.
		double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib)*1000;
		long cameraWidthPixel = camera.getImageWidth();
		long cameraHeightPixel = camera.getImageHeight();
		double cameraWidth = cameraWidthPixel*unitPerPixel;
		double cameraHeight = cameraHeightPixel*unitPerPixel;
		
		double xAxisAbsoluteMin = xAxis.getMin();
		double xAxisAbsoluteMax = xAxis.getMax();
		double yAxisAbsoluteMin = yAxis.getMin();
		double yAxisAbsoluteMax = yAxis.getMax();
		
		xMin = NumberClamp.clamp(xMin, xAxisAbsoluteMin, xAxisAbsoluteMax);
		yMin = NumberClamp.clamp(yMin, yAxisAbsoluteMin, yAxisAbsoluteMax);
		
		xMax = NumberClamp.clamp(xMax, xAxisAbsoluteMin, xAxisAbsoluteMax);
		yMax = NumberClamp.clamp(yMax, yAxisAbsoluteMin, yAxisAbsoluteMax);
		
		// A zero step would make the tile-count division below meaningless, so it returns an empty
		// grid.
		double xOffsetBase = mosaic.getXOffsetBase(xMin, xMax, cameraWidth);
		double yOffsetBase = mosaic.getYOffsetBase(yMin, yMax, cameraHeight);
		if (xOffsetBase == 0 || yOffsetBase == 0)
			return new PositionObj[0][];
		
		// get the needed number of tiles to robustly get all the reference points inside mosaic tiles
		if (controlPointsEffective.size() == 1)
		{
			// With one control point, a span wider than the field is reduced by one field width;
			// otherwise both bounds collapse to the midpoint, which gives a zero span.
			if (xMax - xMin > cameraWidth)
				xMax -= cameraWidth;
			else
			{
				double xAvg = (xMax + xMin)/2;
				xMin = xAvg;
				xMax = xAvg;
			}
			if (yMax - yMin > cameraHeight)
				yMax -= cameraHeight;
			else
			{
				double yAvg = (yMax + yMin)/2;
				yMin = yAvg;
				yMax = yAvg;
			}
		}
		// Tiles = ceil((span - field) / step) + 1; e.g. span 3000, field 1000, step 900 gives
		// ceil(2.22) + 1 = 4. A zero span gives ceil(-1.11) + 1 = 0, which the floor of 1 below
		// corrects.
		xTileNb = (int) (Math.ceil((xMax - xMin - cameraWidth)/xOffsetBase) + 1);
		yTileNb = (int) (Math.ceil((yMax - yMin - cameraHeight)/yOffsetBase) + 1);
		
		
		// Camera-based mode adds one tile per axis; both branches floor the count at 1, so the
		// grid is never empty past this point.
		if (this.isCameraBased())
		{
			xTileNb ++;
			yTileNb ++;
			xTileNb = Math.max(1, xTileNb);
			yTileNb = Math.max(1, yTileNb);
		}
		else
		{
			xTileNb = Math.max(1, xTileNb);
			yTileNb = Math.max(1, yTileNb);
		}
		
		double newImageThreshold = Resources.getMicroscopeConfig().getMosaicNewImageThreshold();
		
		// eliminate too last little image
		if ((((xMax - xMin)%xOffsetBase) / unitPerPixel) < (cameraWidthPixel * newImageThreshold))
		{
			// The span remainder modulo the step is converted to pixels. If it is under threshold
			// × field pixels, the last tile is dropped, never going below one. E.g. remainder 100
			// at 0.5 gives 200 px, which is below 2048 × 0.1 = 204.8, so a tile is dropped.
			if (xTileNb > 1)
				xTileNb --;
		}
		if ((((yMax - yMin)%yOffsetBase) / unitPerPixel) < (cameraHeightPixel * newImageThreshold))
		{
			if (yTileNb > 1)
				yTileNb --;
		}
		
		// effective amplitude when camera tiles are taken into account (for center)
		double xAmplitudeEff = cameraWidth;
		// Extent actually covered is one field plus (n - 1) steps; the count is at least 1 here.
		if (xTileNb > 0)
			xAmplitudeEff += (xTileNb - 1)*xOffsetBase;
		double yAmplitudeEff = cameraHeight;
		if (yTileNb > 0)
			yAmplitudeEff += (yTileNb - 1)*yOffsetBase;
		
		double xOffsetCorrection;
		// The correction is half the gap between the covered extent and the box span, which
		// centres the grid. E.g. covered 3700 against a span of 3000 shifts it by 350.
		if (xTileNb == 1)
			xOffsetCorrection = (cameraWidth - xMax + xMin)/2;
		else
			xOffsetCorrection = (xAmplitudeEff - xMax + xMin)/2;
		double yOffsetCorrection;
		if (yTileNb == 1)
			yOffsetCorrection = (cameraHeight - yMax + yMin)/2;
		else
			yOffsetCorrection = (yAmplitudeEff - yMax + yMin)/2;
		// Subtracting half a field here moves every generated position by +half a field once the
		// correction is applied below.
		if (this.isCameraBased())
		{
			xOffsetCorrection -= cameraWidth/2;
			yOffsetCorrection -= cameraHeight/2;
		}
		
		xMin -= xOffsetCorrection;
		yMin -= yOffsetCorrection;
		xMax -= xOffsetCorrection;
		yMax -= yOffsetCorrection;
		
		
		// Rows are indexed by Y and columns by X.
		PositionObj[][] positions = new PositionObj[yTileNb][xTileNb];
		// generate all positions
		if (xOffsetBase != 0 && yOffsetBase != 0)
		{
			double y = 0;
			double x = 0;
			PositionObj position;
			FocusMapInterpolator focusMapInterpolator = mosaic.getFocusMapInterpolator();
			for (int yIndex = 0; yIndex < yTileNb; yIndex++)
			{
				y = yMin + yIndex*yOffsetBase;
				for (int xIndex = 0; xIndex < xTileNb; xIndex ++)
				{
					// x is relative to xMin; each position is built from the same origin and a
					// shared focus map interpolator fetched once.
					x = xIndex*xOffsetBase;
					position = mosaic.createPosition(axis, calib, origin, xMin + x, y, focusMapInterpolator);
					positions[yIndex][xIndex] = position;
				}
			}
		}
		
		return positions;
	}
	
	/**
	 * True adds one tile per axis and shifts positions by half a field.
	 */
	protected abstract boolean isCameraBased();

	/**
	 * The points the grid must cover; an empty list yields an empty grid.
	 */
	protected abstract List<PositionObj> getControlPoints(RectangleMosaicElem2 mosaic);
}
