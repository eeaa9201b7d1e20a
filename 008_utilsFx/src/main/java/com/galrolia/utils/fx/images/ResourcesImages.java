package com.galrolia.utils.fx.images;

import javafx.scene.image.Image;

/**
 * Images of this module: the application logo used as window icon.
 */
public final class ResourcesImages {

	public static final Image LOGO = load("logo.png");
	/**
	 * Logo of the configuration builds.
	 */
	public static final Image LOGO_BUILD_CONFIG = load("logoBuildConfig.png");

	private ResourcesImages() {
	}

	private static Image load(String name) {
		// The image file sits next to this class. A missing file makes class loading fail with a
		// NullPointerException.
		return new Image(ResourcesImages.class.getResource(name).toExternalForm());
	}
}
