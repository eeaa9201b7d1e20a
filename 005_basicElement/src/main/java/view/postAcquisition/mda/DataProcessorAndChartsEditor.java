/*
 * Edits a data-processing-and-charts configuration through a name row, a stream selection row, a
 * processor graph and a chart editor, all built in the constructor. The two stream selectors and
 * the chart editor share the graph's read-only step list, so steps present in the graph become
 * choosable there. Any edit funnels into updateSelectedElem, which rebuilds a configuration with
 * getDataProcessorAndCharts and selects it in the saved-configuration combo box if that box holds
 * it. Choosing a saved configuration loads a copy through setDataProcessorAndCharts, and the
 * shared updating flag keeps these two directions from triggering each other.
 */
package view.postAcquisition.mda;

import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.fx.widgets.InscText;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import main.application.Appli;
import main.application.MainWindow;
import main.application.Resources;

import org.controlsfx.control.CheckComboBox;
import org.json.JSONException;

import view.chartConfig.ChartPaneEditor;
import view.postAcquisition.dataProcessor.DataProcessorGraph;

/**
 * {@link VBox} to edit {@link DataProcessorAndCharts}. The two parts at top are the name pane and the stream selection pane, and the two editors change respectively the {@link DataProcessorGraph} and the {@link ChartPaneEditor}.
 */
public class DataProcessorAndChartsEditor extends VBox {
	
	private DataProcessorGraph dataProcessGraph;
	private ChartPaneEditor chartPaneEditor;
	private TextField nameField = new TextField();
	/**
	 * Lists the configurations held by the shared manager, so anything added there, as on save,
	 * shows up here.
	 */
	private ComboBox<DataProcessorAndCharts> allProcCharts = new ComboBox<DataProcessorAndCharts>(Resources.getDataProcAndChartsManager().getElemsReadOnly());
	private CheckComboBox<ImageStreamStep> selectableImageStreamCb;
	private ComboBox<ImageStreamStep> defaultSelectedStream;
	/**
	 * Set while the editor is loading or syncing values, so listener callbacks fired by those
	 * changes do nothing.
	 */
	private boolean updating = false;
	/**
	 * Kept so a configuration picked from allProcCharts can be copied against it, and the graph
	 * re-bound to it.
	 */
	private MultiMdaSummary summary;
	
	public DataProcessorAndChartsEditor(boolean autoCommitChange) {
		getStyleClass().add("dataProcessAndChartEdit");
		// autoCommitChange is passed straight to the graph.
		this.dataProcessGraph = new DataProcessorGraph(autoCommitChange);
		this.dataProcessGraph.setShowProgress(false);
		this.dataProcessGraph.setEditable(true);
		this.chartPaneEditor = new ChartPaneEditor(dataProcessGraph.getAllStepsReadOnly());
		this.defaultSelectedStream = new ComboBox<ImageStreamStep>(dataProcessGraph.getAllStepsReadOnly());
		// selectFirst acts on whatever steps the graph already holds; with none, the selection
		// stays empty.
		this.defaultSelectedStream.getSelectionModel().selectFirst();
		this.defaultSelectedStream.setConverter(streamConverter);
		this.selectableImageStreamCb = new CheckComboBox<ImageStreamStep>(dataProcessGraph.getAllStepsReadOnly());
		// Unlike streamConverter, this converter maps a null step to null rather than to an empty
		// string.
		this.selectableImageStreamCb.setConverter(new StringConverter<ImageStreamStep>() {
			@Override
			public String toString(ImageStreamStep object) {
				return object==null?null:object.getName();
			}
			@Override
			public ImageStreamStep fromString(String string) {return null;}
		});
		VBox.setVgrow(this.chartPaneEditor, Priority.SOMETIMES);
		VBox.setVgrow(this.dataProcessGraph, Priority.SOMETIMES);
		
		Button saveConfigBtn = new InscButton(I18N.createStringBinding(30));
		saveConfigBtn.getStyleClass().add("button-secondary");
		saveConfigBtn.setOnAction(event -> saveCurrentConfiguration());
		
		// Loads a copy of the picked configuration instead of the managed instance, so edits here
		// do not touch the managed element until saved, then reapplies summary so the graph uses
		// it. Skipped while updating, which also stops setValue in saveCurrentConfiguration from
		// reloading.
		allProcCharts.valueProperty().addListener((ChangeListener<DataProcessorAndCharts>)(observable, oldValue, newValue) -> {
			DataProcessorAndCharts selected = newValue;
			if(selected!=null && !updating) {
				updating = true;
				try {
					setDataProcessorAndCharts(selected.copy(summary));
					setSummary(summary);
				} catch (Exception e) {
					DisplayError.display(Appli.getStage(), e);
				}
				// Cleared after the catch so a failed load does not leave the listeners muted.
				updating=false;
			}
		});
		
		// Each of these four sources feeds updateSelectedElem, keeping the combo box selection in
		// line with the edited values.
		nameField.textProperty().addListener((ChangeListener<String>)(observable, oldValue, newValue) -> updateSelectedElem());
		defaultSelectedStream.valueProperty().addListener((ChangeListener<ImageStreamStep>)(observable, oldValue, newValue) -> updateSelectedElem());
		chartPaneEditor.addModifListener(() -> updateSelectedElem());
		dataProcessGraph.addModifListener(() -> updateSelectedElem());

		// Pane displaying the various settings
		HBox namePane = new HBox(
				new InscText(I18N.createStringBinding(479)), 
				nameField,
				allProcCharts,
				saveConfigBtn);
		namePane.getStyleClass().add("namePane");
		HBox selectedProcessorPane = new HBox(
				new InscText(I18N.createStringBinding(686)), 
				defaultSelectedStream,
				new InscText(I18N.createStringBinding(681)),
				selectableImageStreamCb);
		selectedProcessorPane.getStyleClass().add("selectedProcessorPane");
		
		getChildren().addAll(
				namePane,
				selectedProcessorPane,
				dataProcessGraph,
				chartPaneEditor
				);
	}
	
	/**
	 * Rebuilds the current configuration and selects it in allProcCharts if the item list contains
	 * it, otherwise clears the selection, so the combo box shows a saved configuration only while
	 * the edits match one. The updating guard stops that selection change from re-entering the
	 * load listener.
	 */
	private void updateSelectedElem() {
		if(!updating) {
			updating = true;
			try {
				DataProcessorAndCharts curElem = getDataProcessorAndCharts();
				Iterator<DataProcessorAndCharts> itemIte = allProcCharts.getItems().iterator();
				DataProcessorAndCharts sameElem = null;
				while(sameElem==null&&itemIte.hasNext()) {
					DataProcessorAndCharts next = itemIte.next();
					if(next.isSameElem(curElem)) {
						sameElem = curElem;
					}
				}
				if(allProcCharts.getItems().contains(curElem))
					allProcCharts.getSelectionModel().select(curElem);
				else
					allProcCharts.getSelectionModel().clearSelection();
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), e);
			}
			updating=false;
		}
	}
	
	/**
	 * Asks for a JSON file in the configurations directory, names the configuration after the
	 * chosen file, registers it with the manager, writes it and selects it. Cancelling the dialog
	 * leaves everything unchanged.
	 */
	private void saveCurrentConfiguration() {
		InscFileChooser fileChooser = new InscFileChooser();
		fileChooser.setInitialFileName(nameField.getText());
		fileChooser.setInitialDirectory(Resources.DATAPROCESSOR_CHARTS_DIR);
		fileChooser.addExtensionFilter("JSON", "*.json");
		File file = fileChooser.showSaveDialog(MainWindow.getStage());
		if(file != null) {
			//Set the name to the name of the json file
			nameField.setText(file.getName().endsWith(".json") ? file.getName().substring(0, file.getName().length()-".json".length()) : file.getName());
			DataProcessorAndCharts dataProcessorAndCharts = getDataProcessorAndCharts();
			// Add to the managed elements
			Resources.getDataProcAndChartsManager().add(dataProcessorAndCharts);
			//Save the file
			try {
				String path = file.getAbsolutePath();
				// The JSON is written indented by four spaces; toJson also receives a File built
				// from the path prefix.
				FileUtils.saveFile(file, dataProcessorAndCharts.toJson(new File(FileUtils.getFilePrefix(path))).toString(4));
				MainWindow.displayPopUp(I18N.get(168, dataProcessorAndCharts.getName()));
				//select the saved configuration in the comboBox
				updating = true;
				allProcCharts.setValue(dataProcessorAndCharts);
				updating = false;
			} catch (JSONException e1) {
				e1.printStackTrace();
				DisplayError.display(Appli.getStage(), I18N.get(167, e1.getMessage()));
			}
		}
	}

	/**
	 * Builds a new configuration from the current widget values on each call; null entries in the
	 * checked list are skipped, and only stream names, not step objects, are stored. The default
	 * stream's name is read directly, so a default stream must be selected.
	 */
	public DataProcessorAndCharts getDataProcessorAndCharts() {
		List<ImageStreamStep> selectedStreams = this.selectableImageStreamCb.getCheckModel().getCheckedItems();
		List<String> selectedStreamNames = new ArrayList<>();
		for(ImageStreamStep selectedStream : selectedStreams) {
			if(selectedStream!=null)
				selectedStreamNames.add(selectedStream.getName());
		}
		DataProcessorAndCharts dataProcessorAndCharts = new DataProcessorAndCharts(
				nameField.getText(), 
				dataProcessGraph.getProcessors(), 
				defaultSelectedStream.getValue().getName(),
				selectedStreamNames,
				chartPaneEditor.getChartGeneratorsParams());
		dataProcessorAndCharts.setSplitChartByChannel(chartPaneEditor.isSplitByChannel());
		dataProcessorAndCharts.setSplitChartByTime(chartPaneEditor.isSplitByTime());
		dataProcessorAndCharts.setSplitChartByPosition(chartPaneEditor.isSplitByPosition());
		dataProcessorAndCharts.setSplitChartByFocus(chartPaneEditor.isSplitByFocus());
		return dataProcessorAndCharts;
	}

	/**
	 * Stores the summary for later copies and passes it on to the graph.
	 */
	public void setSummary(MultiMdaSummary summary) {
		this.summary = summary;
		this.dataProcessGraph.setSummary(summary);
	}

	/**
	 * Clears stream checks first so only the loaded configuration's streams end up checked. The
	 * previous updating value is saved and restored instead of reset to false, so a call from the
	 * load listener, which already set it, stays muted until that listener finishes.
	 */
	public void setDataProcessorAndCharts(DataProcessorAndCharts dataProcAndCharts) {
		this.selectableImageStreamCb.getCheckModel().clearChecks();
		boolean updatingLoc = updating;
		updating = true;
		dataProcessGraph.setProcessors(dataProcAndCharts.getImageStream());
		chartPaneEditor.setChartParams(dataProcAndCharts.getChartParams());
		chartPaneEditor.setSplitByChannel(dataProcAndCharts.isSplitChartByChannel());
		chartPaneEditor.setSplitByTime(dataProcAndCharts.isSplitChartByTime());
		chartPaneEditor.setSplitByPosition(dataProcAndCharts.isSplitChartByPosition());
		chartPaneEditor.setSplitByFocus(dataProcAndCharts.isSplitChartByFocus());
		defaultSelectedStream.setValue(dataProcAndCharts.getDefaultSelectedImageStreamObj());
		// Runs after setProcessors so the shared step list already holds the loaded steps; steps
		// are matched to the stored names by name.
		for(ImageStreamStep stream : selectableImageStreamCb.getItems()) {
			if(dataProcAndCharts.getSelectableImageStreams().contains(stream.getName())) {
				selectableImageStreamCb.getCheckModel().check(stream);
			}
		}
		nameField.setText(dataProcAndCharts.getName());
		this.updating = updatingLoc;
	}
	
	/**
	 * Shows a step by its name, and a null selection as an empty string, in defaultSelectedStream.
	 */
	private static final StringConverter<ImageStreamStep> streamConverter = new StringConverter<ImageStreamStep>() {
		@Override
		public String toString(ImageStreamStep object) {
			return object==null ? "" : object.getName();
		}
		@Override
		public ImageStreamStep fromString(String string) {
			//Unused method from interface to convert the string to the object.
			return null;
		}
	};
	
}
