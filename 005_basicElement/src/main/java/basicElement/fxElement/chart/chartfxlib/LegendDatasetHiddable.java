/*
 * A legend whose items toggle their dataset's visibility when clicked. Each item carries a
 * "hidden" CSS pseudo-class that mirrors the dataset's state, so stylesheets can dim hidden
 * entries.
 */
package basicElement.fxElement.chart.chartfxlib;

import de.gsi.chart.legend.spi.DefaultLegend;
import de.gsi.chart.renderer.Renderer;
import de.gsi.dataset.DataSet;

import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ContentDisplay;

public class LegendDatasetHiddable extends DefaultLegend{

	private static final int SYMBOL_WIDTH = 20; // symbol width in pixel
	private static final int SYMBOL_HEIGHT = 20; // symbol height in pixel

	@Override
	public LegendItem getNewLegendItem(final Renderer renderer, final DataSet series, final int seriesIndex) {
		// The renderer draws a 20 by 20 symbol, and a renderer may return null here.
		final Canvas symbol = renderer.drawLegendSymbol(series, seriesIndex, SYMBOL_WIDTH, SYMBOL_HEIGHT);

		return new LegendItemDatasetHiddable(series.getName(), symbol, series);
	}

	public static class LegendItemDatasetHiddable extends LegendItem {
		public LegendItemDatasetHiddable(String text, Node symbol, DataSet series) {
			super(text, symbol);
			setText(text);
			getStyleClass().add("chart-legend-item");
			setAlignment(Pos.CENTER_LEFT);
			setContentDisplay(ContentDisplay.LEFT);
			setSymbol(symbol);
			// clicking the legend item toggles the visibility of its dataset
			setOnMouseClicked(e->{
				series.setVisible(!series.isVisible());
				// The state is read back after the toggle, so the pseudo-class matches the
				// dataset's new visibility.
				this.pseudoClassStateChanged(PseudoClass.getPseudoClass("hidden"), !series.isVisible());
			});
			// Sets the starting state, so items for datasets that are already hidden appear hidden
			// from the start.
			this.pseudoClassStateChanged(PseudoClass.getPseudoClass("hidden"), !series.isVisible());
		}
	}
}
