/*
 * Connects the TIRF calibration view to its manager and moves the FRAP scanner to the point being
 * edited. Starting or updating a calibration loads the stored calibration for the camera into the
 * view. Each change to the current calibration or point exports the view's offset and gain, then
 * sends the corrected point to the scanner as integer coordinates on a 0xFFFF scale.
 */
package basicElement.device.calibration.tirf;

import basicElement.device.AllDevices;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.roi.PointInt;

import com.galrolia.api.GalroliaException;
import com.galrolia.utils.math.PointDouble;

import view.configuration.camera.CalibrationCtrl;

public class TirfCalibrationCtrl extends CalibrationCtrl<TirfCalibration> {
	private ZoomableImageViewCtrl ivCtrl;

	public TirfCalibrationCtrl(TirfCalibrationManager manager, TirfCalibrationView view) {
		super(manager, view);
		ivCtrl = new ZoomableImageViewCtrl(view.getIv());
		ivCtrl.setImageDisplayer(this);
	}

	@Override
	public TirfCalibration getCurrentCalibration() {
		return getView().getCalibration();
	}

	@Override
	public void confirm() {
		super.confirm();
		calibrationEnded();
	}

	@Override
	public void startCalibration(String cameraName) {
		super.startCalibration(cameraName);
		TirfCalibration calibration = null;
		try {
			calibration = manager.getCalibration(AllDevices.getCamera(cameraName),
					AllDevices.getLocalDevicesStatus());
		} catch (GalroliaException e) {
			e.printStackTrace();
		}
		getView().startCalibration(AllDevices.getCamera(cameraName), calibration);
	}

	@Override
	public void cancel() {
		super.cancel();
		calibrationEnded();
	}

	private static void calibrationEnded() {
	}

	@Override
	public TirfCalibrationView getView() {
		return (TirfCalibrationView) super.getView();
	}

	public void currentCalibChanged() {
		processCalibChanged();
	}

	public void currentPointChanged() {
		processCalibChanged();
	}

	private void processCalibChanged() {
		getView().exportOffsetAndGain();
		OffsetAndGain offsetAndGain = getView().getOffsetAndGain();
		double offsetX = offsetAndGain.getOffsetX();
		double offsetY = offsetAndGain.getOffsetY();
		double gainX = offsetAndGain.getGainX();
		double gainY = offsetAndGain.getGainY();
		PointDouble currentPoint = getView().getCurrentPoint();
		// With no current point, nothing is sent to the scanner.
		if (currentPoint != null) {
			// Maps the normalised point to the scanner range: (x - 0.5) * gain + offset is scaled
			// by 65535, truncated, then shifted by 32767. With x = 1.0, gain 0.5 and offset 0,
			// that is 16383 + 32767 = 49150, and x = 0.5 gives 32767.
			int amp = 0xFFFF;
			AllDevices.getFrap().getFrapHereDevice()
					.setValue(new PointInt(
					(int) (((currentPoint.getX() - 0.5) * gainX + offsetX) * amp + 0.0) + amp/2,
							(int) (((currentPoint.getY() - 0.5) * gainY + offsetY) * amp + 0.0) + amp/2));
		}
	}

	@Override
	protected void updateCalibration() {
		// Reloads the calibration from the manager after the base update, so the view shows the
		// stored result.
		super.updateCalibration();
		try {
			getView().startCalibration(AllDevices.getCamera(getCameraName()),
					manager.getCalibration(AllDevices.getCamera(getCameraName()),
							AllDevices.getLocalDevicesStatus()));
		} catch (GalroliaException e) {
			e.printStackTrace();
		}
	}
}
