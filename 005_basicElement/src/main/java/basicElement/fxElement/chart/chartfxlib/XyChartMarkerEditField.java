/*
 * Holds the editing controls for one chart marker and turns them into a ChartMarker on request: a
 * name text field, start, end and duration fields, an orientation combo box, a color picker and a
 * remove button. The end and duration fields are linked both ways through listeners, so editing
 * either one recomputes the other against the current start. The remove button takes this instance
 * out of the list passed to the constructor, so whoever owns that list sees the removal.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.fxElement.DurationFieldOneField;
import basicElement.fxElement.MyColorPicker;
import basicElement.mda.summary.ChartMarker;

import java.util.List;

import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

public class XyChartMarkerEditField {

    private TextField nameField = new TextField();
    private DurationFieldOneField startField = new DurationFieldOneField();
    private DurationFieldOneField endField = new DurationFieldOneField();
    /**
     * Never filled from a ChartMarker directly; its value comes from the end listener (end minus
     * start), and editing it writes back into the end field.
     */
    private DurationFieldOneField durationField = new DurationFieldOneField();
    // keeps the end and duration listeners from re-triggering each other
    private boolean updating = false;
    private ComboBox<Orientation> orientationField = new ComboBox<>();

    private MyColorPicker colorField;
    private Button removeBtn;


    public XyChartMarkerEditField(List<XyChartMarkerEditField> markers, ChartMarker data) {
        this(markers);
        nameField.setText(data.getName());
        // Start is set before end so that the end listener computes the duration against the new
        // start rather than the field's previous value.
        startField.setTotalDuration(data.getStart());
        endField.setTotalDuration(data.getEnd());
        colorField.setValue(data.getColor());
        orientationField.setValue(data.getOrientation());
    }

    public XyChartMarkerEditField(List<XyChartMarkerEditField> markers) {
        colorField = new MyColorPicker(Color.WHITE);
        orientationField.getItems().addAll(Orientation.values());
        // Orientation.values() lists HORIZONTAL before VERTICAL, so a new marker defaults to
        // HORIZONTAL.
        orientationField.getSelectionModel().selectFirst();
        endField.totalDurationProperty().addListener((obs, ov, nv) -> {
            if (!updating) {
                updating = true;
                // Duration is end minus start, floored at zero: start 10 and end 25 give 15, while
                // start 10 and end 4 give 0 rather than -6.
                durationField.setTotalDuration(Math.max(endField.getTotalDuration() - startField.getTotalDuration(), 0));
                updating = false;
            }
        });
        durationField.totalDurationProperty().addListener((obs, ov, nv) -> {
            if (!updating) {
                updating = true;
                // End is duration plus start: start 10 with duration 5 gives end 15. The updating
                // flag stops the end listener from recomputing the duration in turn.
                endField.setTotalDuration(durationField.getTotalDuration() + startField.getTotalDuration());
                updating = false;
            }
        });

        removeBtn = new Button(null, new FontIcon(Ionicons.ION_IOS_CLOSE_OUTLINE));
        removeBtn.getStyleClass().add("removeBtn");
        // With a null list the button is still created but does nothing when clicked.
        if (markers != null) {
            removeBtn.setOnAction(e -> markers.remove(this));
        }
    }

    public Color getColor() {
        return colorField.getValue();
    }

    public String getName() {
        return nameField.getText();
    }


    public TextField getNameField() {
        return nameField;
    }

    public MyColorPicker getColorField() {
        return colorField;
    }

    public DurationFieldOneField getStartField() {
        return startField;
    }

    public DurationFieldOneField getEndField() {
        return endField;
    }

    public Button getRemoveBtn() {
        return removeBtn;
    }

    public long getStart() {
        return startField.getTotalDuration();
    }

    public long getEnd() {
        return endField.getTotalDuration();
    }

    public DurationFieldOneField getDurationField() {
        return durationField;
    }

    public ChartMarker getMarker() {
        // Builds a new ChartMarker from the current control values each time it is called; the
        // duration is not stored because it follows from start and end.
        return new ChartMarker(getName(), getStart(), getEnd(), getOrientation(), getColor());
    }

    public Orientation getOrientation() {
        return orientationField.getValue();
    }

}
