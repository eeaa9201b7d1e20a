/*
 * Builds the JavaFX screen shown while an acquisition runs. The left node stacks the live
 * controls, a row of mouse-mode, ROI and view-settings tools, and two image grids. The right node
 * holds the extra-parameter, data-processor and chart column, a pane for parameters editable
 * during a pause, and a scrollable info pane with progress, dimension counts, chart-marker buttons
 * and pause/resume/stop buttons. Visibility, layout space and enablement are bound to the boolean
 * properties paused, pauseRequested, allImageReceived, seqModifiable, liveAvailable and
 * liveRunning, so a caller changes what is shown by setting those properties. User actions go to
 * the LoadingAcquisitionCtrl passed to setCtrl, which must be set before any handler fires,
 * because the handlers use ctrl without a null check.
 */
package view;

import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.fxElement.chart.chartfxlib.XyChartMarkerEditField;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChartMarker;
import basicElement.mda.summary.FrapChannelSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.INodeContainer;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.logger.Logger;

import controller.LoadingAcquisitionCtrl;
import controller.configuration.chart.ChartPaneCtrl;
import controller.configuration.chart.ChartPaneView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Orientation;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import main.application.FeaturesManager;
import main.application.ResourcesImagesIIS;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import com.galrolia.utils.lang.Triple;
import utils.Utilities;

import view.configuration.camera.ImageDisplayerView;
import view.configuration.camera.IvMouseModeChooser;
import view.configuration.camera.RoiTypeChooser;
import view.configuration.mda.FrapChannel;
import view.configuration.mda.acquisitionVisualization.AcquisitionExtraParamView;
import view.postAcquisition.dataProcessor.DataProcessorGraph;

public abstract class LoadingAcquisition extends TabSelecterElement {

    /**
     * CSS class shared by the pause, resume and stop buttons so they are styled as one group.
     */
    private static final String STOP_PAUSE_BTN = "stopPauseBtn";
    /**
     * These three classes are used by the sequence row built in the constructor and by every
     * DimensionCount row, so all summary rows look alike.
     */
    private static final String DIMENSION_SUMMARY = "dimensionSummary";
    private static final String DIMENSION_IMAGE_NUMBER = "dimensionImageNumber";
    private static final String DIMENSION_NAME = "dimensionName";
    /**
     * Turned on and off on chartAndInfo by the paused listener, so a stylesheet can restyle the
     * whole right node with ":paused".
     */
    private static final PseudoClass PAUSED = PseudoClass.getPseudoClass("paused");
    /**
     * Separator position set while the chart has no content; updateSeparatorForChartEmpty restores
     * the saved position when content returns.
     */
    private static final double NO_CHART_SEPARATOR_POSITION = 0.72;
    /**
     * Holds the position saved when the chart last became empty; 0.40 is used if the chart gets
     * content before it was ever empty.
     */
    private double separatorPositionBeforeEmptyChart = 0.40;
    
    public CircularProgressBar progress = new CircularProgressBarBkgd();
    public Label curCompt = new Label();
    public Label totalCompt = new Label();
    private InscButton pauseBtn = new InscButton(I18N.createStringBinding(553));
    private InscButton resumeBtn = new InscButton(I18N.createStringBinding(642));
    private InscButton stopBtn = new InscButton(I18N.createStringBinding(766));
    
    
    /**
     * Filled lazily by getDimensionCount, so each IndexType has at most one DimensionCount row,
     * and that row is reused on every later call for the same index.
     */
    private Map<IndexType, DimensionCount> mapDimensionCount = new EnumMap<>(IndexType.class);
    

    public Label sequenceNb = new Label();
    public Label inProgressLabel = new Label();
    public HBox textProgress;
    public Label fps = new Label();
    public Label remainingTime = new Label();
    public Label timePointCurrentDuration = new Label();
    public Label timePointRemainingtDuration = new Label();
    public Label totalDuration = new Label();
    public HBox sequenceSummary;
    
    
    public VBox summaryBox;
    private VBox infoPane;
    /**
     * When selected, primary-button mouse events on an image are consumed and clicks are sent to
     * ctrl.mouseClickedOnImage; its state is kept in step with the FRAP mouse mode in
     * createIvPane.
     */
    private CheckBox fireOnClickCb = new CheckBox("Fire On Click");
    
    /**
     * Filled by addImageView in a grid of at most two columns; ivs.size() gives each new view its
     * cell.
     */
    private GridPane ivsContainer = new GridPane();
    private List<ImageDisplayerView> ivs = new ArrayList<>();
    
    /**
     * Two grids over the same images; DISPLAYED_PER_CHANNEL decides which one is visible and
     * managed, and the other is hidden and takes no space.
     */
    private ImageViewGridView ivGridPerChannel, ivGridPerCamera;
    private Popup editIvPopup;
    /**
     * Static, so the per-channel or per-camera choice is shared by all instances and outlives any
     * one screen.
     */
    private static final BooleanProperty DISPLAYED_PER_CHANNEL = new SimpleBooleanProperty(true);
    
    public InscCheckBox autoUpdateCb;

    private ChartPaneView chart;
    
    
    private DataProcessorGraph dataProcGraph = new DataProcessorGraph(false);
    /**
     * Set from outside through allImageReceivedProperty; once true, it disables both pause and
     * resume.
     */
    private BooleanProperty allImageReceived = new SimpleBooleanProperty();
    /**
     * Disables the pause button while true, so a second pause cannot be requested while one is
     * pending.
     */
    private BooleanProperty pauseRequested = new SimpleBooleanProperty();
    private BooleanProperty paused = new SimpleBooleanProperty();
    /**
     * Combined with paused to show the live start/stop bar.
     */
    private BooleanProperty liveAvailable = new SimpleBooleanProperty();
    /**
     * Reset to false and recomputed by setModifiableParameters; it decides whether the modifiable
     * pane replaces the chart column while paused.
     */
    private BooleanProperty seqModifiable = new SimpleBooleanProperty();
    /**
     * Decides which of the start-live and stop-live buttons is shown.
     */
    private BooleanProperty liveRunning = new SimpleBooleanProperty();
    
    private FrapChannel frapChannel;
    
    private RoiTypeChooser roiChooser;
    private IvMouseModeChooser ivMouseModePane = new IvMouseModeChooser();
    
    private HBox chartAndInfo;
    private Pane ivPane;
    
    private LoadingAcquisitionCtrl ctrl;
    
    private AcquisitionExtraParamView acquisitionExtraParam;
    private VBox acqParamModifiablePane;
    private VBox dataProcessorParamPane;
    
    private ComboBox<ChannelObjSummary> channelsCb = new ComboBox<>();
    
    /**
     * One view per sequence whose Z centre may be edited; updateSequenceModifier feeds each view
     * new summaries and clear() clears each view.
     */
    private List<SequenceModifierView> sequenceModifierViews = new ArrayList<>();
    
    /**
     * Each press of the advanced marker button creates a new stage and stores it here, so this
     * field holds the most recently opened one.
     */
    private Stage addMarkerStage;

    /**
     * These four constraint objects are reused by every addImageView call: their percentages are
     * rewritten and setAll puts them back into the grid lists.
     */
    private ColumnConstraints columnConstraints0 = new ColumnConstraints();
    private ColumnConstraints columnConstraints1 = new ColumnConstraints();
    private RowConstraints rowConstraints0 = new RowConstraints();
    private RowConstraints rowConstraints1 = new RowConstraints();
    
    /**
     * Builds the full view tree. createRoiTypeChooser, createIvPane and createSummaryBox are
     * called from here, so they run before any subclass constructor body does.
     */
    public LoadingAcquisition(){
        chartAndInfo = new HBox();
        chartAndInfo.getStyleClass().add("loadingAcquisition");
        // root node carries the paused pseudo class
        paused.addListener((obs, ov, nv) -> {
            chartAndInfo.pseudoClassStateChanged(PAUSED, nv);
        });
        roiChooser = createRoiTypeChooser();
        ivMouseModePane.setOrientation(Orientation.HORIZONTAL);
        // Hides the HARDWARE_MOVE mode so it cannot be chosen on this screen.
        ivMouseModePane.setVisible(ImageViewMouseMode.HARDWARE_MOVE, false);
        
        // CURRENT IMAGE COUNT
        curCompt.setId("imageCompt");
        totalCompt.setId("totalCompt");
        
        fireOnClickCb.getStyleClass().add("fireOnClickCb");
        //All acquisition parameter to display
        
        summaryBox = new VBox();
        Label focusName = new InscLabel(I18N.createStringBinding(322));
        Label timeName = new InscLabel(I18N.createStringBinding(826));
        Label channelName = new InscLabel(I18N.createStringBinding(138));
        Label positionName = new InscLabel(I18N.createStringBinding(585));
        Label seqName = new InscLabel(I18N.createStringBinding(688));

        focusName.getStyleClass().add(DIMENSION_NAME);
        timeName.getStyleClass().add(DIMENSION_NAME);
        channelName.getStyleClass().add(DIMENSION_NAME);
        positionName.getStyleClass().add(DIMENSION_NAME);
        seqName.getStyleClass().add(DIMENSION_NAME);
        sequenceNb.getStyleClass().add(DIMENSION_IMAGE_NUMBER);
        sequenceSummary = new HBox(seqName, sequenceNb);
        sequenceSummary.getStyleClass().add(DIMENSION_SUMMARY);
        fps.getStyleClass().add(DIMENSION_NAME);
        timePointCurrentDuration.getStyleClass().add(DIMENSION_NAME);
        timePointRemainingtDuration.getStyleClass().add(DIMENSION_NAME);
        remainingTime.getStyleClass().add(DIMENSION_NAME);
        totalDuration.getStyleClass().addAll(DIMENSION_NAME, "totalDuration");
        
        // Pause /stop btn
        pauseBtn.getStyleClass().add("button-secondary");
        resumeBtn.getStyleClass().add("button-secondary");
        stopBtn.setId("stopAcqBtn");
        stopBtn.getStyleClass().add(STOP_PAUSE_BTN);
        pauseBtn.getStyleClass().add(STOP_PAUSE_BTN);
        resumeBtn.getStyleClass().add(STOP_PAUSE_BTN);
        // Pause and resume share one slot: one is bound to paused and the other to its negation,
        // so exactly one is visible and takes layout space.
        pauseBtn.visibleProperty().bind(paused.not());
        pauseBtn.managedProperty().bind(paused.not());
        resumeBtn.visibleProperty().bind(paused);
        resumeBtn.managedProperty().bind(paused);
        // Pause is blocked after all images arrived or while a pause request is pending; resume is
        // blocked only after all images arrived.
        pauseBtn.disableProperty().bind(allImageReceived.or(pauseRequested));
        resumeBtn.disableProperty().bind(allImageReceived);
        // These handlers are removed again in clear(), so presses after clear() no longer reach
        // the controller.
        pauseBtn.setOnAction(e -> ctrl.pauseAcquisition());
        stopBtn.setOnAction(e -> ctrl.stopAcquisition());
        resumeBtn.setOnAction(e -> ctrl.resumeAcquisition());
        
        inProgressLabel.setId("acqProgressLabel");
        textProgress = new HBox(curCompt, totalCompt);
        textProgress.setId("acqTextProgress");

        Pane spacer = new Pane();
        Pane spacer2 = new Pane();
        VBox.setVgrow(spacer, Priority.ALWAYS);
        HBox.setHgrow(spacer2, Priority.ALWAYS);
        
        FlowPane progressBox = new FlowPane(progress, new VBox(inProgressLabel, textProgress));
        progressBox.setId("acqProgressBox");
        
        HBox hBoxBtn = new HBox(spacer2, pauseBtn, resumeBtn, stopBtn);
        hBoxBtn.setId("pauseStopBtn");
        
        
        ImageView laserWarning = new ImageView();
        laserWarning.setPreserveRatio(true);
        laserWarning.setFitHeight(50);
        // The laser warning image switches between the red and the gray picture as the
        // fire-on-click box is checked and unchecked.
        laserWarning.imageProperty().bind(new When(fireOnClickCb.selectedProperty())
                .then(ResourcesImagesIIS.LASER_WARNING_RED).otherwise(ResourcesImagesIIS.LASER_WARNING_GRAY));
        HBox hBox = new HBox(laserWarning, fireOnClickCb);
        hBox.getStyleClass().add("fireOnClickPane");
        
        // The FRAP channel editor is built with null and with duration updating off;
        // getFireOnClickSummary reads its summary back.
        frapChannel = new FrapChannel(null);
        frapChannel.setUpdateDurationEnabled(false);
        VBox fireOnClickPane = new VBox(hBox, frapChannel.getPane());
        // only display fire on click pane if frap available
        fireOnClickPane.setVisible(FeaturesManager.get().isFrapAvailable());
        // Binding managed to visible means the hidden pane takes no layout space when FRAP is not
        // available.
        fireOnClickPane.managedProperty().bind(fireOnClickPane.visibleProperty());
        
        // The spacer grows vertically, which pushes the button row to the bottom of the info pane.
        infoPane = new VBox(progressBox, createSummaryBox(), fireOnClickPane, spacer, hBoxBtn);
        infoPane.setId("acqInfo");

        // Both grids share one ROI chooser and one mouse-mode chooser, so a tool picked once
        // applies to whichever grid is visible.
        ivGridPerChannel = new ImageViewGridView(roiChooser, ivMouseModePane, this);
        ivGridPerCamera = new ImageViewGridView(roiChooser, ivMouseModePane, this);
        
        ivGridPerChannel.visibleProperty().bind(DISPLAYED_PER_CHANNEL);
        ivGridPerChannel.managedProperty().bind(DISPLAYED_PER_CHANNEL);
        ivGridPerCamera.visibleProperty().bind(DISPLAYED_PER_CHANNEL.not());
        ivGridPerCamera.managedProperty().bind(DISPLAYED_PER_CHANNEL.not());
        
        chart = new ChartPaneView();
        // Besides the listener, the direct call applies the separator position for the chart's
        // initial state, because the listener only fires on a change.
        chart.emptyProperty().addListener((obs, ov, nv) -> updateSeparatorForChartEmpty(nv));
        updateSeparatorForChartEmpty(chart.emptyProperty().get());
        HBox.setHgrow(chart, Priority.ALWAYS);
        
        VBox.setVgrow(ivGridPerCamera, Priority.ALWAYS);
        HBox.setHgrow(ivGridPerCamera, Priority.ALWAYS);
        VBox.setVgrow(ivGridPerChannel, Priority.ALWAYS);
        HBox.setHgrow(ivGridPerChannel, Priority.ALWAYS);
        
        ivPane = createIvPane(roiChooser, ivGridPerCamera, ivGridPerChannel);
        ivPane.getStyleClass().add("loadingAcqIvPane");
        
        ScrollPane sp = new ScrollPane(getInfoPane());
        sp.setFitToWidth(true);
        sp.setFitToHeight(true);
        
        acquisitionExtraParam = new AcquisitionExtraParamView(true);
        VBox.setVgrow(dataProcGraph, Priority.ALWAYS);
        dataProcGraph.setEditable(false);
        dataProcGraph.setShowProgress(true);
        VBox.setVgrow(chart, Priority.ALWAYS);
        dataProcessorParamPane = new VBox();
        dataProcessorParamPane.getStyleClass().add("dataProcessorParameter");
        VBox extraParamAndChart = new VBox(acquisitionExtraParam, dataProcessorParamPane, chart);
        extraParamAndChart.getStyleClass().add("extraParamAndChart");
        HBox.setHgrow(extraParamAndChart, Priority.ALWAYS);
        // These two panes are exact complements: the modifiable pane shows only when paused and
        // seqModifiable are both true, and the chart column shows otherwise. For example, paused
        // with nothing modifiable keeps the chart.
        extraParamAndChart.visibleProperty().bind(paused.not().or(seqModifiable.not()));
        extraParamAndChart.managedProperty().bind(paused.not().or(seqModifiable.not()));
        
        acqParamModifiablePane = new VBox();
        acqParamModifiablePane.getStyleClass().add("acqParamModifPane");
        HBox.setHgrow(acqParamModifiablePane, Priority.ALWAYS);
        acqParamModifiablePane.visibleProperty().bind(paused.and(seqModifiable));
        acqParamModifiablePane.managedProperty().bind(paused.and(seqModifiable));
        
        chartAndInfo.getChildren().addAll(extraParamAndChart, acqParamModifiablePane, sp);
    }

    /**
     * When the chart empties, the current position is saved and the fixed no-chart position is
     * applied. When it fills again, the saved value is put back. In both cases the TabSelecter is
     * asked to redraw the separator.
     */
    private void updateSeparatorForChartEmpty(boolean isChartEmpty) {
    	if(isChartEmpty) {
    		separatorPositionBeforeEmptyChart = getSeparatorPosition();
    		setSeparatorPosition(NO_CHART_SEPARATOR_POSITION);
		} else {
			setSeparatorPosition(separatorPositionBeforeEmptyChart);
		}
    	TabSelecter.get().refreshSeparatorPosition();
    }
    
    public void setLiveAvailable(boolean liveAvailable) {
    	this.liveAvailable.set(liveAvailable);
    }
    
    /**
     * Rebuilds what may be changed while paused. Channels from every summary are joined in list
     * order and appended to the live-channel combo, and one Z-centre editor is added per eligible
     * sequence. ctrl must already be set, because the editors receive it.
     */
    public void setModifiableParameters(MultiMdaSummary multiSummary) {
        seqModifiable.set(false);

        List<ChannelObjSummary> channels = new ArrayList<>();
        for(MdaSummary summary : multiSummary.getSumList()) {
            channels.addAll(summary.getChannels().getChannelList());
        }
        channelsCb.getItems().addAll(channels);
        // Only toString matters here: it shows the channel name, or an empty string for a null
        // selection.
        channelsCb.setConverter(new StringConverter<ChannelObjSummary>() {
            @Override
            public String toString(ChannelObjSummary object) {
                return object == null ? "" : object.getName();
            }

            @Override
            public ChannelObjSummary fromString(String string) {
                return null;
            }
        });

        // The first item is selected before the listener is attached, so this first selection does
        // not call ctrl.updateLiveChannel; with no channels the value stays null.
        channelsCb.getSelectionModel().selectFirst();
        channelsCb.valueProperty().addListener((obs, ov, nv) ->{
            ctrl.updateLiveChannel();
        });

        HBox channelPane = new HBox(new InscText(I18N.createStringBinding(148)), channelsCb);
        channelPane.getStyleClass().add("channelPane");
        acqParamModifiablePane.getChildren().add(channelPane);

        for(MdaSummary summary : multiSummary.getSumList()) {
            // A summary with more than one channel image makes the sequence modifiable even if the
            // checks below skip it, because the live channel can still be changed.
            if(summary.getChannels().getImageNumber() > 1) {
                seqModifiable.set(true);
            }

            // A sequence is skipped if it has positions or a mosaic in use with an image count
            // other than 1, or if autofocus is used. For example, 3 positions in use means no
            // Z-centre editor for that sequence.
            if((summary.getPositions().isUsed() && summary.getPositions().getImageNumber() != 1) || (summary.getMosaic().isUsed() && summary.getMosaic().getImageNumber() != 1) || summary.getAutofocus().isUsed()) {
                // unmodifiable
                continue;
            }
            // With no focus axis there is no Z centre to edit, so no editor is added for this
            // sequence.
            if(summary.getAxis().getFocusAxis() == null) {
                continue;
            }
            seqModifiable.set(true);

            Text seqName = new Text(summary.getSubName());
            seqName.getStyleClass().add("subtitle");
            acqParamModifiablePane.getChildren().add(seqName);
            ZCenterModifierView zCenterModifView = new ZCenterModifierView(summary, ctrl);
            sequenceModifierViews.add(zCenterModifView);
            acqParamModifiablePane.getChildren().add(zCenterModifView.getNode());
        }
    }

    /**
     * Returns null when the combo has no channels.
     */
    public ChannelObjSummary getLiveChannel() {
        return channelsCb.getValue();
    }
    
    /**
     * Protected so subclasses can supply another chooser; since the constructor calls it, an
     * override runs before the subclass's own field initializers.
     */
    protected RoiTypeChooser createRoiTypeChooser() {
        return new RoiTypeChooser(Orientation.HORIZONTAL);
    }
    
    /**
     * Stacks the live bar, then the tool row, then each given container in argument order, each
     * one growing vertically. Like createRoiTypeChooser, it is called from the constructor, so
     * overrides must not depend on subclass fields.
     */
    protected Pane createIvPane(Pane roiChooser, Pane...ivsContainers) {
        VBox vBox = new VBox();
        Button startLiveBtn = new InscButton(I18N.createStringBinding(756));
        startLiveBtn.setOnAction(e -> ctrl.startLive());
        Button stopLiveBtn = new InscButton(I18N.createStringBinding(766));
        stopLiveBtn.setOnAction(e -> ctrl.stopLive());
        startLiveBtn.getStyleClass().add("button-tag");
        stopLiveBtn.getStyleClass().add("button-tag");
        startLiveBtn.visibleProperty().bind(liveRunning.not());
        startLiveBtn.managedProperty().bind(startLiveBtn.visibleProperty());
        stopLiveBtn.visibleProperty().bind(liveRunning);
        stopLiveBtn.managedProperty().bind(stopLiveBtn.visibleProperty());
        
        HBox snapLiveBtn = new HBox(new InscText(I18N.createStringBinding(421)), startLiveBtn, stopLiveBtn);
        snapLiveBtn.setId("snapLiveBtn");
        // The live bar appears only when the acquisition is paused and live is available; inside
        // it, liveRunning swaps the start and stop buttons.
        ObservableValue<? extends Boolean> liveBtnVisible = paused.and(liveAvailable);
        snapLiveBtn.managedProperty().bind(liveBtnVisible);
        snapLiveBtn.visibleProperty().bind(liveBtnVisible);
        vBox.getChildren().add(snapLiveBtn);
        
        Button editIvBtn = new Button();
        editIvBtn.getStyleClass().add("editImageViewBtn");
        editIvBtn.getStyleClass().add("button-secondary");
        editIvBtn.setGraphic(new FontIcon(Material.SETTINGS));
        // The popup is built once, on the first press, and reused; each later press toggles it
        // between shown and hidden.
        editIvBtn.setOnAction(e -> {
            if(editIvPopup == null) {
                editIvPopup = new Popup();
                ToggleGroup group = new ToggleGroup();
                RadioButton lastImageMode = new RadioButton("Last Image");
                RadioButton splitByChannelMode = new RadioButton("Split by Channel");
                splitByChannelMode.setSelected(DISPLAYED_PER_CHANNEL.get());
                lastImageMode.setSelected(!DISPLAYED_PER_CHANNEL.get());
                // Through the bidirectional binding, choosing "Split by Channel" sets
                // DISPLAYED_PER_CHANNEL to true and switches grids. Choosing "Last Image"
                // deselects it through the toggle group, which sets the flag to false and shows
                // the per-camera grid.
                splitByChannelMode.selectedProperty().bindBidirectional(DISPLAYED_PER_CHANNEL);
                lastImageMode.setToggleGroup(group);
                splitByChannelMode.setToggleGroup(group);
                
                GridPane root = new GridPane();
                root.getStyleClass().add("paramGrid");
                // Per-camera visibility checkboxes go in column 1 and per-channel ones in column
                // 0, each under its radio button.
                addVisibilityNodes(root, lastImageMode, ivGridPerCamera, 1);
                addVisibilityNodes(root, splitByChannelMode, ivGridPerChannel, 0);
                root.getStyleClass().add("editIvRoot");
                editIvPopup.getContent().add(root);
            }
            
            if(editIvPopup.isShowing()) {
                editIvPopup.hide();
            } else {
                Point2D localToScreen = ((Node) e.getSource()).localToScreen(0, 0);
                // The popup opens to the right of the button: its x is the button's left screen
                // edge plus its width, and its y is the button's top.
                editIvPopup.show(editIvBtn, localToScreen.getX() + editIvBtn.getWidth(), localToScreen.getY());
            }
        });
        
        // Losing focus on the button hides an open popup, so the popup closes when the user moves
        // elsewhere.
        editIvBtn.focusedProperty().addListener((obs, ov, nv) -> {
            if(!nv && editIvPopup != null) {
                editIvPopup.hide();
            }
        });
        
        // The checkbox listener and the mode listener below each change the other control.
        // updatingIvMode stops the second listener from acting while the first is running, so
        // neither change echoes back.
        fireOnClickCb.selectedProperty().addListener((obs, ov, nv) -> {
            if(!updatingIvMode) {
                updatingIvMode = true;
                if(nv) {
                    // Remember the mode that was active before FRAP so that unchecking the box can
                    // restore it.
                    oldIvMode = ivMouseModePane.getMouseMode();
                    ivMouseModePane.setMouseMode(ImageViewMouseMode.FRAP);
                } else {
                    ivMouseModePane.setMouseMode(oldIvMode);
                }
                updatingIvMode = false;
            }
        });
        
        ivMouseModePane.mouseModeProperty().addListener((obs, ov, nv) -> {
            if(!updatingIvMode) {
                updatingIvMode = true;
                // When FRAP is picked in the chooser instead of through the checkbox, the previous
                // mode is saved here too. For example, going from a mode M to FRAP stores M, and
                // unchecking the box later restores M.
                if(nv == ImageViewMouseMode.FRAP) {
                    oldIvMode = ov;
                }
                fireOnClickCb.setSelected(nv == ImageViewMouseMode.FRAP);
                updatingIvMode = false;
            }
        });
        
        vBox.getChildren().addAll(
                new HBox(
                        ivMouseModePane, 
                        roiChooser,
                        editIvBtn
                        ));
        
        // Each container gets its Vgrow set after it is added, so the visible grid takes the
        // remaining height.
        for(Pane ivContainer : ivsContainers) {
            vBox.getChildren().add(ivContainer);
            VBox.setVgrow(ivContainer, Priority.ALWAYS);
        }
        return vBox;
    }
    
    /**
     * Puts the radio button at row 0 of the given column and one checkbox per grid entry below it.
     * Each checkbox is bound both ways to the entry's visibility flag and is disabled while its
     * radio button is not selected.
     */
    private static void addVisibilityNodes(GridPane paramGrid, RadioButton radioBtn, ImageViewGridView ivGrid, final int columnIndex) {
        
        paramGrid.add(radioBtn, columnIndex, 0);
        ivGrid.getNameIvVisibleList().addListener((ListChangeListener.Change<? extends Triple<String, Pane, BooleanProperty>> c) -> {
            while(c.next()) {
                if(c.wasAdded()) {
                    for(Triple<String, Pane, BooleanProperty> added : c.getAddedSubList()) {
                        CheckBox checkBox = new CheckBox(added.getFirst());
                        checkBox.disableProperty().bind(radioBtn.selectedProperty().not());
                        checkBox.selectedProperty().bindBidirectional(added.getThird());
                        // The row is the list size after the change. For example, with two entries
                        // at rows 1 and 2, adding a third puts its checkbox at row 3.
                        paramGrid.add(checkBox, columnIndex, c.getList().size());
                    }
                }
            }
        });
        // Existing entries start at row 1 because row 0 holds the radio button.
        int index = 1;
        for(Triple<String, Pane, BooleanProperty> added : ivGrid.getNameIvVisibleList()) {
            CheckBox checkBox = new CheckBox(added.getFirst());
            checkBox.selectedProperty().bindBidirectional(added.getThird());
            checkBox.disableProperty().bind(radioBtn.selectedProperty().not());
            paramGrid.add(checkBox, columnIndex, index);
            index++;
        }
    }

    public ChartPaneView getChart() {
        return chart;
    }

	/**
	 * Called once while the constructor builds infoPane; it also creates autoUpdateCb, which
	 * starts checked.
	 */
	private final VBox createSummaryBox() {
    	autoUpdateCb = new InscCheckBox(I18N.createStringBinding(70));
        autoUpdateCb.setSelected(true);
        
        Button addChartMarkBtn = new InscButton(I18N.createStringBinding(33));
        addChartMarkBtn.getStyleClass().add("button-secondary");
        // Adds a zero-length marker with an empty name at the current elapsed time: start equals
        // end, horizontal, white. Nothing happens when the controller has no chart controller.
        addChartMarkBtn.setOnAction(e -> {
            ChartPaneCtrl chartsCtrl = ctrl.getChartsCtrl();
            if(chartsCtrl != null) {
	            long t = ctrl.getCurrentElaspetime();
	            chartsCtrl.addMarker(new ChartMarker("", t, t, Orientation.HORIZONTAL, Color.WHITE));
            }
        });
        
        FontIcon icon = new FontIcon(Material.SETTINGS);
        icon.setFill(Color.WHITE);
        icon.setStroke(Color.WHITE);
        Button addChartMarkAdvBtn = new Button(null, icon);
        addChartMarkAdvBtn.getStyleClass().add("button-secondary");
        // Each press builds a new marker form and window; the start and end fields get the current
        // elapsed time as their total duration.
        addChartMarkAdvBtn.setOnAction(e -> {
            long currentElaspetime = ctrl.getCurrentElaspetime();
            XyChartMarkerEditField markFields = new XyChartMarkerEditField(null);
            markFields.getStartField().setTotalDuration(currentElaspetime);
            markFields.getEndField().setTotalDuration(currentElaspetime);
            // rowIndex advances after each field is placed, which puts the five label and field
            // pairs on rows 0 to 4.
            int rowIndex = 0;
            GridPane paramGrid = new GridPane();
            paramGrid.getStyleClass().add("paramGrid");
            paramGrid.add(new InscText(I18N.createStringBinding(479)), 0, rowIndex);
            paramGrid.add(markFields.getNameField(), 1, rowIndex++);
            paramGrid.add(new InscText(I18N.createStringBinding(756)), 0, rowIndex);
            paramGrid.add(markFields.getStartField(), 1, rowIndex++);
            paramGrid.add(new InscText(I18N.createStringBinding(274)), 0, rowIndex);
            paramGrid.add(markFields.getEndField(), 1, rowIndex++);
            paramGrid.add(new InscText(I18N.createStringBinding(259)), 0, rowIndex);
            paramGrid.add(markFields.getDurationField(), 1, rowIndex++);
            paramGrid.add(new InscText(I18N.createStringBinding(160)), 0, rowIndex);
            paramGrid.add(markFields.getColorField(), 1, rowIndex++);
            
            Button confirmBtn = new InscButton(I18N.createStringBinding(170));
            confirmBtn.getStyleClass().add("button-primary");
            // The marker is taken from the form only on confirm; the stage is closed whether or
            // not a chart controller exists.
            confirmBtn.setOnAction(ev -> {
                ChartPaneCtrl chartsCtrl = ctrl.getChartsCtrl();
                if(chartsCtrl != null) {
                    chartsCtrl.addMarker(markFields.getMarker());
                }
                addMarkerStage.close();
            });
            
            HBox confirmPane = new HBox(confirmBtn);
            confirmPane.getStyleClass().add("confirmCancelPane");
            
            Text title = new InscText(I18N.createStringBinding(34));
            title.getStyleClass().add("subtitle");
            VBox root = new VBox(title, paramGrid, confirmPane);
            root.getStyleClass().add("paramHbox");
            addMarkerStage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
            addMarkerStage.setWidth(510);
            addMarkerStage.setHeight(420);
            addMarkerStage.show();
        });
        
        // From top to bottom: the dimension rows, the timing labels, the auto-update checkbox and
        // the two marker buttons.
        VBox vBox = new VBox(
                summaryBox, 
                new VBox(
                        fps, 
                        remainingTime,
                        totalDuration,
                        timePointCurrentDuration, 
                        timePointRemainingtDuration), 
                        autoUpdateCb,
                        new HBox(addChartMarkBtn, addChartMarkAdvBtn)
                );
        vBox.setId("acqSummaryBox");
        return vBox;
    }

    public final InscButton getStopButton() {
        return stopBtn;
    }
    
    public VBox getInfoPane() {
        return infoPane;
    }
    
    public CheckBox getFireOnClickCb() {
        return fireOnClickCb;
    }
    

    /**
     * Places a new view by how many views exist before it. With n views, it goes to column n % 2
     * and row n / 2, so the third view (n = 2) lands in column 0, row 1. One view fills 100%, two
     * split the width 50/50, and three or more use a 2x2 grid of 50% cells.
     */
    public ImageDisplayerView addImageView(String cameraName) {
        ImageDisplayerView iv = new ImageDisplayerView(roiChooser, null);
        VBox.setVgrow(iv, Priority.ALWAYS);
        VBox container = new VBox();
        HBox.setHgrow(container, Priority.ALWAYS);
        double value = 50d;
        switch(ivs.size()) {
            case 0:
                columnConstraints0.setPercentWidth(100d);
                rowConstraints0.setPercentHeight(100d);
                ivsContainer.getColumnConstraints().setAll(columnConstraints0);
                ivsContainer.getRowConstraints().setAll(rowConstraints0);
                break;
            case 1:
                columnConstraints0.setPercentWidth(value);
                columnConstraints1.setPercentWidth(value);
                rowConstraints0.setPercentHeight(100d);
                ivsContainer.getColumnConstraints().setAll(columnConstraints0, columnConstraints1);
                ivsContainer.getRowConstraints().setAll(rowConstraints0);
                
                break;
            default:
                columnConstraints0.setPercentWidth(value);
                columnConstraints1.setPercentWidth(value);
                rowConstraints0.setPercentHeight(value);
                rowConstraints1.setPercentHeight(value);
                ivsContainer.getColumnConstraints().setAll(columnConstraints0, columnConstraints1);
                ivsContainer.getRowConstraints().setAll(rowConstraints0, rowConstraints1);
        }
        
        GridPane.setConstraints(container, ivs.size() % 2, ivs.size() / 2);
        GridPane.setFillHeight(container, true);
        GridPane.setFillWidth(container, true);
        GridPane.setHgrow(container, Priority.ALWAYS);
        GridPane.setVgrow(container, Priority.ALWAYS);
        
        
        
        // The camera-name label is added only for a non-empty name, and its width follows the
        // image's fit width.
        if(cameraName != null && !cameraName.isEmpty()) {
            Label text = new Label(cameraName);
            text.prefWidthProperty().bind(iv.fitWidthProperty());
            text.getStyleClass().add("cameraName");
            container.getChildren().add(text);
        }
        
        container.getChildren().add(iv);
        
        container.getStyleClass().add("loadingAcqImagePane");
        // With fire-on-click on, a primary-button click sends the camera name and ROI to the
        // controller, logs it, and consumes the event.
        iv.addRoiClickedEvents(MouseEvent.MOUSE_CLICKED, (event, roi) -> {
            if(getFireOnClickCb().isSelected() && event.getButton() == MouseButton.PRIMARY) {
                ctrl.mouseClickedOnImage(cameraName, roi);
                Logger.log(ELogLevel.LOG_INFO, "Fire : " + roi);
                event.consume();
            }
        });
        
        // Under the same condition, dragged, released and pressed events are also consumed, which
        // stops their further dispatch while fire-on-click is on.
        iv.addRoiClickedEvents(MouseEvent.MOUSE_DRAGGED, (event, roi) -> {
           if(getFireOnClickCb().isSelected() && event.getButton() == MouseButton.PRIMARY) {
                event.consume();
            } 
        });
        
        iv.addRoiClickedEvents(MouseEvent.MOUSE_RELEASED, (event, roi) -> {
            if(getFireOnClickCb().isSelected() && event.getButton() == MouseButton.PRIMARY) {
                event.consume();
            }
        });
        
        iv.addRoiClickedEvents(MouseEvent.MOUSE_PRESSED, (event, roi) -> {
             if(getFireOnClickCb().isSelected() && event.getButton() == MouseButton.PRIMARY) {
                event.consume();
            }
        });
        
        // The view is added to ivs only after its cell was computed from the old count, so the
        // next call sees the new count.
        ivs.add(iv);
        ivsContainer.getChildren().add(container);
        return iv;
    }
    
    /**
     * Empties the children of both image grids; ivsContainer and ivs are left as they are.
     */
    public void clearImageView() {
        ivGridPerCamera.getChildren().clear();
        ivGridPerChannel.getChildren().clear();
    }
    
    public BooleanProperty pausedProperty() {
        return paused;
    }
    
    public BooleanProperty pauseRequestedProperty() {
        return pauseRequested;
    }

    public BooleanProperty allImageReceivedProperty() {
        return allImageReceived;
    }

    public FrapChannelSummary getFireOnClickSummary() {
        return frapChannel.getFrapChanSummary();
    }
    
    
    @Override
    public Region getLeftNode() {
        return ivPane;
    }
    
    @Override
    public Region getRightNode() {
        return chartAndInfo;
    }

    public void setCtrl(LoadingAcquisitionCtrl ctrl) {
        this.ctrl = ctrl;
    }
    
    public AcquisitionExtraParamView getAcquisitionExtraParam() {
        return acquisitionExtraParam;
    }
    
    /**
     * Loads the processor tree into the graph and selects the given step, or the root when none is
     * given. Every stream under the root is asked for an on-the-fly parameter editor. The editor
     * pane is hidden and takes no space when no editor was returned.
     */
    public void setDataProcessors(ImageStreamStep imageStreamStepRoot, ImageStreamStep imageStreamStepSelected) {
        dataProcGraph.setProcessors(imageStreamStepRoot);
        if(imageStreamStepSelected == null) {
            dataProcGraph.selectRoot();
        } else {
            dataProcGraph.select(imageStreamStepSelected);
        }
        
        for(ImageStreamStep step : imageStreamStepRoot.getAllImageStreams()) {
            INodeContainer paramOnFlyEditor = step.getNewProcessorGenerator().getParamOnFlyEditor(step.getSummaries());
            if(paramOnFlyEditor != null) {
                dataProcessorParamPane.getChildren().add(paramOnFlyEditor.getNode());
            }
        }
        dataProcessorParamPane.setVisible(!dataProcessorParamPane.getChildren().isEmpty());
        dataProcessorParamPane.setManaged(!dataProcessorParamPane.getChildren().isEmpty());
    }
    
    public ImageStreamStep getSelectedDataProcessor() {
        return dataProcGraph.getSelectedImageStream();
    }
    
    public void clearSummaryBox() {
        summaryBox.getChildren().clear();
    }
    
    public void displaySequenceCount() {
        summaryBox.getChildren().add(sequenceSummary);
    }
    
    /**
     * Gets or creates the row for this index, labels it, and appends its node to summaryBox. Since
     * each index keeps one row node, rebuilding the box after clearSummaryBox reuses the same row
     * with its last count.
     */
    public void addDimensionCount(IndexType imageIndex, String name) {
        DimensionCount dimensionCount = getDimensionCount(imageIndex);
        dimensionCount.setDimensionName(name);
        summaryBox.getChildren().add(dimensionCount.getRoot());
    }
    
    /**
     * Lazily creates the row, so setDimensionCount can be called for an index before
     * addDimensionCount has placed it.
     */
    public DimensionCount getDimensionCount(IndexType imageIndex) {
        if(!mapDimensionCount.containsKey(imageIndex)) {
            mapDimensionCount.put(imageIndex, new DimensionCount());
        }
        return mapDimensionCount.get(imageIndex);
    }

    public boolean isLiveRunning() {
        return liveRunning.get();
    }

    public void setLiveRunning(boolean running) {
        liveRunning.set(running);
    }

    /**
     * Clears the device parameters and each sequence modifier view, closes the last marker window
     * if one was opened, and removes the stop, pause and resume handlers.
     */
    public void clear() {
        getAcquisitionExtraParam().clearDevices();
        for(SequenceModifierView view : sequenceModifierViews) {
            view.clear();
        }
        
        if(addMarkerStage != null) {
            addMarkerStage.close();
        }
        stopBtn.setOnAction(null);
        pauseBtn.setOnAction(null);
        resumeBtn.setOnAction(null);
    }

    public void updateSequenceModifier(MdaSummary summary) {
        for(SequenceModifierView view : sequenceModifierViews) {
            view.updateSummary(summary);
        }
    }

    public LoadingAcquisitionCtrl getCtrl() {
        return ctrl;
    }

    public ImageViewGridView getIvGridPerCamera() {
        return ivGridPerCamera;
    }

    public ImageViewGridView getIvGridPerChannel() {
        return ivGridPerChannel;
    }
    
    /**
     * One "name : count" row with the same style classes as the sequence row; the outer class can
     * call its private getRoot because it is nested.
     */
    public static class DimensionCount {
        private HBox root = new HBox();
        private Text dimensionName = new Text();
        private Text dimensionCount = new Text();
        public DimensionCount() {
            dimensionName.getStyleClass().add(DIMENSION_NAME);
            dimensionCount.getStyleClass().add(DIMENSION_IMAGE_NUMBER);
            root = new HBox(dimensionName, dimensionCount);
            root.getStyleClass().add(DIMENSION_SUMMARY);
        }
        
        public void setDimensionCount(String dimensionCount) {
            this.dimensionCount.setText(dimensionCount);
        }
        
        public void setDimensionName(String dimensionName) {
            // Adds a trailing " :", so "Time" is shown as "Time :".
            this.dimensionName.setText(dimensionName + " :");
        }
        
        private HBox getRoot() {
            return root;
        }
    }

    /**
     * Re-entry guard shared by the checkbox and mouse-mode listeners in createIvPane.
     */
    private boolean updatingIvMode;
    /**
     * Mode to restore when fire-on-click is unchecked; it is set whenever FRAP is entered from
     * either control.
     */
    private ImageViewMouseMode oldIvMode;
    
}
