/*
 * Checked exception raised when an acquisition is invalid, such as a repeated image index; each
 * constructor forwards to Exception.
 */
package veltaLio.model;

/**
 * Exception throws during an acquisition
 * 
 *
 */
public class AcquisitionException extends Exception {

	private static final long serialVersionUID = -3491114320103422413L;

	public AcquisitionException() {
		super();
	}

	public AcquisitionException(String message, Throwable cause) {
		super(message, cause);
	}

	public AcquisitionException(String message) {
		super(message);
	}

	public AcquisitionException(Throwable cause) {
		super(cause);
	}
}
