/*
 * Extends the chart-fx Zoomer with a toolbar strip for choosing the zoom axis mode, resetting the
 * zoom and typing axis limits by hand. getZoomInteractorBar creates the three mode toggle buttons
 * and stores them in fields, so it has to run before isZoomModeEnabled or setToggleGroup, which
 * read those fields. The mode buttons live in a private ToggleGroup unless setToggleGroup gives
 * them a group shared with other controls, in which case choosing an outside toggle clears all
 * three modes.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.fxElement.NumberField;

import com.galrolia.utils.fx.undecorator2.InscStage;

import de.gsi.chart.axes.Axis;
import de.gsi.chart.axes.AxisMode;
import de.gsi.chart.plugins.Zoomer;

import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

public class MyZoomer extends Zoomer {

    /**
     * Null until getZoomInteractorBar runs; pressing one of these sets the zoomer's axis mode.
     */
    private ToggleButton zoomModeXBtn;
    private ToggleButton zoomModeYBtn;
    private ToggleButton zoomModeXYBtn;
    /**
     * Group used when no outside group is given, so at most one of the three modes is selected at
     * a time.
     */
    private ToggleGroup defaultToggleGroup;

    /**
     * Builds a new bar on each call and replaces the stored mode buttons, so isZoomModeEnabled and
     * setToggleGroup only see the buttons of the latest bar.
     */
    public HBox getZoomInteractorBar() {

        //Zoom utilities
        final HBox buttonBar = new HBox();
        buttonBar.setPadding(new Insets(1,1,1,1));

        final Button zoomOut = new Button(null,new FontIcon(Ionicons.ION_ARROW_EXPAND));
        zoomOut.setPadding(new Insets(3,3,3,3));
        zoomOut.setTooltip(new Tooltip("Zooms to origin and enables auto-ranging"));
        zoomOut.getStyleClass().add("chartZoomOutBtn");
        // Zooming back to origin alone would leave the axes at fixed limits; turning auto-ranging
        // on for every axis lets them follow the data again.
        zoomOut.setOnAction( e -> {
            zoomOrigin();
            for(Axis axis : getChart().getAxes()){
                axis.setAutoRanging(true);
            }
        });
        zoomOut.getStyleClass().add("button-secondary");

        Button rangeBtn = new Button("Range");
        rangeBtn.getStyleClass().add("button-secondary");
        // Auto-ranging is switched off first so the typed limits are not replaced by the axes' own
        // range computation.
        rangeBtn.setOnAction(e -> {
            for(Axis axis : getChart().getAxes()){
                axis.setAutoRanging(false);
            }
            GridPane root = new GridPane();
            root.getStyleClass().add("paramGrid");
            NumberField xMinField = new NumberField();
            NumberField xMaxField = new NumberField();
            NumberField yMinField = new NumberField();
            NumberField yMaxField = new NumberField();
            // Expects the chart to have at least two axes and treats the first as X and the second
            // as Y.
            Axis xAxis = getChart().getAxes().get(0);
            Axis yAxis = getChart().getAxes().get(1);
            // Bidirectional binding shows the current limits in the fields and pushes each edit
            // straight to the axis, with no apply step.
            xMinField.valueProperty().bindBidirectional(xAxis.minProperty());
            xMaxField.valueProperty().bindBidirectional(xAxis.maxProperty());
            yMinField.valueProperty().bindBidirectional(yAxis.minProperty());
            yMaxField.valueProperty().bindBidirectional(yAxis.maxProperty());
            root.add(new Text("Min"), 1,0);
            root.add(new Text("Max"), 2,0);
            root.add(new Text("X"), 0,1);
            root.add(new Text("Y"), 0,2);
            root.add(xMinField, 1,1);
            root.add(xMaxField, 2,1);
            root.add(yMinField, 1,2);
            root.add(yMaxField, 2,2);
            Stage stage = Utilities.createStage(root, true, true, true, InscStage.ScreenId.SECONDARY_SCREEN);
            // Unbinding when the window closes stops the discarded fields from keeping the axes
            // tied to them.
            stage.setOnHidden(ev -> {
                xMinField.valueProperty().unbindBidirectional(xAxis.minProperty());
                xMaxField.valueProperty().unbindBidirectional(xAxis.maxProperty());
                yMinField.valueProperty().unbindBidirectional(yAxis.minProperty());
                yMaxField.valueProperty().unbindBidirectional(yAxis.maxProperty());
            });
            stage.setWidth(600.0);
            stage.setHeight(250.0);
            stage.show();
        });

        zoomModeXYBtn = new ToggleButton(null,new FontIcon(Ionicons.ION_ARROW_MOVE));
        zoomModeXYBtn.setPadding(new Insets(3,3,3,3));
        zoomModeXYBtn.setTooltip(new Tooltip("Enable XY zoom mode"));
        zoomModeXBtn = new ToggleButton(null,new Group(new FontIcon(Ionicons.ION_IOS_ARROW_THIN_RIGHT),new FontIcon(Ionicons.ION_IOS_ARROW_THIN_LEFT)));
        zoomModeXBtn.setPadding(new Insets(3,3,3,3));
        zoomModeXBtn.setTooltip(new Tooltip("Enable X zoom mode"));
        zoomModeYBtn = new ToggleButton(null,new Group(new FontIcon(Ionicons.ION_IOS_ARROW_THIN_DOWN),new FontIcon(Ionicons.ION_IOS_ARROW_THIN_UP)));
        zoomModeYBtn.setPadding(new Insets(3,3,3,3));
        zoomModeYBtn.setTooltip(new Tooltip("Enable Y zoom mode"));
        zoomModeXYBtn.getStyleClass().add("chartZoomOutBtn");
        zoomModeXBtn.getStyleClass().add("chartZoomOutBtn");
        zoomModeYBtn.getStyleClass().add("chartZoomOutBtn");
        zoomModeXYBtn.setOnAction(e -> setAxisMode(AxisMode.XY));
        zoomModeXBtn.setOnAction(e -> setAxisMode(AxisMode.X));
        zoomModeYBtn.setOnAction(e -> setAxisMode(AxisMode.Y));
        defaultToggleGroup = new ToggleGroup();
        // Puts the fresh buttons in the default group with XY selected; setSelected does not fire
        // onAction, so the zoomer's own axis mode is left as it was.
        setToggleGroup(null);
        buttonBar.getChildren().addAll(zoomModeXYBtn, zoomModeXBtn, zoomModeYBtn, new Separator(Orientation.VERTICAL), zoomOut, rangeBtn, new Separator(Orientation.VERTICAL));
        return buttonBar;
    }

    /**
     * @return true if there are activated zoom buttons.
     */
    public boolean isZoomModeEnabled(){
        // Example: with the default group the XY button starts selected, so this returns true; if
        // the buttons share an outside group and another toggle there is chosen, all three are
        // cleared and it returns false.
        return zoomModeXYBtn.isSelected() || zoomModeXBtn.isSelected() || zoomModeYBtn.isSelected();
    }

    /**
     * A null argument restores the private group and reselects XY; any other group just receives
     * the three buttons and leaves their selection as it is.
     */
    public void setToggleGroup(ToggleGroup toggleGroup) {
        if(toggleGroup == null){
            zoomModeXYBtn.setToggleGroup(defaultToggleGroup);
            zoomModeXBtn.setToggleGroup(defaultToggleGroup);
            zoomModeYBtn.setToggleGroup(defaultToggleGroup);
            zoomModeXYBtn.setSelected(true);
        }else{
            zoomModeXYBtn.setToggleGroup(toggleGroup);
            zoomModeXBtn.setToggleGroup(toggleGroup);
            zoomModeYBtn.setToggleGroup(toggleGroup);
        }
    }
}
