/*
 * Builds the parameter pane for a two-point calibration: a grid with a save button and a goto
 * button for the min row and for the max row, placed next to the inherited test button. Each
 * button hands its action to the controller. initBindings disables each goto button while the
 * controller's matching stored preset is null, and disables the test button while either goto
 * button is disabled. The controller and the buttons can arrive in either order, so both setCtrl
 * and getParamsPane call initBindings, and it binds only once both exist.
 */
package controller.configuration.camera;

import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.ParamGenerator2;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class LinearDependencyCalibView extends DependencyCalibView {

	private Button gotoParamMinBtn;
	private Button gotoParamMaxBtn;
	private LinearDeviceDependencyCalibCtrl ctrl;
	
	public LinearDependencyCalibView(CalibrationManager<ParamGenerator2> calibManager) {
		super(calibManager, true);
	}


	@Override
	protected Node getParamsPane() {
		InscButton saveParamMinBtn = new InscButton(I18N.createStringBinding(433));
		InscButton saveParamMaxBtn = new InscButton(I18N.createStringBinding(433));
		gotoParamMinBtn = new InscButton(I18N.createStringBinding(355));
		gotoParamMaxBtn = new InscButton(I18N.createStringBinding(355));
		
		// Binds now if the controller was set before this pane was built; otherwise setCtrl does
		// it later. testCalibBtn must already exist at this point for the binding to happen here.
		initBindings();

		saveParamMinBtn.getStyleClass().add("button-secondary");
		saveParamMaxBtn.getStyleClass().add("button-secondary");
		gotoParamMinBtn.getStyleClass().add("button-secondary");
		gotoParamMaxBtn.getStyleClass().add("button-secondary");
		
		saveParamMinBtn.setOnAction(e->{
			ctrl.saveMinParameters();
		});
		saveParamMaxBtn.setOnAction(e->{
			ctrl.saveMaxParameters();
		});
		gotoParamMinBtn.setOnAction(e->{
			ctrl.gotoMinParameters();
		});
		gotoParamMaxBtn.setOnAction(e->{
			ctrl.gotoMaxParameters();
		});
		
		
		GridPane paramGrid = new GridPane();
		paramGrid.getStyleClass().add("minMaxGrid");
		int lineIdx = 0;
		paramGrid.add(new InscText(I18N.createStringBinding(459)),0, lineIdx);
		paramGrid.add(saveParamMinBtn,1, lineIdx);
		paramGrid.add(gotoParamMinBtn,2, lineIdx);
		lineIdx++;
		paramGrid.add(new InscText(I18N.createStringBinding(440)),0, lineIdx);
		paramGrid.add(saveParamMaxBtn,1, lineIdx);
		paramGrid.add(gotoParamMaxBtn,2, lineIdx);
		
		// testCalibBtn comes from the superclass, so the same test button sits beside the min and
		// max grid.
		HBox hBox = new HBox(paramGrid,testCalibBtn);
		hBox.getStyleClass().add("macroSpimCalibParam");
		return hBox;
	}


	/**
	 * The controller calls this from its constructor, which may run before or after getParamsPane.
	 */
	public void setCtrl(LinearDeviceDependencyCalibCtrl ctrl) {
		this.ctrl = ctrl;
		initBindings();
	}
	
	private void initBindings() {
		// Running twice is harmless, because a JavaFX bind on an already bound property replaces
		// the earlier binding.
		if(ctrl!=null && gotoParamMinBtn!=null && gotoParamMaxBtn!=null && testCalibBtn!=null) {
			gotoParamMinBtn.disableProperty().bind(ctrl.minParametersProperty().isNull());
			gotoParamMaxBtn.disableProperty().bind(ctrl.maxParametersProperty().isNull());
			// Testing needs both ends of the line, so it stays disabled until a min preset and a
			// max preset are stored.
			testCalibBtn.disableProperty().bind(gotoParamMinBtn.disableProperty().or(gotoParamMaxBtn.disableProperty()));
		}
	}

	@Override
	public LinearDeviceDependencyCalibCtrl getCtrl() {
		return ctrl;
	}


	@Override
	public boolean isCalibDeletionSupported() {
		return true;
	}
	

}
