/*
 * A plugin that adds a "Show Legend" checkbox bound both ways to the chart's legend visibility.
 * The checkbox's selected property also serves as the plugin's own legendVisible property.
 */
package basicElement.fxElement.chart.chartfxlib;

import de.gsi.chart.Chart;
import de.gsi.chart.plugins.ChartPlugin;

import javafx.beans.property.BooleanProperty;
import javafx.scene.control.CheckBox;

public class LegendOnOffPlugin extends ChartPlugin {

	private CheckBox legendVisibleCb = new CheckBox("Show Legend");

	public LegendOnOffPlugin() {
		
		this.chartProperty().addListener((obs, oldValue, newValue) -> {
			Chart ov = oldValue;
			Chart nv = newValue;
			if (ov != null) {
				// Detaches the checkbox from the chart the plugin is leaving.
				ov.getToolBar().getChildren().remove(legendVisibleCb);
				legendVisibleCb.selectedProperty().unbind();
			}
			if (nv != null) {
				legendVisibleCb.selectedProperty().bindBidirectional(nv.legendVisibleProperty());
				// The binding is always made, but the checkbox appears in the toolbar only when
				// toolbar buttons are enabled.
				if (this.isAddButtonsToToolBar()) {
					nv.getToolBar().getChildren().add(legendVisibleCb);
				}
			}
		});
	}
	
	public boolean isLegendVisible() {
		return legendVisibleProperty().get();
	}

	public void setLegendVisible(boolean visible) {
		legendVisibleProperty().set(visible);
	}

	public BooleanProperty legendVisibleProperty() {
		return legendVisibleCb.selectedProperty();
	}

	
}
