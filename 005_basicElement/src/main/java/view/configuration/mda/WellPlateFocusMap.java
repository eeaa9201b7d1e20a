/*
 * Hosts the well plate focus-map screens in one VBox and replaces its children to switch between
 * well selection, focus-map creation and focus-map application. A single WellPlateGrid, built from
 * the shared plate property, is reused by the selection and application modes. The controller
 * passed to setCtrl goes to this view, the grid and the focus-map creator, and every button here
 * calls the controller on click.
 */
package view.configuration.mda;

import basicElement.focusMap.FocusMapCreatorView;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import controller.configuration.mda.WellPlateFocusMapCtrl;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class WellPlateFocusMap extends VBox{
		
	private FocusMapCreatorView focusMapCreator = new FocusMapCreatorView();
	private WellPlateGrid grid;
	/**
	 * This property is shared with the grid, so getPlate returns whatever plate is current at the
	 * time of the call.
	 */
	private ObjectProperty<WellPlate> plate;
	private WellPlateFocusMapCtrl ctrl;

	public WellPlateFocusMap(ObjectProperty<WellPlate> plate) {
		getStyleClass().add("wellPlateFocusMap");
		this.plate = plate;
		grid = new WellPlateGrid(plate);
		VBox.setVgrow(focusMapCreator, Priority.ALWAYS);
		
		// ctrl is read when the action fires, not at construction, so setCtrl can be called after
		// the constructor.
		focusMapCreator.setPatternEditAction(__ -> ctrl.startWellPlatePatternEdition());
	}
	
	public void setCtrl(WellPlateFocusMapCtrl ctrl) {
		grid.setCtrl(ctrl);
		focusMapCreator.setCtrl(ctrl);
		this.ctrl = ctrl;
	}
	
	/**
	 * setAll drops the previous mode's nodes, and new buttons are built on each call. The grid's
	 * line and column selection is hidden in this mode.
	 */
	public void switchToWellSelection() {
		Button cancelMapBtn = new InscButton(I18N.createStringBinding(108));
		cancelMapBtn.getStyleClass().add("button-secondary");
		cancelMapBtn.setOnAction(__ -> ctrl.cancelFocusMap());
		HBox confirmCancelPane = new HBox(cancelMapBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		Text text = new InscText(I18N.createStringBinding(675));
		getChildren().setAll(
			text,
			grid,
			confirmCancelPane
		);
		grid.setDisplaySelectLineColumn(false);
	}
	
	/**
	 * Only the focus-map creator is shown; the vgrow set in the constructor lets it take the
	 * available height.
	 */
	public void switchToFocusMap() {
		Button confirmMapBtn = new InscButton(I18N.createStringBinding(170));
		confirmMapBtn.setOnAction(__ -> ctrl.confirmFocusMap());
		confirmMapBtn.getStyleClass().add("button-primary");
		Button cancelMapBtn = new InscButton(I18N.createStringBinding(108));
		cancelMapBtn.setOnAction(__ -> ctrl.cancelFocusMap());
		cancelMapBtn.getStyleClass().add("button-secondary");
		HBox confirmCancelPane = new HBox(confirmMapBtn, cancelMapBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		getChildren().setAll(
			focusMapCreator
		);
	}
	
	public WellPlate getPlate() {
		return plate.get();
	}	
	
	public WellPlateGrid getGrid() {
		return grid;
	}

	public FocusMapCreatorView getFocusMapCreator() {
		return focusMapCreator;
	}
	
	/**
	 * Reuses the same grid as well selection, but with line and column selection shown, and its
	 * confirm button calls confirmFocusMapApplication instead of confirmFocusMap.
	 */
	public void switchToMapWellApplication() {
		Button confirmMapBtn = new InscButton(I18N.createStringBinding(170));
		confirmMapBtn.setOnAction(__ -> ctrl.confirmFocusMapApplication());
		confirmMapBtn.getStyleClass().add("button-primary");
		Button cancelMapBtn = new InscButton(I18N.createStringBinding(108));
		cancelMapBtn.setOnAction(__ -> ctrl.cancelFocusMap());
		cancelMapBtn.getStyleClass().add("button-secondary");
		HBox confirmCancelPane = new HBox(confirmMapBtn, cancelMapBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		getChildren().setAll(
			new InscText(I18N.createStringBinding(680)),
			grid,
			confirmCancelPane
		);
		grid.setDisplaySelectLineColumn(true);
	}
	
}
