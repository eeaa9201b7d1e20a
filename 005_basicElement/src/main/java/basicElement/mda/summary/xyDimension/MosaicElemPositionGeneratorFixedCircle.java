/*
 * Lays a square grid of diameterTileNb tiles per side around the centre point and fills only the
 * cells inside the inscribed circle. The step comes from the mosaic with a zero span, so it
 * depends only on the field size. Each kept cell is built by mosaic.createPosition, with the
 * centre as origin. Cells outside the circle stay null, so consumers of the array must accept null
 * entries. A missing centre gives a 0×0 array, and a count read from JSON defaults to 1.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.cameraManager.Camera;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;

import com.galrolia.utils.math.PointDouble;

import org.json.JSONObject;

public class MosaicElemPositionGeneratorFixedCircle extends MosaicElemPositionGeneratorFixed
{
	private final static String TILE_NB = "tileNb";
	
	private int diameterTileNb;
	
	public MosaicElemPositionGeneratorFixedCircle(PositionObj centerPoint, int diameterTileNb)
	{
		super(centerPoint);
		this.diameterTileNb = diameterTileNb;
	}
	
	public MosaicElemPositionGeneratorFixedCircle(JSONObject json)
	{
		super(json);
		// A missing key defaults to a single tile.
		this.diameterTileNb = json.optInt(TILE_NB, 1);
	}

	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		json.put(TILE_NB, this.diameterTileNb);
		return json;
	}
	
	@Override
	public PositionObj[][] generate(RectangleMosaicElem2 mosaic)
	{
		if (this.getCenterPoint() == null)
			return new PositionObj[0][0];
		
		Camera camera = mosaic.getCamera();
		MosaicCalibration calib = mosaic.getMosaicCalib();
		// The camera is dereferenced directly, so it must be present whenever a centre is set.
		double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib)*1000;
		long cameraWidthPixel = camera.getImageWidth();
		long cameraHeightPixel = camera.getImageHeight();
		double cameraWidth = cameraWidthPixel*unitPerPixel;
		double cameraHeight = cameraHeightPixel*unitPerPixel;
		
		// A diameter of 0 gives an empty array; a negative one makes Java throw
		// NegativeArraySizeException.
		PositionObj[][] positions = new PositionObj[diameterTileNb][diameterTileNb];
		
		PointDouble centerXy = this.getCenterPoint().getPointXY(mosaic.getAxis());
		double xOffset = mosaic.getXOffsetBase(0, 0, cameraWidth);
		double yOffset = mosaic.getYOffsetBase(0, 0, cameraHeight);
		
		double x, y;
		for (int yIdx = 0; yIdx < diameterTileNb; yIdx++)
		{
			// Indices are centred on the middle tile: n = 4 gives -1.5, -0.5, 0.5, 1.5, and n = 5
			// gives -2 to 2.
			double yTileIdx = yIdx - (diameterTileNb - 1)/2.;
			y = centerXy.y + yOffset*yTileIdx;
			for (int xIdx = 0; xIdx < diameterTileNb; xIdx ++)
			{
				double xTileIdx = xIdx - (diameterTileNb - 1)/2.;
				x = centerXy.x + xOffset*xTileIdx;
				// keep only tiles inside the circle
				if (xTileIdx*xTileIdx + yTileIdx*yTileIdx >= diameterTileNb*diameterTileNb / 4.)
					continue;
				// A cell is kept when xi² + yi² < n²/4. For n = 4 the limit is 4: corner (1.5,
				// 1.5) gives 4.5 and is dropped, while (1.5, 0.5) gives 2.5 and is kept, so 12 of
				// 16 cells are filled.
				positions[yIdx][xIdx] = mosaic.createPosition(mosaic.getAxis(), calib, centerXy, x, y, mosaic.getFocusMapInterpolator());
			}
		}
		
		return positions;
	}
	
	@Override
	public MosaicDefMode getType()
	{
		return MosaicDefMode.CENTER_CIRCLE;
	}
	
	public int getDiameterTileNb()
	{
		return diameterTileNb;
	}
	
	public void setDiameterTileNb(int diameterTileNb)
	{
		this.diameterTileNb = diameterTileNb;
	}
	
	
}
