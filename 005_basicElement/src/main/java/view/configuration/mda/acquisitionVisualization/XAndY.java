/*
 * A point in axis units shared by a chart node and its label.
 */
package view.configuration.mda.acquisitionVisualization;

public interface XAndY {
	double getX();
	double getY();
}
