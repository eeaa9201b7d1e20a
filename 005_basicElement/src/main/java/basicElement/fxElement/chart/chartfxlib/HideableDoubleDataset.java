/*
 * Keeps a DoubleDataSet's name and visibility in JavaFX properties so UI code can bind to them,
 * and reads and writes both through those properties.
 */
package basicElement.fxElement.chart.chartfxlib;

import de.gsi.dataset.spi.DoubleDataSet;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class HideableDoubleDataset extends DoubleDataSet implements NameableDataset<DoubleDataSet> {

	private static final long serialVersionUID = 3638979700569833543L;
	private StringProperty name = new SimpleStringProperty();
	/**
	 * Datasets start visible.
	 */
	private BooleanProperty visible = new SimpleBooleanProperty(true);

	public HideableDoubleDataset(String name) {
		// The base class receives the name, and the property holds it too so getName returns it.
		super(name);
		this.name.set(name);
	}

	@Override
	public StringProperty nameProperty() {
		return name;
	}

	@Override
	public DoubleDataSet setName(String name) {
		// Only the property changes; the base class keeps the constructor's name, and getName
		// reads the property.
		this.name.set(name);
		return this;
	}

	@Override
	public String getName() {
		return name.get();
	}

	@Override
	public HideableDoubleDataset setVisible(boolean visible) {
		this.visible.set(visible);
		return this;
	}

	@Override
	public boolean isVisible() {
		return visible.get();
	}

	public BooleanProperty visibleProperty() {
		return visible;
	}

}
