/*
 * Loads the application's images, cursors and palette colors once, as static constants, when the
 * class is first used. Each image name is looked up on the classpath through getImage.
 */
package main.application;

import javafx.scene.Cursor;
import javafx.scene.ImageCursor;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;

public class ResourcesImagesIIS {

	public final static Image getImage(String name) {
		// The name must exist on the classpath. getResource returns null for a missing name, the
		// call then throws, and the class's static initialization fails.
		String path = ResourcesImagesIIS.class.getClassLoader().getResource(name).toExternalForm();
		return new Image(path);
	}
 
	/**
	 * The file name comes from OemConfig.getOemResource rather than being fixed here.
	 */
	final static public Image LOGO_FULL = getImage(OemConfig.getOemResource("logo.png"));

	final static public Image MOVE_TO = getImage("goto.png");

	final static public Image SHUTTER_ACTIVE_HELP = getImage("ShutterActiveHelp.png");
	final static public Image SHUTTER_OPEN_HELP = getImage("ShutterOpenHelp.png");

	final static public Image LASER_WARNING_RED_SMALL = getImage("laserWarningRedSmall.png");
	final static public Image LASER_WARNING_RED = getImage("laserWarningRed.png");

	final static public Image LASER_WARNING_GRAY = getImage("laserWarningGray.png");
	final static public Image LASER_WARNING_GRAY_SMALL = getImage("laserWarningGraySmall.png");

	final static public Image AUTO_SCALE = getImage("autoscale.png");

	final static public Cursor HELP_CURSOR = new ImageCursor(getImage("HelpCursor.png"));
	/**
	 * The hotspot sits 15 pixels right of and 15 pixels below the image's top-left corner.
	 */
	final static public Cursor FRAP_CURSOR = new ImageCursor(getImage("laserBeam.png"), 15, 15);

	/**
	 * Colors are given as hexadecimal RGB web strings.
	 */
	final static public Color GREEN = Color.web("#20D5BE");
	final static public Color BLUE_GREEN = Color.web("#00aec7");
	final static public Color MAIN_LIGHT = Color.web("#93949a");
	final static public Color DARK_PEACH = Color.web("#e96a6a");
	
}
