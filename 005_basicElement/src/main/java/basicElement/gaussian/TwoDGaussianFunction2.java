/*
 * Builds a six-parameter 2D Gaussian surface model and its Jacobian as Apache Commons Math
 * function objects, for fitting against a row-major grid of data_size samples laid out data_width
 * per row. Both retMVF and retMMF read the parameter vector in the order amplitude, x0, y0, sx,
 * sy, offset. Both map sample index i to x = i % data_width and y = i / data_width.
 */
package basicElement.gaussian;

import org.apache.commons.math3.analysis.MultivariateMatrixFunction;
import org.apache.commons.math3.analysis.MultivariateVectorFunction;

public class TwoDGaussianFunction2 {

	/**
	 * Row length used to turn a flat sample index into (x, y); for width 4, index 6 is x = 2, y =
	 * 1.
	 */
	int data_width;
	/**
	 * Number of samples, which sets the length of the model output and the row count of the
	 * Jacobian.
	 */
	int data_size;

	public TwoDGaussianFunction2(int data_width, int data_size) {
		this.data_width = data_width;
		this.data_size = data_size;
	}
	
	//the function y = A \cdot \exp(-(x-x_0)^2/(2s_x^2) - (y-y_0)^2/(2s_y^2)) + offset
	public MultivariateVectorFunction retMVF() {
		

		return 
			new MultivariateVectorFunction() {
				public double[] value(double[] v) throws IllegalArgumentException {
					double[] values = new double[data_size];
					
					double a = v[0];
					double x0 = v[1];
					double y0 = v[2];
					double sx = v[3];
					double sy = v[4];
					double offset = v[5];
					for (int i = 0; i < values.length; i++) {
						int x = i % data_width;
						int y = i / data_width;
						
						//A = v[0]
						//x0 = v[1]
						//y0 = v[2]
						//sx = v[3]
						//sy = v[4]
						//offset = v[5]
						values[i] = a * Math.exp((-(x - x0) * (x - x0))/(2 * sx * sx) - (((y- y0) * (y- y0))/(2 * sy * sy)))+ offset;
					}
					return values;
				}
			};
	}

	public MultivariateMatrixFunction retMMF() {

		return
			new MultivariateMatrixFunction() {
				public double[][] value(double[] point) throws IllegalArgumentException {
					return jacobian(point);
				}

				private double[][] jacobian(double[] v) {
					double[][] jacobian = new double[data_size][6];
					double a = v[0];
					double x0 = v[1];
					double y0 = v[2];
					double sx = v[3];
					double sy = v[4];

					for (int i = 0; i < jacobian.length; i++) {
						int x = i % data_width;
						int y = i / data_width;
						
						
						// Column 0 is the derivative with respect to the amplitude, which is the
						// bare exponential; the offset column 5 is the constant 1.
						jacobian[i][0] = Math.exp((-(x - x0) * (x - x0))/(2 * sx * sx) - (((y- y0) * (y- y0))/(2 * sy * sy)));
						
						// partial derivatives reuse the exponential term stored in jacobian[i][0]
						jacobian[i][1] = (a * (x - x0) /(sx * sx)) * jacobian[i][0]; 
						jacobian[i][2] = (a * (y - y0) /(sy * sy)) * jacobian[i][0]; 
						jacobian[i][3] = (a * ((x - x0) * (x - x0)) /(sx * sx * sx)) * jacobian[i][0]; 
						jacobian[i][4] = (a * ((y - y0) * (y - y0)) /(sy * sy * sy)) * jacobian[i][0]; 
						jacobian[i][5] = 1; 
					}
					return jacobian;
				}
			};
	}
}
