/*
 * Builds the two screens of a focus-lock calibration. The first holds live camera images and the
 * z-scan settings. The second holds a result image with ROI tools and a chart of detected points.
 * The widgets are built lazily by the first getViewNode call, so every method that reads or writes
 * a widget needs that call first. User actions go to a controller given through setCtrl. The
 * controller sends results back through the setters for progress, detected points, slider range
 * and ROIs. The shown cameras are kept in step with SnapAndLiveCtrl in both directions, with one
 * cached panel per camera name.
 */
package view.configuration.camera.merfish;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.merfish.MerfishCalibration;
import basicElement.device.calibration.merfish.MerfishFocusLockCalibrationManager;
import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarNoBkgd;
import basicElement.fxElement.SliderAndIntegerField;
import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.chart.chartfxlib.MouseStringValueDisplayer;
import basicElement.roi.RoiData;
import basicElement.roi.RoiType;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscCheckComboBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.camera.SnapAndLiveCtrl;
import controller.configuration.camera.merfish.MerfishFocusLockCalibCtrl;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.AxisMode;
import de.gsi.chart.axes.spi.DefaultNumericAxis;
import de.gsi.chart.plugins.Zoomer;
import de.gsi.dataset.spi.DoubleDataSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.collections.SetChangeListener;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.Utilities;

import view.configuration.camera.CalibrationView;
import view.configuration.camera.CameraConfiguration;
import view.configuration.camera.RoiTypeChooser;
import view.configuration.mda.RoiCheckComboBox;
import view.displaySettings.OtherSettings;

public class MerfishFocusLockCalibView extends CalibrationView<MerfishCalibration> {

        /**
         * Image views keyed by camera name, created on demand by getIv; nothing here ever removes
         * an entry.
         */
        private Map<String, ZoomableImageView> ivs = new HashMap<>();
        /**
         * Caches one panel per camera name. Because the same instance comes back each time, the
         * removal in the live-set listener detaches exactly the node that was added earlier.
         */
        private Map<String, Node> ivAndExposureMap = new HashMap<>();
        HBox ivRoot = new HBox();
        private InscCheckComboBox<Camera> cameras = new InscCheckComboBox<>();
        private VBox scanParameterPane, scanResultPane;
        /**
         * Set by setCtrl. Several handlers read this field when they fire, not when they are
         * built, so it must be assigned before the user clicks or moves anything on the result
         * screen.
         */
        private MerfishFocusLockCalibCtrl ctrl;
        /**
         * The only series in the chart. It is cleared, appended to or replaced by the
         * detected-point methods, and the mouse readout reads it.
         */
        private DoubleDataSet dataset = new DoubleDataSet("");
        private StackPane viewNode;
        private SliderAndIntegerField sliderResult;
        private CheckBox showPlaneCb;
        private ZoomableImageView ivResult;
        private RoiCheckComboBox markRoiCb;
        private CheckBox maskUsedCb;
        private XYChart xyChart;
        private CircularProgressBar progressBar;

        public MerfishFocusLockCalibView(MerfishFocusLockCalibrationManager merfishFocusLockCalibration) {
                super(merfishFocusLockCalibration);
        }

        @Override
        public Collection<Camera> getCameras() {
                return cameras.getCheckModel().getCheckedItems();
        }

        /**
         * Replaces the stack pane's only child; viewNode is null until getViewNode has run.
         */
        public void switchToScanParameter() {
                viewNode.getChildren().setAll(scanParameterPane);
        }

        public void switchToScanResult() {
                viewNode.getChildren().setAll(scanResultPane);
        }

        @Override
        public Node getViewNode() {
                // Builds everything once. Later calls return the same StackPane, so each listener
                // below is registered only on the first call.
                if (viewNode == null) {
                        viewNode = new StackPane();
                        scanParameterPane = new VBox();
                        scanParameterPane.getStyleClass().add("macroSpimCalib");
                        VBox.setVgrow(ivRoot, Priority.ALWAYS);
                        // Refreshes the combo items from the manager's visible cameras whenever
                        // its camera list changes, routing the update through Utilities.runSafe.
                        AllDevices.getCameraManager().addOnCameraListChangeListener(() -> Utilities
                                        .runSafe(() -> cameras.updateItems(AllDevices.getCameraManager().getVisibleCameras())));
                        cameras.updateItems(AllDevices.getCameraManager().getVisibleCameras());
                        // hide cameras combo box when it has no items
                        cameras.visibleProperty().bind(Bindings.isNotEmpty(cameras.getItems()));
                        // With managed bound to visible, a hidden combo box also gives up its
                        // layout space.
                        cameras.managedProperty().bind(cameras.visibleProperty());
                        // Mirrors additions and removals in the shared live camera set into the
                        // check model and the image row. The check or uncheck also fires the
                        // checked-items listener below, which reports to SnapAndLiveCtrl.update.
                        SnapAndLiveCtrl.getCameras().addListener((SetChangeListener<Camera>) change -> {
                                if (change.wasAdded()) {
                                        Camera camera = change.getElementAdded();
                                        cameras.getCheckModel().check(camera);
                                        ivRoot.getChildren().add(getIvAndExposureNode(camera));
                                }
                                if (change.wasRemoved()) {
                                        Camera camera = change.getElementRemoved();
                                        cameras.getCheckModel().clearCheck(camera);
                                        ivRoot.getChildren().remove(getIvAndExposureNode(camera));
                                }
                        });
                        // Gathers added and removed cameras across all sub-changes of one event,
                        // then sends them in a single update call.
                        cameras.getCheckModel().getCheckedItems().addListener((ListChangeListener<Camera>) c -> {
                                List<Camera> added = new ArrayList<>();
                                List<Camera> removed = new ArrayList<>();
                                while (c.next()) {
                                        if (c.wasAdded()) {
                                                added.addAll(c.getAddedSubList());
                                        }
                                        if (c.wasRemoved()) {
                                                removed.addAll(c.getRemoved());
                                        }
                                }
                                SnapAndLiveCtrl.update(added, removed);
                        });
                        // Seeds the view with cameras already in the live set, because the set
                        // listener only sees later changes. The checked-items listener is already
                        // registered at this point, so these checks fire it too.
                        for (Camera camera : SnapAndLiveCtrl.getCameras()) {
                                cameras.getCheckModel().check(camera);
                                ivRoot.getChildren().add(getIvAndExposureNode(camera));
                        }

                        Button startScanBtn = new InscButton(I18N.createStringBinding(170));
                        startScanBtn.getStyleClass().add("button-primary");
                        Button cancelBtn = new InscButton(I18N.createStringBinding(108));
                        cancelBtn.getStyleClass().add("button-secondary");
                        cancelBtn.setOnAction(e -> getCtrl().cancel());
                        // start scan bottom pane
                        HBox startScanBtnPane = new HBox(startScanBtn, cancelBtn);
                        startScanBtnPane.getStyleClass().add("bottomPane");

                        // scan parameters pane
                        Device device = AllDevices.getDevice(getCalibManager().getFocusId());
                        // The focus device is looked up by the manager's focus id. The field's
                        // value becomes the first runScan argument.
                        DeviceField<?> bestField = device.createSimpleField();
                        GridPane zStackParamsGrid = new GridPane();
                        zStackParamsGrid.getStyleClass().add("paramGrid");
                        int rowIndex = 0; // row 0
                        zStackParamsGrid.add(new InscText(I18N.createStringBinding(83)), 0, rowIndex);
                        zStackParamsGrid.add(bestField.getFieldNode(), 1, rowIndex);
                        Button bestFieldUpdateBtn = new InscButton(I18N.createStringBinding(351));
                        bestFieldUpdateBtn.getStyleClass().add("button-secondary");
                        bestFieldUpdateBtn.setOnAction(
                                        e -> device.updateValue(() -> Utilities.runSafe(() -> bestField.setValue(device.getValue()))));
                        zStackParamsGrid.add(bestFieldUpdateBtn, 2, rowIndex);
                        rowIndex++;// row 1
                        // Integer spinner whose value is the second runScan argument.
                        SpinnerInteger stackAroundField = new SpinnerInteger(0, Integer.MAX_VALUE, 5);
                        zStackParamsGrid.add(new InscText(I18N.createStringBinding(748)), 0, rowIndex);
                        zStackParamsGrid.add(stackAroundField, 1, rowIndex);
                        rowIndex++; // row 2
                        zStackParamsGrid.add(new InscText(I18N.createStringBinding(761)), 0, rowIndex);
                        // The casts require the focus device to be a NumberDevice, or building the
                        // view throws ClassCastException. The spinner is configured from the
                        // device's step and maximum and follows the distance unit from
                        // OtherSettings.
                        SpinnerDoubleConverter stepField = new SpinnerDoubleConverter(((NumberDevice) device).getStep(),
                                        ((NumberDevice) device).getMax(), ((NumberDevice) device).getStep(),
                                        ((NumberDevice) device).getStep(), null,
                                        OtherSettings.distanceUnitProperty());
                        zStackParamsGrid.add(stepField, 1, rowIndex);

                        // Reads all three fields at click time; the first value is whatever Number
                        // the field holds, converted to double.
                        startScanBtn.setOnAction(e -> getCtrl().runScan(((Number) bestField.getValue()).doubleValue(),
                                        stackAroundField.getValue(), stepField.getValue()));

                        scanParameterPane.getChildren().addAll(
                                        new HBox(cameras, Utilities.generateHSpacer(),
                                                        CameraConfiguration.createSnapLivePane(false)),
                                        ivRoot,
                                        zStackParamsGrid, startScanBtnPane);

                        // scan result
                        sliderResult = new SliderAndIntegerField(rowIndex, rowIndex, rowIndex);
                        // slider is enabled only when showPlaneCb is selected
                        showPlaneCb = new InscCheckBox(I18N.createStringBinding(704));
                        sliderResult.disableProperty().bind(showPlaneCb.selectedProperty().not());
                        // A change to either the plane index or the show toggle asks the
                        // controller to refresh the result; these lambdas use the ctrl field
                        // directly.
                        sliderResult.valueProperty().addListener((obs, ov, nv) -> ctrl.updateResult());
                        showPlaneCb.selectedProperty().addListener((obs, ov, nv) -> ctrl.updateResult());
                        ivResult = new ZoomableImageView();
                        // ROI mode lets the user draw on the result image; the chooser below
                        // starts it on full free-hand shapes.
                        ivResult.switchToRoiMode();
                        VBox.setVgrow(ivResult, Priority.ALWAYS);
                        HBox.setHgrow(ivResult, Priority.ALWAYS);
                        scanResultPane = new VBox();
                        RoiTypeChooser roiTypeChooser = new RoiTypeChooser(Orientation.VERTICAL);
                        roiTypeChooser.addIv(ivResult);
                        roiTypeChooser.setRoiType(RoiType.FREE_HAND_FULL);
                        HBox ivPane = new HBox(ivResult, roiTypeChooser);
                        VBox.setVgrow(ivPane, Priority.ALWAYS);
                        markRoiCb = new RoiCheckComboBox();

                        maskUsedCb = new InscCheckBox(I18N.createStringBinding(862));
                        // The ROI picker is only usable while the mask box is ticked. getRois
                        // still returns whatever is checked, whatever the box's state.
                        markRoiCb.disableProperty().bind(maskUsedCb.selectedProperty().not());

                        Button processBtn = new InscButton(I18N.createStringBinding(593));
                        processBtn.getStyleClass().add("button-secondary");
                        processBtn.setOnAction(e -> ctrl.processPointDetection());
                        xyChart = new XYChart(new DefaultNumericAxis(""),
                                        new DefaultNumericAxis(""));
                        xyChart.getDatasets().setAll(dataset);
                        xyChart.getPlugins().add(new Zoomer(AxisMode.XY, true));
                        xyChart.getPlugins().add(new MouseStringValueDisplayer((x, y) -> {
                                // Empty data gives null instead of a lookup. Otherwise it shows
                                // the point at the index getXIndex returns for the cursor x; a
                                // point at (1.2345, 0.5) reads "1.23 0.50".
                                if(dataset.getDataCount()>0){
                                        int index = dataset.getXIndex(x);
                                        return String.format("%.02f %.02f", dataset.getX(index), dataset.getY(index));
                                }else return null;
                        }));
                        xyChart.setLegendVisible(false);
                        progressBar = new CircularProgressBarNoBkgd(42,34);
                        // Must follow the progressBar assignment, or it throws
                        // NullPointerException. The bar stays hidden until the controller shows
                        // it.
                        setProgressVisible(false);
                        HBox.setHgrow(xyChart, Priority.ALWAYS);
                        Button confirmBtn = new InscButton(I18N.createStringBinding(170));
                        confirmBtn.getStyleClass().add("button-primary");
                        confirmBtn.setOnAction(e->ctrl.confirm());

                        GridPane resultParam = new GridPane();
                        resultParam.getStyleClass().add("paramGrid");
                        // Resets the counter so the result grid starts at its own row 0.
                        rowIndex = 0;
                        resultParam.add(showPlaneCb, 0, rowIndex);
                        // The slider spans columns 1 and 2, matching the width of the ROI combo
                        // and process button below it.
                        resultParam.add(sliderResult, 1, rowIndex, 2, 1);
                        rowIndex++;
                        resultParam.add(maskUsedCb, 0, rowIndex);
                        resultParam.add(markRoiCb, 1, rowIndex);
                        resultParam.add(processBtn, 2, rowIndex);


                        HBox hBox = new HBox(confirmBtn, progressBar);
                        hBox.setAlignment(Pos.CENTER_LEFT);
                        scanResultPane.getChildren().addAll(
                                        ivPane,
                                        new HBox(new VBox(resultParam, hBox),
                                                        xyChart));

                }
                return viewNode;
        }


        public List<RoiData> getRois() {
                // Collects the RoiData of each checked entry, in check-model order; an empty list
                // means nothing is checked.
                List<RoiCameraPosition> checkedItems = markRoiCb.getCheckModel().getCheckedItems();
                List<RoiData> rois = new ArrayList<>();
                for (RoiCameraPosition item : checkedItems) {
                        rois.add(item.getRoi());
                }
                return rois;
        }
        public boolean isMaskUsed(){
                return maskUsedCb.isSelected();
        }

        public void setProgressVisible(boolean visible) {
                progressBar.setVisible(visible);
        }
        public void setProgress(double progress){
                progressBar.setProgress(progress);
        }

        public void clearDetectedPoints() {
                dataset.clearData();
        }

        public void addDetectedPoint(double xValue, double yValue) {
                dataset.add(xValue,yValue);
        }

        public void setDetectedPoints(double[] xValues, double[] yValues) {
                dataset.set(xValues,yValues);
        }

        public ZoomableImageView getIvResult() {
                return ivResult;
        }

        /**
         * The controller sets the selectable plane range here, once it knows how many result
         * planes exist.
         */
        public void setSliderResultPane(int min, int max) {
                sliderResult.setMinMax(min, max);
        }

        public boolean isPlaneShown(){
                return showPlaneCb.isSelected();
        }

        public int getSelectedResult() {
                return sliderResult.getValue();
        }

        @Override
        public MerfishFocusLockCalibrationManager getCalibManager() {
                // Narrows to the manager type that the constructor passes to super.
                return (MerfishFocusLockCalibrationManager) super.getCalibManager();
        }

        private Node getIvAndExposureNode(Camera camera) {
                // The lookup is by name only, so two cameras with the same name share one panel
                // and one image view.
                if (!ivAndExposureMap.containsKey(camera.getCameraName())) {
                        ZoomableImageView iv = getIv(camera.getCameraName());
                        VBox.setVgrow(iv, Priority.ALWAYS);

                        Text text = new Text(camera.toString());
                        text.getStyleClass().add("exposureLabel");

                        Device exposureProperty = camera.getExposureDevice();
                        DeviceField<?> exposureField = exposureProperty.createDeviceField();
                        // Binds the exposure field to the camera's exposure device, so the panel
                        // shows and edits that device's value.
                        exposureField.synchronizeWithDevice();
                        HBox exposurePane = new HBox(text, exposureField.getLabelAndFieldNode());
                        exposurePane.getStyleClass().add("exposurePane");
                        VBox ivAndExposure = new VBox(exposurePane, iv);
                        ivAndExposure.getStyleClass().add("ivAndExposure");
                        HBox.setHgrow(ivAndExposure, Priority.ALWAYS);
                        ivAndExposureMap.put(camera.getCameraName(), ivAndExposure);
                }
                return ivAndExposureMap.get(camera.getCameraName());
        }

        /**
         * The image view keeps itself hidden until it has an image. The same instance is reused
         * for each name.
         */
        public ZoomableImageView getIv(String camera){
                // The first call for a name creates the view. Later calls, including the ones from
                // getIvAndExposureNode, return that same view.
                if(!ivs.containsKey(camera)){
                        ZoomableImageView iv = new ZoomableImageView();
                        ivs.put(camera,iv);
                }
                return ivs.get(camera);
        }

        @Override
        protected MerfishFocusLockCalibCtrl getCtrl() {
                return ctrl;
        }

        public void setCtrl(MerfishFocusLockCalibCtrl ctrl) {
                this.ctrl = ctrl;
        }

        public void updateRois(Collection<RoiCameraPosition> added, Collection<RoiCameraPosition> changed,Collection<RoiCameraPosition> removed, Collection<RoiCameraPosition> all){
                // Passes incremental ROI changes to the picker along with the full current list.
                markRoiCb.updateRoiList(added,changed,removed,all);
        }

        public void setRois(List<RoiCameraPosition> roisCamera) {
                // Replaces the picker's items with the given list in one call.
                markRoiCb.updateItems(roisCamera);
        }
}
