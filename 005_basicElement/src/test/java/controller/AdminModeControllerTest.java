/*
 * Checks the startup admin prompt. The --admin argument is parsed first. The prompt is then queued
 * on the JavaFX thread, a wrong password is refused, and Cancel closes the prompt with admin mode
 * still off. Every lookup, text entry and button press runs through SampleMicroscope.onFx, so
 * scene nodes are only touched on the FX thread.
 */
package controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.SampleMicroscope.button;
import static testsupport.SampleMicroscope.onFx;
import static testsupport.SampleMicroscope.shownTexts;
import static testsupport.SampleMicroscope.waitFor;
import static testsupport.SampleMicroscope.window;

import org.junit.jupiter.api.Test;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.scene.control.PasswordField;
import main.Main;
import model.AdminModeModel;
import testsupport.SampleMicroscope;

class AdminModeControllerTest {

	/** --admin asks the vendor password at the start; a wrong one is refused, Cancel goes on as a user. */
	@Test
	void adminArgumentAsksThePasswordAndCancelGoesOnAsAUser() throws Exception {
		Main.parseParameter("--admin");
		assertTrue(Main.isAdminRequested());
		SampleMicroscope.startFx();
		// The prompt is only queued here, not run through onFx. waitFor then polls the shown texts
		// until the prompt's title appears.
		Platform.runLater(AdminModeController::showStartupPasswordPrompt);
		waitFor(() -> shownTexts().contains("Enter admin password"));
		assertTrue(onFx(() -> {
			PasswordField field = (PasswordField) window(".passwordRoot").getScene().lookup(".password-field");
			field.setText("a guess");
			// Firing an ActionEvent on the field submits it as Enter would. A visible .errorText
			// node is how the refusal is detected.
			field.fireEvent(new ActionEvent());
			return field.getScene().lookup(".errorText").isVisible();
		}));
		onFx(() -> {
			button("Enter admin password", "Cancel").fire();
			return null;
		});
		// Once Cancel has run, the prompt's title must be gone from the shown texts.
		assertFalse(shownTexts().contains("Enter admin password"));
		assertFalse(AdminModeModel.isAdminMode());
	}
}
