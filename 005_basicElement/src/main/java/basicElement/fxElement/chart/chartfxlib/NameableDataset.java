/*
 * Dataset contract with an observable name, a visibility flag, and a setName that returns T.
 */
package basicElement.fxElement.chart.chartfxlib;

import javafx.beans.property.StringProperty;

public interface NameableDataset<T> {
    public T setName(final String name);

    public String getName();

    public StringProperty nameProperty();

    public boolean isVisible();
}
