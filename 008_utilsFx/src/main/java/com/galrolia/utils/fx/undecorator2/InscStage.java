package com.galrolia.utils.fx.undecorator2;

import java.util.List;

import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Stage of the interface that, given a screen id, opens on that screen when several are connected.
 */
public class InscStage extends Stage {

	/**
	 * The screen a window opens on.
	 */
	public enum ScreenId {
		/**
		 * The screen of the main window (the owner).
		 */
		MAIN_SCREEN,
		/**
		 * Configuration windows: the screen of the owner too.
		 */
		CONFIG_SCREEN,
		/**
		 * Another screen than the owner's, when there is one.
		 */
		SECONDARY_SCREEN
	}

	/**
	 * Without a screen id the window opens wherever the system puts it.
	 */
	public InscStage() {
	}

	public InscStage(ScreenId screenId) {
		// Runs once the window is shown, when its width and height are known for centring.
		addEventHandler(WindowEvent.WINDOW_SHOWN, e -> moveToScreen(screenId));
	}

	/**
	 * Centres the window on its screen unless it is on it already.
	 */
	private void moveToScreen(ScreenId screenId) {
		Window owner = getOwner();
		// The owner's screen is the first one its bounds overlap. Without an owner the primary
		// screen is used.
		Screen ownerScreen = owner == null ? Screen.getPrimary() : screenOf(owner.getX(), owner.getY(), owner.getWidth(), owner.getHeight());
		Screen target = ownerScreen;
		if (screenId == ScreenId.SECONDARY_SCREEN) {
			// Takes the first other screen in Screen.getScreens order. With a single screen the
			// window stays on the owner's.
			for (Screen screen : Screen.getScreens()) {
				if (!screen.equals(ownerScreen)) {
					target = screen;
					break;
				}
			}
		}
		Rectangle2D bounds = target.getVisualBounds();
		// Moves the window only when its centre is outside the target's visual bounds.
		if (!bounds.contains(getX() + getWidth() / 2, getY() + getHeight() / 2)) {
			setX(bounds.getMinX() + (bounds.getWidth() - getWidth()) / 2);
			setY(bounds.getMinY() + (bounds.getHeight() - getHeight()) / 2);
		}
	}

	private static Screen screenOf(double x, double y, double width, double height) {
		// At least 1 in each direction, so a window of zero size still gives a non-empty
		// rectangle.
		List<Screen> screens = Screen.getScreensForRectangle(x, y, Math.max(1, width), Math.max(1, height));
		return screens.isEmpty() ? Screen.getPrimary() : screens.get(0);
	}
}
