package com.galrolia.device.control;

import java.io.IOException;

/**
 * Holds the release string and commit hash as constants; the patch string is read at runtime from
 * a resource next to this class.
 */
public class Version {
	
	/**
	 * The current version.
	 */
	public static final String VERSION = "1.0.2";
	
	/**
	 * The current commit.
	 */
	public static final String COMMIT = "ca594e34a603c34cf6d36906467cc87a053099f6";
	
	/**
	 * @return The current patch version.
	 */
	public static final String getPatch() { try { return new String(Version.class.getResourceAsStream("patch").readAllBytes()); } catch (IOException e) { e.printStackTrace(); } return null;}
}
