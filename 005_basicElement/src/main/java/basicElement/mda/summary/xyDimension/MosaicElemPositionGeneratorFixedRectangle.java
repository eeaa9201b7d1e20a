/*
 * Builds a full xTileNb by yTileNb grid of positions centred on the stored point, with every cell
 * filled. The step per axis comes from the mosaic's offset methods with a zero span, so it depends
 * only on the field size and the mosaic settings. Each cell is produced by mosaic.createPosition
 * with the centre as origin and the mosaic's focus map interpolator. A missing centre gives a 0×0
 * array, and counts absent from JSON default to 1, which gives a single tile at the centre.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.cameraManager.Camera;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;

import com.galrolia.utils.math.PointDouble;

import org.json.JSONObject;

public class MosaicElemPositionGeneratorFixedRectangle extends MosaicElemPositionGeneratorFixed
{
	private static final String Y_TILE_NB = "yTileNb";
	private static final String X_TILE_NB = "xTileNb";
	
	private int xTileNb;
	private int yTileNb;
	
	public MosaicElemPositionGeneratorFixedRectangle(PositionObj centerPoint, int xTileNb, int yTileNb)
	{
		super(centerPoint);
		this.xTileNb = xTileNb;
		this.yTileNb = yTileNb;
	}
	
	public MosaicElemPositionGeneratorFixedRectangle(JSONObject json)
	{
		super(json);
		// Missing keys default to one tile per axis.
		this.xTileNb = json.optInt(X_TILE_NB, 1);
		this.yTileNb = json.optInt(Y_TILE_NB, 1);
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		json.put(X_TILE_NB, this.xTileNb);
		json.put(Y_TILE_NB, this.yTileNb);
		return json;
	}
	
	@Override
	public PositionObj[][] generate(RectangleMosaicElem2 mosaic)
	{
		if (this.getCenterPoint() == null)
			return new PositionObj[0][0];
		
		Camera camera = mosaic.getCamera();
		MosaicCalibration calib = mosaic.getMosaicCalib();
		double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib)*1000;
		// The camera is dereferenced directly, so it must be present whenever a centre is set.
		long cameraWidthPixel = camera.getImageWidth();
		long cameraHeightPixel = camera.getImageHeight();
		double cameraWidth = cameraWidthPixel*unitPerPixel;
		double cameraHeight = cameraHeightPixel*unitPerPixel;
		
		// Rows are Y and columns X; a negative count makes Java throw NegativeArraySizeException.
		PositionObj[][] positions = new PositionObj[yTileNb][xTileNb];
		
		PointDouble centerXy = this.getCenterPoint().getPointXY(mosaic.getAxis());
		double xOffset = mosaic.getXOffsetBase(0, 0, cameraWidth);
		double yOffset = mosaic.getYOffsetBase(0, 0, cameraHeight);
		
		double x, y;
		for (int yIdx = 0; yIdx < yTileNb; yIdx++)
		{
			// Rows are offset from the centre by index minus (n - 1)/2: n = 3 gives -1, 0, 1, and
			// n = 2 gives -0.5 and 0.5, so for an even count the centre falls between rows.
			y = centerXy.y + yOffset*(yIdx - (yTileNb - 1)/2.);
			for (int xIdx = 0; xIdx < xTileNb; xIdx ++)
			{
				// E.g. centre 100, step 900 and 3 columns give x = -800, 100, 1000.
				x = centerXy.x + xOffset*(xIdx - (xTileNb - 1)/2.);
				positions[yIdx][xIdx] = mosaic.createPosition(mosaic.getAxis(), calib, centerXy, x, y, mosaic.getFocusMapInterpolator());
			}
		}
		
		return positions;
	}
	
	@Override
	public MosaicDefMode getType()
	{
		return MosaicDefMode.CENTER_RECTANGLE;
	}
	
	public int getXTileNb()
	{
		return xTileNb;
	}
	
	public void setXTileNb(int xTileNb)
	{
		this.xTileNb = xTileNb;
	}
	
	public int getYTileNb()
	{
		return yTileNb;
	}
	
	public void setYTileNb(int yTileNb)
	{
		this.yTileNb = yTileNb;
	}
}
