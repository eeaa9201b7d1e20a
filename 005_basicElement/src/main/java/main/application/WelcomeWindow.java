/*
 * Holds one static undecorated, transparent window that shows the Introduction view and is owned
 * by the main window. initialize must run once before show, because it creates the view that show
 * configures. It also sets the stage style and owner, which JavaFX allows only before the stage is
 * first shown. For as long as the application runs, the scene's theme stylesheet follows the
 * CssFiles theme property.
 */
package main.application;

import com.galrolia.utils.fx.css.CSSConstants;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;

import controller.IntroductionCtrl;

import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.StageStyle;

import view.Introduction;

public class WelcomeWindow {

	private final static InscStage stage = new InscStage();
	private static Introduction introduction;

	public static void initialize() {
		stage.getIcons().add(ResourcesImages.LOGO);
		stage.setTitle("Galrolia");

		// Introduction view
		introduction = new Introduction();
		new IntroductionCtrl(introduction);

		stage.initStyle(StageStyle.TRANSPARENT);
		UndecoratorRoot undecorator = new UndecoratorRoot(introduction);
		Scene scene = new Scene(undecorator);
		scene.setFill(Color.TRANSPARENT);
		stage.setScene(scene);

		// Initialize theme
		scene.getStylesheets().add(CssFiles.getThemeProperty().get());
		// Swapping the old theme at its own index keeps it ahead of the interface sheets added
		// below, so those still override it. If the old sheet is gone, the new one is inserted
		// first for the same reason.
		CssFiles.getThemeProperty().addListener((obs, ov, nv) -> {
			int index = scene.getStylesheets().indexOf(ov);
			if (index >= 0) {
				scene.getStylesheets().set(index, nv);
			} else {
				scene.getStylesheets().add(0, nv);
			}
		});

		scene.getStylesheets().addAll(CssFiles.INTERFACE, CSSConstants.MAIN_CSS, CSSConstants.OEM_CSS);

		// The request is consumed so the default close handling never runs, and the stage is then
		// closed directly.
		stage.setOnCloseRequest(we -> {
			we.consume();
			stage.close();
		});

		stage.setScene(scene);
		stage.toFront();
		stage.setResizable(false);
		// MainWindow's stage must already exist, and this call must come before the first show.
		stage.initOwner(MainWindow.getStage());
	}

	/**
	 * introduction is null until initialize has run.
	 */
	public static void show(boolean firstTimeOpen) {
		introduction.setFirstTimeOpen(firstTimeOpen);
		stage.show();
	}

	public static InscStage getStage() {
		return stage;
	}

	public static void close() {
		stage.close();
	}
}
