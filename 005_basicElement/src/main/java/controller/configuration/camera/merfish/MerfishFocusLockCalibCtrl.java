/*
 * Calibrates a focus lock by stepping a focus device through planes around a chosen Z, grabbing
 * one focus-lock camera image per plane and fitting a 2D Gaussian to each image to find the spot
 * centre. The detected points are plotted as Z against the spot's X pixel. runScan does the
 * acquisition on a worker thread, builds a per-pixel standard deviation image over the stack and
 * stores the spot X of the centre plane in bestPoint, which getCurrentCalibration then returns.
 * processPointDetection() can later redo detection on the stored images using the view's ROIs as a
 * mask, so it needs a finished scan. View updates from worker threads go through
 * Utilities.runSafe.
 */
package controller.configuration.camera.merfish;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.merfish.MerfishCalibration;
import basicElement.device.calibration.merfish.MerfishFocusLockCalibrationManager;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.gaussian.TwoDGaussProblem;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ByteImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.NoData;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.json.JSONException;

import utils.Utilities;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.merfish.MerfishFocusLockCalibView;

/**
 * Calibration controller whose result is the spot X found at the scan's centre plane.
 */
public class MerfishFocusLockCalibCtrl extends CalibrationCtrl<MerfishCalibration> {

	/**
	 * Device stepped during the scan; its value is also read back from each image's tags as the
	 * plane's Z.
	 */
	private final SubDeviceId focusId;
	private final String focusLockCameraName;
	/**
	 * One display controller per camera, created on first use by getIvCtrl.
	 */
	private Map<String, ImageDisplayerBaseCtrl> ivCtrlMap = new HashMap<>();
	private ZoomableImageViewCtrl resultIvCtrl;
	/**
	 * Acquired stack in scan order; the result slider is 1-based over this list.
	 */
	private List<MdaImage> images = new ArrayList<>();
	/**
	 * Null until a scan finishes; processPointDetection() reads its size, so it must not run
	 * before a scan.
	 */
	private MdaImageImpl stdDevImage;
	/**
	 * Spot X at the plane whose tagged Z equals bestZ exactly; keeps its old value if no plane
	 * matches or the fit yields nothing.
	 */
	private double bestPoint;
	private double bestZ;

	public MerfishFocusLockCalibCtrl(MerfishFocusLockCalibrationManager merfishFocusLockCalibration, MerfishFocusLockCalibView view) {
		super(merfishFocusLockCalibration, view);
		focusId = merfishFocusLockCalibration.getFocusId();
		focusLockCameraName = merfishFocusLockCalibration.getFocusLockCameraName();
	}

	@Override
	public MerfishCalibration getCurrentCalibration() {
		// The ROIs are stored as a mask only when the mask option is enabled; otherwise the
		// calibration carries an empty ROI list.
		return new MerfishCalibration(bestPoint, getView().isMaskUsed() ? getView().getRois() : Collections.emptyList(), Collections.emptyList());
	}

	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);
		ImageDisplayerBaseCtrl ivCtrl = getIvCtrl(camera);
		if(ivCtrl != null) {
			ivCtrl.setImage(newImage);
		}
	}
	
	@Override
	public void startCalibration(String cameraName) {
		super.startCalibration(cameraName);
		getView().switchToScanParameter();
		removeAllRois();
	}

	@Override
	public MerfishFocusLockCalibView getView() {
		return (MerfishFocusLockCalibView) super.getView();
	}

	/**
	 * Builds the controller on the camera's view slot and primes it with the current image on
	 * first call; later calls return the cached one, so the result is never null.
	 */
	private ImageDisplayerBaseCtrl getIvCtrl(String camera) {
		if(!ivCtrlMap.containsKey(camera)) {
			ImageDisplayerBaseCtrl ivCtrl = new ZoomableImageViewCtrl(getView().getIv(camera));
			ivCtrl.setCameraName(camera);
			ivCtrl.requestRefresh();
			ivCtrl.setImage(getImage(camera));
			ivCtrlMap.put(camera, ivCtrl);
		}
		return ivCtrlMap.get(camera);
	}

	@Override
	protected void refresh() {
		// Only controllers already created are refreshed.
		for(ImageDisplayerBaseCtrl ivCtrl : ivCtrlMap.values()) {
			ivCtrl.requestRefresh();
		}
	}
	
	/**
	 * Example: bestZ 10, stackNbAround 2, step 0.5 gives planes 9, 9.5, 10, 10.5 and 11, with
	 * focus indices 0 to 4; the index 0 plane gets exactly bestZ, which the equality test in the
	 * detection relies on.
	 */
	public void runScan(double bestZ, int stackNbAround, double step) {
		this.bestZ = bestZ;
		getView().clearDetectedPoints();
		getView().switchToScanResult();
		getView().setProgress(0);
		getView().setProgressVisible(true);
		SnapAndLiveCtrl.stopAllLives();
		// Cleared on the calling thread before the worker starts, so the list only holds this
		// scan's images.
		images.clear();
		
		new Thread(() -> {
			try {
				// One status is mutated per plane and copied into each parameter set, so every
				// plane keeps its own focus value.
				Status status = AllDevices.getLocalDevicesStatus();
				int zIndex = 0;
				List<SimpleImageParameters> imageParamsList = new ArrayList<>();
				// The first camera of the view supplies the exposure and is the one images are
				// popped from.
				Camera camera = getView().getCameras().iterator().next();
				for(int index = -stackNbAround; index <= stackNbAround; index++) {
					status.addParam(focusId, index * step + bestZ);
					ImageIndex imageIndex = new ImageIndex();
					imageIndex.set(IndexType.focus, zIndex);
					SimpleImageParameters param = new SimpleImageParameters(ImageType.SEQUENCE, imageIndex, 0, new Status(status));
					param.setCamera(focusLockCameraName, camera.getExposure());
					imageParamsList.add(param);
					zIndex++;
				}
				
				String receipeName = "MerfishFocusLock";
				ReceipeUtils.doReceipe(receipeName, imageParamsList, false, null);
				
				ImageData stdDevImageData = null;
				List<ImageData> imageDatas = new ArrayList<>();
				int idxAcquired = 0;
				// One blocking pop per plane; images are taken to arrive in the same order as the
				// parameters.
				for(SimpleImageParameters params : imageParamsList) {
					MdaImage image = new MdaImageImpl(camera.popNextTaggedImageBlocking(0));
					// Writes the plane's status into the image tags so the Z read back during
					// detection is the commanded one.
					MMTags.setDeviceValue(image.getTags(), params.getStatus());
					imageDatas.add(image.getData());
					images.add(image);
					PointDouble point = processPointDetection(image.getWidth(), image.getHeight(), null, image);
					if(stdDevImageData == null) {
						// Allocated once from the first image so the deviation image has the
						// stack's size and format.
						stdDevImageData = image.getData().createCompatibleImageData();
					}
					idxAcquired++;
					// Example: third of five images gives 0.6.
					double progress = (double)(idxAcquired) / imageParamsList.size();
					Utilities.runSafe(() -> {
						getResultIvCtrl().setImage(image);
						getView().addDetectedPoint(point.getX(), point.getY());
						getView().setSliderResultPane(1, images.size());
						getView().setProgress(progress);
					});
				}
				ReceipeUtils.waitUntilSequenceFinished(receipeName);
				
				// Returns the focus device to the centre Z once the sequence is over.
				AllDevices.getDevice(focusId).setValue(bestZ);
				
				// Only reached when no plane was built, for instance a negative stackNbAround; an
				// empty image the camera's size is used instead.
				if(stdDevImageData == null) {
					stdDevImageData = new NoData(camera.getImageWidth(), camera.getImageHeight(), camera.getImageBitDepth(), camera.getBytesPerPixel(), camera.getBytesPerPixel());
				} else {
					double[] tmp = new double[images.size()];
					StandardDeviation standardDeviation = new StandardDeviation();
					// Per pixel, the sample standard deviation (commons-math's default, n-1) of
					// that pixel over all planes; pixels that change with Z score high, and a
					// one-image stack gives 0 everywhere.
					for(int n = 0; n < stdDevImageData.getWidth() * stdDevImageData.getHeight(); n++) {
						int idx = 0; 
						for(ImageData image : imageDatas) {
							tmp[idx] = image.getDoubleValue(n);
							idx++;
						}
						stdDevImageData.setDoubleValue(n, standardDeviation.evaluate(tmp));
					}
				}
				stdDevImage = new MdaImageImpl(stdDevImageData);
				stdDevImage.setLut(new ScaleAndLut());

				Utilities.runSafe(() -> {
					getView().setSliderResultPane(1, images.size());
					getView().setProgressVisible(false);
					updateResult();
				});
			} catch(Exception e) {
				e.printStackTrace();
			}
		}, "FocusLock Calibration").start();
	}

	/**
	 * Re-runs detection on every stored image with the current mask, replotting each point;
	 * bestPoint is updated again through the private overload.
	 */
	public void processPointDetection() {
		getView().clearDetectedPoints();
		getView().setProgressVisible(true);
		getView().setProgress(0);
		
		new Thread(() -> {
			int width = stdDevImage.getWidth();
			int height = stdDevImage.getHeight();
			ByteImageData mask = getMask(width, height);
			double[] xValues = new double[images.size()];
			double[] yValues = new double[images.size()];
			int idx = 0;
			for(MdaImage image : images) {
				PointDouble point = processPointDetection(width, height, mask, image);
				xValues[idx] = point.getX();
				yValues[idx] = point.getY();
				idx++;
				double progress = (double)(idx) / images.size();
				Utilities.runSafe(() -> {
					getView().setProgress(progress);
					getView().addDetectedPoint(point.getX(), point.getY());
				});
			}
			Utilities.runSafe(() -> getView().setProgressVisible(false));
		}).start();
	}
	
	/**
	 * Returns (Z from the image tags, spot X in pixels); a missing tag leaves Z as NaN, which
	 * never equals bestZ, and a null fit leaves Y at 0.
	 */
	private PointDouble processPointDetection(int width, int height, ByteImageData mask, MdaImage image) {
		double x = 0, y = 0;
		double zValue = Double.NaN;
		try {
			zValue = MMTags.getDeviceDoubleValue(image.getTags(), focusId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		x = zValue;
		
		ImageData data = image.getData();
		ImageData maskedData;
		// Only pixels under a nonzero mask value are copied from the image into a new compatible
		// image.
		if(mask != null) {
			maskedData = data.createCompatibleImageData();
			for(int n = 0 ; n < width * height; n++) {
				if(mask.getIntValue(n) != 0) {
					maskedData.setIntValue(n, data.getIntValue(n));
				}
			}
		} else {
			maskedData = data;
		}
		
		PointDouble point = foundPixelMaxGaussianModel(maskedData);
		if(point != null) {
			// The fitted point is the spot centre in pixels; its X is plotted against Z and kept
			// as bestPoint, as AutoFocusSummary scores each plane with the spot's X.
			y = point.getX();
			// Exact double comparison; it matches the centre plane because its Z was written as 0
			// * step + bestZ.
			if(zValue == bestZ) {
				bestPoint = y;
			}
		}
		return new PointDouble(x, y);
	}

	/**
	 * Returns an 8-bit mask holding 1 at every ROI point, or null when masking is off; overlapping
	 * ROIs just set the same pixel twice.
	 */
	private ByteImageData getMask(int width, int height) {
		boolean maskUsed = getView().isMaskUsed();
		List<RoiData> rois = getView().getRois();
		ByteImageData mask;
		if(maskUsed) {
			mask = new ByteImageData(width, height, 8, null);
			for(RoiData roi : rois) {
				for(PointInt point : roi.getPoints()) {
					mask.setIntValue(point.getX(), point.getY(), 1);
				}
			}
		} else {
			mask = null;
		}
		return mask;
	}
	
	/**
	 * Shows the slider-selected plane, or the deviation image when plane view is off; a slider
	 * past the stack's end leaves the display unchanged.
	 */
	public void updateResult() {
		if(getView().isPlaneShown()) {
			int index = getView().getSelectedResult() - 1;
			if(index < images.size()) {
				getResultIvCtrl().setImage(images.get(index));
			}
		} else {
			getResultIvCtrl().setImage(stdDevImage);
		}
	}

	/**
	 * Created on first use, with this controller set as its image displayer.
	 */
	private ZoomableImageViewCtrl getResultIvCtrl() {
		if(resultIvCtrl == null) {
			resultIvCtrl = new ZoomableImageViewCtrl(getView().getIvResult());
			resultIvCtrl.setImageDisplayer(this);
		}
		return resultIvCtrl;
	}

	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed, Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all) {
		super.roiChanged(added, changed, removed, all);
		getView().updateRois(added, changed, removed, all);
	}

	/**
	 * Gets a rough maximum from TwoDGaussProblem, fits a Gaussian in a window around it and
	 * returns the centre in full-image pixels.
	 */
	public static PointDouble foundPixelMaxGaussianModel(final ImageData image) {
		Object data = image.getData();
		double[] pixels;
		// A double[] backing array is used as is; other types are converted pixel by pixel in
		// row-major order.
		if(data instanceof double[]) {
			pixels = (double[]) data;
		} else {
			int pixelCount = image.getWidth() * image.getHeight();
			pixels = new double[pixelCount];
			for (int n = 0; n < pixelCount; n++) {
				pixels[n] = image.getDoubleValue(n);
			}
		}

		double[] approxValues = TwoDGaussProblem.getApproxNewStart(image.getWidth(), image.getHeight(), pixels);
		// Kept before the crop offset is subtracted so the fallback below returns full-image
		// coordinates.
		double xPixelMax = approxValues[1];
		double yPixelMax = approxValues[2];

		double[] croppedPixels;
		int xCrop, yCrop, width;
		boolean cropUsed = true;
		if (cropUsed) {
			// Fit only a window centred on the approximate maximum
			int CROP_WIDTH = 100;
			int CROP_HEIGHT = 100;
			// Example: a 640x480 image with the maximum at (20, 300) gives crop (0, 250), a
			// 100x100 window and a start point of (20, 50).
			xCrop = Math.max(0, (int) (approxValues[1]) - CROP_WIDTH / 2);
			yCrop = Math.max(0, (int) (approxValues[2]) - CROP_HEIGHT / 2);
			// Near the right or bottom edge the window shrinks, for instance xCrop 590 in a
			// 640-wide image gives width 50.
			width = Math.min(image.getWidth() - xCrop, CROP_WIDTH);
			int height = Math.min(image.getHeight() - yCrop, CROP_HEIGHT);
			approxValues[1] -= xCrop;
			approxValues[2] -= yCrop;
			croppedPixels = new double[width * height];
			for (int y = 0; y < height; y++) {
				// Copies one window row per pass out of the row-major full image.
				System.arraycopy(pixels, xCrop + (y + yCrop) * image.getWidth(), croppedPixels, y * width, width);
			}

		} else {
			croppedPixels = pixels;
			xCrop = 0;
			yCrop = 0;
			width = image.getWidth();
			int height = image.getHeight();
		}

		TwoDGaussProblem tdgp = new TwoDGaussProblem(croppedPixels, approxValues, width, new int[] { 300, 30 });

		double xCurrent = Double.NaN;
		double yCurrent = Double.NaN;
		try {
			LeastSquaresOptimizer.Optimum opt = tdgp.fit2dGauss();
			double[] fitValues = opt.getPoint().toArray();
			// Fitted centre shifted back by the crop offset to full-image coordinates.
			xCurrent = fitValues[1] + xCrop;
			yCurrent = fitValues[2] + yCrop;
			return new PointDouble(xCurrent, yCurrent);
		} catch (Exception e) {
			// Any fitting failure falls back to the rough maximum instead of throwing.
			return new PointDouble(xPixelMax, yPixelMax);
		}
	}
}
