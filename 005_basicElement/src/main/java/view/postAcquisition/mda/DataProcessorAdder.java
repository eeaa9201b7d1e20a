/*
 * Builds a dialog where the user picks a source image stream and a processor group, edits that
 * group's parameters, can run a test to preview its output, and confirms to produce a new
 * processor-and-charts tree. The constructor wires two combo boxes into one shared GridPane: the
 * pickers take the first two rows, and the selected group adds its own parameter rows below them,
 * removing them when another group is chosen. A state property decides what fills the central
 * stack pane and which buttons are shown. The test runs through BackgroundExecutor and posts
 * progress and the result back through Utilities.runSafe. Nothing appears until show() is called.
 */
package view.postAcquisition.mda;

import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.dataProcessor.DataProcessProgression;
import basicElement.mda.postAcquisition.dataProcessor.utils.DataProcessorGroup;
import basicElement.mda.postAcquisition.dataProcessor.utils.DataProcessorGroupId;
import basicElement.mda.summary.DataProcessorAndCharts;

import com.galrolia.api.GalroliaException;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.CircularLoading;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import utils.BackgroundExecutor;
import utils.Utilities;

public class DataProcessorAdder {
    /**
     * Rows 0 and 1 hold the fixed stream and group pickers. PARAMETERS_ORIGIN_ROW is passed to
     * setRoot, so the selected group starts adding its rows at 2.
     */
    private static final int IMAGE_TO_PROCESS_ROW = 0;
    private static final int PROCESS_TYPE_ROW = 1;
    private static final int PARAMETERS_ORIGIN_ROW = 2;
    /**
     * Created once in the constructor and reused by every show() call, so the editor keeps its
     * selections between openings.
     */
    private InscStage simpleDataProcessorEditorStage;
    private VBox simpleDataprocessorEditorRoot;
    private StackPane paramContainer;
    private GridPane dataProcessGrid;
    private ComboBox<DataProcessorGroup> processCb = new ComboBox<>();
    private ZoomableImageView iv;
    private ZoomableImageViewCtrl ivCtrl;
    private VBox previewRoot;
    private CircularLoading progressBar;
    /**
     * Set from hasTestDataProcessor of the selected group. It is combined with the state so the
     * test button appears only for groups that offer a test and only on the parameter screen.
     */
    private BooleanProperty testAvailable = new SimpleBooleanProperty();
    
    /**
     * PARAMETER shows the grid, PROCESSING_PREVIEW shows the progress indicator and PREVIEW shows
     * the result image. Each display method sets the matching value before swapping content.
     */
    private enum State{
        PARAMETER, PROCESSING_PREVIEW, PREVIEW
    }
    /**
     * Starts as null, so both conditional buttons stay hidden until displayParameter sets
     * PARAMETER.
     */
    private ObjectProperty<State> state = new SimpleObjectProperty();
    
    /**
     * Maps each known id to a translated label by its numeric I18N key. Any id without a case
     * falls back to its enum constant name, so a new id still shows readable text.
     */
    private static String getProcessorLabel(DataProcessorGroupId id){
        final String s;
        switch(id){
            case TIME_AVERAGE: s = I18N.get(827);break;
            case TIME_MEDIAN: s = I18N.get(831);break;
            case TIME_MAX: s = I18N.get(830);break;
            case TIME_MIN: s = I18N.get(832);break;
            case TIME_STANDARD_DEVIATION: s = I18N.get(833);break;
            case TIME_SUM: s = I18N.get(834);break;

            case FOCUS_AVERAGE: s = I18N.get(323);break;
            case FOCUS_MEDIAN: s = I18N.get(327);break;
            case FOCUS_MAX: s = I18N.get(326);break;
            case FOCUS_MIN: s = I18N.get(328);break;
            case FOCUS_STANDARD_DEVIATION: s = I18N.get(330);break;
            case FOCUS_SUM: s = I18N.get(332);break;

            case POSITION_AVERAGE: s = I18N.get(572);break;
            case POSITION_MEDIAN: s = I18N.get(577);break;
            case POSITION_MAX: s = I18N.get(575);break;
            case POSITION_MIN: s = I18N.get(578);break;
            case POSITION_STANDARD_DEVIATION: s = I18N.get(582);break;
            case POSITION_SUM: s = I18N.get(583);break;

            case CHANNEL_MULTICOLOR: s = I18N.get(141);break;
            case STITCH_TILING: s = I18N.get(765);break;
            case PHASOR_PLOT_SPLIT: s = I18N.get(561);break;
            
            case FAST_RIM: s = I18N.get(251);break;
            default:
                s = id.name();
        }
        return s;
    }
    
    
    public DataProcessorAdder(DatashaperNavigation datashaperNav){
        Button confirmBtn = new InscButton(I18N.createStringBinding(170));
        confirmBtn.getStyleClass().add("button-primary");
        Button testBtn = new InscButton(I18N.createStringBinding(792));
        testBtn.getStyleClass().add("button-secondary");
        Button backParameterBtn = new InscButton(I18N.createStringBinding(80));
        backParameterBtn.getStyleClass().add("button-secondary");
        dataProcessGrid = new GridPane();
        dataProcessGrid.getStyleClass().addAll("paramGrid", "dataProcessGrid");
        Text imageToProcessText = new InscText(I18N.createStringBinding(380));
        Text processTypeText = new InscText(I18N.createStringBinding(594));
        // Backed by the navigation's selectableStreams list, so streams added or removed there
        // appear in this box.
        ComboBox<ImageStreamStep> rootStreamCb = new ComboBox<>(datashaperNav.selectableStreams);
        addProcessParam(dataProcessGrid, imageToProcessText, rootStreamCb, IMAGE_TO_PROCESS_ROW);
        addProcessParam(dataProcessGrid, processTypeText, processCb, PROCESS_TYPE_ROW);
        rootStreamCb.setConverter(new StringConverter<ImageStreamStep>() {
            @Override
            public String toString(ImageStreamStep object) {
                return object == null ? null : object.getName();
            }

            @Override
            public ImageStreamStep fromString(String string) {
                return null;
            }
        });
        // The group list is read once here. Groups added later on the controller are not offered
        // by this dialog.
        processCb.getItems().setAll(datashaperNav.getCtrl().getDataProcessorGroup());
        processCb.setConverter(new StringConverter<DataProcessorGroup>() {
            @Override
            public String toString(DataProcessorGroup object) {
                if(object == null) return "";
                return getProcessorLabel(object.getIdentifier());
            }

            @Override
            public DataProcessorGroup fromString(String string) {
                return null;
            }
        });
        // The old group's nodes are cleared from the grid before the new group adds its own at row
        // 2, so rows from two groups never stack. Both buttons are then bound to the new group's
        // parameter validity.
        processCb.valueProperty().addListener((obs, oldValue, newValue)->{
           DataProcessorGroup oldProcessor = oldValue;
           DataProcessorGroup newProcessor = newValue;
           if(oldProcessor != null) oldProcessor.clearRoot(dataProcessGrid);
           if(newProcessor != null){
               ImageStreamStep rootStream = rootStreamCb.getValue();
               newProcessor.initParameters();
               newProcessor.setImage(datashaperNav.getCtrl().getImage());
               confirmBtn.disableProperty().bind(newProcessor.parameterValidProperty().not());
               testBtn.disableProperty().bind(newProcessor.parameterValidProperty().not());
               // With no stream chosen yet, the group gets none here; the stream listener below
               // supplies it once a stream is picked.
               if(rootStream != null) newProcessor.setImageStream(rootStream);
               newProcessor.setCharts(datashaperNav.getChart().getCharts());
               newProcessor.setRoot(dataProcessGrid, PARAMETERS_ORIGIN_ROW);
               testAvailable.set(newProcessor.hasTestDataProcessor());
           }else{
               confirmBtn.disableProperty().unbind();
               confirmBtn.setDisable(true);
               testAvailable.set(false);
           }
        });
        // A new stream resets both the image and the stream on the current group. If either value
        // is null, nothing changes.
        rootStreamCb.valueProperty().addListener((obs, oldValue, newValue)-> {
            DataProcessorGroup process = processCb.getValue();
            ImageStreamStep newStream = newValue;
            if(process != null && newStream != null){
                process.setImage(datashaperNav.getCtrl().getImage());
                process.setImageStream(newStream);
            }
        });
        backParameterBtn.setOnAction(e->displayParameter());
        testBtn.setOnAction((e)->testProcess(processCb.getValue()));
        // Visible and managed are bound together, so a hidden button also gives up its space in
        // the HBox.
        testBtn.visibleProperty().bind(testAvailable.and(state.isEqualTo(State.PARAMETER)));
        testBtn.managedProperty().bind(testAvailable.and(state.isEqualTo(State.PARAMETER)));
        backParameterBtn.visibleProperty().bind(state.isEqualTo(State.PREVIEW));
        backParameterBtn.managedProperty().bind(state.isEqualTo(State.PREVIEW));
        // Selecting the first group fires the value listener above before any stream is set. The
        // next line's setValue then passes the navigation's selected stream to that group through
        // the stream listener.
        processCb.getSelectionModel().selectFirst();
        rootStreamCb.setValue(datashaperNav.getSelectedStream());
        HBox confirmPane = new HBox(backParameterBtn, testBtn, confirmBtn);
        confirmPane.getStyleClass().add("confirmCancelPane");
        paramContainer = new StackPane();
        VBox.setVgrow(paramContainer, Priority.ALWAYS);
        simpleDataprocessorEditorRoot = new VBox(paramContainer, confirmPane);
        simpleDataprocessorEditorRoot.getStyleClass().add("simpleDataprocessorEditorRoot");
        simpleDataProcessorEditorStage = Utilities.createStage(simpleDataprocessorEditorRoot, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);
        // The new tree is built from the current summaries and the chosen stream. The stage closes
        // before confirmDataProcessorTree runs. On a GalroliaException the stage stays open and
        // the error is shown over the navigation's window.
        confirmBtn.setOnAction(e -> {
            try {
                DataProcessorAndCharts curDataProcAndCharts = datashaperNav.getCtrl().getSummaries().getDataProcAndCharts();
                DataProcessorAndCharts newDataProcAndCharts = processCb.getValue().confirmModification(curDataProcAndCharts, rootStreamCb.getValue());
                simpleDataProcessorEditorStage.close();
                datashaperNav.getCtrl().confirmDataProcessorTree(newDataProcAndCharts);
            } catch (GalroliaException e1) {
                DisplayError.display(datashaperNav.getScene().getWindow(), e1);
            }
        });
        testBtn.setOnAction(e->testProcess(processCb.getValue()));
        // Resize the stage whenever the processor parameters change
        dataProcessGrid.getChildren().addListener((ListChangeListener<Node>) c->{
            // The resize is deferred with runLater so it runs after the current list change has
            // finished and the added or removed nodes are part of the layout.
            Platform.runLater(this::updateStageDimension);
        });
    }

    /**
     * applyCss and layout run first so the preferred sizes include newly added parameter nodes.
     * Height becomes preferred plus 30, and width is preferred plus 75 with a floor of 450. For
     * example, a preferred width of 300 gives 450, while 500 gives 575.
     */
    private void updateStageDimension(){
        simpleDataprocessorEditorRoot.applyCss();
        simpleDataprocessorEditorRoot.layout();
        simpleDataprocessorEditorRoot.autosize();
        final double prefWidth = simpleDataprocessorEditorRoot.prefWidth(-1);
        final double prefHeight = simpleDataprocessorEditorRoot.prefHeight(-1);
        simpleDataProcessorEditorStage.setHeight(prefHeight + 30);
        simpleDataProcessorEditorStage.setWidth(Math.max(450, prefWidth + 75));
    }

    /**
     * A new ScrollPane wraps the grid each time. Setting it as the grid's content moves the grid
     * out of any earlier pane.
     */
    private void displayParameter(){
        state.set(State.PARAMETER);
        ScrollPane gridContainer = new ScrollPane(dataProcessGrid);
        gridContainer.setFitToWidth(true);
        VBox.setVgrow(gridContainer, Priority.ALWAYS);
        paramContainer.getChildren().setAll(gridContainer);
        updateStageDimension();
    }

    /**
     * The stage grows to 800 by 800 and is recentred only when either side is below 800. A 900 by
     * 600 stage therefore becomes 800 by 800, narrowing its width.
     */
    private void displayPreview(){
        state.set(State.PREVIEW);
        initPreview();
        paramContainer.getChildren().setAll(previewRoot);
        if(simpleDataProcessorEditorStage.getWidth() < 800 || simpleDataProcessorEditorStage.getHeight() < 800){
            simpleDataProcessorEditorStage.setWidth(800);
            simpleDataProcessorEditorStage.setHeight(800);
            simpleDataProcessorEditorStage.centerOnScreen();
        }
    }

    /**
     * The indicator is built on first use and reused, so a second test starts from the same node.
     * Its progress is updated by testProcess.
     */
    private void displayProgressBar(){
        state.set(State.PROCESSING_PREVIEW);
        if(progressBar == null){
            progressBar = new CircularLoading(100,80,100);
        }
        paramContainer.getChildren().setAll(progressBar);
    }

    /**
     * The image view and its controller are created once and kept. Later previews only replace the
     * image through ivCtrl.
     */
    private void initPreview(){
        if(iv == null){
            iv = new ZoomableImageView();
            ivCtrl = new ZoomableImageViewCtrl(iv);
            previewRoot = new VBox(iv);
            VBox.setVgrow(iv, Priority.ALWAYS);
        }
    }
    
    /**
     * The stage is shown before the preferred sizes are measured. Unlike updateStageDimension,
     * this sizing has no 450 width floor.
     */
    public void show(){
        displayParameter();
        simpleDataProcessorEditorStage.show();
        final double prefWidth = simpleDataprocessorEditorRoot.prefWidth(-1);
        final double prefHeight = simpleDataprocessorEditorRoot.prefHeight(-1);
        simpleDataProcessorEditorStage.setWidth(prefWidth + 75);
        simpleDataProcessorEditorStage.setHeight(prefHeight + 30);
    }
    
    /**
     * A Node header is used as it is; any other object is shown as a Text of its toString(). The
     * header goes in column 0 and the control in column 1 of the given row, and both nodes are
     * returned.
     */
    private static List<Node> addProcessParam(GridPane dataProcessGrid, Object paramHeader, Node paramNode, int row){
        final Node headerNode;
        if(paramHeader instanceof Node){
            headerNode = (Node)paramHeader;
        }else{
            headerNode = new Text(paramHeader.toString());
        }
        headerNode.getStyleClass().add("paramLabel");
        dataProcessGrid.add(headerNode, 0, row);
        dataProcessGrid.add(paramNode, 1, row);
        return Arrays.asList(headerNode, paramNode);
    }

    /**
     * Switches to the progress screen first, then runs the test off the calling thread. When it
     * finishes, the preview screen is shown and the result image is set into it.
     */
    private void testProcess(DataProcessorGroup processor){
        displayProgressBar();
        BackgroundExecutor.execute(()->{
            // The fractional progress is scaled to a whole percentage by truncation, so 0.437
            // shows as 43.
            DataProcessProgression onProgress = (imageIdx, progress) -> Utilities.runSafe(()->progressBar.setProgress((int)(100 * progress)));
            MdaImage result = processor.testDataProcessor(onProgress);
            Utilities.runSafe(()->{
                displayPreview();
                ivCtrl.setImage(result);
            });
        });
    }

}
