/*
 * Supplies the three-coefficient model c0·x + c1·y + c2 for the global fit, used once for real x
 * and once for real y; with coeffs {2, 0, 5} the point (10, 3) maps to 25.
 */
package basicElement.device.calibration.frap;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

import org.json.JSONObject;

/**
	 x' = a.x + b.y + c            Linear
     y' = a.x + b.y + c

 */
public class FrapCalibrationGlobalLinear extends FrapCalibrationGlobal {

	private static final int COEFF_IDX_A = 0;
	private static final int COEFF_IDX_B = 1;
	private static final int COEFF_IDX_C = 2;
	private static final int COEFF_NUMBER = 3;

	public FrapCalibrationGlobalLinear() {
		
	}
	
	public FrapCalibrationGlobalLinear(JSONObject jo) {
		super(jo);
	}

	public FrapCalibrationGlobalLinear(List<PointDouble> p1, List<PointDouble> p2) {
		super(p1, p2);
	}

	@Override
	public double applyTransformation(double x, double y, double[] coeffs) {
		return coeffs[COEFF_IDX_A] * x + coeffs[COEFF_IDX_B] * y + coeffs[COEFF_IDX_C];
	}

	/**
	 * Each entry is the partial derivative of applyTransformation with respect to the coefficient
	 * at that index.
	 */
	@Override
	protected void computeJacobian(double[] jacobian, double x, double y) {
		jacobian[COEFF_IDX_A] = x;
		jacobian[COEFF_IDX_B] = y;
		jacobian[COEFF_IDX_C] = 1;
	}

	/**
	 * Fitting starts from {1, 1, 0}, where each output is simply x + y.
	 */
	@Override
	protected double[] getInitCoeffs() {
		return new double[] {1., 1., 0.};
	}

	@Override
	protected int getCoeffNumber() {
		return COEFF_NUMBER;
	}

	@Override
	FrapCalibrationType getType() {
		return FrapCalibrationType.LINEAR_GLOBAL;
	}
	
}
