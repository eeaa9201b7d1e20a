package basicElement.mda.stagePoint.HcsFlim;

/**
 * This enum represents the type of a pattern area, which can be a rectangle, a
 * circle, or a virtual pattern (represented by an empty value).
 *
 */
public enum PatternAreaType {
	/**
	 * Each type owns one shared center-finding algorithm instance; VIRTUAL has none, so
	 * getWellCenterAlgo returns null for it.
	 */
	RECTANGLE(new WellCenterRectangleAlgo()), 
	CIRCLE(new WellCenterCircleAlgo()), 
	VIRTUAL(null);

	private AreaCenterFinderAlgo wellCenterAlgo;

	private PatternAreaType(AreaCenterFinderAlgo wellCenterAlgo) {
		this.wellCenterAlgo = wellCenterAlgo;
	}

	/**
     * Get the algorithm to use for calculating the center of a pattern area of
     * this type.
     * 
     * @return the algorithm to use for calculating the center of a pattern area of
     * this type.
     */
	public AreaCenterFinderAlgo getWellCenterAlgo() {
		return wellCenterAlgo;
	}
}
