/*
 * Drives the main window's header: the expert-mode switch with its user-password popup, and the
 * language selector. header() opens the main window and fetches the header by its style class.
 * Each test then changes state inside onFx calls. The user password and the locale are put back in
 * finally blocks, so the tests that follow start from the same state.
 */
package controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.SampleMicroscope.click;
import static testsupport.SampleMicroscope.onFx;
import static testsupport.SampleMicroscope.window;

import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.galrolia.utils.fx.i18n.I18N;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.PasswordField;
import main.application.MainWindow;
import model.AdminModeModel;
import testsupport.SampleMicroscope;
import utils.PasswordManager;
import view.HeaderView;

class HeaderCtrlTest {

	/** The header of the shown main window. */
	static HeaderView header() throws Exception {
		// openWindows runs off the FX thread. show and the lookup then run on it, and the cast
		// relies on the node with class .headerView being a HeaderView.
		SampleMicroscope.openWindows();
		return onFx(() -> {
			MainWindow.show();
			return (HeaderView) MainWindow.getStage().getScene().lookup(".headerView");
		});
	}

	/** With a user password set, the switch asks it; leaving expert mode drops admin mode. */
	@Test
	void expertSwitchAsksTheUserPasswordAndLeavingItDropsAdmin() throws Exception {
		HeaderView header = header();
		PasswordManager.setNewPassword("expert-pw");
		try {
			onFx(() -> {
				// Expert mode is forced off first, so the click asks to turn it on, which is what
				// opens the password popup.
				HeaderCtrl.expertModeProperty().set(false);
				click(header.expertMode);
				return null;
			});
			Node popup = onFx(() -> window(".passwordRoot").getScene().getRoot());
			// Expert mode stays off while the popup still waits for a password.
			assertFalse(HeaderCtrl.isExpertMode());
			assertFalse(typePassword(popup, "wrong"));
			assertTrue(onFx(() -> popup.lookup(".errorText").isVisible()));
			assertTrue(typePassword(popup, "expert-pw"));
			assertFalse(AdminModeModel.isAdminMode());

			// Admin mode is set by hand so the second click, which leaves expert mode, can be
			// shown to clear it too.
			AdminModeModel.setAdminMode(true);
			onFx(() -> {
				click(header.expertMode);
				return null;
			});
			assertFalse(HeaderCtrl.isExpertMode());
			assertFalse(AdminModeModel.isAdminMode());
		} finally {
			// An empty password is set back, so the other tests run with no user password.
			PasswordManager.setNewPassword("");
		}
	}

	/**
	 * Types the password into the popup, submits it with an ActionEvent and returns whether expert
	 * mode is on afterwards. All three steps run in one FX call, so the result is read after the
	 * submission has been handled.
	 */
	private static boolean typePassword(Node popup, String password) throws Exception {
		return onFx(() -> {
			PasswordField field = (PasswordField) popup.lookup(".password-field");
			field.setText(password);
			field.fireEvent(new ActionEvent());
			return HeaderCtrl.isExpertMode();
		});
	}

	/** Choosing Italian in the header selector changes the labels. */
	@Test
	void languageSelectorChangesTheLabels() throws Exception {
		HeaderView header = header();
		try {
			String label = onFx(() -> {
				// The Italian locale is picked by its language code from the selector's own items,
				// so its exact variant need not be known; orElseThrow fails the test if none is
				// offered.
				header.languageSelector.setValue(header.languageSelector.getItems().stream()
						.filter(locale -> locale.getLanguage().equals("it")).findFirst().orElseThrow());
				return SampleMicroscope.texts(header.expertMode).get(0);
			});
			assertEquals("Modalità esperto", label);
			assertEquals("it", I18N.getLocale().getLanguage());
		} finally {
			onFx(() -> {
				// Back to English even if an assertion failed, so later tests read English labels.
				header.languageSelector.setValue(Locale.ENGLISH);
				return null;
			});
		}
	}
}
