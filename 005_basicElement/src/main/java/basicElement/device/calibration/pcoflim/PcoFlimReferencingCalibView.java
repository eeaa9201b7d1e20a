/*
 * JavaFX screen for the PCO FLIM referencing calibration. It builds one VBox lazily and then swaps
 * its children among three layouts: parameter entry with snap/live controls and the camera image,
 * a progress layout with the image, and a phasor-plot review with a chart, slider and
 * confirm/cancel pane. Button actions and slider moves are forwarded to the controller given
 * through setCtrl, which decides which layout is shown and pushes data in through setProgress,
 * setProgressMessage and setPhasorPlot. getViewNode must run before showParameters, showProgress
 * or displayPhasorPlots, because those use panes and fields it creates.
 */
package basicElement.device.calibration.pcoflim;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.fxElement.CircularProgressBar;
import basicElement.fxElement.CircularProgressBarBkgd;
import basicElement.fxElement.SliderAndIntegerField;
import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.chart.chartfxlib.DatasetAndImage;
import basicElement.mda.postAcquisition.MdaImage;

import com.galrolia.devicecontrol.control.unit.TimeUnit;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.SpinnerDouble;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.fx.widgets.YesNoCancelWindowCtrl;

import controller.configuration.chart.PhasorPlotGenerator;

import de.gsi.chart.Chart;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.MainWindow;
import main.application.Resources;

import utils.Utilities;

import view.configuration.camera.CalibrationView;
import view.configuration.camera.CameraConfiguration;

public class PcoFlimReferencingCalibView extends CalibrationView<PcoFlimReferencingCalibration> {

    private Pane viewNode;
    private Pane snapLiveBtn = CameraConfiguration.createSnapLivePane(false);
    private ZoomableImageView iv;

    private SliderAndIntegerField phasorPlotSlider = new SliderAndIntegerField();
    private Chart phasorPlotChart = PhasorPlotGenerator.createPhasorPlotChart("", null);
    /**
     * Filled by setPhasorPlot with three value rows plus one image per point; emptied in place by
     * clear.
     */
    private DatasetAndImage dataset = new DatasetAndImage("", 3);
    private Text intensityText = new Text();
    private CheckBox autoExposureCb = new CheckBox("Auto Exposure");
        private CheckBox intensityScanCb = new CheckBox("Intensity scan");

    private CircularProgressBar progressBar;
    private Text progressText;
    private PcoFlimReferencingCalibCtrl ctrl;

    private HBox calibParamsNode;
    private HBox progressPane;
    private VBox confirmCancelPane;
    private HBox phasorPlotBottomPane;
    private Button editLifetimeBtn;
    private SpinnerDouble lifetimeField;
    private ComboBox<TimeUnit> lifeTimeUnitCb;

    public PcoFlimReferencingCalibView(PcoFlimReferencingCalibrationManager calibManager) {
        super(calibManager);
        this.autoExposureCb.setSelected(true);
        this.intensityScanCb.setSelected(true);

        // Also fires when displayPhasorPlots resets the value, not only on user moves, so ctrl
        // must already be set by then.
        phasorPlotSlider.valueProperty().addListener((obs, ov, nv) -> ctrl.onPhasorPlotSliderChanged(nv.intValue()));

        // Attached to the chart once; later updates change this dataset in place instead of
        // re-adding it.
        phasorPlotChart.getDatasets().add(dataset);

        VBox.setVgrow(phasorPlotChart, Priority.ALWAYS);
    }

    @Override
    public Collection<Camera> getCameras() {
        // Looks up the camera by the configured PCO FLIM name; gives an empty list when no such
        // device exists.
        CameraDevice camera = AllDevices.getCamera(Resources.getMicroscopeConfig().getPcoFlimCameraName());
        if (camera != null) {
            return Collections.singletonList(camera);
        }
        return Collections.emptyList();
    }

    /**
     * Lazily created so getViewNode and the show methods share the same image view instance.
     */
    public ZoomableImageView getIv() {
        if (this.iv == null) {
            this.iv = new ZoomableImageView();
        }
        return this.iv;
    }

    @Override
    public Node getViewNode() {
        if (this.viewNode == null) {
            GridPane paramGrid = new GridPane();
            paramGrid.getStyleClass().add("parametersGrid");

            // Repetitions allowed from 1 upward, defaulting to 10.
            SpinnerInteger repetitionField = new SpinnerInteger(1, Integer.MAX_VALUE, 10);
            // Lifetime is entered in the unit chosen in the combo box, with a minimum of 0.01,
            // default 1 and step 0.01.
            lifetimeField = new SpinnerDouble(0.01, Integer.MAX_VALUE, 1., 0.01);
            
            lifeTimeUnitCb = new ComboBox<>();
            lifeTimeUnitCb.getStyleClass().add("unitComboBox");
            lifeTimeUnitCb.getItems().addAll(TimeUnit.SEC, TimeUnit.MS, TimeUnit.US, TimeUnit.NS);
            // Selects SEC, so the default reference lifetime is 1 second.
            lifeTimeUnitCb.getSelectionModel().selectFirst();
            
            int rowIdx = 0;
            paramGrid.add(new Text("Repetition"), 0, rowIdx);
            paramGrid.add(repetitionField, 1, rowIdx, 2, 1);
            rowIdx++;
            paramGrid.add(new Text("Reference Lifetime"), 0, rowIdx);
            paramGrid.add(lifetimeField, 1, rowIdx);
            paramGrid.add(lifeTimeUnitCb, 2, rowIdx);
            
            rowIdx++;
            paramGrid.add(this.autoExposureCb, 0, rowIdx, 3, 1);
            rowIdx++;
            paramGrid.add(this.intensityScanCb, 0, rowIdx, 3, 1);

            Button startCalibBtn = new Button("Start Calibration");
            startCalibBtn.getStyleClass().add("button-primary");
            startCalibBtn.setOnAction(e -> {
                // Converts the entered value from the selected unit into seconds; for example 4
                // with NS selected becomes 4e-9 s.
                double lifetimeSecond = TimeUnit.SEC.toThisUnit(lifeTimeUnitCb.getValue(), lifetimeField.getValue());
                int repetition = repetitionField.getValue();
                ctrl.startReferencingCalibration(repetition, lifetimeSecond, autoExposureCb.isSelected(), this.intensityScanCb.isSelected());
            });

            this.editLifetimeBtn = new Button("Edit Lifetime Only");
            this.editLifetimeBtn.getStyleClass().add("button-secondary");
            this.editLifetimeBtn.setOnAction(e -> {
                double lifetimeSecond = TimeUnit.SEC.toThisUnit(lifeTimeUnitCb.getValue(), lifetimeField.getValue());
                // The value is captured before the dialog opens; the first action applies it to
                // all calibrations, the second only to the current one, and the third (null) does
                // nothing.
                YesNoCancelWindowCtrl.showAndWait(MainWindow.getStage(), I18N.get(66), () -> {
                    // Edit lifetime for all calibration
                    ctrl.editAllCalibrationLifetime(lifetimeSecond);
                }, () -> {
                    // Edit lifetime only for current calibration
                    ctrl.editCurrentCalibrationLifetime(lifetimeSecond);
                }, null);
            });
            Button cancelParamBtn = createCancelBtn();
            
            // Starts empty; showParameters, showProgress and displayPhasorPlots fill it.
            this.viewNode = new VBox();
            this.viewNode.getStyleClass().add("pcoFlimCalib");
            
            VBox confirmCancelParamsPane = new VBox(startCalibBtn, editLifetimeBtn, cancelParamBtn);
            confirmCancelParamsPane.getStyleClass().add("confirmCancelPane");
            this.calibParamsNode = new HBox(paramGrid, Utilities.generateHSpacer(), confirmCancelParamsPane);
            this.calibParamsNode.getStyleClass().add("pcoFlimCalibParameter");

            // Lets the image take the leftover height in whichever layout contains it.
            VBox.setVgrow(this.getIv(), Priority.ALWAYS);

            this.progressBar = new CircularProgressBarBkgd(50, 40);
            this.progressText = new Text();

            this.confirmCancelPane = createConfirmCancelPane();
            Button cancelAutoCalibBtn = new Button("Cancel");
            cancelAutoCalibBtn.setOnAction(e -> ctrl.cancelAutoCalibration());
            cancelAutoCalibBtn.getStyleClass().add("button-secondary");
            this.progressPane = new HBox(progressBar, progressText, Utilities.generateHSpacer(), cancelAutoCalibBtn);
            this.progressPane.getStyleClass().add("calibProgressPane");


            VBox phasorPlotParamPane = new VBox(intensityText, phasorPlotSlider);
            // Pairs the intensity text and slider with the confirm/cancel pane built by
            // createConfirmCancelPane.
            this.phasorPlotBottomPane = new HBox(phasorPlotParamPane,
                    Utilities.generateHSpacer(),
                    this.confirmCancelPane);
            phasorPlotParamPane.getStyleClass().add("pcoFlimCalibPhasorPlotParam");
            this.phasorPlotBottomPane.getStyleClass().add("pcoFlimCalibPhasorPlotBottom");
        }
        return viewNode;
    }

    /**
     * With a null calibration the edit button is disabled and the lifetime fields keep their
     * previous contents.
     */
    public void showParameters(PcoFlimReferencingCalibration currentCalibration) {
        this.editLifetimeBtn.setDisable(currentCalibration == null);

        if (currentCalibration != null) {
            int idx = 0;
            double lifetime = currentCalibration.getLifetime();
            TimeUnit unit = null;
            TimeUnit[] allUnits = TimeUnit.values();
            boolean valid = false;
            // Pick the first unit in which the lifetime is greater than 1
            while(idx < allUnits.length && !valid) {
                unit = allUnits[idx];
                valid = unit.toThisUnit(TimeUnit.SEC, lifetime) > 1.;
                idx++;
            }
            if (unit == null) {
                unit = lifeTimeUnitCb.getValue();
            } else {
                lifeTimeUnitCb.setValue(unit);
            }
            // Shows the lifetime in the chosen unit; 2.5e-9 s displayed in NS reads 2.5.
            this.lifetimeField.setValue(unit.toThisUnit(TimeUnit.SEC, lifetime));
        }
        // setAll replaces whatever layout was shown before.
        this.viewNode.getChildren().setAll(snapLiveBtn, this.getIv(), calibParamsNode);
    }
    
    public void showProgress() {
        this.viewNode.getChildren().setAll(this.getIv(), progressPane);
    }

    public void setCtrl(PcoFlimReferencingCalibCtrl ctrl) {
        this.ctrl = ctrl;
    }
    
    public void setProgressMessage(String message) {
        this.progressText.setText(message);
    }
    
    public void setProgress(double progress) {
        this.progressBar.setProgress(progress);
    }
    
    @Override
    protected PcoFlimReferencingCalibCtrl getCtrl() {
        return this.ctrl;
    }

    /**
     * The slider spans 1 to the number of plots; resetting it to 1 notifies the controller through
     * the listener whenever the value actually changes.
     */
    public void displayPhasorPlots(int phasorPlotNumber) {
        this.viewNode.getChildren().setAll(phasorPlotChart, this.phasorPlotBottomPane);
        this.phasorPlotSlider.setMin(1);
        this.phasorPlotSlider.setMax(phasorPlotNumber);
        this.phasorPlotSlider.setValue(1);
    }

    public void setPhasorPlot(PcoFlimReferencingCalibCtrl.PhasorPlotAndIntensity phasorPlotAndIntensity) {
        // Intensity is a fraction; 0.1234 is shown as "Intensity : 12.34%".
        intensityText.setText(String.format("Intensity : %.2f%%", phasorPlotAndIntensity.getIntensity() * 100));
        dataset.clearData();

        // Transposes the list of points into rows: value j of point i goes to datas[j][i], so
        // points {a,b,c} and {d,e,f} become rows {a,d}, {b,e}, {c,f}.
        double[][] datas = new double[3][phasorPlotAndIntensity.getPhasorPlotData().size()];

        {
            int i = 0;
            for (double[] dat : phasorPlotAndIntensity.getPhasorPlotData()) {
                for (int j = 0; j < dat.length; j++) {
                    datas[j][i] = dat[j];
                }
                i++;
            }
        }

        // Every point is paired with the same image.
        MdaImage[] images = new MdaImage[phasorPlotAndIntensity.getPhasorPlotData().size()];
        Arrays.fill(images, phasorPlotAndIntensity.getImage());
        dataset.add(datas, images);
    }

    public void clear() {
        dataset.clearData();
    }
}
