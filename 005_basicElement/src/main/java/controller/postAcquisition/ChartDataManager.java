/*
 * Marker interface with no members.
 */
package controller.postAcquisition;

public interface ChartDataManager{
}
