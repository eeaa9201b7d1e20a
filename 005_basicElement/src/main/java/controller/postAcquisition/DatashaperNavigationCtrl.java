/*
 * Shows post-acquisition image arrays as tabs in a tab pane, with one tab and one
 * DatashaperArrayCtrl per image collection, grouped by image stream in mapStream. Selecting a
 * stream rebuilds the tab list from that stream's map. Selecting a tab makes its array the current
 * one and rebuilds the slider container from its dimension navigators. Image, LUT, viewport and
 * ROI callbacks from the base class are passed on to the arrays. Renames, chart markers and
 * descriptions are written back to the project file on disk, and confirming a new data processor
 * tree rebuilds the affected arrays and reprocesses them on a background thread. initialize must
 * run before tabs are used, and after clear the controller holds no view and must not be reused.
 */
package controller.postAcquisition;

import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.dataProcessor.utils.ChartDataProcessorGenerator;
import basicElement.mda.postAcquisition.dataProcessor.utils.DataProcessorGroup;
import basicElement.mda.postAcquisition.dataProcessor.utils.DataProcessorGroupId;
import basicElement.mda.postAcquisition.dataProcessor.utils.NoParamDataProcessGroup;
import basicElement.mda.postAcquisition.dataProcessor.utils.PhasorPlotMultiColorProcessorGroup;
import basicElement.mda.postAcquisition.dataProcessor.utils.RimDataProcessGroup;
import basicElement.mda.postAcquisition.dataProcessor.utils.SimpleImageOptiDataProcessGroup;
import basicElement.mda.postAcquisition.dataProcessor.utils.StitchingProcessGroup;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MultiMdaSummary;
import basicElement.project.GalroliaProject;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.logger.Logger;

import controller.LoadingAcquisitionCtrl;
import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.chart.ChartGenerator;
import controller.configuration.chart.ChartPaneCtrl;
import controller.postAcquisition.mda.dimensionNavigation.DimensionNavigation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.application.Appli;
import main.application.CssFiles;
import main.application.FeaturesManager;

import org.json.JSONObject;

import utils.Utilities;

import view.postAcquisition.dataProcessor.DataProcessorType;
import view.postAcquisition.mda.DatashaperArray;
import view.postAcquisition.mda.DatashaperNavigation;

/**
 * Selection listeners and background work share the fields below, so their flags decide which tab
 * events lead to a tab switch.
 */
public final class DatashaperNavigationCtrl extends ImageDisplayerBaseCtrl {

    /**
     * Set in the constructor and set to null by clear; every method that dereferences it needs a
     * controller that has not been cleared.
     */
    private DatashaperNavigation view;
    /**
     * Array whose image is on display and the only array that receives image, LUT and viewport
     * changes. setNewTab sets it, addCollection points it at the newest array, and selecting a tab
     * that has no array sets it to null.
     */
    private DatashaperArrayCtrl curArray;
    /**
     * A single chart tab reused across stream switches; setNewTab ignores it, and it is shown only
     * while chartCtrl is not null.
     */
    private Tab chartTab = new Tab("Charts");

    /**
     * Map of mda images used as image controller.
     */
    private Map<ImageStreamStep, Map<Tab, DatashaperArrayCtrl>> mapStream = new HashMap<>();
    /**
     * True only while clear runs; the onClosed handler set in addCollection then leaves the maps
     * alone, because clear itself is walking them.
     */
    private boolean clearing;
    /**
     * When false, tab selection changes do not call setNewTab, so bulk edits of the tab list do
     * not switch the current array.
     */
    private boolean fireChangeTabListener = true;
    /**
     * Summary given to initialize; it locates the project file and decides which data processor
     * groups are offered.
     */
    private MultiMdaSummary mainSummary;
    /**
     * Stays null unless initialize receives one from the loading controller or creates one because
     * chart parameters exist.
     */
    private ChartPaneCtrl chartCtrl;
    /**
     * Root stream; its getAllImageStreams covers every stream shown, and it tracks pending changes
     * for confirmDataProcessorTree.
     */
    private ImageStreamStep streamRoot;

    /**
     * Links the view back to this controller and registers two listeners: a stream change rebuilds
     * the tab list, and a tab change switches the current array unless switching is suppressed.
     */
    public DatashaperNavigationCtrl(final ImageDisplayerBaseCtrl acqCtrl, final DatashaperNavigation view) {
        super(acqCtrl);
        this.view = view;
        view.setCtrl(this);
        chartTab.setClosable(false);

        addListener(view.selectedStreamProperty(), (ChangeListener<ImageStreamStep>) (obs, ov, nv) -> updateTabsVisibility());
        addListener(view.arrayTabPane.getSelectionModel().selectedItemProperty(), (ChangeListener<Tab>) (obs, ov, nv) -> {
            if (fireChangeTabListener) {
                setNewTab(nv);
            }
        });
    }

    public DatashaperArrayCtrl getCurArray() {
        return curArray;
    }

    /**
     * Add a tab to a pane.
     */
    public void addExtraTab(final int index, final Tab tab, final boolean select) {
        try {
            fireChangeTabListener = select;
            view.arrayTabPane.getTabs().add(index, tab);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fireChangeTabListener = true;
    }

    /**
     * The chart tab returns at once and leaves curArray as it was. Any other tab is looked up in
     * the selected stream's map, so a tab without an array, such as the description tab, leaves
     * curArray null and nothing more is done.
     */
    private void setNewTab(final Tab tab) {
        if (tab == chartTab) {
            return;
        }
        Map<Tab, DatashaperArrayCtrl> map = mapStream.get(view.getSelectedStream());
        if (map != null) {
            curArray = map.get(tab);
            if (curArray != null) {
                MdaImage currentImage = curArray.getImage();
                view.sliderContainer.getChildren().clear();
                Collection<Tab> tabs = map.keySet();
                if (tabs != null) {
                    // For each dimension in IndexType order, the current array's navigator is
                    // added once if any array of the stream uses that dimension. The contains
                    // check stops duplicates: with two tabs both using time, the time navigator is
                    // added only once.
                    for (IndexType indexType : IndexType.values()) {
                        for (Tab otherTab : tabs) {
                            DatashaperArrayCtrl stack = map.get(otherTab);
                            DimensionNavigation dimensioNavigation = curArray.getDimensioNavigation(indexType);
                            if (stack != null && dimensioNavigation != null && stack.isDimUsed(indexType) && !view.sliderContainer.getChildren().contains(dimensioNavigation)) {
                                view.sliderContainer.getChildren().add(dimensioNavigation);
                            }
                        }
                    }
                }
                // The image is captured before the sliders are rebuilt, then shown through the
                // base class before the array's minis are refreshed.
                setImage(currentImage);
                curArray.refreshMinis();
            }
        }
    }

    /**
     * Builds an array controller for each image collection of every stream, then sets up charts. A
     * chart controller from the loading controller is preferred; otherwise one is created only
     * when the summary has chart parameters, and without one the chart tab is never shown.
     */
    public void initialize(ImageStreamStep imageStream, final MultiMdaSummary summary, final LoadingAcquisitionCtrl loadAcqCtrl) {
        streamRoot = imageStream;
        this.mainSummary = summary;
        List<ImageStreamStep> allImageStream = imageStream.getAllImageStreams();
        fireChangeTabListener = false;
        for (ImageStreamStep stream : allImageStream) {
            for (MdaImageCollection images : stream.getImageCollections()) {
                MdaSummary mdaSummary = images.getSummary();
                // addCollection skips collections whose stream has no images available or whose
                // summary has no image taken, so a stream can end with no entry in mapStream.
                addCollection(stream, images, mdaSummary, mdaSummary.getSubName());
            }
        }
        fireChangeTabListener = true;
        if (loadAcqCtrl != null) {
            chartCtrl = loadAcqCtrl.getChartsCtrl();
        }
        if (chartCtrl == null && !summary.getDataProcAndCharts().getChartParams().isEmpty()) {
            chartCtrl = createChartCtrl();
        }
        if (chartCtrl != null) {
            chartCtrl.setCharts(summary.getDataProcAndCharts());
            chartCtrl.addDeviceChartValue(summary.getDeviceChartDatas());
            chartCtrl.addMarkers(summary.getChartMarkers());
            // Marker edits go to the in-memory summary and, when the project file has a datashaper
            // summary, to that file as well.
            chartCtrl.addChartMarkerListener(chartMarkers -> {
                summary.setChartMarkers(chartMarkers);
                modifyGalroliaProject(project -> {
                    if (project.getSummaryDatashaper() != null) {
                        project.getSummaryDatashaper().setChartMarkers(chartMarkers);
                    }
                });
            });
            chartCtrl.setImageDisplayer(this);
            view.setChartPaneView(chartCtrl.getView());
            chartTab.setContent(chartCtrl.getView());
            Button openDialog = chartCtrl.getView().getOpenDialog();
            // Clicking the chart pane's open-dialog button, which is also the chart tab's graphic,
            // selects the chart tab.
            openDialog.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> view.arrayTabPane.getSelectionModel().select(chartTab));
            chartTab.setGraphic(openDialog);
            chartCtrl.initialize(imageStream, summary);
        }
        view.setDataProcAndCharts(summary.getDataProcAndCharts());
        view.setDescription(summary.getDescriptionMetadata());
        Logger.log(ELogLevel.LOG_INFO, "Datashaper initialized");
    }

    /**
     * Update visibility of tab(s) according to the selected stream.
     */
    private void updateTabsVisibility() {
        ImageStreamStep selectedStream = view.getSelectedStream();
        Map<Tab, DatashaperArrayCtrl> map = mapStream.get(selectedStream);
        if (map != null) {
            Utilities.runSafe(() -> {
                fireChangeTabListener = false;
                int selectedIndex = view.arrayTabPane.getSelectionModel().getSelectedIndex();
                view.arrayTabPane.getTabs().removeIf(tab -> tab != chartTab || chartCtrl == null);
                if (!view.arrayTabPane.getTabs().contains(view.descriptionTab)) {
                    addExtraTab(0, view.descriptionTab, false);
                }
                if (!view.arrayTabPane.getTabs().contains(chartTab) && chartCtrl != null) {
                    addExtraTab(0, chartTab, false);
                }
                fireChangeTabListener = true;
                int firstImageTabIndex = view.arrayTabPane.getTabs().size();
                for (Tab tab : map.keySet()) {
                    view.arrayTabPane.getTabs().add(tab);
                }
                setNewTab(chartTab);
                // With nothing selected before, the first image tab is chosen. The old index is
                // clamped to the new list: with a previous index of 5 and four tabs now, index 3
                // is selected. The selection fires with the listener enabled, so setNewTab picks
                // the array for the new tab.
                if (selectedIndex == -1) {
                    selectedIndex = firstImageTabIndex;
                }
                selectedIndex = Math.min(view.arrayTabPane.getTabs().size() - 1, selectedIndex);
                view.arrayTabPane.getSelectionModel().select(selectedIndex);
            });
        }
    }

    /**
     * Builds a chart controller over the view's chart; initialize calls it only when the loading
     * controller supplied none.
     */
    protected ChartPaneCtrl createChartCtrl() {
        return new ChartPaneCtrl(this, view.getChart());
    }

    @Override
    public void clear() {
        if (chartCtrl != null) {
            chartCtrl.clear();
        }
        super.clear();
        // Set before the tabs are removed so that onClosed handlers do not edit maps while the
        // loops below iterate them.
        clearing = true;
        view.arrayTabPane.getTabs().clear();
        for (Map<Tab, DatashaperArrayCtrl> map : mapStream.values()) {
            for (DatashaperArrayCtrl ctrl : map.values()) {
                ctrl.clear();
            }
        }
        if (streamRoot != null) {
            streamRoot.clear(true);
        }
        mapStream.clear();
        streamRoot = null;
        view = null;
        curArray = null;
        clearing = false;
        if (chartCtrl != null) {
            chartCtrl.clear();
        }
        chartCtrl = null;
    }

    /**
     * Add stack images in a view and store it in list.
     */
    private void addCollection(ImageStreamStep imageStream, final MdaImageCollection images, final MdaSummary summary, final String name) {
        if (imageStream.areImagesAvailable() && summary.isImageTaken()) {
            DatashaperArray stack = new DatashaperArray();
            final Tab tab = new Tab(name, stack);
            MenuItem renameItem = new MenuItem("Rename");
            // Opens a transparent, window-modal rename dialog owned by the view's window. Confirm
            // writes the text as-is, even if empty, to the tab, the summary and both project
            // summaries with the same summary number; Cancel only closes it.
            renameItem.setOnAction(renameEvent -> {
                Stage stage = new Stage(StageStyle.TRANSPARENT);
                Button cancelBtn = new Button("Cancel");
                Button confirmBtn = new Button("Confirm");
                confirmBtn.getStyleClass().add("button-primary");
                cancelBtn.getStyleClass().add("button-secondary");
                TextField textField = new TextField(summary.getSubName());
                HBox content = new HBox(textField, confirmBtn, cancelBtn);
                content.getStyleClass().add("renameSequenceRoot");
                StackPane root = new StackPane(content);
                root.getStyleClass().add("shadowPane");

                Scene scene = new Scene(root);
                scene.getStylesheets().add(CssFiles.getTheme());
                scene.getStylesheets().addAll(CssFiles.ALL_FILES);
                scene.setFill(Color.TRANSPARENT);
                stage.setScene(scene);
                stage.initOwner(view.getScene().getWindow());
                stage.initModality(Modality.WINDOW_MODAL);

                confirmBtn.setOnAction(confirmEvent -> {
                    final String newName = textField.getText();
                    tab.setText(newName);
                    summary.setSubName(newName);
                    modifyGalroliaProject(project -> {
                        project.getSummaryMda().getSum(summary.getSummaryNum()).setSubName(newName);
                        project.getSummaryDatashaper().getSum(summary.getSummaryNum()).setSubName(newName);
                    });
                    stage.close();
                });
                cancelBtn.setOnAction(cancelEvent -> stage.close());
                stage.show();
            });
            tab.setContextMenu(new ContextMenu(renameItem));
            // Each stream's map is created lazily the first time one of its collections qualifies.
            if (!mapStream.containsKey(imageStream)) {
                mapStream.put(imageStream, new LinkedHashMap<>());
            }
            Map<Tab, DatashaperArrayCtrl> map = mapStream.get(imageStream);
            try {
                DatashaperArrayCtrl stackCtrl = new DatashaperArrayCtrl(imageStream, stack, images, this, summary);
                // Applies the ROIs already on the camera as added ROIs, with no changed or removed
                // sets.
                stackCtrl.updateRoi(getRoisCamera(), null, null);
                map.put(tab, stackCtrl);
                // Each navigator's filter change refilters the charts. The chart controller is
                // looked up when the event fires, so a null one is skipped.
                for (DimensionNavigation nav : stackCtrl.getDimensionNavigation()) {
                    addSliderListener(nav);
                }
                tab.setClosable(false);
                curArray = stackCtrl;
                // Unless clear is in progress, closing drops the array from the stream's map,
                // clears it and asks the JVM for a garbage collection.
                tab.setOnClosed(value -> {
                    if (!clearing) {
                        map.remove(tab);
                        stackCtrl.clear();
                        System.gc();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void addSliderListener(DimensionNavigation dimNav) {
        dimNav.addFilterListener(() -> {
            ChartPaneCtrl chartCtrlLoc = getChartCtrl();
            if (chartCtrlLoc != null) {
                chartCtrlLoc.filter();
            }
        });
    }

    @Override
    protected void roiChanged(final Collection<RoiCameraPosition> added, final Collection<RoiCameraPosition> changed, final Collection<RoiCameraPosition> removed, final Collection<RoiCameraPosition> all) {
        super.roiChanged(added, changed, removed, all);
        if (mapStream != null) {
            for (Map<Tab, DatashaperArrayCtrl> map : mapStream.values()) {
                for (DatashaperArrayCtrl array : map.values()) {
                    array.updateRoi(added, changed, removed);
                }
            }
        }
    }

    @Override
    protected void onImageChanged(final String camera, final MdaImage oldImage, final MdaImage newImage) {
        super.onImageChanged(camera, oldImage, newImage);
        if (curArray != null) {
            curArray.setImage(newImage);
        }
    }

    /**
     * Identity comparison, so an array counts as current only if it is the very instance held in
     * curArray.
     */
    boolean isCurrentArray(final DatashaperArrayCtrl array) {
        return curArray == array;
    }

    public MultiMdaSummary getSummaries() {
        return mainSummary;
    }

    public ChartPaneCtrl getChartCtrl() {
        return chartCtrl;
    }

    @Override
    protected void onLutChanged() {
        super.onLutChanged();
        // curArray is null-checked here, like the other callbacks.
        if (curArray != null) {
            curArray.updateLut();
        }
    }

    @Override
    protected void onViewportChanged(final String camera, final Viewport rect) {
        super.onViewportChanged(camera, rect);
        if (curArray != null) {
            curArray.setViewport(camera, rect);
        }
    }

    /**
     * Returns the live values view of the selected stream's map, or null when that stream has no
     * arrays.
     */
    public Collection<DatashaperArrayCtrl> getDatashaperArrays() {
        Map<Tab, DatashaperArrayCtrl> map = mapStream.get(view.getSelectedStream());
        return map == null ? null : map.values();
    }

    /**
     * Both pending lists are read from the root before confirmChange is called. Removed streams
     * lose their arrays; each stream to refresh is reset and arrays are rebuilt for it and all its
     * sub-streams. Reprocessing then runs on a thread named Image reprocessor, and the charts are
     * updated at its end.
     */
    public void confirmDataProcessorTree(DataProcessorAndCharts dataProcAndChart) throws GalroliaException {
        List<ImageStreamStep> imageStreamRootToRefresh = streamRoot.getImageStreamRootToRefresh();
        List<ImageStreamStep> removedImageStream = streamRoot.getRemovedImageStream();
        streamRoot.confirmChange();
        getSummaries().setDataProcessorAndCharts(dataProcAndChart);
        view.setShowProgress(true);
        // Each removed stream's arrays are cleared and its map emptied after being taken out of
        // mapStream.
        for (ImageStreamStep streamToRemove : removedImageStream) {
            Map<Tab, DatashaperArrayCtrl> map = mapStream.remove(streamToRemove);
            if (map != null) {
                for (DatashaperArrayCtrl array : map.values()) {
                    array.clear();
                }
                map.clear();
            }
        }
        for (ImageStreamStep stream : imageStreamRootToRefresh) {
            // Reset happens before any sub-stream's arrays are rebuilt, so the new controllers are
            // built on the reset streams.
            stream.reset();
            for (ImageStreamStep subStream : stream.getAllImageStreams()) {
                Map<Tab, DatashaperArrayCtrl> map = mapStream.remove(subStream);
                if (map != null) {
                    for (DatashaperArrayCtrl array : map.values()) {
                        array.clear();
                    }
                    map.clear();
                }
                for (MdaImageCollection images : subStream.getImageCollections()) {
                    MdaSummary mdaSummary = images.getSummary();
                    addCollection(subStream, images, mdaSummary, mdaSummary.getSubName());
                }
            }
        }
        view.setDataProcAndCharts(dataProcAndChart);
        // Reprocessing and waiting run off the UI thread; the charts and progress indicator go
        // back through runSafe.
        new Thread(() -> {
            // All streams start reprocessing first and are then waited on in turn, followed by a
            // fixed one-second pause. An interrupt stops the waiting, but the UI update below
            // still runs.
            for (ImageStreamStep stream : imageStreamRootToRefresh) {
                stream.reprocessAllImages();
            }
            try {
                for (ImageStreamStep stream : imageStreamRootToRefresh) {
                    stream.waitUntilCompleted();
                }
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // chartCtrl and view are read on the UI thread and may be null if clear ran meanwhile.
            Utilities.runSafe(() -> {
                if (chartCtrl != null) {
                    chartCtrl.setCharts(dataProcAndChart);
                }
                if (view != null) {
                    view.setShowProgress(false);
                }
            });
        }, "Image reprocessor").start();
    }

    public ImageStreamStep getImageStream() {
        return streamRoot;
    }

    /**
     * Returns a new list on each call: the chart generators' processors first, then time groups,
     * focus groups, the RIM group, the multicolor channel group, stitching, position groups and
     * the phasor group, each added only when its condition holds.
     */
    public Collection<DataProcessorGroup> getDataProcessorGroup() {
        List<DataProcessorGroup> res = new ArrayList<>();
        if (getChartCtrl() != null && getChartCtrl().getChartGenerators() != null) {
            for (ChartGenerator generator : getChartCtrl().getChartGenerators()) {
                ChartDataProcessorGenerator dataProcGenerator = generator.getChartDataProcessorGenerator();
                if (dataProcGenerator != null) {
                    res.add(dataProcGenerator);
                }
            }
        }
        boolean stiching = false;
        boolean time = false;
        boolean channel = false;
        boolean focus = false;
        boolean position = false;
        // Flags are ORed over all summaries, so one summary is enough. A dimension counts when
        // used with more than one image, while a mosaic only needs to be used: one summary with
        // five time points and one channel turns on the six time groups but not the channel group.
        for (MdaSummary summary : mainSummary.getSumList()) {
            time |= summary.getTime().isUsed() && summary.getTime().getImageNumber() > 1;
            channel |= summary.getChannels().isUsed() && summary.getChannels().getImageNumber() > 1;
            focus |= summary.getFocus().isUsed() && summary.getFocus().getImageNumber() > 1;
            stiching |= summary.getMosaic().isUsed();
            position |= summary.getPositions().isUsed() && summary.getPositions().getImageNumber() > 1;
        }
        if (time) {
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.TIME_AVERAGE, DataProcessorType.TIME_AVERAGE));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.TIME_MEDIAN, DataProcessorType.TIME_MEDIAN));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.TIME_MAX, DataProcessorType.TIME_MAX));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.TIME_MIN, DataProcessorType.TIME_MIN));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.TIME_STANDARD_DEVIATION, DataProcessorType.TIME_STANDARD_DEVIATION));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.TIME_SUM, DataProcessorType.TIME_SUM));
        }
        if (focus) {
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.FOCUS_AVERAGE, DataProcessorType.FOCUS_AVERAGE));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.FOCUS_MEDIAN, DataProcessorType.FOCUS_MEDIAN));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.FOCUS_MAX, DataProcessorType.FOCUS_MAX));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.FOCUS_MIN, DataProcessorType.FOCUS_MIN));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.FOCUS_STANDARD_DEVIATION, DataProcessorType.FOCUS_STANDARD_DEVIATION));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.FOCUS_SUM, DataProcessorType.FOCUS_SUM));
        }
        if (FeaturesManager.get().isRimAvailable()) {
            res.add(new RimDataProcessGroup());
        }
        if (channel) {
            res.add(new NoParamDataProcessGroup(DataProcessorGroupId.CHANNEL_MULTICOLOR, DataProcessorType.CHANNEL_MULTICOLOR, true));
        }
        if (stiching) {
            res.add(new StitchingProcessGroup());
        }
        if (position) {
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.POSITION_AVERAGE, DataProcessorType.POSITION_AVERAGE));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.POSITION_MEDIAN, DataProcessorType.POSITION_MEDIAN));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.POSITION_MAX, DataProcessorType.POSITION_MAX));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.POSITION_MIN, DataProcessorType.POSITION_MIN));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.POSITION_STANDARD_DEVIATION, DataProcessorType.POSITION_STANDARD_DEVIATION));
            res.add(new SimpleImageOptiDataProcessGroup(DataProcessorGroupId.POSITION_SUM, DataProcessorType.POSITION_SUM));
        }
        if (FeaturesManager.get().isPcoFlimAvailable()) {
            res.add(new PhasorPlotMultiColorProcessorGroup());
        }
        return res;
    }

    /**
     * Looks for files ending in .cbf in the save path's folder named after the first summary's
     * directory, and acts only when exactly one matches; none, several or an unreadable folder do
     * nothing. The file is read as JSON, changed by the modifier, then written back whole. Any
     * exception shows an error dialog with its message.
     */
    private void modifyGalroliaProject(Consumer<GalroliaProject> modifier) {
        File[] listFiles = new File(mainSummary.getSave().path, mainSummary.getSum(0).getDirName()).listFiles(file -> file.getName().endsWith(".cbf"));
        if (listFiles != null && listFiles.length == 1) {
            final File projectFile = listFiles[0];
            try {
                GalroliaProject project = new GalroliaProject(new JSONObject(FileUtils.readFile(projectFile)), projectFile);
                modifier.accept(project);
                FileUtils.saveFile(projectFile, project.toJson(projectFile).toString());
            } catch (Exception ex) {
                DisplayError.display(Appli.getStage(), I18N.get(114, ex.getMessage()));
                ex.printStackTrace();
            }
        }
    }

    /**
     * Updates the in-memory summary, both summaries in the project file, the view, and each stream
     * that has arrays in mapStream; streams without qualifying collections are not told.
     */
    public void setDescription(final String text) {
        mainSummary.setDescriptionMetadata(text);
        modifyGalroliaProject(project -> {
            project.getSummaryMda().setDescriptionMetadata(text);
            project.getSummaryDatashaper().setDescriptionMetadata(text);
        });
        view.setDescription(text);
        for (ImageStreamStep stream : mapStream.keySet()) {
            stream.setExperimentDescription(text, false);
        }
    }

}
