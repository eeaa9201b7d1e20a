package main.application;

/**
 * The exception when a feature is unavailable.
 */
public class GalroliaFeatureException extends Exception {

	private static final long serialVersionUID = 998897558774659891L;

	/**
	 * Creates the exception with a message describing the unavailable feature.
	 */
	public GalroliaFeatureException(String message) {
		super(message);
	}

	public GalroliaFeatureException() {
		super();
	}

}
