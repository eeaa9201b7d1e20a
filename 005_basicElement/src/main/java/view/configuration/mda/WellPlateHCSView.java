/*
 * Extends the well plate dimension view with HCS options: a checkbox that enables a well plate
 * pattern combo box, a button to edit patterns, and a grid iteration mode choice, all placed in
 * the extra parameter node.
 */
package view.configuration.mda;

import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;

import utils.GridIteration;

public class WellPlateHCSView extends WellPlateDimensionView {

	private CheckBox patternUsedCb = new InscCheckBox(I18N.createStringBinding(550));
	private GridIterationModeView gridIterationModeView = new GridIterationModeView();
	private ComboBox<WellPlatePattern> patternCb = new ComboBox<>(Resources.getWellPlatePatternManager().getElemsReadOnly());


	
	public WellPlateHCSView(ExternalParameterViewContainer parameterContainer) {
		super(parameterContainer);
		// The combo stays editable only while the pattern checkbox is ticked, matching what
		// getPattern returns.
		patternCb.disableProperty().bind(patternUsedCb.selectedProperty().not());

		Button editPatternBtn = new InscButton(I18N.createStringBinding(264));
		editPatternBtn.getStyleClass().add("button-secondary");
		// Starts pattern editing through the inherited controller, passing
		// switchToWellPlateSelection as the callback.
		editPatternBtn.setOnAction(e -> ctrl.startWellPlatePatternEdition(778, () -> switchToWellPlateSelection()));

		HBox patternPane = new HBox(patternUsedCb, patternCb, editPatternBtn);
		patternPane.getStyleClass().add("wellPlatePatternSelection");
		Text gridIteText = new InscText(I18N.createStringBinding(891));
		gridIteText.getStyleClass().add("title");
		VBox node = new VBox(patternPane, new VBox(gridIteText, gridIterationModeView));
		node.getStyleClass().add("hcsWellplateExtraParamNode");
		setExtraParamNode(node);

	}
	
	public WellPlatePattern getPattern() {
		// Null when the pattern checkbox is unticked, whatever the combo still shows.
		return patternUsedCb.isSelected()? patternCb.getValue(): null;
	}

	public GridIteration getGridIterationMode() {
		return gridIterationModeView.getGridIterationMode();
	}
}
