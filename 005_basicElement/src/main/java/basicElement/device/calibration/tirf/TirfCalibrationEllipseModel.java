/*
 * Fits a general conic A·x² + B·xy + C·y² + D·x + E·y + F = 0 to calibration points by
 * Levenberg–Marquardt least squares, then turns that conic into a centre plus cosine and sine
 * terms so getPoint can return a point for an angle and ratio. Subclasses decide which
 * coefficients exist and where each sits in the parameter vector through the getCoeffIndex
 * methods. All reads and writes of coefficients go through the getCoeff and setCoeff helpers.
 * Until computeModel succeeds, the parametric fields stay 0 and getPoint returns the origin.
 */
package basicElement.device.calibration.tirf;

import com.galrolia.utils.math.PointDouble;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;

public abstract class TirfCalibrationEllipseModel implements TirfCalibrationModel{
	
	/**
	 * Index meaning a subclass has no slot for that coefficient: reading it gives 0 and writing it
	 * does nothing.
	 */
	protected final static int NO_COEFF = -1;
	
	/**
	 * Parametric ellipse used by getPoint: point = (xConst, yConst) + ratio·(xCos,
	 * yCos)·cos(theta) + ratio·(xSin, ySin)·sin(theta); only computeModel writes these fields.
	 */
	private double xConst;
	private double yConst;
	private double xCos;
	private double yCos;
	private double xSin;
	private double ySin;
	
	@Override
	public void computeModel(Collection<PointDouble> points) {
		double[] coeffs = computeEllipseParametricCoeff(points);
		double coeffA = getCoeffA(coeffs);
		double coeffB = getCoeffB(coeffs);
		double coeffC = getCoeffC(coeffs);
		double coeffD = getCoeffD(coeffs);
		double coeffE = getCoeffE(coeffs);
		double coeffF = getCoeffF(coeffs);
		
		// Both determinants use the conic matrix scaled by 2, so B, D and E appear without
		// halving.
		double det3 = -0.5*determinant3x3(new double[][] {
			new double[] {2*coeffA, 	coeffB, 	coeffD},
			new double[] {coeffB, 		2*coeffC, 	coeffE},
			new double[] {coeffD, 		coeffE, 	2*coeffF}
		});
		double det2 = -determinant2x2(new double[][] {
			new double[] {	2*coeffA, 	coeffB},
			new double[] {	coeffB, 	2*coeffC}
		});
		// When C or det2 is zero the formulas would divide by zero, so the previous fit is kept;
		// with one point or fewer every coefficient is 0 and this branch is skipped.
		if(coeffC != 0 && det2 != 0) {
			this.xConst = (2*coeffC*coeffD - coeffB*coeffE) / det2;
			this.yConst = (2*coeffA*coeffE - coeffB*coeffD) / det2;
			this.xCos = -2*Math.sqrt(coeffC*det3)/det2;
			this.yCos = (coeffB/det2)*Math.sqrt(det3/coeffC);
			// x here depends only on cos(theta); the tilt from B reaches the curve through yCos.
			this.xSin = 0;
			this.ySin = Math.sqrt(-det3/(coeffC*det2));
		}
	}

	@Override
	public PointDouble getPoint(double theta, double ratio) {
		// Ratio 0 gives the centre and 1 the fitted curve; e.g. centre (2,3), xCos 1, ySin 1, yCos
		// 0, theta π/2, ratio 0.5 gives (2, 3.5).
		double x = xConst + ratio*xCos*Math.cos(theta) + ratio*xSin*Math.sin(theta);
		double y = yConst + ratio*yCos*Math.cos(theta) + ratio*ySin*Math.sin(theta);
		return new PointDouble(x, y);
	}
	
	/**
	 * Conic value at (x, y), which is zero on the curve; with an all-zero target it is each
	 * point's residual.
	 */
	private double applyCoeff(double x, double y, double[] coeffs) {
		double coeffA = getCoeffA(coeffs);
		double coeffB = getCoeffB(coeffs);
		double coeffC = getCoeffC(coeffs);
		double coeffD = getCoeffD(coeffs);
		double coeffE = getCoeffE(coeffs);
		double coeffF = getCoeffF(coeffs);
		return coeffA*x*x + coeffB*x*y + coeffC*y*y + coeffD*x +coeffE*y + coeffF;
	}
	
	private static double determinant2x2(double[][] m) {
		return m[0][0]*m[1][1] - m[1][0]*m[0][1];
	}
	
	private static double determinant3x3(double[][] m) {
		double x = m[0][0]*(m[1][1]*m[2][2] - m[2][1]*m[1][2]);
		double y = -m[0][1]*(m[0][1]*m[2][2] - m[2][0]*m[1][2]);
		double z = m[0][2]*(m[1][0]*m[2][1] - m[1][1]*m[2][0]);
		return x+y+z;
	}
	
	private double[] computeEllipseParametricCoeff(Collection<PointDouble> points) {
		if(points.size()<=1) //special cases 
			return new double[] {0,0,0,0,0,0};
		
		LeastSquaresBuilder lsb = new LeastSquaresBuilder();
		lsb.model(new MultivariateVectorFunction() {
			@Override
			public double[] value(double[] coeffs) throws IllegalArgumentException {
				double[] values = new double[points.size()];
				int pointIdx = 0;
				for(PointDouble point : points) {
					values[pointIdx] = applyCoeff(point.x, point.y, coeffs);
					pointIdx++;
				}
				return values;
			}
		}, new MultivariateMatrixFunction() {
			@Override
			public double[][] value(double[] params) throws IllegalArgumentException {
				// The partial derivatives of applyCoeff with respect to A..F are x², xy, y², x, y
				// and 1; setCoeffs puts each one in the subclass's slot.
				double[][] jacobian = new double[points.size()][getParameterNumber()];
				int pointIdx = 0;
				for(PointDouble p : points) {
					double x = p.x;
					double y = p.y;
					setCoeffs(jacobian[pointIdx], x*x, x*y, y*y, x, y, 1);
					pointIdx++;
				}
				return jacobian;
			}
		});
		// All targets are zero, so the optimiser minimises the sum of squared conic values over
		// the points.
		double[] target = new double[points.size()];
		lsb.target(target);
		double[] initParams = getInitParams(points);
		lsb.start(initParams);
		// The optimiser throws once these limits are exceeded; nothing here catches it, so it
		// propagates out of computeModel.
		lsb.maxEvaluations(100);
		lsb.maxIterations(1000);
		LeastSquaresProblem lsp = lsb.build();
		LevenbergMarquardtOptimizer lmo = new LevenbergMarquardtOptimizer();
		LeastSquaresOptimizer.Optimum opt = lmo.optimize(lsp);
		return opt.getPoint().toArray();
	}
	
	/**
	 * Starting guess from the points' mean centre and mean distance to it; e.g. (1,0), (0,1),
	 * (-1,0), (0,-1) give centre (0,0) and r 1, so A = C = 1 and B = D = E = F = 0. If every point
	 * coincides, r is 0 and all parameters start at 0.
	 */
	private double[] getInitParams(Collection<PointDouble> points) {
		double[] initParams = new double[getParameterNumber()];
		double xCenter = 0;
		double yCenter = 0;
		for(PointDouble p : points) {
			double x = p.x;
			double y = p.y;
			xCenter += x/points.size();
			yCenter += y/points.size();
		}
		double r = 0;
		for(PointDouble p : points) {
			double x = p.x;
			double y = p.y;
			r += Math.sqrt((x-xCenter)*(x-xCenter)+(y-yCenter)*(y-yCenter))/points.size();
		}
		if(r>0) {
			setCoeffA(initParams, 1/(r*r));
			setCoeffB(initParams, 0);
			setCoeffC(initParams, 1/(r*r));
			setCoeffD(initParams, -2*xCenter/(r*r));
			setCoeffE(initParams, -2*yCenter/(r*r));
			setCoeffF(initParams, (xCenter*xCenter+yCenter*yCenter)/(r*r));
		}
		return initParams;
	}
	
	protected abstract int getParameterNumber();
	
	protected abstract int getCoeffIndexA();
	
	protected abstract int getCoeffIndexB();
	
	protected abstract int getCoeffIndexC();
	
	protected abstract int getCoeffIndexD();
	
	protected abstract int getCoeffIndexE();
	
	protected abstract int getCoeffIndexF();
	
	/**
	 * Returns 0 for NO_COEFF, so the conic formulas work unchanged when a subclass leaves a
	 * coefficient out.
	 */
	private static double getCoeff(double[] coeffs, int index) {
		if(index!=NO_COEFF)
			return coeffs[index];
		else
			return 0;
	}
	
	private static void setCoeff(double[] coeffs, int index, double value) {
		if(index!=NO_COEFF)
			coeffs[index] = value;
	}

	protected double getCoeffA(double[] coeffs) {
		return getCoeff(coeffs, getCoeffIndexA());
	}

	protected double getCoeffB(double[] coeffs) {
		return getCoeff(coeffs, getCoeffIndexB());
	}

	protected double getCoeffC(double[] coeffs) {
		return getCoeff(coeffs, getCoeffIndexC());
	}

	protected double getCoeffD(double[] coeffs) {
		return getCoeff(coeffs, getCoeffIndexD());
	}

	protected double getCoeffE(double[] coeffs) {
		return getCoeff(coeffs, getCoeffIndexE());
	}

	protected double getCoeffF(double[] coeffs) {
		return getCoeff(coeffs, getCoeffIndexF());
	}

	protected void setCoeffs(double[] coeffs, double coeffA, double coeffB, 
			double coeffC, double coeffD, double coeffE, double coeffF) {
		// Zeroing first lets each setter add to the slot's current value, so coefficients that map
		// to the same index add up instead of overwriting each other, and slots that no
		// coefficient maps to stay 0.
		Arrays.fill(coeffs, 0);
		setCoeffA(coeffs, coeffA + getCoeffA(coeffs));
		setCoeffB(coeffs, coeffB + getCoeffB(coeffs));
		setCoeffC(coeffs, coeffC + getCoeffC(coeffs));
		setCoeffD(coeffs, coeffD + getCoeffD(coeffs));
		setCoeffE(coeffs, coeffE + getCoeffE(coeffs));
		setCoeffF(coeffs, coeffF + getCoeffF(coeffs));
	}

	protected void setCoeffA(double[] coeffs, double value) {
		setCoeff(coeffs, getCoeffIndexA(), value);
	}

	protected void setCoeffB(double[] coeffs, double value) {
		setCoeff(coeffs, getCoeffIndexB(), value);
	}

	protected void setCoeffC(double[] coeffs, double value) {
		setCoeff(coeffs, getCoeffIndexC(), value);
	}

	protected void setCoeffD(double[] coeffs, double value) {
		setCoeff(coeffs, getCoeffIndexD(), value);
	}

	protected void setCoeffE(double[] coeffs, double value) {
		setCoeff(coeffs, getCoeffIndexE(), value);
	}

	protected void setCoeffF(double[] coeffs, double value) {
		setCoeff(coeffs, getCoeffIndexF(), value);
	}
	
}
