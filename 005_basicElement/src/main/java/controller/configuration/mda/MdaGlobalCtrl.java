/*
 * Controls one multi-dimensional acquisition sequence. It builds one pane controller per dimension
 * (time, positions or tiling, focus, channels, autofocus, background stabilisation, script,
 * photomanipulation and any configured extra dimensions) and keeps them in allPaneCtrl, whose
 * order is the acquisition order. Listeners set up in the constructor send changes to a pane's
 * image count, validity, camera parameters or time interval back into the total image number, the
 * estimated duration and the preview text, and on to the owning MultiMdaCtrl. The current
 * MdaDimensionConfiguration decides which panes are shown or ignored. update and getSummary
 * convert between the panes and an MdaSummary, and clear detaches the global listeners registered
 * here.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.Stage;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.ExtraDimensionSettings;
import basicElement.mda.summary.AcquisitionModifier;
import basicElement.mda.summary.AutoFocusSummary;
import basicElement.mda.summary.BackgroundStabilisationModifier;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.ExtraDimensionSummary;
import basicElement.mda.summary.FocusSummary;
import basicElement.mda.summary.FrapSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.PythonScriptAcquisitionModifier;
import basicElement.mda.summary.TimeSummary;
import basicElement.project.CurrentProject;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.unit.TimeUnit;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;
import com.galrolia.utils.logger.Logger;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.SetChangeListener;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.HBox;

import main.application.Appli;
import main.application.FeaturesManager;
import main.application.MainWindow;
import main.application.Resources;

import utils.Utilities;

import view.GlobalBackground;
import view.configuration.mda.AutoFocusView;
import view.configuration.mda.BackgroundStabilizationView;
import view.configuration.mda.DeviceMinMaxDimensionView;
import view.configuration.mda.FocusView;
import view.configuration.mda.FrapDimensionView;
import view.configuration.mda.MdaGlobal;
import view.configuration.mda.MdaPane;
import view.configuration.mda.MonoChannelsView;
import view.configuration.mda.MosaicDimensionView;
import view.configuration.mda.MultiChannelsView;
import view.configuration.mda.MultiDeviceTableDimensionView;
import view.configuration.mda.MultiPositionsView;
import view.configuration.mda.PythonScriptAcqModifierView;
import view.configuration.mda.RepetitionDimensionView;
import view.configuration.mda.SparqDimensionView;
import view.configuration.mda.TimeView;

/**
 * Acts as the image displayer handed to every pane controller, and exposes the sequence's preview
 * pane through getView.
 */
public class MdaGlobalCtrl extends ImageDisplayerBaseCtrl implements VisualElement {

    private MdaGlobal view;
    /**
     * Total number of images the sequence will take. It is recomputed by refreshTotalImageNumber,
     * and its listener refreshes the duration, the parent's image count and the preview text.
     */
    public IntegerProperty imageNumber = new SimpleIntegerProperty();

    protected TimeCtrl timeCtrl;
    protected ChannelDimensionCtrl channelsCtrl;
    protected MultiPositionsCtrl positionsCtrl;
    protected MosaicDimensionCtrl mosaicCtrl;
    protected FocusCtrl focusCtrl;
    protected AutoFocusCtrl autoFocusCtrl;
    protected BackgroundStabilisationCtrl backgroundStabilizationCtrl;
    protected PythonScriptAcqModifierCtrl pythonScriptCtrl;
    protected FrapDimensionCtrl frapCtrl;
    /**
     * Settings the extra panes were built from. getExtraDimensions returns a read-only view of
     * this list.
     */
    private List<ExtraDimensionSettings> extraDimensions = new ArrayList<>();
    /**
     * Controllers built from extraDimensions. They are also members of allPaneCtrl, and their
     * image counts multiply into the total.
     */
    private List<MdaPaneCtrl<? extends DimensionSummary>> extraDimensionCtrls = new ArrayList<>();

    private AcquisitionVisualizerCtrl acqVisuCtrl;
    /**
     * True only when every pane in allPaneCtrl reports dimensionOk. Each pane's movable state is
     * bound to it, and a switch to true refreshes the parent's image stream and the chart.
     */
    BooleanProperty allDimensionOk = new SimpleBooleanProperty();
    private ScrollPane mdaGlobalContainer;
    /**
     * Id of the background info message that checkOrder removes once the core dimensions are
     * valid.
     */
    private Integer autofocusFirstWarning;
    /**
     * Shared with every pane controller and with the reorderer. List position is the dimension
     * order, and refreshDimensionList derives each pane's order index from it.
     */
    protected List<MdaPaneCtrl<?>> allPaneCtrl = new ArrayList<>();
    /**
     * Estimated total duration and pure exposure time, both set by refreshDuration and copied into
     * each summary.
     */
    private long totalMs;
    private long totalExposure;
    private MultiMdaCtrl multiMdaCtrl;
    private NodeMouseReorganizer<MdaPaneCtrl<?>> reorderer;

    /**
     * Runs after a camera parameter or the camera set changes. Any exception is swallowed so that
     * a failing exposure query does not stop the remaining refreshes.
     */
    private Runnable paramChanged = () -> Utilities.runSafe(() -> {
        try {
            getChannelsCtrl().updateTotalExposure();
            refreshDuration();
            multiMdaCtrl.updateImageNumber();
        } catch (Exception ignore) {}
    });
    /**
     * Adapts the camera manager's per-id callback to paramChanged. The ids themselves are not
     * used.
     */
    private Consumer<Iterable<SubDeviceId>> paramChanged2 = ids -> paramChanged.run();
    /**
     * Re-applies the visibility rules whenever any device is initialised or closed, because the
     * presence of the XY and focus devices decides which panes are available.
     */
    private Runnable configChangeListener = () -> Utilities.runSafe(()-> setDimensionVisibilities());

    private SetChangeListener<Camera> cameraListener = c -> refreshTotalImageNumber();

    private MdaDimensionConfigurationCtrl mdaDimCtrl;
    private ExternalParameterViewContainer parameterContainer;
    private MdaDimensionConfigurationCtrl.MdaDimensionConfiguration config;
    /**
     * Positions and tiling share one slot in allPaneCtrl. Mosaic is created with addNow false, and
     * exchangeDimension swaps the two, so this flag says which one currently occupies the slot.
     */
    private boolean tilingShown = false;

    public MdaGlobalCtrl(MdaGlobal view, ScrollPane mdaContainer, MultiMdaCtrl multiMdaCtrl,
                         ExternalParameterViewContainer parameterContainer) {
        view.setCtrl(this);
        this.multiMdaCtrl = multiMdaCtrl;
        this.parameterContainer = parameterContainer;
        this.view = view;
        mdaGlobalContainer = mdaContainer;

        if (Resources.getMicroscopeConfig().isShowAcquisitionChart()) {
            acqVisuCtrl = new AcquisitionVisualizerCtrl(view);
        }
        SnapAndLiveCtrl.getCameras().addListener(cameraListener );

        // Drag and drop reorders allPaneCtrl in place. After a drop, the order indices, preview,
        // order message, chart and duration are all recomputed from the new order.
        reorderer = new NodeMouseReorganizer<>(view, allPaneCtrl);
        reorderer.addOrderChangedListener(() -> {
            refreshDimensionList();
            checkOrder();
            updatePreviewText();
            updateAcquisitionVisualization();
            updateDuration();
        });

        // config must be set before createAllDimensions, which reads its extra dimensions, and
        // before createFocusDimension, which reads its focus axis.
        config = MdaDimensionConfigurationCtrl.lastConfig();
        createAllDimensions();
        // Rebuilds the extra panes from the configuration and applies the axis and visibility
        // rules to every pane.
        setConfig(MdaDimensionConfigurationCtrl.lastConfig());
        AllDevices.getEventDeviceDispatcher().addAnyDeviceInitListener(configChangeListener);
        AllDevices.getEventDeviceDispatcher().addAnyDeviceCloseListener(configChangeListener);
        axisChanged();
        setDimensionVisibilities();
        // allPaneCtrl must be non-empty here, because openFirstDimension expands the element at
        // index 0.
        openFirstDimension();
        refreshTotalImageNumber();
        AllDevices.getCameraManager().addAfterParamChangeListener(paramChanged2);
        SnapAndLiveCtrl.getCameras().addListener((SetChangeListener<? super Camera>)c -> paramChanged.run());
        addListener(timeCtrl.time.intervalProperty(), val->refreshDuration());
        addListener(imageNumber, val-> {
            refreshDuration();
            multiMdaCtrl.updateImageNumber();
            updatePreviewText();
        });
        // Only a change to true triggers a refresh. Going from valid to invalid leaves the image
        // stream and chart as they were.
        addListener(allDimensionOk, (obs, ov, nv) -> {
            if(nv ) {
                multiMdaCtrl.updateImageStream();
                updateAcquisitionVisualization();
            }
        });
        addListener(getChannelsCtrl().channelsTotalExposureProperty(), val->refreshDuration());

        updatePreviewText();
        addListener(view.isImageTakenProperty(), (obs, ov, nv) -> refreshTotalImageNumber());
        refreshDimensionList();
        checkOrder();
    }

    private void updateAcquisitionVisualization() {
        // Builds the summary with saveProject set to true before it is passed to the chart.
        updateAcquisitionVisualization(getSummary(true));
    }

    /**
     * Does nothing when no chart was created (the chart option is off) or while any pane is
     * invalid. Update failures are shown in an error dialog instead of being thrown.
     */
    private void updateAcquisitionVisualization(MdaSummary mdaSummary) {
        if(acqVisuCtrl != null) {
            if(allDimensionOk.get()) {
                try {
                    acqVisuCtrl.update(mdaSummary);
                } catch (GalroliaException e) {
                    DisplayError.display(MainWindow.getStage(), e);
                }
            }
        }
    }

    /**
     * Closes every pane, deactivates those with zero images, then hides the sequence pagination.
     */
    public void showAllSequence() {
        closeAll(ctrl -> ctrl.imageNbProperty().get() == 0);
        multiMdaCtrl.view.setPaginationVisible(false);
    }

    public void addSequence() {
        closeAll(ctrl1 -> ctrl1.imageNbProperty().get() == 0);
        multiMdaCtrl.addNewMda(true);
    }

    public void copy() {
        multiMdaCtrl.copyMda(this);
    }

    /**
     * The sequence is removed only if the user confirms.
     */
    public void delete() {
        YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(),
                I18N.get(249), ()-> multiMdaCtrl.removeMda(this), null, null);
    }

    public void edit() {
        multiMdaCtrl.show(this);
    }

    public void closeAll() {
        closeAll(ctrl -> true);
    }

    /**
     * Every pane is closed. The predicate only decides which panes are also deactivated before
     * closing.
     */
    private void closeAll(Predicate<MdaPaneCtrl<?>> activationFct) {
        for (MdaPaneCtrl<?> ctrl: allPaneCtrl) {
            if(activationFct.test(ctrl)) {
                ctrl.setActivated(false);
            }
            ctrl.close();
        }
    }

    /**
     * Creation order matters: channels are built before focus, positions and the extra panes,
     * because those constructors receive channelsCtrl.
     */
    protected void createAllDimensions() {
        createTimeDimension();
        createMosaicDimension();
        createChannelDimension();
        createFocusDimension();
        createPositionDimension();
        createAutoFocusDimension();
        createBackgroundStabilizationDimension();
        createPythonScriptDimension();
        createFrapDimension();
        setExtraDimensions(config.getExtraDimensions());
        List<MdaPaneCtrl<?>> defaultOrder = new ArrayList<>();
        defaultOrder.add(timeCtrl);
        defaultOrder.add(positionsCtrl);
        defaultOrder.add(mosaicCtrl);
        defaultOrder.add(focusCtrl);
        defaultOrder.add(channelsCtrl);
        defaultOrder.addAll(extraDimensionCtrls);
        // Panes listed in defaultOrder take their index there; all others get Integer.MAX_VALUE
        // and keep their relative creation order, since List.sort is stable. For example, time,
        // channels, focus, positions, autofocus, stabilisation, script, photomanipulation, then
        // extras becomes time, positions, focus, channels, extras, autofocus, stabilisation,
        // script, photomanipulation. Mosaic is not in the list yet.
        allPaneCtrl.sort((e1, e2)->{
            int idx1 = defaultOrder.indexOf(e1);
            int idx2 = defaultOrder.indexOf(e2);
            if(idx1 < 0 ) idx1 = Integer.MAX_VALUE;
            if(idx2 < 0 ) idx2 = Integer.MAX_VALUE;
            return Integer.compare(idx1,idx2);
        });
    }

    /**
     * Replaces every extra pane. A null list leaves none. A setting that throws while its pane is
     * built is reported, and the remaining settings are still processed.
     */
    public void setExtraDimensions(List<ExtraDimensionSettings> extraDimensions) {
        clearMinMaxDimensionCtrls();
        this.extraDimensions.clear();
        if(extraDimensions != null) {
            this.extraDimensions.addAll(extraDimensions);
            for(ExtraDimensionSettings extraDim: extraDimensions) {
                try {
                    createExtraDimensions(extraDim );
                } catch (Exception e) {
                    DisplayError.display(Appli.getStage(), e);
                }
            }
        }
        refreshDimensionList();
    }

    /**
     * Each extra pane is removed from allPaneCtrl and loses its image displayer before the
     * tracking list is emptied.
     */
    private void clearMinMaxDimensionCtrls() {
        for(MdaPaneCtrl<?> minMaxDimCtrl: extraDimensionCtrls) {
            removeDimension(minMaxDimCtrl);
        }
        extraDimensionCtrls.clear();
    }

    /**
     * Chooses a view and controller from the display type. On a missing device or stage, or an
     * unavailable option, it shows an error and returns null without adding anything. A pane is
     * added and tracked only when both the view and the controller were built.
     */
    private MdaPaneCtrl<?> createExtraDimensions(ExtraDimensionSettings extraDim) {
        MdaPane dimView = null;
        MdaPaneCtrl<? extends DimensionSummary> dimCtrl = null;
        List<SubDeviceId> deviceIds = extraDim.getDeviceIds();
        if(extraDim.getDisplayType().isOptionAvailable()) {
            switch (extraDim.getDisplayType() ) {
                case TimeDimension: {
                    TimeView timeView = new TimeView();
                    dimView = timeView;
                    dimCtrl = new ExtraDimensionTimeCtrl(extraDim.getName(), timeView, allPaneCtrl, true);
                }
                    break;
                case MultiDeviceTableDimension:
                    // A device table needs at least one device id, otherwise error 473 is shown
                    // and no pane is created.
                    if(deviceIds == null || deviceIds.isEmpty()) {
                        DisplayError.display(Appli.getStage(), I18N.get(473));
                        break;
                    }
                    MultiDeviceTableDimensionView multiDeviceView = new MultiDeviceTableDimensionView();
                    dimView = multiDeviceView;
                    dimCtrl = new MultiDeviceTableDimensionCtrl(deviceIds, extraDim.getName(), multiDeviceView, allPaneCtrl, true);
                    break;
                case PositionDimension:
                    // The stage is looked up by the configured name. A null result means it is
                    // unknown, and error 474 is shown.
                    Stage stage = AllDevices.getStage(extraDim.getStageName());
                    if(stage == null) {
                        DisplayError.display(Appli.getStage(), I18N.get(474));
                    } else {
                        MultiPositionsView multiPositionsView = new MultiPositionsView(null);
                        dimView = multiPositionsView;
                        dimCtrl = new ExtraMultiPositionDimensionCtrl(stage, extraDim.getName(), multiPositionsView, channelsCtrl, allPaneCtrl, this, true);
                    }
                    break;
                case RepetitionDimension:
                    RepetitionDimensionView repetitionView = new RepetitionDimensionView();
                    dimView = repetitionView;
                    dimCtrl = new RepetitionDimensionCtrl(extraDim.getName(), repetitionView, allPaneCtrl, true);
                    break;
                case SparqDimension:
                    SparqDimensionView sparqView = new SparqDimensionView();
                    dimView = sparqView;
                    dimCtrl = new SparqDimensionCtrl(extraDim.getName(), sparqView, allPaneCtrl, true);
                    break;
                default:
                    // Every other display type is treated as a sweep over the first device id.
                    // That id must be present and must resolve to a NumberDevice.
                    if(deviceIds == null || deviceIds.isEmpty() || deviceIds.get(0) == null) {
                        DisplayError.display(Appli.getStage(), I18N.get(465));
                        break;
                    }
                    if(!(AllDevices.getDevice(deviceIds.get(0)) instanceof NumberDevice)) {
                        DisplayError.display(Appli.getStage(), I18N.get(466));
                        break;
                    }
                    DeviceMinMaxDimensionView minMaxView = new DeviceMinMaxDimensionView();
                    dimView = minMaxView;
                    dimCtrl = new DeviceMinMaxDimensionCtrl(deviceIds.get(0), extraDim.getName(), minMaxView, allPaneCtrl, this, true);
                    break;
            }
        } else {
            DisplayError.display(Appli.getStage(), I18N.get(231, extraDim.getDisplayType()));
        }
        if(dimView != null && dimCtrl != null) {
            // Extra panes are always orderable and added to allPaneCtrl immediately.
            addDimension(dimView, dimCtrl, true, true);
            extraDimensionCtrls.add(dimCtrl);
        }
        return dimCtrl;
    }

    /**
     * Concatenates the name and image count of each active pane in list order. For example, active
     * panes named T with 10 images and C with 3 give "T10 C3 ".
     */
    private void updatePreviewText() {
        StringBuilder message = new StringBuilder();
        for (MdaPaneCtrl<?> ctrl: allPaneCtrl) {
            if(ctrl.isActived()) {
                message.append(ctrl.getName() + ctrl.imageNbProperty().get() + " ");
            }
        }
        view.setPreviewDimOrder(message.toString());
    }

    private void createFrapDimension() {
        FrapDimensionView frapView = new FrapDimensionView();
        frapCtrl = new FrapDimensionCtrl(frapView, allPaneCtrl, false);
        addDimension(frapView, frapCtrl, false , true);
    }

    /**
     * Collects the error messages of active, non-ignored panes under a header built from the
     * sequence name, and adds a line when no pane is active. If nothing was appended, the header
     * is removed too, so an empty builder means no error.
     */
    public StringBuilder getError() {
        String header = view.getName() + " :\n";
        StringBuilder error = new StringBuilder(header);
        for (MdaPaneCtrl<?> dimensionCtrl: allPaneCtrl) {
            if(dimensionCtrl.isActived() && dimensionCtrl.isIgnored() == false){
                String focusError = dimensionCtrl.getErrorMessage();
                if(focusError != null) {
                    error.append("\t" + focusError + "\n");
                }
            }
        }

        boolean oneActive = false;
        for (MdaPaneCtrl<?> dim: allPaneCtrl) {
            oneActive |= dim != null && dim.isActived() && !dim.isIgnored();
        }
        if(!oneActive) {
            error.append("\tNo active dimension");
        }
        if(error.length() == header.length()) {
            error.delete(0, header.length());
        }
        return error;
    }

    protected void createAutoFocusDimension() {
        // Modifier panes such as autofocus are not orderable and are always placed in the static
        // group.
        AutoFocusView autofocus = new AutoFocusView(false);
        autoFocusCtrl = new AutoFocusCtrl(autofocus, allPaneCtrl, this, false);
        autoFocusCtrl.setImageDisplayer(this);
        addDimension(autofocus, autoFocusCtrl, false , true);
    }

    protected void createBackgroundStabilizationDimension() {
        BackgroundStabilizationView autofocus = new BackgroundStabilizationView();
        // This view also needs its controller set explicitly, in addition to being passed to the
        // constructor.
        backgroundStabilizationCtrl = new BackgroundStabilisationCtrl(this, autofocus, allPaneCtrl, false );
        backgroundStabilizationCtrl.setImageDisplayer(this);
        autofocus.setCtrl(backgroundStabilizationCtrl);
        addDimension(autofocus, backgroundStabilizationCtrl, false, true);
    }

    protected void createPythonScriptDimension() {
        PythonScriptAcqModifierView pythonView = new PythonScriptAcqModifierView();
        pythonScriptCtrl = new PythonScriptAcqModifierCtrl(pythonView, allPaneCtrl, false );
        pythonScriptCtrl.setImageDisplayer(this);
        addDimension(pythonView, pythonScriptCtrl, false, true);
    }


    /**
     * Uses the orderable multi-channel pane when isIIS3DAvailable is true and isMaicoAvailable is
     * false. Otherwise it uses the fixed mono-channel pane.
     */
    protected void createChannelDimension() {
        boolean orderable;
        MdaPane channels;
        if(FeaturesManager.get().isIIS3DAvailable() && !FeaturesManager.get().isMaicoAvailable()) {
            orderable = true;
            final MultiChannelsView multiChannels = new MultiChannelsView();
            channels = multiChannels;
            channelsCtrl = new MultiChannelsCtrl(multiChannels, allPaneCtrl, this, orderable);
            channelsCtrl.setImageDisplayer(this);
        } else {
            orderable = false;
            MonoChannelsView monoChannels = new MonoChannelsView();
            channels = monoChannels;
            channelsCtrl = new MonoChannelsCtrl(monoChannels, allPaneCtrl, orderable);
            channelsCtrl.setImageDisplayer(this);
        }
        addDimension(channels, channelsCtrl, orderable, true);
    }

    private void createPositionDimension() {
        MultiPositionsView multiPositions = new MultiPositionsView(parameterContainer);
        positionsCtrl = new MultiPositionsCtrl(multiPositions, channelsCtrl, allPaneCtrl, this, true);
        positionsCtrl.setImageDisplayer(this);
        addDimension(multiPositions, positionsCtrl, true, true);
    }

    private void createMosaicDimension() {
        MosaicDimensionView mosaic = new MosaicDimensionView(parameterContainer);
        mosaicCtrl = new MosaicDimensionCtrl(mosaic, allPaneCtrl, this, true);
        mosaicCtrl.setImageDisplayer(this);
        // addNow is false, so mosaic stays out of allPaneCtrl until showMosaicDimension swaps it
        // in. Its listeners and drag-and-drop are still wired now, so they work once it is
        // inserted.
        addDimension(mosaic, mosaicCtrl, true, false);
    }

    private void createTimeDimension() {
        TimeView time = new TimeView();
        timeCtrl = new TimeCtrl(time, allPaneCtrl, true);
        timeCtrl.setImageDisplayer(this);
        addDimension(time, timeCtrl , true, true);
    }

    private void createFocusDimension() {
        FocusView focus = new FocusView();
        // The focus axis comes from the configuration, which must already be set at this point.
        focusCtrl = new FocusCtrl(config.getAxis().getFocusAxis(), focus, channelsCtrl, allPaneCtrl, true);
        focusCtrl.setImageDisplayer(this);
        addDimension(focus, focusCtrl, true, true);
    }

    protected void openFirstDimension() {
        // Throws if allPaneCtrl is empty.
        allPaneCtrl.get(0).expand();
    }

    /**
     * For each pane, a used entry in the configuration means activated and not ignored, and an
     * unused entry means ignored and deactivated. Photomanipulation additionally needs a device
     * with an inner device and the feature flag. The list is renumbered at the end so ignored
     * panes drop out of the view.
     */
    protected void setDimensionVisibilities()
    {
        if(timeCtrl != null) {
            timeCtrl.setIgnored(!config.getTime().isUsed());
            timeCtrl.setActivated(config.getTime().isUsed());
            timeCtrl.setName(config.getTime().getName());
        }
        updateAxisDimensionVisibilities();
        if(channelsCtrl != null) {
            boolean channelAvailable = config.getChannel().isUsed();
            channelsCtrl.setIgnored(!channelAvailable);
            channelsCtrl.setActivated(channelAvailable);
            channelsCtrl.setName(config.getChannel().getName());
            channelsCtrl.setParameterVisibility(config.getChanParamVisibility());
        }
        if(frapCtrl != null) {
            boolean frapAvailable = AllDevices.getFrap() != null &&
                    AllDevices.getFrap().getFrap() != null && config.getPhotomanipulation().isUsed() && FeaturesManager.get().isFrapAvailable();
            frapCtrl.setActivated(frapAvailable);
            frapCtrl.setIgnored(!frapAvailable);
            frapCtrl.setName(config.getPhotomanipulation().getName());
        }
        refreshDimensionList();
    }

    /**
     * xyPresent needs both XY axis devices and isIIS5DAvailable. Stabilisation depends on it too.
     * Focus and autofocus instead need the focus device and isIIS3DAvailable.
     */
    private void updateAxisDimensionVisibilities() {
        boolean xyPresent = AllDevices.getDevice(getAxisDimensions().getxAxis()) != null &&
                AllDevices.getDevice(getAxisDimensions().getyAxis()) != null && FeaturesManager.get().isIIS5DAvailable();
        if(positionsCtrl != null) {
            positionsCtrl.setName(config.getPositions().getName());
            mosaicCtrl.setName(config.getTiling().getName());
            boolean tilingAvailable = FeaturesManager.get().isTilingAvailable();
            // Each of positions and mosaic offers a switch to the other only when the other is
            // enabled in the configuration and XY exists. Switching to tiling additionally needs
            // the tiling feature.
            positionsCtrl.getView().setSwitchableToMosaic(config.getTiling().isUsed() && xyPresent && tilingAvailable );
            mosaicCtrl.getView().setSwitchableToPosition(config.getPositions().isUsed() && xyPresent);
            // If the pane in the slot is disabled in the configuration, it is swapped for the
            // other one. For example, mosaic shown with tiling unused reverts to positions.
            // Positions shown but unused tries mosaic, which only swaps if tiling is available.
            if(tilingShown && !config.getTiling().isUsed()) {
                showMultiPositionDimension();
            } else if(!tilingShown && !config.getPositions().isUsed()) {
                showMosaicDimension();
            }
            // Only the pane currently in the slot can be active, and each ignored flag is the
            // exact negation of its activated flag.
            positionsCtrl.setActivated(xyPresent && !tilingShown && config.getPositions().isUsed());
            positionsCtrl.setIgnored(!xyPresent || tilingShown || !config.getPositions().isUsed());
            mosaicCtrl.setActivated(xyPresent && tilingShown && tilingAvailable && config.getTiling().isUsed());
            mosaicCtrl.setIgnored(!xyPresent || !tilingShown || !tilingAvailable || !config.getTiling().isUsed());
        }
        if(backgroundStabilizationCtrl != null) {
            boolean stabAvailable = xyPresent;
            backgroundStabilizationCtrl.setActivated(stabAvailable && config.getStabilization().isUsed());
            backgroundStabilizationCtrl.setIgnored(!stabAvailable || !config.getStabilization().isUsed());
            backgroundStabilizationCtrl.setName(config.getStabilization().getName());
            // Modifier panes are reset after every visibility change.
            backgroundStabilizationCtrl.reset();
        }

        boolean pythonAllowed = FeaturesManager.get().isCustomScriptsAvailable();
        if(pythonScriptCtrl != null) {
            pythonScriptCtrl.setActivated(config.getPythonScript().isUsed() && pythonAllowed);
            pythonScriptCtrl.setIgnored(!config.getPythonScript().isUsed() || !pythonAllowed);
            pythonScriptCtrl.setName(config.getPythonScript().getName());
            pythonScriptCtrl.reset();
        }

        boolean focusPresent = AllDevices.getDevice(getAxisDimensions().getFocusAxis()) != null && FeaturesManager.get().isIIS3DAvailable();
        if(focusCtrl != null) {
            focusCtrl.setName(config.getFocus().getName());
            focusCtrl.setActivated(focusPresent && config.getFocus().isUsed());
            focusCtrl.setIgnored(!focusPresent || !config.getFocus().isUsed());

        }
        if(autoFocusCtrl != null) {
            boolean autofocusAvailable = focusPresent;
            autoFocusCtrl.setActivated(autofocusAvailable && config.getAutofocus().isUsed());
            autoFocusCtrl.setIgnored(!autofocusAvailable || !config.getAutofocus().isUsed());
            autoFocusCtrl.setName(config.getAutofocus().getName());
            autoFocusCtrl.reset();
        }
    }

    /**
     * Non-ignored panes get consecutive indices in list order. Ignored panes get
     * allPaneCtrl.size(), so they sort after all others. For example, [time, positions ignored,
     * focus] gives time 0, focus 1, positions 3. Views are split into orderable and static groups
     * for the layout.
     */
    protected void refreshDimensionList() {
        List<Node> orderableDims = new ArrayList<>();
        List<Node> staticDims = new ArrayList<>();
        int cpt = 0;
        for (MdaPaneCtrl<?> ctrl: allPaneCtrl) {
            if(!ctrl.isIgnored()) {
                ctrl.setOrder(cpt++);
                if(ctrl.isOrderable()) {
                    orderableDims.add(ctrl.getView());
                } else {
                    staticDims.add(ctrl.getView());
                }
            } else {
                ctrl.setOrder(allPaneCtrl.size());
            }
        }
        view.setOrderableDimensions(orderableDims);
        view.setStaticDimensions(staticDims);
        updatePreviewText();
    }

    protected void refreshTotalImageNumber() {
        imageNumber.set(computeImageNumber());
    }
    /**
     * Returns 0 unless at least one pane is active and the view's image-taken flag is set. The
     * standard count is the product of the real image numbers of focus, channels, time, positions,
     * mosaic and each extra pane.
     */
    protected int computeImageNumber()
    {
        boolean focusactived = focusCtrl.isActived();
        boolean channelactive = channelsCtrl != null && channelsCtrl.isActived();
        // A channel pane with zero images turns off the variable-focus count.
        boolean channelNoEmpty = getChannelsCtrl().imageNbProperty().get() > 0; // when there is no channels
        boolean isVariableFocus = focusactived && channelactive && channelNoEmpty;
        boolean oneActived = false;
        Iterator<MdaPaneCtrl<?>> iterator = allPaneCtrl.iterator();
        // Stops at the first active pane.
        while(!oneActived && iterator.hasNext()) {
            oneActived |= iterator.next().isActived();
        }
        if(oneActived && view.isImageTaken()) {
            int focusRealNumber = focusCtrl.getRealImageNumber();
            int channelRealNumber = channelsCtrl == null ? 1 : channelsCtrl.getRealImageNumber();
            int timeRealNumber = timeCtrl.getRealImageNumber();
            int positionRealNumber = positionsCtrl.getRealImageNumber();
            int mosaicRealNumber = mosaicCtrl.getRealImageNumber();
            int minMaxDimsRealNumber = 1;
            for(MdaPaneCtrl<?> minMaxCtrl: extraDimensionCtrls) {
                minMaxDimsRealNumber *= minMaxCtrl.getRealImageNumber();
            }
            int standardImageNumber = focusRealNumber * channelRealNumber * timeRealNumber * positionRealNumber * mosaicRealNumber * minMaxDimsRealNumber;
            // Each channel with a Z series contributes the focus count and each other channel
            // contributes 1. If every channel has a Z series, the standard product is used. For
            // example, focus 5, channel count 2 with only one Z series, and time 10 give a
            // standard count of 100 and a variable count of (5+1)×10 = 60.
            int channelAndFocus = 0;
            if(channelsCtrl != null) {
                boolean zSeriesOnly = true;
                for (ChannelObjCtrl ctrl: channelsCtrl.getCtrls()) {
                    boolean zSeries = ctrl.getZSeries();
                    zSeriesOnly &= zSeries;
                    channelAndFocus += zSeries ? focusRealNumber : 1;
                }
                isVariableFocus &= !zSeriesOnly;
            } else {
                channelAndFocus = 1;
            }

            // The focus pane's variable-count flag is set to false on both return paths.
            focusCtrl.setVariableImageNumber(false);
            int variableStepImageNumber = channelAndFocus * timeRealNumber * positionRealNumber * mosaicRealNumber * minMaxDimsRealNumber;
            return isVariableFocus ? variableStepImageNumber : standardImageNumber;
        }
        focusCtrl.setVariableImageNumber(false);
        return 0;
    }

    /**
     * The pane also loses its image displayer, so it stops reporting to this controller.
     */
    protected void removeDimension(MdaPaneCtrl<?> dimensionCtrl) {
        allPaneCtrl.remove(dimensionCtrl);
        dimensionCtrl.setImageDisplayer(null);
    }

    /**
     * With addNow false, the pane's listeners and drag-and-drop are wired without inserting it
     * into allPaneCtrl, as is done for mosaic.
     */
    protected void addDimension(MdaPane mdaView, MdaPaneCtrl<?> dimensionCtrl, boolean isOrderable, boolean addNow) {
        if(addNow) {
            allPaneCtrl.add(dimensionCtrl);
        }
        mdaView.getTitledPane().expandedProperty().addListener((obs, wasExpanded, isExpanded)->{
            if(isExpanded) {
                // scroll the container so that the expanded pane is visible
                Platform.runLater(() -> {
                    Bounds bounds = mdaView.getBoundsInLocal();
                    bounds = mdaView.localToScene(bounds);
                    bounds = mdaGlobalContainer.getContent().sceneToLocal(bounds);
                    double yMin = bounds.getMinY();
                    double fullHeight = mdaGlobalContainer.getContent().getBoundsInLocal().getHeight();
                    double viewportHeight = mdaGlobalContainer.getViewportBounds().getHeight();
                    if(fullHeight > viewportHeight) {
                        // Scrolls so the pane's top lines up with the viewport. For example,
                        // content 1000 high, viewport 400 and pane top at 300 give a vvalue of
                        // 300/600 = 0.5. Content that fits the viewport is not scrolled.
                        double value = yMin / (fullHeight - viewportHeight);
                        mdaGlobalContainer.setVvalue(value);
                    }
                });
            }
        });
        // On validation, the pane is closed, deactivated if it holds zero images, focus moves to
        // the next unfinished pane, and the project is marked modified.
        dimensionCtrl.setOnValidation(value -> {
            dimensionCtrl.close();
            Logger.log(ELogLevel.LOG_INFO, dimensionCtrl + " " + dimensionCtrl.imageNbProperty().get());
            if(dimensionCtrl.imageNbProperty().get() == 0) {
                dimensionCtrl.setActivated(false);
            }
            goToNextDimension(dimensionCtrl);
            updatePreviewText();
            CurrentProject.setModified(true);
        });
        dimensionCtrl.dimensionUsed.addListener((obs, ov, nv) -> {
            // A pane that becomes unused while expanded hands the focus to the next unfinished
            // pane.
            if(!nv && mdaView.getTitledPane().isExpanded()) {
                goToNextDimension(dimensionCtrl);
            }
            updatePreviewText();
        });

        dimensionCtrl.dimensionOkProperty().addListener((obs, ov, nv)-> {
            checkOrder();
            updateDimensionOk();
            updatePreviewText();
        });

        // A change to any pane's real image count recomputes the total and refreshes the chart.
        dimensionCtrl.realImageNumberProperty().addListener((obs, ov, nv) -> {
            refreshTotalImageNumber();
            updateAcquisitionVisualization();
        });
        // Panes can only be dragged while every dimension is valid.
        dimensionCtrl.bindMovableProperty(allDimensionOk);
        if(isOrderable) {
            reorderer.addDragAndDrop(dimensionCtrl);
        }
        dimensionCtrl.setImageDisplayer(this);
    }

    /**
     * An AND over every pane in allPaneCtrl, so an empty list yields true. The same value also
     * enables or disables reordering.
     */
    private void updateDimensionOk() {
        boolean res  = true;
        for(MdaPaneCtrl<?> ctrl: allPaneCtrl) {
            res &= ctrl.isDimensionOk();
        }
        allDimensionOk.set(res);
        reorderer.setMovable(res);
    }

    protected void updateDimension(MdaPaneCtrl<?> ctrl, DimensionSummary summary) {
        // A virtual summary leaves the pane inactive even when it is marked used. A null summary
        // only deactivates the pane and leaves its content and order untouched.
        boolean active = summary != null && summary.isUsed() && !summary.isVirtual();
        if(ctrl != null) {
            ctrl.setActivated(active);
            if(summary != null) {
                ctrl.update(summary);
                // The saved index becomes the order that update later sorts allPaneCtrl by.
                ctrl.setOrder(summary.getIndex());
            }
        }
    }

    /**
     * Modifiers carry no index and no virtual flag, so only the activation and content are
     * applied.
     */
    protected void updateDimension(MdaPaneCtrl<?> ctrl, AcquisitionModifier summary) {
        boolean active = summary != null && summary.isUsed();
        if(ctrl != null) {
            ctrl.setActivated(active);
            if(summary != null) {
                ctrl.update(summary);
            }
        }
    }

    /**
     * Exposure is the maximum over the current cameras, converted from milliseconds to the current
     * unit. A camera whose exposure query throws is skipped.
     */
    private void refreshDuration() {
        List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
        double exposure = 0.0;
        for(Camera camera: cameras) {
            try{
                exposure = Math.max(exposure, camera.getExposure());
            }   catch (Exception ignore){}
        }
        exposure = TimeUnit.MS.toCurrentUnit(exposure);
        try {
            int timeOrder = timeCtrl.getOrder();
            int realTimePoint;
            int nbImageInTimePoint;
            // With time active, realTimePoint is (time count − 1) multiplied by the counts of
            // active panes ordered at or before time, and nbImageInTimePoint is the product of
            // those counts. For example, positions 3 ordered before time with 10 points give 9×3 =
            // 27 intervals and 3 images per time point. A single time point gives 0 intervals.
            if(timeCtrl.isActived()) {
                realTimePoint = 1;
                nbImageInTimePoint = 1;
                for(MdaPaneCtrl<?> ctrl: allPaneCtrl) {
                    if(timeCtrl == ctrl) {
                        // dont add 'time' for nb time Points
                        realTimePoint *= ctrl.imageNbProperty().get() - 1;
                    } else if(ctrl.getOrder() <= timeOrder && ctrl.isActived()) {
                        realTimePoint *= ctrl.imageNbProperty().get();
                        nbImageInTimePoint *= ctrl.imageNbProperty().get();
                    }
                }
            } else {
                realTimePoint = 0;
                nbImageInTimePoint = 1;
            }
            long duration = timeCtrl.time.intervalProperty().get();
            long noTimePointDuration;
            // With active, non-empty channels, the pure exposure is (imageNumber / channel count)
            // × total channel exposure, using integer division. For example, 60 images over 2
            // channels gives 30 × the channel exposure. Otherwise it is imageNumber × the maximum
            // camera exposure.
            if(channelsCtrl.isActived() && getChannelsCtrl().imageNbProperty().get() != 0) {
                double exposureChan = TimeUnit.MS.toCurrentUnit(getChannelsCtrl().channelsTotalExposureProperty().get());
                noTimePointDuration = (long) (imageNumber.intValue() / getChannelsCtrl().imageNbProperty().get() * exposureChan);
            } else {
                noTimePointDuration = (long) (imageNumber.intValue() * exposure);
            }

            // The total is the larger of the interval-driven duration and the pure exposure time.
            // For example, 27 intervals of 1000 plus 3×50 exposure gives 27150, unless the
            // exposure total is larger.
            totalMs = (long) Math.max(realTimePoint * duration + nbImageInTimePoint * exposure, noTimePointDuration);
            totalExposure = noTimePointDuration;
            multiMdaCtrl.updateDuration();
        } catch (Exception e) {
            // On failure, the exception is printed and totalMs and totalExposure keep their
            // previous values.
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 with no current camera. With channels inactive, the result is imageNumber × the
     * sum of all camera buffer sizes. With channels active, it uses the average buffer size
     * instead. For example, buffers of 800 and 400 with 10 images give 12000 or 6000.
     */
    public long getEstimatedTotalBytes() {
        List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
        if (cameras.isEmpty()) return 0;

        long totalCameraBufferSize = 0;
        for (Camera camera : cameras) {
            totalCameraBufferSize += camera.getImageBufferSize();
        }
        long imgCount = imageNumber.get();

        boolean channelActive = channelsCtrl != null && channelsCtrl.isActived();

        if (channelActive) {
            totalCameraBufferSize = totalCameraBufferSize / cameras.size();
            imgCount = imgCount * totalCameraBufferSize;
        }
        else
            return imgCount * totalCameraBufferSize;

        return imgCount;
    }


    /**
     * The info message is removed once time, focus, positions and, if present, channels are all
     * valid.
     */
    private void checkOrder() {
        boolean channelOk = channelsCtrl == null || channelsCtrl.isDimensionOk();
        if(timeCtrl.isDimensionOk() && focusCtrl.isDimensionOk() && channelOk && positionsCtrl.isDimensionOk()) {
            GlobalBackground.removeInfoMessage(autofocusFirstWarning);
        }
    }

    /**
     * Marks the pane validated, then expands the first other pane in list order that is not yet
     * valid. If none remains, the pane is closed and the parent shows its save and start actions.
     */
    private void goToNextDimension(MdaPaneCtrl<?> ctrl) {

        ctrl.isValidateProperty().set(true);
        Iterator<MdaPaneCtrl<?>> iterator = allPaneCtrl.iterator();
        MdaPaneCtrl<?> pane = null;
        boolean nextFound = false;
        while(iterator.hasNext()) {
            pane = iterator.next();
            if(ctrl != pane && !pane.dimensionOkProperty().get()) {
                pane.expand();
                nextFound = true;
                break;
            }
        }

        if(!nextFound) {
            ctrl.close();
            multiMdaCtrl.showSaveAndStartAcq();
        }
    }

    public final MdaSummary getSummary() {
        return getSummary(false);
    }

    /**
     * A pane counts as used only if it is active and in allPaneCtrl, so the positions or mosaic
     * pane not in the slot is reported unused. The duration totals are those from the last
     * refreshDuration.
     */
    public MdaSummary getSummary(boolean saveProject) {
        FocusSummary focus = focusCtrl.getSummary(isDimensionUsed(focusCtrl), saveProject);
        TimeSummary time = timeCtrl.getSummary(isDimensionUsed(timeCtrl) ,saveProject);
        ChannelSummary channel = channelsCtrl.getSummary(isDimensionUsed(channelsCtrl), saveProject);
        MultiPositionsSummary stage = positionsCtrl.getSummary(isDimensionUsed(positionsCtrl), saveProject);
        FrapSummary frap = frapCtrl.getSummary(isDimensionUsed(frapCtrl), saveProject);
        AutoFocusSummary autofocus = autoFocusCtrl.getSummary(isDimensionUsed(autoFocusCtrl), saveProject);
        BackgroundStabilisationModifier backgroundStab = backgroundStabilizationCtrl.getSummary(isDimensionUsed(backgroundStabilizationCtrl), saveProject);
        PythonScriptAcquisitionModifier pythonScript = pythonScriptCtrl.getSummary(isDimensionUsed(pythonScriptCtrl), saveProject);
        MosaicSummary mosaic = mosaicCtrl.getSummary(isDimensionUsed(mosaicCtrl), saveProject);
        List<DimensionSummary> minMaxSummaries = new ArrayList<>();
        for(MdaPaneCtrl<? extends DimensionSummary> minMaxDimCtrl: extraDimensionCtrls) {
            minMaxSummaries.add(minMaxDimCtrl.getSummary(isDimensionUsed(minMaxDimCtrl), saveProject));
        }

        MdaSummary mdaSummary = new MdaSummary(channel, stage, time, focus,
                autofocus, backgroundStab, pythonScript,frap, mosaic, minMaxSummaries);
        mdaSummary.setMainCamera(CameraConfigurationCtrl.getCurrentCameraName());
        mdaSummary.totalDuration = totalMs;
        mdaSummary.totalExposure = totalExposure;
        mdaSummary.setSubName(view.getName());
        if(acqVisuCtrl != null) {
            mdaSummary.setExtraParam(acqVisuCtrl.getParameters());
        }
        mdaSummary.refreshSortedList();
        mdaSummary.setActive(view.isActive());
        mdaSummary.setAxis(getAxisDimensions());
        mdaSummary.setTakeImageTaken(view.isImageTaken());
        return mdaSummary;
    }

    public boolean isActive() {
        return view.isActive();
    }

    /**
     * List membership matters because a pane swapped out of the slot or a removed extra pane may
     * still hold an activated state.
     */
    public boolean isDimensionUsed(MdaPaneCtrl<?> dimCtrl) {
        return dimCtrl.isActived() && allPaneCtrl.contains(dimCtrl);
    }

    public int getChannelImageNumber() {
        return channelsCtrl.getRealImageNumber();
    }

    public int getTimeImageNumber() {
        return timeCtrl.getRealImageNumber();
    }

    public int getFocusImageNumber() {
        return focusCtrl.getRealImageNumber();
    }

    public int getPositionsImageNumber() {
        return positionsCtrl.getRealImageNumber();
    }

    /**
     * Applies the summary, then sorts allPaneCtrl by the order indices that updateDimension copied
     * from it. Modifier panes keep the indices from the previous renumbering. The list is
     * renumbered, and every pane is closed and marked validated before the totals and the parent
     * are refreshed.
     */
    public void update(MdaSummary summary) {
        view.setName(summary.getSubName());
        view.setActive(summary.isActive());
        view.setImageTaken(summary.isImageTaken());
        updateAllDimensions(summary);
        allPaneCtrl.sort((dimCtrl1, dimCtrl2)-> Integer.compare(dimCtrl1.getOrder(), dimCtrl2.getOrder()));
        refreshDimensionList();
        for(MdaPaneCtrl<?> ctrl: allPaneCtrl) {
            ctrl.close();
            ctrl.isValidateProperty().set(true);
        }

        refreshTotalImageNumber();
        multiMdaCtrl.showSaveAndStartAcq();
        multiMdaCtrl.updateDuration();
        multiMdaCtrl.updateImageNumber();
    }

    /**
     * Axes are applied first because the visibility rules depend on them. Positions wins over
     * mosaic when both are used. Extra panes are rebuilt from the settings stored in each
     * ExtraDimensionSummary; summaries of other types, and settings whose pane cannot be built,
     * are skipped.
     */
    protected void updateAllDimensions(MdaSummary summary) {
        setAxisDimensions(summary.getAxis());
        if(summary.getPositions().isUsed()) {
            showMultiPositionDimension();
        } else if(summary.getMosaic().isUsed() && FeaturesManager.get().isTilingAvailable()) {
            showMosaicDimension();
        }
        updateDimension(focusCtrl, summary.getFocus());
        updateDimension(timeCtrl, summary.getTime());
        updateDimension(channelsCtrl, summary.getChannels());
        updateDimension(positionsCtrl, summary.getPositions());
        updateDimension(frapCtrl, summary.getFrap());
        updateDimension(mosaicCtrl, summary.getMosaic());
        updateDimension(autoFocusCtrl, summary.getAutofocus());
        updateDimension(backgroundStabilizationCtrl, summary.getBackgroundStab());
        updateDimension(pythonScriptCtrl, summary.getPythonScript());
        clearMinMaxDimensionCtrls();
        for(DimensionSummary minMaxDim: summary.getMinMaxDims()) {
            if (minMaxDim instanceof ExtraDimensionSummary) {
                MdaPaneCtrl<?> minMaxCtrl = createExtraDimensions(((ExtraDimensionSummary) minMaxDim).getExtraDimensionSettings() );
                if(minMaxCtrl != null) {
                    updateDimension(minMaxCtrl, minMaxDim);
                }
            }
        }
    }

    public void reset() {
        timeCtrl.reset();
        getChannelsCtrl().reset();
        positionsCtrl.reset();
        focusCtrl.reset();
        frapCtrl.reset();
        autoFocusCtrl.reset();
        mosaicCtrl.reset();
    }

    public ChannelDimensionCtrl getChannelsCtrl() {
        return channelsCtrl;
    }

    public void showMultiPositionDimension() {
        // tilingShown changes even when exchangeDimension makes no swap.
        tilingShown = false;
        exchangeDimension(mosaicCtrl, positionsCtrl);
    }

    public void showMosaicDimension() {
        // Without the tiling feature, neither the flag nor the slot changes.
        if(FeaturesManager.get().isTilingAvailable()) {
            tilingShown = true;
            exchangeDimension(positionsCtrl, mosaicCtrl);
        }
    }

    /**
     * Swaps only when toRemove is in the list and toAdd is not. The new pane takes the same index,
     * inherits the activated state and expansion, and the removed pane is marked ignored. The list
     * is then renumbered and the image total recomputed.
     */
    private void exchangeDimension(MdaPaneCtrl<?> toRemove, MdaPaneCtrl<?> toAdd) {
        if(allPaneCtrl.contains(toRemove) && !allPaneCtrl.contains(toAdd)) {
            int indexOf = allPaneCtrl.indexOf(toRemove);
            boolean expanded = toRemove.getView().getTitledPane().isExpanded();
            if(toAdd != null) {
                toAdd.setIgnored(false);
                toAdd.setActivated(toRemove.isActived());
            }
            toRemove.setIgnored(true);
            allPaneCtrl.remove(indexOf);
            allPaneCtrl.add(indexOf, toAdd);
            if(expanded) {
                toAdd.expand(false);
            }
            refreshDimensionList();
            refreshTotalImageNumber();
        }
    }


    public long getTotalMs() {
        return totalMs;
    }

    @Override
    public HBox getView() {
        return view.getPreviewPane();
    }

    public MdaGlobal getMdaView() {
        return view;
    }

    /**
     * Removes the camera-manager, camera-set and device-dispatcher listeners registered in the
     * constructor, so those global sources no longer call into this controller, and clears the
     * panes, reorderer and chart.
     */
    @Override
    public void clear() {
        super.clear();
        AllDevices.getCameraManager().removeAfterParamChangeListener(paramChanged2);
        timeCtrl.clear();
        channelsCtrl.clear();
        positionsCtrl.clear();
        focusCtrl.clear();
        autoFocusCtrl.clear();
        frapCtrl.clear();
        reorderer.clear();
        if(acqVisuCtrl != null) {
            acqVisuCtrl.clear();
        }
        SnapAndLiveCtrl.getCameras().removeListener(cameraListener);
        AllDevices.getEventDeviceDispatcher().removeAnyDeviceInitListener(configChangeListener);
        AllDevices.getEventDeviceDispatcher().removeAnyDeviceCloseListener(configChangeListener);
    }

    public void stageCalibChanged() {
        mosaicCtrl.stageCalibChanged();
    }

    public void updateDuration() {
        multiMdaCtrl.updateDuration();
    }
    public void updateImageNumber() {
        multiMdaCtrl.updateImageNumber();
    }

    public StringProperty nameProperty() {
        return getMdaView().nameProperty();
    }

    /**
     * Does nothing when the axes are equal (Objects.equals also handles null). Otherwise the
     * configuration is changed in place and the axis-dependent panes are refreshed.
     */
    public void setAxisDimensions(AxisEditorParams axis) {
        if(!Objects.equals(config.getAxis(), axis)) {
            config.setAxis( axis);
            axisChanged();
        }
    }

    /**
     * Pushes the axes to positions, mosaic, focus and autofocus, then recomputes which of them are
     * available and renumbers the list.
     */
    private void axisChanged() {
        positionsCtrl.setAxis( config.getAxis());
        mosaicCtrl.setAxis( config.getAxis());
        focusCtrl.setAxis( config.getAxis());
        autoFocusCtrl.setAxis( config.getAxis());
        updateAxisDimensionVisibilities();
        refreshDimensionList();
    }

    public List<ExtraDimensionSettings> getExtraDimensions() {
        return Collections.unmodifiableList(extraDimensions);
    }

    public AxisEditorParams getAxisDimensions() {
        return config.getAxis();
    }

    /**
     * The editor controller is created once and reused. The window is shown before init is called
     * on it.
     */
    public void showEditDimensions() {
        MdaDimensionConfigurationCtrl mdaDimCtrlLoc = getMdaDimensionEditorCtrl();
        view.showEditDimensionsWindows();
        mdaDimCtrlLoc.init();
    }

    private MdaDimensionConfigurationCtrl getMdaDimensionEditorCtrl() {
        if(mdaDimCtrl == null) {
            mdaDimCtrl = new MdaDimensionConfigurationCtrl(view.getMdaDimensionsConfig(), this);
        }
        return mdaDimCtrl;
    }

    public void setActive(boolean active) {
        view.setActive(active);
    }

    /**
     * The new configuration must be stored first, because setExtraDimensions, axisChanged and
     * setDimensionVisibilities all read it.
     */
    public void setConfig(MdaDimensionConfigurationCtrl.MdaDimensionConfiguration mdaDimensionConfiguration) {
        this.config = mdaDimensionConfiguration;
        setExtraDimensions(mdaDimensionConfiguration.getExtraDimensions());
        axisChanged();
        setDimensionVisibilities();
    }

    /**
     * Returns the stored object itself, which setAxisDimensions also modifies in place.
     */
    public MdaDimensionConfigurationCtrl.MdaDimensionConfiguration getConfig() {
        return config;
    }
}
