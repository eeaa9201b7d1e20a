/*
 * Shows a password change form with current, new and confirmation fields in a grid, and hands the
 * three texts to a ChangePasswordCtrl when Confirm is pressed. The controller holds this view and
 * answers through the public methods, which show one of two error texts or clear the errors and
 * fields.
 */
package view.displaySettings;

import com.galrolia.utils.fx.ErrorText;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscText;

import controller.displaySettings.ChangePasswordCtrl;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class ChangePassword extends DisplaySettingsElem {

    private PasswordField currentPwField = new PasswordField();
    private PasswordField newPwField = new PasswordField();
    private PasswordField confirmNewPwField = new PasswordField();
    private ErrorText wrongPwErrorText = new ErrorText("Wrong Password");
    private ErrorText differentPwErrorText = new ErrorText("Passwords are differents");
	
	public ChangePassword() {
		// The controller is given this view so it can call resetErrors, showWrongCurPassword,
		// showWrongNewPassword and resetFields back.
		ChangePasswordCtrl ctrl = new ChangePasswordCtrl(this);
		
		GridPane grid = new GridPane();
		Text curPasswordText = new InscText(I18N.createStringBinding(197));
		grid.add(curPasswordText, 0, 0);
		
		
		Text newPasswordText = new InscText(I18N.createStringBinding(482));
		Text confirmNewText = new InscText(I18N.createStringBinding(174));
		// Grid row 1 is left empty, which leaves a gap between the current-password row and the
		// new-password rows.
		grid.add(newPasswordText, 0, 2);
		grid.add(confirmNewText, 0, 3);
		
		grid.add(currentPwField, 1, 0);
		grid.add(newPwField, 1, 2);
		grid.add(confirmNewPwField, 1, 3);
		
		grid.add(wrongPwErrorText, 2, 0);
		grid.add(differentPwErrorText, 2, 3);
		// Binding managed to visible means a hidden error text takes no space in the grid, so its
		// column collapses until an error is shown.
		wrongPwErrorText.managedProperty().bind(wrongPwErrorText.visibleProperty());
		differentPwErrorText.managedProperty().bind(differentPwErrorText.visibleProperty());
		
		Button confirm = new InscButton(I18N.createStringBinding(170));
		confirm.getStyleClass().add("button-primary");
		
		// The label follows the current-password field's disabled state, so it greys out together
		// with the field.
		curPasswordText.disableProperty().bind(currentPwField.disableProperty());
		
		confirm.setOnAction(event->{
			ctrl.setPassword(currentPwField.getText(), newPwField.getText(), confirmNewPwField.getText());
		});
		
		// The form starts with both error texts hidden and all three fields empty.
		resetErrors();
		resetFields();

		StackPane stackPane = new StackPane(confirm);
		stackPane.setAlignment(Pos.CENTER_RIGHT);
		
		VBox node = new VBox(grid, stackPane);
		node.getStyleClass().add("changePassword");
		setNode(node);
	}
	
	@Override
	public String toString() {
		return I18N.get(135);
	}

    public void resetErrors() {
       wrongPwErrorText.setVisible(false);
       differentPwErrorText.setVisible(false);
    }

    public void showWrongCurPassword() {
        wrongPwErrorText.setVisible(true);
        wrongPwErrorText.doAnimation();
    }

    public void showWrongNewPassword() {
        // This error text sits beside the confirmation field and reports that the new password and
        // its confirmation differ.
        differentPwErrorText.setVisible(true);
        differentPwErrorText.doAnimation();
    }

    public void resetFields() {
        currentPwField.clear();
        newPwField.clear();
        confirmNewPwField.clear();
    }
	
}
