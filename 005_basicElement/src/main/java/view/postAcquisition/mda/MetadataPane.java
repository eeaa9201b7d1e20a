/*
 * Shows metadata properties and their values in a table, filtered by a typed substring and
 * optionally by a saved include filter picked from a combo box. Rows live in allValues, with map
 * giving one row per property name; updateTable rebuilds the visible items from allValues through
 * isDisplayed. In edit mode an include checkbox column is added so the user can tick properties
 * and save them as a new JSON include filter. Two guard flags, updatingTable and
 * updatingSelectedFilter, stop the checkbox and combo box listeners from re-entering one another.
 * Export sends the names of the visible rows to the controller set with setCtrl.
 */
package view.postAcquisition.mda;

import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.fx.widgets.InscTableColumn;
import com.galrolia.utils.fx.widgets.InscTableView;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscTextField;

import controller.postAcquisition.mda.MetadataPaneCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;

import org.json.JSONException;

public class MetadataPane extends VBox {

	/**
	 * Holds only the rows passing the current filters, always a subset of allValues in the same
	 * order.
	 */
	private InscTableView<PropertyAndValue> content = new InscTableView<>();

	/**
	 * Indexes rows by property name so that adding a known property updates its value instead of
	 * adding a second row.
	 */
	private Map<String, PropertyAndValue> map = new HashMap<>();

	private CheckBox includeFilterUsedCb = new InscCheckBox(I18N.createStringBinding(1591));
	private ComboBox<MetadataIncludeFilter> includeFilterCb = new ComboBox<>(Resources.getMetadataFiltersManager().getElemsReadOnly()); 
	private InscTextField filterSelecter = new InscTextField();
	/**
	 * Every row ever added and not removed, whether shown or not; the source for each table
	 * rebuild.
	 */
	private List<PropertyAndValue> allValues = new ArrayList<>();

	/**
	 * Stays null until the user types; once set it is trimmed and lower-cased, and an empty string
	 * matches every property.
	 */
	private String filterString;

	private TableColumn<PropertyAndValue, CheckBox> includeCol;
	/**
	 * Set while the header checkbox and the row checkboxes are being synced, so their listeners do
	 * not trigger each other again.
	 */
	private boolean updatingTable = false;
	/**
	 * Set while the combo box value is being changed by code, so its listener does not rebuild the
	 * table and reset the row checkboxes.
	 */
	private boolean updatingSelectedFilter = false;
	private CheckBox allIncludedCb = new CheckBox();
	/**
	 * One listener is shared by all rows, so ticking any row re-evaluates the header checkbox.
	 */
	private ChangeListener<? super Boolean> itemIncludeCbListener = (ChangeListener<Boolean>) (obs, ov, nv) -> checkIncludeAll();
	/**
	 * True while the user is building a new include filter; it switches which buttons are shown
	 * and how rows are filtered.
	 */
	private BooleanProperty editingFilter = new SimpleBooleanProperty(false);
	private MetadataPaneCtrl ctrl;

	@SuppressWarnings("unchecked")
	public MetadataPane() {
		getStyleClass().add("metadataPane");
		filterSelecter.setName("metadMetadataFilterataFilter");
		
		// The filter choice can only be changed while include filtering is switched on.
		includeFilterCb.disableProperty().bind(includeFilterUsedCb.selectedProperty().not()); 
		// Toggling filtering resets each row's include checkbox from the newly active filter.
		includeFilterUsedCb.selectedProperty().addListener((ChangeListener<Boolean>) (obs, ov, nv) -> updateTable(true));
		
		includeFilterCb.valueProperty().addListener((ChangeListener<MetadataIncludeFilter>) (obs, ov, nv) -> {
			if(!updatingSelectedFilter) {
				updatingSelectedFilter = true;
				// Checkboxes are reset only when a real filter is chosen; clearing the selection
				// to null keeps the user's ticks.
				updateTable(nv != null);
				updatingSelectedFilter = false;
			}
		});
		
		var filterBox = new HBox(new InscText(I18N.createStringBinding(314)), filterSelecter);
		filterBox.getStyleClass().add("filterBox");
		
		var includeMetadataEditionBtn = new InscButton(I18N.createStringBinding(264));
		includeMetadataEditionBtn.getStyleClass().add("button-secondary");
		includeMetadataEditionBtn.visibleProperty().bind(editingFilter.not());
		includeMetadataEditionBtn.managedProperty().bind(editingFilter.not());
		includeMetadataEditionBtn.disableProperty().bind(includeFilterUsedCb.selectedProperty().not());
		includeMetadataEditionBtn.setOnAction(e -> {
			editingFilter.set(true);
			// The column is checked first so that repeated presses do not insert it twice.
			if(!content.getColumns().contains(includeCol)) {
				content.getColumns().add(0, includeCol);
			}
			updateTable(true);
		});
		
		var confirmFilterBtn = new InscButton(I18N.createStringBinding(170));
		confirmFilterBtn.getStyleClass().add("button-primary");
		confirmFilterBtn.setOnAction(e -> {
			var chooser = new InscFileChooser();
			chooser.addExtensionFilter("JSON", "*.json");
			chooser.setInitialDirectory(Resources.METADATA_FILTERS_DIRECTORY);
			File file = chooser.showSaveDialog(getScene().getWindow());
			if(file != null) {
				// The filter takes its name from the chosen file name without its extension and
				// holds the properties ticked in the visible rows.
				var metadataIncludeFilter = getMetadataIncludeFilter(FileUtils.getFilePrefix(file.getName()));
				Resources.getMetadataFiltersManager().add(metadataIncludeFilter);
				try {
					// The JSON is written with an indent of 4; if it cannot be built, the error is
					// printed and edit mode still ends.
					FileUtils.saveFile(file, metadataIncludeFilter.toJson().toString(4));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
				editingFilter.set(false);
				content.getColumns().remove(includeCol);
				// Ends edit mode and reapplies the include filter to what is shown, without
				// touching the checkboxes.
				updateTable(false);
			}
		});
		
		var cancelFilterBtn = new InscButton(I18N.createStringBinding(108));
		cancelFilterBtn.getStyleClass().add("button-secondary");
		cancelFilterBtn.setOnAction(e -> {
			editingFilter.set(false);
			content.getColumns().remove(includeCol);
			updateTable(false);
		});
		
		var exportBtn = new InscButton(I18N.createStringBinding(287));
		exportBtn.getStyleClass().add("button-primary");
		exportBtn.setOnAction(e -> {
			var chooser = new InscFileChooser();
			chooser.setTitle("Metadata Export");
			chooser.addExtensionFilter("CSV", "*.csv");
			File file = chooser.showSaveDialog(getScene().getWindow());
			if(file != null) {
				List<String> metadataNames = new ArrayList<>();
				// Only rows that pass the current filters are exported, in table order.
				for(PropertyAndValue item : content.getItems()) {
					metadataNames.add(item.getPropertyText().getText());
				}
				ctrl.exportMetadata(file, metadataNames);
			}
		});
		
		var includeMetadataPane = new HBox(includeFilterUsedCb, includeFilterCb, includeMetadataEditionBtn);
		includeMetadataPane.getStyleClass().add("filterBox");
		var confirmCancelFilterPane = new HBox(exportBtn, confirmFilterBtn, cancelFilterBtn);
		confirmFilterBtn.visibleProperty().bind(editingFilter);
		confirmFilterBtn.managedProperty().bind(editingFilter);
		cancelFilterBtn.visibleProperty().bind(editingFilter);
		cancelFilterBtn.managedProperty().bind(editingFilter);
		exportBtn.visibleProperty().bind(editingFilter.not());
		exportBtn.managedProperty().bind(editingFilter.not());
		confirmCancelFilterPane.getStyleClass().add("confirmCancelPane");
		
		getChildren().addAll(includeMetadataPane, filterBox, content, confirmCancelFilterPane);
		
		//============ COLUMNS ============//

		includeCol = new TableColumn<>("");
		// Ticking the header checkbox sets every visible row; the guard makes each row's listener
		// return early, so the header is not re-evaluated once per row.
		allIncludedCb.selectedProperty().addListener((ChangeListener<Boolean>) (obs, ov, nv) -> {
			if(!updatingTable) {
				updatingTable = true;
				for(PropertyAndValue item : content.getItems()) {
					item.getIncludeCb().setSelected(nv);
				}
				updatingTable = false;
				// Runs after the guard is cleared, so the combo box can switch to a saved filter
				// matching the new ticks.
				checkSelectedIncludeFilter();
			}
		});
		includeCol.setGraphic(allIncludedCb);
		// Wraps the row's own checkbox, so the table shows and edits the same control the filter
		// logic reads.
		includeCol.setCellValueFactory(c -> new SimpleObjectProperty<>(c.getValue().getIncludeCb()));

		TableColumn<PropertyAndValue, Text> propertyCol = new InscTableColumn<>(I18N.createStringBinding(1293));
		propertyCol.getStyleClass().add("propertyCol");
		propertyCol.setCellValueFactory(c -> new SimpleObjectProperty<>(c.getValue().getPropertyText()));

		TableColumn<PropertyAndValue, Text> valueCol = new InscTableColumn<>(I18N.createStringBinding(1312));
		valueCol.getStyleClass().add("valueCol");
		valueCol.setCellValueFactory(c -> new SimpleObjectProperty<>(c.getValue().getValueText()));
		// Sorting is disabled for values, so only the property column can be sorted.
		valueCol.setSortable(false);

		content.getColumns().add(propertyCol);
		content.getColumns().add(valueCol);

		VBox.setVgrow(content, Priority.ALWAYS);
		
		filterSelecter.textProperty().addListener((ChangeListener<String>) (obs, ov, nv) -> {
			// nv is lower-cased here so isDisplayed can match without regard to case.
			filterString = nv.trim().toLowerCase();
			updateTable(false);
		});
	}

	/**
	 * Builds a filter from the ticked rows among those shown; ticked rows hidden by the text
	 * filter are left out.
	 */
	private MetadataIncludeFilter getMetadataIncludeFilter(String name) {
		List<String> includes = new ArrayList<>();
		for(PropertyAndValue item : content.getItems()) {
			if(item.getIncludeCb().isSelected()) {
				includes.add(item.getPropertyText().getText());
			}
		}
		return new MetadataIncludeFilter(name, includes);
	}

	private void checkSelectedIncludeFilter() {
		// Runs only in edit mode with filtering switched on, and never while the combo box is
		// already being set by code.
		if(!updatingSelectedFilter && includeFilterUsedCb.isSelected() && editingFilter.get()) {
			updatingSelectedFilter = true;
			var curFilter = getMetadataIncludeFilter("");
			MetadataIncludeFilter existingFilter = null;
			for(MetadataIncludeFilter filter : includeFilterCb.getItems()) {
				// The loop has no break, so when several saved filters hold the same list, the
				// last one is selected; with no match the value becomes null.
				if(filter.getIncludes().equals(curFilter.getIncludes())) {
					existingFilter = filter;
				}
			}
			includeFilterCb.setValue(existingFilter);
			updatingSelectedFilter = false;
		}
	}

	/**
	 * The header checkbox ends up selected when every visible row is ticked; with no rows the
	 * result stays true.
	 */
	private void checkIncludeAll() {
		if(!updatingTable) {
			updatingTable = true;
			boolean allIncluded = true;
			for(PropertyAndValue item : content.getItems()) {
				allIncluded &= item.getIncludeCb().isSelected();
			}
			allIncludedCb.setSelected(allIncluded);
			updatingTable = false;
			checkSelectedIncludeFilter();
		}
	}

	/**
	 * Clears and refills the items from allValues, which keeps the order in which properties were
	 * first added.
	 */
	private void updateTable(boolean updateIncludeCb) {
		content.getItems().clear();
		for(var pav : allValues) {
			if(isDisplayed(pav, updateIncludeCb)) {
				content.getItems().add(pav);
			}
		}
		checkIncludeAll();
	}

	private boolean isDisplayed(PropertyAndValue propertyAndValue, boolean updateIncludeCb) {
		String property = propertyAndValue.getPropertyText().getText(); 
		var includeFilter = includeFilterUsedCb.isSelected() ? includeFilterCb.getValue() : null;
		if(updateIncludeCb) {
			// With no active filter every row is ticked, so starting an edit without a filter
			// starts from all properties.
			propertyAndValue.getIncludeCb().setSelected(includeFilter == null || includeFilter.isValid(property));
		}
		if(editingFilter.get()) {
			// In edit mode the include filter is ignored, so excluded properties stay visible and
			// can be ticked.
			return filterString == null || property.toLowerCase().contains(filterString);
		} else {
			return (filterString == null || property.toLowerCase().contains(filterString)) && (includeFilter == null || includeFilter.isValid(property));	
		}
	}

	public void add(String property, String value) {
		// A known property only gets its new value; whether it is shown is not re-checked.
		if(!map.containsKey(property)) {
			var propertyAndValue = new PropertyAndValue(property, value, itemIncludeCbListener);
			map.put(property, propertyAndValue);
			allValues.add(propertyAndValue);
			// Passing true also sets the new row's checkbox from the active filter, creating the
			// checkbox on first use.
			if(isDisplayed(propertyAndValue, true)) {
				content.getItems().add(propertyAndValue);
			}
		} else {
			map.get(property).setValue(value);
		}
	}

	public void remove(String property) {
		// An unknown property makes the map return null and nothing changes.
		PropertyAndValue removedItem = map.remove(property);
		if(removedItem != null) {
			content.getItems().remove(removedItem);
			allValues.remove(removedItem);
		}
	}

	/**
	 * Filters, edit mode and the header checkbox are left as they are; only the rows are dropped.
	 */
	public void clear() {
		allValues.clear();
		content.getItems().clear();
		map.clear();
	}

	public void setCtrl(MetadataPaneCtrl ctrl) {
		this.ctrl = ctrl;
	}

}
