/*
 * Extends the well-plate dimension editor with mosaic settings: an overlap percentage, a mosaic
 * mode, a continuous-acquisition toggle, optional secondary-axis choices and an optional custom
 * tile size. The constructor lays these controls out in one grid handed to the parent through
 * setExtraParamNode. It ties the custom width and height fields to the current plate, refilling
 * them from the plate's well factory whenever the plate changes. setAxis takes the stage axes to
 * set the custom fields' step and to build one checkbox per secondary axis device, and the getters
 * return the chosen settings.
 */
package view.configuration.mda;

import basicElement.device.AllDevices;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.stagePoint.HcsFlim.WellPlate;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscSpinner;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import view.displaySettings.OtherSettings;

public class WellPlateMosaicView extends WellPlateDimensionView{
    //mosaic properties
    private InscSpinner<Double> overlap = new SpinnerDouble(0, 99, 0d, 1d);
    private MosaicModeView mosaicMode = new MosaicModeView();
    private CheckBox continuousAcqCb = new InscCheckBox(I18N.createStringBinding(178));

    //secondary axis
    private Map<SubDeviceId, CheckBox> secondaryAxisCbMap = new HashMap<>();
    private VBox secondaryAxisPane = new VBox();

    //custom dimension
    private CheckBox customDimensionCb = new InscCheckBox(I18N.createStringBinding(200));
    /**
     * Accepts 0 up to Double.MAX_VALUE in the shared distance unit; the step stays 1 until setAxis
     * copies the x axis device's step (the height field below gets the y axis step).
     */
    private SpinnerDoubleConverter customWidthField = new SpinnerDoubleConverter(0d, Double.MAX_VALUE, 0d, 1d, null, OtherSettings.distanceUnitProperty());
    private SpinnerDoubleConverter customHeightField = new SpinnerDoubleConverter(0d, Double.MAX_VALUE, 0d, 1d, null, OtherSettings.distanceUnitProperty());

    public WellPlateMosaicView(ExternalParameterViewContainer parameterContainer) {
        super(parameterContainer);

        // Refills the custom width and height from each newly selected plate, replacing any value
        // typed by the user even when the custom dimension box is checked.
        wellPlateProperty().addListener((obs, ov , nv) -> updateCustomDimension());

        Text customWidthText = new Text();
        customWidthText.textProperty().bind(Bindings.concat("Width (", OtherSettings.distanceUnitProperty(), ")"));
        Text customHeightText = new Text();
        customHeightText.textProperty().bind(Bindings.concat("Height (", OtherSettings.distanceUnitProperty(), ")"));
        // The labels and fields are disabled while the custom dimension box is unchecked, but
        // their values are kept and still returned by the getters.
        customWidthText.disableProperty().bind(this.customDimensionCb.selectedProperty().not());
        customHeightText.disableProperty().bind(this.customDimensionCb.selectedProperty().not());
        this.customWidthField.disableProperty().bind(this.customDimensionCb.selectedProperty().not());
        this.customHeightField.disableProperty().bind(this.customDimensionCb.selectedProperty().not());

        secondaryAxisPane.getChildren().add(new InscText(I18N.createStringBinding(541)));
        secondaryAxisPane.getStyleClass().add("secondaryAxisPane");

        GridPane extraParamGrid = new GridPane();
        extraParamGrid.getStyleClass().add("wellPlateMosaicExtra");
        int rowIndex = 0;
        extraParamGrid.add(new InscText(I18N.createStringBinding(543)), 0, rowIndex);
        extraParamGrid.add(overlap, 1, rowIndex);
        ++rowIndex;
        // Mosaic mode spans both left columns and rows 1 and 2, so the counter jumps by two to put
        // the continuous box on row 3.
        extraParamGrid.add(mosaicMode, 0, rowIndex, 2, 2);
        rowIndex += 2;
        extraParamGrid.add(continuousAcqCb, 0, rowIndex, 2, 1);
        ++rowIndex;
        extraParamGrid.add(secondaryAxisPane, 0, rowIndex, 2, 1);

        //column to the right
        rowIndex = 0;
        // Rows restart at 0 so the custom checkbox and its two rows of fields sit in columns 2 and
        // 3 beside the overlap and mosaic rows.
        extraParamGrid.add(customDimensionCb, 2, rowIndex, 2, 1);
        ++rowIndex;
        extraParamGrid.add(customWidthText, 2, rowIndex);
        extraParamGrid.add(customWidthField, 3, rowIndex);
        ++rowIndex;
        extraParamGrid.add(customHeightText, 2, rowIndex);
        extraParamGrid.add(customHeightField, 3, rowIndex);
        setExtraParamNode(extraParamGrid);

        // Fills the fields once for the plate already set, since the listener added above fires
        // only on later changes.
        updateCustomDimension();
    }

    private void updateCustomDimension(){
        WellPlate wellPlate = getWellPlate();
        if(null != wellPlate){
            customWidthField.setValue(wellPlate.getWellFactory().getWellWidth());
            customHeightField.setValue(wellPlate.getWellFactory().getWellHeight());
        }
    }

    /**
     * Example: a spinner value of 25 returns 0.25.
     */
    public double getOverlap() {
        return (double) this.overlap.getValue() / 100d;
    }

    public boolean isSnakeMode() {
        return this.mosaicMode.isSnakeMode();
    }

    public boolean isContinuousAcquisition() {
        return this.continuousAcqCb.isSelected();
    }

    public void setAxis(AxisEditorParams axis) {
        // Drops the checkboxes of the previous axis set and hides the pane, so a call with null,
        // or with no known secondary device, leaves it hidden and the selection empty.
        secondaryAxisPane.getChildren().removeAll(secondaryAxisCbMap.values());
        secondaryAxisCbMap.clear();
        if (null != secondaryAxisPane) {
            secondaryAxisPane.setVisible(false);
            secondaryAxisPane.setManaged(false);
        }

        if (null != axis) {
            Device xAxis = AllDevices.getDevice(axis.getxAxis());
            // Only number devices report a step; for other device kinds the custom field keeps its
            // current step.
            if(xAxis instanceof NumberDevice) {
                customWidthField.setStep(((NumberDevice) xAxis).getStep());
            }
            Device yAxis = AllDevices.getDevice(axis.getyAxis());
            if(yAxis instanceof NumberDevice) {
                customHeightField.setStep(((NumberDevice) yAxis).getStep());
            }

            for (SubDeviceId id : axis.getSecondaryAxis()) {
                Device device = AllDevices.getDevice(id);
                if (null != device) {
                    // Each found device gets a checkbox selected by default, and the pane is shown
                    // once at least one exists; ids with no device are skipped.
                    CheckBox cb = new CheckBox(device.getName());
                    cb.setSelected(true);
                    secondaryAxisPane.getChildren().add(cb);
                    secondaryAxisCbMap.put(id, cb);
                    secondaryAxisPane.setVisible(true);
                    secondaryAxisPane.setManaged(true);
                }
            }
        }
    }

    /**
     * Order follows HashMap iteration over the ids, not the order of the list passed to setAxis;
     * the result is empty when no box is checked.
     */
    public List<SubDeviceId> getSecondaryAxisSelected(){
        List<SubDeviceId> res = new ArrayList<>();
        for(Map.Entry<SubDeviceId, CheckBox> entry : secondaryAxisCbMap.entrySet()) {
            if(entry.getValue().isSelected()) {
                res.add(entry.getKey());
            }
        }
        return res;
    }

    public boolean isCustomDimensionUsed() {
        return customDimensionCb.isSelected();
    }

    public double getCustomWidth() {
        return customWidthField.getValue();
    }

    public double getCustomHeight() {
        return customHeightField.getValue();
    }
}
