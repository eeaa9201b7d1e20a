package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.imageData.DoubleImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoint;
import org.apache.commons.math3.fitting.WeightedObservedPoints;
import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;

import utils.RectangleInt;
import utils.Statistics;

public final class PcoFlimFunctions {
	/*Helper functions to process FLIM data.
	*/
	
	//Static class. constructor should be private
	private PcoFlimFunctions(){};
	
	//Index to retrieve data inside the result array of harmonic analysis
	private static final int INTENSITY_INDEX  = 0;
	private static final int MOD_INDEX        = 1;
	private static final int PHASE_INDEX      = 2;
	private static final int INDEX_MAX        = 3;
	
	//Calculated lifetimes
	private static final int MOD_LIFETIME     = 3;
	private static final int PHASE_LIFETIME   = 4;
	
	//Calibration coefficient index
	public static final int CALIBRATION_COEFF_IDX_MOD   = 0;
	public static final int CALIBRATION_COEFF_IDX_PHASE = 1;
	public static final int CALIBRATION_COEFF_IDX_MAX   = CALIBRATION_COEFF_IDX_PHASE + 1;
	
	//Calibration coefficient polynom order
	public static final int FIT_POLYNOM_ORDER_PHASE = 5;
	public static final int FIT_POLYNOM_ORDER_MOD   = 5;
	
	//Background coefficient index
	public static final int BACKGROUND_MEAN_INDEX     = 0;
	public static final int BACKGROUND_STD_DEV_INDEX  = 1;
	public static final int BACKGROUND_COEFF_INDEX_MAX = BACKGROUND_STD_DEV_INDEX+1;
	
	/******************************************************************************************
	 * Calculate a referenced image
	 * @param refImages: reference images (intensity, mod, phase)
	 * @param refRoi: the region of interest corresponding to the reference image
	 * @param sampleImages: the sample images
	 * @param sampleRoi: the region of interest corresponding to the sample image
	 * @param lifeTime : the reference lifetime
	 * @param frequency : repetition frequency
	 * @param ex: executor to work with multiple thread
	 * @return the image with the intensity, the normalized mod and the referenced phase
	 ******************************************************************************************/
	static ImageData[] flimReferencing(ImageData[] refImages,RectangleInt refRoi,ImageData[] sampleImages
			,RectangleInt sampleRoi,double lifeTime, double frequency, Executor ex) {
		//TODO check if ref settings are correct
		int width = sampleImages[0].getWidth();
		int height = sampleImages[0].getHeight();
		double[] sampleReferencedMod = new double[width*height];
		double[] sampleReferencedPhase = new double[width*height];		
		
		double omega = 2*Math.PI*frequency;
		
		// Reference modulation for a single-exponential lifetime tau is 1/sqrt(1+(omega·tau)²), so
		// the measured reference mod is divided by this norm. Example: omega·tau = 1 gives a norm
		// of sqrt(2), about 1.414, and a phase shift of atan(1) = pi/4.
		double norm = Math.sqrt(1+(omega*omega*lifeTime*lifeTime));
		double phaseShift = Math.atan(omega*lifeTime);
		
		
		
		// One countdown per row. The method blocks until every row task has run.
		CountDownLatch count = new CountDownLatch(height);
		//Process by row
		for(int y=0;y<height;y++) {
			int ySample = y;
			// Maps sample coordinates into the reference image through the offset between the two
			// ROIs. The sample ROI must lie within the reference ROI, or the reference lookup
			// leaves its bounds.
			int yRef = y-refRoi.getY()+sampleRoi.getY();
			ex.execute(() -> {
				try {
					for(int x=0;x<width;x++) {
						int xRef = x-refRoi.getX()+sampleRoi.getX();
						double sampleMod = sampleImages[MOD_INDEX].getDoubleValue(x,ySample);
						double samplePhase = sampleImages[PHASE_INDEX].getDoubleValue(x,ySample);

						double refMod = refImages[MOD_INDEX].getDoubleValue(xRef,yRef);
						double refPhase = refImages[PHASE_INDEX].getDoubleValue(xRef,yRef);
						
						int pixIdxSample = x+(ySample*width);
						
						// A reference mod of 0 gives an infinite or NaN referenced mod.
						sampleReferencedMod[pixIdxSample] = sampleMod/(norm*refMod);
						// Subtracting the measured reference phase removes the instrument phase.
						// Subtracting phaseShift then puts back the known phase of the reference
						// lifetime.
						sampleReferencedPhase[pixIdxSample] = (samplePhase-refPhase)-phaseShift;
					}
				}catch (Exception e) {
					e.printStackTrace();
				}finally {
					count.countDown();
				}
			});
		}
		try {
			count.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// The interrupt flag is restored, and the partly filled arrays are still returned.
			Thread.currentThread().interrupt();
		}
		return new ImageData[]{sampleImages[INTENSITY_INDEX],
				new DoubleImageData(width,height,sampleReferencedMod),new DoubleImageData(width,height,sampleReferencedPhase)};
	}
	
	/******************************************************************************************
	 * Get the mod and phase lifetime from the referenced images
	 * @param phasor: reference images (intensity, mod, phase)
	 * @param frequency : repetition frequency
	 * @param ex: executor to work with multiple thread
	 * @return the image with the intensity, the normalized mod and the referenced phase and the mod and phase lifetimes
	 ******************************************************************************************/
	static ImageData[] getFlimLifetime(ImageData[] phasor, double frequency, Executor ex) {
		int width = phasor[0].getWidth();
		int height = phasor[0].getHeight();
		double[] sampleLifetimeMod = new double[width*height];
		double[] sampleLifetimePhase = new double[width*height];		
		double omega = 2*Math.PI*frequency;
		
		CountDownLatch count = new CountDownLatch(height);
		//Process by row
		for(int y=0;y<height;y++) {
			int pixIdxMin = y*width;
			int pixIdxMax = pixIdxMin+width;
			ex.execute(() -> {
				for(int pixIdx=pixIdxMin;pixIdx<pixIdxMax;pixIdx++) {
					double mod = phasor[MOD_INDEX].getDoubleValue(pixIdx);
					double phase = phasor[PHASE_INDEX].getDoubleValue(pixIdx);
					// Modulation lifetime is sqrt(1/m² - 1)/omega. For example, m = 0.5 gives
					// sqrt(3)/omega, about 1.732/omega. If m > 1 the root argument is negative and
					// the result is NaN; if m = 0 it is infinite. Either way the later range check
					// sets the pixel to NaN.
					sampleLifetimeMod[pixIdx] = Math.sqrt((1.0/(mod*mod))-1.0)/omega;
					// Phase lifetime is -tan(phase)/omega. The minus sign means a negative
					// (lagging) phase gives a positive lifetime. A positive phase gives a negative
					// lifetime, which excludeInvalidLifetime sets to NaN.
					sampleLifetimePhase[pixIdx] = -Math.tan(phase)/omega;
				}
				count.countDown();
			});
		}
		try {
			count.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		DoubleImageData lifetimeModData = new DoubleImageData(width,height,sampleLifetimeMod);
		// Filtering is done here, after the latch, so that the whole lifetime array is complete
		// before any pixel is tested.
		excludeInvalidLifetime(lifetimeModData, frequency);
		DoubleImageData lifetimePhaseData = new DoubleImageData(width,height,sampleLifetimePhase);
		excludeInvalidLifetime(lifetimePhaseData, frequency);
		return new ImageData[] {	phasor[INTENSITY_INDEX], phasor[MOD_INDEX], phasor[PHASE_INDEX],	lifetimeModData,lifetimePhaseData};
	}
	
	/******************************************************************************************
	 * Perform the harmonic analysis on image stack
	 * @param images: intensity images returned by the PCO camera. Must be the same dimension
	 * @param ex: executor to work with multiple thread
	 * @return the image with the intensity, the mod and the phase
	 ******************************************************************************************/
	static ImageData[] harmonicAnalysis(Map<Double,ImageData> images, Executor ex) { 		
		//Use the first image to get dimension and bitdepth
		ImageData firstImage = images.values().iterator().next();
		int width = firstImage.getWidth();
		int height = firstImage.getHeight();
		int bitDepth = firstImage.getBitDepth();
		int pixelNb = width*height;
		
		double[] normInt = new double[pixelNb];
		double[] realPart = new double[pixelNb];
		double[] imaginaryPart = new double[pixelNb];
		double[] mean = new double[pixelNb];
		
		//First pass. Get the I, reduced Real and Imaginary part
		CountDownLatch countRealImag = new CountDownLatch(height*images.size());
		for(Map.Entry<Double, ImageData> entry : images.entrySet()) {
			// Map keys are phase steps in degrees, so they are converted with toRadians. The order
			// of the entries does not change the sums.
			final double phase = entry.getKey();
			final double cos = Math.cos(Math.toRadians(phase));
			final double sin = Math.sin(Math.toRadians(phase));
			final ImageData image = entry.getValue();
			
			for(int y=0;y<height;y++) {
				int pixIdxMin = y*width;
				int pixIdxMax = pixIdxMin+width;
				ex.execute(() -> {
					synchronized(realPart) {
					for(int pixIdx=pixIdxMin;pixIdx<pixIdxMax;pixIdx++) {
						double pixVal = image.getDoubleValue(pixIdx);
						realPart[pixIdx]+=cos*pixVal;
						// This is subtracted, so the imaginary part carries the sign convention
						// that atan2 uses for the phase below.
						imaginaryPart[pixIdx]-=sin*pixVal;
						// Each image adds value/N, so after all images this holds the average
						// intensity of the pixel.
						mean[pixIdx]+=pixVal/images.size();
					}
					}
					countRealImag.countDown();
				});
			}
		}
		try {
			countRealImag.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		
		CountDownLatch countModPhase = new CountDownLatch(height);		
		// This is the largest value for this bit depth. For example, 12 bits gives 4095, so
		// normInt lies in 0..1 for in-range input.
		final double pixelValMax = (1<<bitDepth)-1.0;
		double[] modPixels = new double[pixelNb];
		double[] phasePixels = new double[pixelNb];		
		for(int y=0;y<height;y++) {
			int pixIdxMin = y*width;
			int pixIdxMax = pixIdxMin+width;
			ex.execute(() -> {
				for(int pixIdx=pixIdxMin;pixIdx<pixIdxMax;pixIdx++) {
					// The scale 2/(mean·N) equals 2/(sum of intensities), so the result is the
					// first-harmonic modulation relative to the DC level. If all N phase steps of
					// a pixel have the same value, the cos/sin sums cancel and the mod is 0. If
					// the mean is 0, the result is NaN or infinite, and excludeInvalidPixels can
					// set it to NaN.
					double real = (2.0/(mean[pixIdx]*images.size()))*realPart[pixIdx];
					double im = (2.0/(mean[pixIdx]*images.size()))*imaginaryPart[pixIdx];
					modPixels[pixIdx] = Math.sqrt(real*real +(im*im));
					phasePixels[pixIdx] = Math.atan2(im, real);
					normInt[pixIdx] = mean[pixIdx]/pixelValMax;
				}
				countModPhase.countDown();
			});
		}
		try {
			countModPhase.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		
		ImageData[] res = new ImageData[INDEX_MAX];
		res[INTENSITY_INDEX] = new DoubleImageData(width,height,normInt);
		res[MOD_INDEX] = new DoubleImageData(width,height,modPixels);
		res[PHASE_INDEX] = new DoubleImageData(width,height,phasePixels);
		
		return res;
	}
	
	/******************************************************************************************
	 * Apply the background values on each image if a mask is provided. Set the values as zero
	 * if the condition is false. It will also calculate the average image out of multiple images
	 * @param images: the list of images to process
	 * @param mask : the mask indicating the pixels to modify
	 * @param ex: the executor for multithreading
	 * @return an ImageData after the process
	 ******************************************************************************************/
	static ImageData applyBackgroundAndAverage(List<ImageData> images,boolean[] mask, Executor ex) {
		ImageData res = images.get(0).createCompatibleImageData();
		int pixelNb = res.getWidth()*res.getHeight();
		for(int pixelIdx=0;pixelIdx<pixelNb;pixelIdx++) {
			// A null mask averages every pixel. Masked-out pixels keep the initial value of the
			// compatible image.
			if(mask==null || mask[pixelIdx]) {
				double sum = 0;
				for(ImageData image : images) {
					sum+=image.getDoubleValue(pixelIdx);
				}
				res.setDoubleValue(pixelIdx, sum/(double)images.size());
			}
		}
		return res;
	}
	
	/******************************************************************************************
	 * Get a calibration polynom for a pixel by doing the bracketing calibration
	 * @param bracketingImages: the bracketing images
	 * @param calibImage: the calibration image(intensity, Mod, Phase) that fits this ROI
	 * @param ex: the executor for multithreading
	 * @return an array of the format [pixIdx][0 for mod and 1 for phase][polynom coefficient]
	 ******************************************************************************************/
	public static double[][][] doBracketingCalibration(List<ImageData[]> bracketingImages,ImageData[] calibImage, Executor ex){
		int width = bracketingImages.get(0)[0].getWidth();
		int height = bracketingImages.get(0)[0].getHeight();
		int pixelNb = width*height;
		final double[][][] calibrationCoeff = new double[pixelNb][CALIBRATION_COEFF_IDX_MAX][];
		
		/***Get the mod and phase offset for each pixel*****/
		CountDownLatch count = new CountDownLatch(height);
		for(int y=0;y<height;y++) {
			// Fitters are made once per row and shared by all pixels of that row task. Each pixel
			// still builds its own point lists.
			final PolynomialCurveFitter modFitter = PolynomialCurveFitter.create(FIT_POLYNOM_ORDER_MOD);
			final PolynomialCurveFitter phaseFitter = PolynomialCurveFitter.create(FIT_POLYNOM_ORDER_PHASE);

			int pixIdxMin = y*width;
			int pixIdxMax = pixIdxMin+width;
			ex.execute(() -> {
				for(int pixIdx=pixIdxMin;pixIdx<pixIdxMax;pixIdx++) {
					try {
						//TODO find a better way. One fitter per pixel
						
						WeightedObservedPoints pointsMod = new WeightedObservedPoints();
						WeightedObservedPoints pointsPhase = new WeightedObservedPoints();
						for(ImageData[] bracketingImg : bracketingImages) {
							// The bracketing mod is taken as a ratio to the calibration mod, and
							// the phase as a difference. This matches how
							// applyBracketingCalibration divides mod and subtracts phase.
							double modVal  = bracketingImg[MOD_INDEX].getDoubleValue(pixIdx)/calibImage[MOD_INDEX].getDoubleValue(pixIdx);
							double phaseVal = bracketingImg[PHASE_INDEX].getDoubleValue(pixIdx)-calibImage[PHASE_INDEX].getDoubleValue(pixIdx);
							double intensityVal = bracketingImg[INTENSITY_INDEX].getDoubleValue(pixIdx);
							// Non-finite points, for example from a calibration mod of 0, are left
							// out of the fit.
							if(Double.isFinite(modVal))
								pointsMod.add(intensityVal, modVal);
							if(Double.isFinite(phaseVal)) {
								// Wraps the phase difference into [-pi, pi] so that points on
								// either side of the branch cut do not spread the fit. Example: 4
								// rad becomes 4 - 2pi, about -2.283 rad.
								while(phaseVal>Math.PI) {
									phaseVal-=2*Math.PI;
								}
								while(phaseVal<-Math.PI) {
									phaseVal+=2*Math.PI;
								}
								pointsPhase.add(intensityVal, phaseVal);
								
							}
						}
						List<WeightedObservedPoint> pointsModList = pointsMod.toList();
						// With no finite point, the result is an empty coefficient array rather
						// than null, so index access stays valid later on.
						if(pointsModList.isEmpty()) {	
							calibrationCoeff[pixIdx][CALIBRATION_COEFF_IDX_MOD] = new double[0];

						}else {
							// Coefficients are in increasing power order, which is the order fit()
							// reads them in.
							calibrationCoeff[pixIdx][CALIBRATION_COEFF_IDX_MOD]  = modFitter.fit(pointsModList);
						}
						List<WeightedObservedPoint> pointsPhaseList = pointsPhase.toList();
						if(pointsPhaseList.isEmpty()) {
							calibrationCoeff[pixIdx][CALIBRATION_COEFF_IDX_PHASE] = new double[0];
						}else {
							calibrationCoeff[pixIdx][CALIBRATION_COEFF_IDX_PHASE]  = phaseFitter.fit(pointsPhaseList);
						}
					}catch(Exception e) {
						e.printStackTrace();
						for(int c=0;c<CALIBRATION_COEFF_IDX_MAX;c++)
							if(calibrationCoeff[pixIdx][c]==null) calibrationCoeff[pixIdx][c] = new double[0];
					}
				}
				count.countDown();
			});
		}
		try {
			count.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		
		return calibrationCoeff;
	}
	
	/******************************************************************************************
	 * Apply the bracketing calibration on an image
	 * @param calibrationCoeff: the calibration coefficient array with format [pixIdx][0]=mod
	 * coefficients, [pixIdx][1]=phase coefficients
	 * @param calibRoi: the reference roi of the bracketing images
	 * @param images: the images to calibrate
	 * @param roi: the roi that fits the images dimension
	 * @param ex: the executor for multithreading
	 ******************************************************************************************/
	static void applyBracketingCalibration(double[][][] calibrationCoeff, RectangleInt calibRoi,ImageData[] images, RectangleInt roi, Executor ex) {
		int width = images[0].getWidth();
		int height = images[0].getHeight();
		final ImageData intImg = images[INTENSITY_INDEX];
		final ImageData modImg = images[MOD_INDEX];
		final ImageData phaseImg = images[PHASE_INDEX];
		
		CountDownLatch count = new CountDownLatch(height);
		for(int y=0;y<height;y++) {
			int ySample = y;
			int yCalib = y-calibRoi.getY()+roi.getY();
			ex.execute(() -> {
				try {
				for(int xSample=0;xSample<width;xSample++) {
					int xCalib = xSample-calibRoi.getX()+roi.getX();
					// The calibration array is indexed in calibration-ROI coordinates, with
					// calibRoi width as the row stride. The image ROI must lie inside calibRoi.
					int pixIdxCalib = xCalib+(yCalib*calibRoi.getWidth());
					double[] modCoeff = calibrationCoeff[pixIdxCalib][CALIBRATION_COEFF_IDX_MOD];
					double[] phaseCoeff = calibrationCoeff[pixIdxCalib][CALIBRATION_COEFF_IDX_PHASE];
					// The correction polynomial is evaluated at the pixel's own intensity, because
					// the bracketing fit used intensity as x.
					double modCorrection = fit(modCoeff, intImg.getDoubleValue(xSample, ySample));
					double phaseCorrection = fit(phaseCoeff, intImg.getDoubleValue(xSample, ySample));
					
					// Mod and phase images are changed in place. Each row task writes only its own
					// row.
					modImg.setDoubleValue(xSample, ySample, modImg.getDoubleValue(xSample, ySample)/modCorrection);
					phaseImg.setDoubleValue(xSample, ySample, phaseImg.getDoubleValue(xSample, ySample)-phaseCorrection);
				}
				} finally {
					count.countDown();
				}
			});
		}
		try {
			count.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
	
	/******************************************************************************************
	 * Set invalid pixels to NaN
	 * @param phasor: the image array with format [0]=intensity, [1]=mod, [2]=phase
	 ******************************************************************************************/
	static void excludeInvalidPixels(ImageData[] phasor) {
		//Consider all pixels with Mod higher than 3 or negative to be invalid
		ImageData modPixel = phasor[MOD_INDEX];
		for(int n=0;n<modPixel.getWidth()*modPixel.getHeight();n++) {
			// Mod values above 3 or below 0 are set to NaN. NaN mod values are left unchanged.
			if(modPixel.getDoubleValue(n)>3 || modPixel.getDoubleValue(n)<0) {
				modPixel.setDoubleValue(n, Double.NaN);
			}
		}
	}
	
	/******************************************************************************************
	 * Set invalid lifetime pixels to NaN
	 * @param phasor: the image array with format [0]=intensity, [1]=mod, [2]=phase, [3]=modlifetime
	 * [4]=phaselifetime
	 ******************************************************************************************/
	public static void excludeInvalidLifetime(ImageData[] phasor, double frequency) {
		//Consider all pixels with lifetime higher than 100/(2*pi*frequency) to be invalid
		//Lifetimes cannot be negative
		ImageData modPixel = phasor[MOD_LIFETIME];
		ImageData phasePixel = phasor[PHASE_LIFETIME];
		
		final double lifetimeMin = 0.0;
		// The upper bound is 100/omega. For example, at 1 MHz, omega is about 6.283e6 rad/s, so
		// the bound is about 1.59e-5 in the time unit of 1/frequency. NaN inputs fail both
		// comparisons, so they stay NaN.
		final double lifetimeMax = 100.0/(2.0*Math.PI*frequency);
		
		for(int n=0;n<modPixel.getWidth()*modPixel.getHeight();n++) {
			double modVal   = modPixel.getDoubleValue(n);
			if(modVal<lifetimeMin || modVal>lifetimeMax) {
				modPixel.setDoubleValue(n, Double.NaN);
			}
			double phaseVal = phasePixel.getDoubleValue(n);
			if(phaseVal<lifetimeMin || phaseVal>lifetimeMax) {
				phasePixel.setDoubleValue(n, Double.NaN);
			}
		}
	}
	
	/******************************************************************************************
	 * Set invalid lifetime pixels to NaN
	 * @param phasor: the mod or phase lifetime data
	 * @param frequency: the frequency used for the acquisition, it is used to determine the
	 * maximum lifetime acceptable for the mod and phase
	 ******************************************************************************************/
	public static void excludeInvalidLifetime(ImageData phasor, double frequency) {
		//Consider all pixels with lifetime higher than 100/(2*pi*frequency) to be invalid
		//Lifetimes cannot be negative
		
		final double lifetimeMin = 0.0;
		final double lifetimeMax = 100.0/(2.0*Math.PI*frequency);
		
		for(int n=0;n<phasor.getWidth()*phasor.getHeight();n++) {
			double modVal   = phasor.getDoubleValue(n);
			if(modVal<lifetimeMin || modVal>lifetimeMax) {
				phasor.setDoubleValue(n, Double.NaN);
			}
		}
	}
	
	/******************************************************************************************
	 * Get the y value after a polynom fit
	 * @param coeffs: the coefficients of the polynom
	 * @param x: the x parameter
	 * @return the y value
	 ******************************************************************************************/
	private static double fit(double[] coeffs, double x) {
		double y = Double.MIN_VALUE;
		// Horner evaluation from the highest coefficient down. With coefficients [a0, a1, a2], it
		// evaluates to a0 + x·(a1 + x·a2) plus the starting term. An empty array returns the
		// starting value.
		for (int i = coeffs.length - 1; i >= 0; i--) {
            y = y * x + coeffs[i];
        }
		return y;
	}
	
	/******************************************************************************************
	 * Apply a median filter on the image
	 * @param src: the source image
	 * @param radius: the radius used for computing the median
	 * @param ex: the executor for multithreading
	 ******************************************************************************************/
	static ImageData applyMedianFilter(ImageData src,int radius,Executor ex) {
		ImageData newData = src.createCompatibleImageData();
		
		CountDownLatch count = new CountDownLatch(newData.getFullHeight());
		for(int y=0;y<newData.getFullHeight();y++) { 
			int curY = y;
			ex.execute(() -> {
				// The window is clipped at the image edges, so border pixels use fewer samples. A
				// radius of 1 gives 9 values inside the image and 4 in a corner.
				int yMinMat = Math.max(curY-radius,0);
				int yMaxMat = Math.min(curY+radius,newData.getHeight()-1);
				
				for(int x=0;x<newData.getFullWidth();x++) {
					//Get the pixels to process
					int xMinMat = Math.max(x-radius,0);
					int xMaxMat = Math.min(x+radius,newData.getWidth()-1);
					double[] pixelsToProc = new double[(xMaxMat-xMinMat+1)*(yMaxMat-yMinMat+1)];
					int matIdx = 0;
					for(int yMat=yMinMat;yMat<=yMaxMat;yMat++) {
						for(int xMat=xMinMat;xMat<=xMaxMat;xMat++) {
							pixelsToProc[matIdx] = src.getDoubleValue(xMat, yMat);
							matIdx++;
						}
					}
					
					//Sort array
					Arrays.sort(pixelsToProc);
					int middleIdx = pixelsToProc.length/2;
					
					// An odd count takes the middle value, for example index 4 of 9. An even count
					// takes the mean of the two middle values, for example indices 1 and 2 of 4.
					double newPixel = (pixelsToProc.length%2==1)?
							pixelsToProc[middleIdx]:
							(pixelsToProc[middleIdx-1]+pixelsToProc[middleIdx])/2.0;
					newData.setDoubleValue(x, curY, newPixel);
				}
				count.countDown();
			});
		}
		try {
			count.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		
		return newData;
	}
	
	/******************************************************************************************
	 * Get the coefficient for background calibration. The result is an array of double. Each
	 * pixel is described by two double, first for the average value and second for the standard
	 * deviation
	 * @param images: the source images used for calculation
	 * @param ex: the executor for multithreading
	 * @return for each pixel mean/std deviatoin
	 ******************************************************************************************/
	static double[][] getBackgroundCoeff(List<ImageData> images,Executor ex){
		int width = images.get(0).getWidth();
		int height = images.get(0).getHeight();
		double[][] res = new double[BACKGROUND_COEFF_INDEX_MAX][width*height];
		
		CountDownLatch count = new CountDownLatch(height);
		for(int y=0;y<height;y++) {
			int pixIdxMin = y*width;
			int pixIdxMax = pixIdxMin+width;
			ex.execute(() -> {
				for(int pixelIdx=pixIdxMin;pixelIdx<pixIdxMax;pixelIdx++) {
					// false selects the population standard deviation, dividing by N, not N-1. A
					// single image gives a deviation of 0.
					StandardDeviation stdDev = new StandardDeviation(false);
					Mean mean = new Mean();
					for(ImageData image : images) {
						final double val = image.getDoubleValue(pixelIdx);
						stdDev.increment(val);
						mean.increment(val);
					}
					res[BACKGROUND_MEAN_INDEX][pixelIdx] = mean.getResult();
					res[BACKGROUND_STD_DEV_INDEX][pixelIdx] = stdDev.getResult();
				}
				count.countDown();
			});
		}
		try {
			count.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		
		return res;
	}
	
	/******************************************************************************************
	 * Get the background filter
	 * @param images: the images to filter
	 * @param sampleRoi: the roi of the sample/images
	 * @param backgroundCalib: the background calibration
	 * @param calibRoi: the roi of the calibration image
	 * @param ex: the executor for multithreading
	 * @return the positive mask of background
	 ******************************************************************************************/
	static boolean[] getBackgroundFilterMask(List<ImageData> images,RectangleInt sampleRoi,double[][] backgroundCalib,RectangleInt calibRoi,Executor ex){
		int width = images.get(0).getWidth();
		int height = images.get(0).getHeight();
		boolean[] mask = new boolean[width*height];
		// With no background calibration, every pixel passes the mask.
		if(backgroundCalib==null) {
			for(int i=0;i<mask.length;i++)
				mask[i]=true;
		}else {
			CountDownLatch count = new CountDownLatch(height);
			for(int y=0;y<height;y++) {
				int ySample = y;
				int yCalib = y-calibRoi.getY()+sampleRoi.getY();
				ex.execute(() -> {
					for(int xSample=0;xSample<width;xSample++) {
						int xCalib = xSample-calibRoi.getX()+sampleRoi.getX();
						// The calibration arrays are indexed in calibration-ROI coordinates, and
						// the sample arrays in sample coordinates.
						int pixelIdxCalib = xCalib + (yCalib*calibRoi.getWidth());
						int pixelIdxSample = xSample + (ySample*width);

						boolean validPixel = true;
						
						double[] pixelToProcess = new double[images.size()];
						int pixelToProcessIdx = 0;

						double averageBckg = backgroundCalib[BACKGROUND_MEAN_INDEX][pixelIdxCalib];
						double stdDevBckg = backgroundCalib[BACKGROUND_STD_DEV_INDEX][pixelIdxCalib];
						
						for(ImageData image : images) {
							final double val = image.getDoubleValue(pixelIdxSample);
							pixelToProcess[pixelToProcessIdx] = val;
							// A pixel is kept only if every image is at least the background mean
							// plus twice its deviation. Example: with mean 100 and deviation 5,
							// every frame must be 110 or more.
							if(val<averageBckg+(2*stdDevBckg)) {
								validPixel = false;
							}
							pixelToProcessIdx++;
						}
						
						double stdDev = Statistics.getStandardDeviation(pixelToProcess);
						// The pixel must also vary over the images more than 1.1 times the
						// background deviation, so a steady bright offset is rejected.
						if(stdDev<1.1*stdDevBckg) {
							validPixel = false;
						}
						mask[pixelIdxSample]=validPixel;
					}
					count.countDown();
				});
			}
			try {
				count.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
		}
		return mask;
	}
	
	
	/******************************************************************************************
	 * Set to zero the pixels below the background mean
	 * @param images: the images to filter
	 * @param backgroundCalib: the background calibration mean/std
	 * @param ex: the executor for multithreading
	 ******************************************************************************************/
	static void applyMeanOnlyBackgroundCoeff(List<ImageData> images,double[][] backgroundCalib,Executor ex) {
		int width = images.get(0).getWidth();
		int height = images.get(0).getHeight();
			for(int pixelIdx=0;pixelIdx<width*height;pixelIdx++) {

				double[] pixelToProcess = new double[images.size()];
				int pixelToProcessIdx = 0;
				// Row 0 is BACKGROUND_MEAN_INDEX, as produced by getBackgroundCoeff.
				double averageBckg = backgroundCalib[BACKGROUND_MEAN_INDEX][pixelIdx];
				
				for(ImageData image : images) {
					final double val = image.getDoubleValue(pixelIdx);
					pixelToProcess[pixelToProcessIdx] = val;
					// Values below the per-pixel background mean are set to 0 in place in each
					// input image. Values equal to the mean or above it are unchanged.
					if(val<averageBckg) {
						image.setDoubleValue(pixelIdx, 0.0);
					}
					pixelToProcessIdx++;
				}
			}
	}
	
}
