/*
 * Drives FRAP scanner calibration against a camera image: the user picks four corner points, each
 * pairing a pixel target with the scanner's current position, and manualCalibDone turns them into
 * a LinearCalib corrected for the camera's crop offset and binning. Once that is stored,
 * prepareAutoCalib runs an AutoCalibCreator on a background task that gathers extra points,
 * reports progress to the view, and re-enables the view's buttons on success, failure or cancel.
 * The calibration later confirmed comes from that creator when one exists, built with the model
 * type chosen in the view, or else from the default built by noCalib. The static detectFrapZone
 * helpers locate the bright spot in an image, and image size changes refresh the preview rectangle
 * and the target crosses.
 */
package controller.configuration.camera.frap;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.FrapHereDevice;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.frap.FrapCalibration;
import basicElement.device.calibration.frap.FrapCalibrationGlobalLinear;
import basicElement.device.calibration.frap.FrapCalibrationGlobalQuadratic;
import basicElement.device.calibration.frap.FrapCalibrationGlobalQuadraticRotate;
import basicElement.device.calibration.frap.LinearCalib;
import basicElement.fxElement.AutoContrastMode;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageFlipper.ImageCrop;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.PresetChannel;
import basicElement.roi.PointInt;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.number.parser.NumberParser;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Supplier;

import javafx.beans.value.ChangeListener;
import javafx.concurrent.Task;

import main.application.Appli;
import main.application.MainWindow;

import utils.BackgroundExecutor;
import utils.RectangleInt;
import utils.Utilities;

import view.configuration.camera.frap.FrapCalibrationView;
import view.displaySettings.FrapSettings;

public class FrapCalibrationCtrl extends CalibrationWithCameraCtrl<FrapCalibration, ManualFrapCalibPoint> {

	/**
	 * Set by prepareAutoCalib and cleared by startCalibration; while non-null it, not
	 * currentCalibration, supplies the calibration to confirm.
	 */
	private AutoCalibCreator calibCreator;
	private Task<Void> autoCalibTask;
	/**
	 * Only assigned by noCalib; used when no auto calibration creator exists.
	 */
	private FrapCalibration currentCalibration;


	@Override
	public void startCalibration(String camera) {
		super.startCalibration(camera);
		// Dropping the previous creator makes getCurrentCalibration and confirmCurrentCalib fall
		// back to currentCalibration until new auto points are prepared.
		calibCreator=null;
		getView().chooseCameraAndFirstCalib(camera);
	}

	public FrapCalibrationCtrl(CalibrationManager<FrapCalibration> manager, FrapCalibrationView view) {
		super(manager,view);
		// Put the live image in full auto contrast mode in this calibration mode
		getIvCtrl().setAutoContrastMode(AutoContrastMode.MAX);
	}

	@Override
	public void cancel() {
		// The background point task is cancelled first; the laser is then stopped, and any failure
		// there is only printed so that super.cancel still runs.
		if(autoCalibTask!=null)
			autoCalibTask.cancel();
		try {
			AllDevices.getFrap().stopLaser(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.cancel();
	}

	@Override
	protected void manualCalibDone() {
		super.manualCalibDone();
		PointInt[][] pixPoints;
		PointInt[][] realPoints;
		pixPoints = new PointInt[2][2];
		realPoints = new PointInt[2][2];
		ManualFrapCalibPoint topLeft = getView().getManualCalibPoint(ImageSide.TOP_LEFT);
		ManualFrapCalibPoint topRight = getView().getManualCalibPoint(ImageSide.TOP_RIGHT);
		ManualFrapCalibPoint bottomLeft = getView().getManualCalibPoint(ImageSide.BOTTOM_LEFT);
		ManualFrapCalibPoint bottomRight = getView().getManualCalibPoint(ImageSide.BOTTOM_RIGHT);
		// Arrays are indexed [x][y], so [1][0] is top right and [0][1] is bottom left; pixel and
		// scanner arrays must use the same layout.
		pixPoints[0][0] = topLeft.getPixelTargetPoint();
		pixPoints[1][0] = topRight.getPixelTargetPoint();
		pixPoints[0][1] = bottomLeft.getPixelTargetPoint();
		pixPoints[1][1] = bottomRight.getPixelTargetPoint();
		realPoints[0][0] = topLeft.getScannerPoint();
		realPoints[1][0] = topRight.getScannerPoint();
		realPoints[0][1] = bottomLeft.getScannerPoint();
		realPoints[1][1] = bottomRight.getScannerPoint();

		//Here we define the camera offset (RectangleInt detector, Camera camera) to modify the FRAP calibration
		// Start offset computing as [0,0]
		int offsetX = 0;
		int offsetY = 0;

		Camera camera = getCamera();
		if(camera!=null) {
			// The offset is the sum of the software crop and the hardware crop, the latter scaled
			// down by binning; for example, a hardware crop at x=200 with binning "2" adds 100 to
			// offsetX.
			ImageCrop softwareCrop = camera.getSoftwareCrop();
			if(softwareCrop!=null) {
				// Add the software cropping offset
				offsetX += softwareCrop.getCropX(camera.getRealImageWidth());
				offsetY += softwareCrop.getCropY(camera.getRealImageHeight());
			}
			try {
				// Compute the offset applied by the hardware cropping interface if it exists
				RectangleInt hardwareCrop = camera.getHardwareCrop();
				if(hardwareCrop!=null) {
					Device binningProperty = camera.getBinningDevice();
					int binning = 1;
					if(binningProperty!=null) {
						String binningString = binningProperty.getStringValue();
						if(binningString!=null)
							binning=NumberParser.parseNatural(binningString);
					}
					offsetX+= hardwareCrop.getX()/binning;
					offsetY+= hardwareCrop.getY()/binning;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		int binning = NumberParser.parseFirstInt(camera.getBinning());



		// Two points per axis: a calibration from the four manual corners only.
		LinearCalib manualCalib = new LinearCalib(2, 2, pixPoints, realPoints);
		manualCalib.setCameraOffset(offsetX, offsetY);
		manualCalib.setCameraBinning(binning);


		if(manualCalib.isValid()) {
			try {
				manager.setCalibration(getCamera(), getStatusToCalibrate(), manualCalib);
				// The stored manual calibration becomes the starting point that the auto
				// calibration step reads back.
				this.prepareAutoCalib();
			} catch (GalroliaException e) {
				e.printStackTrace();
				DisplayError.display(Appli.getStage(), I18N.get(125, e.getMessage()));
			}
		}
		else {
			// Try again if points are not valid
			DisplayError.display(Appli.getStage(), I18N.get(406));
			// Invalid points send the user back to point selection instead of storing anything.
			selectPointsForAutoCalib();
		}
	}

	/**
	 * Finds the bounding rectangle of the pixels >= .95x(intensity max)
	 */
	public static RectangleInt detectFrapZone(ImageData data) {
		return detectFrapZone(data, .95);
	}
	/**
	 * Finds the bounding rectangle of the pixels >= X x(intensity max) where X is given
	 */
	public static RectangleInt detectFrapZone(ImageData data, double ratioMax) {
		if(data==null)
			return null;
		int max = -1;
		for(int j=0;j<data.getHeight();j++)
			for(int i=0;i<data.getWidth();i++) {
				int pix = data.getIntValue(i, j);
				if(pix>max)
					max=pix;
			}
		int minx=-1, maxx=-1, miny=-1, maxy=-1;
		boolean init=false;
		for(int j=0;j<data.getHeight();j++)
			for(int i=0;i<data.getWidth();i++) {
				int pix = data.getIntValue(i, j);

				// Every pixel at or above the threshold widens the box; the first match seeds all
				// four bounds. For example, max 1000 with ratio .95 keeps pixels of 950 or more.
				if(pix>=max*ratioMax) {
					if(!init) {
						minx=i; maxx=i;
						miny=j; maxy=j;
					}
					else {
						minx=Math.min(minx,i);
						maxx=Math.max(maxx,i);
						miny=Math.min(miny,j);
						maxy=Math.max(maxy,j);
					}
					init=true;
				}
			}
		// Width and height are max minus min, so a single matching pixel yields a 0x0 rectangle at
		// its position.
		return new RectangleInt(minx,miny,maxx-minx,maxy-miny);	 
	}

	/**
	 * Update rectangle of alignment frap tests
	 */
	private void updatePreviewFrap() {
		RectangleInt rect = null;
		FrapCalibration calib = null;
		try {
			// A lookup failure is only printed; rect then stays null and the view is told to clear
			// the preview.
			calib = manager.getCalibration(getCamera(), getStatusToCalibrate());
		} catch (GalroliaException e) {
			e.printStackTrace();
		}
		ZoomableImageViewCtrl ivctrl = getIvCtrl();
		MdaImage image = ivctrl.getImage();
		if(calib!=null && image!=null)
			rect = calib.getRectangle(image.getWidth(), image.getHeight());
		// Inform the view that the rectangle has changed
		getView().setFrapPreviewImageRectangle(rect);
	}

	@Override
	protected Collection<? extends ImageSide> getSidesToSelect() {
		// Corners are listed clockwise from top left.
		return Arrays.asList(ImageSide.TOP_LEFT,ImageSide.TOP_RIGHT,ImageSide.BOTTOM_RIGHT,ImageSide.BOTTOM_LEFT);
	}

	public void displayAutoPoints(AutoCalibCreator autoCalibCreator) {
		Utilities.runSafe(()-> getView().displayAutoPoints(autoCalibCreator));
	}

	public Supplier<FrapCalibration> getFrapCalbirationFactory() {
		// Chooses the model type that the auto creator fits; any type not listed falls back to
		// LinearCalib.
		switch(getView().getCalibrationType()) {
		case LINEAR_GLOBAL:
			return FrapCalibrationGlobalLinear::new;
		case QUADRATIC:
			return FrapCalibrationGlobalQuadratic::new;
		case QUADRATIC_ROTATE:
			return FrapCalibrationGlobalQuadraticRotate::new;
		default:
			return LinearCalib::new;
		}
	}

	@Override
	public void confirmCurrentCalib() {
		try {
			if(calibCreator!=null) {
				// An error recorded by the creator is shown and nothing is stored; otherwise the
				// fitted calibration is saved for the creator's own camera.
				if(calibCreator.getError()==null) {
					manager.setCalibration(calibCreator.getCamera(), getStatusToCalibrate(), calibCreator.getCalib(this.getFrapCalbirationFactory()));
					endCalibration();
				}	 
				else
					DisplayError.display(MainWindow.getStage(), calibCreator.getError());
			}
			else
				manager.setCalibration(getCamera(), getStatusToCalibrate(), getCurrentCalibration());
		} catch (Exception e) {
			DisplayError.display(Appli.getStage(), "cannot confirm calibration : "+e.getMessage());
		}
	}


	public void updateProgress(double value) {
		Utilities.runSafe(()-> getView().updateProgress(value));
	}

	public Camera getCamera() {
		return getView().getCamera();
	}

	private Status getStatusToCalibrate() throws GalroliaException {
		PresetChannel channel = getView().getChannelToCalibrate();
		// Returns null when no channel is selected in the view.
		return channel!=null?channel.generateStatus():null;
	}
	private Status getStatusToGeneratePoints() throws GalroliaException {
		PresetChannel channel = getView().getChannelToGeneratePoints();
		return channel!=null?channel.generateStatus():null;
	}

	public void prepareAutoCalib() {
		Camera camera = getCamera();
		// Only the top-left and bottom-right pixel targets bound the auto point search.
		PointInt pointTopLeft = getView().getManualCalibPoint(ImageSide.TOP_LEFT).getPixelTargetPoint();
		PointInt pointBottomRight = getView().getManualCalibPoint(ImageSide.BOTTOM_RIGHT).getPixelTargetPoint();
		FrapCalibration calib = null;
		try {
			// The existing calibration for the point-generation channel, possibly null if the
			// lookup fails, seeds the creator.
			calib = manager.getCalibration(camera, getStatusToGeneratePoints());
		} catch (GalroliaException e) {
			e.printStackTrace();
		}
		calibCreator=new AutoCalibCreator(camera, calib, pointTopLeft, pointBottomRight);
		getView().setBtnDisabled(true);
		updateProgress(0);
		autoCalibTask=calibCreator.getExtraPointsProcessinTask(getIvCtrl());
		// The listener is kept in a variable so each completion handler can detach it from the
		// task.
		ChangeListener<? super Number> progressListener = (obs,ov,nv)->updateProgress(nv.doubleValue());
		autoCalibTask.progressProperty().addListener(progressListener);
		// On success, detection is rerun with the algorithm currently selected in the view before
		// the points are displayed.
		autoCalibTask.setOnSucceeded(e->{
			reprocessDetection(getView().getDetectionAlgo());
			displayAutoPoints(calibCreator);
			getView().setBtnDisabled(false);
			autoCalibTask.progressProperty().removeListener(progressListener);
		});
		autoCalibTask.setOnFailed(e->{
			getView().setBtnDisabled(false);
			autoCalibTask.progressProperty().removeListener(progressListener);
			DisplayError.display(Appli.getStage(), I18N.get(299));
			endCalibration();
		});
		autoCalibTask.setOnCancelled(e->{
			getView().setBtnDisabled(false);
			autoCalibTask.progressProperty().removeListener(progressListener);
			endCalibration();
		});
		// The handlers are attached before the task is submitted.
		BackgroundExecutor.execute(autoCalibTask);
	}

	@Override
	public void selectManualPoint(ManualFrapCalibPoint calibPoint) {
		FrapHereDevice frap = AllDevices.getFrap().getFrapHereDevice();
		// Each manual point records where the scanner sits at the moment of selection, pairing it
		// with the pixel target.
		calibPoint.setScannerPoint(frap.getValue());
		super.selectManualPoint(calibPoint);
	}


	public void reprocessDetection(AutoCalibDetector value) {
		// Ignored until prepareAutoCalib has created a creator.
		if( value!=null && calibCreator!=null)
			calibCreator.processDetection(value);
	}

	@Override
	protected void onImageChanged(String camera, MdaImage oldImage, MdaImage newImage) {
		super.onImageChanged(camera, oldImage, newImage);
		//Image size has changed
		if(oldImage==null || newImage==null || newImage.getWidth()!=oldImage.getWidth() || newImage.getHeight()!=oldImage.getHeight())
			updatePreviewFrap();
		if(newImage!=null) {
			// The cross inset uses the larger dimension on both axes; for a 2048x1024 image with
			// offset 0.1 this gives 204.8, so the crosses sit at (204,204) and (1843,819).
			double offset=Math.max(newImage.getWidth()*FrapSettings.getFrapCalibOffset(), newImage.getHeight()*FrapSettings.getFrapCalibOffset());
			PointInt topleft = new PointInt((int)offset,(int)offset);
			PointInt bottomright = new PointInt((int)(newImage.getWidth()-offset),(int)(newImage.getHeight()-offset));
			getView().setCrossPosition(topleft,bottomright);
		}
	}


	// Generate a calibration with default parameters
	public void noCalib() {
		PointInt[][] pixPoints;
		PointInt[][] realPoints;
		pixPoints = new PointInt[2][2];
		realPoints = new PointInt[2][2];
		int width = getCamera().getImageWidth();
		int height = getCamera().getImageHeight();
		// Maps the full image corners directly onto the scanner's min/max range, with no crop or
		// binning correction.
		pixPoints[0][0] = new PointInt(0,0);
		pixPoints[1][0] = new PointInt(width,0);
		pixPoints[0][1] = new PointInt(0,height);
		pixPoints[1][1] = new PointInt(width,height);
		FrapHereDevice scanner = AllDevices.getFrap().getFrapHereDevice();
		int scannXMin = scanner.getMinX();
		int scannYMin = scanner.getMinY();
		int scannXMax = scanner.getMaxX();
		int scannYMax = scanner.getMaxY();
		realPoints[0][0] = new PointInt(scannXMin,scannYMin);
		realPoints[1][0] = new PointInt(scannXMax,scannYMin);
		realPoints[0][1] = new PointInt(scannXMin,scannYMax);
		realPoints[1][1] = new PointInt(scannXMax,scannYMax);
		currentCalibration = new LinearCalib(2, 2, pixPoints, realPoints);
		this.confirm();
	}

	@Override
	protected void endCalibration() {
		// Intentionally empty
	}

	@Override
	public FrapCalibrationView getView() {
		return (FrapCalibrationView)super.getView();
	}

	@Override
	public FrapCalibration getCurrentCalibration() {
		// While a creator exists, each call builds a fresh calibration from it using the type
		// currently selected in the view.
		return calibCreator==null?currentCalibration:calibCreator.getCalib(this.getFrapCalbirationFactory());
	}







}
