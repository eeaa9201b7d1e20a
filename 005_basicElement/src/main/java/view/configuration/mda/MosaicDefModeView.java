package view.configuration.mda;

/**
 * This class represent the different mode of  definition that can be represented in this  view
 */
public enum MosaicDefModeView {
	EDGES,
	CENTER,
	PREVIEW
}
