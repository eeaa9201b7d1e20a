package main.application;

import basicElement.fxElement.ZoomableImageView;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.project.CurrentProject;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;
import com.galrolia.utils.fx.widgets.BackgroundTask;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.logger.Logger;

import controller.HeaderCtrl;
import controller.TabSelecterCtrl;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.StageStyle;

import org.controlsfx.control.action.Action;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.BackgroundExecutor;

import view.GlobalBackground;
import view.HeaderView;
import view.TabSelecter;

/**
 * This class contains the first launched elements of the software.
 * It is the class which will normally contains the main UI.
 * As it is based on undecorator, it will call and init
 * the UndecoratorRoot.
 * 
 */
public class MainWindow {


    /** Main stage. */
    static InscStage primaryStage;

    /** Central root element of the Scene. */
    static BorderPane root;

    /** Set of CSS properties. To show this window in a transparent mode in order to see the decorator.*/
    private static Scene undecoratorScene;

    /** Decorator taking care of this Windows. */
    private static UndecoratorRoot undecorator;
	
	/** Main element to display the images. Only one ImageView for the software. */
	private static ZoomableImageView iv = new ZoomableImageView();

    /** Controller linked to the main ImageView. Taking care of user interactions*/
    private static ZoomableImageViewCtrl ivCtrl = new ZoomableImageViewCtrl(iv);

	static int paddingWidth = 52, paddingHeight = 96;
	
	static boolean cssAdded = false;

	private static TabSelecter content;

	private static HeaderView headerView;

	private static HBox fullScreenIvHeader = new HBox();

	private static StackPane fullScreenRoot = new StackPane();

	
	private MainWindow() {
		//Nothing to do
	}
	
	/** 
	 * Method which will be called when css files have been modified.
	 * Or any UI files.
	 * It assures to update the CSS file.
	 */
	public static void refreshCss() {
		// Clearing first means a refresh never stacks duplicate sheets; the theme sheet is added
		// before the shared files so rules in the shared files win on equal specificity.
		undecoratorScene.getStylesheets().clear();
		undecoratorScene.getStylesheets().add(CssFiles.getThemeProperty().get());
		undecoratorScene.getStylesheets().addAll(CssFiles.ALL_FILES);
		Logger.log(ELogLevel.LOG_INFO, "Refresh CSS");
		cssAdded = true;
	}
	/**
	 * Defers the CSS refresh off the FX thread: waits about 300 ms in the background, then
	 * reapplies on the FX thread. Interruption and scheduling failures are swallowed, so the
	 * refresh may silently not happen.
	 */
	public static void refreshCssLater() {
		try {
			BackgroundExecutor.execute(() -> {
				try{
					Thread.sleep(300);
				} catch(Exception e) {}
				// Stylesheets belong to a live scene, so the refresh must run on the FX
				// application thread.
				Platform.runLater(MainWindow::refreshCss);
			});
		} catch(Exception e) {}
	}
	
	/**
	 * Initialization of the mainStage
	 * The stage must be initialized.
	 * This will create the Root of all buttons of the undecorator.
	 *
	 * To launch it, you juste need to call <code>initialize(stage)</code>
	 */
	static void initialize(InscStage stage) {
		// Must run once, on the FX thread, before show(), getStage() or any pop-up helper; they
		// all read these static fields.
		primaryStage = stage;
		stage.getIcons().add(ResourcesImages.LOGO); // used to display logo in the stage
		stage.setTitle("Galrolia");
		root = new BorderPane();
        root.setId("mainWindowRoot");
        root.setOnMousePressed(event -> root.requestFocus());
        
        // Root follows the stage size in both directions, so the layout always fills the window as
        // it is resized.
        root.prefWidthProperty().bind(stage.widthProperty());
        root.prefHeightProperty().bind(stage.heightProperty());
        root.maxHeightProperty().bind(stage.heightProperty());
        root.minHeightProperty().bind(stage.heightProperty());

        headerView = new HeaderView();
        new HeaderCtrl(headerView);
        root.setTop(headerView);

        content = TabSelecter.get();
        new TabSelecterCtrl(content);

        root.setCenter(content);
        // The tab content gets exactly the height left below the header, e.g. 900 px window minus
        // a 60 px header gives 840 px.
        content.maxHeightProperty().bind(root.heightProperty().subtract(headerView.heightProperty()));
        content.minHeightProperty().bind(root.heightProperty().subtract(headerView.heightProperty()));
        content.prefHeightProperty().bind(root.heightProperty().subtract(headerView.heightProperty()));


        // The single shared image view lives in the full-screen pane; it is only visible while
        // setFullScreen has swapped that pane into root.
        fullScreenRoot.getChildren().add(iv);
        fullScreenRoot.setId("fullScreenRoot");
        fullScreenIvHeader.setId("fullScreenHeader");
        Button exitFullScreenBtn = new InscButton();
        exitFullScreenBtn.setGraphic( new FontIcon(Ionicons.ION_IOS_CLOSE_OUTLINE) );
        exitFullScreenBtn.setId("exitFullScreen");
        exitFullScreenBtn.setOnAction( event -> exitFullScreen());
        fullScreenIvHeader.getChildren().add(exitFullScreenBtn);
		
        //Creation of the undecorator
        GlobalBackground.setRoot(root);
        // The stage style has to be set before the stage is first shown; a transparent stage with
        // a transparent scene fill lets the undecorator draw its own frame.
        stage.initStyle(StageStyle.TRANSPARENT);
		undecorator = new UndecoratorRoot(GlobalBackground.get());
		undecoratorScene = new Scene(undecorator);
		undecoratorScene.setFill(Color.TRANSPARENT);//Scene background transparency
		stage.setScene(undecoratorScene);
		// On each showing change the window is sized 10 px under the visual bounds of the first
		// screen it overlaps, e.g. 1920x1040 bounds give 1910x1030, and can never grow past those
		// bounds.
		stage.showingProperty().addListener( (obs, ov, nv) -> {
			ObservableList<Screen> screens = Screen.getScreensForRectangle(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
			if(!screens.isEmpty()) {
				Screen screen = screens.get(0);
				Rectangle2D bounds = screen.getVisualBounds();
				stage.setWidth(bounds.getWidth() - 10);//Not at the maximum.
				stage.setHeight(bounds.getHeight() - 10);
				stage.setMaxWidth(bounds.getWidth());
				stage.setMaxHeight(bounds.getHeight());
			}
		});
		stage.setResizable(true);

		//Set Scene properties
		refreshCss();
		// Swaps only the old theme sheet for the new one, so the other stylesheets keep their
		// order and are not reloaded.
		CssFiles.getThemeProperty().addListener( (obs, ov, nv) -> {
			undecoratorScene.getStylesheets().remove(ov);
			undecoratorScene.getStylesheets().add(nv);
		});
		// Consuming the event means the window-manager close never closes the window; closing has
		// to go through another path.
		stage.setOnCloseRequest( we -> we.consume()); //We consume the close request event.
		stage.setScene(undecoratorScene);
        stage.toFront();
        stage.centerOnScreen();

        // The auto-saver starts every time the stage becomes shown, not only the first time.
        stage.showingProperty().addListener((obs, oV, nV) -> {
            if (nV) {
                CurrentProject.startAutoSaver();
            }
        });

        //We init also the backgroundTask here.
		BackgroundTask.init(primaryStage);
        ivCtrl.setFullScreen(true);
	}

	/**
	 * Shows the given controller's image in the shared full-screen view and hides the normal
	 * header and tabs and the window buttons. initialize must have run first.
	 */
	public static void setFullScreen(ZoomableImageViewCtrl curIvCtrl) {
		ivCtrl.setImageDisplayer(curIvCtrl);
		ivCtrl.setImage(curIvCtrl.getImage());
		ivCtrl.setCameraName(curIvCtrl.getCameraName());
		root.setTop(fullScreenIvHeader);
        root.setCenter(fullScreenRoot);
        undecorator.showWindowBtn(false);
	}
	/**
	 * Undoes setFullScreen; the shared view's ROIs and camera name are cleared so nothing carries
	 * over to the next full-screen use.
	 */
	public static void exitFullScreen() {
		ivCtrl.setImageDisplayer(null);
		ivCtrl.removeAllRois();
		ivCtrl.setCameraName(null);
		root.setTop(headerView);
        root.setCenter(content);
        undecorator.showWindowBtn(true);
	}

	/**
	 * Access to the stage.
	 * @return Stage
	 */
	public static InscStage getStage() {
		return primaryStage;
	}
	public static Node getRoot() { return root; }

	/**
	 * Shortcuts to the methods with the same name of {@link UtilitiesFX}
	 * @param s message
	 * @param actions action to add to the pop up
	 */
	public static void displayPopUp(String s, Action... actions) {
		UtilitiesFX.displayPopUp(primaryStage, s, actions);
	}
	
	/**
	 * Called method to display popUp message.
	 * It provides a shortcut : you don't have to specify the stage
	 * 
	 * @param message Text to display.
	 */
	public static void displayPopUp(String message, double durationSec, Action... actions) {
		UtilitiesFX.displayPopUp(primaryStage, message, durationSec, actions);
	}
	
	/**
	 * Called method to display an error message.
	 * It provides a shortcut : you don't have to specify the stage
	 * 
	 * @param message Text to display.
	 */
	public static void displayErrorPopUp(String message, Action... actions) {
		UtilitiesFX.displayErrorPopUp(primaryStage, message, actions);
	}
	
	/**
	 * Called method to display a warning message.
	 * It provides a shortcut : you don't have to specify the stage
	 * 
	 * @param message Text to display.
	 */
	public static void displayWarningPopUp(String message, Action... actions) {
		UtilitiesFX.displayWarningPopUp(primaryStage, message, actions);
	}

	/**
	 * Method which displays the stage.
	 * It must call {@link #initialize(InscStage)} before.
	 */
	public static void show() {
		// Maximizing runs after show so the undecorator acts on a stage that is already on screen.
		primaryStage.show();
		undecorator.setMaximized(true);
	}
}
