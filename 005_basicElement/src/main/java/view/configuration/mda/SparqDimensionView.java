/*
 * Edits SPARQ acquisition parameters: the mode, uniform and speckle image counts, an optional
 * fast-precision speckle frequency and a quantitative-imaging flag. The selected mode drives
 * visibility. Speckle count and fast-precision controls appear only in DYNAMIC_PRECISION_MODE, and
 * the quantitative checkbox is hidden in DYNAMIC_FAST_MODE. Changing the mode loads default counts
 * from SparqSettings, and the first mode is selected after that listener is attached, so defaults
 * apply from the start. The grid and the inherited validate button are added to the MdaPane root.
 */
package view.configuration.mda;

import basicElement.mda.summary.SparqAcquisitionMode;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import view.displaySettings.SparqSettings;

public class SparqDimensionView extends MdaPane {

        private ComboBox<SparqAcquisitionMode> sparqModeField;
        private SpinnerInteger uniformImageNbField;
        private SpinnerInteger speckleImageNbField;
        private CheckBox fastPrecisionSpeckleFreqUsedField;
        /**
         * Enabled only while the checkbox above is selected; getFastPrecisionSpeckleFrequency
         * returns -1 when it is not.
         */
        private SpinnerInteger fastPrecisionSpeckleFreqField;
        private CheckBox quantitativeImagingUsedField;

        public SparqDimensionView() {
                sparqModeField = new ComboBox<>();
                uniformImageNbField = new SpinnerInteger(1, Integer.MAX_VALUE, 0);
                speckleImageNbField = new SpinnerInteger(1, Integer.MAX_VALUE, 0);
                fastPrecisionSpeckleFreqUsedField = new InscCheckBox(I18N.createStringBinding(731));
                fastPrecisionSpeckleFreqField = new SpinnerInteger(1, Integer.MAX_VALUE, 0);
                quantitativeImagingUsedField = new InscCheckBox(I18N.createStringBinding(605));

                GridPane parameterField = new GridPane();
                parameterField.getStyleClass().add("sparqDimensionParameters");
                parameterField.getStyleClass().add("paramGrid");
                // fromString returns null, so text is never turned into a mode; the combo is not
                // editable and works only by picking.
                sparqModeField.getItems().setAll(SparqAcquisitionMode.getAvailableModes());
                sparqModeField.setConverter(new StringConverter<SparqAcquisitionMode>() {

                        @Override
                        public String toString(SparqAcquisitionMode object) {
                                return object == null ? null : object.getName();
                        }

                        @Override
                        public SparqAcquisitionMode fromString(String string) {
                                return null;
                        }
                });
                int rowIdx = 0;
                parameterField.add(new InscText(I18N.createStringBinding(468)), 0, rowIdx);
                parameterField.add(sparqModeField, 1, rowIdx);
                parameterField.add(quantitativeImagingUsedField, 2, rowIdx);
                // Only visibility is bound here, not managed, so the checkbox keeps its grid space
                // in DYNAMIC_FAST_MODE.
                quantitativeImagingUsedField.visibleProperty()
                                .bind(sparqModeProperty().isNotEqualTo(SparqAcquisitionMode.DYNAMIC_FAST_MODE));
                ++rowIdx;

                Text uniformImageNbText = new InscText(I18N.createStringBinding(852));
                parameterField.add(uniformImageNbText, 0, rowIdx);
                parameterField.add(uniformImageNbField, 1, rowIdx);
                ++rowIdx;

                Text speckleImageNbText = new InscText(I18N.createStringBinding(732));

                parameterField.add(speckleImageNbText, 0, rowIdx);
                parameterField.add(speckleImageNbField, 1, rowIdx);
                ++rowIdx;
                // The frequency spinner is disabled until its checkbox is ticked.
                fastPrecisionSpeckleFreqField.disableProperty()
                                .bind(fastPrecisionSpeckleFreqUsedField.selectedProperty().not());
                parameterField.add(fastPrecisionSpeckleFreqUsedField, 0, rowIdx);
                parameterField.add(fastPrecisionSpeckleFreqField, 1, rowIdx);

                // Shared by the speckle count row and both fast-precision controls, so all of them
                // appear only in DYNAMIC_PRECISION_MODE.
                BooleanBinding speckleVisibility = sparqModeProperty()
                                .isEqualTo(SparqAcquisitionMode.DYNAMIC_PRECISION_MODE);
                speckleImageNbText.visibleProperty().bind(speckleVisibility);
                speckleImageNbField.visibleProperty().bind(speckleVisibility);

                // This property is never changed in this class, so the uniform count row stays
                // hidden and, through the managed bindings below, takes no space.
                BooleanProperty uniformVisibility = new SimpleBooleanProperty(false);
                uniformImageNbText.visibleProperty().bind(uniformVisibility);
                uniformImageNbField.visibleProperty().bind(uniformVisibility);
                // Switching to structural mode resets only the uniform count. Switching to dynamic
                // precision resets both counts. Other modes leave the current values unchanged.
                sparqModeProperty().addListener((obs, oldMode, newMode) -> {
                        switch (newMode) {
                                case STRUCTURAL_IMAGING_MODE:
                                        uniformImageNbField.setValue(SparqSettings.getStructuralDefaultUniformNb());
                                        break;
                                case DYNAMIC_PRECISION_MODE:
                                        uniformImageNbField
                                                        .setValue(SparqSettings.getDynamicPrecisionDefaultUniformNb());
                                        speckleImageNbField
                                                        .setValue(SparqSettings.getDynamicPrecisionDefaultSpeckleNb());
                                        break;
                                default:
                                        break;
                        }
                });

                // Runs after the listener is attached: the value changes from null to the first
                // mode, so that mode's defaults are loaded.
                sparqModeField.getSelectionModel().selectFirst();
                fastPrecisionSpeckleFreqField.visibleProperty().bind(speckleVisibility);
                fastPrecisionSpeckleFreqUsedField.visibleProperty().bind(speckleVisibility);
                // Binding managed to visible collapses hidden rows instead of leaving empty gaps.
                uniformImageNbText.managedProperty().bind(uniformImageNbText.visibleProperty());
                uniformImageNbField.managedProperty().bind(uniformImageNbField.visibleProperty());
                speckleImageNbText.managedProperty().bind(speckleImageNbText.visibleProperty());
                speckleImageNbField.managedProperty().bind(speckleImageNbField.visibleProperty());
                fastPrecisionSpeckleFreqField.managedProperty().bind(fastPrecisionSpeckleFreqField.visibleProperty());
                fastPrecisionSpeckleFreqUsedField.managedProperty()
                                .bind(fastPrecisionSpeckleFreqUsedField.visibleProperty());

                // The validate button comes from MdaPane and sits below the parameter grid.
                HBox hBox = new HBox(getValidateBtn());
                hBox.getStyleClass().add("dimensionValidationPane");
                getRoot().getChildren().addAll(parameterField, hBox);
        }

        public void setSparqMode(SparqAcquisitionMode sparqMode) {
                this.sparqModeField.setValue(sparqMode);
        }

        public void setSpeckleImageNb(int speckleImageNb) {
                this.speckleImageNbField.setValue(speckleImageNb);
        }

        public void setUniformImageNb(int uniformImageNb) {
                this.uniformImageNbField.setValue(uniformImageNb);
        }

        public SparqAcquisitionMode getSparqMode() {
                return sparqModeField.getValue();
        }

        public int getSpeckleImageNb() {
                return speckleImageNbField.getValue();
        }

        public int getUniformImageNb() {
                return uniformImageNbField.getValue();
        }

        public boolean isQuantitativeImaging() {
                return quantitativeImagingUsedField.isSelected();
        }

        public void setQuantitativeImaging(boolean quantitativeImaging) {
                this.quantitativeImagingUsedField.setSelected(quantitativeImaging);
        }

        public ObjectProperty<SparqAcquisitionMode> sparqModeProperty() {
                return sparqModeField.valueProperty();
        }

        /**
         * Exposes the spinner's value factory property so callers can observe or bind the count.
         */
        public ObjectProperty<Integer> speckleImageNbProperty() {
                return speckleImageNbField.getValueFactory().valueProperty();
        }

        public ObjectProperty<Integer> uniformImageNbProperty() {
                return uniformImageNbField.getValueFactory().valueProperty();
        }

        /**
         * A positive frequency ticks the checkbox; zero or negative unticks it. The raw value is
         * passed to the spinner either way.
         */
        public void setFastPrecisionSpeckleFrequency(int fastPrecisionSpeckleFrequency) {
                fastPrecisionSpeckleFreqUsedField.setSelected(fastPrecisionSpeckleFrequency > 0);
                fastPrecisionSpeckleFreqField.setValue(fastPrecisionSpeckleFrequency);
        }

        /**
         * Gives -1 when unticked, whatever the spinner holds. For example, setting 5 then getting
         * gives 5, while setting 0 then getting gives -1.
         */
        public int getFastPrecisionSpeckleFrequency() {
                if (fastPrecisionSpeckleFreqUsedField.isSelected()) {
                        return fastPrecisionSpeckleFreqField.getValue();
                }
                return -1;
        }

}
