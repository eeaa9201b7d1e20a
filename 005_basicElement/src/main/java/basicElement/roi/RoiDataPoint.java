/*
 * Models a region of interest that is a single point, stored as real-valued coordinates, and
 * answers the shared region queries of RoiDataCommon by treating it as a one-pixel shape. Moves,
 * scaling, resizing and set all change the same two coordinates, and set and resizeImpl notify
 * observers. Those coordinates feed JSON save and load, the ImageJ PointRoi, the Bio-Formats point
 * entry and the RoiPoint view.
 */
package basicElement.roi;

import basicElement.io.OMEMetadata;

import com.galrolia.utils.math.PointDouble;

import ij.gui.PointRoi;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;

import loci.formats.meta.IMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleInt;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;
import view.roiPane.roi.Roi;
import view.roiPane.roi.RoiPoint;

public class RoiDataPoint extends RoiDataCommon {
	private double xReal;
	
	private double yReal;
	
	public RoiDataPoint() { }
	
	public RoiDataPoint(double x, double y) {
		this.xReal = x;
		this.yReal = y;
	}
	
	@Override
	public boolean isValidImpl() {
		return true;
	}

	@Override
	public RectangleInt getRectangleImpl() {
		// Truncating casts drop the fraction, so (3.7, 2.2) gives a 1x1 rectangle at (3, 2);
		// negative values truncate toward zero, so -0.5 becomes 0.
		return new RectangleInt((int)xReal, (int)yReal, 1, 1);
	}

	@Override
	protected List<PointDouble> getVerticesImpl() {
		return Collections.singletonList(new PointDouble(xReal, yReal));
	}

	@Override
	public PointInt[] getPointsImpl() {
		return new PointInt[] {new PointInt((int)xReal, (int)yReal)};
	}

	@Override
	public List<List<PointInt>> getFrapPointsImpl(int minDist) {
		// One FRAP sequence holding only the truncated pixel; minDist has no effect because a
		// single point has no spacing to enforce.
		return Collections.singletonList(Collections.singletonList(new PointInt((int)xReal, (int)yReal)));
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("x", xReal);
		json.put("y", yReal);
		return json;
	};
	
	@Override
	void update(JSONObject json) throws JSONException {
		super.update(json);
		// Reads the "x" and "y" keys that toJson writes; getDouble throws JSONException if either
		// is missing.
		xReal = json.getDouble("x");
		yReal = json.getDouble("y");
	}

	@Override
	protected Roi<?> createViewImpl(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
			ReadOnlyDoubleProperty fitHeightProperty, String camera) {
		return new RoiPoint(roiPane, menu, fitWidthProperty, fitHeightProperty, this, camera);

	}
	
	public double getXReal() {
		return xReal;
	}
	
	public double getYReal() {
		return yReal;
	}
	
	public void set(double x, double y) {
		this.xReal = x;
		this.yReal = y;
		// Observers are told only after both coordinates change, so they never see a half-moved
		// point.
		notifyObservers();
	}
	
	public void set(PointDouble p) {
		set(p.getX(), p.getY());
	}
	
	@Override
	protected void translateImpl(double dx, double dy) {
		super.translateImpl(dx, dy);
		this.xReal += dx;
		this.yReal += dy;
	}
	
	@Override
	protected void scaleImpl(double sx, double sy) {
		super.scaleImpl(sx, sy);
		this.xReal *= sx;
		this.yReal *= sy;
	}
	
	/**
	 * A point has no size, so resizing just moves it to the box corner (x, y) and ignores width
	 * and height; because it goes through set, this also notifies observers.
	 */
	@Override
	protected void resizeImpl(double x, double y, double width, double height) {
		set(x, y);
	}

	/**
	 * Min and max bounds are the same value on each axis because a point has no extent.
	 */
	@Override
	public double getMinX() {
		return getXReal();
	}

	@Override
	public double getMinY() {
		return getYReal();
	}

	@Override
	public double getMaxX() {
		return getXReal();
	}
	
	@Override
	public double getMaxY() {
		return getYReal();
	}

	@Override
	public String toString() {
		return "RoiDataPoint [xReal=" + xReal + ", yReal=" + yReal + ", isFilled()=" + isFilled()
				+ ", getRoiNum()=" + getRoiNum() + "]";
	}
	
	@Override
	public boolean deepEquals(Object obj) {
		if(this == obj) return true;
		if(!super.deepEquals(obj)) return false;
		if(getClass() != obj.getClass()) return false;
		RoiDataPoint other = (RoiDataPoint) obj;
		// Comparing bit patterns makes NaN equal to NaN and tells 0.0 apart from -0.0, unlike ==.
		if(Double.doubleToLongBits(xReal) != Double.doubleToLongBits(other.xReal)) return false;
		if(Double.doubleToLongBits(yReal) != Double.doubleToLongBits(other.yReal)) return false;
		return true;
	};

	@Override
	public boolean canCrop() {
		return false;
	}

	@Override
	public ij.gui.Roi[] getIJRoi() {
		return new ij.gui.Roi[] {new PointRoi(xReal, yReal)};
	}

	@Override
	public void addBioformatMetaDataSpecific(IMetadata metadata, int roiIndex, int shapeIndex) {
		metadata.setPointX(xReal, roiIndex, shapeIndex);
		metadata.setPointY(yReal, roiIndex, shapeIndex);
		// The shape ID comes from the same roi and shape indices the coordinates were stored
		// under, so the entries line up.
		metadata.setPointID(OMEMetadata.getRoiShapeName(roiIndex, shapeIndex), roiIndex, shapeIndex);
	}

	@Override
	public <T> T visitImpl(RoiDataVisitor<T> visitor) {
		return visitor.visitPoint(this);
	}
}
