/*
 * Holds one lifetime marker for a phasor plot as a set of editable controls (name, lifetime value
 * with unit, color, remove button) that a table can show directly. Its values are read straight
 * from those controls, and each edit calls requestLayout on the owning plugin so the chart
 * redraws. Removal works by taking the marker out of the list passed in at construction.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.fxElement.MyColorPicker;

import com.galrolia.devicecontrol.control.unit.TimeUnit;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

public class PhasorPlotMarker {

    private TextField nameField = new TextField();
    private SpinnerDouble lifetimeField = new SpinnerDouble(0D, Double.MAX_VALUE, 0.01D);
    private ComboBox<TimeUnit> lifetimeUnitField = new ComboBox<>();
    private MyColorPicker colorField = new MyColorPicker(Color.WHITE);
    private Button removeBtn;
    private PhasorPlotMarkerPlugin plugin;

    /**
     * Runs the two-argument setup, then copies the four control values from src; a null src gives
     * a default marker.
     */
    public PhasorPlotMarker(PhasorPlotMarkerPlugin plugin, List<PhasorPlotMarker> markers, PhasorPlotMarker src){
        this(plugin, markers);
        if(src != null){
            lifetimeField.setValue(src.lifetimeField.getValue());
            lifetimeUnitField.setValue(src.lifetimeUnitField.getValue());
            nameField.setText(src.nameField.getText());
            colorField.setValue(src.colorField.getValue());
        }
    }

    public PhasorPlotMarker(PhasorPlotMarkerPlugin plugin, List<PhasorPlotMarker> markers){
        this.plugin = plugin;
        lifetimeUnitField.getItems().addAll(TimeUnit.values());
        // Selecting the first unit gives a fresh marker a unit before the user picks one.
        lifetimeUnitField.getSelectionModel().selectFirst();
        removeBtn = new Button(null, new FontIcon(Ionicons.ION_IOS_CLOSE_OUTLINE));
        removeBtn.getStyleClass().add("removeBtn");
        // Removes this marker from the shared list; the plugin's list listener then triggers a
        // redraw.
        removeBtn.setOnAction(e -> markers.remove(PhasorPlotMarker.this));
        nameField.textProperty().addListener((obs,ov,nv) -> requestLayout());
        lifetimeField.valueProperty().addListener((obs,ov,nv) -> requestLayout());
        lifetimeUnitField.valueProperty().addListener((obs,ov,nv) -> requestLayout());
        colorField.valueProperty().addListener((obs,ov,nv) -> requestLayout());
    }

    private void requestLayout(){
        plugin.requestLayout();
    }

    public Paint getColor() {
        return colorField.getValue();
    }

    /**
     * Reads the spinner value in the selected unit and passes it through TimeUnit.SEC.toThisUnit,
     * so markers entered in different units are drawn on one scale.
     */
    public double getLifetime() {
        return TimeUnit.SEC.toThisUnit(lifetimeUnitField.getValue(), lifetimeField.getValue());
    }

    public String getName(){
        return nameField.getText();
    }

    public TextField getNameField() {
        return nameField;
    }

    public MyColorPicker getColorField() {
        return colorField;
    }

    /**
     * Wraps the same two controls in a new HBox on every call; because a JavaFX node has only one
     * parent, the newest box takes them from any earlier one.
     */
    public HBox getLifetimeField() {
        return new HBox(lifetimeField, lifetimeUnitField);
    }

    public Button getRemoveBtn() {
        return removeBtn;
    }
}
