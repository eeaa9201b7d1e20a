/*
 * Enumerates four stack reference choices: bottom, top, center, or both ends.
 */
package view.configuration.mda;

public enum StackReferenceMode {
	BOTTOM_ONLY, 
	TOP_ONLY, 
	CENTER_ONLY, 
	TOP_AND_BOTTOM
}
