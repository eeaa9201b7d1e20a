/*
 * Fits one global polynomial mapping from paired point lists, p1 in pixels and p2 in real
 * coordinates, and uses it to map points. Construction from lists or JSON and setPoints each call
 * computeTransformationCoeffs. That method runs two separate Levenberg-Marquardt least squares
 * fits, one for the real x values and one for the real y values. The subclass gives the
 * polynomial's shape, its Jacobian rows and its starting coefficients. interpolate then evaluates
 * both fits, and getStatus packs the formula type and every coefficient into a device status.
 */
package basicElement.device.calibration.frap;

import basicElement.device.AllDevices;
import basicElement.device.RoiFrapFunction;
import basicElement.roi.PointInt;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.math.PointDouble;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.ToDoubleFunction;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FrapCalibrationGlobal extends FrapCalibration {

	/**
	 * p1 and p2 are paired by list index, so both must hold the same number of points in the same
	 * order.
	 */
	private List<PointDouble> p1;
	private List<PointDouble> p2;
	private double[] xCoeffs;
	private double[] yCoeffs;

	public FrapCalibrationGlobal() {
		p1 = List.of();
		p2 = List.of();
		xCoeffs = new double[0];
		yCoeffs = new double[0];
	}

	/**
	 * The stored XCoeffs and YCoeffs are read but then replaced by a fresh fit of P1 and P2 at the
	 * end of this constructor.
	 */
	public FrapCalibrationGlobal(JSONObject jo) {
		super(jo);
		this.p1 = JsonConvertible.getList(jo.optJSONArray("P1"), PointDouble::new);
		this.p2 = JsonConvertible.getList(jo.optJSONArray("P2"), PointDouble::new);
		this.xCoeffs = JsonConvertible.getDoubleArray(jo.optJSONArray("XCoeffs"));
		this.yCoeffs = JsonConvertible.getDoubleArray(jo.optJSONArray("YCoeffs"));
		computeTransformationCoeffs();
	}

	public FrapCalibrationGlobal(List<PointDouble> p1, List<PointDouble> p2) {
		this.p1 = p1;
		this.p2 = p2;
		computeTransformationCoeffs();
	}

	@Override
	public void setPoints(int nbPointX, int nbPointY, PointInt[][] pixPoints, PointInt[][] realPoints) {
		// Both grids are flattened row by row in the same way, so pixel and real points stay
		// paired as long as the two grids have the same shape.
		p1 = Arrays.stream(pixPoints).flatMap(a -> Arrays.stream(a)).map(pt -> new PointDouble(pt.x, pt.y)).toList();
		p2 = Arrays.stream(realPoints).flatMap(a -> Arrays.stream(a)).map(pt -> new PointDouble(pt.x, pt.y)).toList();
		computeTransformationCoeffs();
	}

	private void computeTransformationCoeffs() {
		xCoeffs = solveAffineTransformation(p1, p2, PointDouble::getX);
		yCoeffs = solveAffineTransformation(p1, p2, PointDouble::getY);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject jo = super.toJson();
		jo.put("P1", JsonConvertible.toJsonArray(p1, PointDouble::toJson));
		jo.put("P2", JsonConvertible.toJsonArray(p2, PointDouble::toJson));
		jo.put("XCoeffs", JsonConvertible.toJsonArray(xCoeffs));
		jo.put("YCoeffs", JsonConvertible.toJsonArray(yCoeffs));
		return jo;
	}

	/**
	 * p2DataFct selects which real coordinate is fitted; computeTransformationCoeffs calls this
	 * once with getX and once with getY, using the same p1 inputs.
	 */
	private double[] solveAffineTransformation(List<PointDouble> p1, List<PointDouble> p2, ToDoubleFunction<PointDouble> p2DataFct) {
		LeastSquaresBuilder lsb = new LeastSquaresBuilder();
		// Define the model function (affine transformation)
		lsb.model(new MultivariateVectorFunction() {
			@Override
			public double[] value(double[] coeffs) throws IllegalArgumentException {
				// Predicted value for each p1 point under the trial coefficients, in the same
				// order as the target array built from p2.
				double[] values = new double[p1.size()];
				int pointIdx = 0;
				for(PointDouble point : p1) {
					values[pointIdx] = applyTransformation(point.x, point.y, coeffs);
					pointIdx++;
				}
				return values;
			}
		},new MultivariateMatrixFunction() {
			@Override
			public double[][] value(double[] coeffs) throws IllegalArgumentException {
				// The model is linear in its coefficients, so each Jacobian row depends only on
				// its point and is the same for any trial coefficients.
				double[][] jacobian = new double[p1.size()][getCoeffNumber()];
				int pointIdx = 0;
				for(PointDouble p : p1) {
					double x = p.x;
					double y = p.y;
					computeJacobian(jacobian[pointIdx], x, y);
					pointIdx++;
				}
				return jacobian;
			}
		});
		// Target data (the corresponding points in the second image)
		double[] target = p2.stream().mapToDouble(p2DataFct).toArray();
		lsb.target(target);
		// Initial guess for the coefficients
		double[] initParams = getInitCoeffs();
		lsb.start(initParams);
		// Set the maximum evaluations and iterations for the optimizer
		lsb.maxEvaluations(100);
		lsb.maxIterations(1000);
		// Build the least squares problem
		LeastSquaresProblem lsp = lsb.build();
		// Solve the least squares problem
		LeastSquaresOptimizer lmo = new LevenbergMarquardtOptimizer();
		LeastSquaresOptimizer.Optimum opt = lmo.optimize(lsp);
		// Return the optimal coefficients
		return opt.getPoint().toArray();
	}

	protected abstract int getCoeffNumber();

	protected abstract void computeJacobian(double[] jacobian, double x, double y);

	protected abstract double[] getInitCoeffs();

	public abstract double applyTransformation(double x, double y, double[] coeffs);

	@Override
	public PointInt interpolate(int x, int y) {
		double xRes = applyTransformation(x, y, xCoeffs);
		double yRes = applyTransformation(x, y, yCoeffs);
		// Results are truncated toward zero by the int cast, so 12.9 gives 12 and -0.7 gives 0.
		return new PointInt((int) xRes ,(int) yRes);
	}
	
	@Override
	public Status getStatus() throws GalroliaException {
		Status status = new Status();
		// The same map is passed to every addToStatus call, so all entries of this calibration
		// share it.
		Map<SubDeviceId, Integer> indexPerSubDeviceId = new HashMap<>();
		// The second RoiFrapFunction argument matches the number of add calls that follow: two
		// here, and three for each coefficient entry below.
		RoiFrapFunction interpolationTypeFct = new RoiFrapFunction("InterpolationFormulaType", 2);
		interpolationTypeFct.add("interpIndex", getCalibIndex());
		interpolationTypeFct.add("FormulaType", getType().getIndex());
		AllDevices.getFrap().addToStatus(status, indexPerSubDeviceId, interpolationTypeFct);
		// One entry per coefficient, tagged with its position; the linear model has three per
		// axis, so x and y together add six entries.
		for (int i = 0; i < xCoeffs.length; i++) {
			RoiFrapFunction xCoeffFct = new RoiFrapFunction("InterpolationXCoeff", 3);
			xCoeffFct.add("interpIndex", getCalibIndex());
			xCoeffFct.add("CoeffIdx", i);
			xCoeffFct.add("XCoeff", xCoeffs[i]);
			AllDevices.getFrap().addToStatus(status, indexPerSubDeviceId, xCoeffFct);
		}
		for (int i = 0; i < yCoeffs.length; i++) {
			RoiFrapFunction yCoeffFct = new RoiFrapFunction("InterpolationYCoeff", 3);
			yCoeffFct.add("interpIndex", getCalibIndex());
			yCoeffFct.add("CoeffIdx", i);
			yCoeffFct.add("YCoeff", yCoeffs[i]);
			AllDevices.getFrap().addToStatus(status, indexPerSubDeviceId, yCoeffFct);
		}
		return status;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Objects.hashCode(p1);
		result = prime * result + Objects.hashCode(p2);
		result = prime * result + Arrays.hashCode(xCoeffs);
		result = prime * result + Arrays.hashCode(yCoeffs);
		// getType takes part so that the formula kind counts in the hash, as it does in equals.
		result = prime * result + Objects.hash(getType());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class match means calibrations of different subclasses are never equal.
		if (getClass() != obj.getClass())
			return false;
		FrapCalibrationGlobal other = (FrapCalibrationGlobal) obj;
		return Objects.equals(p1, other.p1) && Objects.equals(p2, other.p2) && getType() == other.getType()
				&& Arrays.equals(xCoeffs, other.xCoeffs) && Arrays.equals(yCoeffs, other.yCoeffs);
	}

}
