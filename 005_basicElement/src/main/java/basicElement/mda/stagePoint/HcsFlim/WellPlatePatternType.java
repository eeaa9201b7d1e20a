package basicElement.mda.stagePoint.HcsFlim;

/**
 * Kinds of point patterns placed inside a well. The constant name is the "Type" written in
 * pattern files.
 */
public enum WellPlatePatternType {
	/**
	 * Constant names are stored in pattern files, so renaming one makes those files unreadable.
	 */
	GRID,
	RANDOM
}
