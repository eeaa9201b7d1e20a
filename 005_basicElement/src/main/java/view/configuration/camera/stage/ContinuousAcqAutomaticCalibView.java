/*
 * Provides the JavaFX screen for automatically calibrating a stage during continuous acquisition.
 * The user enters start and end XY positions and an image count, the controller runs the
 * calibration while the view shows progress, and the view then plots speed against time and offers
 * a slider to browse the result images. getViewNode builds every node once, and the show methods
 * then swap the root's children between the parameters, in-progress and result layouts. Fields
 * built in getViewNode are null until it runs, so it must come before the show methods, the
 * getters, setSpeedChart and clear.
 */
package view.configuration.camera.stage;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.Stage;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.SliderAndIntegerField;
import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.chart.chartfxlib.RectangleDrawerPlugin;

import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.configuration.camera.stage.ContinuousAcqAutomaticCalibCtrl;

import de.gsi.chart.Chart;
import de.gsi.chart.XYChart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.axes.spi.DefaultNumericAxis;
import de.gsi.dataset.spi.DoubleDataSet;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import view.configuration.camera.CalibrationView;
import view.configuration.camera.CameraConfiguration;

public class ContinuousAcqAutomaticCalibView extends CalibrationView<ContinuousAcqCalibration> {
    /**
     * Shared by all three layouts; the controller reaches it through getIv to display images.
     */
    private final ZoomableImageView iv = new ZoomableImageView();

    private SpinnerDoubleConverter xStartField;
    private SpinnerDoubleConverter yStartField;
    private SpinnerDoubleConverter xEndField;
    private SpinnerDoubleConverter yEndField;

    private Text progressMessage = new Text();
    private CircularProgressBarBkgd progress = new CircularProgressBarBkgd(63, 50);
    /**
     * Accepts any non-negative count, starts at 10 and is read by getImageNumber.
     */
    private SpinnerInteger imageNumberField = new SpinnerInteger(0, Integer.MAX_VALUE, 10);

    private ContinuousAcqAutomaticCalibCtrl ctrl;

    private VBox autocalibrationParametersPane;
    private VBox root;
    private GridPane calibrationInProgressPane;
    private VBox calibrationResultPane;
    private SliderAndIntegerField imageSlider;
    private DoubleDataSet speedDataset;
    private Pane snapLivePane;
    private RectangleDrawerPlugin rectangleDrawerPlugin;
    private ButtonBase confirmCalibBtn;

    /**
     * Stays null until setCamera is called; getCameras looks the camera up by this name at call
     * time.
     */
    private String cameraName;
    /**
     * Supplies the X and Y axis devices that set the spinner bounds and steps and that the getter
     * and goto buttons read and move.
     */
    private Stage stage;

    public ContinuousAcqAutomaticCalibView(Stage stage, CalibrationManager<ContinuousAcqCalibration> manager) {
        super(manager);
        this.stage = stage;
    }

    @Override
    public Collection<Camera> getCameras() {
        return Collections.singletonList(AllDevices.getCamera(cameraName));
    }

    @Override
    public Node getViewNode() {
        // Builds the nodes on the first call only; later calls return the same root.
        if (root == null) {
            NumberDevice xAxisDevice = stage.getXAxis();
            NumberDevice yAxisDevice = stage.getYAxis();

            // Each field's lower bound is its axis minimum and it has no practical upper bound; it
            // starts at 0, steps by the axis step and shows the axis unit.
            xStartField = new SpinnerDoubleConverter(xAxisDevice.getMin(), Double.MAX_VALUE, 0D, xAxisDevice.getStep(), null,
                    xAxisDevice.getUnitProperty());
            yStartField = new SpinnerDoubleConverter(yAxisDevice.getMin(), Double.MAX_VALUE, 0D, yAxisDevice.getStep(), null,
                    yAxisDevice.getUnitProperty());
            xEndField = new SpinnerDoubleConverter(xAxisDevice.getMin(), Double.MAX_VALUE, 0D, xAxisDevice.getStep(), null,
                    xAxisDevice.getUnitProperty());
            yEndField = new SpinnerDoubleConverter(yAxisDevice.getMin(), Double.MAX_VALUE, 0D, yAxisDevice.getStep(), null,
                    yAxisDevice.getUnitProperty());

            InscButton startGetterBtn = new InscButton(I18N.createStringBinding(351));
            InscButton endGetterBtn = new InscButton(I18N.createStringBinding(351));
            InscButton startGotoBtn = new InscButton(I18N.createStringBinding(355));
            InscButton endGotoBtn = new InscButton(I18N.createStringBinding(355));

            startGetterBtn.getStyleClass().add("button-secondary");
            startGotoBtn.getStyleClass().add("button-secondary");
            endGetterBtn.getStyleClass().add("button-secondary");
            endGotoBtn.getStyleClass().add("button-secondary");

            // Reads both axes through a single combinedUpdateLocalValue call, and the callback
            // then copies their values into the start fields; the end button below does the same
            // for the end fields.
            startGetterBtn.setOnAction(e -> DeviceManager.combinedUpdateLocalValue(Arrays.asList(xAxisDevice, yAxisDevice), () -> {
                        xStartField.setValue(xAxisDevice.getValue());
                        yStartField.setValue(yAxisDevice.getValue());
                    }));
            endGetterBtn.setOnAction(e -> DeviceManager.combinedUpdateLocalValue(Arrays.asList(xAxisDevice, yAxisDevice), () -> {
                        xEndField.setValue(xAxisDevice.getValue());
                        yEndField.setValue(yAxisDevice.getValue());
                    }));

            // Sets both axis values with the second argument false, then commits the pair through
            // one combinedCommitLocalValue call.
            startGotoBtn.setOnAction(e -> {
                xAxisDevice.setValue(xStartField.getValue(), false);
                yAxisDevice.setValue(yStartField.getValue(), false);
                DeviceManager.combinedCommitLocalValue(Arrays.asList(xAxisDevice, yAxisDevice));
            });
            endGotoBtn.setOnAction(e -> {
                xAxisDevice.setValue(xEndField.getValue(), false);
                yAxisDevice.setValue(yEndField.getValue(), false);
                DeviceManager.combinedCommitLocalValue(Arrays.asList(xAxisDevice, yAxisDevice));
            });

            // Row 0 holds the column headers over the X and Y fields; rows 1 and 2 hold start and
            // end, with the label in column 0, the fields in columns 1 and 2, then the getter and
            // goto buttons.
            GridPane grid = new GridPane();
            grid.add(new InscText(I18N.createStringBinding(900)), 1, 0);
            grid.add(new InscText(I18N.createStringBinding(920)), 2, 0);

            grid.add(new InscText(I18N.createStringBinding(756)), 0, 1);
            grid.add(xStartField, 1, 1);
            grid.add(yStartField, 2, 1);
            grid.add(startGetterBtn, 3, 1);
            grid.add(startGotoBtn, 4, 1);

            grid.add(new InscText(I18N.createStringBinding(274)), 0, 2);
            grid.add(xEndField, 1, 2);
            grid.add(yEndField, 2, 2);
            grid.add(endGetterBtn, 3, 2);
            grid.add(endGotoBtn, 4, 2);

            // Lets the image take the spare vertical space in the root VBox.
            VBox.setVgrow(iv, Priority.ALWAYS);

            InscButton confirmParameterBtn = new InscButton(I18N.createStringBinding(170));
            // The handlers read the ctrl field when clicked, so setCtrl only has to run before the
            // first click, not before getViewNode.
            confirmParameterBtn.setOnAction(e -> ctrl.startAutoCalibration());

            InscButton cancelParameterBtn = new InscButton(I18N.createStringBinding(108));
            cancelParameterBtn.setOnAction(e -> ctrl.cancel());

            confirmParameterBtn.getStyleClass().add("button-primary");
            cancelParameterBtn.getStyleClass().add("button-secondary");

            HBox confirmCancelParameterPane = new HBox(confirmParameterBtn, cancelParameterBtn);
            confirmCancelParameterPane.getStyleClass().add("confirmCancelPane");

            autocalibrationParametersPane = new VBox(grid, new HBox(new InscText(I18N.createStringBinding(376)), imageNumberField),
                    confirmCancelParameterPane);
            autocalibrationParametersPane.getStyleClass().add("continuousAcqCalibParameters");

            InscButton cancelProgressBtn = new InscButton(I18N.createStringBinding(108));
            // Calls cancelAutoCalib, which stops a running calibration, unlike the parameter and
            // result panes, which call cancel.
            cancelProgressBtn.setOnAction(e -> ctrl.cancelAutoCalib());
            cancelProgressBtn.getStyleClass().add("button-secondary");

            calibrationInProgressPane = new GridPane();
            // The progress indicator spans both rows on the left, with the message above the
            // cancel button in column 1.
            calibrationInProgressPane.add(progress, 0, 0, 1, 2);
            calibrationInProgressPane.add(progressMessage, 1, 0);
            calibrationInProgressPane.add(cancelProgressBtn, 1, 1);
            calibrationInProgressPane.getStyleClass().add("continuousAcqCalibProgress");

            Axis xAxis = new DefaultNumericAxis("Time (\ufffds)");
            Axis yAxis = new DefaultNumericAxis("Speed (mm/s)");
            Chart speedChart = new XYChart(xAxis, yAxis);
            speedChart.setLegendVisible(false);

            // setSpeedChart draws the phase shading through this plugin.
            rectangleDrawerPlugin = new RectangleDrawerPlugin();
            speedChart.getPlugins().add(rectangleDrawerPlugin);

            // setSpeedChart refills this dataset and clear empties it.
            speedDataset = new DoubleDataSet("");
            speedChart.getDatasets().add(speedDataset);
            imageSlider = new SliderAndIntegerField(1, 1, 1);
            // slider is 1-based, result images are 0-based
            imageSlider.valueProperty().addListener((obs, ov, nv) -> ctrl.displayResultImage(nv.intValue()-1));
            InscButton cancelCalibResultBtn = new InscButton(I18N.createStringBinding(108));
            cancelCalibResultBtn.setOnAction(e -> ctrl.cancel());
            cancelCalibResultBtn.getStyleClass().add("button-secondary");

            confirmCalibBtn = new InscButton(I18N.createStringBinding(170));
            InscButton cancelCalibBtn = new InscButton(I18N.createStringBinding(108));
            InscButton redoCalibBtn = new InscButton(I18N.createStringBinding(616));

            confirmCalibBtn.setOnAction(e -> ctrl.confirm());
            cancelCalibBtn.setOnAction(e -> ctrl.cancel());
            // Returns to the parameters layout without calling the controller, so the previous
            // positions and image count stay in the fields.
            redoCalibBtn.setOnAction(e -> showCalibrationParameters());

            confirmCalibBtn.getStyleClass().add("button-primary");
            cancelCalibBtn.getStyleClass().add("button-secondary");
            redoCalibBtn.getStyleClass().add("button-secondary");

            HBox confirmCancelCalibPane = new HBox(confirmCalibBtn, redoCalibBtn, cancelCalibBtn);
            confirmCancelCalibPane.getStyleClass().add("confirmCancelPane");

            calibrationResultPane = new VBox(speedChart, imageSlider, confirmCancelCalibPane);
            calibrationResultPane.getStyleClass().add("continuousAcqCalibResult");

            root = new VBox();
            root.getStyleClass().add("continuousCalibration");

            // The root first shows only the snap/live controls and the image; the parameters pane
            // appears only after showCalibrationParameters.
            snapLivePane = CameraConfiguration.createSnapLivePane(false);
            root.getChildren().addAll(snapLivePane, iv);
            VBox.setVgrow(root, Priority.ALWAYS);
        }

        return root;
    }

    public void setCtrl(ContinuousAcqAutomaticCalibCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * These getters return the current spinner values.
     */
    public double getxStart() {
        return xStartField.getValue();
    }

    public double getyStart() {
        return yStartField.getValue();
    }

    public double getxEnd() {
        return xEndField.getValue();
    }

    public double getyEnd() {
        return yEndField.getValue();
    }

    public int getImageNumber() {
        return imageNumberField.getValue();
    }

    public ZoomableImageView getIv() {
        return iv;
    }

    public void setProgress(double progress) {
        this.progress.setProgress(progress);
    }

    public void showCalibrationParameters() {
        // Only the parameters layout shows the snap/live controls; the progress and result layouts
        // show the image alone above their pane.
        root.getChildren().setAll(snapLivePane, iv, autocalibrationParametersPane);
    }

    public void showCalibrationInProgress() {
        root.getChildren().setAll(iv, calibrationInProgressPane);
    }

    public void showCalibrationResult(boolean validCalibration) {
        root.getChildren().setAll(iv, calibrationResultPane);
        // An invalid result disables confirm but leaves redo and cancel usable.
        confirmCalibBtn.setDisable(!validCalibration);
    }

    /**
     * Indices refer to positions in triggerTimestamps; if any of them is -1 no phase is shaded and
     * only the curve is drawn.
     */
    public void setSpeedChart(List<Long> triggerTimestamps, double[] speeds, int endAccIdx, int startDecIdx, int endDecIdx) {
        // One slider position per speed value. With 20 speeds the slider runs to 20, and position
        // 20 asks for result image 19; resetting to 1 shows image 0 whenever the value actually
        // changes.
        imageSlider.setMax(speeds.length);
        imageSlider.setValue(1);

        // Cleared before the index check, so the previous run's shading is removed even when this
        // run draws none.
        rectangleDrawerPlugin.clearRectangles();
        // shade the acceleration, constant-speed and deceleration phases when all indices are known
        if (endAccIdx != -1 && startDecIdx != -1 && endDecIdx != -1) {
            Color orange = new Color(1,0.5,0,0.3);
            Color green = new Color(0,0.7,0,0.3);
            // With endAccIdx 5, startDecIdx 15 and endDecIdx 19, orange covers t[0]–t[5]
            // (acceleration), green t[5]–t[15] (constant speed) and orange t[15]–t[19]
            // (deceleration).
            rectangleDrawerPlugin.addRectangle(triggerTimestamps.get(0), triggerTimestamps.get(endAccIdx), orange, orange);
            rectangleDrawerPlugin.addRectangle(triggerTimestamps.get(endAccIdx), triggerTimestamps.get(startDecIdx), green, green);
            rectangleDrawerPlugin.addRectangle(triggerTimestamps.get(startDecIdx), triggerTimestamps.get(endDecIdx), orange, orange);
        }

        // Unboxes the timestamps, in list order, into the double array the dataset needs as x
        // values.
        double[] timestamps = new double[triggerTimestamps.size()];
        int idx = 0;
        for (Long timestamp : triggerTimestamps) {
            timestamps[idx] = timestamp;
            idx++;
        }
        // Clearing first makes this a replacement of the previous curve rather than an append.
        speedDataset.clearData();
        speedDataset.add(timestamps, speeds);
    }

    public void clear() {
        // Empties only the curve; the shading and slider range stay until the next setSpeedChart.
        speedDataset.clearData();
    }

    public void setProgressMessage(String message) {
        progressMessage.setText(message);
    }

    public void setCamera(String cameraName) {
        this.cameraName = cameraName;
    }

    @Override
    protected ContinuousAcqAutomaticCalibCtrl getCtrl() {
        return ctrl;
    }
}
