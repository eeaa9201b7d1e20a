package com.galrolia.utils.fx.css;

/**
 * Stylesheets of this module, as URLs to add to a scene's stylesheets.
 */
public final class CSSConstants {

	/**
	 * The rules the shared widgets and windows need (window frame, loading window, ...).
	 */
	public static final String MAIN_CSS = CSSConstants.class.getResource("main.css").toExternalForm();
	/**
	 * Added last, so a reseller's rules override the others; empty by default.
	 */
	public static final String OEM_CSS = CSSConstants.class.getResource("oem.css").toExternalForm();

	/**
	 * Constants only. Both URLs resolve next to this class when it loads.
	 */
	private CSSConstants() {
	}
}
