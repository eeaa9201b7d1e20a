/*
 * A mode switch that asks for a password in an auto-hiding popup before turning expert mode on. A
 * click while the mode is off opens the popup if Control is held or the password manager reports a
 * secured password. Any other click toggles the value at once. An accepted password turns the mode
 * on and sets admin mode, and hiding the popup resets the field, the error and onChange.
 */
package basicElement.fxElement;

import com.galrolia.utils.fx.ErrorText;
import com.galrolia.utils.fx.widgets.ExpertModeSwitcher;

import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;

import main.application.MainWindow;

import model.AdminModeModel;

import utils.PasswordManager;

public class ExpertModeSwitcherWithPassword extends ExpertModeSwitcher{

	private Popup passwordPopup = new Popup();
	private PasswordField passwordField;
	private ErrorText wrongPasswordError = new ErrorText("Invalid Password");
	
	public ExpertModeSwitcherWithPassword(boolean isExpertMode) {
		super(isExpertMode);
		
		Button validatePassword = new Button("Ok");
		validatePassword.getStyleClass().add("button-primary");
		passwordField = new PasswordField();
		validatePassword.setOnAction(e->checkPassword());
		passwordField.setOnAction(e->checkPassword());
		
		wrongPasswordError.setVisible(false);
		
		HBox pwBox = new HBox(new Text("Password:"), passwordField, validatePassword);
		pwBox.getStyleClass().add("passwordBox");
		Text popupTitle = new Text("Enter your password");
		popupTitle.getStyleClass().add("title");
		VBox passwordPopupCenter = new VBox(pwBox,wrongPasswordError);
		passwordPopupCenter.getStyleClass().add("passwordCenter");
		BorderPane passwordPopupRoot = new BorderPane(passwordPopupCenter, popupTitle, null, null, null);
		passwordPopupRoot.getStyleClass().add("passwordRoot");
		passwordPopup.getContent().add(passwordPopupRoot);
		passwordPopup.setAutoHide(true);
		
		
		
		// Runs on every hide, including auto-hide from an outside click, so a cancelled prompt
		// also releases onChange for the next click.
		passwordPopup.showingProperty().addListener((obs, ov, nv)->{
			if(nv == false) {
				onChange = false;
				passwordField.clear();
				wrongPasswordError.setVisible(false);
			}
		});
		
		
		
		setOnMouseClicked(event->{
			// While onChange is set, clicks are ignored; the event is consumed in every case.
			if(onChange==false) {
				onChange = true;
				System.out.println(event.isControlDown());
				if((!valueProperty.get() && event.isControlDown()) ||
					(!valueProperty.get() && PasswordManager.isPasswordSecured())) {
					passwordPopup.show(MainWindow.getStage());
					passwordPopup.centerOnScreen();
					passwordField.requestFocus();
				}else {
					valueProperty.set(!valueProperty.get());
				}					
			}
			event.consume();
		});
	}

	private void checkPassword() {
		wrongPasswordError.setVisible(false);
		String text = passwordField.getText();
		// Admin mode is set only when the first check passes. A password accepted only by
		// validatePassword turns admin mode off.
		boolean isGalroliaPassword = PasswordManager.validateGalroliaPassword(text);
		boolean passwordValid = isGalroliaPassword || PasswordManager.validatePassword(text, false);
        if (passwordValid) {
			AdminModeModel.setAdminMode(isGalroliaPassword);
            valueProperty.set(true);
            passwordPopup.hide();
            passwordField.clear();
        } else {
        	wrongPasswordError.doAnimation();
        }
        wrongPasswordError.setVisible(!passwordValid);
	}
}
