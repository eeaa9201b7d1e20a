/*
 * Drives the mosaic (tiling) stage calibration for one camera. The manual path shows the stored
 * calibration, or the identity one, for editing. The automatic path runs on a background thread:
 * it moves the X/Y stage around its current position, acquires images through doReceipe and
 * measures pixel shifts between image pairs by correlation. From those shifts it derives pixel
 * size, scale, angle and mirroring, then acquires and stitches a small test mosaic with the result
 * and loads it into the manual editor, which getCurrentCalibration reads. startCalibration must
 * run first, since the automatic path finds the camera by the name it stores.
 */
package controller.configuration.camera.stage;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.Stage;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageFlipper.ImageFlipper;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.dataProcessor.SimpleMosaicProcessor;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.ImageType;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;
import basicElement.newReceipe.AcquisitionMode;
import basicElement.newReceipe.ReceipeUtils;
import basicElement.roi.PointInt;
import basicElement.stitching.ImageToStitch;
import basicElement.stitching.Position;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.GalroliaDeviceException;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.widgets.DisplayError;

import controller.TabSelecterCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import ij.ImagePlus;
import ij.io.FileSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import main.application.Appli;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utilities;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.stage.MosaicCalibView;

public class MosaicCalibCtrl extends CalibrationCtrl<MosaicCalibration>
{
	/**
	 * Largest accepted factor, in either direction, between measured and theoretical pixel size;
	 * with 5 the ratio must stay between 0.2 and 5.
	 */
	private static final double PIXEL_SIZE_MAX_RATIO = 5d;
	private static final boolean STITCHING_CORRELATION = true;

	private MosaicCalibView view;
	private ZoomableImageViewCtrl ivCtrl;
	private String cameraName;
	/**
	 * One instance shared by every image acquired in doReceipe, so all calibration images carry
	 * the same ScaleAndLut.
	 */
	private ScaleAndLut lut = new ScaleAndLut();

	private Stage stage;

	// =========================================================================
	public MosaicCalibCtrl(Stage stage, CalibrationManager<MosaicCalibration> manager, MosaicCalibView calibView)
	{
		super(manager, calibView);
		this.view = calibView;
		this.stage = stage;
		// The zoomable view takes this controller as its image displayer, and the calibration view
		// is then linked back to it.
		this.ivCtrl = new ZoomableImageViewCtrl(calibView.getIv());
		ivCtrl.setImageDisplayer(this);

		calibView.setCtrl(this);
	}

	@Override
	public void startCalibration(String camera)
	{
		super.startCalibration(camera);
		// Stored for doAutoCalibration, which resolves the camera from this name; the manual path
		// does not use it.
		cameraName = camera;
		view.showCalibModeChooser();
	}

	public void doManualCalibration()
	{
		// Takes whichever camera the set yields first; with no camera the lookup is made with
		// null.
		Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
		Camera camera = null;
		if (!cameras.isEmpty())
			camera = cameras.iterator().next();

		MosaicCalibration calib = null;
		try
		{
			calib = stage.getCalibManager().getCalibration(camera, AllDevices.getLocalDevicesStatus());
		}
		catch (GalroliaException e)
		{
			e.printStackTrace();
		}
		// Lookup failures are only printed, so a failure and a missing entry both fall back to the
		// identity calibration.
		if (calib == null)
			calib = MosaicCalibration.IDENTITY_CALIBRATION;
		view.showManualCalib(calib);
	}

	/**
	 * Steps:
	 * <li>Take the current stage position as the tiling center
	 * <li>Compute pixel size and scale factor
	 * <li>Compute x/y overlap to get an angle
	 */
	private int totalImageCount = 10;
	/**
	 * Progress counter, reset at the start of each automatic run and advanced once per image in
	 * doReceipe; progress is imageIdx divided by totalImageCount.
	 */
	private int imageIdx = 0;
	public void doAutoCalibration()
	{
		view.showAutomaticCalibrationProgress();

		// Stage moves and acquisitions block, so they run on their own thread, and view updates go
		// through Utilities.runSafe.
		new Thread(() ->
		{
			Camera camera = (AllDevices.getCameraManager().getCamera(cameraName));
			// Paused before the try and resumed only in the finally block, so every exit path
			// restores it.
			AllDevices.pauseAutoUpdateThread();

			try
			{
				imageIdx = 0;
				// Live views are stopped and pending set commands awaited before imaging is
				// switched on, so the calibration sequence is the camera's only user.
				SnapAndLiveCtrl.stopAllLives();
				AllDevices.waitSendSetCmdEnded();

				AllDevices.getDeviceImagingManager().setImaging(true);
				AllDevices.waitSendSetCmdEnded();

				NumberDevice xAxis = stage.getXAxis();
				NumberDevice yAxis = stage.getYAxis();
				// Refreshes both axes together so the center read below is the current stage
				// position.
				DeviceManager.combinedUpdateLocalValueAndWait(Arrays.asList(new Device[] { xAxis, yAxis }));
				int imageWidth = camera.getImageWidth();
				int imageHeight = camera.getImageHeight();
				// The smaller image side is the reference length for every stage move below.
				int imageDim = Math.min(imageWidth, imageHeight);

				double xCenter = xAxis.getValue();
				double yCenter = yAxis.getValue();
				// Expected size of one pixel for the current preset channel, converted from
				// micrometres to nanometres; stage targets below add such lengths directly to the
				// axis values.
				double pixelSizeNmTheoric = DeviceUtils.computeUnitPerPixelUm(camera, TabSelecterCtrl.getSettingsCtrl().getCurrentPresetChannel(), null, false) * 1000d;

				ReceipeUtils.startCamera(camera, camera.getAcquisitionMode(false), AcquisitionMode.ACQUISITIION);

				Utilities.runSafe(() -> view.setProgressText("Computing pixel size"));
				PositionObj centerPos = new PositionObj();
				PositionObj right10Pos = new PositionObj();
				centerPos.put(xAxis.getIdentifier(), xCenter);
				centerPos.put(yAxis.getIdentifier(), yCenter);
				// Shift along X of 10% of imageDim pixels at the theoretical size; for example,
				// 1000 px at 100 nm gives a move of 10000.
				right10Pos.put(xAxis.getIdentifier(), xCenter + 0.1 * imageDim * pixelSizeNmTheoric);
				right10Pos.put(yAxis.getIdentifier(), yCenter);
				List<MdaImage> approxPixelSizeImages = doReceipe(camera, Arrays.asList(centerPos, right10Pos));
				MdaImage imageCenter   = approxPixelSizeImages.get(0);
				MdaImage imageRight10 = approxPixelSizeImages.get(1);

				new FileSaver(new ImagePlus("", imageCenter.getData().getImageProcessor())).saveAsTiff("mosaicCalibCenter.tiff");
				new FileSaver(new ImagePlus("", imageRight10.getData().getImageProcessor())).saveAsTiff("mosaicCalibRight10.tiff");

				// ImageToStitch, set to 10 peaks, measures the pixel shift between the center
				// image and the shifted image.
				ImageToStitch centerRight10ToStitch = new ImageToStitch(imageCenter, imageRight10, 1d, Position.UNKNOWN);
				centerRight10ToStitch.setNumberOfPeak(10);
				PointInt centerRight10Offset = centerRight10ToStitch.getRelativeOffset();

				// Read from the Debug file on each run; when it is on, intermediate images are
				// shown and saved.
				boolean debugModeEnabled = isDebugModeEnabled();
				if (debugModeEnabled)
				{
					displayAndSave(imageCenter, "mosaicCalibCenter");
					displayAndSave(imageRight10, "mosaicCalibRight10");
					display("centerRight10", imageCenter.getData(), imageRight10.getData(), centerRight10Offset);
				}

				// Stage distance divided by measured pixel distance: a move of 10000 with offset
				// (98, 2), length about 98.02, gives about 102 nm. A zero offset yields infinity,
				// which the ratio test rejects.
				double pixelSizeNmExp10 = (imageDim * 0.1 * pixelSizeNmTheoric) / Math.sqrt((centerRight10Offset.getX() * centerRight10Offset.getX()) + (centerRight10Offset.getY() * centerRight10Offset.getY()));
				double pixelSizeRatio10 = pixelSizeNmExp10 / pixelSizeNmTheoric;
				// For example, 102/100 = 1.02 passes. The exception ends the run through the catch
				// below.
				if (pixelSizeRatio10 > PIXEL_SIZE_MAX_RATIO || pixelSizeRatio10 < (1d / PIXEL_SIZE_MAX_RATIO))
					throw new Exception("Automatic tiling calibration failed : difference between experimental and theorical pixel size is too high\n\tTheoric : " + pixelSizeNmTheoric + " nm\n\tExperimental : " + pixelSizeNmExp10 + " nm");

				Utilities.runSafe(() -> view.setProgressText("Computing angle"));
				double offsetRatio = 0.3d;
				PositionObj rightPos = new PositionObj();
				PositionObj leftPos   = new PositionObj();
				PositionObj topPos      = new PositionObj();
				PositionObj bottomPos = new PositionObj();
				// Four images at 30% of imageDim on each side of the center, now using the
				// measured size, so left and right, and top and bottom, are 60% of imageDim apart.
				rightPos.put(xAxis.getIdentifier(), xCenter + imageDim * offsetRatio * pixelSizeNmExp10);
				rightPos.put(yAxis.getIdentifier(), yCenter);
				leftPos.put(xAxis.getIdentifier(), xCenter - imageDim * offsetRatio * pixelSizeNmExp10);
				leftPos.put(yAxis.getIdentifier(), yCenter);
				bottomPos.put(xAxis.getIdentifier(), xCenter);
				bottomPos.put(yAxis.getIdentifier(), yCenter + imageDim * offsetRatio * pixelSizeNmExp10);
				topPos.put(xAxis.getIdentifier(), xCenter);
				topPos.put(yAxis.getIdentifier(), yCenter - imageDim * offsetRatio * pixelSizeNmExp10);
				List<MdaImage> calibrationImages = doReceipe(camera, Arrays.asList(leftPos, rightPos, topPos, bottomPos));
				MdaImage imageLeft   = calibrationImages.get(0);
				MdaImage imageRight = calibrationImages.get(1);
				MdaImage imageTop     = calibrationImages.get(2);
				MdaImage imageBottom = calibrationImages.get(3);

				// Shifts from left to right and from top to bottom, found by direct correlation of
				// the image data.
				PointInt horizontalOffset = getOffset(imageLeft, imageRight);
				PointInt verticalOffset     = getOffset(imageTop, imageBottom);

				if (debugModeEnabled)
				{
					displayAndSave(imageLeft,   "mosaicCalibLeft");
					displayAndSave(imageRight, "mosaicCalibRight");
					displayAndSave(imageTop,     "mosaicCalibTop");
					displayAndSave(imageBottom, "mosaicCalibBottom");
					display("Vertical",   imageLeft.getData(),  imageRight.getData(), horizontalOffset);
					display("Horizontal", imageTop.getData(), imageBottom.getData(), verticalOffset);
				}

				// atan2 lies in (-π, π]; adding 2π and taking the remainder maps each angle into
				// [0, 2π).
				double angleHori = (Math.atan2(horizontalOffset.getY(), horizontalOffset.getX()) + 2d * Math.PI) % (2d * Math.PI);
				double angleVerti = (Math.atan2(verticalOffset.getY(),   verticalOffset.getX()) + 2d * Math.PI) % (2d * Math.PI);

				System.out.println("Tiling Calibration Auto Raw");
				System.out.println("\tHorizontal offset : " + horizontalOffset);
				System.out.println("\tHorizontal angle  : " + angleHori);
				System.out.println("\tVertical offset   : " + verticalOffset);
				System.out.println("\tVertical angle    : " + angleVerti);

				// Raises the smaller angle by 2π until the two are within π of each other; for
				// example, 0 and 3π/2 become 2π and 3π/2.
				while (Math.abs(angleHori - angleVerti) > Math.PI)
				{
					if (angleHori < angleVerti)
						angleHori += 2d * Math.PI;
					else
						angleVerti += 2d * Math.PI;
				}
				// With a horizontal shift along +X, a vertical shift along +Y gives π/2 above the
				// horizontal angle and no mirror. A shift along -Y gives 3π/2 against 2π after
				// unwrapping, which puts the vertical angle below and flags a mirror.
				boolean mirror = angleVerti < angleHori;

				// A quarter turn is removed from the horizontal angle when mirrored and from the
				// vertical one otherwise, where both are also negated. For example, 0 and π/2
				// become 0 and 0, and the mirrored 2π and 3π/2 become 3π/2 and 3π/2.
				if (mirror)
					angleHori -= Math.PI / 2d;
				else
				{
					angleVerti -= Math.PI / 2d;
					angleVerti = -angleVerti;
					angleHori = -angleHori;
				}

				System.out.println("Tiling Calibration Auto -> calibration");
				System.out.println("\tHorizontal angle : " + angleHori);
				System.out.println("\tVertical angle   : " + angleVerti);
				System.out.println("\tMirror           : " + mirror);

				// Each pair was 2 × 30% of imageDim apart at the first estimate, and dividing by
				// its pixel shift refines the size: 61200 over 600 px gives 102 nm. Both axes are
				// then averaged.
				double pixelSizeNmHori  = (imageDim * 2 * offsetRatio * pixelSizeNmExp10) / Math.sqrt((horizontalOffset.getX() * horizontalOffset.getX()) + (horizontalOffset.getY() * horizontalOffset.getY()));
				double pixelSizeNmVerti = (imageDim * 2 * offsetRatio * pixelSizeNmExp10) / Math.sqrt((verticalOffset.getX() * verticalOffset.getX()) + (verticalOffset.getY() * verticalOffset.getY()));
				double pixelSizeNmExp = (pixelSizeNmHori + pixelSizeNmVerti) / 2d;
				System.out.println("\tTheoric pixel size      : " + pixelSizeNmTheoric);
				System.out.println("\tExperimental pixel size : " + pixelSizeNmExp);
				System.out.println("\t-> Scale  : " + (pixelSizeNmTheoric / pixelSizeNmExp));

				// The angle is the mean of both corrected angles, and the scale is theoretical
				// over measured size, for example 100/102 ≈ 0.98.
				MosaicCalibration autoCalibration = new MosaicCalibration((angleHori + angleVerti) / 2d, mirror, pixelSizeNmTheoric / pixelSizeNmExp);

				// These TIFFs, like the two earlier ones, are written to the working directory on
				// every run, whether or not debug mode is on.
				new FileSaver(new ImagePlus("", imageLeft.getData().getImageProcessor())).saveAsTiff("mosaicCalibLeft.tiff");
				new FileSaver(new ImagePlus("", imageRight.getData().getImageProcessor())).saveAsTiff("mosaicCalibRight.tiff");
				new FileSaver(new ImagePlus("", imageTop.getData().getImageProcessor())).saveAsTiff("mosaicCalibTop.tiff");
				new FileSaver(new ImagePlus("", imageBottom.getData().getImageProcessor())).saveAsTiff("mosaicCalibBottom.tiff");

				Utilities.runSafe(() -> view.setProgressText("Testing calibration"));
				// Test mosaic: a square imageDim measured pixels wide around the center, with no
				// overlap and in snake order, laid out with the new calibration so the stitched
				// result shows how well it fits.
				RectangleMosaicElem mosaicRect = new RectangleMosaicElem();
				mosaicRect.setAxis(new AxisEditorParams(xAxis.getIdentifier(), yAxis.getIdentifier(), null, Collections.emptyList()));
				mosaicRect.setOverlapBase(0d);
				mosaicRect.setOverlapOptimized(false);
				mosaicRect.setCalibrations(autoCalibration, null);
				mosaicRect.setSnakeMode(true);
				PositionObj pos1 = new PositionObj();
				PositionObj pos2 = new PositionObj();
				pos1.put(xAxis.getIdentifier(), xCenter + 0.5d * imageDim * pixelSizeNmExp);
				pos1.put(yAxis.getIdentifier(), yCenter + 0.5d * imageDim * pixelSizeNmExp);
				pos2.put(xAxis.getIdentifier(), xCenter - 0.5d * imageDim * pixelSizeNmExp);
				pos2.put(yAxis.getIdentifier(), yCenter - 0.5d * imageDim * pixelSizeNmExp);
				mosaicRect.setPointBottomRight(pos1);
				mosaicRect.setPointTopLeft(pos2);

				MdaSummary summary = new MdaSummary(true);
				MosaicSummary mosaicSummary = summary.getMosaic();
				mosaicSummary.setUsed(true);
				mosaicSummary.addMosaic(mosaicRect);
				summary.refreshSortedList();

				SimpleMosaicProcessor simpleMosaicProcessor = new SimpleMosaicProcessor();
				MdaImage mosaicImage = null;
				// The first image creates the mosaic canvas, and every image, the first included,
				// is then written into it after its metadata is filled from the summary.
				for (MdaImage image : doReceipe(camera, mosaicSummary.getPositions()))
				{
					MMTags.populateMetadata(summary, image.getImageIndex(), image.getTags());
					if (mosaicImage == null)
						mosaicImage = simpleMosaicProcessor.createImage(summary, image, null, null, true);
					simpleMosaicProcessor.processImage(summary, image, null, Collections.singletonList(mosaicImage), true, Runnable::run, null);
				}

				// Effectively final copy, needed for the lambda below.
				MdaImage mosaicImageLoc = mosaicImage;
				Utilities.runSafe(() ->
				{
					setImage(mosaicImageLoc);
					// The computed calibration is loaded into the manual editor, where
					// getCurrentCalibration reads it.
					view.showManualCalib(autoCalibration);
				});
				// Returns the stage to the starting center; only the success path reaches this.
				xAxis.setValue(Double.valueOf(xCenter), false);
				yAxis.setValue(Double.valueOf(yCenter), false);
				DeviceManager.combinedCommitLocalValue(Arrays.asList(new Device[] { xAxis, yAxis }));

			}
			catch (Exception e)
			{
				// Any failure, including the pixel-size check, is reported and the view returns to
				// the mode chooser; the stage is not moved back on this path.
				DisplayError.display(Appli.getStage(), e);
				Utilities.runSafe(() -> view.showCalibModeChooser());
				return;
			}
			finally
			{
				// Runs on every exit. Errors when stopping acquisition are only printed, and
				// auto-update resumes even if switching imaging off throws.
				try
				{
					ReceipeUtils.stopAcquisition(camera);
				}
				catch (GalroliaException e)
				{
					e.printStackTrace();
				}
				try
				{
					AllDevices.getDeviceImagingManager().setImaging(false);
				}
				finally
				{
					AllDevices.resumeAutoUpdateThread();
				}
			}

		}, "Tiling auto calibration").start();
	}

	/**
	 * Shows the image in an ImageJ window and writes it to the working directory as a TIFF with
	 * the given name.
	 */
	private static void displayAndSave(MdaImage image, String name)
	{
		ImagePlus ip = new ImagePlus(name, image.getData().getImageProcessor());
		ip.show();
		new FileSaver(ip).saveAsTiff(name + ".tiff");
	}

	/**
	 * Debug mode needs a JSON file named Debug in the working directory with MosaicAutoCalib set
	 * to true; a missing file, unreadable content or an absent key all give false.
	 */
	private static boolean isDebugModeEnabled()
	{
		File debugFile = new File("Debug");
		if (debugFile.isFile())
		{
			try
			{
				String content = FileUtils.readFile(debugFile);
				JSONObject jsonDebug = new JSONObject(content);
				return jsonDebug.optBoolean("MosaicAutoCalib", false);
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Pixel shift between the two images' data, found by correlation.
	 */
	public static PointInt getOffset(MdaImage img1, MdaImage img2)
	{
		return basicElement.stitching.CorrelationStitching.getOffsetByCorrelation(img1.getData(), img2.getData());
	}

	/**
	 * Acquires one image per position, in iteration order, as one sequence named
	 * TilingCalibration, and returns the images in that order with position indices 0, 1 and
	 * onward. An empty collection fails at get(0).
	 */
	private List<MdaImage> doReceipe(Camera camera, Collection<PositionObj> positions)
					throws JSONException, InterruptedException, GalroliaDeviceException, GalroliaException
	{
		List<MdaImage> images = new ArrayList<>();
		PresetChannel currentChannel = TabSelecterCtrl.getCurrentChannel();
		Status cameraParameterMap = ReceipeUtils.getCameraStatus(camera);
		CameraAcquisitionMode acqMode = camera.getAcquisitionMode(false);

		List<SimpleImageParameters> imageParamList = new ArrayList<>();
		int positionIdx = 0;
		for (PositionObj pos : positions)
		{
			ImageIndex index = new ImageIndex();
			index.set(IndexType.position, positionIdx);

			// Each image's parameters combine the camera status, the current channel and the
			// target position.
			Status parameters = new Status();
			parameters.setStatus(cameraParameterMap);
			parameters.setStatus(currentChannel.generateStatus());
			parameters.setStatus(pos.generateStatus());
			SimpleImageParameters imageParameters = new SimpleImageParameters(ImageType.SEQUENCE, index, 0, parameters);
			imageParameters.addTag(acqMode.toString());
			imageParameters.setCamera(camera.getCameraName(), camera.getExposure());
			imageParamList.add(imageParameters);

			positionIdx++;
		}
		// Sequence boundary tags; with a single position, that one image carries all four.
		imageParamList.get(0)                         .addTag("imageFirst");
		imageParamList.get(0)                         .addTag("SequenceStart");
		imageParamList.get(imageParamList.size() - 1).addTag("imageLast");
		imageParamList.get(imageParamList.size() - 1).addTag("SequenceEnd");

		// Cleared before starting so the pops below only get frames from this sequence.
		camera.clearBuffers();
		ReceipeUtils.doReceipe("TilingCalibration", imageParamList, false, null);

		for (SimpleImageParameters imageParam : imageParamList)
		{
			// Images are popped in parameter order and matched to indices by that order, and each
			// camera flipper is applied in turn.
			TaggedImage taggedImage = camera.popNextTaggedImageBlocking(0);
			for (ImageFlipper flipper : camera.getImageFlippers())
				taggedImage = flipper.apply(taggedImage);
			MdaImageImpl image = new MdaImageImpl(taggedImage);
			image.setIndex(imageParam.getIndex());
			image.setLut(lut);
			images.add(image);
			// Each image is shown and counted toward progress as it arrives; image is declared per
			// iteration, so the lambda sees the right one.
			Utilities.runSafe(() ->
			{
				setImage(image);
				imageIdx++;
				view.setProgress((double)imageIdx / (double)totalImageCount);
			});
		}
		// The list is returned only after the whole sequence has finished.
		ReceipeUtils.waitUntilSequenceFinished("TilingCalibration");
		return images;
	}

	/**
	 * Debug view that draws data1, then data2, on a canvas sized as data2 plus the offset
	 * magnitude, placed so that their relative shift equals offset; data2 overwrites the overlap.
	 * For example, offset (30, -10) puts data1 at (0, 10) and data2 at (30, 0).
	 */
	public static void display(String title, ImageData data1, ImageData data2, PointInt offset)
	{
		int newWidth = data2.getWidth() + Math.abs(offset.getX());
		int newHeight = data2.getHeight() + Math.abs(offset.getY());
		ImageData data = data1.createCompatibleImageData(newWidth, newHeight);

		int xOffset1 = offset.getX() > 0 ? 0 : -offset.getX();
		int yOffset1 = offset.getY() > 0 ? 0 : -offset.getY();
		int xOffset2 = offset.getX() > 0 ? offset.getX() : 0;
		int yOffset2 = offset.getY() > 0 ? offset.getY() : 0;

		for (int y = 0; y < data1.getHeight(); y++)
			for (int x = 0; x < data1.getWidth(); x++)
				data.setIntValue(x + xOffset1, y + yOffset1, data1.getIntValue(x, y));

		for (int y = 0; y < data2.getHeight(); y++)
			for (int x = 0; x < data2.getWidth(); x++)
				data.setIntValue(x + xOffset2, y + yOffset2, data2.getIntValue(x, y));

		new ImagePlus(title + "1",                 data1.getImageProcessor()).show();
		new ImagePlus(title + "2",                 data2.getImageProcessor()).show();
		new ImagePlus(title + " " + offset, data.getImageProcessor()).show();
	}

	@Override
	public MosaicCalibration getCurrentCalibration()
	{
		// Whatever the manual editor holds: the stored calibration, the identity one or the
		// automatic result.
		return view.getManualMosaicCalibPoint();
	}
}
