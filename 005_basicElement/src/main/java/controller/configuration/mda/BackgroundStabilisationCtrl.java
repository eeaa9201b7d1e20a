/*
 * Controller for a background-stabilisation modifier. updateImpl copies a stored modifier into the
 * view, and getSummary builds a new one from the view's current fields. testStabilisation runs a
 * one-off check in the background: it tags the current image with calibration, axes and pixel
 * size, computes the image offset and moves the X and Y stage by its negative. The shared
 * MdaGlobalCtrl provides the axis configuration used for both calibration and motion.
 */
package controller.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.BackgroundStabilisationModifier;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.math.PointDouble;

import java.util.Arrays;
import java.util.List;

import main.application.Appli;

import org.json.JSONException;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.configuration.mda.BackgroundStabilizationView;

public class BackgroundStabilisationCtrl extends AcquisitionModifierCtrl<BackgroundStabilisationModifier> {

	 static final String DEFAULT_NAME = I18N.get(744);

	 private MdaGlobalCtrl mdaGlobalCtrl;

	public BackgroundStabilisationCtrl(MdaGlobalCtrl mdaGlobalCtrl, BackgroundStabilizationView view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(BackgroundStabilisationModifier.class, view, allPaneCtrl, orderable);
		this.mdaGlobalCtrl = mdaGlobalCtrl;
		// The image count is set to 1 at construction.
		imageNbProperty().set(1);
	}

	@Override
	protected String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	protected void updateImpl(BackgroundStabilisationModifier summary) {
		super.updateImpl(summary);
		getView().setRefImage(summary.getRefImage());
		getView().setCustomReferenceUsed(summary.isCustomImgAsReference());
		getView().setChannel(summary.getChannel());
		getView().setAlgoType(summary.getAlgoType());
		getView().setNumberOfPeak(summary.getNumberOfPeak());
		getView().setThresholdRatio(summary.getThresholdRatio());
	}


	@Override
	public void checkDimension() {
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public BackgroundStabilisationModifier getSummary(boolean used, boolean saveProject) {
		BackgroundStabilisationModifier backgroundStab = new BackgroundStabilisationModifier(getView().getOccurencePredicates(),
				getView().getChannel(), getView().getRefImage(), getView().getAlgoType(), getView().getNumberOfPeak(),
				getView().getThresholdRatio());
		backgroundStab.setUsed(used);
		return backgroundStab;
	}

	@Override
	public BackgroundStabilizationView getView() {
		return (BackgroundStabilizationView) super.getView();
	}

	@Override
	public void reset() {

	}

	public void testStabilisation() {
		// The view is told that the test started, and the finally block always tells it that the
		// test ended, even on failure.
		getView().startStabilisationTest();
		BackgroundExecutor.execute(() -> {
			try {
				BackgroundStabilisationModifier summary = getSummary(true, false);
				MdaImage image = getImage();
				// The camera is looked up from the image's own tags, so the calibration matches
				// the camera that produced the image.
				CameraDevice camera = AllDevices.getCamera(MMTags.getCamera(image.getTags()));
				MosaicCalibration calibration = mdaGlobalCtrl.getAxisDimensions().getStage().getCalibManager().getCalibration(camera, null);
				AxisEditorParams axis = mdaGlobalCtrl.getAxisDimensions();
				// Tagging failures are only printed, and the offset is still computed from
				// whatever tags were set.
				try {
					MMTags.setMosaicCalibration(image.getTags(), calibration);
					MMTags.setAxis(image.getTags(), axis);
					MMTags.setPixelSizeUm(image.getTags(), DeviceUtils.computeUnitPerPixelUm(camera, calibration));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PointDouble offset = summary.getOffset(image);
				System.out.println("Offset : " + offset);
				Device xAxis = AllDevices.getDevice(axis.getxAxis());
				Device yAxis = AllDevices.getDevice(axis.getyAxis());
				// The stage moves only when both axes exist and report numeric values; otherwise
				// the offset is only printed.
				if (xAxis != null && yAxis != null) {
					if ((xAxis.getNumberValue() != null) && (yAxis.getNumberValue() != null)) {
						// Both axes are refreshed before they are read, so the subtraction starts
						// from current positions: x at 100 with an offset x of 3 moves to 97.
						DeviceManager.combinedUpdateLocalValueAndWait(Arrays.asList(xAxis, yAxis));
						xAxis.setValue(xAxis.getNumberValue().doubleValue() - offset.getX());
						yAxis.setValue(yAxis.getNumberValue().doubleValue() - offset.getY());
					}
				}
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
			} finally {
				Utilities.runSafe(() -> getView().stabilisationTestEnded());
			}
		});
	}
	
	

}
