/*
 * Builds the calibration panel for a target that depends on two interpolating devices. Four corner
 * presets can be locked and recalled, one for each pairing of min and max on the two devices. A
 * type selector chooses whether only the first device, only the second, or both are varied. The
 * selector lays out the matching lock/GoTo buttons in a grid, and each button press goes to the
 * controller. Bindings to the controller's corner properties enable each GoTo button, and the test
 * button, only once the needed presets are stored.
 */
package controller.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.ParamGenerator2;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

public class BilinearDependencyCalibView extends DependencyCalibView {

	/**
	 * Which interpolating devices the user varies; it sets both the grid layout and which extra
	 * corners a lock press fills.
	 */
	private enum CalibType {
		FIRST_ONLY, SECOND_ONLY, BOTH
	}

	/**
	 * Kept as fields, unlike the lock buttons, so initBindings can bind their disable state after
	 * the pane has been built.
	 */
	private Button gotoParamMinMinBtn;
	private Button gotoParamMinMaxBtn;
	private Button gotoParamMaxMinBtn;
	private Button gotoParamMaxMaxBtn;

	/**
	 * Null until setCtrl is called, so code that reads it, including the combo box converter and
	 * listener, needs the controller to be attached first.
	 */
	private BilinearDeviceDependencyCalibCtrl ctrl;

	public BilinearDependencyCalibView(CalibrationManager<ParamGenerator2> calibManager) {
		super(calibManager, true);
	}

	/**
	 * Creates the four lock/GoTo pairs and the type combo box. It wires each button to the
	 * matching controller method and returns the grid next to the inherited test button.
	 */
	@Override
	protected Node getParamsPane() {
		String lockParamText = "Lock Parameters";

		Button saveParamMinMinBtn = new Button(lockParamText);
		Button saveParamMinMaxBtn = new Button(lockParamText);
		Button saveParamMaxMinBtn = new Button(lockParamText);
		Button saveParamMaxMaxBtn = new Button(lockParamText);

		String goToText = "GoTo";
		gotoParamMinMinBtn = new Button(goToText);
		gotoParamMinMaxBtn = new Button(goToText);
		gotoParamMaxMinBtn = new Button(goToText);
		gotoParamMaxMaxBtn = new Button(goToText);

		// Binds here in case the controller was attached before the pane was built; otherwise
		// setCtrl does it later.
		initBindings();


		saveParamMinMinBtn.getStyleClass().add("button-secondary");
		saveParamMinMaxBtn.getStyleClass().add("button-secondary");
		saveParamMaxMinBtn.getStyleClass().add("button-secondary");
		saveParamMaxMaxBtn.getStyleClass().add("button-secondary");

		gotoParamMinMinBtn.getStyleClass().add("button-secondary");
		gotoParamMinMaxBtn.getStyleClass().add("button-secondary");
		gotoParamMaxMinBtn.getStyleClass().add("button-secondary");
		gotoParamMaxMaxBtn.getStyleClass().add("button-secondary");




		ComboBox<CalibType> calibTypeCb = new ComboBox<>();
		// Labels each type with the interpolator device names read from the controller's
		// parameter, so rendering needs a non-null controller and parameter.
		calibTypeCb.setConverter(new StringConverter<>() {
			@Override
			public String toString(CalibType object) {
				String deviceName1 = AllDevices
						.getDevice(ctrl.getParameter().getInterpolator1())
						.getName();
				String deviceName2 = AllDevices
						.getDevice(ctrl.getParameter().getInterpolator2())
						.getName();
				return switch (object) {
					case FIRST_ONLY -> deviceName1 + " only";
					case SECOND_ONLY -> deviceName2 + " only";
					case BOTH -> "Both";
					default -> null;
				};
			}

			@Override
			public CalibType fromString(String string) {
				return null;
			}
		});



		GridPane paramGrid = new GridPane();
		paramGrid.getStyleClass().add("minMaxGrid");

		calibTypeCb.getItems().addAll(CalibType.values());
		// Rebuilds the whole grid on each type change, reusing the same button instances in new
		// HBox rows.
		calibTypeCb.valueProperty().addListener((obs, ov, nv) -> {
			String deviceName1 = AllDevices
					.getDevice(ctrl.getParameter().getInterpolator1())
					.getName();
			String deviceName2 = AllDevices
					.getDevice(ctrl.getParameter().getInterpolator2())
					.getName();
			paramGrid.getChildren().clear();
			// FIRST_ONLY lays out min and max side by side, and SECOND_ONLY stacks them. BOTH is a
			// 3x3 grid: first-device min/max label rows 1-2, and second-device min/max label
			// columns 1-2. So MaxMin at column 1, row 2 means first device max and second device
			// min.
			switch (nv) {
				case FIRST_ONLY:
					paramGrid.add(new Text(deviceName1 + " min"), 0, 0);
					paramGrid.add(new Text(deviceName1 + " max"), 1, 0);
					paramGrid.add(new HBox(saveParamMinMinBtn, gotoParamMinMinBtn), 0, 1);
					paramGrid.add(new HBox(saveParamMaxMaxBtn, gotoParamMaxMaxBtn), 1, 1);
					break;
				case SECOND_ONLY:
					paramGrid.add(new Text(deviceName2 + " min"), 0, 0);
					paramGrid.add(new Text(deviceName2 + " max"), 0, 1);
					paramGrid.add(new HBox(saveParamMinMinBtn, gotoParamMinMinBtn), 1, 0);
					paramGrid.add(new HBox(saveParamMaxMaxBtn, gotoParamMaxMaxBtn), 1, 1);
					break;
				case BOTH:
					paramGrid.add(new Text(deviceName1 + " min"), 0, 1);
					paramGrid.add(new Text(deviceName1 + " max"), 0, 2);
					paramGrid.add(new Text(deviceName2 + " min"), 1, 0);
					paramGrid.add(new Text(deviceName2 + " max"), 2, 0);
					paramGrid.add(new HBox(saveParamMinMinBtn, gotoParamMinMinBtn), 1, 1);
					paramGrid.add(new HBox(saveParamMaxMinBtn, gotoParamMaxMinBtn), 1, 2);
					paramGrid.add(new HBox(saveParamMinMaxBtn, gotoParamMinMaxBtn), 2, 1);
					paramGrid.add(new HBox(saveParamMaxMaxBtn, gotoParamMaxMaxBtn), 2, 2);
					break;
			}


		});
		// Selecting the first item fires the listener above, so the grid starts populated with the
		// FIRST_ONLY layout.
		calibTypeCb.getSelectionModel().selectFirst();

		// With a single interpolator, the matching corner is saved along with the min/min or max/max one
		saveParamMinMinBtn.setOnAction(e -> {
			ctrl.saveMinMinParameters();
			if (CalibType.FIRST_ONLY == calibTypeCb.getValue()) {
				ctrl.saveMinMaxParameters();
			}
			if (CalibType.SECOND_ONLY == calibTypeCb.getValue()) {
				ctrl.saveMaxMinParameters();
			}
		});

		// These two buttons are shown only in the BOTH layout; in the single-device modes their
		// corners are filled by the min/min and max/max handlers.
		saveParamMinMaxBtn.setOnAction(e -> ctrl.saveMinMaxParameters());

		saveParamMaxMinBtn.setOnAction(e -> ctrl.saveMaxMinParameters());

		saveParamMaxMaxBtn.setOnAction(e -> {
			ctrl.saveMaxMaxParameters();
			if (CalibType.FIRST_ONLY == calibTypeCb.getValue()) {
				ctrl.saveMaxMinParameters();
			}
			if (CalibType.SECOND_ONLY == calibTypeCb.getValue()) {
				ctrl.saveMinMaxParameters();
			}
		});

		gotoParamMinMinBtn.setOnAction(e -> ctrl.gotoMinMinParameters());

		gotoParamMinMaxBtn.setOnAction(e -> ctrl.gotoMinMaxParameters());

		gotoParamMaxMinBtn.setOnAction(e -> ctrl.gotoMaxMinParameters());

		gotoParamMaxMaxBtn.setOnAction(e -> ctrl.gotoMaxMaxParameters());


		// Puts the type selector into the inherited header row beside the channel controls.
		this.channelAndCalibType.getChildren().addAll(new Text("Type"), calibTypeCb);


		HBox hBox = new HBox(paramGrid, testCalibBtn);
		hBox.getStyleClass().add("macroSpimCalibParam");
		return hBox;
	}

	/**
	 * Setter invoked by the controller when it is created
	 */
	public void setCtrl(BilinearDeviceDependencyCalibCtrl ctrl) {
		this.ctrl = ctrl;
		initBindings();
	}

	private void initBindings() {
		// Every referenced control must exist, because getParamsPane and setCtrl may each run
		// before the other.
		if (ctrl != null && gotoParamMinMinBtn != null && gotoParamMinMaxBtn != null && gotoParamMaxMinBtn != null && gotoParamMaxMaxBtn != null && testCalibBtn != null) {
			this.gotoParamMinMinBtn.disableProperty().bind(ctrl.minMinParametersProperty().isNull());
			this.gotoParamMinMaxBtn.disableProperty().bind(ctrl.minMaxParametersProperty().isNull());
			this.gotoParamMaxMinBtn.disableProperty().bind(ctrl.maxMinParametersProperty().isNull());
			this.gotoParamMaxMaxBtn.disableProperty().bind(ctrl.maxMaxParametersProperty().isNull());
			// The test button stays disabled until all four corner presets are stored, which a
			// single-device mode reaches with two lock presses.
			testCalibBtn.disableProperty().bind(gotoParamMinMinBtn.disableProperty().or(gotoParamMinMaxBtn.disableProperty()).or(gotoParamMaxMinBtn.disableProperty()).or(gotoParamMaxMaxBtn.disableProperty()));

		}
	}

	@Override
	public BilinearDeviceDependencyCalibCtrl getCtrl() {
		return ctrl;
	}
}
