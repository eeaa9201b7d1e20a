/*
 * Computes a value of type T for each kind of RoiData. Every visit method falls back to
 * getDefault, so an implementation overrides only the kinds it handles, and unhandled kinds yield
 * null. RoiDataRectangle.visitImpl, for example, calls visitRectangle.
 */
package basicElement.roi;

public interface RoiDataVisitor<T> {
	
	public default T visitRectangle(RoiDataRectangle roi) {
		return getDefault(roi);
	}
	public default T visitLine(RoiDataLine roi) {
		return getDefault(roi);
	}
	public default T visitPolygon(RoiDataPolygon roi) {
		return getDefault(roi);
	}
	public default T visitMultiPolygon(RoiDataMultiPolygon roi) {
		return getDefault(roi);
	}
	public default T visitCircle(RoiDataCircle roi) {
		return getDefault(roi);
	}
	public default T visitPoint(RoiDataPoint roi) {
		return getDefault(roi);
	}
	public default T visitMire(RoiDataMire roi) {
		return getDefault(roi);
	}
	
	/**
	 * Overriding this one method changes the result for every kind of ROI that is not handled.
	 */
	public default T getDefault(RoiData roi) {
		return null;
	};
	
}
