/*
 * A JavaFX panel for choosing a well plate from the supported list, entering or capturing the
 * plate origin, and picking wells on a grid, plus lazily built sub-views for calibration, center
 * finding, focus mapping and position pattern editing. The constructor assembles the selection
 * layout and routes every button to the controller, whose handlers dereference ctrl, so setCtrl
 * must be called before the user can act. The two boolean properties calibrating and findingCenter
 * drive bindings that show, hide or disable subpanes. Sub-views are created on first request and
 * cached. When no external parameter container is given, views replace this VBox's own single
 * child instead.
 */
package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.NumberField;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;
import basicElement.roi.PointInt;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscComboBox;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscToggleButton;

import controller.configuration.mda.WellPlateDimensionCtrl;

import java.util.Collection;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.Blend;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.ColorInput;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import main.application.ResourcesImagesIIS;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.GridIteration;

import view.configuration.camera.stage.WellPlateCalibView;
import view.displaySettings.OtherSettings;

public abstract class WellPlateDimensionView extends VBox {
	/**
	 * Holds at most one node supplied by subclasses through setExtraParamNode, and is hidden while
	 * calibrating or finding the center.
	 */
	private Pane extraParamContainer = new StackPane();
	private NumberField xOrigin = new NumberField(OtherSettings.distanceUnitProperty());
	private NumberField yOrigin = new NumberField(OtherSettings.distanceUnitProperty());
	private InscToggleButton btnSelect= new InscToggleButton();
	private InscToggleButton btnGoto=new InscToggleButton();
	private InscComboBox<WellPlate> supportedPlate=  new InscComboBox<>();
	private InscButton clearAndAddGrid=new InscButton(I18N.createStringBinding(156));
	private InscButton addGrid=new InscButton(I18N.createStringBinding(30));
	private InscButton cancelGrid= new InscButton(I18N.createStringBinding(108));
	/**
	 * Package-private and set only through setCtrl; it stays null until then, which the null
	 * checks in updatePlate and updateMode account for.
	 */
	WellPlateDimensionCtrl<?, ?> ctrl;
	private VBox wellPlateSelection= new VBox();
	private WellPlateCenterFinderView wellPlateCenterFinderView;
	private WellPlateCalibView wellPlateCalibView;
	/**
	 * The switch methods that set calibrating or findingCenter true also clear the other, and
	 * switchToWellPlateSelection clears both.
	 */
	private BooleanProperty findingCenter=new SimpleBooleanProperty();
	private BooleanProperty calibrating=new SimpleBooleanProperty();
	private VBox parameters;
	// set while the origin fields are filled in programmatically, so no originChanged is fired
	private boolean updatingOrigin;
	private HBox gridAndParameters;
	private WellPlateGrid wellGrid;
	/**
	 * May be null; the switch methods then swap nodes inside this VBox instead of handing them to
	 * the container.
	 */
	private ExternalParameterViewContainer parameterContainer;
	private WellPlateFocusMap focusMap;
	private HBox selectFindCenterWellPane;
	private PositionPatternView wellPlatePattern;
	public WellPlateDimensionView(ExternalParameterViewContainer parameterContainer) {
		super();
		this.parameterContainer= parameterContainer;

		supportedPlate.setName("supportedPlate");//$NON-NLS-1$
		clearAndAddGrid.setName("clearAndAddGrid");//$NON-NLS-1$
		addGrid.setName("addGrid");//$NON-NLS-1$
		cancelGrid.setName("cancelGrid");//$NON-NLS-1$
		btnSelect.setName("switchToSelectWeel");//$NON-NLS-1$
		btnGoto.setName("GotoWeel");//$NON-NLS-1$
		xOrigin.setName("xOrigin");//$NON-NLS-1$
		yOrigin.setName("yOrigin");//$NON-NLS-1$

		InscButton getOrigin= new InscButton(I18N.createStringBinding(351));
		getOrigin.setName("getOrigin");//$NON-NLS-1$
		getOrigin.setOnAction(e -> ctrl.updateOrigin());

		InscButton findOriginBtn = new InscButton(I18N.createStringBinding(317));
		findOriginBtn.getStyleClass().add("button-secondary");//$NON-NLS-1$
		findOriginBtn.setName("FindWellPlateOrigin");//$NON-NLS-1$
		findOriginBtn.setOnAction(e -> ctrl.findOrigin());

		InscButton calibratePlateBtn = new InscButton(I18N.createStringBinding(92));
		calibratePlateBtn.getStyleClass().add("button-secondary");//$NON-NLS-1$
		calibratePlateBtn.setName("CalibrateWellPlateOrigin");//$NON-NLS-1$
		calibratePlateBtn.setOnAction(e -> ctrl.calibratePlate());


		// Only edits made by the user reach originChanged, because updatePlate and setOrigin raise
		// updatingOrigin around their own writes.
		xOrigin.valueProperty().addListener((obs,ov,nv)->{
			if(updatingOrigin==false) ctrl.originChanged();
		});
		yOrigin.valueProperty().addListener((obs,ov,nv)->{
			if(updatingOrigin==false) ctrl.originChanged();
		});

		// The grid is given the combo box's value property, so it follows whichever plate is
		// selected.
		this.wellGrid = new WellPlateGrid(this.wellPlateProperty());

		clearAndAddGrid.getStyleClass().addAll("button-primary","clearAndAddGrid");//$NON-NLS-1$//$NON-NLS-2$
		addGrid.getStyleClass().add("button-primary");//$NON-NLS-1$
		cancelGrid.getStyleClass().add("button-secondary");				//$NON-NLS-1$

		Button plateEditorBtn= new InscButton(I18N.createStringBinding(264));
		plateEditorBtn.getStyleClass().add("button-secondary");			//$NON-NLS-1$
		plateEditorBtn.setOnAction(e -> ctrl.editWellPlate());


		Label label= new InscLabel(I18N.createStringBinding(771));
		Button focusMapBtn = new InscButton(I18N.createStringBinding(334));
		focusMapBtn.getStyleClass().add("button-secondary");			//$NON-NLS-1$
		focusMapBtn.setOnAction(e -> ctrl.startFocusMapWellPlate());
		HBox supportedPlatePane = new HBox(label, new HBox(supportedPlate, plateEditorBtn),
				new HBox(calibratePlateBtn, focusMapBtn));

		supportedPlatePane.setId("chooseConfigPlate");//$NON-NLS-1$
		HBox validationPane = new HBox(cancelGrid, addGrid, clearAndAddGrid);
		validationPane.setId("configuredPlateBtnContainer");			//$NON-NLS-1$
		// The validation buttons stay disabled while either calibrating or findingCenter is true.
		validationPane.disableProperty().bind(calibrating.or(findingCenter));
		extraParamContainer.visibleProperty().bind(calibrating.not().and(findingCenter.not()));
		// Binding managed to visible makes the hidden pane take no layout space rather than
		// leaving a gap.
		extraParamContainer.managedProperty().bind(extraParamContainer.visibleProperty());

		btnSelect.setGraphic(new FontIcon(Ionicons.ION_IOS_CIRCLE_FILLED));
		btnSelect.setTooltip(new Tooltip("Select a well"));

		ImageView imageViewGoto= new ImageView(ResourcesImagesIIS.MOVE_TO);
		imageViewGoto.setFitHeight(30);
		imageViewGoto.setPreserveRatio(true);
		btnGoto.setGraphic(imageViewGoto);
		btnGoto.setTooltip(new Tooltip("Move to a well"));

		btnGoto.setId("btn-goto-wheel");//$NON-NLS-1$
		btnSelect.setId("btn-select-wheel");//$NON-NLS-1$

		// ColorInput covers the whole image with white, and SRC_ATOP keeps it only where the image
		// underneath has alpha, so the icon keeps its shape but is recolored white.
		Blend blush = new Blend(BlendMode.SRC_ATOP,
				new ColorAdjust(),
				new ColorInput(0,
						0,
						imageViewGoto.getImage().getWidth(),
						imageViewGoto.getImage().getHeight(),
						Color.WHITE));
		imageViewGoto.setEffect(blush);

		// The shared group makes Select and Go-to mutually exclusive. Select is the default until
		// updateMode reflects the controller's actual mode.
		ToggleGroup toggleGroup = new ToggleGroup();
		btnGoto.setToggleGroup(toggleGroup);
		btnSelect.setToggleGroup(toggleGroup);
		btnGoto.setOnAction(e -> ctrl.setMode(WellPlateDimensionCtrl.WellPlateState.GoToWell));
		btnSelect.setOnAction(e -> ctrl.setMode(WellPlateDimensionCtrl.WellPlateState.SelectWell));
		toggleGroup.selectToggle(btnSelect);

		getOrigin.getStyleClass().add("button-secondary");					//$NON-NLS-1$
		Label originLabel = new InscLabel(I18N.createStringBinding(540));
		HBox.setHgrow(originLabel, Priority.NEVER);

		originLabel.setId("plate-origin-label");					//$NON-NLS-1$
		HBox origin = new HBox(originLabel, xOrigin, yOrigin, getOrigin, findOriginBtn);
		origin.getStyleClass().add("calibration-elem");
		HBox boxSelectGoto = new HBox(btnSelect, btnGoto);
		boxSelectGoto.setAlignment(Pos.CENTER);
		parameters=new VBox(boxSelectGoto, origin,extraParamContainer);
		parameters.setId("configured-plate-calibration");						//$NON-NLS-1$
		// The origin and mode controls are hidden while finding the center, while the
		// center-finder prompt is bound the opposite way, so the two swap places.
		parameters.visibleProperty().bind(findingCenter.not());
		parameters.managedProperty().bind(findingCenter.not());
		gridAndParameters= new HBox(wellGrid, parameters);

		getStyleClass().add("configurated-plate-content");						//$NON-NLS-1$
		supportedPlate.setItems(WellPlate.getWellPlates());
		// The listener is registered before select(0), so selecting the first plate already runs
		// updatePlate. ctrl is still null at that point, so only the fields and grid origin are
		// filled.
		supportedPlate.valueProperty().addListener((obs,ov,nv)->{
			updatePlate(nv);

		});
		supportedPlate.getSelectionModel().select(0);



		clearAndAddGrid.setOnAction(e -> ctrl.confirmGrid(true));
		addGrid.setOnAction(e -> ctrl.confirmGrid(false));
		cancelGrid.setOnAction(e -> ctrl.cancelGrid());
		wellPlateSelection.getChildren().addAll(supportedPlatePane, gridAndParameters, validationPane);
		// Runs before any controller exists, so its updateMode call does nothing here.
		switchToWellPlateSelection();
	}

	/**
	 * The focus map grid is mirrored only if the focus map has already been created.
	 */
	public void setActiveWell(int x, int y) {
		wellGrid.setActiveWell(x, y);
		if(focusMap!=null) {
			focusMap.getGrid().setActiveWell(x, y);
		}
	}

	/**
	 * A null plate is ignored. A NaN origin coordinate leaves the existing field value as it is.
	 * For example, a plate with xOrigin NaN and yOrigin 12.5 only changes the y field. The
	 * controller is told to refresh the active well after the flag is cleared.
	 */
	public void updatePlate(WellPlate nv) {
		if (nv != null) {
			updatingOrigin = true;
			double xOriginVal = nv.getxOrigin();
			if(!Double.isNaN(xOriginVal)) xOrigin.setValue(xOriginVal);
			double yOriginVal=nv.getyOrigin();
			if(!Double.isNaN(yOriginVal)) yOrigin.setValue(nv.getyOrigin());
			setOriginWell(nv.getxWellOriginIdx(), nv.getyWellOriginIdx());
			updatingOrigin = false;
			if(ctrl!=null) {
				ctrl.updateActiveWell();
			}

		}
	}

	/**
	 * setAll replaces whatever node was there before.
	 */
	protected final void setExtraParamNode(Node node) {
		this.extraParamContainer.getChildren().setAll(node);
	}

	/**
	 * With no external container, the focus map replaces this view's content. Otherwise it is
	 * shown in the container while this view keeps its current child.
	 */
	public final void switchToWellFocusMap() {
		WellPlateFocusMap focusMapView = getFocusMapView();
		if(parameterContainer==null) {
			switchToWell(focusMapView);
		} else {
			this.parameterContainer.setContent(focusMapView);
		}
	}

	/**
	 * Overload that takes the back button label as an integer id, like the I18N ids used
	 * elsewhere; the other overload takes the label text directly.
	 */
	public final void switchToWellPatternEdition(int backBtnNameId) {
		PositionPatternView view = getWellPlatePatternView();
		view.setBackBtnName(backBtnNameId);
		this.showWellPatternEdition(view);
	}


	public final void switchToWellPatternEdition(String backBtnName) {
		PositionPatternView view = getWellPlatePatternView();
		view.setBackBtnName(backBtnName);
		this.showWellPatternEdition(view);
	}


	private void showWellPatternEdition(PositionPatternView view) {
		if(parameterContainer==null) {
			switchToWell(view);
		} else {
			this.parameterContainer.setContent(view);
		}
	}
	/**
	 * Only the two field writes are guarded by the flag. The grid origin well is set afterwards
	 * and does not go through the field listeners.
	 */
	public void setOrigin(int wellXIndex, int wellYIndex, double x, double y) {
		updatingOrigin=true;
		xOrigin.setValue(x);
		yOrigin.setValue(y);
		updatingOrigin=false;
		setOriginWell(wellXIndex, wellYIndex);
	}
	private void setOriginWell(int xIdx, int yIdx) {
		wellGrid.setOriginWell(xIdx, yIdx);

	}

	/**
	 * Origin well indices are read from the grid, not from the selected WellPlate.
	 */
	public int getXOriginWellIdx() {
		return wellGrid.getXOriginWellIdx();
	}

	public int getYOriginWellIdx() {
		return wellGrid.getYOriginWellIdx();
	}

	/**
	 * Returns the field's current value, which may be a user edit that has not been written back
	 * to the plate.
	 */
	public double getxOrigin() {
		return xOrigin.getValue();
	}

	public double getyOrigin() {
		return yOrigin.getValue();
	}

	public Collection<PointInt> getSelectedWells(){
		return this.wellGrid.getSelectedWells();
	}

	public Collection<PointInt> getSelectedWells(GridIteration gridIteration) {
		return this.wellGrid.getSelectedWells(gridIteration);
	}
	public WellPlate getWellPlate() {
		return supportedPlate.getValue();
	}
	public final ObjectProperty<WellPlate> wellPlateProperty() {
		return supportedPlate.valueProperty();
	}

	/**
	 * Hands the controller to the grid too, then aligns the toggle buttons with the controller's
	 * current mode.
	 */
	public void setCtrl(WellPlateDimensionCtrl<?, ?> wellPlateCtrl) {
		this.ctrl = wellPlateCtrl;
		this.wellGrid.setCtrl(ctrl);
		updateMode();
	}

	/**
	 * Any mode other than GoToWell or SelectWell clears both toggles. btnGoto's group is the one
	 * both buttons share.
	 */
	public void updateMode() {
		if(ctrl!=null) {
			if(ctrl.getMode()==WellPlateDimensionCtrl.WellPlateState.GoToWell) {
				btnGoto.getToggleGroup().selectToggle(btnGoto);
			} else if(ctrl.getMode()==WellPlateDimensionCtrl.WellPlateState.SelectWell) {
				btnGoto.getToggleGroup().selectToggle(btnSelect);
			} else {
				btnGoto.getToggleGroup().selectToggle(null);
			}
		}
	}

	/**
	 * Resets the external container first so the center finder is shown in this view itself. The
	 * first call builds the view and reads the axis from ctrl.
	 */
	public void switchToWellPlateCenterFinder() {
		if(parameterContainer!=null) {
			this.parameterContainer.resetContent();
		}
		switchToWell(getWellPlateCenterFinderView());
	}
	/**
	 * Returns to the main layout, clearing both mode flags so the bound panes reappear and the
	 * validation buttons are re-enabled.
	 */
	public void switchToWellPlateSelection() {
		if(parameterContainer!=null) {
			this.parameterContainer.resetContent();
		}
		calibrating.set(false);
		findingCenter.set(false);
		switchToWell(wellPlateSelection);
		wellGrid.updateWellFocusMapPresence();
		updateMode();
	}

	/**
	 * Replaces all children with the single node, but only when it is not already shown, so
	 * repeated calls do not rebuild the children list.
	 */
	private void switchToWell(Node node) {
		if(getChildren().contains(node)==false) {
			getChildren().setAll(node);
		}
	}
	/**
	 * The calibration pane is appended to the parameters box once. Its visibility is bound to
	 * calibrating, so leaving calibration hides it without removing it.
	 */
	public void switchToWellPlateCalibration() {
		calibrating.set(true);
		findingCenter.set(false);
		WellPlateCalibView calibPane = getWellPlateCalibrationView();
		if(!parameters.getChildren().contains(calibPane)) {
			parameters.getChildren().add(calibPane);
		}
	}
	/**
	 * The prompt pane is built on the first call only. Its cancel button goes back through the
	 * controller, and the pane is added to gridAndParameters at most once.
	 */
	public void switchToCenterFinderWellSelection() {
		if(this.selectFindCenterWellPane==null) {
			Text selectFindCenterWellText= new InscText(I18N.createStringBinding(674));
			Button cancelBtn= new InscButton(I18N.createStringBinding(108));
			cancelBtn.getStyleClass().add("button-secondary");						//$NON-NLS-1$
			cancelBtn.setOnAction(e -> ctrl.switchToWellPlateSelection());
			selectFindCenterWellPane= new HBox(selectFindCenterWellText, cancelBtn);
			HBox.setHgrow(selectFindCenterWellPane, Priority.ALWAYS);
			selectFindCenterWellPane.getStyleClass().add("findCenterWellSelection");//$NON-NLS-1$
			selectFindCenterWellPane.visibleProperty().bind(findingCenter);
			selectFindCenterWellPane.managedProperty().bind(findingCenter);
		}
		findingCenter.set(true);
		calibrating.set(false);
		if(gridAndParameters.getChildren().contains(selectFindCenterWellPane)==false) {
			gridAndParameters.getChildren().add(selectFindCenterWellPane);
		}

	}
	/**
	 * The axis from the controller is applied only when the view is created. Later axis changes
	 * arrive through updateAxis.
	 */
	public synchronized WellPlateCenterFinderView getWellPlateCenterFinderView() {
		if(wellPlateCenterFinderView==null) {
			wellPlateCenterFinderView=new WellPlateCenterFinderView();
			this.wellPlateCenterFinderView.updateAxis(this.ctrl.getAxis());
		}
		return wellPlateCenterFinderView;
	}

	/**
	 * Visibility and managed state follow calibrating, so this view appears only in calibration
	 * mode.
	 */
	public synchronized WellPlateCalibView getWellPlateCalibrationView() {
		if(wellPlateCalibView==null) {
			wellPlateCalibView= new WellPlateCalibView();
			wellPlateCalibView.visibleProperty().bind(calibrating);
			wellPlateCalibView.managedProperty().bind(calibrating);
		}
		return wellPlateCalibView;
	}
	public boolean isCalibrating() {
		return calibrating.get();
	}
	/**
	 * The focus map shares the plate property with the main grid, so both show the same plate.
	 */
	public WellPlateFocusMap getFocusMapView() {
		if(focusMap==null){
			focusMap = new WellPlateFocusMap(wellPlateProperty());
		}
		return focusMap;
	}
	public PositionPatternView getWellPlatePatternView() {
		if(this.wellPlatePattern==null) {
			this.wellPlatePattern= new PositionPatternView();
		}
		return this.wellPlatePattern;
	}

	/**
	 * Ignored until the center finder exists, which is safe because creating it reads the current
	 * axis from ctrl.
	 */
	public void updateAxis(AxisEditorParams axis) {
		if(this.wellPlateCenterFinderView!=null) {
			this.wellPlateCenterFinderView.updateAxis(axis);
		}
	}

	/**
	 * Only the center finder view is cleared. The grid and the origin fields keep their state.
	 */
	public void clear() {
		if(this.wellPlateCenterFinderView!=null) {
			this.wellPlateCenterFinderView.clear();
		}
	}


}
