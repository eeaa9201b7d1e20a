/*
 * A context menu for ROIs whose items edit the list given at construction. The menu's data is the
 * ROI it was shown for.
 */
package basicElement.fxElement.chart;

import basicElement.fxElement.MyContextMenu;

import java.util.List;

import javafx.scene.control.MenuItem;

public class RoiChartContextMenu extends MyContextMenu<RoiChart> {
    private List<RoiChart> list;

    public RoiChartContextMenu(List<RoiChart> list) {
        // Maps each ROI to its rectangle node for the superclass.
        super(roiChart -> roiChart.getNode());
        this.list = list;
    }

    @Override
    protected void initializeItems() {
        MenuItem delete = new MenuItem("Delete");
        delete.setOnAction(event -> {
            RoiChart curRoi = getData();
            // When this list is SelectableChart's observable list, its listener removes the
            // rectangle and fires ROI listeners.
            list.remove(curRoi);
        });
        MenuItem allDelete = new MenuItem("Delete All");
        allDelete.setOnAction(event -> {
            list.clear();
        });
        addItemDisable(delete, checkNullPredicate);
        addItem(allDelete);
    }

}
