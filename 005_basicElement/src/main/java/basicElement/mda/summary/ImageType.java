/*
 * Kinds of acquisition step; only SEQUENCE, AUTOFOCUS, IMAGE_PROCESS_ONLY and
 * BACKGROUND_STABILIZATION count as camera-triggered.
 */
package basicElement.mda.summary;

public enum ImageType {
	SEQUENCE,
	IMAGE_PROCESS_ONLY,
	FRAP,
	INIT,
	NO_IMAGE,
	BLANK_IMAGE,
	AUTOFOCUS,
	BACKGROUND_STABILIZATION;

	public boolean isCameraTriggered() {
		return this == SEQUENCE || this == AUTOFOCUS || this == IMAGE_PROCESS_ONLY
				|| this == BACKGROUND_STABILIZATION;
	}


}
