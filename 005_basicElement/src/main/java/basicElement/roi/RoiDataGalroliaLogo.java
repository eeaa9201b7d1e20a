/*
 * Gives a rectangle region a fixed three-quadrilateral mark, fitted to the rectangle's current
 * bounding box, for FRAP scanning, along with its own view type. The shape is rebuilt on every
 * FRAP call from the current width, height and minimum corner, so it follows resizing and moving.
 * Visitors receive it through their default case, and the remaining geometry is inherited from
 * RoiDataRectangle.
 */
package basicElement.roi;

import com.galrolia.utils.math.PointDouble;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;
import view.roiPane.roi.Roi;
import view.roiPane.roi.RoiGalroliaLogo;

public class RoiDataGalroliaLogo extends RoiDataRectangle {

	@Override
	protected Roi<?> createViewImpl(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
			ReadOnlyDoubleProperty fitHeightProperty, String camera) {
		return new RoiGalroliaLogo(roiPane, menu, fitWidthProperty, fitHeightProperty, this, camera);
	}

	/**
	 * Each vertex is a fixed fraction of the width and height, offset from the minimum corner, so
	 * the shape stretches with the box. Example: a box at (100,200) of size 256 by 128 puts the
	 * first vertex at (106,220).
	 */
	private RoiDataMultiPolygon getMultiPolygonRoi() {
		RoiDataMultiPolygon logoRoi = new RoiDataMultiPolygon();
		double width = getWidth();
		double height = getHeight();
		double xMin = getMinX();
		double yMin = getMinY();

		RoiDataPolygon top = new RoiDataPolygon(
				Arrays.asList(new PointDouble(xMin + 0.0234375 * width, yMin + 0.15625 * height),
						new PointDouble(xMin + 0.609375 * width, yMin + 0.15625 * height),
						new PointDouble(xMin + 0.5625 * width, yMin + 0.3515625 * height),
						new PointDouble(xMin + 0.078125 * width, yMin + 0.3515625 * height)));
		RoiDataPolygon bottom = new RoiDataPolygon(
				Arrays.asList(new PointDouble(xMin + 0.25 * width, yMin + 0.5 * height),
						new PointDouble(xMin + 0.52734375 * width, yMin + 0.5 * height),
						new PointDouble(xMin + 0.48046875 * width, yMin + 0.6953125 * height),
						new PointDouble(xMin + 0.3046875 * width, yMin + 0.6953125 * height)));
		RoiDataPolygon i = new RoiDataPolygon(
				Arrays.asList(new PointDouble(xMin + 0.78515625 * width, yMin + 0.15625 * height),
						new PointDouble(xMin + 0.98046875 * width, yMin + 0.15625 * height),
						new PointDouble(xMin + 0.80078125 * width, yMin + 0.84375 * height),
						new PointDouble(xMin + 0.60546875 * width, yMin + 0.84375 * height)));

		logoRoi.addPolygon(top);
		logoRoi.addPolygon(bottom);
		logoRoi.addPolygon(i);
		return logoRoi;
	}

	@Override
	protected List<List<PointInt>> getFrapPointsImpl(int minDist) {
		// RoiDataCommon calls this only when no replacement polygon is set. The rectangle's own
		// scan is not used here.
		return getMultiPolygonRoi().getFrapPoints(minDist);
	}

	@Override
	public <T> T visitImpl(RoiDataVisitor<T> visitor) {
		// No shape-specific visit method exists for this type, so the visitor's fallback is used.
		return visitor.getDefault(this);
	}

}
