/*
 * Builds the shared top bar of a device configuration panel, with a preset name field, a preset
 * combo box, add/save/load/remove buttons and a LUT-inclusion checkbox, while subclasses supply
 * the device-specific channel elements and display. Button actions and changes to the name, LUT
 * checkbox, combo selection and synchronize box all go to the DeviceDisplayerCtrl given through
 * setCtrl. The listeners call ctrl directly, so setCtrl must run before the user can interact.
 * Static helpers build spacers and a modal dialog that blocks until the user picks which visible
 * cameras a preset includes.
 */
package controller.configuration;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.FrapScannerDevice;
import basicElement.fxElement.CustomCheckBox;
import basicElement.fxElement.TableColumnSelection;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscComboBox;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscTextField;
import com.galrolia.utils.fx.widgets.InscTooltip;
import com.galrolia.utils.lang.Pair;

import controller.HeaderCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.StringConverter;

import main.application.Resources;

import org.kordamp.ikonli.ionicons.Ionicons;

import utils.Utilities;

/**
 * Abstract class to a device configuration display in acquisition setup.
 * <p>
 * This class contains the top part of the display :
 * <ul>
 *     <li>Add a preset</li>
 *     <li>Load a preset</li>
 *     <li>Save a preset</li>
 *     <li>Remove a preset.</li>
 * </ul>
 */
public abstract class DeviceDisplayer extends VBox {
	
	//<editor-fold defaultstate="collapsed" desc="Properties">
	
	/* Top bar */
	final protected HBox saveLoadChannelBox = new HBox();
	
	/** Save preset as input text */
	private InscTextField namePreset = new InscTextField();
	/** Selecting Mode listBox */
	private InscComboBox<PresetChannel> presetChannels;
	/** Checkbox to activate automatic light configuration synchronization for the Channel preset */
	protected CustomCheckBox synchronizeNowBox = new CustomCheckBox(Ionicons.ION_IOS_LIGHTBULB);
	
	/** Whether the LUT is included in the preset or not. */
	private InscCheckBox lutIncludedCb = new InscCheckBox(I18N.createStringBinding(395));
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Attributes">
	protected DeviceDisplayerCtrl ctrl;
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Constructor">
	public DeviceDisplayer() {
		super();
		this.synchronizeNowBox.getStyleClass().add("synchronizeNowBox");

		InscButton removePreset = new InscButton(I18N.createStringBinding(626));
		InscButton savePreset = new InscButton(I18N.createStringBinding(651));
		InscButton addPreset = new InscButton(I18N.createStringBinding(30));
		InscButton loadPreset = new InscButton(I18N.createStringBinding(428));
		
		this.saveLoadChannelBox.getStyleClass().addAll("saveLoadChannelBox");
		savePreset.getStyleClass().add("button-secondary");
		removePreset.getStyleClass().add("button-secondary");
		loadPreset.getStyleClass().add("button-secondary");
		addPreset.getStyleClass().add("button-secondary");
		// Adding a preset needs a name, so the button stays disabled while the name field is
		// empty.
		addPreset.disableProperty().bind(this.namePreset.textProperty().isEmpty());


		// Save, load and remove are shown only in expert mode.
		savePreset.visibleProperty().bind(HeaderCtrl.expertModeProperty());
		loadPreset.visibleProperty().bind(HeaderCtrl.expertModeProperty());
		removePreset.visibleProperty().bind(HeaderCtrl.expertModeProperty());
		
		// Binding managed to visible means hidden buttons also release their layout space in the
		// bar.
		savePreset.managedProperty().bind(savePreset.visibleProperty());
		loadPreset.managedProperty().bind(loadPreset.visibleProperty());
		removePreset.managedProperty().bind(removePreset.visibleProperty());

		// Only when a FLIM device exists is the add button also limited to expert mode; otherwise
		// it is always visible.
		if (AllDevices.getFlim() != null){
			addPreset.visibleProperty().bind(HeaderCtrl.expertModeProperty());
			// Managed follows savePreset's visibility, which tracks the same expert-mode property
			// as addPreset's own visibility.
			addPreset.managedProperty().bind(savePreset.visibleProperty());
		}
		
		addPreset.setTooltip(new InscTooltip(I18N.createStringBinding(659)));
		savePreset.setTooltip(new InscTooltip(I18N.createStringBinding(660)));

		//<editor-fold defaultstate="collapsed" desc="Init channels select box">
		//---Channel names
		this.presetChannels = new InscComboBox<>();
		this.presetChannels.promptTextProperty().bind(I18N.createStringBinding(513));
		this.presetChannels.setPlaceholder(new InscText(I18N.createStringBinding(506)));
		
		this.presetChannels.showingProperty();

		// Making all cell view the same
		Callback<ListView<PresetChannel>, ListCell<PresetChannel>> userModeCellFactory = new Callback<ListView<PresetChannel>, ListCell<PresetChannel>>() {
			@Override
			public ListCell<PresetChannel> call(ListView<PresetChannel> param) {
				return new ListCell<PresetChannel>() {
					@Override
					protected void updateItem(PresetChannel item, boolean empty) {
						super.updateItem(item, empty);
						
						// Cells are reused by the list, so an empty or null cell must clear both
						// text and graphic to avoid showing an old entry.
						if (item!=null && !empty) {
							
							String displayName = item.toString();
							// A preset that matches the FRAP channel predicate has its name passed
							// through the localized message 11, so it is labelled differently from
							// other presets.
							if (FrapScannerDevice.frapChannelPredicate.test(item))
								displayName = I18N.get(11, displayName);
							
							setText(displayName);
							setGraphic(null);
							
						} else {							
							setGraphic(null);
							setText(null);
						}
					}
				};
			}
		};

		this.presetChannels.setCellFactory(userModeCellFactory);
		this.presetChannels.setConverter(new StringConverter<PresetChannel>() {
			@Override
			public String toString(PresetChannel object) {
				// When no preset is chosen, the localized text 404 is shown instead of a name.
				return object != null ? object.getName() : I18N.get(404);
			}
			
			@Override
			public PresetChannel fromString(String string) {
				// Maps typed text back to the first item with an exactly equal name, so duplicate
				// names resolve to the earliest one and an unknown name gives null.
				return DeviceDisplayer.this.presetChannels.getItems().stream().filter(ap -> ap.getName().equals(string)).findFirst().orElse(null);
			}
		});
		
		// Save the name of preset channel
		this.namePreset.textProperty().addListener((obs, ov, nv) -> ctrl.checkIfAlreadySaved());
		
		// The default is set before the listener below is attached, so it does not call ctrl while
		// ctrl is still null during construction.
		this.lutIncludedCb.setSelected(true);
		this.lutIncludedCb.selectedProperty().addListener((obs, ov, nv) -> ctrl.checkIfAlreadySaved());
		// The combo box shows the channels manager's read-only list directly, so presets added or
		// removed there appear here without a refresh.
		this.presetChannels.setItems(Resources.getChannelsManager().getElemsReadOnly());

		// Every value change reaches the controller, including null when the selection is cleared.
		this.presetChannels.valueProperty().addListener((obs, ov, nv) -> ctrl.onChannelSelectionChanged(nv));

		//</editor-fold>

		// Add listeners to buttons
		addPreset.setOnAction(event -> ctrl.addPreset());
		savePreset.setOnAction(event -> ctrl.savePreset());
		loadPreset.setOnAction(event -> ctrl.loadPreset());
		// Removal first opens a selection dialog, and the controller is only called once the user
		// confirms there.
		removePreset.setOnAction(event -> openRemoveChannelWindow());
		
		Node spacer = new Pane();
		HBox.setHgrow(spacer, Priority.ALWAYS);

		InscText channelNameText = new InscText(I18N.createStringBinding(137));
		channelNameText.getStyleClass().add("subtitle");
		this.synchronizeNowBox.selectedProperty().addListener((obs, ov, nv) -> ctrl.onSynchronizeNowChanged(nv));
		// Child order sets the left-to-right layout; the growing spacer pushes remove, load and
		// save to the right edge.
		this.saveLoadChannelBox.getChildren().addAll(channelNameText, this.namePreset, this.presetChannels, addPreset, this.lutIncludedCb, spacer, removePreset, loadPreset, savePreset);
	}
	/**
	 * Opens a non-blocking window listing the presets with a selection column. Confirm passes the
	 * checked presets to ctrl.removeChannels and closes the window; cancel only closes it. The
	 * table's rows are added from the current list when the window opens, so later changes to the
	 * manager's list are not shown in it.
	 */
	private void openRemoveChannelWindow() {
		InscTableView<PresetChannel> presetTable = new InscTableView<>();
		presetTable.getItems().addAll(Resources.getChannelsManager().getElemsReadOnly());
		
		TableColumn<PresetChannel, String> chanNameCol = new TableColumn<>();
		chanNameCol.textProperty().bind(I18N.createStringBinding(142));
		chanNameCol.setCellValueFactory(cellData -> {
			PresetChannel value = cellData.getValue();
			
			// Guards rows without a value by returning an empty property instead of calling
			// getName on null.
			if (value==null) return new SimpleStringProperty();
			return new SimpleStringProperty(value.getName());
		});
		chanNameCol.getStyleClass().add("channelNameCol");
		
		TableColumnSelection<PresetChannel> presetSelectionCol = new TableColumnSelection<>();
		
		presetTable.getColumns().add(presetSelectionCol);
		presetTable.getColumns().add(chanNameCol);
		
		InscButton cancelBtn = new InscButton(I18N.createStringBinding(108));
		InscButton confirmBtn = new InscButton(I18N.createStringBinding(170));
		
		cancelBtn.getStyleClass().add("button-secondary");
		confirmBtn.getStyleClass().add("button-primary");
		
		HBox confirmCancelPane = new HBox(confirmBtn, cancelBtn);
		confirmCancelPane.getStyleClass().add("confirmCancelPane");
		
		InscText title = new InscText(I18N.createStringBinding(678));
		title.getStyleClass().add("title");
		
		VBox.setVgrow(presetTable, Priority.ALWAYS);
		
		VBox channelRemoveRoot = new VBox(title, presetTable, confirmCancelPane);
		channelRemoveRoot.getStyleClass().add("channelRemoveRoot");
		
		
		// The window opens on the secondary screen at a fixed size of 550 by 600.
		Stage stage = Utilities.createStage(channelRemoveRoot, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
		stage.setWidth(550);
		stage.setHeight(600);
		
		cancelBtn.setOnAction(event -> stage.close());
		confirmBtn.setOnAction(event -> {
			ctrl.removeChannels(presetSelectionCol.getSelectedItems());
			stage.close();
		});
		
		stage.show();
	}
	
	/**
	 * Generate a spacer to be used between different parts of a section
	 */
	protected static Pane generateSectionSpacer() {
		Pane spacer = new Pane();
		spacer.getStyleClass().add("section-spacer");
		return spacer;
	}	
	/**
	 * Visible and managed change together, so a hidden synchronize box reserves no space in the
	 * layout.
	 */
	public void displayShuttersActiver(){
		this.synchronizeNowBox.setVisible(true);
		this.synchronizeNowBox.setManaged(true);
	}
	public void hideShuttersActiver(){
		this.synchronizeNowBox.setVisible(false);
		this.synchronizeNowBox.setManaged(false);
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Getters & Setters">
	public void setCtrl(DeviceDisplayerCtrl ctrl) {
		this.ctrl = ctrl;
	}
	
	public boolean isLutIncluded() {
		return lutIncludedCb.isSelected();
	}
	
	public void setLutIncluded(boolean included) {
		this.lutIncludedCb.setSelected(included);
	}
	
	/**
	 * Select the current item in the list view
	 */
	public void updateSelectedChannel(PresetChannel chan){
		// A channel that is not in the list clears the selection; this sets the combo value to
		// null, which in turn reaches ctrl.onChannelSelectionChanged.
		if(this.presetChannels.getItems().contains(chan))
			this.presetChannels.getSelectionModel().select(chan);
		else
			this.presetChannels.getSelectionModel().clearSelection();
	}
	abstract public Map<SubDeviceId, ChannelElement> getDeviceChannelElements();
	abstract public Map<SubDeviceId, ChannelElement> getDeviceStaticElements();

	// Update Name_text_field of Channel :::::::::::
	public void setChannel(PresetChannel preset) {
		// Each of these three updates can fire a listener: the name and LUT changes call
		// ctrl.checkIfAlreadySaved, and the value change calls ctrl.onChannelSelectionChanged. A
		// null preset throws here.
		this.namePreset.setText(preset.getName());
		this.presetChannels.setValue(preset);
		
		// The LUT checkbox is ticked exactly when the preset carries a LUT.
		this.lutIncludedCb.setSelected(preset.getLut()!=null);
	}
	public void setPresetName(String name) {
		this.namePreset.setText(name);
	}
	public String getPresetName() { return this.namePreset.getText(); }
	public abstract void setChannelElem(SubDeviceId subDeviceId, Object elem);

	// Synchronize Preset Now
	public void setSynchronizeNow(boolean selected) {
		this.synchronizeNowBox.setSelected(selected);
	}
	
	//<editor-fold defaultstate="collapsed" desc="Channel list">
	public ObjectProperty<PresetChannel> presetChannelProperty() { return this.presetChannels.valueProperty(); }
	//</editor-fold>
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Implementation-dependent">
	/**
	 * Display the device's configuration
	 */
	public abstract void displayDeviceConfig();
	//</editor-fold>

	//<editor-fold defaultstate="collapsed" desc="Utils">
	/**
	 *
	 * Generate a category spacer
	 */
	protected static Pane generateCategorySpacer() {
		Pane spacer = new Pane();
		spacer.getStyleClass().add("category-spacer");
		return spacer;
	}

	/**
	 * Select cameras to be included in the current preset.
	 * @return whether it was validated, and the names of the selected cameras.
	 */
	public static Pair<Boolean, List<String>> selectPresetCameras(){
		// Builds a modal dialog with one checkbox per visible camera. It blocks until the window
		// closes, then reports whether Yes was pressed and which cameras were checked.
		VBox root = new VBox();
		root.getStyleClass().add("includeCameraInChannelRoot");
		
		InscText title = new InscText(I18N.createStringBinding(394));
		title.getStyleClass().add("subtitle");
		root.getChildren().add(title);
		
		List<Pair<Camera, CheckBox>> cbList = new ArrayList<>();
		
		VBox cbRoot = new VBox();
		cbRoot.getStyleClass().add("paramHbox");
		
		for (Camera camera: AllDevices.getCameraManager().getVisibleCameras()){
			CheckBox cb = new CheckBox();
			// Each checkbox starts ticked when its camera is among those currently used by snap
			// and live.
			cb.setSelected(SnapAndLiveCtrl.getCameras().contains(camera));
			cb.setGraphic(new InscText(camera.getCameraName()));
			
			cbRoot.getChildren().add(cb);
			
			cbList.add(new Pair<>(camera, cb));
		}
		
		root.getChildren().add(cbRoot);
		
		InscButton yesBtn = new InscButton(I18N.createStringBinding(932));
		InscButton noBtn = new InscButton(I18N.createStringBinding(491));
		
		yesBtn.getStyleClass().add("button-primary");
		noBtn.getStyleClass().add("button-primary");
		
		HBox btnPane = new HBox(yesBtn, noBtn);
		btnPane.getStyleClass().add("confirmCancelPane");
		
		root.getChildren().add(btnPane);
		
		// A one-element array lets the button lambdas record the answer. Closing the window any
		// other way leaves it false.
		boolean[] included = {false};
		
		Stage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);
		
		noBtn.setOnAction(event -> {
			included[0]=false;
			stage.close();
		});
		yesBtn.setOnAction(event -> {
			included[0]=true;
			stage.close();
		});
		
		// Returns only after the stage closes, so the flag and checkbox states read below are
		// final.
		stage.showAndWait();
			
		// Names are collected whether or not Yes was pressed. For example, with cameras A and B,
		// only A ticked, and No pressed, the result is (false, [A]), so callers must check the
		// flag first.
		return new Pair<>(included[0],
			cbList.stream().filter(p -> p.getSecond().isSelected()).map(p->p.getFirst().getCameraName()).toList()
		);
	}
	//</editor-fold>
	
}
