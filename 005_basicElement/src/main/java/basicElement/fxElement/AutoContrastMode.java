package basicElement.fxElement;

/**
 * 
 * AutoContrastMode: (Min/Max storage)
 * 			 MAX == 0,255/65535, 
 * 	  AUTOSCALE == min/max viewable value in the acquisition
 */
public enum AutoContrastMode {
	/**
	 * Full range of the bit depth.
	 */
	MAX,
	/**
	 * Range of values actually present in the acquisition.
	 */
	AUTOSCALE;
}
