/*
 * Builds a JavaFX pane that shows one of two views by replacing its single child: a navigation
 * view (a titled filter panel above a tab pane) or an inline editor for the full processor tree. A
 * read-only DataProcessorGraph holds the selected image stream, and a combo box limited to the
 * streams named by the current DataProcessorAndCharts is kept in step with it in both directions.
 * The edit button's visibility and the public selectedStreamProperty both follow that graph
 * selection. Edits made in pop-up stages or in the inline editor go to the
 * DatashaperNavigationCtrl, so setCtrl must be called before any edit action runs, because those
 * handlers use it without a null check.
 */
package view.postAcquisition.mda;

import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.api.GalroliaException;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ConfirmCancelBtnPane;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscTab;
import com.galrolia.utils.fx.widgets.InscText;

import controller.HeaderCtrl;
import controller.configuration.chart.ChartPaneView;
import controller.postAcquisition.DatashaperNavigationCtrl;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.transformation.FilteredList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import utils.Utilities;

import view.postAcquisition.dataProcessor.DataProcessorGenerator;
import view.postAcquisition.dataProcessor.DataProcessorGraph;
import view.postAcquisition.dataProcessor.DataProcessorParamEditor;

public class DatashaperNavigation extends StackPane {
    /**
     * Sits at the top of the filter panel; this class only gives it an id and adds no children to
     * it.
     */
    public VBox sliderContainer = new VBox(3);
    /**
     * Grows vertically to fill the space below the titled filter panel.
     */
    public TabPane arrayTabPane = new TabPane();
    /**
     * Made non-closable in the constructor, where its content (a scrolling description and an edit
     * button) is also built.
     */
    public Tab descriptionTab = new InscTab(
        I18N.createStringBinding(219)
    );
    /**
     * Text shown in the description tab; setDescription is what writes it.
     */
    private Text descriptionText = new Text();
    /**
     * Returned by getChart and replaceable through setChartPaneView; this class never adds it to
     * its own layout.
     */
    private ChartPaneView chartPaneView = new ChartPaneView();
    private VBox filtersBox;
    /**
     * Owns the current image stream selection; selectedStreamProperty and getSelectedStream read
     * it from here.
     */
    private DataProcessorGraph dataProcessGraph = new DataProcessorGraph(false);
    /**
     * Both editor fields stay null until the first getDataProcessEditRoot call; after that they
     * are reused.
     */
    private ScrollPane dataProcessAndChartsEditorRoot;
    private DataProcessorAndChartsEditor dataProcessAndChartsEditor;
    private DatashaperNavigationCtrl ctrl;
    private TitledPane titledPane;
    private VBox arraysRoot;
    
    /**
     * A null predicate matches every step, so all steps are listed until setDataProcAndCharts
     * installs a name filter.
     */
    FilteredList<ImageStreamStep> selectableStreams = dataProcessGraph.getAllStepsReadOnly().filtered(null);
    private ComboBox<ImageStreamStep> selectedDataProcessorCb;
    // Guards against feedback loops between the graph selection and the combo box selection
    private boolean changing = false;
    private Button editCurrentDataProcessorBtn;

    public DatashaperNavigation() {
        selectedDataProcessorCb = new ComboBox<>(selectableStreams);
        // Items show their name, and an empty string when null. The combo box keeps its default
        // non-editable state here, so only toString is used to render items.
        selectedDataProcessorCb.setConverter(new StringConverter<ImageStreamStep>() {
            @Override
            public String toString(ImageStreamStep object) {
                return object == null ? "" : object.getName();
            }
            
            @Override
            public ImageStreamStep fromString(String string) {
                return null;
            }
        });
        
        dataProcessGraph.setEditable(false);
        HBox.setHgrow(dataProcessGraph, Priority.ALWAYS);
        
        getStyleClass().add("datashaperNavigation");
        VBox.setVgrow(arrayTabPane, Priority.ALWAYS);
        
        Button editAdvanceDataProcessor = new InscButton(I18N.createStringBinding(43));
        editAdvanceDataProcessor.getStyleClass().add("button-secondary");
        editAdvanceDataProcessor.setOnAction((ev) -> {
            displayAdvanceDataProcessorEditor();
        });
        HeaderCtrl.bindExpertMode(editAdvanceDataProcessor);
        
        Button newSimpleDataProcessorBtn = new InscButton(I18N.createStringBinding(480));
        newSimpleDataProcessorBtn.getStyleClass().add("button-secondary");
        newSimpleDataProcessorBtn.setOnAction((ev) -> {
            displaySimpleDataProcessorAdder();
        });
        
        editCurrentDataProcessorBtn = new InscButton(I18N.createStringBinding(264));
        editCurrentDataProcessorBtn.getStyleClass().add("button-secondary");
        editCurrentDataProcessorBtn.setOnAction((ev) -> {
            displaySimpleDataProcessorEditor();
        });
        
        // Copies a graph selection into the combo box. Setting changing first makes the combo
        // listener skip its own select call. For example, a click on a graph node sets the combo
        // value, the combo listener sees changing == true and returns, and the flag is then
        // cleared.
        dataProcessGraph.selectedImageStreamProperty().addListener(
            (ObservableValue<? extends ImageStreamStep> obs, ImageStreamStep ov, ImageStreamStep nv) -> {
                if(!changing) {
                    changing = true;
                    selectedDataProcessorCb.setValue(nv);
                    changing = false;
                }
            }
        );
        
        // Reverse direction of the listener above: a combo choice selects the node in the graph,
        // and the flag stops the graph listener from writing back to the combo box.
        selectedDataProcessorCb.valueProperty().addListener(
            (ObservableValue<? extends ImageStreamStep> obs, ImageStreamStep ov, ImageStreamStep nv) -> {
                if(!changing) {
                    changing = true;
                    dataProcessGraph.select(nv);
                    changing = false;
                }
            }
        );
        
        selectedStreamProperty().addListener((obs, o, n) -> {
            updateEditDataProcessorVisibility();
        });
        // Initial call so the edit button already matches the current selection before any change
        // fires.
        updateEditDataProcessorVisibility();
        
        Text selectedImageText = new Text();
        // With zero or one selectable stream, the combo box is hidden and takes no layout space,
        // and the text beside it names the stream instead.
        selectedDataProcessorCb.visibleProperty().bind(Bindings.size(selectedDataProcessorCb.getItems()).greaterThan(1));
        selectedDataProcessorCb.managedProperty().bind(selectedDataProcessorCb.visibleProperty());
        
        // With more than one item, the label shows a fixed prompt; otherwise it formats the
        // selected name into message 683. For example, one item "A" that is selected gives
        // I18N.get(683, "A"), and no selection gives an empty name. The locale is a dependency so
        // that the label is rebuilt when the language changes.
        selectedImageText.textProperty().bind(Bindings.createStringBinding(
            () -> {
                if (selectedDataProcessorCb.getItems().size() > 1) {
                    return I18N.get(682);
                }
                return I18N.get(683, selectedDataProcessorCb.getConverter().toString(selectedDataProcessorCb.getValue()));
            },
            selectedDataProcessorCb.getItems(),
            selectedDataProcessorCb.converterProperty(),
            selectedDataProcessorCb.valueProperty(),
            I18N.localeProperty()
        ));
        HBox dataProcessorSelectPane = new HBox(
            selectedImageText,
            selectedDataProcessorCb,
            newSimpleDataProcessorBtn,
            editCurrentDataProcessorBtn
        );
        dataProcessorSelectPane.getStyleClass().add("dataProcessorSelectPane");
        filtersBox = new VBox(
                sliderContainer,
                dataProcessorSelectPane
        );
        filtersBox.getStyleClass().add("slidersAndSpecialBox");
        
        titledPane = new TitledPane();
        titledPane.textProperty().bind(I18N.createStringBinding(316));
        titledPane.setContent(filtersBox);
        titledPane.getStyleClass().add("navigationTitledPane");

        sliderContainer.setId("sliderContainer");

        // The default child of this pane; displayArrays puts it back after the inline editor
        // closes.
        arraysRoot = new VBox(titledPane, arrayTabPane);
        arraysRoot.getStyleClass().add("arraysRoot");
        
        Button editDescriptionBtn = new InscButton(I18N.createStringBinding(264));
        editDescriptionBtn.getStyleClass().add("button-secondary");
        editDescriptionBtn.setOnAction((ev) -> {
            startDescriptionEdition();
        });
        
        descriptionTab.setClosable(false);
        ScrollPane descriptionContainer = new ScrollPane(descriptionText);
        VBox.setVgrow(descriptionContainer, Priority.ALWAYS);
        VBox descriptionTabRoot = new VBox(descriptionContainer, editDescriptionBtn);
        descriptionTabRoot.getStyleClass().add("descriptionTabRoot");
        descriptionTab.setContent(descriptionTabRoot);
        
        // Starts on the navigation view.
        displayArrays();
    }
    
    /**
     * Opens a new stage with a text area prefilled from the stored description metadata. The
     * generator button replaces the text with the summary's toString. Confirm saves the text
     * through ctrl.setDescription and closes the stage; cancel closes it and discards the edits.
     */
    private void startDescriptionEdition() {
        
        Button descriptionGeneratorBtn = new InscButton(I18N.createStringBinding(350));
        descriptionGeneratorBtn.getStyleClass().add("button-secondary");
        Text title = new InscText(I18N.createStringBinding(285));
        title.getStyleClass().add("subtitle");
        HBox header = new HBox(title, descriptionGeneratorBtn);
        header.getStyleClass().add("paramHbox");
        
        TextArea textArea = new TextArea(ctrl.getSummaries().getDescriptionMetadata());
        VBox.setVgrow(textArea, Priority.ALWAYS);
        
        descriptionGeneratorBtn.setOnAction(ev -> {
            // Summaries are fetched again on each click rather than captured when the stage opens.
            MultiMdaSummary summary = ctrl.getSummaries();
            textArea.setText(summary.toString());
        });
        
        ConfirmCancelBtnPane confirmCancelBtnPane = new ConfirmCancelBtnPane();
        VBox root = new VBox(header, textArea, confirmCancelBtnPane);
        root.getStyleClass().add("paramHbox");

        InscStage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);

        confirmCancelBtnPane.setConfirmAction(ev -> {
            ctrl.setDescription(textArea.getText());
            stage.close();
        });

        confirmCancelBtnPane.setCancelAction(ev -> stage.close());

        stage.show();
    }
    
    /**
     * The conditions short-circuit in order, so each null check runs before the next dereference.
     * The button shows only with a selection whose source stream exists and has images available
     * and whose generator has a param editor. Setting managed as well as visible lets a hidden
     * button free its space in the row.
     */
    private void updateEditDataProcessorVisibility() {
        boolean visible = getSelectedStream() != null && getSelectedStream().getSrcStream() != null
            && getSelectedStream().getSrcStream().areImagesAvailable()
            && getSelectedStream().getNewProcessorGenerator().getParamEditor() != null;
        editCurrentDataProcessorBtn.setManaged(visible);
        editCurrentDataProcessorBtn.setVisible(visible);
    }

    /**
     * Relies on the conditions checked by updateEditDataProcessorVisibility: a selected stream, a
     * source stream and a param editor, none of which is null-checked here.
     */
    private void displaySimpleDataProcessorEditor() {
        ImageStreamStep selectedStream = getSelectedStream();
        Text title = new InscText(
            I18N.createStringBinding(265, selectedStream.getName())
        );
        title.getStyleClass().add("subtitle");

        DataProcessorGenerator<?> processorGenerator = selectedStream.getNewProcessorGenerator();
        DataProcessorParamEditor<?> paramEditor = processorGenerator.getParamEditor();
        MultiMdaSummary summaries = selectedStream.getSrcStream().getSummaries();
        // Camera ROIs are added to the source summaries before paramEditor.update, so the editor
        // is built with them; the editor is then filled with the generator's current parameters.
        summaries.addRoi(ctrl.getRoisCamera());
        paramEditor.update(summaries);
        paramEditor.acceptObject(processorGenerator.getParam());
        
        Button confirmBtn = new InscButton(I18N.createStringBinding(170));
        confirmBtn.getStyleClass().add("button-primary");
        HBox confirmPane = new HBox(confirmBtn);
        confirmPane.getStyleClass().add("confirmCancelPane");
        
        ScrollPane gridContainer = new ScrollPane(paramEditor.getNode());
        gridContainer.setFitToWidth(true);
        VBox.setVgrow(gridContainer, Priority.ALWAYS);
        VBox root = new VBox(
            title,
            gridContainer,
            confirmPane
        );
        root.getStyleClass().add("simpleDataprocessorEditorRoot");

        Stage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);

        // Copies the current tree into a new DataProcessorAndCharts. It then builds a fresh
        // generator of the same type with the edited parameters, assigns that generator to the
        // selected stream and passes the copy to the controller. If the exception arises before
        // stage.close, the editor stays open; if it comes from confirmDataProcessorTree, the stage
        // is already closed and only the error dialog remains.
        confirmBtn.setOnAction(ev -> {
            try {
                DataProcessorAndCharts curDataProcAndCharts = ctrl.getSummaries().getDataProcAndCharts();
                DataProcessorAndCharts newDataProcAndCharts = new DataProcessorAndCharts();
                newDataProcAndCharts.set(curDataProcAndCharts);
                
                DataProcessorGenerator<?> newDataProcessorGenerator = processorGenerator.getType().getDataProcessorGenerator();
                newDataProcessorGenerator.setParamObj(paramEditor.get());
                selectedStream.setDataProcessorGenerator(newDataProcessorGenerator);
                
                stage.close();
                ctrl.confirmDataProcessorTree(newDataProcAndCharts);
            } catch (GalroliaException ex) {
                DisplayError.display(getScene().getWindow(), ex);
            }
        });
        stage.show();
    }

    private void displaySimpleDataProcessorAdder() {
        // The adder gets this pane as its argument.
        DataProcessorAdder dataProcessorAdder = new DataProcessorAdder(this);
        dataProcessorAdder.show();
    }

    /**
     * The contains check skips resetting the children when the navigation view is already shown;
     * otherwise setAll replaces the editor view.
     */
    public void displayArrays() {
        if (!getChildren().contains(arraysRoot)) {
            getChildren().setAll(arraysRoot);
        }
    }

    /**
     * Loads the controller's current tree into the shared editor on every call, even when the
     * editor is already showing.
     */
    public void displayAdvanceDataProcessorEditor() {
        Node editorRoot = getDataProcessEditRoot(ctrl.getSummaries().getDataProcAndCharts());
        if (!getChildren().contains(editorRoot)) {
            getChildren().setAll(editorRoot);
        }
    }

    /**
     * Builds the editor and its buttons once and reuses them. Confirm hands the edited tree to the
     * controller and returns to navigation; on failure it shows the error and stays in the editor.
     * Cancel calls cancelChange on the edited image stream before returning.
     */
    private Node getDataProcessEditRoot(DataProcessorAndCharts dataProcessorAndCharts) {
        if (dataProcessAndChartsEditor == null) {
            dataProcessAndChartsEditor = new DataProcessorAndChartsEditor(false);
            Button confirmBtn = new InscButton(I18N.createStringBinding(170));
            confirmBtn.getStyleClass().add("button-primary");
            confirmBtn.setOnAction((ev) -> {
                try {
                    ctrl.confirmDataProcessorTree(dataProcessAndChartsEditor.getDataProcessorAndCharts());
                    displayArrays();
                } catch (GalroliaException ex) {
                    DisplayError.display(getScene().getWindow(), ex);
                }
            });

            Button cancelBtn = new InscButton(I18N.createStringBinding(108));
            cancelBtn.getStyleClass().add("button-secondary");
            cancelBtn.setOnAction((ev) -> {
                dataProcessAndChartsEditor.getDataProcessorAndCharts().getImageStream().cancelChange();
                displayArrays();
            });

            VBox content = new VBox();
            content.getChildren().addAll(dataProcessAndChartsEditor, new HBox(confirmBtn, cancelBtn));
            dataProcessAndChartsEditorRoot = new ScrollPane(content);
            dataProcessAndChartsEditorRoot.setFitToWidth(true);
        }
        // Runs on every call, including the first, so the editor always shows the tree passed in.
        dataProcessAndChartsEditor.setDataProcessorAndCharts(dataProcessorAndCharts);
        return dataProcessAndChartsEditorRoot;
    }

    /**
     * Keeps only steps whose name is in the selectable list. For example, names ["A","B"] and
     * steps A, B and C leave A and B in the combo box, which is then visible because 2 > 1.
     * Selecting the default stream in the graph also updates the combo box through the graph
     * listener.
     */
    public void setDataProcAndCharts(DataProcessorAndCharts dataProcAndCharts) {
        List<String> selectableImageStreams = dataProcAndCharts.getSelectableImageStreams();
        selectableStreams.setPredicate((ImageStreamStep imageStream) -> {
            return selectableImageStreams.contains(imageStream.getName());
        });
        dataProcessGraph.setProcessors(dataProcAndCharts.getImageStream());
        ImageStreamStep defaultImageStream = dataProcAndCharts.getDefaultSelectedImageStreamObj();
        dataProcessGraph.select(defaultImageStream);
    }
    
    public void setCtrl(DatashaperNavigationCtrl ctrl) {
        this.ctrl = ctrl;
    }

    public DatashaperNavigationCtrl getCtrl() {
        return ctrl;
    }

    public ChartPaneView getChart() {
        return chartPaneView;
    }

    public void setChartPaneView(ChartPaneView chartPaneView) {
        this.chartPaneView = chartPaneView;
    }

    public ImageStreamStep getSelectedStream() {
        return selectedStreamProperty().get();
    }

    /**
     * The selection lives in the graph, so this property changes on both graph clicks and combo
     * choices.
     */
    public ReadOnlyObjectProperty<ImageStreamStep> selectedStreamProperty() {
        return dataProcessGraph.selectedImageStreamProperty();
    }

    public void setShowProgress(boolean show) {
        dataProcessGraph.setShowProgress(show);
    }
    
    /**
     * Null or whitespace-only text (String.isBlank) shows localized message 4 in its place.
     */
    public void setDescription(String text) {
        if(text == null || text.isBlank()) {
            descriptionText.setText(I18N.get(4));
        } else {
            descriptionText.setText(text);
        }
    }
}
