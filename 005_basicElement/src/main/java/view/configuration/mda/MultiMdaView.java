/*
 * Builds the acquisition configuration screen as a vertical stack with three parts: a content
 * area, a data-processor-and-charts editor, and a chooser bar. The content area holds either the
 * sequence list with a paged single-sequence view on top, or a lazily created complex acquisition
 * view. The bottom save-and-start pane shows image count, size and duration, and has a loading
 * indicator. The boolean dataProcessShown switches which parts are visible through bindings. A
 * MultiMdaCtrl must be supplied through setCtrl before pages are built or the remove-all,
 * description-generator or parameter buttons are used, because those paths call ctrl directly.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.graph.GraphModel;
import com.galrolia.utils.date.DateUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ConfirmCancelBtnPane;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.CircularLoading;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscComboBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import veltaLio.model.node.AcqNode;

import controller.HeaderCtrl;
import controller.TabSelecterCtrl;
import controller.configuration.mda.MultiMdaCtrl;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.effect.BoxBlur;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.StringConverter;

import main.application.FeaturesManager;
import main.application.Resources;

import utils.Utilities;

import view.postAcquisition.dataProcessor.DataProcessorParamEditor;
import view.postAcquisition.mda.DataProcessorAndChartsEditor;

/**
 * View of MultipleMultiDimensionalAcquisition
 *
 */
public class MultiMdaView extends VBox {
	
	/**
	 * CSS style class names shared by the summary rows, the summary numbers and the unit texts
	 * built in the constructor.
	 */
	private static final String SUMMARY_ELEM_PANE = "summaryElemPane";
	private static final String SUMMARY_NUMBER = "summaryNumber";
	private static final String SUMMARY_UNIT = "summaryUnit";
	
	public SaveAcquisition saveLocation = new SaveAcquisition();
	/**
	 * Current free-text description, kept in a property so the edit dialog can read it when it
	 * opens and write it back on confirm.
	 */
	private StringProperty description = new SimpleStringProperty();

	public Label totalImageLabel;
	public Label totalSizeLabel;
	private Text hours;
	private Text minutes;
	private Text seconds;
	private Text milliseconds;



	public HBox saveAndStart;
	public Button startAcq;
	public Button addSeqBtn = new InscButton(I18N.createStringBinding(38));
	private  StackPane mdaContainer = new StackPane();
	public VBox allSequencePane = new VBox();

	/**
	 * Loop count spinner, ranging from 1 to Integer.MAX_VALUE and starting at 1.
	 */
	public SpinnerInteger numberOfLoop = new SpinnerInteger(1, Integer.MAX_VALUE, 1);

	/**
	 * Device picker for the parallel sequence; its items are replaced by udpateDevices, and it is
	 * enabled only while parallelSequenceCb is selected.
	 */
	private ComboBox<SubDeviceId> parallelSequenceDeviceField = new  ComboBox<>();
	private CheckBox parallelSequenceCb = new InscCheckBox(I18N.createStringBinding(402));

	private VBox allSeqContainer = new VBox();

	private MultiMdaCtrl ctrl;

	/**
	 * Pagination shown above the blurred sequence list, one sequence view per page; its page count
	 * is bound in setCtrl.
	 */
	private Pagination singleMdaContainer = new Pagination();

	/**
	 * Builds each page from ctrl.getView(index), so ctrl must be set before the pagination asks
	 * for pages. The factory is kept as a field so refreshTableView can reinstall the same
	 * instance.
	 */
	private Callback<Integer, Node> pageFactory = index -> {
		StackPane pane = new StackPane(ctrl.getView(index));
		pane.getStyleClass().add("singleMdaContainer");
		return pane;
	};

	/**
	 * Blur put on the sequence list while the pagination is visible; the constructor sets it to 3
	 * iterations.
	 */
	private BoxBlur bb = new BoxBlur();

	private Button removeAllBtn = new InscButton(I18N.createStringBinding(628));

	/**
	 * Offers the elements listed by the data-processor-and-charts manager; its selection drives
	 * the enabled state of the parameter button.
	 */
	private ComboBox<DataProcessorAndCharts> dataProcAndChartCb = new InscComboBox<>(Resources.getDataProcAndChartsManager().getElemsReadOnly());

	/**
	 * When true, the editor is shown, and mdaContainer, saveAndStart and the chooser's text, combo
	 * box and parameter button are hidden and unmanaged.
	 */
	private BooleanProperty dataProcessShown = new SimpleBooleanProperty();

	private DataProcessorAndChartsEditor dataProcAndCharts = new DataProcessorAndChartsEditor(true);
	/**
	 * Replaced by a new stage on each call to editDataProcessorParameters; the validation callback
	 * closes whichever stage is stored here.
	 */
	private Stage dataProcessorParamEditStage;

	/**
	 * Created on first use by getVeltaLioView; stays null until then.
	 */
	private ComplexAcquisitionView veltaLioView;
	private final ExternalParameterViewContainer parameterContainer;
	private VBox summaryPane;

	private CircularLoading circularLoading = new CircularLoading(16, 12, 100);

	/**
	 * The loading indicator and summary are built before updatingImageNumber(false) runs, because
	 * that method touches summaryPane and circularLoading.
	 */
	public MultiMdaView(ExternalParameterViewContainer parameterContainer) {
		this.getStyleClass().add("multiMdaView");
		this.parameterContainer = parameterContainer;
		bb.setIterations(3);


		startAcq = new InscButton(I18N.createStringBinding(757));
		startAcq.setMaxWidth(Double.MAX_VALUE);
		startAcq.getStyleClass().add("button-primary");

		ScrollPane allSeqScrollPane = new ScrollPane(allSequencePane);
		allSeqScrollPane.setFitToWidth(true);
		
		removeAllBtn.getStyleClass().add("button-secondary");
		// Relies on ctrl being set; setCtrl also disables this button while there are zero
		// sequences.
		removeAllBtn.setOnAction(e -> ctrl.removeAllMda());
		
		parallelSequenceDeviceField.disableProperty().bind(parallelSequenceCb.selectedProperty().not());

		// Shows "category-name" when AllDevices knows the id, otherwise the id's own toString, and
		// an empty string for a null id.
		parallelSequenceDeviceField.setConverter(new StringConverter<SubDeviceId>() {
			@Override
			public String toString(SubDeviceId object) {
				Device device = AllDevices.getDevice(object);
				if (device != null) {
					return device.getCategory() + "-" + device.getName();
				} else if (object != null) {
					return object.toString();
				}
				return ""; 
			}
			@Override
			public SubDeviceId fromString(String string) {
				// Not needed
				return null;
			}
		});


		
		GridPane sequenceGlobalParameterPane = new GridPane();
		sequenceGlobalParameterPane.getStyleClass().add("sequenceGlobalParameter");

		// The parallel-sequence checkbox gets its own row (row 1) only when intermittent
		// acquisition is available; otherwise the grid has a single row.
		int rowIdx = 0;
		sequenceGlobalParameterPane.add(new InscText(I18N.createStringBinding(514)), 0, rowIdx);
		sequenceGlobalParameterPane.add(numberOfLoop, 1, rowIdx);
		if (FeaturesManager.get().isIntermittentAcquisitionAvailable()) {
			rowIdx++;
			sequenceGlobalParameterPane.add(parallelSequenceCb, 0, rowIdx);
		}
		HBox nbLoopPane = new HBox(sequenceGlobalParameterPane, addSeqBtn, Utilities.generateHSpacer(), removeAllBtn);
		nbLoopPane.getStyleClass().add("nbLoopPane");

		allSeqContainer.getChildren().addAll(nbLoopPane, allSeqScrollPane);
		allSeqContainer.setId("allSeqContainer");

		totalImageLabel = new Label("0");
		totalImageLabel.getStyleClass().add(SUMMARY_NUMBER);
		HBox totalImagePane = new HBox(new InscText(I18N.createStringBinding(842)), Utilities.generateHSpacer(), totalImageLabel);

		totalSizeLabel = new Label("1");
		totalSizeLabel.getStyleClass().add(SUMMARY_NUMBER);
		HBox totalSizePane = new HBox(new InscText(I18N.createStringBinding(844)), Utilities.generateHSpacer(), totalSizeLabel);
		
		hours = new Text("00");
		hours.getStyleClass().add(SUMMARY_NUMBER);
		Text hoursLabel = new InscText(I18N.createStringBinding(360));
		hoursLabel.getStyleClass().add(SUMMARY_UNIT);
		minutes = new Text("00");
		minutes.getStyleClass().add(SUMMARY_NUMBER);
		Text minutesLabel = new InscText(I18N.createStringBinding(458));
		minutesLabel.getStyleClass().add(SUMMARY_UNIT);
		seconds = new Text("00");
		seconds.getStyleClass().add(SUMMARY_NUMBER);
		Text secondsLabel = new InscText(I18N.createStringBinding(650));
		secondsLabel.getStyleClass().add(SUMMARY_UNIT);
		milliseconds = new Text("00");
		milliseconds.getStyleClass().add(SUMMARY_NUMBER);
		Text millisecondsLabel = new InscText(I18N.createStringBinding(472));
		millisecondsLabel.getStyleClass().add(SUMMARY_UNIT);

		HBox totalTimePane = new HBox(hours, hoursLabel, minutes, minutesLabel, seconds, secondsLabel, milliseconds, millisecondsLabel);
		
		totalImagePane.getStyleClass().add(SUMMARY_ELEM_PANE);
		totalSizePane.getStyleClass().add(SUMMARY_ELEM_PANE);
		totalTimePane.getStyleClass().add(SUMMARY_ELEM_PANE);
		summaryPane = new VBox(totalImagePane, totalSizePane, new InscText(I18N.createStringBinding(464)), totalTimePane);
		summaryPane.setId("mdaSummary");
		// Starts with the loading indicator hidden and stopped; veltaLioView is still null here,
		// so nothing is forwarded.
		updatingImageNumber(false);

		// The StackPane lays the loading indicator over the summary so both share the same space.
		VBox confirmPane = new VBox(new StackPane(summaryPane, circularLoading), startAcq);
		confirmPane.setId("confirmAcqPane");
		HBox.setHgrow(saveLocation, Priority.ALWAYS);
		saveAndStart = new HBox(saveLocation, confirmPane);
		saveAndStart.setId("bottomMda");
		// saveAndStart is not added to this view's children here; displaySaveAndStartPane adds it
		// later. These bindings hide it while the editor is shown.
		saveAndStart.managedProperty().bind(dataProcessShown.not());
		saveAndStart.visibleProperty().bind(dataProcessShown.not());

		addSeqBtn.getStyleClass().add("button-secondary");

		VBox.setVgrow(dataProcAndCharts, Priority.ALWAYS);

		Button dataProcessorsBtn = new Button();
		HeaderCtrl.bindExpertMode(dataProcessorsBtn);
		// Visible in expert mode or while the editor is open, so the same button can always close
		// the editor again.
		dataProcessorsBtn.visibleProperty().bind(HeaderCtrl.expertModeProperty().or(dataProcessShown));
		dataProcessorsBtn.managedProperty().bind(dataProcessorsBtn.visibleProperty());
		dataProcessorsBtn.getStyleClass().add("button-secondary");
		dataProcessorsBtn.textProperty().bind(new When(dataProcessShown).then(I18N.createStringBinding(774)).otherwise(I18N.createStringBinding(773)));
		// Toggles between the sequence configuration and the data-processor editor; every
		// visibility binding follows from this one flag.
		dataProcessorsBtn.setOnAction(e -> {
			dataProcessShown.set(!dataProcessShown.get());
		});

		mdaContainer = new StackPane();
		mdaContainer.managedProperty().bind(dataProcessShown.not());
		mdaContainer.visibleProperty().bind(dataProcessShown.not());


		dataProcAndCharts.managedProperty().bind(dataProcessShown);
		dataProcAndCharts.visibleProperty().bind(dataProcessShown);

		Button dataProcessorsParamBtn = new InscButton(I18N.createStringBinding(267));
		dataProcessorsParamBtn.getStyleClass().add("button-secondary");

		dataProcessorsParamBtn.setOnAction(e -> editDataProcessorParameters());

		// Enables the parameter button only if at least one image stream step has a parameter
		// editor. For example, editors [null, E] give disable = true & true & false = false, so
		// the button is enabled. A null selection or an empty step list leaves it disabled.
		dataProcAndChartCb.valueProperty().addListener((obs , ov, nv) -> {
			boolean disable = true;
			DataProcessorAndCharts newValue  = nv;
			if (newValue != null) {
				for(var step : newValue.getImageStream().getAllImageStreams()) {
					DataProcessorParamEditor<?> paramEditor = step.getNewProcessorGenerator().getParamEditor();
					disable &= paramEditor == null;
				}
			}
			dataProcessorsParamBtn.setDisable(disable);
		});
		// The listener fires only on a value change, so the initial state has to be set by hand.
		dataProcessorsParamBtn.setDisable(true);

		Text dataProcChartText = new InscText(I18N.createStringBinding(204));
		// The chooser text, combo box and parameter button all follow this text's managed
		// property, so all three hide together while the editor is shown.
		dataProcChartText.managedProperty().bind(dataProcessShown.not());
		dataProcChartText.visibleProperty().bind(dataProcChartText.managedProperty());

		dataProcAndChartCb.managedProperty().bind(dataProcChartText.managedProperty());  
		dataProcAndChartCb.visibleProperty().bind(dataProcChartText.managedProperty());

		dataProcessorsParamBtn.managedProperty().bind(dataProcChartText.managedProperty());
		dataProcessorsParamBtn.visibleProperty().bind(dataProcChartText.managedProperty());

		Text descriptionTxt = new InscText(I18N.createStringBinding(219));
		Button descriptionEditBtn = new InscButton(I18N.createStringBinding(264));
		descriptionEditBtn.getStyleClass().add("button-secondary");
		
		// Opens a new dialog pre-filled with the current description. The generator button
		// replaces the text with ctrl.getSummary(false).toString(). Confirm stores the text and
		// closes the dialog; cancel closes it and keeps the old description.
		descriptionEditBtn.setOnAction(e -> {
			Button descriptionGeneratorBtn = new InscButton(I18N.createStringBinding(350));
			descriptionGeneratorBtn.getStyleClass().add("button-secondary");
			Text title = new InscText(I18N.createStringBinding(285));
			title.getStyleClass().add("subtitle");
			HBox header = new HBox(title, descriptionGeneratorBtn);
			header.getStyleClass().add("paramHbox");
			TextArea textArea = new TextArea(this.description.get());
			VBox.setVgrow(textArea, Priority.ALWAYS);
			descriptionGeneratorBtn.setOnAction(generateEvent -> {
				MultiMdaSummary summary = ctrl.getSummary(false);
				textArea.setText(summary.toString());
			});
			ConfirmCancelBtnPane confirmCancelBtnPane = new ConfirmCancelBtnPane();
			VBox root = new VBox(header, textArea, confirmCancelBtnPane);
			root.getStyleClass().add("paramHbox");
			InscStage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);
			confirmCancelBtnPane.setConfirmAction(confirmEvent ->
			{
				description.set(textArea.getText());
				stage.close();
			});
			confirmCancelBtnPane.setCancelAction(cancelEvent -> stage.close());
			stage.show();
		});
		
		HBox dataProcChooser = new HBox(dataProcChartText ,dataProcAndChartCb, dataProcessorsParamBtn, dataProcessorsBtn, 
				Utilities.generateHSpacer(), descriptionTxt, descriptionEditBtn);
		dataProcChooser.getStyleClass().add("dataProcChartChooser");

		

		this.getChildren().addAll(mdaContainer, dataProcAndCharts, dataProcChooser);

		allSequencePane.setId("allMdaPreviewContainer");
		// Installs the page factory, hides the pagination and selects classic mode; ctrl is still
		// null here, so showClassicMda skips updateImageNumber.
		singleMdaContainer.setPageFactory(pageFactory);
		setPaginationVisible(false);
		showClassicMda();
	}

	/**
	 * Puts the sequence list and the pagination in the content area, with the pagination added
	 * last so it lies on top. It recounts images when a controller exists and clears the vertical
	 * grow on the content area.
	 */
	public void showClassicMda() {
		TabSelecterCtrl.selectMdaClassic();
		mdaContainer.getChildren().setAll(allSeqContainer, singleMdaContainer);
		if (ctrl != null) {
			ctrl.updateImageNumber();
		}
		VBox.setVgrow(mdaContainer, null);
	}

	/**
	 * Replaces the content area with the complex view, which is created on first use. It recounts
	 * images and makes sure the save-and-start pane is present.
	 */
	public void showComplexAcquisition() {
		TabSelecterCtrl.selectComplexAcquisition();
		mdaContainer.getChildren().setAll(getVeltaLioView());
		if (ctrl != null) {
			ctrl.updateImageNumber();
		}
		displaySaveAndStartPane();
	}
	
	/**
	 * The new view gets the current ctrl, which may still be null; setCtrl later forwards the
	 * controller to an existing view.
	 */
	private ComplexAcquisitionView getVeltaLioView() {
		if (veltaLioView == null) {
			veltaLioView = new ComplexAcquisitionView(parameterContainer);
			veltaLioView.setCtrl(ctrl);
		}
		return veltaLioView;
	}

	public void setComplexAcquisition(GraphModel<AcqNode, Void> veltaLio) {
		getVeltaLioView().setGraphModel(veltaLio);
	}

	/**
	 * Returns null when the complex view has never been created.
	 */
	public GraphModel<AcqNode, Void> getComplexAcquisition() {
		return veltaLioView == null ? null : veltaLioView.getGraphModel();
	}

	/**
	 * True only while the complex view is attached to a parent; showClassicMda detaches it through
	 * setAll on the content area.
	 */
	public boolean complexAcquisitionUsed() {
		return veltaLioView != null && veltaLioView.getParent() != null;
	}


	/**
	 * Assumes a combo selection; the listener keeps the button disabled when the selection is
	 * null, which prevents a null dereference here.
	 */
	private void editDataProcessorParameters() {

		DataProcessorParamEditorGroup editor = new DataProcessorParamEditorGroup(dataProcAndChartCb.getValue().getImageStream().getAllImageStreams(), ctrl.getSummary(true));
		editor.setOnParameterValidation(() -> dataProcessorParamEditStage.close());
		dataProcessorParamEditStage = Utilities.createStage(editor, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
		// Fixed initial size of 1100 by 640 for the parameter editor window.
		dataProcessorParamEditStage.setWidth(1100);
		dataProcessorParamEditStage.setHeight(640);
		dataProcessorParamEditStage.show();
		dataProcessorParamEditStage.toFront();
	}
	
	/**
	 * Shows the pagination, rebuilds its pages so they reflect current sequences, then jumps to
	 * page i.
	 */
	public void showMDA(int i) {
		setPaginationVisible(true);
		refreshTableView();
		singleMdaContainer.setCurrentPageIndex(i);
	}

	protected SaveAcquisition createSaveAcquisition() {
		return new SaveAcquisition();
	}

	public SaveAcquisition getSaveAcquisition() {
		return saveLocation;
	}
	
	/**
	 * While the pagination is visible, the sequence list beneath ignores the mouse and is blurred;
	 * hiding it reverses both.
	 */
	public void setPaginationVisible(boolean visible) {
		singleMdaContainer.setVisible(visible);
		allSeqContainer.setMouseTransparent(visible);
		allSeqContainer.setEffect(visible ? bb : null);
	}

	/**
	 * Also forwards the controller to an already created complex view.
	 */
	public void setCtrl(MultiMdaCtrl ctrl) {
		this.ctrl = ctrl;
		if (veltaLioView != null) {
			veltaLioView.setCtrl(ctrl);
		}
		// Keeps at least one page; for example, 0 sequences gives max(1, 0) = 1 page.
		singleMdaContainer.pageCountProperty().bind(Bindings.max(1, ctrl.mdaNumberBinding()));
		// remove all button is disabled when there is no sequence
		removeAllBtn.disableProperty().bind(ctrl.mdaNumberBinding().isEqualTo(0));
	}

	/**
	 * Adds the pane at most once, since adding a node already in the children list is rejected by
	 * JavaFX.
	 */
	public void displaySaveAndStartPane() {
		if (!this.getChildren().contains(saveAndStart)) {
			this.getChildren().add(saveAndStart);
		}
	}

	/**
	 * Setting the factory to null and then back forces Pagination to rebuild its page; setting the
	 * same factory again would not be seen as a change.
	 */
	public void refreshTableView() {
		singleMdaContainer.setPageFactory(null);
		singleMdaContainer.setPageFactory(pageFactory);
	}

	/**
	 * Pushes a loaded summary into the editor and the parallel-sequence controls.
	 */
	public void setSummary(MultiMdaSummary summary) {
		dataProcAndCharts.setSummary(summary);
		parallelSequenceCb.setSelected(summary.isParallelSequenceUsed());
		parallelSequenceDeviceField.setValue(summary.getParallelSequenceDeviceId());
	}
	
	public DataProcessorAndCharts getDataProcAndCharts() {
		return dataProcAndChartCb.getValue();
	}


	public void setDataProcAndCharts(DataProcessorAndCharts dataProcAndCharts) {
		dataProcAndChartCb.setValue(dataProcAndCharts);
	}

	/**
	 * Shows a complete duration in enabled fields, split into hours, minutes, seconds and
	 * milliseconds by DateUtils.
	 */
	public void setDuration(long duration) {
		hours.setDisable(false);
		minutes.setDisable(false);
		seconds.setDisable(false);
		milliseconds.setDisable(false);
		hours.setText(DateUtils.getHours(duration));
		minutes.setText(DateUtils.getMinutes(duration));
		seconds.setText(DateUtils.getSeconds(duration));
		milliseconds.setText(DateUtils.getMilliseconds(duration));
	}
	
	/**
	 * Same text as setDuration, but the fields are disabled to mark the value as partial.
	 */
	public void setPartialDuration(long duration) {
		hours.setDisable(true);
		minutes.setDisable(true);
		seconds.setDisable(true);
		milliseconds.setDisable(true);
		hours.setText(DateUtils.getHours(duration));
		minutes.setText(DateUtils.getMinutes(duration));
		seconds.setText(DateUtils.getSeconds(duration));
		milliseconds.setText(DateUtils.getMilliseconds(duration));
	}
	
	/**
	 * Resets to zeros in disabled fields; milliseconds gets three digits here, while the
	 * constructor starts it with two.
	 */
	public void noDuration() {
		hours.setDisable(true);
		minutes.setDisable(true);
		seconds.setDisable(true);
		milliseconds.setDisable(true);
		hours.setText("00");
		minutes.setText("00");
		seconds.setText("00");
		milliseconds.setText("000");
	}

	public void setParallelSequenceDeviceId(SubDeviceId deviceId) {
		parallelSequenceDeviceField.setValue(deviceId);
	}

	public void setParallelSequenceUsed(boolean used) {
		parallelSequenceCb.setSelected(used);
	}

	public SubDeviceId getParallelSequenceDeviceId() {
		return parallelSequenceDeviceField.getValue();
	}

	public boolean isParallelSequenceUsed() {
		return parallelSequenceCb.isSelected();
	}

	/**
	 * Lists the identifiers of all available devices followed by the wait-timer id for index 0,
	 * replacing any previous items.
	 */
	public void udpateDevices() {
		List<SubDeviceId> devices = new ArrayList<>();
		devices.addAll(AllDevices.getAllAvailableDevices().stream().map(Device::getIdentifier).toList());
		devices.add(AllDevices.getWaitTimerSubDeviceId(0));
		parallelSequenceDeviceField.getItems().setAll(devices);
	}

	/**
	 * True disables the summary and shows and starts the spinner; false reverses this. The state
	 * is passed on to the complex view only if it exists.
	 */
	public void updatingImageNumber(boolean b) {
		summaryPane.setDisable(b);
		circularLoading.setVisible(b);
		circularLoading.setManaged(b);
		if (b) {
			circularLoading.startLoading();
		} else {
			circularLoading.stopLoading();
		}
		if (veltaLioView != null) {
			veltaLioView.setUpdatingImageNumber(b);
		}
	}

	public void setDescription(String description) {
		this.description.set(description);
	}
	
	public String getDescription() {
		return description.get();
	}
}
