/*
 * Checks a password change and applies it: the view's errors are cleared, the current password and
 * the new/confirm match are checked, and only when both pass is the new password stored, a pop-up
 * shown and the fields reset.
 */
package controller.displaySettings;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;

import java.util.Objects;

import main.application.Appli;
import main.application.MainWindow;

import utils.PasswordManager;

import view.displaySettings.ChangePassword;

public class ChangePasswordCtrl {


	private ChangePassword view;

	public ChangePasswordCtrl(ChangePassword view) {
		this.view = view;
	}

	public void setPassword(String currentPw, String newPw, String confirmNewPw) {
		view.resetErrors();
		boolean error = false;
		
		// && binds tighter than ||, so the current password is flagged when a password is set and
		// the field is empty, or whenever validatePassword rejects it.
		if(PasswordManager.isPasswordSecured() && currentPw.isEmpty() || !PasswordManager.validatePassword(currentPw, true)) {
			view.showWrongCurPassword();
			error = true;
		}
		if(!Objects.equals(newPw, confirmNewPw)) {
			view.showWrongNewPassword();
			error = true;
		}
		if(!error) {
			try {
				PasswordManager.setNewPassword(newPw);
				MainWindow.displayPopUp(I18N.get(799));
				view.resetFields();
			} catch (Exception e) {
				// A failure while storing is shown in an error dialog on the main stage, and the
				// fields keep their content.
				DisplayError.display(Appli.getStage(), e);
			}
		}
	}

}
