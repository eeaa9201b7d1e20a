/*
 * Supplies the six-coefficient second-degree model c0·x² + c1·x + c2·x·y + c3·y + c4·y² + c5 for
 * the global fit, fitted separately for real x and real y; with coeffs {0, 1, 0, 0, 0, 3} the
 * point (5, 7) maps to 8.
 */
package basicElement.device.calibration.frap;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

import org.json.JSONObject;

/**
	 x' = a.x² + bx + c.x.y + d.y + e.y² + f
	 y' = a.x² + bx + c.x.y + d.y + e.y² + f


 */
public class FrapCalibrationGlobalQuadraticRotate extends FrapCalibrationGlobal {

	private static final int COEFF_IDX_A = 0;
	private static final int COEFF_IDX_B = 1;
	private static final int COEFF_IDX_C = 2;
	private static final int COEFF_IDX_D = 3;
	private static final int COEFF_IDX_E = 4;
	private static final int COEFF_IDX_F = 5;
	private static final int COEFF_NUMBER = 6;

	public FrapCalibrationGlobalQuadraticRotate() {

	}
	
	public FrapCalibrationGlobalQuadraticRotate(JSONObject jo) {
		super(jo);
	}

	public FrapCalibrationGlobalQuadraticRotate(List<PointDouble> p1, List<PointDouble> p2) {
		super(p1, p2);
	}

	@Override
	public double applyTransformation(double x, double y, double[] coeffs) {
		return coeffs[COEFF_IDX_A] * x*x + coeffs[COEFF_IDX_B]*x + coeffs[COEFF_IDX_C]*x*y + coeffs[COEFF_IDX_D]*y + coeffs[COEFF_IDX_E]*y*y + coeffs[COEFF_IDX_F];
	}

	/**
	 * Row entries are the partial derivatives x², x, x·y, y, y², 1, in the index order used by
	 * applyTransformation.
	 */
	@Override
	protected void computeJacobian(double[] jacobian, double x, double y) {
		jacobian[COEFF_IDX_A] = x*x;
		jacobian[COEFF_IDX_B] = x;
		jacobian[COEFF_IDX_C] = x*y;
		jacobian[COEFF_IDX_D] = y;
		jacobian[COEFF_IDX_E] = y*y;
		jacobian[COEFF_IDX_F] = 1;
	}

	/**
	 * Starts with small nonzero square and cross terms, 0.1 each, and weight 1 on x and y: the
	 * point (1, 2) gives 0.1 + 1 + 0.2 + 2 + 0.4 + 0 = 3.7.
	 */
	@Override
	protected double[] getInitCoeffs() {
		return new double[] {.1, 1., .1, 1., .1, 0.};
	}

	@Override
	protected int getCoeffNumber() {
		return COEFF_NUMBER;
	}

	@Override
	FrapCalibrationType getType() {
		return FrapCalibrationType.QUADRATIC_ROTATE;
	}
}
