/*
 * Context menu for a ROI shown in a shared list. Delete removes the ROI the menu was opened on,
 * Delete All empties the list, and a colour picker edits the current ROI's colour. The colour item
 * is shown only when there is a current ROI and colour display is enabled.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.fxElement.MyColorPicker;
import basicElement.fxElement.MyContextMenu;

import java.util.List;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.MenuItem;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

public class RoiChartContextMenu2 extends MyContextMenu<RoiChart2> {
	
	private List<RoiChart2> list;
	private boolean colorDisplayed = false;
	
	public RoiChartContextMenu2(List<RoiChart2> list, boolean colorDisplayed) {
		// Gives the base menu the JavaFX node of each ROI.
		super(roiChart -> roiChart.getNode());
		this.list = list;
		this.colorDisplayed = colorDisplayed;
	}
	
	/**
	 * Created in initializeItems, which must run before onDataChanged uses it.
	 */
	private ColorPicker colorPicker;
	
	@Override
	protected void onDataChanged() {
		super.onDataChanged();
		// Setting the picker fires its listener, which writes the same colour back to the ROI, or
		// does nothing when there is no ROI.
		if (getData() != null) colorPicker.setValue(getData().getColor());
		else colorPicker.setValue(Color.WHITE);
	}
	
	@Override
	protected void initializeItems() {
		final MenuItem delete = new MenuItem(null, new Text("Delete"));
		delete.setOnAction(action -> {
			list.remove(getData());
		});
		
		final MenuItem allDelete = new MenuItem(null, new Text("Delete All"));
		allDelete.setOnAction(action -> {
			list.clear();
		});
		
		colorPicker = new MyColorPicker();
		colorPicker.valueProperty().addListener((obs, ov, nv) -> {
			if (getData() != null) {
				getData().setColor(nv);
			}
		});
		final MenuItem color = new MenuItem(null, colorPicker);
		
		// Delete is disabled according to the inherited checkNullPredicate.
		addItemDisable(delete, checkNullPredicate);
		addItem(allDelete);
		// The lambda reads the colorDisplayed field, so setColorDisplayed takes effect without
		// rebuilding the items.
		addItemVisible(color, obj -> obj != null && colorDisplayed);
	}
	
	public void setColorDisplayed(boolean colorDisplayed) {
		this.colorDisplayed = colorDisplayed;
	}
}
