package basicElement.focusMap.triangulation;

/**
 * Thrown when a triangulation is asked of fewer than three points.
 */
public class NotEnoughPointsException extends Exception {

	/**
	 * Keep this value fixed so serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 7061712854155625067L;

	public NotEnoughPointsException(String message) {
		super(message);
	}
}
