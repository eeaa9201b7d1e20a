/*
 * A JavaFX panel that shows camera properties in a filterable table and lets the user build or
 * delete camera presets. User actions such as filtering, refreshing or picking a preset are passed
 * to an AdvConfigCtrl set through setCtrl, which reads the filter state back through getFilter and
 * isReadOnlyShown and pushes rows in with setVisibleProperties. Two layouts take turns under a
 * shared title label: the configuration pane, whose preset-creation controls are toggled by
 * setPresetCreationVisible, and a remove-preset pane built on first use. A generic helper keeps a
 * header "select all" check box in step with per-row boolean properties in both tables, guarded by
 * the checkBoxChanging flag.
 */
package view.configuration.camera;

import basicElement.mda.summary.PresetChannel;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.InscTableColumn;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscTextField;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;

import controller.configuration.camera.AdvConfigCtrl;
import controller.configuration.camera.CameraPresetComboBox;
import controller.configuration.camera.CameraPropertyViewTableElem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.MainWindow;
import main.application.Resources;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.BindingUtil;

public class AdvConfig extends VBox {

	/**
	 * Rows are supplied by the controller through setVisibleProperties; the table never builds
	 * them itself.
	 */
	private InscTableView<CameraPropertyViewTableElem> allConfigs;
	/**
	 * Starts selected, is read by the controller through isReadOnlyShown, and is hidden while a
	 * preset is being created.
	 */
	private InscCheckBox showReadOnlyCb = new InscCheckBox(I18N.createStringBinding(705));
	private CameraPresetComboBox cameraPresetBox = new CameraPresetComboBox();
	private TextField filter;
	private AdvConfigCtrl ctrl;
	private InscButton createPresetBtn = new InscButton(I18N.createStringBinding(191));
	private InscButton removePresetBtn = new InscButton(I18N.createStringBinding(626));
	/**
	 * Holds the confirm and cancel buttons for preset creation; shown only while creation mode is
	 * on.
	 */
	private HBox confirmPresetCreationPane;
	/**
	 * Column of per-row "include in preset" check boxes, visible only in creation mode.
	 */
	private TableColumn<CameraPropertyViewTableElem, CheckBox> includePresetCol;
	
	/** Used to avoid recursion in listeners */
	private boolean checkBoxChanging = false;
	private Label title;
	private VBox configurationPane;
	/**
	 * Stays null until the first call to switchToRemovePresetPane builds it.
	 */
	private VBox removePresetPane;
	private InscTableView<CameraPresetToRemove> presetToDeleteTable;

	public AdvConfig() {
		this.getStyleClass().add("advCameraConfig");
		this.setMinWidth(750);
		this.setMinHeight(700);
		
		filter = new InscTextField();
		showReadOnlyCb.setSelected(true);
		
		HBox.setHgrow(filter, Priority.ALWAYS);
		
		allConfigs = new InscTableView<>();
		// An empty Text replaces the default placeholder, so an empty table shows no message.
		allConfigs.setPlaceholder(new Text());
		
		CheckBox selectAllInclude = new CheckBox();
		
		// Wired while the table is still empty; the helper's list listener attaches to rows added
		// later by setVisibleProperties.
		addSelectAllCheckBoxListener(selectAllInclude, allConfigs.getItems(), item -> item.getIncludePresetCheckBox().selectedProperty());
		
		includePresetCol = new TableColumn<>();
		includePresetCol.setGraphic(selectAllInclude);
		includePresetCol.getStyleClass().add("propertyCol");
		includePresetCol.setSortable(false);
		
		// The cell value is the row's CheckBox node itself, which the default cell renders as its
		// graphic.
		includePresetCol.setCellValueFactory(cell -> {
			return new SimpleObjectProperty<>(cell.getValue().getIncludePresetCheckBox());
		});
		
		TableColumn<CameraPropertyViewTableElem, Text> labelCol = new InscTableColumn<>(I18N.createStringBinding(1293));
		labelCol.getStyleClass().add("propertyCol");
		
		labelCol.setCellValueFactory(cell -> {
			return new SimpleObjectProperty<>(cell.getValue().getName());
		});
		
		TableColumn<CameraPropertyViewTableElem, Node> fieldCol = new InscTableColumn<>(I18N.createStringBinding(1312));
		fieldCol.getStyleClass().add("valueCol");
		
		fieldCol.setCellValueFactory(cell -> {
			return new SimpleObjectProperty<>(cell.getValue().getPropertyNode());
		});
		fieldCol.setSortable(false);
		
		allConfigs.getColumns().add(includePresetCol);
		allConfigs.getColumns().add(labelCol);
		allConfigs.getColumns().add(fieldCol);

		VBox.setVgrow(allConfigs, Priority.ALWAYS);
		
		Label filterLab = new InscLabel(I18N.createStringBinding(314));
		Button refreshBtn = new InscButton();
		refreshBtn.getStyleClass().add("button-secondary");
		refreshBtn.setGraphic(new FontIcon(Ionicons.ION_ANDROID_REFRESH));
		refreshBtn.getStyleClass().add("refreshPropertiesBtn");
		
		// These listeners check for a controller because setCtrl is called only after
		// construction.
		refreshBtn.setOnAction(e -> {
			if(ctrl != null)
				ctrl.refreshAllValues();
		});
		
		// The new text is not passed on; the controller pulls it through getFilter.
		filter.textProperty().addListener((obs, ov, nv) -> {
			if(ctrl != null)
				ctrl.updateFilter();
		});
		
		showReadOnlyCb.selectedProperty().addListener((obs, ov, nv) -> {
			if(ctrl != null)
				ctrl.updateFilter();
		});
		
		// Choosing a preset asks the controller to update the rows' include check boxes for that
		// preset.
		cameraPresetBox.valueProperty().addListener((obs, ov, nv) -> {
			if(ctrl != null) {
				ctrl.updateInclude(nv);
			}
		});
		
		HBox filterBox = new HBox(filterLab, filter, refreshBtn);
		filterBox.setId("advConfigTop");
		
		title = new Label();
		title.getStyleClass().add("title");
		
		// Binding the preferred width makes the title span the whole panel.
		title.prefWidthProperty().bind(widthProperty());
		
		createPresetBtn.setOnAction(e -> {
			ctrl.startPresetCreation();
		});
		
		removePresetBtn.setOnAction(e -> {
			switchToRemovePresetPane();
		});
		
		removePresetBtn.getStyleClass().add("button-secondary");
		createPresetBtn.getStyleClass().add("button-secondary");
		
		HBox presetPane = new HBox(new InscText(I18N.createStringBinding(588)), cameraPresetBox, createPresetBtn, removePresetBtn);
		presetPane.getStyleClass().add("presetPane");
		
		Button confirmPresetBtn = new InscButton(I18N.createStringBinding(170));
		confirmPresetBtn.getStyleClass().add("button-primary");
		
		// The save dialog opens in the preset directory; if it is cancelled, file is null and
		// creation mode stays on.
		confirmPresetBtn.setOnAction(e -> {
			InscFileChooser fileChooser = new InscFileChooser();
			fileChooser.addExtensionFilter("JSON", "*.json");
			fileChooser.setInitialDirectory(Resources.CAMERA_PRESET_DIRECTORY);
			
			File file = fileChooser.showSaveDialog(MainWindow.getStage());
			
			if(file != null) {
				ctrl.confirmPresetCreation(file);
			}
		});
		
		Button cancelPresetBtn = new InscButton(I18N.createStringBinding(108));
		cancelPresetBtn.getStyleClass().add("button-secondary");
		cancelPresetBtn.setOnAction(e -> ctrl.cancelPresetCreation());
		
		confirmPresetCreationPane = new HBox(confirmPresetBtn, cancelPresetBtn);
		confirmPresetCreationPane.getStyleClass().add("confirmCancelPane");
		
		// Creation-only controls sit inside this pane and are shown or hidden in place rather than
		// added and removed.
		configurationPane = new VBox(presetPane, filterBox, showReadOnlyCb, allConfigs, confirmPresetCreationPane);
		configurationPane.getStyleClass().add("content");
		VBox.setVgrow(configurationPane, Priority.ALWAYS);
		
		// Ends construction in the configuration layout with creation mode off.
		switchToConfigurationPane();
	}
	
	/**
	 * Children are replaced only when the pane is not already shown; creation mode is turned off
	 * on every call, including when coming back from removal.
	 */
	public void switchToConfigurationPane() {
		if(!this.getChildren().contains(configurationPane)) {
			this.getChildren().setAll(title, configurationPane);
		}
		
		setPresetCreationVisible(false);
	}
	
	/**
	 * The pane, its table and its buttons are built once; later calls reuse them and only reset
	 * the selection and title.
	 */
	public void switchToRemovePresetPane() {
		if(removePresetPane == null) {
			removePresetPane = new VBox();
			CheckBox removeAllCb = new CheckBox();
			
			ObservableList<CameraPresetToRemove> presets = FXCollections.observableArrayList();
			
			// The presets list is filled from the presets manager's elements, each wrapped in a
			// CameraPresetToRemove, through BindingUtil.mapContent.
			BindingUtil.mapContent(presets, Resources.getCameraPresetsManager().getElemsReadOnly(), (p) -> new CameraPresetToRemove(p));
			
			presetToDeleteTable = new InscTableView<>(presets);
			// Wired after the list is filled, so the existing rows get listeners at once.
			addSelectAllCheckBoxListener(removeAllCb, presetToDeleteTable.getItems(), item -> item.removeProperty());
			
			presetToDeleteTable.setPlaceholder(new InscText(I18N.createStringBinding(494)));
			
			TableColumn<CameraPresetToRemove, Boolean> checkBoxCol = new TableColumn<>();
			checkBoxCol.setGraphic(removeAllCb);
			checkBoxCol.getStyleClass().add("propertyCol");
			checkBoxCol.setSortable(false);
			
			// Binding the cell to the row's own property lets CheckBoxTableCell write clicks
			// straight back; this needs the table to be editable.
			checkBoxCol.setCellValueFactory(cell -> cell.getValue().removeProperty());
			
			checkBoxCol.setCellFactory(column -> {
				return new CheckBoxTableCell<>();
			});
			
			TableColumn<CameraPresetToRemove, String> presetNameCol = new TableColumn<>(I18N.get(588));
			presetNameCol.getStyleClass().add("propertyCol");
			presetNameCol.setSortable(false);
			
			presetNameCol.setCellValueFactory(cell -> cell.getValue().nameProperty());
			presetNameCol.setCellFactory(column -> {
				return new TextFieldTableCell<>();
			});
			
			presetToDeleteTable.getColumns().add(checkBoxCol);
			presetToDeleteTable.getColumns().add(presetNameCol);
			
			presetToDeleteTable.setEditable(true);
			
			Button removeBtn = new InscButton(I18N.createStringBinding(626));
			removeBtn.getStyleClass().add("button-primary");
			// Gathers the checked rows; with three presets and the first and third checked, the
			// message lists those two names, each on its own indented line.
			removeBtn.setOnAction(e -> {
				List<PresetChannel> presetsToDelete = new ArrayList<>();
				
				for(CameraPresetToRemove item : presetToDeleteTable.getItems()) {
					if(item.removeProperty().get()) {
						presetsToDelete.add(item.getPreset());
					}
				}
				
				if(!presetsToDelete.isEmpty()) {
					StringBuilder message = new StringBuilder(I18N.get(245));
					
					for(PresetChannel preset : presetsToDelete) {
						message.append("\n\t");
						message.append(preset.getName());
					}
					
					// Both answers return to the configuration pane, but only the first one
					// deletes.
					YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), message.toString(), () -> { 
							/* OK, delete */
							ctrl.deletePreset(presetsToDelete);
							switchToConfigurationPane();
						}, 
						() -> { 
							/* Ignore*/ 
							switchToConfigurationPane();
						}, null);
				} else {
					// With nothing checked, the view goes back to configuration and shows a pop-up
					// instead of asking for confirmation.
					switchToConfigurationPane();
					MainWindow.displayPopUp(I18N.get(495));
				}
				
			});
			
			Button cancelBtn = new InscButton(I18N.createStringBinding(108));
			cancelBtn.getStyleClass().add("button-secondary");
			cancelBtn.setOnAction(e -> {
				switchToConfigurationPane();
			});
			
			HBox confirmCancelPane = new HBox(removeBtn, cancelBtn);
			confirmCancelPane.getStyleClass().add("confirmCancelPane");
			
			removePresetPane.getStyleClass().add("content");
			removePresetPane.getChildren().addAll(presetToDeleteTable, confirmCancelPane);
		}
		
		// Binding again replaces whatever title binding creation mode or configuration mode left
		// in place.
		title.textProperty().bind(I18N.createStringBinding(679));
		
		for(CameraPresetToRemove preset : presetToDeleteTable.getItems()) {
			/* Reinitializing selection, in case we go back to this pane after a failed or cancelled removal */
			preset.removeProperty().set(false);
		}
		
		// The title is kept as the first child so the header stays in place across both layouts.
		if(!this.getChildren().contains(removePresetPane)) {
			this.getChildren().setAll(title, removePresetPane);
		}
	}
	
	/**
	 * With true, the title changes, the preset buttons are disabled, the include column is shown,
	 * and the confirm pane replaces the read-only check box; false reverses each step.
	 */
	public void setPresetCreationVisible(boolean visible) {
		title.textProperty().bind(I18N.createStringBinding(visible ? 102 : 44));
		
		createPresetBtn.setDisable(visible);
		removePresetBtn.setDisable(visible);
		includePresetCol.setVisible(visible);
		
		// Clearing managed as well as visible removes the node from layout, so it leaves no gap.
		showReadOnlyCb.setManaged(!visible);
		showReadOnlyCb.setVisible(!visible);
		
		confirmPresetCreationPane.setVisible(visible);
		confirmPresetCreationPane.setManaged(visible);
	}

	/**
	 * Setting the value fires the preset box listener, so the controller updates includes just as
	 * if the user had chosen it.
	 */
	public void refreshPreset(PresetChannel preset) {
		cameraPresetBox.setValue(preset);
	}
	
	
	public void setCtrl(AdvConfigCtrl ctrl) {
		this.ctrl = ctrl;
	}
	
	public String getFilter() {
		return filter.getText();
	}

	public boolean isReadOnlyShown() {
		return showReadOnlyCb.isSelected();
	}
	
	/**
	 * Replacing the items fires the helper's list listener, which moves the row listeners and
	 * recomputes the header check box.
	 */
	public void setVisibleProperties(List<CameraPropertyViewTableElem> properties){
		allConfigs.getItems().setAll(properties);
	}
	
	/**
	 * Wires two-way sync: row changes update the header, header changes set every row, and list
	 * changes move the row listeners.
	 */
	private <T> void addSelectAllCheckBoxListener(CheckBox selectAllCheckbox, ObservableList<T> elems, Function<T, BooleanProperty> checkedGetter) {
		@SuppressWarnings("unchecked")
		ChangeListener<? super Boolean> cbListener = (obs, ov, nv) -> {
			updateSelectAllCheckBox(selectAllCheckbox, elems, checkedGetter);
		};
		
		for(T t : elems) {
			checkedGetter.apply(t).addListener(cbListener);
		}
		
		// Each removed row loses the listener and each added row gains it before the header is
		// recomputed once for the whole change.
		elems.addListener((ListChangeListener.Change<? extends T> c) -> {
			while(c.next()) {
				if(c.wasRemoved()) {
					for(T t : c.getRemoved()) {
						checkedGetter.apply(t).removeListener(cbListener);
					}
				}
				if(c.wasAdded()) {
					for(T t : c.getAddedSubList()) {
						checkedGetter.apply(t).addListener(cbListener);
					}
				}
			}
			
			updateSelectAllCheckBox(selectAllCheckbox, elems, checkedGetter);
		});
		
		// The flag stops the row listeners from feeding back: with the header ticked and three
		// unticked rows, ticking the first row would otherwise recompute "not all selected" and
		// untick the header mid-loop.
		selectAllCheckbox.selectedProperty().addListener((obs, ov, nv) -> {
			if(!checkBoxChanging) {
				checkBoxChanging = true;
				
				for(T t : elems) {
					checkedGetter.apply(t).set(nv);
				}
				
				checkBoxChanging = false;
			}
		});
		
		updateSelectAllCheckBox(selectAllCheckbox, elems, checkedGetter);
	}
	
	/**
	 * ANDs every row's flag into the header state; an empty list leaves allSelected true, so the
	 * header shows ticked.
	 */
	private <T> void updateSelectAllCheckBox(CheckBox selectAllCheckbox, ObservableList<T> elems, Function<T, BooleanProperty> checkedGetter) {
		if(!checkBoxChanging) {
			checkBoxChanging = true;
			
			boolean allSelected = true;
			
			for(T camProp : elems) {
				allSelected &= checkedGetter.apply(camProp).get();
			}
			
			// Setting the header fires its own listener, but the flag is still set, so no row is
			// changed.
			selectAllCheckbox.setSelected(allSelected);
			
			checkBoxChanging = false;
		}
	}
	
	/**
	 * Gives keyboard focus to the filter field.
	 */
	public void focusFilter() {
		filter.requestFocus();
	}
}
