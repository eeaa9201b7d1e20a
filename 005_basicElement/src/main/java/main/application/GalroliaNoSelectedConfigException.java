/*
 * Checked exception that carries only a caller-supplied message.
 */
package main.application;

public class GalroliaNoSelectedConfigException extends Exception {
	
	private static final long serialVersionUID = 5399485729969353839L;

	public GalroliaNoSelectedConfigException(java.lang.String msg) {
		super(msg);
	}
}
