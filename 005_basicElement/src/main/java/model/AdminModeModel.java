/*
 * Holds one application-wide flag, false at start, shared through static methods; the property
 * form lets JavaFX bindings and listeners react when it changes.
 */
package model;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class AdminModeModel {
	private static final BooleanProperty adminMode = new SimpleBooleanProperty(false);
	
	public static BooleanProperty adminModeProperty() {
		return adminMode;
	}
	public static boolean isAdminMode() {
		return adminMode.get();
	}
	public static void setAdminMode(boolean value) {
		adminMode.set(value);
	}
	
	
}
