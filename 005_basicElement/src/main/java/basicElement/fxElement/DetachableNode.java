/*
 * Hosts a pane with a small button that moves the pane into its own transparent, undecorated
 * window owned by the given stage, and puts it back when that window is closed. The JSON file
 * named after id stores whether the window is open and the undecorator's status. The constructor
 * reads that file to reopen the window on the next start. The button shows only while the pane is
 * docked and more than one screen is connected.
 */
package basicElement.fxElement;

import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.images.ResourcesImages;
import com.galrolia.utils.fx.undecorator2.UndecoratorRoot;
import com.galrolia.utils.fx.undecorator2.UndecoratorStatus;
import com.galrolia.utils.json.JsonGetter;

import java.io.File;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import main.application.CssFiles;
import main.application.MainWindow;
import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;
import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

public class DetachableNode extends StackPane {

	private static final String STATUS = "Status";
	private static final String OPEN = "open";
	/**
	 * The detached window is at least 650 by 900, or else the docked size plus 100 each way: a 700
	 * by 500 pane gives an 800 by 900 window.
	 */
	private static final double MIN_STAGE_WIDTH = 650;
	private static final double MIN_STAGE_HEIGHT = 900;
	private static final double CHROME_SIZE = 100;

	private String id;

	private Runnable onWindowOpenned;
	private Runnable onWindowClosed;

	private BooleanProperty btnVisibility = new SimpleBooleanProperty(true);

	private Pane node;

	private UndecoratorStatus lastStatus;

	private UndecoratorRoot undecorator;

	public DetachableNode(Pane node, String id, Stage owner) {
		getStyleClass().add("detachableNode");

		this.id = id;

		this.node = node;
		Button btn = new Button("", new FontIcon(Ionicons.ION_IOS_BROWSERS_OUTLINE));
		btn.getStyleClass().add("detachBtn");
		node.disableProperty().bind(disabledProperty());
		// Bindings.size tracks the screen list, so the button appears or vanishes as screens are
		// added or removed.
		btn.visibleProperty().bind(btnVisibility.and(Bindings.size(Screen.getScreens()).greaterThan(1)));
		btn.managedProperty().bind(btn.visibleProperty());
		btn.setOnAction(e -> openWindow(owner,  btn, lastStatus));
		// Keeps the button at the pane's right edge; a change in either width moves it. A 500-wide
		// pane and a 30-wide button give an offset of 470.
		node.boundsInParentProperty().addListener((obs,ov,nv) -> btn.setTranslateX(node.getBoundsInParent().getWidth() - btn.getWidth()));
		btn.widthProperty().addListener((obs,ov,nv) -> btn.setTranslateX(node.getBoundsInParent().getWidth() - btn.getWidth()));
		
		node.prefWidthProperty().bind(widthProperty());
		node.maxWidthProperty().bind(widthProperty());
		node.prefHeightProperty().bind(heightProperty());
		node.maxHeightProperty().bind(heightProperty());
		getChildren().addAll(node, btn);

		// Any failure while reading or parsing the file is ignored and leaves the pane docked. A
		// status read before the failure is still kept for the next detach.
		File file = new File(Resources.DETACHABLE_NODE_DIR + File.separator + id);
		if(file.exists()) {
			try {
				JSONObject json = new JSONObject(FileUtils.readFile(file));
				lastStatus = new UndecoratorStatus(json.getJSONObject(STATUS));
				if(JsonGetter.getBoolean(json, OPEN)) {
					openWindow(owner, btn, lastStatus);
				}
			}catch (Exception e) {
				//ignore
			}
		}

	}

	public void openWindow(Stage owner, Button btn, UndecoratorStatus status) {
		// Shrinking this pane to zero and unmanaging it frees its space in the parent layout while
		// the content is away.
		setMinWidth(0);
		setMinHeight(0);
		setMaxWidth(0);
		setMaxHeight(0);
		setManaged(false);
		getChildren().clear();
		AnchorPane anchorPane = new AnchorPane(node);

		ImageView iv = new ImageView(ResourcesImages.LOGO);
		iv.setPreserveRatio(true);
		iv.setFitHeight(40);
		iv.setFitWidth(40);
		anchorPane.getChildren().add(iv);

		anchorPane.getStyleClass().add("detachableSceneRoot");

		// Bound properties cannot be set, so the bindings must go before the sizes are reset to
		// -1, the computed size.
		node.prefWidthProperty().unbind();
		node.maxWidthProperty().unbind();
		node.prefHeightProperty().unbind();
		node.maxHeightProperty().unbind();

		node.setPrefWidth(-1);
		node.setMaxWidth(-1);
		node.setPrefHeight(-1);
		node.setMaxHeight(-1);

		
		AnchorPane.setTopAnchor(node, 0d);
		AnchorPane.setBottomAnchor(node, 0d);
		AnchorPane.setLeftAnchor(node, 0d);
		AnchorPane.setRightAnchor(node, 0d);
		
		Stage stage = new Stage();
		stage.getIcons().add(ResourcesImages.LOGO);
		stage.initStyle(StageStyle.TRANSPARENT);

		anchorPane.getStyleClass().add("modalRoot");
		undecorator = new UndecoratorRoot(anchorPane);
		// The reduce button iconifies the owner rather than this window. If the lookup finds no
		// button, the default behaviour stays.
		Node reduceNode = undecorator.lookup(".reduceBtn");
		if(reduceNode instanceof Button) {
			Button reduceBtn = (Button) reduceNode;
			reduceBtn.setOnAction(e -> owner.setIconified(true));

		}
		Scene scene = new Scene(undecorator);
		scene.setFill(Color.TRANSPARENT);
		stage.setScene(scene);
		stage.setMinWidth(MIN_STAGE_WIDTH);
		stage.setMinHeight(MIN_STAGE_HEIGHT);
		stage.setWidth(Math.max(MIN_STAGE_WIDTH, node.getWidth() + CHROME_SIZE));
		stage.setHeight(Math.max(MIN_STAGE_HEIGHT, node.getHeight() + CHROME_SIZE));

		CssFiles.getThemeProperty().addListener((obs,ov,nv) -> {
			scene.getStylesheets().remove(ov);
			scene.getStylesheets().add(nv); }
		);
		scene.getStylesheets().add(CssFiles.getThemeProperty().get());
		scene.getStylesheets().addAll(CssFiles.ALL_FILES);

		// Shows the window once the owner is shown. This covers a window reopened by the
		// constructor before the owner is on screen.
		ChangeListener<Boolean> ownerListener = (obs,ov,nv) -> {
			if(nv) {
				if(!stage.isShowing()) {
					stage.show();
					if(lastStatus != null) {
						undecorator.setStatus(lastStatus);
					}
				}
			}
		};
		// Closing reverses openWindow: the pane and its button are re-added, sizes return to
		// computed, the size bindings come back, and layout is forced so the pane refills its old
		// place at once.
		stage.setOnCloseRequest(e -> {	
			owner.showingProperty().removeListener(ownerListener);
			saveClosed();

			setManaged(true);
			btnVisibility.set(true);
			getChildren().addAll(node, btn);
			AnchorPane.clearConstraints(node);
			setPrefWidth(-1);
			setPrefHeight(-1);
			setMinWidth(-1);
			setMinHeight(-1);
			setMaxWidth(-1);
			setMaxHeight(-1);

			node.prefWidthProperty().bind(widthProperty());
			node.maxWidthProperty().bind(widthProperty());
			node.prefHeightProperty().bind(heightProperty());
			node.maxHeightProperty().bind(heightProperty());
			requestParentLayout();
			layoutChildren();

			layout();

			setNeedsLayout(true);
			MainWindow.refreshCssLater();
			try {
				if(onWindowClosed != null) {
					onWindowClosed.run();
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}



		});

		// Saves the window as open only when its showing state changes while the owner is not
		// showing. A window hidden along with its owner is therefore reopened on the next start.
		stage.showingProperty().addListener((obs,ov,nv) -> {
			if(!owner.isShowing()) {
				saveOpen(stage.getX(),
					stage.getY(),
					stage.getWidth(),
					stage.getHeight());
			}
			node.requestFocus();
		});
		owner.showingProperty().addListener(ownerListener);
		stage.initOwner(owner);
		if(owner.isShowing()) {
			stage.show();
			if(lastStatus != null) {
				undecorator.setStatus(lastStatus);
			}
		}

		try {
			if(onWindowOpenned != null) {
				onWindowOpenned.run();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		// Hides the detach button while detached; the close handler sets it back.
		btnVisibility.set(false);
	}

	private void saveClosed() {
		File file = new File(Resources.DETACHABLE_NODE_DIR + File.separator + id);
		JSONObject json = new JSONObject();
		// Storing the status lets the next detach in this session reopen the window where it was.
		lastStatus = undecorator.getStatus();
		try {
			json.put(OPEN, false);
			json.put(STATUS, lastStatus.toJson());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		FileUtils.saveFile(file, json.toString());
	}

	private void saveOpen(double x, double y, double width, double height) {
		File file = new File(Resources.DETACHABLE_NODE_DIR + File.separator + id);
		JSONObject json = new JSONObject();
		lastStatus = undecorator.getStatus();
		try {
			json.put(OPEN, true);
			json.put(STATUS, undecorator.getStatus().toJson());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		FileUtils.saveFile(file, json.toString());
	}

	public void setOnWindowOpenned(Runnable r) {
		onWindowOpenned = r;
	}

	public void setOnWindowClosed(Runnable r) {
		onWindowClosed = r;
	}


}
