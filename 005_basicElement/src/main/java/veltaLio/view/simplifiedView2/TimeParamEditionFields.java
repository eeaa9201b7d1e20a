/*
 * Holds the widgets for one time-loop row: a cycle count spinner, an interval duration field, a
 * burst-mode check box and a read-only total-duration label, all filled from the TimeSummary given
 * at construction. The label text is derived from the other three, and the interval field is
 * greyed out while burst mode is on. getDimensionSummary reads the widgets back into a new
 * TimeSummary, so edits reach the model only when it is called.
 */
package veltaLio.view.simplifiedView2;

import basicElement.fxElement.DurationField;
import basicElement.fxElement.DurationFieldOneField;
import basicElement.mda.summary.TimeSummary;

import com.galrolia.devicecontrol.control.unit.TimeUnit;
import com.galrolia.graph.ParamEditionFields;
import com.galrolia.utils.date.DateUtils;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import javafx.beans.binding.Bindings;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class TimeParamEditionFields implements ParamEditionFields {

    private String name;

    private Label totalDuration = new Label();
    /**
     * Cycle count accepts 0 up to Integer.MAX_VALUE and starts at 0 until the constructor copies
     * the summary's image number.
     */
    private SpinnerInteger cycleNbField = new SpinnerInteger(0, Integer.MAX_VALUE, 0);
    private DurationField intervalField = new DurationFieldOneField();
    private CheckBox burstModeField = new CheckBox();

    public TimeParamEditionFields(String name, TimeSummary summary) {
        this.name = name;
        intervalField.setTotalDuration((long) TimeUnit.MS.toCurrentUnit(summary.getInterval()));
        burstModeField.setSelected(summary.isBurstMode());
        cycleNbField.setValue(summary.getImageNumber());

        intervalField.getNode().disableProperty().bind(burstModeField.selectedProperty());
        // Recomputed whenever burst mode, interval or cycle count changes: burst mode forces 0,
        // otherwise interval times cycles, e.g. 500 × 10 gives 5000 before formatting.
        totalDuration.textProperty().bind(Bindings.createStringBinding(()->
           DateUtils.convertTimeNoPadding(
                   burstModeField.isSelected() ? 0 :
                  intervalField.getTotalDuration() * cycleNbField.getValue(), null),
                burstModeField.selectedProperty(), intervalField.totalDurationProperty(),
                cycleNbField.valueProperty()
        ));
    }

    public String getName() {
        return name;
    }

    public Label getTotalDuration() {
        return totalDuration;
    }

    public SpinnerInteger getCycleNbField() {
        return cycleNbField;
    }

    public DurationField getIntervalField() {
        return intervalField;
    }

    public CheckBox getBurstModeField() {
        return burstModeField;
    }

    public TimeSummary getDimensionSummary() {
        return new TimeSummary(null, cycleNbField.getValue(), 0,
                (long) TimeUnit.MS.toMicroSeconds(intervalField.getTotalDuration()),
                false,
                burstModeField.isSelected());
    }
}
