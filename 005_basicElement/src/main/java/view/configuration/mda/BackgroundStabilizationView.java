/*
 * Builds the JavaFX editor for background stabilisation settings, with rows for channel
 * parameters, reference image source and preview, algorithm choice with its one algorithm-specific
 * parameter, an occurrence pane and a validate button. The controller given through setCtrl
 * supplies snapped images and runs stabilisation tests. startStabilisationTest and
 * stabilisationTestEnded switch the loading indicator and the testingStabilization flag, and that
 * flag feeds the apply button's disable binding. The getters and setters translate between widget
 * values and model values, for example converting the threshold from a percent spinner to a
 * fraction.
 */
package view.configuration.mda;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.BackgroundStabilisationModifier.StabilisationAlgo;
import basicElement.mda.summary.ChannelObjSummary;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.CircularLoading;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscFileChooser;
import com.galrolia.utils.fx.widgets.InscRadioButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.configuration.mda.BackgroundStabilisationCtrl;

import ij.ImagePlus;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundStabilizationView extends AcquisitionModifierView {

    /**
     * Provides the preset, camera and exposure widgets placed in the first grid; getChannel and
     * setChannel read and write its state.
     */
    private ChannelObjView channel = new ChannelObjView();
    private BackgroundStabilisationCtrl ctrl;

    private RadioButton firstAcqImgRefRadioBtn, customImgRefRadioBtn;
    private ImageView iv;
    /**
     * Holds the last image passed to setRefImage; the preview shows it, and an empty preview
     * disables the apply button.
     */
    private MdaImage refImage;

    private Button applyStabilisationBtn;
    /**
     * True only between startStabilisationTest and stabilisationTestEnded; it is ORed into the
     * apply button's disable binding so a second test cannot be started while one runs.
     */
    private BooleanProperty testingStabilization = new SimpleBooleanProperty();
    private CircularLoading testStabLoadingBar;

    private ComboBox<StabilisationAlgo> algoTypeField;

    private SpinnerInteger numberOfPeakField;
    private SpinnerInteger thresholdRatioField;

    private DimensionOccurenceTimePosition occurencePane;

    /**
     * The switch expression has no default branch, so adding a StabilisationAlgo constant without
     * a case here stops compilation; I18N.bind uses the returned key to label each combo entry.
     */
    private static int getStabAlgoI18nKey(StabilisationAlgo algoType) {
        return switch (algoType) {
            case CORRELATION -> 184;
            case STITCHING -> 765;
            case BRIGHT_BARYCENTER -> 81;
        };
    }

    public BackgroundStabilizationView() {
        getStyleClass().add("backgroundStabilizationDimension");

        var dimensionValidationPane = new HBox(getValidateBtn());
        dimensionValidationPane.getStyleClass().add("dimensionValidationPane");

        algoTypeField = new ComboBox<>();
        algoTypeField.getItems().addAll(StabilisationAlgo.values());
        // Selecting the first constant means getAlgoType returns a value even before setAlgoType
        // is called.
        algoTypeField.getSelectionModel().selectFirst();
        I18N.bind(algoTypeField, BackgroundStabilizationView::getStabAlgoI18nKey);

        // Peak count starts at 20 and is at least 1; threshold ratio starts at 30 % and is at
        // least 0.
        numberOfPeakField = new SpinnerInteger(1, Integer.MAX_VALUE, 20);

        thresholdRatioField = new SpinnerInteger(0, Integer.MAX_VALUE, 30);

        // These act as a cursor: the first grid is one row of label and control pairs, and the
        // column advances after each cell.
        int rowIndex = 0;
        int columnIndex = 0;

        var chanParamsGrid = new GridPane();
        chanParamsGrid.getStyleClass().add("paramGrid");

        chanParamsGrid.add(new InscText(I18N.createStringBinding(137)), columnIndex, rowIndex);
        columnIndex++;
        chanParamsGrid.add(channel.getPresetChannelCb(), columnIndex, rowIndex);
        columnIndex++;

        chanParamsGrid.add(new InscText(I18N.createStringBinding(98)), columnIndex, rowIndex);
        columnIndex++;
        chanParamsGrid.add(channel.getCameras(), columnIndex, rowIndex);
        columnIndex++;

        chanParamsGrid.add(new InscText(I18N.createStringBinding(292)), columnIndex, rowIndex);
        columnIndex++;
        chanParamsGrid.add(channel.getExposureField(), columnIndex, rowIndex);

        firstAcqImgRefRadioBtn = new InscRadioButton(I18N.createStringBinding(319));
        customImgRefRadioBtn = new InscRadioButton(I18N.createStringBinding(199));
        var toggleGroup = new ToggleGroup();
        customImgRefRadioBtn.setToggleGroup(toggleGroup);
        firstAcqImgRefRadioBtn.setToggleGroup(toggleGroup);
        // Custom is the default, so snap, import and the preview start enabled.
        customImgRefRadioBtn.setSelected(true);

        iv = new ImageView();
        iv.setPreserveRatio(true);
        iv.setFitWidth(81);
        iv.setFitHeight(81);
        iv.getStyleClass().add("referenceImagePreview");

        var snapImgRefBtn = new InscButton(I18N.createStringBinding(718));
        var importImgRefBtn = new InscButton(I18N.createStringBinding(387));
        snapImgRefBtn.getStyleClass().add("button-secondary");
        importImgRefBtn.getStyleClass().add("button-secondary");
        // Snap, import and the preview are usable only while the custom reference is selected.
        snapImgRefBtn.disableProperty().bind(customImgRefRadioBtn.selectedProperty().not());
        importImgRefBtn.disableProperty().bind(customImgRefRadioBtn.selectedProperty().not());
        iv.disableProperty().bind(customImgRefRadioBtn.selectedProperty().not());
        // Snapping asks the controller for an image, so setCtrl must have been called before the
        // user can press this button.
        snapImgRefBtn.setOnAction(e -> setRefImage(ctrl.getImage()));
        // Import reads a TIFF through ImageJ, wraps its processor's pixels, and writes width,
        // height, bit depth and pixel type tags so the imported image carries its size and format;
        // cancelling the dialog gives null and leaves the reference unchanged.
        importImgRefBtn.setOnAction(e -> {
            var chooser = new InscFileChooser();
            chooser.addExtensionFilter("TIF", "*.tiff", "*.tif");
            chooser.setTitle("Choose a reference image");
            var file = chooser.showOpenDialog(getScene().getWindow());
            if (file != null) {
                ImagePlus ip = new ImagePlus(file.getAbsolutePath());
                ImageData imgData = ImageData.createImageData(ip.getProcessor());
                JSONObject tags = new JSONObject();
                try {
                    MMTags.setWidth(tags, imgData.getWidth());
                    MMTags.setHeight(tags, imgData.getHeight());
                    MMTags.setBitDepth(tags, imgData.getBitDepth());
                    MMTags.setPixelType(tags, imgData.getPixelSize(), imgData.getBitDepth());
                } catch (JSONException ex) {
                    // If a tag cannot be written, the trace is printed and the image is still set,
                    // carrying only the tags written before the failure.
                    ex.printStackTrace();
                }
                MdaImageImpl image = new MdaImageImpl(imgData);
                image.setTags(tags);
                setRefImage(image);
            }
        });

        var imgRefParamsGrid = new GridPane();
        imgRefParamsGrid.getStyleClass().add("paramGrid");

        rowIndex = 0;
        columnIndex = 0;

        imgRefParamsGrid.add(new InscText(I18N.createStringBinding(618)), columnIndex, rowIndex);

        columnIndex++;
        imgRefParamsGrid.add(customImgRefRadioBtn, columnIndex, rowIndex);
        // Both radio buttons share column 1, custom on row 0 and first acquisition on row 1; every
        // other control sits on row 0.
        imgRefParamsGrid.add(firstAcqImgRefRadioBtn, columnIndex, rowIndex + 1);
        columnIndex++;
        imgRefParamsGrid.add(snapImgRefBtn, columnIndex, rowIndex);
        columnIndex++;
        imgRefParamsGrid.add(importImgRefBtn, columnIndex, rowIndex);
        columnIndex++;
        imgRefParamsGrid.add(iv, columnIndex, rowIndex);

        var algoParamPane = new HBox();
        algoParamPane.getStyleClass().add("paramHbox");

        algoParamPane.getChildren()
                .addAll(new InscText(I18N.createStringBinding(46)), algoTypeField);

        var peakText = new InscText(I18N.createStringBinding(559));

        // Binding managed as well as visible removes hidden controls from the HBox layout, so no
        // gap is left; stitching shows the peak pair, bright barycenter shows the threshold pair,
        // and correlation shows neither.
        var stitchingBinding = algoTypeField.valueProperty()
                .isEqualTo(StabilisationAlgo.STITCHING);

        peakText.visibleProperty()
                .bind(stitchingBinding);
        peakText.managedProperty()
                .bind(stitchingBinding);
        numberOfPeakField.visibleProperty()
                .bind(stitchingBinding);
        numberOfPeakField.managedProperty()
                .bind(stitchingBinding);

        algoParamPane.getChildren()
                .addAll(peakText, numberOfPeakField);

        var ratioThresholdText = new InscText(I18N.createStringBinding(608));

        var barycenterBinding = algoTypeField.valueProperty()
                .isEqualTo(StabilisationAlgo.BRIGHT_BARYCENTER);

        ratioThresholdText.visibleProperty()
                .bind(barycenterBinding);
        ratioThresholdText.managedProperty()
                .bind(barycenterBinding);
        thresholdRatioField.visibleProperty()
                .bind(barycenterBinding);
        thresholdRatioField.managedProperty()
                .bind(barycenterBinding);

        algoParamPane.getChildren()
                .addAll(ratioThresholdText, thresholdRatioField);

        applyStabilisationBtn = new InscButton(I18N.createStringBinding(792));
        applyStabilisationBtn.getStyleClass().add("button-secondary");
        // The indicator stays hidden until startStabilisationTest makes it visible.
        testStabLoadingBar = new CircularLoading(16, 12, 100);
        testStabLoadingBar.setVisible(false);
        // The click only hands off to the controller; the view's test state changes only through
        // startStabilisationTest and stabilisationTestEnded.
        applyStabilisationBtn.setOnAction(e -> ctrl.testStabilisation());

        // Enabled only when the preview holds an image, custom is selected and no test runs: with
        // an image, custom selected and no test, (true and true).not() is false, false or false is
        // false, so the button is enabled; switching to first acquisition disables it even though
        // the image stays.
        applyStabilisationBtn.disableProperty()
                .bind(iv.imageProperty()
                        .isNotNull()
                        .and(customImgRefRadioBtn.selectedProperty())
                        .not()
                        .or(testingStabilization));

        getHeader().addAdditionalElement(applyStabilisationBtn);
        getHeader().addAdditionalElement(testStabLoadingBar);

        occurencePane = new DimensionOccurenceTimePosition();

        getRoot().getStyleClass().add("backgroundStabilization");
        getRoot().getChildren()
                .addAll(chanParamsGrid,
                        imgRefParamsGrid,
                        algoParamPane,
                        occurencePane,
                        dimensionValidationPane);
    }

    /**
     * Passing null clears both the stored image and the preview, which in turn disables the apply
     * button.
     */
    public void setRefImage(MdaImage mdaImage) {
        this.refImage = mdaImage;
        if (refImage != null) {
            // The preview shows the auto-scaled JavaFX conversion, not the raw pixel data.
            iv.setImage(refImage.getAutoScaledFx());
        } else {
            iv.setImage(null);
        }
    }

    public MdaImage getRefImage() {
        return refImage;
    }

    public ChannelObjSummary getChannel() {
        // Returns the channel view's summary at index 0.
        return channel.getSummary(0);
    }

    public void setCtrl(BackgroundStabilisationCtrl ctrl) {
        this.ctrl = ctrl;

    }

    public void setCustomReferenceUsed(boolean customImgAsReference) {
        // Both buttons are set explicitly, so the other radio is deselected regardless of the
        // toggle group's handling.
        this.firstAcqImgRefRadioBtn.setSelected(!customImgAsReference);
        this.customImgRefRadioBtn.setSelected(customImgAsReference);
    }

    public void setChannel(ChannelObjSummary channelObj) {
        this.channel.update(channelObj);
    }

    public void startStabilisationTest() {
        testStabLoadingBar.setVisible(true);
        testStabLoadingBar.startLoading();
        testingStabilization.set(true);
    }

    public void stabilisationTestEnded() {
        testStabLoadingBar.setVisible(false);
        testStabLoadingBar.stopLoading();
        testingStabilization.set(false);
    }

    public StabilisationAlgo getAlgoType() {
        return algoTypeField.getValue();
    }

    public void setAlgoType(StabilisationAlgo algoType) {
        algoTypeField.setValue(algoType);
    }

    public int getNumberOfPeak() {
        return numberOfPeakField.getValue();
    }

    public void setNumberOfPeak(int numberOfPeak) {
        numberOfPeakField.setValue(numberOfPeak);
    }

    /**
     * The spinner gives the ratio in percent; callers get it as a fraction, e.g. 30 gives 0.3.
     */
    public double getThresholdRatio() {
        return thresholdRatioField.getValue() / 100.0;
    }

    public void setThresholdRatio(double thresholdRatio) {
        // Rounds to the nearest whole percent: 0.256 becomes 25.6, then 26, so getThresholdRatio
        // then returns 0.26.
        thresholdRatioField.setValue((int) Math.round(thresholdRatio * 100));
    }

    @Override
    protected DimensionOccurenceView getDimensionOccurenceView() {
        return occurencePane;
    }

}
