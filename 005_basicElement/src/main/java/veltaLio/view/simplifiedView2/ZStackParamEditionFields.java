/*
 * Summary row for one z-stack loop: three text cells describe the stored FocusSummary, and an Edit
 * button hands this row to the owning ZStackParamMultiEdition, which opens the full focus editor.
 * The row never edits values itself. setSummary is its only way to change, replacing the summary
 * and rewriting all three texts together.
 */
package veltaLio.view.simplifiedView2;

import basicElement.mda.summary.FocusSummary;

import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.graph.ParamEditionFields;

import javafx.scene.control.Button;
import javafx.scene.text.Text;

import view.displaySettings.OtherSettings;

public class ZStackParamEditionFields implements ParamEditionFields {
    private Text nameField;
    private Text minMaxField;
    private Text stepSizeField;
    private Text centerField;
    private Button editBtn;

    private FocusSummary focusSummary;

    public ZStackParamEditionFields(String name, ZStackParamMultiEdition root, FocusSummary focusSummary) {
        this.nameField = new Text(name);
        this.minMaxField= new Text();
        this.stepSizeField = new Text();
        this.centerField = new Text();
        this.editBtn = new Button("Edit");
        this.editBtn.getStyleClass().add("button-secondary");
        editBtn.setOnAction(e->root.startEdition(this));
        setSummary(focusSummary);
    }

    public FocusSummary getDimensionSummary() {
        return this.focusSummary;
    }

    public Button getEditBtn() {
        return editBtn;
    }

    public Text getNameField() {
        return nameField;
    }

    public Text getMinMaxField() {
        return minMaxField;
    }

    public Text getCenterField() {
        return centerField;
    }

    public Text getStepSizeField() {
        return stepSizeField;
    }

    public void setSummary(FocusSummary summary) {
        this.focusSummary = summary;

        // The distance unit is read on every call, so the texts use the display setting in effect
        // when the summary was last set.
        UnitConverter unit = OtherSettings.getDistanceZunit();

        stepSizeField.setText("Step : " + unit.toDisplayValue(focusSummary.getStepNm()) + unit + "\nSize : " + focusSummary.getImageNumber());
        // Center is the midpoint of min and max, e.g. min 100 and max 300 give 200 before unit
        // conversion.
        centerField.setText("Center : " + unit.toDisplayValue((focusSummary.getMin()+focusSummary.getMax())/2.0));
        minMaxField.setText("Min : " + unit.toDisplayValue(focusSummary.getMin()) + unit + "\nMax : " + unit.toDisplayValue(focusSummary.getMax())+ unit);
    }
}
