/*
 * Extends the ROI menu with a colour picker that recolours the current ROI. The picker is resynced
 * each time the menu's data changes.
 */
package basicElement.fxElement.chart;

import basicElement.fxElement.MyColorPicker;

import java.util.List;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.MenuItem;
import javafx.scene.paint.Color;

public class RoiHistoContextMenu extends RoiChartContextMenu {
    ColorPicker colorPicker;

    public RoiHistoContextMenu(List<RoiChart> list) {
        super(list);
    }

    @Override
    protected void initializeItems() {
        super.initializeItems();
        colorPicker = new MyColorPicker();
        colorPicker.valueProperty().addListener((obs, ov, nv) -> {
            // Null check needed because onDataChanged sets the value to white when there is no
            // ROI, which also fires this listener.
            if(getData()!=null) {
                getData().setColor(nv);
            }
        });
        MenuItem color = new MenuItem("Color", colorPicker);
        color.getStyleClass().add("colorMenuItem");
        addItemDisable(color, checkNullPredicate);
    }

    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        if(getData()!=null) {
            // Setting the current colour makes the listener write the same colour back, which
            // leaves the ROI unchanged.
            colorPicker.setValue(getData().getColor());
        }else{
            colorPicker.setValue(Color.WHITE);
        }
    }
}
