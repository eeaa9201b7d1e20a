/*
 * Declares an empty marker interface with no methods.
 */
package view.postAcquisition.dataProcessor;

public interface DataProcessorOnFlyParamEditor {
}
