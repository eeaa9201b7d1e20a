/*
 * Four mouse interaction modes, listed without behavior of their own.
 */
package basicElement.fxElement;

public enum ImageViewMouseMode {
	SOFTWARE_MOVE, HARDWARE_MOVE, ROI, FRAP;
}
