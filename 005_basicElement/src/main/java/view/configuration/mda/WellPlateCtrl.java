package view.configuration.mda;

/**
 * Callbacks take pixel coordinates on the well plate pane and return true only when the action was
 * performed.
 */
public interface WellPlateCtrl {

	/**
	 * Will be called when mouse is pressed on well plate pane.
	 * @param xInPix
	 * @param yInPix
	 * @return true if succeeded to perform action
	 */
	public boolean onMousePressed(int xInPix, int yInPix);

	/**
	 * Will be called when mouse is released on well plate pane.
	 * @param xInPix
	 * @param yInPix
	 * @return true if succeeded to perform action
	 */
	public boolean onMouseReleased(int xInPix, int yInPix);

}
