/*
 * Models an elliptical region whose center, two radii and spiral flag are held in sub-devices, so
 * every getter reads the current device value and not a field. The constructor creates the five
 * sub-device references under one shared id, then subscribes to changes of the four geometry
 * devices and forwards them to observers. From those values the class derives a 200-point outline,
 * raster points (a filled meander scan or a Bresenham outline), FRAP scan lines spaced by a
 * minimum distance, a bounding rectangle, an ImageJ ellipse and OME ellipse metadata. Batch
 * writers set the changing flag so that observers get one notification per batch.
 */
package basicElement.roi;

import basicElement.device.AllDevices;
import basicElement.io.OMEMetadata;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.utils.collection.WrappedList;
import com.galrolia.utils.math.PointDouble;

import ij.gui.EllipseRoi;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;

import loci.formats.meta.IMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Bresenham;
import utils.RectangleInt;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;
import view.roiPane.roi.Roi;
import view.roiPane.roi.RoiCircle;

public class RoiDataCircle extends RoiDataCommon {
	/**
	 * True only while set or setSpiral write devices, so the device listener skips per-device
	 * notifications and the method notifies observers once at the end.
	 */
	private boolean changing = false;

	private SubDeviceReferenceI<NumberDevice> centerXDevice;
	private SubDeviceReferenceI<NumberDevice> centerYDevice;
	private SubDeviceReferenceI<NumberDevice> radiusXDevice;
	private SubDeviceReferenceI<NumberDevice> radiusYDevice;
	private SubDeviceReferenceI<SwitcherDevice> spiralDevice;

	public RoiDataCircle() {
		this(null, null, null, null, null, null, null);
	}

	public RoiDataCircle(SubDeviceId used, SubDeviceId shown, SubDeviceId centerX, SubDeviceId centerY,
			SubDeviceId radiusX, SubDeviceId radiusY, SubDeviceId spiral) {
		super(used, shown);
		// All five references are created with this one id and differ only by their role name.
		long id = createNewId();
		this.centerXDevice = createSubDeviceNumberRef(id, "centerX", centerX);
		this.centerYDevice = createSubDeviceNumberRef(id, "centerY", centerY);
		this.radiusXDevice = createSubDeviceNumberRef(id, "radiusX", radiusX);
		this.radiusYDevice = createSubDeviceNumberRef(id, "radiusY", radiusY);
		this.spiralDevice = createSubDeviceSwitcherRef(id, "spiral", spiral);

		// Must run after the references exist, because it reads their sub-device ids.
		initDeviceListener();
	}

	private void initDeviceListener() {
		// The spiral device is not subscribed; only setSpiral notifies observers about it.
		Runnable listener = () -> {
			if (!RoiDataCircle.this.changing)
				notifyObservers();
		};
		AllDevices.getEventDeviceDispatcher().addSubDeviceListener(this.centerXDevice.getSubDeviceId(), listener);
		AllDevices.getEventDeviceDispatcher().addSubDeviceListener(this.centerYDevice.getSubDeviceId(), listener);
		AllDevices.getEventDeviceDispatcher().addSubDeviceListener(this.radiusXDevice.getSubDeviceId(), listener);
		AllDevices.getEventDeviceDispatcher().addSubDeviceListener(this.radiusYDevice.getSubDeviceId(), listener);
	}

	@Override
	protected List<PointDouble> getVerticesImpl() {
		boolean bresenham = false;
		if (bresenham)
			return new WrappedList<>(Bresenham.ellipse((int) getCenterX(), (int) getCenterY(), (int) getRadiusX(),
					(int) getRadiusY(), 1), (PointInt p) -> new PointDouble(p.x, p.y));

		double xCenter = getCenterX();
		double yCenter = getCenterY();

		// The outline is a polygon of 200 points at equal angle steps, with no repeated closing
		// point. Example: center (50,50), radiusX 10, radiusY 5 gives (60,50) at i=0 and (50,55)
		// at i=50, where the angle is pi/2.
		int nbPoints = 200;

		List<PointDouble> vertices = new ArrayList<>(nbPoints);
		double step = 2 * Math.PI / nbPoints;
		for (int i = 0; i < nbPoints; i++) {
			double x = xCenter + getRadiusX() * Math.cos(step * i);
			double y = yCenter + getRadiusY() * Math.sin(step * i);
			vertices.add(new PointDouble(x, y));
		}

		return vertices;
	}

	@Override
	public PointInt[] getPointsImpl() {
		// A LinkedList is used because odd rows are built with addFirst before being appended.
		List<PointInt> points = new LinkedList<>();
		if (isFilled()) {

			// Adapted algo for ellipse which fill rectangle
			// Doesn't fill ellipse under a certain a certain size
			int lineNum = 0;
			double radiusYSquare = getRadiusY() * getRadiusY();
			int yMin = (int) (getCenterY() - getRadiusY());
			int yMax = (int) (getCenterY() + getRadiusY());
			for (int y = yMin; y < yMax; y++) {
				double yRelative = y - getCenterY();
				// Half the chord width of the ellipse at this row. Example: center (10,10) with
				// both radii 3 gives 3 at y=10 and 0 at y=7.
				double edgeOffset = Math.sqrt(1 - yRelative * yRelative / radiusYSquare) * getRadiusX();
				int xMin = (int) (getCenterX() - edgeOffset);
				int xMax = (int) (getCenterX() + edgeOffset);

				// Example: with half-width 3 at center x 10, xMin is 7 and xMax is 13, so 7 points
				// are spread over width 6, one pixel apart.
				int nbPoint = xMax - xMin + 1;
				double width = 2 * edgeOffset;

				// Allows to fill ellipse in meander
				LinkedList<PointInt> tmpList = new LinkedList<>();
				for (int i = 0; i < nbPoint; i++) {
					// A one-point row would divide by zero at nbPoint - 1 below, so it is placed
					// at the center x instead.
					if (nbPoint == 1) {
						tmpList.add(new PointInt((int) getCenterX(), y));
						continue;
					}
					PointInt e2 = new PointInt((int) (xMin + i * width / (nbPoint - 1)), y);
					if (lineNum % 2 == 0) {
						tmpList.add(e2);
					} else {
						tmpList.addFirst(e2);
					}
				}

				points.addAll(tmpList);
				lineNum++;
			}
		} else {
			points.addAll(Bresenham.ellipse((int) getCenterX(), (int) getCenterY(), (int) getRadiusX(),
					(int) getRadiusY(), 1));
		}
		return points.toArray(new PointInt[0]);
	}

	@Override
	public List<List<PointInt>> getFrapPointsImpl(int minDist) {
		List<List<PointInt>> points = new LinkedList<>();
		// Each scan row becomes its own list, so callers get one path per row rather than one flat
		// array.
		if (isFilled()) {

			// Adapted algo for ellipse which fill rectangle
			// Doesn't fill ellipse under a certain a certain size
			int lineNum = 0;
			double radiusYSquare = getRadiusY() * getRadiusY();
			int yMin = (int) (getCenterY() - getRadiusY());
			int yMax = (int) (getCenterY() + getRadiusY());

			// +minDist/2 and -minDist/2 allows to center lines in the ellipse
			for (int y = yMin + minDist / 2; y < yMax - minDist / 2; y += minDist) {
				double yRelative = y - getCenterY();
				double edgeOffset = Math.sqrt(1 - yRelative * yRelative / radiusYSquare) * getRadiusX();
				// Both row ends are pulled in by half of minDist so the spots stay inside the
				// ellipse.
				int xMin = (int) (getCenterX() - edgeOffset + minDist / 2.0);
				int xMax = (int) (getCenterX() + edgeOffset - minDist / 2.0);

				// Example: at row 20 above, xMin is 12 and xMax is 28, so 17 / 4 + 1 gives 5
				// points. The spacing is (20 - 4) / 4 = 4, which places them at x = 12, 16, 20, 24
				// and 28.
				int nbPoint = (xMax - xMin + 1) / minDist + 1;
				double width = 2 * edgeOffset;

				// Allows to fill ellipse in meander
				LinkedList<PointInt> tmpList = new LinkedList<>();
				for (int i = 0; i < nbPoint; i++) {
					if (nbPoint == 1) {
						tmpList.add(new PointInt((int) getCenterX(), y));
						continue;
					}
					PointInt e2 = new PointInt((int) (xMin + i * (width - minDist) / (nbPoint - 1)), y);
					if (lineNum % 2 == 0) {
						tmpList.add(e2);
					} else {
						tmpList.addFirst(e2);
					}
				}

				points.add(tmpList);
				lineNum++;
			}
		} else {
			// The outline case gives a single list, and minDist is passed to Bresenham as its
			// step.
			points.add(Bresenham.ellipse((int) getCenterX(), (int) getCenterY(), (int) getRadiusX(),
					(int) getRadiusY(), minDist));
		}
		return points;
	}

	@Override
	void update(JSONObject json) throws JSONException {
		// The four geometry keys are read with getDouble, so a missing one makes the update fail
		// with JSONException. Spiral is optional and defaults to true.
		super.update(json);
		getRadiusXDevice().setValue(json.getDouble("RadiusX"));
		getRadiusYDevice().setValue(json.getDouble("RadiusY"));
		getCenterXDevice().setValue(json.getDouble("CenterX"));
		getCenterYDevice().setValue(json.getDouble("CenterY"));
		// Unlike set, these writes are not wrapped in the changing flag.
		getSpiralDevice().setValue(json.optBoolean("Spiral", true));
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// Writes the same keys that update reads, so the output can be fed back to update.
		JSONObject json = super.toJson();
		json.put("RadiusX", getRadiusX());
		json.put("RadiusY", getRadiusY());
		json.put("CenterX", getCenterX());
		json.put("CenterY", getCenterY());
		json.put("Spiral", isSpiral());
		return json;
	}

	@Override
	public boolean isValidImpl() {
		// A zero or negative radius on either axis makes the shape invalid.
		return getRadiusX() > 0 && getRadiusY() > 0;
	}

	@Override
	public RectangleInt getRectangleImpl() {
		// Each radius is truncated to an int before it is doubled. Example: center x 10.7 and
		// radius 3.6 give left 7 and width 6.
		return new RectangleInt((int) (getCenterX() - getRadiusX()), (int) (getCenterY() - getRadiusY()),
				(int) getRadiusX() * 2, (int) getRadiusY() * 2);
	}

	@Override
	protected Roi<?> createViewImpl(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
			ReadOnlyDoubleProperty fitHeightProperty, String camera) {
		return new RoiCircle(roiPane, menu, fitWidthProperty, fitHeightProperty, this, camera);
	}

	@Override
	protected void translateImpl(double x, double y) {
		// The parent moves any replacement polygon, and then the ellipse's own center is shifted
		// so both stay aligned.
		super.translateImpl(x, y);
		getCenterXDevice().setValue(getCenterX() + x);
		getCenterYDevice().setValue(getCenterY() + y);
	}

	@Override
	protected void scaleImpl(double x, double y) {
		super.scaleImpl(x, y);
		getRadiusXDevice().setValue(getRadiusX() * x);
		getRadiusYDevice().setValue(getRadiusY() * y);
		// The center is scaled too, so scaling is about the origin and not about the ellipse
		// center. Example: center (10,10), radius 2, factor 2 gives center (20,20) and radius 4.
		getCenterXDevice().setValue(getCenterX() * x);
		getCenterYDevice().setValue(getCenterY() * y);
	}

	@Override
	protected void resizeImpl(double x, double y, double width, double height) {
		// Converts the bounding box to a center and radii. Example: box (0,0,20,10) becomes center
		// (10,5) and radii (10,5).
		super.resizeImpl(x, y, width, height);
		set(x + width / 2.0, y + height / 2.0, width / 2.0, height / 2.0);
	}

	@Override
	public double getMinX() {
		return getCenterX() - getRadiusX();
	}

	@Override
	public double getMinY() {
		return getCenterY() - getRadiusY();
	}

	@Override
	public double getMaxX() {
		return getCenterX() + getRadiusX();
	}

	@Override
	public double getMaxY() {
		return getCenterY() + getRadiusY();
	}

	/**
	 * Writes all four values under the changing flag, so observers receive a single notification
	 * and not one per device.
	 */
	public void set(double centerX, double centerY, double radiusX, double radiusY) {
		this.changing = true;
		getRadiusXDevice().setValue(radiusX);
		getRadiusYDevice().setValue(radiusY);
		getCenterXDevice().setValue(centerX);
		getCenterYDevice().setValue(centerY);
		this.changing = false;
		notifyObservers();
	}

	public void setSpiral(boolean spiral) {
		this.changing = true;
		getSpiralDevice().setValue(spiral);
		this.changing = false;
		notifyObservers();
	}

	/**
	 * @return the centerX
	 */
	public double getCenterX() {
		return getCenterXDevice().getValue();
	}

	/**
	 * @return the centerY
	 */
	public double getCenterY() {
		return getCenterYDevice().getValue();
	}

	/**
	 * @return the radiusX
	 */
	public double getRadiusX() {
		return getRadiusXDevice().getValue();
	}

	/**
	 * @return the radiusY
	 */
	public double getRadiusY() {
		return getRadiusYDevice().getValue();
	}

	public boolean isSpiral() {
		return getSpiralDevice().getBooleanValue();
	}

	public NumberDevice getCenterXDevice() {
		return centerXDevice.getSubDevice();
	}

	public NumberDevice getCenterYDevice() {
		return centerYDevice.getSubDevice();
	}

	public NumberDevice getRadiusXDevice() {
		return radiusXDevice.getSubDevice();
	}

	public NumberDevice getRadiusYDevice() {
		return radiusYDevice.getSubDevice();
	}

	public SwitcherDevice getSpiralDevice() {
		return spiralDevice.getSubDevice();
	}

	@Override
	public String toString() {
		return "RoiDataCircle [centerX=" + getCenterX() + ", centerY=" + getCenterY() + ", radiusX=" + getRadiusX()
				+ ", radiusY=" + getRadiusY() + ", isFilled()=" + isFilled() + ", getRoiNum()=" + getRoiNum() + "]";
	}

	@Override
	public boolean deepEquals(Object obj) {
		// The getClass check makes instances of different subclasses compare unequal.
		// doubleToLongBits treats NaN as equal to NaN and 0.0 as different from -0.0.
		if (this == obj)
			return true;
		if (!super.deepEquals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoiDataCircle other = (RoiDataCircle) obj;
		if (Double.doubleToLongBits(getCenterX()) != Double.doubleToLongBits(other.getCenterX()))
			return false;
		if (Double.doubleToLongBits(getCenterY()) != Double.doubleToLongBits(other.getCenterY()))
			return false;
		if (Double.doubleToLongBits(getRadiusX()) != Double.doubleToLongBits(other.getRadiusX()))
			return false;
		if (Double.doubleToLongBits(getRadiusY()) != Double.doubleToLongBits(other.getRadiusY()))
			return false;
		return true;
	}

	@Override
	public ij.gui.Roi[] getIJRoi() {
		// The ImageJ EllipseRoi takes the two ends of the major axis and the minor-to-major ratio,
		// so the longer radius picks the axis. Example: radiusX 10, radiusY 5 at (50,50) gives an
		// axis from (40,50) to (60,50) and ratio 0.5.
		if (getRadiusX() >= getRadiusY())
			return new ij.gui.Roi[] { new EllipseRoi(getCenterX() - getRadiusX(), getCenterY(),
					getCenterX() + getRadiusX(), getCenterY(), getRadiusY() / getRadiusX()) };
		return new ij.gui.Roi[] { new EllipseRoi(getCenterX(), getCenterY() - getRadiusY(), getCenterX(),
				getCenterY() + getRadiusY(), getRadiusX() / getRadiusY()) };
	}

	@Override
	public void addBioformatMetaDataSpecific(IMetadata metadata, int roiIndex, int shapeIndex) {
		// OME ellipse X and Y are the center, not a corner. RoiDataCommon calls this only when no
		// replacement polygon is set.
		metadata.setEllipseX(getCenterX(), roiIndex, shapeIndex);
		metadata.setEllipseY(getCenterY(), roiIndex, shapeIndex);
		metadata.setEllipseRadiusX(getRadiusX(), roiIndex, shapeIndex);
		metadata.setEllipseRadiusY(getRadiusY(), roiIndex, shapeIndex);
		metadata.setEllipseID(OMEMetadata.getRoiShapeName(roiIndex, shapeIndex), roiIndex, shapeIndex);
	}

	@Override
	public <T> T visitImpl(RoiDataVisitor<T> visitor) {
		return visitor.visitCircle(this);
	}

	@Override
	public List<SubDeviceReferenceI<?>> getSubDeviceReferences() {
		// The list returned by the parent is extended in place, so it must be mutable.
		List<SubDeviceReferenceI<?>> subDevices = super.getSubDeviceReferences();
		subDevices.add(this.centerXDevice);
		subDevices.add(this.centerYDevice);
		subDevices.add(this.radiusXDevice);
		subDevices.add(this.radiusYDevice);
		subDevices.add(this.spiralDevice);
		return subDevices;
	}

}
