/*
 * Builds the settings panel for a data processor: an editor for its parameters plus three integer
 * spinners for default dimension counts, with a save button. The editor and spinners are static,
 * so every instance shows the same widgets, and the static getters let other code read the current
 * values without holding an instance. Saving packs all four values into one SparqSettingParameter
 * and passes it to the inherited save. importValue does the reverse and writes a saved parameter
 * back into the widgets.
 */
package view.displaySettings;

import basicElement.mda.postAcquisition.dataProcessor.SparqDataProcessorParameter;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.Utilities;

import view.postAcquisition.dataProcessor.SparqParameterEditor;

public class SparqSettings extends DisplaySettingsElem {

    /**
     * Static and shared by all instances; a JavaFX node has at most one parent, so building a
     * second SparqSettings moves these widgets into the newest layout.
     */
    private static SparqParameterEditor imgProcessParamEditor = new SparqParameterEditor();
    private static SpinnerInteger structuralDefaultUniformNb = new SpinnerInteger(1, Integer.MAX_VALUE, 3);
    private static SpinnerInteger dynamicPrecisionDefaultUniformNb = new SpinnerInteger(1, Integer.MAX_VALUE, 1);
    private static SpinnerInteger dynamicPrecisionDefaultSpeckleNb = new SpinnerInteger(1, Integer.MAX_VALUE, 3);

    public SparqSettings()  {
        // The button only triggers saveCurrentParameters; the widgets themselves are read at click
        // time, not when the panel is built.
        Button saveBtn = new InscButton(I18N.createStringBinding(651));
        saveBtn.getStyleClass().add("button-primary");
        saveBtn.setOnAction(event ->  saveCurrentParameters());
        HBox saveBtnBox = new HBox(saveBtn);
        saveBtnBox.setAlignment(Pos.CENTER_RIGHT);

        GridPane defaultDimensionValuePane = new GridPane();
        defaultDimensionValuePane.getStyleClass().add("paramGrid");
        // Each label goes in column 0 and its spinner in column 1 of the same row, so rowIndex
        // must be bumped between pairs to keep them aligned.
        int rowIndex = 0;
        defaultDimensionValuePane.add(new InscText(I18N.createStringBinding(768)), 0, rowIndex);
        defaultDimensionValuePane.add(structuralDefaultUniformNb, 1, rowIndex);
        rowIndex++;
        defaultDimensionValuePane.add(new InscText(I18N.createStringBinding(261)), 0, rowIndex);
        defaultDimensionValuePane.add(dynamicPrecisionDefaultUniformNb, 1, rowIndex);
        rowIndex++;
        defaultDimensionValuePane.add(new InscText(I18N.createStringBinding(260)), 0, rowIndex);
        defaultDimensionValuePane.add(dynamicPrecisionDefaultSpeckleNb, 1, rowIndex);

        Text defaultValueTitle = new InscText(I18N.createStringBinding(729));
        defaultValueTitle.getStyleClass().add("subtitle");
        Text sparqImageProcessorTitle = new InscText(I18N.createStringBinding(730));
        sparqImageProcessorTitle.getStyleClass().add("subtitle");
        // The vertical spacer between the grid and the save box pushes the button to the bottom of
        // the panel.
        VBox vBox = new VBox(sparqImageProcessorTitle, imgProcessParamEditor
                , defaultValueTitle, defaultDimensionValuePane, Utilities.generateVSpacer(), saveBtnBox);
        vBox.getStyleClass().add("sparqSettings");
        setNode(vBox);
    }

    private void saveCurrentParameters() {
        // Reads the editor and all three spinners through the static getters, so the saved object
        // matches what is on screen at the moment of the click.
        SparqSettingParameter param = new SparqSettingParameter(getParameter(), getStructuralDefaultUniformNb()
                , getDynamicPrecisionDefaultUniformNb(), getDynamicPrecisionDefaultSpeckleNb());
        save(param);
    }

    @Override
    void importValue(Object readObject) {
        // Objects of any other type are ignored and the widgets keep their current values.
        if (readObject instanceof SparqSettingParameter param) {
            imgProcessParamEditor.accept(param.getDataProcessorParam());
            structuralDefaultUniformNb.setValue(param.getStructuralDefaultUniformNb());
            dynamicPrecisionDefaultUniformNb.setValue(param.getDynamicPrecisionDefaultUniformNb());
            dynamicPrecisionDefaultSpeckleNb.setValue(param.getDynamicPrecisionDefaultSpeckleNb());
        }
    }

    public static final SparqDataProcessorParameter getParameter() {
        return  imgProcessParamEditor.get();
    }

    @Override
    public String toString() {
        return I18N.get(727);
    }


    public static int getStructuralDefaultUniformNb() {
        return  structuralDefaultUniformNb.getValue();
    }

    public static int getDynamicPrecisionDefaultUniformNb() {
        return dynamicPrecisionDefaultUniformNb.getValue();
    }

    public static int getDynamicPrecisionDefaultSpeckleNb() {
        return dynamicPrecisionDefaultSpeckleNb.getValue();
    }
}
