/*
 * Reuses the rectangle control-point tiling and replaces its position filter with one polygon.
 * Each control point is treated as the lower corner of a camera-sized tile, and all tile corners
 * are collected. JTS then computes their convex hull, and the hull is returned as a single
 * RoiDataPolygon. When the hull is not a polygon, no filter is returned.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.cameraManager.Camera;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataPolygon;

import com.galrolia.utils.math.PointDouble;

import java.util.List;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.locationtech.jts.algorithm.ConvexHull;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.Polygon;

public class MosaicElemPositionGeneratorControlEdge extends MosaicElemPositionGeneratorControlRectangle
{
	public MosaicElemPositionGeneratorControlEdge(List<PositionObj> positions)
	{
		super(positions);
	}
	public MosaicElemPositionGeneratorControlEdge(JSONObject json)
	{
		super(json);
	}
	@Override
	public MosaicDefMode getType()
	{
		return MosaicDefMode.CONTROL_EDGES;
	}
	
	@Override
	public List<RoiData> getRoiPositionFilters(RectangleMosaicElem2 mosaic)
	{
		Coordinate[] coordArray = this.getControlPoints().stream().flatMap(p -> {
			// Camera size is recomputed for every point. The camera is dereferenced without a
			// check, so the mosaic must have one.
			Camera camera = mosaic.getCamera();
			MosaicCalibration calib = mosaic.getMosaicCalib();
			double unitPerPixel = DeviceUtils.computeUnitPerPixelUm(camera, calib)*1000;
			long cameraWidthPixel = camera.getImageWidth();
			long cameraHeightPixel = camera.getImageHeight();
			double cameraWidth = cameraWidthPixel*unitPerPixel;
			double cameraHeight = cameraHeightPixel*unitPerPixel;
			// calib.convert maps the field size onto the stage axes; without a calibration the raw
			// size is kept.
			if (calib != null)
			{
				PointDouble converted = calib.convert(cameraWidth, cameraHeight);
				cameraWidth = converted.getX();
				cameraHeight = converted.getY();
			}
			
			PointDouble pointXY = p.getPointXY(mosaic.getAxis());
			// The four corners extend from the control point in +x and +y only, so the point is a
			// corner of the tile and not its centre.
			return Stream.of(new Coordinate(pointXY.getX()					, pointXY.getY()					),
							 new Coordinate(pointXY.getX() + cameraWidth	, pointXY.getY()					),
							 new Coordinate(pointXY.getX()					, pointXY.getY() + cameraHeight		),
							 new Coordinate(pointXY.getX() + cameraWidth	, pointXY.getY() + cameraHeight		));
		}).toArray(c -> new Coordinate[c]);
		
		 // Create a factory for geometry objects
        GeometryFactory geometryFactory = new GeometryFactory();

        // Create a MultiPoint geometry from the coordinates
        MultiPoint pointCollection = geometryFactory.createMultiPointFromCoords(coordArray);

        // Create a ConvexHull object
        ConvexHull convexHull = new ConvexHull(pointCollection);

        // Compute the convex hull
        Geometry hull = convexHull.getConvexHull();
		
		RoiDataPolygon roiDataPolygon;
		// When all corners are collinear or coincide, for example with a zero field size, JTS
		// returns a line or point instead of a Polygon, and no filter is given.
		if (hull instanceof Polygon)
		{
			Polygon poly = ((Polygon) hull);
			// The JTS shell is closed, so its first coordinate is repeated at the end of the
			// vertex list.
			roiDataPolygon = new RoiDataPolygon(Stream.of(poly.getCoordinates()).map(c -> new PointDouble(c.x, c.y)).toList());
		}
		else
			return List.of();
		
		return List.of(roiDataPolygon);
	}
}
