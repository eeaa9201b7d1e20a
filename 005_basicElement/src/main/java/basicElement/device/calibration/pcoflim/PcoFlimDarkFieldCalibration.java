/*
 * Holds dark-field coefficients per tap name. Each tap maps to an array of DarkfieldCoeff, one per
 * exposure, whose row 0 is the per-pixel mean and row 1 the per-pixel population standard
 * deviation. getCoeff returns the stored rows for a matching exposure or interpolates linearly
 * between neighbours. Only the ROI goes to JSON; the coefficient map is set separately, and
 * DarkfieldCoeffBuilder accumulates frames into one DarkfieldCoeff.
 */
package basicElement.device.calibration.pcoflim;

import basicElement.mda.postAcquisition.imageData.ImageData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleInt;

public class PcoFlimDarkFieldCalibration {

	/**
	 * Each array must be in ascending exposure order, since getCoeff scans it from the start.
	 */
	private Map<String, DarkfieldCoeff[]> darkfield = new HashMap<>();

	private RectangleInt roi;

	public PcoFlimDarkFieldCalibration(RectangleInt roi) {
		this.roi = roi;
	}

	public PcoFlimDarkFieldCalibration(JSONObject json) throws JSONException {
		// Only the ROI is read; the map stays empty until setCoeff is called.
		roi = new RectangleInt(json.getJSONObject("Roi"));
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Roi", roi.toJson());
		return json;
	}

	public void setCoeff(Map<String, DarkfieldCoeff[]> map) {
		darkfield.putAll(map);
	}

	public void setCoeff(String tapName, DarkfieldCoeff[] backgroundCoeff) {
		darkfield.put(tapName, backgroundCoeff);
	}

	public Map<String, DarkfieldCoeff[]> getDarkfield() {
		return darkfield;
	}

	/**
	 * Returns the same live map as getDarkfield, not a copy.
	 */
	public Map<String, DarkfieldCoeff[]> getCoeffMap() {
		return darkfield;
	}

	public double[][] getCoeff(String tapName, double exposure) {
		DarkfieldCoeff[] darkfieldImages = darkfield.get(tapName);
		double[][] res = null;
		DarkfieldCoeff lowerRef = null;
		if (darkfieldImages != null) {
			int i = 0;
			// Example with stored 25000, 200000 and 400000: exposure 100000 stops the scan at
			// 200000 with lowerRef 25000 and i = 2, so it interpolates between 25000 and 200000.
			// Within 0.01 of the first stored exposure, that array itself is returned. Below it,
			// the value is extrapolated from the first two. Above the last exposure, or for an
			// unknown tap, the result is null.
			while (lowerRef == null && i < darkfieldImages.length) {
				if (exposure <= darkfieldImages[i].exposure) {
					lowerRef = darkfieldImages[Math.max(0, i - 1)];
				}
				i++;
			}
			if (lowerRef != null) {
				if (Math.abs(lowerRef.exposure - exposure) < 0.01) {
					res = lowerRef.coeff;
				} else {
					DarkfieldCoeff upperRef = null;
					if (i > 1) {
						upperRef = darkfieldImages[i - 1];
					} else if (i < darkfieldImages.length) {
						upperRef = darkfieldImages[i];
					} else if (i > 0) {
						upperRef = lowerRef;
						lowerRef = darkfieldImages[i - 1];
					}
					if (lowerRef != null && upperRef != null) {
						res = new double[2][];
						res[0] = interpolate(exposure, lowerRef.exposure, upperRef.exposure, lowerRef.coeff[0], upperRef.coeff[0]);
						res[1] = interpolate(exposure, lowerRef.exposure, upperRef.exposure, lowerRef.coeff[1], upperRef.coeff[1]);
					}
				}
			}
		}

		return res;
	}

	private static double[] interpolate(double x, double xMin, double xMax, double[] y1, double[] y2) {
		double[] res = new double[y1.length];
		for (int n = 0; n < res.length; n++) {
			double v1 = y1[n];
			double v2 = y2[n];
			// Linear in x: 100000 between 25000 and 200000 gives weight 75000/175000 ≈ 0.43, so
			// values 10 and 17 yield 13.
			double value = v1 + ((x - xMin) / (xMax - xMin)) * (v2 - v1);
			res[n] = value;
		}
		return res;
	}

	public static class DarkfieldCoeff implements Serializable {
		private static final long serialVersionUID = 2793526745212422958L;
		private double[][] coeff;
		private double exposure;

		public DarkfieldCoeff(double[][] coeff, double exposure) {
			this.coeff = coeff;
			this.exposure = exposure;
		}
	}

	public static class DarkfieldCoeffBuilder {
		Executor executor;
		private StandardDeviation[] stdDevs;
		private Mean[] means;

		public DarkfieldCoeffBuilder(int width, int height) {
			means = new Mean[width * height];
			stdDevs = new StandardDeviation[width * height];
			for (int i = 0; i < width * height; i++) {
				means[i] = new Mean();
				// false disables bias correction, giving the population standard deviation.
				stdDevs[i] = new StandardDeviation(false);
			}
		}

		/**
		 * Pixel index is y × width + x, so the image must not be larger than the width × height
		 * given to the constructor.
		 */
		public void addImage(ImageData image) {
			int width = image.getWidth();
			int height = image.getHeight();
			for (int y = 0; y < height; y++) {
				int pixIdxMin = y * width;
				int pixIdxMax = pixIdxMin + width;
				for (int pixelIdx = pixIdxMin; pixelIdx < pixIdxMax; pixelIdx++) {
					double val = image.getDoubleValue(pixelIdx);
					StandardDeviation stdDev = stdDevs[pixelIdx];
					synchronized (stdDev) {
						stdDev.increment(val);
					}
					Mean mean = means[pixelIdx];
					synchronized (mean) {
						mean.increment(val);
					}
				}
			}
		}

		/**
		 * A pixel that received no images gives NaN in both rows; a pixel with one image gives a
		 * standard deviation of 0.
		 */
		public DarkfieldCoeff createDarkfieldCoeff(double exposure) {
			double[][] coeff = new double[2][means.length];
			for (int i = 0; i < means.length; i++) {
				coeff[0][i] = means[i].getResult();
				coeff[1][i] = stdDevs[i].getResult();
			}
			return new DarkfieldCoeff(coeff, exposure);
		}
	}

	public RectangleInt getRoi() {
		return roi;
	}
}
