/*
 * Drives a camera-based calibration screen. selectPointsForAutoCalib queues the sides a subclass
 * asks for, and each selectManualPoint call stores a point and asks the view for the next side.
 * When the queue empties, manualCalibDone runs. Confirm and cancel both end with endCalibration,
 * and the image view controller is created lazily from the view.
 */
package controller.configuration.camera.frap;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.calibration.CalibrationManager;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.mda.postAcquisition.MdaImage;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.logger.Logger;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.Map;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.frap.CalibrationWithCameraView;

public abstract class CalibrationWithCameraCtrl<T, P extends ManualCalibPoint> extends CalibrationCtrl<T> {

	private CalibrationWithCameraView<T, P> view;
	private ZoomableImageViewCtrl ivCtrl;
	
	private Map<ImageSide, P> manualPoints = new EnumMap<>(ImageSide.class);
	private LinkedList<ImageSide> sidesToSelect = new LinkedList<>();
	
	public CalibrationWithCameraCtrl(CalibrationManager<T> calibrationManager,
			CalibrationWithCameraView<T, P> view) {
		super(calibrationManager, view);
		this.view = view;
		view.setCtrl(this);
	}

	@Override
	public void cancel() {
		super.cancel();
		endCalibration();
	}
	
	public void selectPointsForAutoCalib() {
			sidesToSelect.clear();
			// The queue is reset first, so a new selection discards any sides left from an earlier
			// one.
			sidesToSelect.addAll(getSidesToSelect());
			selectNextManualPoint();
	}

	protected abstract Collection<? extends ImageSide> getSidesToSelect();

	public final void selectNextManualPoint() {
		ImageSide side = sidesToSelect.poll();
		if (side != null) {
			view.displayManualPointSelection(side);
		}
		else {
			manualCalibDone();
		}
	}

	protected void manualCalibDone() {
		// Proceed with processing
		getIvCtrl().removeAllRois();
	}

	public void selectManualPoint(P calibPoint) {
		Logger.log(ELogLevel.LOG_INFO, "Select Manual point : " + calibPoint);
		// Keyed by side, so choosing a side again replaces its earlier point.
		this.manualPoints.put(calibPoint.getSide(), calibPoint);
		selectNextManualPoint();
	}

	@Override
	public void startCalibration(String camera) {
		super.startCalibration(camera);
		getIvCtrl().removeAllRois();
		cameraChanged(camera);
	}
	
	public void cameraChanged(String s) {
		CameraDevice cameraDevice = AllDevices.getCamera(s);
		if(cameraDevice != null) {
			Device exposureDevice = cameraDevice.getExposureDevice();
			if(exposureDevice != null) {
				view.setExposureField(exposureDevice.createDeviceField());
			} else {
				view.setExposureField(null);
			}
		} else {
			view.setExposureField(null);
		}
	}
	
	public ZoomableImageViewCtrl getIvCtrl() {
		if(ivCtrl == null) {
			ivCtrl = new ZoomableImageViewCtrl(view.getIv());
			
		}
		return ivCtrl;
	}
	

	@Override
	protected void onImageChanged(String camera, MdaImage oldMdaImage, MdaImage newMdaImage) {
		super.onImageChanged(camera, oldMdaImage, newMdaImage);
		// Before getIvCtrl has first been called, new images are not forwarded to any view.
		if(ivCtrl != null) {
			ivCtrl.setImage(newMdaImage);
		}
	}
	
	@Override
	public CalibrationWithCameraView<T, P> getView() {
		return view;
	}

	@Override
	public void confirm() {
		// The current calibration is confirmed before endCalibration and the parent's confirm run.
		confirmCurrentCalib();
		endCalibration();
		super.confirm();
	}

	public abstract void confirmCurrentCalib();

	// Called at the end of calibration either by cancel or confirm
	protected abstract void endCalibration();
}
