/*
 * Forms the base for shape regions that can be overridden by an edited multi-polygon held in
 * roiDataMultiPolygon. While that replacement is set, the final query methods (points, FRAP
 * points, vertices, visitor dispatch, validity, rectangle, metadata) answer from it; otherwise
 * they call the subclass's Impl method. The translate, scale and resize hooks move the
 * replacement, and subclasses call them before changing their own parameters. The filled flag is
 * copied onto the replacement whenever the flag or the replacement is set. JSON stores the
 * replacement as a nested object under the modifiedRoi key.
 */
package basicElement.roi;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.math.PointDouble;

import java.util.Collections;
import java.util.List;

import loci.formats.meta.IMetadata;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleInt;

public abstract class RoiDataCommon extends RoiData {

	private static final String MODIFIED_ROI = "modifiedRoi";

	/**
	 * Null means the subclass's own shape is in force; non-null means this polygon replaces it.
	 */
	RoiDataMultiPolygon roiDataMultiPolygon;

	public RoiDataCommon() {
		super();
	}

	public RoiDataCommon(SubDeviceId used, SubDeviceId shown) {
		super(used, shown);
	}

	@Override
	public void setFilled(boolean filled) {
		// Keeps the replacement's fill state equal to this one's, so filled point scans taken from
		// it match the flag shown for this region.
		if (this.roiDataMultiPolygon != null) {
			this.roiDataMultiPolygon.setFilled(filled);
		}
		super.setFilled(filled);
	}

	@Override
	public final PointInt[] getPoints() {
		if (this.roiDataMultiPolygon != null)
			return this.roiDataMultiPolygon.getPoints();

		return getPointsImpl();
	}

	protected abstract PointInt[] getPointsImpl();

	protected abstract List<List<PointInt>> getFrapPointsImpl(int minDist);

	@Override
	public final List<List<PointInt>> getFrapPoints(int minDist) {
		if (isModifiedRoi())
			return this.roiDataMultiPolygon.getFrapPoints(minDist);

		return getFrapPointsImpl(minDist);
	}

	protected abstract List<PointDouble> getVerticesImpl();

	@Override
	public final List<List<PointDouble>> getVertices() {
		if (isModifiedRoi())
			return this.roiDataMultiPolygon.getVertices();

		// The single shape is wrapped in a one-element list so callers handle it like a
		// multi-polygon.
		return Collections.singletonList(getVerticesImpl());
	}

	public abstract <T> T visitImpl(RoiDataVisitor<T> visitor);

	@Override
	public final <T> T visit(RoiDataVisitor<T> visitor) {
		if (isModifiedRoi())
			return this.roiDataMultiPolygon.visit(visitor);
		return visitImpl(visitor);
	}

	@Override
	public final boolean isValid() {
		if (this.roiDataMultiPolygon != null)
			return this.roiDataMultiPolygon.isValid();
		return isValidImpl();
	}

	protected abstract boolean isValidImpl();

	@Override
	public final RectangleInt getRectangle() {
		if (this.roiDataMultiPolygon != null)
			return this.roiDataMultiPolygon.getRectangle();
		return getRectangleImpl();
	}

	protected abstract RectangleInt getRectangleImpl();

	@Override
	protected void translateImpl(double x, double y) {
		// Only the replacement moves here; subclasses then update their own parameters, so the
		// original shape stays aligned for when the replacement is cleared.
		if (this.roiDataMultiPolygon != null)
			this.roiDataMultiPolygon.translateImpl(x, y);
	}

	@Override
	protected void scaleImpl(double x, double y) {
		if (this.roiDataMultiPolygon != null)
			this.roiDataMultiPolygon.scaleImpl(x, y);
	}

	@Override
	protected void resizeImpl(double x, double y, double width, double height) {
		if (this.roiDataMultiPolygon != null)
			this.roiDataMultiPolygon.resizeImpl(x, y, width, height);
	}

	public void resetRoi() {
		setModifiedRoiData(null);
		notifyObservers();
	}

	public boolean isModifiedRoi() {
		return this.roiDataMultiPolygon != null;
	}

	/**
	 * Passing null restores the subclass shape. A new replacement takes this region's current
	 * filled flag.
	 */
	public void setModifiedRoiData(RoiDataMultiPolygon roiData) {
		this.roiDataMultiPolygon = roiData;
		if (this.roiDataMultiPolygon != null) {
			this.roiDataMultiPolygon.setFilled(isFilled());
		}
		notifyObservers();
	}

	public RoiDataMultiPolygon getModifiedData() {
		return this.roiDataMultiPolygon;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		if (this.roiDataMultiPolygon != null) {
			json.put(MODIFIED_ROI, this.roiDataMultiPolygon.toJson());
		}
		return json;
	}

	@Override
	void update(JSONObject json) throws JSONException {
		super.update(json);
		if (json.has(MODIFIED_ROI)) {
			// The replacement is only overwritten when the key is present; a JSON without it clears
			// any existing replacement. Its filled flag is not synced on this path.
			this.roiDataMultiPolygon = new RoiDataMultiPolygon();
			this.roiDataMultiPolygon.update(json.getJSONObject(MODIFIED_ROI));
		} else {
			this.roiDataMultiPolygon = null;
		}
	}

	@Override
	public final void addBioformatMetaData(IMetadata metadata, int roiIndex, int shapeIndex) {
		// Common metadata is always written first. The shape entry at the same indices then comes
		// from either the replacement or the subclass.
		super.addBioformatMetaData(metadata, roiIndex, shapeIndex);
		if (isModifiedRoi()) {
			this.roiDataMultiPolygon.addBioformatMetaData(metadata, roiIndex, shapeIndex);
		} else {
			addBioformatMetaDataSpecific(metadata, roiIndex, shapeIndex);
		}
	}

	protected abstract void addBioformatMetaDataSpecific(IMetadata metadata, int roiIndex, int shapeIndex);

}
