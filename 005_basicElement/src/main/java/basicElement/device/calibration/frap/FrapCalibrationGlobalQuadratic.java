/*
 * Supplies the four-coefficient model c0·x + c1·x·y + c2·y + c3 for the global fit, adding a cross
 * term x·y to the linear form; with coeffs {1, 0.5, 1, 0} the point (2, 4) maps to 2 + 4 + 4 = 10.
 */
package basicElement.device.calibration.frap;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

import org.json.JSONObject;

/**
	 x' = a.x + b.x.y + c.y + d    Quadratic
     y' = a.x + b.x.y + c.y + d


 */
public class FrapCalibrationGlobalQuadratic extends FrapCalibrationGlobal {

	private static final int COEFF_IDX_A = 0;
	private static final int COEFF_IDX_B = 1;
	private static final int COEFF_IDX_C = 2;
	private static final int COEFF_IDX_D = 3;
	private static final int COEFF_NUMBER = 4;

	public FrapCalibrationGlobalQuadratic() {

	}
	
	public FrapCalibrationGlobalQuadratic(JSONObject jo) {
		super(jo);
	}

	public FrapCalibrationGlobalQuadratic(List<PointDouble> p1, List<PointDouble> p2) {
		super(p1, p2);
	}

	@Override
	public double applyTransformation(double x, double y, double[] coeffs) {
		return coeffs[COEFF_IDX_A] * x + coeffs[COEFF_IDX_B]*x*y + coeffs[COEFF_IDX_C]*y + coeffs[COEFF_IDX_D];
	}

	/**
	 * Partial derivatives of applyTransformation in coefficient order, matching the index
	 * constants.
	 */
	@Override
	protected void computeJacobian(double[] jacobian, double x, double y) {
		jacobian[COEFF_IDX_A] = x;
		jacobian[COEFF_IDX_B] = x*y;
		jacobian[COEFF_IDX_C] = y;
		jacobian[COEFF_IDX_D] = 1;
	}

	/**
	 * Starts from {1, 0, 1, 0}, where each output equals x + y until fitting moves it.
	 */
	@Override
	protected double[] getInitCoeffs() {
		return new double[] {1., 0., 1., 0.};
	}

	@Override
	protected int getCoeffNumber() {
		return COEFF_NUMBER;
	}

	@Override
	FrapCalibrationType getType() {
		return FrapCalibrationType.QUADRATIC;
	}
}
