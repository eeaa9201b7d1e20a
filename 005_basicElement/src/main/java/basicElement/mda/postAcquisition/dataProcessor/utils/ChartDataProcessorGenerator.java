/*
 * Abstract subtype of the grid-laid parameter group that adds no members.
 */
package basicElement.mda.postAcquisition.dataProcessor.utils;

public abstract class ChartDataProcessorGenerator extends DataProcessorGroupSimpleParameters {

}
