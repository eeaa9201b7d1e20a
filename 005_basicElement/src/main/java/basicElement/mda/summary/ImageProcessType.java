/*
 * Kinds of image processing an acquisition step can run.
 */
package basicElement.mda.summary;

public enum ImageProcessType {
	NO_PROCESS,
	AUTOFOCUS,
	BACKGROUND_STABILIZATION,
	PYTHON_SCRIPT;
}
