/*
 * Runs an automatic FRAP scanner calibration. It spreads a 5 by 5 grid of scanner targets between
 * two pixel corners mapped through the current calibration, then acquires a first image with no
 * target followed by one image per target. The task from getExtraPointsProcessinTask fills
 * extraPoints, the images and imageMax. processDetection then locates each spot and getError
 * checks the located pixels. getCalib finally turns the pixel and scanner grids into a new
 * calibration, so the later calls must run in that order.
 */
package controller.configuration.camera.frap;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.RoiFrapFunction;
import basicElement.device.calibration.frap.FrapCalibration;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageFlipper.ImageCrop;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.imageTreatment.DataShaperUtilities;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.ByteImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.newReceipe.SequenceInfo;
import basicElement.roi.PointInt;

import com.galrolia.api.Status;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.number.parser.NumberParser;

import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;

import utils.RectangleInt;

public class AutoCalibCreator {

	private FrapCalibration calib;
	private PointInt pixelBottomRight;
	private PointInt pixelTopLeft;
	private Camera camera;

	/**
	 * 5 by 5 gives 25 targets; each grid step divides by the count minus one, so each count must
	 * be at least 2.
	 */
	private static final int NB_POINT_X = 5;
	private static final int NB_POINT_Y = 5;
	private static final boolean TEST = false;

	/**
	 * Indexed [x][y] and null until the task starts; each point keeps an index into the shared
	 * images array.
	 */
	AutoCalibPoint[][] extraPoints;
	/**
	 * Maximum projection of all images, set only when the whole sequence arrived without error.
	 */
	MdaImage imageMax;
	
	
	public AutoCalibCreator(Camera camera, FrapCalibration calib, PointInt pixelTopLeft,
			PointInt pixelBottomRight) {
		super();
		this.camera = camera;
		this.calib = calib;
		this.pixelBottomRight = pixelBottomRight;
		this.pixelTopLeft = pixelTopLeft;
	}
	
	/**
	 * Each run rebuilds extraPoints and a new images array; progress is images received out of the
	 * total.
	 */
	public Task<Void> getExtraPointsProcessinTask(ZoomableImageViewCtrl ivCtrl) {
		Task<Void> task = new Task<Void>() {

			Object lock = new Object();
			private boolean canceling;
			
			// The flag is set before taking the lock, so a loop holding the lock sees it and
			// waits. That wait releases the lock, letting super.cancel run and interrupt it.
			public boolean cancel(boolean b) {
				canceling = true;
				synchronized (lock) {
					return super.cancel(b);
				}
			};
			
			@Override
			protected Void call() throws InterruptedException {
				try {
					ScaleAndLut lut = ivCtrl.getLut();
					if (lut == null)
						lut = new ScaleAndLut();
					SequenceInfo sequenceInfo = null;
					Status status = AllDevices.getLocalDevicesStatus();

					canceling = false;
					// Compute the scanner coordinates of the extra points using the
					// current calibration
					PointInt point0 = calib.interpolate(pixelTopLeft);
					PointInt point1 = calib.interpolate(pixelBottomRight);
					// Example: scanner x from 100 to 500 gives a step of 100, so columns sit at
					// 100, 200, 300, 400 and 500.
					double stepX = (point1.x - point0.x) / (NB_POINT_X - 1);
					double stepY = (point1.y - point0.y) / (NB_POINT_Y - 1);

					extraPoints = new AutoCalibPoint[NB_POINT_X][NB_POINT_Y];

					int nbImages = (NB_POINT_X * NB_POINT_Y) + 1;

					ImageData[] images = new ImageData[nbImages];

					// Stop all lives and the laser before the sequence acquisition
					SnapAndLiveCtrl.stopAllLives();
					try {
						AllDevices.getFrap().stopLaser(true);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					AllDevices.getGalroliaDeviceManager().waitReady();
					CameraAcquisitionMode acquisitionMode = camera.getAcquisitionMode(false);

					Exception failure = null;
					// Try to acquire the sequence, the first parameter correspond to
					// placeholder image
					try {
						// Index 0 is the image with no target, so grid targets take indices 1 to
						// 25 of the 26 images.
						int index = 1;
						// Base parameters shared by all images of the sequence
						SimpleImageParameters preCalibImageParams = new SimpleImageParameters(ImageType.SEQUENCE,
								new ImageIndex(), 0, status);
						preCalibImageParams.setCamera(camera.getCameraName(), camera.getExposure());
						preCalibImageParams.addTag(acquisitionMode.toString());

						List<SimpleImageParameters> params = new ArrayList<>();
						params.add(preCalibImageParams);

						for (int j = 0; j < NB_POINT_Y; j++) {
							for (int i = 0; i < NB_POINT_X; i++) {
								// get the coordinates of the points using the input
								// point0 and point1
								PointInt realPoint = new PointInt((int) (point0.x + i * stepX),
										(int) (point0.y + j * stepY));
								// Numbered row by row, point [i][j] gets index 1 + i + j *
								// NB_POINT_X; for example [2][1] gets 8.
								extraPoints[i][j] = new AutoCalibPoint(images, index, realPoint.getX(),
										realPoint.getY());

								// Setting up the frap
								// First save and copy the basic state of the status, the
								// copy will not be affected by later modifications of the
								// first status.
								SimpleImageParameters frapPointImageParams = preCalibImageParams
										.copyWithStatusDuplication();

								RoiFrapFunction param = new RoiFrapFunction("FrapHere", 2);
								param.add("FrapHereX", realPoint.getX());
								param.add("FrapHereY", realPoint.getY());
								AllDevices.getFrap().addToStatus(frapPointImageParams.getStatus(),
										new HashMap<>(), param);
								params.add(frapPointImageParams);

								index++;
							}
						}

						// The first parameter, with no target, opens the sequence and the last
						// grid target closes it.
						params.get(0).addTag("SequenceStart");
						params.get(params.size() - 1 + 0).addTag("SequenceEnd");

						index = 0;

						ReceipeUtils.startCamera(camera, acquisitionMode, AcquisitionMode.ACQUISITIION);
						sequenceInfo = ReceipeUtils.doReceipe("FrapCalibration", params, false, null);

						while (index < images.length) {
							// Wait for an image to be available, outside the lock so that
							// cancel() can interrupt the wait.
							TaggedImage image = camera.popNextTaggedImageBlocking(0);
							synchronized (lock) {
								
								// When cancelling, block until the thread is interrupted
								if (canceling) {
									// Waiting releases the lock for cancel, whose interrupt ends
									// the wait with InterruptedException, dropping this image.
									lock.wait();
								}
								
								// API Migration - Find a way to do proper image processing ?
								List<ImageFlipper> flippers = camera.getImageFlippers();
								if (flippers != null)
									for (ImageFlipper flipper : flippers)
										image = flipper.apply(image);

								MdaImage cImage = new MdaImageImpl(image);
								cImage.setLut(lut);
								ImageData data = cImage.getData();
								if (TEST)
									data = generateTestData(index / (NB_POINT_Y + 1), index % (NB_POINT_Y + 1), data);
								ivCtrl.setImage(cImage);
								// Stored in arrival order, so images[k] matches the point with
								// index k only if frames come in parameter order.
								images[index] = data;
								index++;
								updateProgress(index, nbImages);
							}
						}

					} catch (InterruptedException exc) {
						// Task cancelled
						Logger.log(ELogLevel.LOG_INFO, "Automatic Calibration cancelled");
						failure = exc;
					} catch (Exception e) {
						e.printStackTrace();
						failure = e;
					}
					// API Migration - Need to wait for the sequence to be finished ?
					if (sequenceInfo != null)
						GalroliaDeviceManagerV2.getBridge().waitUntilSequenceFinished(sequenceInfo.getSequenceNum());
					// Cancel any beginning of other sequence
					ReceipeUtils.stopAcquisition(camera);
					try {
						AllDevices.updateAllDeviceValue(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Rethrown only after waiting for the sequence, stopping acquisition and
					// refreshing device values, so these run on every outcome.
					if (failure != null)
						throw failure;
					// Create a maximum projection of all the images
					imageMax = new MdaImageImpl(DataShaperUtilities.computeMax(images));
					imageMax.setLut(lut);
				} catch (InterruptedException e) {
					// Interruption passes through unchanged; any other error is wrapped so the
					// task fails and stopDevices runs.
					throw e;
				} catch (Exception e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				}

				return null;
			}
			
			private ImageData generateTestData(int pixY, int pixX, ImageData image) {
				byte[] newByteData = new byte[image.getFullWidth() * image.getFullHeight()];
				int sizeX = 5;
				int noiseX = ThreadLocalRandom.current().nextInt(6) - 2;
				int noiseY = ThreadLocalRandom.current().nextInt(6) - 2;
				double topLeftX = image.getFullWidth() * 0.1 + noiseX;
				double topLeftY = image.getFullHeight() * 0.1 + noiseY;
				double fracX = (image.getFullWidth() * 0.8) / (NB_POINT_X - 1);
				double fracY = (image.getFullHeight() * 0.8) / (NB_POINT_Y - 1);
				double x = topLeftX + pixX * fracX;
				double y = topLeftY + pixY * fracY;
				for (int j = 0; j < image.getFullHeight(); j++) {
					for (int i = 0; i < image.getFullWidth(); i++) {
						byte value;
						if (i >= x - sizeX && i <= x + sizeX && j >= y - sizeX && j <= y + sizeX) {
							value = (byte) 200;
						} else
							value = 0;
						newByteData[i + j * image.getFullWidth()] = value;
					}
				}

				return new ByteImageData(image.getFullWidth(), image.getFullHeight(), 8, newByteData);
			}
		};
		// Devices are stopped when the task fails or is cancelled.
		task.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, evt -> {
			stopDevices();
		});
		task.addEventHandler(WorkerStateEvent.WORKER_STATE_CANCELLED, evt -> {
			stopDevices();
		});
		return task;
	}

	/**
	 * Errors while stopping the sequence or running the stop receipe are ignored. Buffers are
	 * cleared in their own try, so they are emptied even if that block fails.
	 */
	private void stopDevices() {
		// Stop the calibration sequence and explicitly run the stop receipe
		try {
			ReceipeUtils.stopAcquisition("FrapCalibration");
			ReceipeUtils.doReceipe("FrapCalibrationStop", Collections.singletonList(
					new SimpleImageParameters(ImageType.SEQUENCE, new ImageIndex(), 0, new Status())), true, null);
			AllDevices.updateAllDeviceValue(false);
		} catch (Exception e1) {
		}
		try {
			camera.clearBuffers();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public MdaImage getImageMax() {
		return imageMax;
	}

	/**
	 * Needs extraPoints filled by the task and pixel targets set by processDetection; pairs each
	 * detected pixel with its scanner target.
	 */
	public FrapCalibration getCalib(Supplier<FrapCalibration> calibFactory) {
		PointInt[][] pixPoints = new PointInt[NB_POINT_X][NB_POINT_Y];
		PointInt[][] realPoints = new PointInt[NB_POINT_X][NB_POINT_Y];
		for (int j = 0; j < NB_POINT_Y; j++) {
			for (int i = 0; i < NB_POINT_X; i++) {
				pixPoints[i][j] = extraPoints[i][j].getPixelTargetPoint();
				realPoints[i][j] = extraPoints[i][j].getScannerPoint();
			}
		}

		// The offset is the software crop plus the hardware crop divided by binning, which
		// defaults to 1 when the device or its value is missing.
		int xOffset = 0;
		int yOffset = 0;
		if(camera != null) {
			ImageCrop softwareCrop = camera.getSoftwareCrop();
			if(softwareCrop != null) {
				xOffset += softwareCrop.getCropX(camera.getRealImageWidth());
				yOffset += softwareCrop.getCropY(camera.getRealImageHeight());
			}
			
			try {
				RectangleInt hardwareCrop = camera.getHardwareCrop();
				if(hardwareCrop != null) {
					Device binningProperty = camera.getBinningDevice();
					int binning = 1;
					if(binningProperty != null) {
						
						String binningString = binningProperty.getStringValue();
						
						if(binningString != null)
							binning = NumberParser.parseNatural(binningString);
					}
					
					// Example: a hardware crop at x 200 with binning 2 adds 100; any exception
					// skips the hardware part.
					xOffset+= hardwareCrop.getX() / binning;
					yOffset+= hardwareCrop.getY() / binning;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The stored binning is the first integer in the camera's binning text.
		int binning = NumberParser.parseFirstInt(camera.getBinning());
		
		FrapCalibration newCalib = calibFactory.get();
		newCalib.setPoints(NB_POINT_X, NB_POINT_Y, pixPoints, realPoints);
		newCalib.setCameraOffset(xOffset, yOffset);
		newCalib.setCameraBinning(binning);
		return newCalib;
	}
	
	/**
	 * Same row-by-row order as the image indices, so list position k holds the point with index k
	 * + 1.
	 */
	public List<AutoCalibPoint> getExtraPoints() {
		List<AutoCalibPoint> res = new ArrayList<>();
		for (int j = 0; j < NB_POINT_Y; j++) {
			for (int i = 0; i < NB_POINT_X; i++) {
				res.add(extraPoints[i][j]);
			}
		}
		return res;
	}
	
	public Camera getCamera() {
		return camera;
	}
	
	/**
	 * Overwrites each point's pixel ROI with the detector result; the images must already be
	 * acquired.
	 */
	public void processDetection(AutoCalibDetector detector) {
		for (int j = 0; j < NB_POINT_Y; j++) {
			for (int i = 0; i < NB_POINT_X; i++) {
				extraPoints[i][j].computePixelAuto(detector);
			}
		}
	}
	
	/**
	 * Returns "Duplicate Point" once two points truncate to equal integer pixels, null otherwise.
	 */
	public String getError() {
		Set<PointInt> set = new HashSet<>();
		for (int j = 0; j < NB_POINT_Y; j++) {
			for (int i = 0; i < NB_POINT_X; i++) {
				if(!set.add(extraPoints[i][j].getPixelTargetPoint())) {
					return "Duplicate Point";
				}
			}
		}
		return null;
	}
}
