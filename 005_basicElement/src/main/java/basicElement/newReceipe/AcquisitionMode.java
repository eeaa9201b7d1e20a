package basicElement.newReceipe;

/**
 * Enumerate all acquisition types
 */
public enum AcquisitionMode {
	/**
	 * Values of this enum only name the kind of acquisition; they hold no data of their own.
	 */
	ACQUISITIION,
	LIVE;
}
