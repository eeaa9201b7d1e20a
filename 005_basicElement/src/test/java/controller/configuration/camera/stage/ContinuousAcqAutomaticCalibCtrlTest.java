package controller.configuration.camera.stage;

import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.Stage;

import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;

import main.application.ConfigPathFile;
import main.application.Resources;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testsupport.Calibrations;
import testsupport.SampleMicroscope;

/** Stage calibration for continuous acquisition, behind the Tiling gate. */
class ContinuousAcqAutomaticCalibCtrlTest {

	/**
	 * On a copy of the sample config with continuous acquisition and tiling, Automatic, X from 0 to
	 * 400 µm, 15 images: the run ends on its own. The simulated stage jumps to the end at once, so
	 * the frames show one step and no travel at constant speed: the code's message, and the
	 * result can't be confirmed.
	 */
	@Test
	void theAutomaticCalibrationEndsOnItsOwn() throws Exception {
		// Resources are initialised before a config is applied to them.
		Resources.initialize();
		// The folder stays between runs, so the devices file is copied with REPLACE_EXISTING next
		// to the interface file it belongs with.
		Path config = Files.createDirectories(Path.of("config-continuous"));
		Files.copy(Path.of("config/StandInDevices.json"), config.resolve("StandInDevices.json"), StandardCopyOption.REPLACE_EXISTING);
		JSONObject json = new JSONObject(Files.readString(Path.of("config/InterfaceFile.json")));
		// Continuous acquisition needs both flags, since MosaicManip opens the Tiling gate.
		Files.writeString(config.resolve("InterfaceFile.json"), json.put("ContinuousAcquisitionAvailable", true).put("MosaicManip", true).toString());
		Resources.applyConfig(new ConfigPathFile("Continuous", config.resolve("InterfaceFile.json").toAbsolutePath().toFile(), null, null));
		SampleMicroscope.startMainWindow();
		Camera camera = AllDevices.getCameraManager().getCamera("Camera");
		Stage stage = AllDevices.getStage("Stage");
		Parent view = SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			Parent root = (Parent) Calibrations.start(stage.getContinuousAcqCalibManager()).getView().getViewNode();
			((Button) root.lookup(".continuousAcqCalibType .button")).fire();
			// The 400 µm end is typed in nm as 400000.
			Parent parameters = (Parent) root.lookup(".continuousAcqCalibParameters");
			// The end X field (nm), then the image number.
			for (Node node : ((GridPane) parameters.getChildrenUnmodifiable().get(0)).getChildren())
				if (GridPane.getColumnIndex(node) == 1 && GridPane.getRowIndex(node) == 2)
					((SpinnerDoubleConverter) node).setValue(400000.);
			((SpinnerInteger) ((Parent) parameters.getChildrenUnmodifiable().get(1)).getChildrenUnmodifiable().get(1)).getValueFactory().setValue(15);
			((Button) parameters.lookup(".button-primary")).fire();
			return root;
		});
		// The result view appears once the run has ended on its own.
		Node confirm = SampleMicroscope.waitFor(() -> view.lookup(".continuousAcqCalibResult .button-primary"));
		// The confirm button stays disabled and the code's message (I18N text 113) is shown,
		// because the frames show no travel at constant speed.
		assertTrue(SampleMicroscope.onFx(() -> confirm.isDisabled() && SampleMicroscope.shownTexts().contains(I18N.get(113))));
	}
}
