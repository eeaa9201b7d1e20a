/*
 * Edits a Python-script acquisition modifier through two views that share one scroll pane. The
 * template view picks a saved preset and fills in its editable parameters. The advanced view sets
 * the script file, the processing and image-provider functions and the controlled devices
 * directly. Template data is copied into the advanced editors through setScriptData when the
 * advanced view is entered, when a preset is picked and when a template parameter editor loses
 * focus. The advanced state can be saved as a preset JSON file, which is then registered and
 * selected in the template view. Callers read and write the state through
 * getScriptData/setScriptData, getTemplate and setTemplateUsed.
 */
package view.configuration.mda;

import basicElement.mda.summary.PythonScriptAcquisitionModifierData;
import basicElement.mda.summary.PythonScriptAcquisitionModifierTemplate;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.FileChooserPane;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.lang.Triple;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import main.application.MainWindow;
import main.application.Resources;

import utils.Utilities;
import utils.python.PythonFunction;
import utils.python.PythonParamType;
import utils.python.PythonParameter;

public class PythonScriptAcqModifierView extends AcquisitionModifierView {
	
	private ToggleGroup group = new ToggleGroup();
	private ToggleButton templateViewBtn = new ToggleButton("Applications");
	private ToggleButton advancedViewBtn = new ToggleButton("Advanced");
	
	private ComboBox<PythonScriptAcquisitionModifierTemplate> presetCb;
	
	private FileChooserPane pythonScriptField = new FileChooserPane();
	/**
	 * Both function editors are given the script field's path property, so they work against
	 * whichever file is chosen there.
	 */
	private PythonFunctionEditor mainScriptFunctionEditor =  new PythonFunctionEditor(pythonScriptField.pathProperty(), "Processing Function", false);
	private PythonFunctionEditor indexImageFunctionEditor = new PythonFunctionEditor(pythonScriptField.pathProperty(), "Image Provider Function", false);
	private ReturnDeviceListEditor returnListView =  new ReturnDeviceListEditor("Device Control", false);
	
	/**
	 * Built from the selected preset each time the combo value changes, and null while no preset
	 * is selected.
	 */
	private PythonScriptAcquisitionModifierTemplate curTemplate;
	/**
	 * Pairs each editable parameter of curTemplate with the editor showing it. It is cleared and
	 * refilled on every preset change, so it never holds editors from an earlier preset.
	 */
	private List<Pair<PythonParameter, PythonParameterEditor>> templateParameterEditorList =  new ArrayList<>();

	private Node advancedViewRef;

	private Node templateViewRef;
	
	
	public PythonScriptAcqModifierView() {
		
		this.getStyleClass().add("pythonScriptDimension");

		templateViewBtn.setToggleGroup(group);
		advancedViewBtn.setToggleGroup(group);

		// createTemplateView must run before the presetCb check below, because it is the only
		// place presetCb is assigned.
		Node advancedView = createAdvancedView();
		Node templateView = createTemplateView();

		advancedViewRef = advancedView;
		templateViewRef = templateView;
		
		ScrollPane scrollPane = new ScrollPane();
		scrollPane.getStyleClass().add("pythonScriptAcquisitionScrollPane");

		// Registered before the first toggle is selected, so that initial selection already places
		// a view in the scroll pane. Entering the advanced view re-syncs it from the template;
		// this does nothing when no preset is selected.
		group.selectedToggleProperty().addListener((obs, ov, nv) -> {
			if(nv == advancedViewBtn) {
				scrollPane.setContent(advancedViewRef);
				syncAdvancedFromTemplateView();
			} else {
				scrollPane.setContent(templateViewRef);
			}
		});
		
		// With no saved presets the template view has nothing to offer, so the advanced view is
		// opened first.
		if(presetCb.getItems().isEmpty()) {
			advancedViewBtn.setSelected(true);
		} else {
			templateViewBtn.setSelected(true);
		}
		
		scrollPane.setFitToWidth(true);
		VBox.setVgrow(scrollPane, Priority.ALWAYS);
		
		HBox dimensionValidationPane = new HBox(getValidateBtn());
		dimensionValidationPane.getStyleClass().add("dimensionValidationPane");
		
		getRoot().getChildren().addAll(new HBox(templateViewBtn, advancedViewBtn), scrollPane, dimensionValidationPane);
		// A device list picked for one script is not kept when another file is chosen.
		pythonScriptField.pathProperty().addListener((obs, ov, nv) -> returnListView.clear());
		
	}
	
	private Node createTemplateView() {
		// The items are the script manager's read-only list, so presets added through the manager
		// after saving show up here.
		presetCb = new ComboBox<>(Resources.getPythonScriptManager().getElemsReadOnly());
		presetCb.setConverter(new StringConverter<PythonScriptAcquisitionModifierTemplate>() {

			@Override
			public String toString(PythonScriptAcquisitionModifierTemplate object) {
				return object == null ? null : object.getName();
			}

			@Override
			public PythonScriptAcquisitionModifierTemplate fromString(String string) {
				return null;
			}
		});

		GridPane parameterRoot = new GridPane();
		parameterRoot.getStyleClass().add("paramGrid");
		
		// Rebuilds the parameter grid from scratch for the new preset, then pushes its data to the
		// advanced view and attaches focus listeners to the new editors.
		presetCb.valueProperty().addListener((obs, ov, nv) -> {
			curTemplate =  nv == null ? null : new PythonScriptAcquisitionModifierTemplate(nv);
			templateParameterEditorList.clear();
			parameterRoot.getChildren().clear();
			if(nv != null) {
				int rowIndexOffset = 0;
				// Rows continue across both functions. For example, two editable processing
				// parameters use rows 0 and 1 and return 2, so the image-provider parameters start
				// at row 2.
				rowIndexOffset = addTemplateParameter(parameterRoot, rowIndexOffset, curTemplate.getData().getMainScriptFunction());
				addTemplateParameter(parameterRoot, rowIndexOffset, curTemplate.getData().getImageIndexFunction());
				syncAdvancedFromTemplateView();
				hookEditorsForLiveSync();
			}
		});

		HBox presetPane = new HBox(
				new InscText(I18N.createStringBinding(59)),
				presetCb
				);
		presetPane.getStyleClass().add("paramHbox");

		VBox templateView = new VBox(presetPane, parameterRoot);
		templateView.getStyleClass().addAll("pythonScriptAcquisitionModifier", "pythonScriptTemplate");

		
		return templateView;
	}
	
	/**
	 * Copies each editor's current value into the matching parameter of curTemplate first, so the
	 * data handed to setScriptData reflects unsaved edits.
	 */
	private void syncAdvancedFromTemplateView() {
		if (curTemplate == null) return;
	    for (Pair<PythonParameter, PythonParameterEditor> pair : templateParameterEditorList) {
	        pair.getFirst().setDefaultValue(
	            pair.getSecond().getPythonParameter().getDefaultValue()
	        );
	    }
	    PythonScriptAcquisitionModifierData data = curTemplate.getData();
	    setScriptData(data);
	}
	
	private void hookEditorsForLiveSync() {
	    for (Pair<PythonParameter, PythonParameterEditor> pair : templateParameterEditorList) {
	        PythonParameterEditor editor = pair.getSecond();
	        // push template values to the advanced view when an editor loses focus
	        editor.getValueContainer().focusedProperty().addListener((obs, ov, nv) -> {
	            // Syncs only on focus loss, not on every keystroke.
	            if (!nv) { 
	                syncAdvancedFromTemplateView();
	            }
	        });
	    }
	}
	
	/**
	 * Non-editable parameters get no editor and take no row. Returns the next free row index,
	 * which the following call uses as its offset.
	 */
	protected int addTemplateParameter(GridPane parameterRoot, int rowIndexOffset, PythonFunction fct) {
		int rowIndex = rowIndexOffset;
		for (PythonParameter param : fct.getParameters()) {
			if(param.isEditable()) {
				PythonParameterEditor pythonParameterEditor = new PythonParameterEditor(param);
				templateParameterEditorList.add(new Pair<>(param, pythonParameterEditor));
				parameterRoot.add(new Text(param.getName()), 0, rowIndex);
				parameterRoot.add(pythonParameterEditor.getValueContainer(), 1, rowIndex);
				rowIndex++;
			}
		}
		return rowIndex;
	}

	protected VBox createAdvancedView() {
		Button saveScriptBtn = new InscButton(I18N.createStringBinding(653));
		saveScriptBtn.getStyleClass().add("button-secondary");
		saveScriptBtn.setOnAction(event -> openSaveScriptWindow());

		GridPane gridPane = new GridPane();
		gridPane.getStyleClass().add("paramGrid");

		pythonScriptField.addExtensionFilter("Python", "*.py");
		
		Button reScanFileBtn = new InscButton(I18N.createStringBinding(610));
		reScanFileBtn.getStyleClass().add("button-secondary");
		// Reloads the function lists from the current file and drops the device list, as a file
		// change does.
		reScanFileBtn.setOnAction(event -> {
			mainScriptFunctionEditor.refreshFunctionNames();
			indexImageFunctionEditor.refreshFunctionNames();
			returnListView.clear();
		});

		int rowIndex = 0;
		gridPane.add(
				new InscText(I18N.createStringBinding(602)), 
				0, rowIndex);
		gridPane.add(pythonScriptField, 1, rowIndex);
		gridPane.add(reScanFileBtn, 2, rowIndex);
		
		Text inputParameterTitle = new InscText(I18N.createStringBinding(400));
		inputParameterTitle.getStyleClass().add("subtitle");

		VBox advancedView = new VBox();
		advancedView.getChildren().addAll(gridPane,
				indexImageFunctionEditor,
				mainScriptFunctionEditor,
				returnListView,
				saveScriptBtn);
		advancedView.getStyleClass().addAll("pythonScriptAcquisitionModifier", "pythonScriptAdvance");
		advancedView.setPadding(new Insets(15, 15, 15, 15));
		
		return advancedView;
	}

	private void openSaveScriptWindow() {
		VBox saverRoot = new VBox();
		saverRoot.getStyleClass().add("paramHbox");
		// A snapshot of the advanced editors taken when the window opens. Later edits in the
		// advanced view do not reach this save window.
		PythonScriptAcquisitionModifierData scriptData = getScriptData();

		// The preset name defaults to the script file's prefix name from FileUtils.getPrefixName.
		TextField presetNameField = new TextField(FileUtils.getPrefixName(pythonScriptField.getFile()));

		HBox templateNamePane = new HBox(
				new InscText(I18N.createStringBinding(788)), 
				presetNameField);
		templateNamePane.getStyleClass().add("paramHbox");
		saverRoot.getChildren().add(templateNamePane);

		// Each entry holds a parameter, a supplier for its saved name and a supplier for whether
		// it is editable in the template. The suppliers are read only when Save is pressed.
		List<Triple<PythonParameter, Supplier<String>, BooleanSupplier>> includedSupplier =  new ArrayList<>();
		
		GridPane processParamGrid = new GridPane();
		processParamGrid.getStyleClass().add("paramGrid");
		addToGridpane(processParamGrid, "Processing Function", scriptData.getMainScriptFunction(), includedSupplier);
		saverRoot.getChildren().add(processParamGrid);
		
		// The image-provider section appears only when that function is marked as used.
		if(scriptData.isImageIndexFunctionUsed()) {
			GridPane imageIndexParamGrid = new GridPane();
			imageIndexParamGrid.getStyleClass().add("paramGrid");
			addToGridpane(imageIndexParamGrid, "Image Provider Function", scriptData.getImageIndexFunction(), includedSupplier);
			saverRoot.getChildren().add(imageIndexParamGrid);
		}
		
		Button saveBtn = new InscButton(I18N.createStringBinding(651));
		saveBtn.getStyleClass().add("button-primary");
		HBox savePane = new HBox(saveBtn);
		savePane.getStyleClass().add("confirmCancelPane");
		saverRoot.getChildren().add(savePane);

		InscStage stage = Utilities.createStage(saverRoot, false, true, true,  InscStage.ScreenId.CONFIG_SCREEN);

		// Applies the chosen names and editable flags to the snapshot's parameters before the
		// template is built from it. The file goes in the supported scripts folder as the template
		// name plus ".json".
		saveBtn.setOnAction(event -> {
			for(Triple<PythonParameter, Supplier<String>, BooleanSupplier> pair : includedSupplier) {
				pair.getFirst().setName(pair.getSecond().get());
				pair.getFirst().setEditable(pair.getThird().getAsBoolean());
			}

			PythonScriptAcquisitionModifierTemplate template = new PythonScriptAcquisitionModifierTemplate(
					presetNameField.getText(), scriptData);
			File file = new File(Resources.SUPPORTED_PYTHON_SCRIPTS, template.getName() + ".json");

			// When a file with that name already exists, registering, writing and closing happen
			// only inside the confirmation callback.
			if (file.exists()) {
				YesNoCancelWindowCtrl.showAndWait(this.getScene().getWindow(),
						I18N.get(787, template.getName()),
						() -> { 
							Resources.getPythonScriptManager().add(template);
							FileUtils.saveFile(file, template.toJson());
							stage.close();
							UtilitiesFX.displayPopUp(MainWindow.getStage(), I18N.get(789));
						},
						null, null);
			} else {
				Resources.getPythonScriptManager().add(template);
				FileUtils.saveFile(file, template.toJson());
				stage.close();
				UtilitiesFX.displayPopUp(MainWindow.getStage(), I18N.get(789));
			}
			// Reached in both branches, so the template view is shown and the new template is
			// selected whether or not the overwrite prompt ran its callback.
			templateViewBtn.setSelected(true);
			setTemplate(template);
		});

		stage.show();
	}

	/**
	 * IMAGES and UNKNOWN parameters get no row. They keep their name and are always saved as
	 * non-editable. The title goes in row 1 above the first shown parameter, so row 0 stays empty.
	 * For example, two shown parameters sit in rows 2 and 3, and 3 is returned.
	 */
	protected int addToGridpane(GridPane saverRoot, String title, PythonFunction function, List<Triple<PythonParameter, Supplier<String>, BooleanSupplier>> includedSupplier) {
		boolean titleAdded = false;
		int rowIndex = 0;
		for(PythonParameter param : function.getParameters()) {
			if(param.getType() == PythonParamType.IMAGES || param.getType() == PythonParamType.UNKNOWN ) {
				includedSupplier.add(new Triple<>(param, param::getName, () -> false));
				continue;
			}

			if(!titleAdded) {
				rowIndex++;
				saverRoot.add(new Text(title), 0, rowIndex, 2, 1);
				titleAdded = true;
			}

			String valueStr = param.getDefaultValue() != null ? param.getDefaultValue().toString() : null;
			CheckBox inclusionCb = new CheckBox();
			TextField nameField = new TextField(param.getName());
			Text valueTxt = new Text(valueStr);

			includedSupplier.add(new Triple<>(param, nameField::getText, inclusionCb::isSelected));

			// Unticked rows are greyed out, and an unticked parameter is saved as non-editable.
			nameField.disableProperty().bind(inclusionCb.selectedProperty().not());
			valueTxt.disableProperty().bind(inclusionCb.selectedProperty().not());

			rowIndex++;
			saverRoot.add(inclusionCb, 0, rowIndex);
			saverRoot.add(nameField, 1, rowIndex);
			saverRoot.add(valueTxt, 2, rowIndex);
		}
		
		return rowIndex;
	}

	public void setPythonFile(String pythonFile) {
		pythonScriptField.setPath(pythonFile);
	}

	public String getPythonFile(){
		return pythonScriptField.getPath();
	}

	public void setModifiableIds(List<SubDeviceId> modifiableIds) {
		returnListView.setReturnIds(modifiableIds);
	}

	public List<SubDeviceId> getModifiableIds(){
		return returnListView.getReturnIds();

	}
	public void setMainScriptFunction(PythonFunction mainScriptFunction) {
		mainScriptFunctionEditor.setPythonFunction(mainScriptFunction);
	}

	public PythonFunction getMainScriptFunction() {
		return mainScriptFunctionEditor.getPythonFunction();
	}

	public void setImageIndexFunction(PythonFunction imageIndexFunction) {
		indexImageFunctionEditor.setPythonFunction(imageIndexFunction);
	}

	public PythonFunction getImageIndexFunction() {
		return indexImageFunctionEditor.getPythonFunction();
	}

	public void setImageIndexFunctionUsed(boolean used) {
		indexImageFunctionEditor.setUsed(used);
	}

	public boolean isImageIndexFunctionUsed() {
		return indexImageFunctionEditor.isUsed();
	}

	/**
	 * Pushes each field of the data into its own editor, setting the used flag before the
	 * image-provider function itself.
	 */
	public void setScriptData(PythonScriptAcquisitionModifierData data) {
		setPythonFile(data.getPythonFile());
		setMainScriptFunction(data.getMainScriptFunction());
		setImageIndexFunctionUsed(data.isImageIndexFunctionUsed());
		setImageIndexFunction(data.getImageIndexFunction());
		setModifiableIds(data.getModifiableIds());
	}
	
	/**
	 * Builds a new data object from the editors' current state on every call.
	 */
	public PythonScriptAcquisitionModifierData getScriptData() {
		return new PythonScriptAcquisitionModifierData(
				getPythonFile(),
				getMainScriptFunction(),
				isImageIndexFunctionUsed(),
				getImageIndexFunction(),
				getModifiableIds()
				);
	}

	public void setTemplateUsed(boolean templateUsed) {
		if(templateUsed) {
			templateViewBtn.setSelected(true);
		} else {
			advancedViewBtn.setSelected(true);
		}
	}

	/**
	 * Any selection other than the advanced button counts as template use, including no selection
	 * at all.
	 */
	public boolean isTemplateUsed() {
		return group.getSelectedToggle() != advancedViewBtn;
	}

	/**
	 * Setting the value fires the combo listener, which rebuilds the parameter editors and syncs
	 * the advanced view.
	 */
	public void setTemplate(PythonScriptAcquisitionModifierTemplate template) {
		presetCb.setValue(template);
	}

	/**
	 * Writes the editors' current values into curTemplate before returning it. Returns null when
	 * no preset is selected.
	 */
	public PythonScriptAcquisitionModifierTemplate getTemplate() {
		for(Pair<PythonParameter, PythonParameterEditor> pair : templateParameterEditorList) {
			pair.getFirst().setDefaultValue(pair.getSecond().getPythonParameter().getDefaultValue());
		}
		return curTemplate;
	}

	@Override
	protected DimensionOccurenceView getDimensionOccurenceView() {
		return null;
	}
}
