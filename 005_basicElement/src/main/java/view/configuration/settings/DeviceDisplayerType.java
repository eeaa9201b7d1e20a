/*
 * Lists the two display kinds, FIELD and GRAPH.
 */
package view.configuration.settings;

public enum DeviceDisplayerType {
	FIELD, GRAPH
}
