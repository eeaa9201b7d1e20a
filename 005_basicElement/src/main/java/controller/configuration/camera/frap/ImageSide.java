package controller.configuration.camera.frap;

/**
 * A corner or the centre of the image, where a calibration point is taken. toString gives the name
 * used as style class and CSS pseudo-class, e.g. "topLeft".
 */
public enum ImageSide {
	TOP_LEFT("topLeft"),
	TOP_RIGHT("topRight"),
	BOTTOM_LEFT("bottomLeft"),
	BOTTOM_RIGHT("bottomRight"),
	CENTER("center");

	private final String cssName;

	ImageSide(String cssName) {
		this.cssName = cssName;
	}

	@Override
	public String toString() {
		return cssName;
	}
}
