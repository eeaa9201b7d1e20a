/*
 * Fits a two-variable polynomial surface of a chosen total degree to the samples by least squares
 * and evaluates it at requested positions. setPoints keeps the samples that have x, y and target
 * values, builds a model and its Jacobian on top of applyCoeff's term ordering, and runs a
 * Levenberg-Marquardt optimizer from all-zero coefficients. The fitted coefficients are stored and
 * reused by every later interpolate call until setPoints runs again. Only the degree is
 * serialized, compared or cloned, so a clone holds no coefficients until its own setPoints call.
 */
package basicElement.focusMap;

import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.json.JSONException;
import org.json.JSONObject;

public class PolynomialInterpolator extends FocusMapInterpolator {

	private final int degree;
	/**
	 * Null until a fit has run, and reset to null when no complete sample exists, which makes
	 * interpolate return NaN.
	 */
	private double[] coeff;

	public PolynomialInterpolator(int degree) {
		this.degree = degree;
	}

	public PolynomialInterpolator(JSONObject jsonObject) throws JSONException {
		degree = jsonObject.getInt("Degree");
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("Degree", degree);
		return json;
	}

	@Override
	protected FocusMapType getType() {
		return FocusMapType.POLYNOMIAL;
	}

	public static double applyCoeff(double x, double y, double[] coeffs, int degree) {
		if (coeffs == null)
			return Double.NaN;

		double res = 1;
		int coeffIdx = 0;
		// Terms run with the x power outer and the y power inner, so for degree 2 the coefficients
		// are, in order, 1, y, y², x, xy, x²; the fit's Jacobian must keep this same order.
		for (int i = 0; i <= degree; i++) {
			double xPow = Math.pow(x, i);
			for (int j = 0; j <= degree - i; j++) {
				double yPow = Math.pow(y, j);
				res += coeffs[coeffIdx] * xPow * yPow;
				coeffIdx++;
			}
		}
		return res;
	}

	@Override
	public void setPoints(SubDeviceId xId, SubDeviceId yId, SubDeviceId targetId, List<PositionObj> points) {
		super.setPoints(xId, yId, targetId, points);
		List<PositionObj> samples = new ArrayList<>();
		for (PositionObj point : points) {
			if (point.getNumberValue(xId) != null && point.getNumberValue(yId) != null
					&& point.getNumberValue(targetId) != null)
				samples.add(point);
		}
		// With no complete sample there is nothing to fit, and an empty problem would not go to
		// the optimizer.
		if (samples.isEmpty()) {
			coeff = null;
			return;
		}
		LeastSquaresBuilder lsb = new LeastSquaresBuilder();

		// Number of terms x^i·y^j with i + j ≤ degree, e.g. degree 2 gives 3·4/2 = 6.
		int paramNb = (degree + 1) * (degree + 2) / 2;
		// The model captures the filtered samples and the three ids, so the optimizer evaluates
		// the polynomial only at complete points.
		lsb.model(new MultivariateVectorFunction() {

			@Override
			public double[] value(double[] coeffs) throws IllegalArgumentException {
				double[] values = new double[samples.size()];
				int pointIdx = 0;
				for (PositionObj point : samples) {
					values[pointIdx] = applyCoeff(point.getNumberValue(xId).doubleValue(),
							point.getNumberValue(yId).doubleValue(), coeffs, degree);
					pointIdx++;
				}
				return values;
			}
		}, new MultivariateMatrixFunction() {

			@Override
			public double[][] value(double[] point) throws IllegalArgumentException {
				return jacobian(point);
			}

			private double[][] jacobian(final double[] v) {
				double[][] jacobian = new double[samples.size()][paramNb];
				int pointIdx = 0;
				for (PositionObj point : samples) {
					int coeffIdx = 0;
					for (int i = 0; i <= degree; i++) {
						double xPow = Math.pow(point.getNumberValue(xId).doubleValue(), i);
						for (int j = 0; j <= degree - i; j++) {
							double yPow = Math.pow(point.getNumberValue(yId).doubleValue(), j);
							// The model is linear in the coefficients, so each partial derivative
							// is just that term's monomial evaluated at the sample.
							jacobian[pointIdx][coeffIdx] = xPow * yPow;
							coeffIdx++;
						}
					}
					pointIdx++;
				}
				return jacobian;
			}

		});

		double[] target = new double[samples.size()];
		int pointIdx = 0;
		for (PositionObj point : samples) {
			target[pointIdx] = point.getNumberValue(targetId).doubleValue();
			pointIdx++;
		}
		lsb.target(target);

		double[] initParams = new double[paramNb];
		lsb.start(initParams);
		// If the optimizer needs more evaluations or iterations than these limits, it throws and
		// setPoints ends without assigning the new coefficients.
		lsb.maxEvaluations(100);
		lsb.maxIterations(1000);

		LeastSquaresProblem lsp = lsb.build();

		LevenbergMarquardtOptimizer lmo = new LevenbergMarquardtOptimizer();
		LeastSquaresOptimizer.Optimum opt = lmo.optimize(lsp);
		coeff = opt.getPoint().toArray();
	}

	@Override
	public double interpolate(double xTarget, double yTarget, SubDeviceId xId, SubDeviceId yId, SubDeviceId targetId) {
		// The ids are ignored; the result comes only from the coefficients fitted in the last
		// setPoints call.
		return applyCoeff(xTarget, yTarget, coeff, degree);
	}

	@Override
	public String toString() {
		return "Polynomial(" + degree + ")";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + degree;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		PolynomialInterpolator other = (PolynomialInterpolator) obj;
		if (degree != other.degree)
			return false;
		return true;
	}

	@Override
	public FocusMapInterpolator clone() {
		return new PolynomialInterpolator(this.degree);
	}

}
