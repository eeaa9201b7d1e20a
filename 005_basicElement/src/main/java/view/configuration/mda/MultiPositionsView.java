/*
 * Builds the multi-position editor: a table of stage points whose cells hold live widgets, plus
 * pop-up windows for renaming groups, adjusting positions, setting exposure per position and
 * choosing how a preview is imported. updateAxis regenerates one column per primary and secondary
 * axis and then calls updateColumns, so the table's column set follows the axis configuration.
 * User actions are forwarded to the AbstractMultiPositionsCtrl returned by getCtrl. Sub-views
 * (path view, well plate view, position chooser, mosaic preview) are created on first use and
 * swapped into the parameter container or xyRoot. The group name typed in the group window lives
 * in a static text field, so every instance reads the same value.
 */
package view.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ConfirmCancelBtnPane;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.RadioButtonUnselectable;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.fx.widgets.Switcher;
import com.galrolia.utils.fx.widgets.TableColumnRemoveItem;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.logger.Logger;

import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.mda.AbstractMultiPositionsCtrl;
import controller.configuration.mda.ChannelDimensionCtrl;
import controller.configuration.mda.ChannelObjCtrl;
import controller.configuration.mda.MosaicDimensionCtrlI;
import controller.configuration.mda.MultiPositionsCtrl;
import controller.configuration.mda.PositionsPathCtrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.When;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.effect.Blend;
import javafx.scene.effect.BlendMode;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.effect.ColorInput;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import main.application.MainWindow;
import main.application.ResourcesImagesIIS;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;
import org.kordamp.ikonli.material2.Material2AL;
import org.kordamp.ikonli.material2.Material2OutlinedAL;

import utils.Utilities;
import com.galrolia.utils.fx.UtilitiesFX;

import view.displaySettings.OtherSettings;

/**
 * Table rows are StagePoint objects; the second type argument of the superclass is PositionObj.
 */
public class MultiPositionsView extends XYDimensionView<StagePoint, PositionObj> {

	/**
	 * Style classes shared by the per-row buttons; STAGE_POINT_MANIP marks every button that acts
	 * on a single point.
	 */
	private static final String GOTO_BTN = "goto-btn";
	private static final String STAGE_POINT_MANIP = "stagePointManip";
	/**
	 * Loaded once and shared by every go-to button, since a new button is built each time a cell
	 * value is computed.
	 */
	private static final Image imageGoto = ResourcesImagesIIS.getImage("goto.png");

	/**
	 * Starts hidden; setSwitchableToMosaic shows it, and a click asks the controller to show the
	 * mosaic dimension when a controller is set.
	 */
	private Button goToMosaicBtn = new InscButton(I18N.createStringBinding(777));

	private TableColumn<StagePoint, Switcher> activeCol;
	private TableColumn<StagePoint, Label> numCol;
	private TableColumn<StagePoint, TextField> tagCol;
	/**
	 * Each pair links an axis id to its column, primary axes first, then secondary ones;
	 * updateAxis rebuilds it and setAxisColumnUsed searches it by id.
	 */
	private List<Pair<SubDeviceId, TableColumn<StagePoint, Node>>> axisColumns = new ArrayList<>();
	private TableColumn<StagePoint, Button> gotoCol;
	private TableColumn<StagePoint, Button> copyCol;
	private TableColumn<StagePoint, Button> customExposureCol;
	private TableColumn<StagePoint, HBox> setCol;
	private TableColumn<StagePoint, Button> removeCol;
	private WellPlateHCSView wellPlateView;
	private PositionChooserView positionChooser;
	private Stage groupEditionWindow;
	/**
	 * Static, so all instances share one field; getCurrentGroup reads it and the group-edition
	 * window displays it.
	 */
	private static final TextField CURRENT_GROUP_FIELD = new TextField();
	private PositionsPathView pathView;
	private PositionsPathCtrl pathCtrl;
	private MosaicElemEditViewV2 mosaicPreview;

	/**
	 * The path view is created here, but its controller only on the first initPathView call.
	 */
	public MultiPositionsView(ExternalParameterViewContainer parameterContainer) {
		super(parameterContainer);
		getStyleClass().add("multiPositionsView");
		getRoot().setId("multiPositions");
		pathView = new PositionsPathView();
		goToMosaicBtn.getStyleClass().add("button-secondary");
		if (goToMosaicBtn != null) {
			goToMosaicBtn.setManaged(false);
			goToMosaicBtn.setVisible(false);
		}
		goToMosaicBtn.setOnAction(e -> {
			if (getCtrl() != null)
				getCtrl().showMosaicDimension();
		});
		getHeader().addAdditionalElement(goToMosaicBtn);
		// buildTable must run before switchToTableView so the columns exist; buildTable ends with
		// updateColumns, which adds the exposure column whenever getCtrl() returns null.
		buildTable();
		switchToTableView();

	}

	/**
	 * Managed and visible are switched together so the hidden button also takes no room in the
	 * header.
	 */
	public void setSwitchableToMosaic(boolean switchableToMosaic) {
		if (goToMosaicBtn != null) {
			goToMosaicBtn.setManaged(switchableToMosaic);
			goToMosaicBtn.setVisible(switchableToMosaic);
		}
	}

	/**
	 * Creates the fixed columns once; axis columns come from updateAxis. Every cell factory builds
	 * fresh widgets for the row each time it is called.
	 */
	protected void buildTable() {
		numCol = new TableColumn<>();
		numCol.textProperty().bind(I18N.createStringBinding(478));
		numCol.getStyleClass().add("numCol");
		// Number and tag cells come from static StagePoint factories rather than from widgets
		// built here.
		numCol.setCellValueFactory(e -> StagePoint.numCellFactory(e.getValue()));
		numCol.setSortable(false);
		Button editGroupBtn = new Button(null, new FontIcon(Material.SETTINGS));
		editGroupBtn.getStyleClass().addAll("button-secondary", "editPositionGroupBtn");
		editGroupBtn.setOnAction(e -> startGroupEdition());
		numCol.setGraphic(editGroupBtn);

		activeCol = new TableColumn<>("");
		activeCol.getStyleClass().add("gotoCol");
		activeCol.setCellValueFactory(e -> {
			Switcher switcher = new Switcher(e.getValue().isActive());
			// Bidirectional, so flipping the switch writes the point's active property and a
			// change made elsewhere moves the switch.
			switcher.selectedProperty().bindBidirectional(e.getValue().activeProperty());
			return new SimpleObjectProperty<Switcher>(switcher);
		});
		activeCol.setSortable(false);

		tagCol = new TableColumn<>();
		tagCol.textProperty().bind(I18N.createStringBinding(780));
		tagCol.getStyleClass().add("xCol");
		tagCol.setCellValueFactory(e -> StagePoint.tagCellFactory(e.getValue()));
		tagCol.setSortable(false);

		gotoCol = new TableColumn<>();
		gotoCol.textProperty().bind(I18N.createStringBinding(471));
		gotoCol.getStyleClass().add("gotoCol");
		// Each call builds a new button for the row; a click logs and asks the controller to move
		// to that point.
		gotoCol.setCellValueFactory(e -> {
			Button gotoBtn = new InscButton();
			gotoBtn.setOnAction(event -> {
				Logger.log(ELogLevel.LOG_INFO, "Move to position");
				getCtrl().moveTo(e.getValue());
			});
			ImageView imageView = new ImageView(imageGoto);
			imageView.setFitHeight(40);
			imageView.setPreserveRatio(true);
			// A ColorAdjust with default settings blended SRC_ATOP with a white ColorInput the
			// size of the image paints every opaque pixel white while keeping the alpha, so the
			// icon shows as a white silhouette.
			ColorAdjust monochrome = new ColorAdjust();
			Blend blush = new Blend(BlendMode.SRC_ATOP, monochrome,
					new ColorInput(0, 0, imageView.getImage().getWidth(), imageView.getImage().getHeight(), Color.WHITE));
			imageView.setEffect(blush);
			gotoBtn.setGraphic(imageView);
			gotoBtn.getStyleClass().addAll("button-secondary", GOTO_BTN, STAGE_POINT_MANIP);
			return new SimpleObjectProperty<Button>(gotoBtn);
		});
		gotoCol.setSortable(false);

		copyCol = new TableColumn<>();
		copyCol.textProperty().bind(I18N.createStringBinding(183));
		copyCol.getStyleClass().add("gotoCol");
		copyCol.setCellValueFactory(e -> {
			Button copyPasteBtn = new InscButton(I18N.createStringBinding(183));
			copyPasteBtn.getStyleClass().addAll("button-secondary", STAGE_POINT_MANIP);
			copyPasteBtn.setOnAction(event -> getCtrl().copy(e.getValue()));
			return new SimpleObjectProperty<Button>(copyPasteBtn);
		});
		copyCol.setSortable(false);

		setCol = new TableColumn<>();
		setCol.textProperty().bind(I18N.createStringBinding(694));
		setCol.getStyleClass().add("getPositionCol");
		setCol.setCellValueFactory(e -> {
			Button getBtn = new InscButton(I18N.createStringBinding(694));
			getBtn.getStyleClass().addAll("button-secondary", STAGE_POINT_MANIP);
			// Captures the current hardware position into the row: it collects the device behind
			// each of the point's fields, asks DeviceManager for one combined refresh, then copies
			// each device's value into the field with the same identifier.
			getBtn.setOnAction(event -> {
				List<Device> devices = new ArrayList<>();
				for (DeviceField<?> field : e.getValue().getFields().values()) {
					devices.add(field.getDevice());
				}
				DeviceManager.combinedUpdateLocalValue(devices, () -> Utilities.runSafe(() -> {
					for (Device device : devices) {
						((DeviceField) e.getValue().getFields().get(device.getIdentifier())).setValue(device.getValue());
					}
				}));
			});
			Button advBtn = new Button(null, new FontIcon(Material.SETTINGS));
			advBtn.getStyleClass().addAll("button-secondary", "advModifyBtn");
			// Opens the adjustment window for this row's point.
			advBtn.setOnAction(event -> startPositionAdjustment(e.getValue()));
			return new SimpleObjectProperty<HBox>(new HBox(getBtn, advBtn));
		});
		setCol.setSortable(false);

		customExposureCol = new TableColumn<>();
		customExposureCol.textProperty().bind(I18N.createStringBinding(292));
		customExposureCol.getStyleClass().add("customExposureCol");
		customExposureCol.setCellValueFactory(e -> {
			Button exposureBtn = new InscButton();
			FontIcon fontIcon = new FontIcon();
			// The icon follows the point's custom-exposure flag: filled camera when true, outlined
			// camera when false.
			fontIcon.iconCodeProperty().bind(new When(e.getValue().customExposureUsedPorperty())
					.<Ikon>then(Material2AL.CAMERA_ALT).otherwise(Material2OutlinedAL.CAMERA_ALT));
			/*
			 * The button keeps a strong reference to the listener, so the weak listener
			 * lives as long as the button
			 */
			ChangeListener<Boolean> listener = (obs, ov, nv) -> exposureBtn
					.pseudoClassStateChanged(PseudoClass.getPseudoClass("active"), nv);
			// This user-data reference is what keeps the listener reachable; without it the weak
			// listener could be collected and the active pseudo-class would stop updating.
			exposureBtn.setUserData(listener);
			e.getValue().customExposureUsedPorperty().addListener(new WeakChangeListener<>(listener));
			// Sets the starting state directly, because the listener only fires on later changes.
			exposureBtn.pseudoClassStateChanged(PseudoClass.getPseudoClass("active"), e.getValue().isCustomExposureUsed());
			exposureBtn.setGraphic(fontIcon);
			exposureBtn.getStyleClass().addAll("button-secondary", "advModifyBtn");
			exposureBtn.setOnAction(event -> startCustomExposureEdition(e.getValue()));
			return new SimpleObjectProperty<Button>(exposureBtn);
		});
		customExposureCol.setSortable(false);

		// The remove column hands the row's point to the controller; updateColumns then installs
		// all columns in their fixed order.
		removeCol = new TableColumnRemoveItem<StagePoint>(e -> getCtrl().remove(e));
		updateColumns();
	}

	/**
	 * Opens a window for one point's per-channel exposures. Apply writes the checkbox state and
	 * every spinner value into the point's custom-exposure map and closes; closing the window any
	 * other way leaves the point unchanged.
	 */
	private void startCustomExposureEdition(StagePoint point) {
		/* ==== Configuration ==== */
		CheckBox customExpoCb = new InscCheckBox(I18N.createStringBinding(199));
		customExpoCb.setSelected(point.isCustomExposureUsed());
		ChannelDimensionCtrl channelsDimension = ((AbstractMultiPositionsCtrl) ctrl).getChannels();
		List<ChannelObjView> channels;
		if (channelsDimension.isActived())
			channels = channelsDimension.getData();
		else
			channels = Collections.singletonList(null);
		/* ==== View ==== */
		GridPane exposureGrid = new GridPane();
		exposureGrid.getStyleClass().add("paramGrid");
		// The grid is only disabled while the checkbox is unchecked; apply still writes every
		// spinner value.
		exposureGrid.disableProperty().bind(customExpoCb.selectedProperty().not());

		int rowIndex = 0;
		InscText exposureHeader = new InscText(I18N.createStringBinding(292));
		LengthUnitUtils.bindUnit(OtherSettings.timeUnitProperty(), I18N.createStringBinding(292),
				exposureHeader.textProperty());
		ColumnConstraints channelNameColConstraint = new ColumnConstraints();
		channelNameColConstraint.setHgrow(Priority.ALWAYS);
		exposureGrid.getColumnConstraints().add(channelNameColConstraint);
		exposureGrid.add(new InscText(I18N.createStringBinding(137)), 0, rowIndex);
		exposureGrid.add(exposureHeader, 1, rowIndex);
		Map<ChannelObjView, Pair<Button, SpinnerDoubleConverter>> expoFieldMap = new HashMap<>();
		rowIndex++;
		// One row per channel needs an active channel dimension with at least one channel;
		// otherwise a single row keyed by null is built.
		if (channelsDimension.isActived() && !channels.isEmpty()) {
			for (ChannelObjView chan : channels) {
				Button liveBtn = new Button();
				liveBtn.textProperty().bind(chan.getPresetChannelCb().valueProperty().asString());
				liveBtn.getStyleClass().add("button-secondary");
				exposureGrid.add(liveBtn, 0, rowIndex);
				// Uses the point's stored value for this channel when present, else the channel's
				// own exposure; e.g. with a stored 50 for channel A and channel B at 20, the
				// spinners show 50 and 20.
				double exposure = point.getCustomExposure().getOrDefault(chan, chan.getExposure());
				SpinnerDoubleConverter exposureField = new SpinnerDoubleConverter(0, Double.MAX_VALUE, exposure, 1, null,
						OtherSettings.timeUnitProperty());
				expoFieldMap.put(chan, new Pair<Button, SpinnerDoubleConverter>(liveBtn, exposureField));
				// Marks only this channel's button with the running-live pseudo-class (keys
				// compared by identity), then stops all lives if this channel's live is already
				// running, or starts a live at the spinner's current value.
				liveBtn.setOnAction(event -> {
					for (Map.Entry<ChannelObjView, Pair<Button, SpinnerDoubleConverter>> otherChan : expoFieldMap
							.entrySet()) {
						otherChan.getValue().getFirst().pseudoClassStateChanged(ChannelObjView.PSEUDO_CLASS_RUNNING_LIVE,
								otherChan.getKey() == chan);
					}
					if (chan.getCtrl() == ChannelObjCtrl.getRunningLiveChannel() && SnapAndLiveCtrl.isLiveRunning()) {
						SnapAndLiveCtrl.stopAllLives();
					} else {
						chan.getCtrl().startLive(exposureField.getValue());
					}
				});
				exposureGrid.add(exposureField, 1, rowIndex);
				rowIndex++;
			}
		} else {
			exposureGrid.add(new InscText(I18N.createStringBinding(1)), 0, rowIndex);

			// With no channels, the starting value comes from the first camera in the set's
			// iteration order, or 100000 when there is no camera.
			Set<Camera> cameras = SnapAndLiveCtrl.getCameras();
			double defaultExposure;
			if (cameras.isEmpty()) {
				defaultExposure = 100000;
			} else {
				defaultExposure = cameras.iterator().next().getExposure();
			}
			double exposure = point.getCustomExposure().getOrDefault(null, defaultExposure);
			SpinnerDoubleConverter exposureField = new SpinnerDoubleConverter(0, Double.MAX_VALUE, exposure, 1, null,
					OtherSettings.timeUnitProperty());
			// The single row uses null as both map key and button, so apply stores its value under
			// the null key.
			expoFieldMap.put(null, new Pair<Button, SpinnerDoubleConverter>(null, exposureField));
			exposureGrid.add(exposureField, 1, rowIndex);
		}
		Button applyBtn = new InscButton(I18N.createStringBinding(60));
		applyBtn.getStyleClass().add("button-primary");
		HBox applyPane = new HBox(applyBtn);
		applyPane.getStyleClass().add("confirmCancelPane");

		VBox editionRoot = new VBox(customExpoCb, exposureGrid, applyPane);
		editionRoot.getStyleClass().add("exposurePerPositionRoot");

		Stage stage = Utilities.createStage(editionRoot, false, true, true, InscStage.ScreenId.MAIN_SCREEN);

		// Set after createStage because the handler closes that stage.
		applyBtn.setOnAction(event -> {
			point.setCustomExposureUsed(customExpoCb.isSelected());
			// Overwrites the entries for the keys shown in the window; entries under other keys
			// stay in the map.
			for (Map.Entry<ChannelObjView, Pair<Button, SpinnerDoubleConverter>> entry : expoFieldMap.entrySet()) {
				point.getCustomExposure().put(entry.getKey(), entry.getValue().getSecond().getValue());
			}
			stage.close();
		});
		stage.show();
	}

	/**
	 * The window is built once and kept in groupEditionWindow; later calls bring it to the front
	 * or show it again. Apply sets the group name of rows idxMin to idxMax (1-based, inclusive) to
	 * getCurrentGroup().
	 */
	private void startGroupEdition() {
		if (groupEditionWindow == null) {
			VBox root = new VBox();
			root.getStyleClass().add("positionGroupEditionPane");
			HBox currentGroupPane = new HBox(new InscText(I18N.createStringBinding(194)), CURRENT_GROUP_FIELD);
			currentGroupPane.getStyleClass().add("paramHbox"); // In top panel
			SpinnerInteger indexMinField = new SpinnerInteger(1, 1, 1, 1);
			SpinnerInteger indexMaxField = new SpinnerInteger(1, 1, 1, 1);
			indexMinField.setMinValue(1);
			// Cross-binding the bounds keeps min at or below max in both spinners.
			indexMinField.maxProperty().bind(indexMaxField.valueProperty());
			indexMaxField.minProperty().bind(indexMinField.valueProperty());
			// The upper bound tracks the row count but never drops below 1, so the spinner range
			// stays valid on an empty table; 5 rows give a maximum of 5, 0 rows give 1.
			indexMaxField.maxProperty().bind(Bindings.max(1, Bindings.size(getData())));
			GridPane paramGrid = new GridPane();
			paramGrid.getStyleClass().add("paramGrid");
			int rowIndex = 0;
			paramGrid.add(new InscText(I18N.createStringBinding(469)), 0, rowIndex);
			rowIndex++;
			paramGrid.add(new InscText(I18N.createStringBinding(579)), 0, rowIndex);
			paramGrid.add(indexMinField, 1, rowIndex);
			Button applyBtn = new InscButton(I18N.createStringBinding(60));
			applyBtn.getStyleClass().add("button-primary");
			applyBtn.setOnAction(event -> {
				int idxMin = indexMinField.getValue();
				int idxMax = indexMaxField.getValue();
				String newGroup = getCurrentGroup();
				for (int i = idxMin; i <= idxMax; i++) {
					// Skips indices beyond the current list, which can shrink while the window
					// stays open; index i maps to row i - 1.
					if (i > 0 && i <= getData().size()) {
						getData().get(i - 1).setGroupName(newGroup);
					}
				}
			});
			// The apply button sits in column 2 and spans the min and max rows.
			paramGrid.add(applyBtn, 2, rowIndex, 1, 2);
			rowIndex++;
			paramGrid.add(new InscText(I18N.createStringBinding(576)), 0, rowIndex);
			paramGrid.add(indexMaxField, 1, rowIndex);
			root.getChildren().addAll(currentGroupPane, paramGrid);
			groupEditionWindow = Utilities.createStage(root, false, false, true, InscStage.ScreenId.CONFIG_SCREEN);
		}
		if (groupEditionWindow.isShowing()) {
			groupEditionWindow.toFront();
		} else {
			groupEditionWindow.show();
		}
	}

	/**
	 * One axis line of the adjustment window: a disabled field with the stored value, an editable
	 * new value and, for number devices only, an offset spinner, with radio buttons choosing which
	 * one adjust applies. New value and offset stay in sync as offset = new - old.
	 */
	private static final class AdjustPosLine {
		DeviceField<?> oldField;
		DeviceField<?> newField;
		SpinnerDoubleConverter offsetField;
		RadioButtonUnselectable newFieldSelected;
		RadioButtonUnselectable offsetFieldSelected;
		Node newNode;
		Node offsetNode;
		/**
		 * Breaks the feedback loop between the two sync listeners: each sets it while writing the
		 * other field, so the other listener returns early.
		 */
		private boolean updating = false;
		private SubDeviceId id;

		@SuppressWarnings("unchecked")
		public AdjustPosLine(SubDeviceId id, Object curValue) {
			this.id = id;
			Device device = AllDevices.getDevice(id);

			oldField = device.createSimpleField();
			((DeviceField) oldField).setValue(curValue);
			oldField.setDisable(true);
			newField = device.createSimpleField();
			newField.synchronizeWithDevice();
			((DeviceField) newField).setValue(curValue);
			newFieldSelected = new RadioButtonUnselectable();
			// Registered before setSelected(true), so that call runs the listener and leaves the
			// new field enabled.
			newFieldSelected.selectedProperty()
					.addListener((obs, ov, nv) -> newField.setDisable(!(boolean) nv));
			newFieldSelected.setSelected(true);
			newNode = new HBox(newFieldSelected, newField.getFieldNode());
			newNode.getStyleClass().add("paramHbox");

			// Only number devices get an offset; for others offsetNode is null and offsetField and
			// offsetFieldSelected stay null, which adjust and the window both check.
			if (device instanceof NumberDevice numberDevice) {
				// The offset may be negative, starts at 0 and steps by the device's own step.
				offsetField = new SpinnerDoubleConverter(-Double.MAX_VALUE, Double.MAX_VALUE, 0,
						numberDevice.getStep(), null, numberDevice.getUnitProperty());
				offsetFieldSelected = new RadioButtonUnselectable();
				// The shared group makes the two radios exclusive; without an offset,
				// newFieldSelected has no group.
				ToggleGroup toggleGroup = new ToggleGroup();
				offsetFieldSelected.setToggleGroup(toggleGroup);
				newFieldSelected.setToggleGroup(toggleGroup);
				offsetField.setDisable(true);
				offsetFieldSelected.selectedProperty().addListener((obs, ov, nv) -> {
					offsetField.setDisable(!(boolean) nv);
				});
				offsetNode = new HBox(offsetFieldSelected, offsetField);
				offsetNode.getStyleClass().add("paramHbox");
				// Offset edited: new = old + offset, e.g. old 100 and offset 5 give 105.
				offsetField.valueProperty().addListener((obs, ov, nv) -> {
					if (updating)
						return;
					Object oldObj = oldField.getValue();
					if (oldObj instanceof Number oldNum) {
						updating = true;
						newField.setValue(oldNum.doubleValue() + nv.doubleValue());
						updating = false;
					}
				});
				// New value edited: offset = new - old, e.g. new 98 and old 100 give -2; skipped
				// unless both values are numbers.
				newField.addListener(() -> {
					if (updating)
						return;
					Object oldObj = oldField.getValue();
					if (oldObj instanceof Number oldVal) {
						Object newObj = newField.getValue();
						if (newObj instanceof Number newVal) {
							updating = true;
							offsetField.setValue(newVal.doubleValue() - oldVal.doubleValue());
							updating = false;
						}
					}
				});
			} else {
				offsetNode = null;
			}
		}

		/**
		 * With the new value chosen, the point's field gets that absolute value; with the offset
		 * chosen, the offset is added to that point's own current value. Applied to every row, an
		 * offset of 5 moves points at 10 and 20 to 15 and 25, while the new value puts every row
		 * at the same value.
		 */
		public void adjust(StagePoint positionToModify) {
			if (newFieldSelected.isSelected()) {
				DeviceField<?> deviceField = positionToModify.getDeviceField(id);
				((DeviceField) deviceField).setValue(newField.getValue());
			} else if (offsetFieldSelected != null && offsetFieldSelected.isSelected()) {
				DeviceField<?> deviceField = positionToModify.getDeviceField(id);
				Object oldValue = deviceField.getValue();
				if (oldValue instanceof Number oldValueNumber) {
					double offset = offsetField.getValue();
					deviceField.setValue(oldValueNumber.doubleValue() + offset);
				}
			}
		}

		/**
		 * Clears both device fields when the window hides; the offset spinner is not touched.
		 */
		public void clear() {
			oldField.clear();
			newField.clear();
		}

	}

	/**
	 * Builds a grid with labels in column 0 and one column per axis the point has a field for,
	 * across rows title, old, new and offset. Apply acts on this point only; apply-all asks for
	 * confirmation first and then adjusts every row.
	 */
	private void startPositionAdjustment(StagePoint positionToModify) {
		/* Configuration */

		VBox root = new VBox();

		GridPane grid = new GridPane();
		grid.getStyleClass().add("paramGrid");
		root.getChildren().add(grid);

		int titleRow = 0;
		int oldRow = 1;
		int newRow = 2;
		int offsetRow = 3;

		int columnIndex = 0;

		grid.add(new InscText(I18N.createStringBinding(527)), columnIndex, oldRow);
		grid.add(new InscText(I18N.createStringBinding(480)), columnIndex, newRow);
		grid.add(new InscText(I18N.createStringBinding(523)), columnIndex, offsetRow);

		List<Device> devices = new ArrayList<>();
		Map<SubDeviceId, AdjustPosLine> adjusterMap = new HashMap<>();
		// Axes without a field on this point get no column; columnIndex only advances for axes
		// that are shown.
		for (SubDeviceId id : getCtrl().getAxis().getAllAxis()) {
			DeviceField<?> field = positionToModify.getDeviceField(id);
			if (field != null) {
				columnIndex++;
				devices.add(field.getDevice());

				AdjustPosLine adjustPosLine = new AdjustPosLine(field.getDevice().getIdentifier(), field.getValue());

				Text title = new Text(field.getDeviceName());
				GridPane.setHalignment(title, HPos.CENTER);
				grid.add(title, columnIndex, titleRow);
				grid.add(adjustPosLine.newNode, columnIndex, newRow);
				grid.add(adjustPosLine.oldField.getFieldNode(), columnIndex, oldRow);
				GridPane.setHalignment(adjustPosLine.newNode, HPos.RIGHT);
				GridPane.setHalignment(adjustPosLine.oldField.getFieldNode(), HPos.RIGHT);
				if (adjustPosLine.offsetNode != null) {
					grid.add(adjustPosLine.offsetNode, columnIndex, offsetRow);
					GridPane.setHalignment(adjustPosLine.offsetNode, HPos.RIGHT);
				}
				adjusterMap.put(id, adjustPosLine);
			}
		}

		/* combinedUpdate */
		DeviceManager.combinedUpdateLocalValue(devices, () -> {
			for (Device device : devices) {
				// Lines are looked up by device identifier; devices with no line are skipped.
				AdjustPosLine adjustPosLine = adjusterMap.get(device.getIdentifier());
				if (adjustPosLine != null) {
					((DeviceField) adjustPosLine.newField).setValue(device.getValue());
				}
			}
		});

		Button applyToCurrentBtn = new InscButton(I18N.createStringBinding(685));
		Button applyToAllBtn = new InscButton(I18N.createStringBinding(52));
		applyToCurrentBtn.getStyleClass().add("button-primary");
		applyToAllBtn.getStyleClass().add("button-primary");

		HBox confirmPane = new HBox(new InscText(I18N.createStringBinding(65)), applyToCurrentBtn, applyToAllBtn);
		confirmPane.getStyleClass().addAll("paramHbox", "confirmCancelPane");

		root.getStyleClass().add("positionAdjusterRoot");
		root.getChildren().addAll(confirmPane);

		Stage adjustPositionWindow = Utilities.createStage(root, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);

		applyToCurrentBtn.setOnAction(event -> {
			for (AdjustPosLine adjuster : adjusterMap.values()) {
				adjuster.adjust(positionToModify);
			}
			adjustPositionWindow.close();
		});
		applyToAllBtn.setOnAction(event -> {
			// The window closes only in the confirming branch; the remaining handlers are passed
			// as null.
			YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), I18N.get(63), () -> {
				for (AdjustPosLine adjuster : adjusterMap.values()) {
					for (StagePoint point : getData()) {
						adjuster.adjust(point);
					}
				}
				adjustPositionWindow.close();
			}, null, null);
		});
		// Runs however the window is hidden, whether by an apply button or by the user closing it.
		adjustPositionWindow.addEventFilter(WindowEvent.WINDOW_HIDDEN, event -> {
			for (AdjustPosLine adjuster : adjusterMap.values()) {
				adjuster.clear();
			}
		});
		adjustPositionWindow.show();
	}

	/**
	 * Primary axes get a plain text header; secondary ones get a header checkbox, checked at
	 * first, bound to every row's field used-property so unchecking marks that axis unused in all
	 * rows. Rows without a field for the device show an empty cell.
	 */
	public TableColumn<StagePoint, Node> createAxisColumn(Device device, boolean isPrimaryAxis) {
		TableColumn<StagePoint, Node> col = new TableColumn<>();
		CheckBox usedAxisCb;
		if (isPrimaryAxis) {
			usedAxisCb = null;
			col.setText(device.getName());
		} else {
			usedAxisCb = new CheckBox(device.getName());
			usedAxisCb.setSelected(true);
			col.setGraphic(usedAxisCb);
		}

		col.getStyleClass().add("zCol");
		col.setCellValueFactory(param -> {
			DeviceField<?> deviceField = param.getValue().getDeviceField(device.getIdentifier());
			Node field = null;
			if (deviceField != null) {
				field = deviceField.getFieldNode();
				if (usedAxisCb != null) {
					// Bound inside the cell factory, so each newly computed cell value is bound to
					// the same header checkbox.
					deviceField.usedProperty().bind(usedAxisCb.selectedProperty());
				}
			}
			return new ReadOnlyObjectWrapper<Node>(field);
		});
		col.setSortable(false);
		return col;
	}

	@Override
	public void updateColumns() {
		getTableColumn().clear();
		getTableColumn().add(activeCol);
		getTableColumn().add(numCol);
		getTableColumn().add(tagCol);
		for (Pair<SubDeviceId, TableColumn<StagePoint, Node>> pair : axisColumns) {
			getTableColumn().add(pair.getSecond());
		}
		getTableColumn().add(gotoCol);
		getTableColumn().add(setCol);
		if (getCtrl() == null || getCtrl().getChannels() != null){
			getTableColumn().add(customExposureCol);
		}
			
		getTableColumn().add(removeCol);
	}

	@Override
	public AbstractMultiPositionsCtrl getCtrl() {
		// The controller must be an AbstractMultiPositionsCtrl; any other type throws
		// ClassCastException here.
		return (AbstractMultiPositionsCtrl) super.getCtrl();
	}

	public PositionsPathView getPathView() {
		return pathView;
	}

	/**
	 * Ensures the path controller exists, places the path view in xyRoot only if it is not already
	 * there, and refreshes the preview on every call.
	 */
	public void switchToPathView() {
		initPathView();
		if (!xyRoot.getChildren().contains(getPathView()))
			xyRoot.getChildren().setAll(pathView);
		pathCtrl.refreshPreview();
	}

	/**
	 * The path controller is made once, with the controller's point list and axis list at that
	 * moment; later calls reuse it.
	 */
	public void initPathView() {
		ObservableList<StagePoint> pointsList = ctrl.getPoints();
		if (pathCtrl == null) {
			pathCtrl = new PositionsPathCtrl(pathView, pointsList, ctrl.getAxisList(), ctrl);
			pathView.pathViewCreate();
		}
	}

	@Override
	public WellPlateHCSView getWellPlateView() {
		// Created on first request and given the current axes at that time.
		if (wellPlateView == null) {
			wellPlateView = new WellPlateHCSView(parameterContainer);
			wellPlateView.updateAxis(getCtrl().getAxis());
		}
		return wellPlateView;
	}

	@Override
	public void updateAxis(AxisEditorParams axis) {
		super.updateAxis(axis);
		axisColumns.clear();
		for (SubDeviceId deviceId : axis.getPrimaryAxis()) {
			Device device = AllDevices.getDevice(deviceId);
			if (device != null)
				axisColumns.add(new Pair<>(deviceId, createAxisColumn(device, true)));
		}
		for (SubDeviceId deviceId : axis.getSecondaryAxis()) {
			Device device = AllDevices.getDevice(deviceId);
			if (device != null)
				axisColumns.add(new Pair<>(deviceId, createAxisColumn(device, false)));
		}
		wellPlateView.updateAxis(axis);
		updateColumns();
	}

	@Override
	public void clear() {
		// Clearing also clears the well plate view held by this instance.
		super.clear();
		wellPlateView.clear();
	}

	@Override
	protected ObservableValue<String> getAddElementBtnName() {
		return I18N.createStringBinding(37);
	}

	@Override
	protected VBox createStagePointGeneratorPane() {
		/* Configuration */
		VBox pointGeneratorPane = super.createStagePointGeneratorPane();

		Button choosePosInTilingBtn = new InscButton(I18N.createStringBinding(756));
		choosePosInTilingBtn.getStyleClass().add("button-secondary");
		choosePosInTilingBtn.setOnAction(event -> switchToChoosePosInTiling());
		HBox element = new HBox(new InscText(I18N.createStringBinding(551)), choosePosInTilingBtn);
		element.getStyleClass().add("headerParam");

		InscButton showPath = new InscButton(I18N.createStringBinding(549));
		showPath.setOnAction(event -> switchToPathView());
		showPath.getStyleClass().add("button-secondary");

		// Adding this node to pathBox detaches it from pointGeneratorPane, since JavaFX re-parents
		// nodes; only get(0) is read afterwards.
		Node addAndRemoveBtnGetter = pointGeneratorPane.getChildren().get(1);

		HBox pathBox = new HBox(8, showPath, addAndRemoveBtnGetter);
		pathBox.setAlignment(Pos.CENTER_RIGHT);

		Button previewStartBtn = new InscButton(I18N.createStringBinding(756));
		previewStartBtn.getStyleClass().add("button-secondary");
		previewStartBtn.setOnAction(event -> ((MultiPositionsCtrl) getCtrl()).startPreview());
		HBox previewPane = new HBox(new InscText(I18N.createStringBinding(590)), previewStartBtn);
		previewPane.getStyleClass().addAll("paramHbox", "headerParam");

		pointGeneratorPane.getChildren().setAll(pointGeneratorPane.getChildren().get(0),
				element, previewPane, pathBox);

		return pointGeneratorPane;
	}

	/**
	 * Shows the chooser in the parameter container when one exists, otherwise in xyRoot.
	 */
	public void switchToChoosePosInTiling() {
		var positionChooserLoc = getPositionChooser();
		if (parameterContainer != null) {
			parameterContainer.setContent(positionChooserLoc);
		} else {
			xyRoot.getChildren().setAll(positionChooserLoc);
		}
	}

	public PositionChooserView getPositionChooser() {
		// Created once; initPositionChooser runs only on that first creation, right after the view
		// is built.
		if (positionChooser == null) {
			positionChooser = new PositionChooserView(this);
			getCtrl().initPositionChooser();
		}
		return positionChooser;
	}

	public String getCurrentGroup() {
		// Trims the text and returns null for a blank field, so the group window then passes null
		// to setGroupName.
		String group = CURRENT_GROUP_FIELD.getText().trim();
		if (group.isEmpty())
			return null;
		return group;
	}

	/**
	 * Only secondary-axis columns carry a checkbox, so ids of primary axes change nothing; setting
	 * the checkbox updates every row's used-property through its binding.
	 */
	public void setAxisColumnUsed(SubDeviceId id, boolean used) {
		for (Pair<SubDeviceId, TableColumn<StagePoint, Node>> pair : axisColumns) {
			if (pair.getFirst().equals(id)) {
				if (pair.getSecond().getGraphic() instanceof CheckBox cb) {
					cb.setSelected(used);
				}
			}
		}
	}

	/**
	 * Same placement rule as the position chooser: parameter container first, else xyRoot.
	 */
	public void switchToPreview() {
		var preview = getPreview();
		if (parameterContainer != null) {
			parameterContainer.setContent(preview);
		} else {
			xyRoot.getChildren().setAll(preview);
		}
	}

	/**
	 * Created once in preview and position-only mode with an inline controller: the axes come from
	 * this view's controller, confirm forwards to MultiPositionsCtrl.confirmPreview, cancel
	 * returns to the table view, and the remaining callbacks do nothing.
	 */
	public MosaicElemEditViewV2 getPreview() {
		if (mosaicPreview == null) {
			mosaicPreview = new MosaicElemEditViewV2();
			mosaicPreview.setPreviewMode(true);
			mosaicPreview.setPositionOnly(true);
			mosaicPreview.setCtrl(new MosaicDimensionCtrlI() {
				@Override
				public AxisEditorParams getAxis() {
					return MultiPositionsView.this.getCtrl().getAxis();
				}

				@Override
				public void startPatternEdition(MosaicElem m) {
				}

				@Override
				public void startFocusMapEdition(MosaicElem m) {
				}

				@Override
				public void confirmMosaicElemEdition(MosaicElem m, boolean isLinked) {
					((MultiPositionsCtrl) MultiPositionsView.this.getCtrl()).confirmPreview(m, isLinked);
				}

				@Override
				public void confirmFocusMap(MosaicElem m) {

				}

				@Override
				public void cancelMosaicElemEdition() {
					MultiPositionsView.this.switchToTableView();
				}

				@Override
				public void cancelFocusMapEdition() {
				}

			});
		}
		return mosaicPreview;
	}

	/**
	 * The choices offered by getPreviewImportMode.
	 */
	public static enum PreviewImportMode {
		CENTER_POSITION, ALL_POSITIONS, TILING;
	}

	/**
	 * Carries the chosen import mode plus optional tiling widgets; the public constructor leaves
	 * both null, so apply then does nothing.
	 */
	public static class PreviewImportParameter {
		private PreviewImportMode importMode;
		private TilingOverlapView tilingOverlapView;
		private MosaicPathModeComboxBoxView mosaicPathModeView;

		public PreviewImportParameter(PreviewImportMode importMode) {
			this(importMode, null, null);
		}

		private PreviewImportParameter(PreviewImportMode importMode, TilingOverlapView tilingOverlapView,
				MosaicPathModeComboxBoxView mosaicPathModeView) {
			this.importMode = importMode;
			this.tilingOverlapView = tilingOverlapView;
			this.mosaicPathModeView = mosaicPathModeView;
		}

		/**
		 * Passes m to the overlap view's get, then sets m's mosaic mode from the path-mode combo
		 * box when each widget is present.
		 */
		public void apply(MosaicElem m) {
			if (tilingOverlapView != null) {
				tilingOverlapView.get(m);
			}
			if (mosaicPathModeView != null) {
				m.setMosaicMode(mosaicPathModeView.getMosaicMode());
			}
		}

		public PreviewImportMode getImportMode() {
			return importMode;
		}
	}

	/**
	 * Shows a window and blocks in showAndWait until it closes. Returns the mode of the radio
	 * selected at confirm, with the tiling widgets attached whatever the mode, or null after
	 * cancel or closing the window.
	 */
	public PreviewImportParameter getPreviewImportMode() {
		ToggleGroup group = new ToggleGroup();
		RadioButton allPosRb = new InscRadioButton(I18N.createStringBinding(388));
		RadioButton onlyCenterRb = new InscRadioButton(I18N.createStringBinding(391));
		RadioButton tilingRb = new InscRadioButton(I18N.createStringBinding(389));

		allPosRb.setToggleGroup(group);
		onlyCenterRb.setToggleGroup(group);
		tilingRb.setToggleGroup(group);

		allPosRb.setSelected(true);

		ConfirmCancelBtnPane confirmCancelBtnPane = new ConfirmCancelBtnPane();

		Text title = new InscText(I18N.createStringBinding(819));
		title.getStyleClass().add("subtitle");

		VBox tilingParamPane = new VBox();

		GridPane overlapGrid = new GridPane();
		overlapGrid.getStyleClass().add("paramGrid");
		TilingOverlapView tilingOverlapView = new TilingOverlapView(null);
		tilingOverlapView.addToGridpane(overlapGrid, 0, 0);
		tilingParamPane.getChildren().add(overlapGrid);
		MosaicPathModeComboxBoxView mosaicPathModeView = new MosaicPathModeComboxBoxView();
		tilingParamPane.getChildren().add(mosaicPathModeView);

		// The overlap and path-mode widgets are only visible while the tiling choice is selected.
		UtilitiesFX.bindVisible(tilingParamPane, tilingRb.selectedProperty());

		VBox parameterPane = new VBox(allPosRb, onlyCenterRb, tilingRb, tilingParamPane);
		parameterPane.getStyleClass().add("paramHbox");

		VBox root = new VBox(title, parameterPane, confirmCancelBtnPane);
		root.getStyleClass().add("positionPreviewImportRoot");

		InscStage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.MAIN_SCREEN);

		// A one-element array, because the confirm lambda cannot assign a captured local variable.
		PreviewImportMode[] importMode = new PreviewImportMode[1];

		confirmCancelBtnPane.setConfirmAction(event -> {
			if (allPosRb.isSelected()) {
				importMode[0] = PreviewImportMode.ALL_POSITIONS;
			} else if (onlyCenterRb.isSelected()) {
				importMode[0] = PreviewImportMode.CENTER_POSITION;
			} else if (tilingRb.isSelected()) {
				importMode[0] = PreviewImportMode.TILING;
			}
			stage.close();
		});
		confirmCancelBtnPane.setCancelAction(event -> stage.close());

		// Resizes the stage whenever the tiling pane appears or disappears.
		tilingRb.selectedProperty().addListener((ChangeListener<? super Boolean>) (obs, ov, nv) -> {
			Utilities.updateStageDimension(stage, root);
		});
		stage.showAndWait();

		if (importMode[0] != null) {
			return new PreviewImportParameter(importMode[0], tilingOverlapView, mosaicPathModeView);
		}
		return null;
	}

}
