/*
 * Empty class with no fields or methods, so it has no behaviour.
 */
package view.postAcquisition.flim;

public class FlimCharts {
}
