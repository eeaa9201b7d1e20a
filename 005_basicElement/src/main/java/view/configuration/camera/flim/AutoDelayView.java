/*
 * Builds the JavaFX panel for choosing and confirming the initial delay of a FLIM calibration,
 * either computed automatically through AutoDelayCtrl or entered by hand. displayDelayType shows
 * the two choice buttons: the automatic button hands off to the controller, and the manual button
 * switches the same root to displayManualDelay, while displayAutomaticDelay lays out the chart,
 * image and progress bar. Two boolean properties, delayComputed and manualDelay, decide through
 * bindings whether confirm is enabled, which text cancel shows, and whether the value appears as
 * plain text or as an editable device field. Every button handler calls ctrl, so setCtrl has to
 * run before the user can press anything.
 */
package view.configuration.camera.flim;

import basicElement.cameraManager.Camera;
import basicElement.device.CameraDevice;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.fastflim.FlimCalibration;
import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.flim.AutoDelayCtrl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.Utilities;

import view.configuration.camera.CalibrationView;

public class AutoDelayView extends CalibrationView<FlimCalibration> {
	
	private VBox root;
	
	public LineChart<Number, Number> lineChart1; 
	public NumberAxis xAxis1 = new NumberAxis();
	public NumberAxis yAxis1 = new NumberAxis();
	
	public CircularProgressBar loading = new CircularProgressBarBkgd(50, 40);
	
	/**
	 * delayComputed is set only through setDelayComputed, and manualDelay is flipped by the two
	 * display methods; these two flags are the only inputs to the bindings built in the
	 * constructor.
	 */
	private BooleanProperty delayComputed = new SimpleBooleanProperty(false);
	private BooleanProperty manualDelay = new SimpleBooleanProperty(false);
	
	private Text currentMaxText = new Text();
	private Group currentMaxFieldContainer = new Group();
	private DeviceField<?> currentMaxField;
	private InscButton confirmBtn = new InscButton(I18N.createStringBinding(170));
	private InscButton cancelBtn = new InscButton(I18N.createStringBinding(108));
	
	public ImageView iv = new ImageView();
	private AutoDelayCtrl ctrl;
	private Label title;

	public AutoDelayView(CalibrationManager<FlimCalibration> calibManager) {
		super(calibManager);
		root = new VBox();
		root.getStyleClass().add("autoDelay");
		
		iv.setFitHeight(350.0); 
		iv.setFitWidth(350.0); 
		iv.setPreserveRatio(true);
		
		confirmBtn.setName("ConfirmAutodelay");
		cancelBtn.setName("CancelAutodelay");
		confirmBtn.getStyleClass().add("button-primary");
		cancelBtn.getStyleClass().add("button-secondary");
		
		BooleanBinding delayAvailable = delayComputed.or(manualDelay);
		// By De Morgan this is exactly the negation of delayAvailable, so at any moment only one
		// of currentMaxText and currentMaxFieldContainer is managed and visible.
		BooleanBinding delayNotComputed = delayComputed.not().and(manualDelay.not());
		confirmBtn.disableProperty().bind(delayNotComputed);
		// The cancel label switches between two I18N strings, depending on whether a delay is
		// already available.
		cancelBtn.textProperty().bind(new When(delayAvailable).then(I18N.createStringBinding(108)).otherwise(I18N.createStringBinding(766)));
		
		currentMaxFieldContainer.managedProperty().bind(delayAvailable);
		currentMaxFieldContainer.visibleProperty().bind(delayAvailable);
		currentMaxText.managedProperty().bind(delayNotComputed);
		currentMaxText.visibleProperty().bind(delayNotComputed);
		
		title = new InscLabel(I18N.createStringBinding(71));
		title.getStyleClass().add("title");
		
		lineChart1 = new LineChart<>(xAxis1, yAxis1);
		lineChart1.setLegendVisible(false);
		xAxis1.setForceZeroInRange(false);
		// With autoranging off, the x bounds are not derived from the plotted data, so whoever
		// fills lineChart1 has to set them.
		xAxis1.setAutoRanging(false);
		xAxis1.setLabel("Time (ps)");	
		yAxis1.setLabel("Intensity");
		
		confirmBtn.setOnAction(event -> ctrl.confirm());
		cancelBtn.setOnAction(event -> ctrl.cancel());
		// A FlimCalibration is rendered as the string form of its initial delay.
		setValueConverter(flim -> String.valueOf(flim.getInitialDelay()));
	}
	
	/**
	 * Each call builds fresh buttons and replaces all of root's children, so it can also bring the
	 * view back to the mode choice; the given cameraDevice is captured by the automatic button's
	 * handler.
	 */
	public void displayDelayType(CameraDevice cameraDevice) {
		InscButton autoDelayBtn = new InscButton(I18N.createStringBinding(75));
		InscButton manualDelayBtn = new InscButton(I18N.createStringBinding(438));
		
		autoDelayBtn.getStyleClass().add("button-primary");
		manualDelayBtn.getStyleClass().add("button-primary");
		
		autoDelayBtn.setOnAction(event -> ctrl.computeAutodelay(cameraDevice));
		manualDelayBtn.setOnAction(event -> displayManualDelay());
		
		HBox btnCotnainer = new HBox(autoDelayBtn, manualDelayBtn);
		btnCotnainer.getStyleClass().add("chooseCalibModePane");
		btnCotnainer.getStyleClass().add("paramHbox");
		VBox.setVgrow(btnCotnainer, Priority.ALWAYS);
		root.getChildren().setAll(title, btnCotnainer);
	}
	
	public void displayManualDelay() {
		// Setting the flag first enables confirm and shows the editable field right away, even
		// though no delay has been computed.
		manualDelay.set(true);
		
		HBox btnPane = new HBox(confirmBtn, cancelBtn);
		btnPane.getStyleClass().add("manualConfirmBtnPane");
		HBox valueContainer = new HBox(new InscText(I18N.createStringBinding(196)), currentMaxText, currentMaxFieldContainer);
		valueContainer.getStyleClass().add("paramHbox");
		VBox confirmBox = new VBox(valueContainer, btnPane);
		confirmBox.setId("confirmDelayBox");
		VBox.setVgrow(confirmBox, Priority.ALWAYS);
		
		root.getChildren().setAll(title, confirmBox);
	}
	
	public void displayAutomaticDelay() {
		manualDelay.set(false);
		
		// The same confirm, cancel, text and field-container nodes are reused in both layouts;
		// adding them to this new VBox takes them out of whichever pane held them before, since a
		// JavaFX node has one parent.
		VBox confirmBox = new VBox(loading, Utilities.generateVSpacer(), new InscText(I18N.createStringBinding(196)), currentMaxText, currentMaxFieldContainer, Utilities.generateVSpacer(), confirmBtn, cancelBtn);
		confirmBox.setId("confirmDelayBox");
		HBox.setHgrow(confirmBox, Priority.ALWAYS);
		HBox delayBottomBox = new HBox(iv, confirmBox);
		delayBottomBox.setId("delayBottomBox");
		
		root.getChildren().setAll(title, lineChart1, delayBottomBox);
	}
	
	@Override
	public Collection<Camera> getCameras(){
		// Only the first current camera is reported; if there is none, an empty collection is
		// returned.
		List<Camera> currentCamera = CameraConfigurationCtrl.getCurrentCamera();
		if(currentCamera.isEmpty())
			return Collections.emptyList();
		return Collections.singleton(currentCamera.get(0));
	}
	
	@Override
	public Node getViewNode() {
		return root;
	}

	@Override
	protected AutoDelayCtrl getCtrl() {
		return ctrl;
	}
	
	public void setCtrl(AutoDelayCtrl ctrl) {
		this.ctrl = ctrl;
	}
	
	public void setDelayComputed(boolean delayComputed) {
		this.delayComputed.set(delayComputed);
	}
	
	/**
	 * Both displays are updated, so the value is right whichever one the bindings show; until
	 * setDelayDevice has run, only the text changes.
	 */
	public void setCurrentMax(int max) {
		currentMaxText.setText(Integer.toString(max));
		if(currentMaxField != null)
			currentMaxField.setValue(max);
	}

	public void setDelayDevice(Device device) {
		// The field is rebuilt only when the device differs, so repeated calls with the same
		// device keep the existing field and any value typed into it; device must not be null,
		// because createSimpleField is called on it.
		if(currentMaxField == null || currentMaxField.getDevice() != device) {
			currentMaxField = device.createSimpleField();
			currentMaxFieldContainer.getChildren().setAll(currentMaxField.getFieldNode());
		}
	}
	/**
	 * Returns the field's current value, which may have been edited by hand, or null if no device
	 * field was ever created; the read-only text is not consulted.
	 */
	public Object getCurrentMaxDelay() {
		if(currentMaxField != null)
			return currentMaxField.getValue();
		return null;
	}
}
