/*
 * Builds a modal, undecorated save prompt owned by the main window and reports which choice the
 * user made. Yes saves the current project and closes only when the save succeeds. No closes
 * without saving, and Cancel closes with a false result. showAndWait resets the result, blocks
 * until the stage closes, then returns the result.
 */
package controller;

import basicElement.project.CurrentProject;

import com.galrolia.utils.fx.css.CSSConstants;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;

import javafx.beans.value.ChangeListener;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.application.CssFiles;
import main.application.MainWindow;

import view.SaveProjectWindow;

public class SaveProjectWindowCtrl {
	Stage stage;
	boolean res;
	
	public SaveProjectWindowCtrl(SaveProjectWindow view) {
		stage = new Stage();
		stage.setTitle("Save project");
		stage.getIcons().add(ResourcesImages.LOGO);
		stage.initModality(Modality.APPLICATION_MODAL);
		
		view.cancelBtn.setOnAction(event -> {
			this.res = false;
			stage.close();
		});
		
		view.yesBtn.setOnAction(event -> {
			boolean projectSaved = CurrentProject.saveProject();
			if(projectSaved) {
				this.res = true;
				stage.close();
			}else {
				// When saving fails, the dialog stays open and res keeps its false value, so the
				// user can try again or cancel.
				event.consume();
			}
		});
		
		view.noBtn.setOnAction(event -> {
			this.res = true;
			stage.close();
		});
		
		stage.initStyle(StageStyle.TRANSPARENT);
		UndecoratorRoot undecorator = new UndecoratorRoot(view);
		Scene scene = new Scene(undecorator);
		scene.setFill(Color.TRANSPARENT);
		stage.setScene(scene);
		stage.setScene(scene);

		stage.setWidth(undecorator.getMinWidth());
		stage.setHeight(undecorator.getMinHeight());
		
		scene.getStylesheets().addAll(CssFiles.INTERFACE, CSSConstants.MAIN_CSS);
		scene.getStylesheets().add(CssFiles.getThemeProperty().get());
		// Replacing the old theme sheet with the new one keeps the dialog's styling in step
		// whenever the theme property changes.
		CssFiles.getThemeProperty().addListener((ChangeListener<String>)(observable, oldValue, newValue) -> {
			scene.getStylesheets().remove(oldValue);
			scene.getStylesheets().add(newValue);
		});
		
		stage.setMinWidth(580);
		stage.setMinHeight(350);
		stage.setResizable(false);
	
		stage.initOwner(MainWindow.getStage());
	}
	
	/**
	 * @return true if the project was saved or the user chose not to save it, false if cancelled
	 */
	public boolean showAndWait() {
		// Resetting res first means that any close which bypasses the buttons returns false. This
		// holds even on a repeated call after an earlier call returned true.
		res = false;
		stage.toFront();
		stage.showAndWait();
		return res;
	}
}
