/*
 * Holds one statically accessed pane layered over the application's layout. The pane carries an
 * ImageView used as a drag image that follows the pointer and a GlobalInfo message box anchored
 * bottom-right. When DEMO is true the constructor also adds a tiled watermark. startFollowing sets
 * the image and grab offset, the updateSnapPosition variants move it, and stopFollowing clears it.
 * setRoot puts the layout and info box into the pane.
 */
package view;

import javafx.geometry.VPos;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.TextAlignment;

public class GlobalBackground {
	public static final boolean DEMO = false;
	private Pane root = new AnchorPane();
	private ImageView snap = new ImageView();
	private Pane watermark = new Pane();
	/**
	 * Created when the class loads; every static method works on this instance.
	 */
	private static final GlobalBackground elem = new GlobalBackground();
	/**
	 * Grab offset set by startFollowing and subtracted from pointer coordinates, so the image
	 * keeps its position relative to the pointer.
	 */
	private static double offsetX;
	private static double offsetY;
	GlobalInfo globalInfo = new GlobalInfo();
	private GlobalBackground() {
		root.getChildren().add(snap);
		
		// add watermark
		Canvas canvas = new Canvas(250, 250);
		// A 250 by 250 tile with centered text is snapshotted on a transparent fill and repeated
		// as the background, so the watermark covers any pane size.
		GraphicsContext gc = canvas.getGraphicsContext2D();
		gc.setFont(Font.font("Arial", FontWeight.BOLD, 20));
		gc.setFill(Color.WHITE);
		gc.setTextAlign(TextAlignment.CENTER);
		gc.setTextBaseline(VPos.CENTER);
		gc.fillText("Demo", canvas.getWidth() / 2, canvas.getHeight() / 2);
		
		SnapshotParameters params = new SnapshotParameters();
		params.setFill(Color.TRANSPARENT); // Set the background color of the snapshot to transparent
		WritableImage image = canvas.snapshot(params, null);
		
		Background background = new Background(new BackgroundImage(image, BackgroundRepeat.REPEAT, BackgroundRepeat.REPEAT, BackgroundPosition.CENTER, BackgroundSize.DEFAULT));
		watermark.setBackground(background);
		watermark.prefWidthProperty().bind(root.widthProperty()); // Bind the width of the Pane to the width of the AnchorPane
		watermark.prefHeightProperty().bind(root.heightProperty());
		watermark.setOpacity(0.2);
		// Mouse transparent, like the drag image, so clicks and drags reach the controls
		// underneath.
		watermark.setMouseTransparent(true);
		
		
		// Define the color adjust effect
		ColorAdjust colorAdjust = new ColorAdjust();
		colorAdjust.setBrightness(0.1);

		snap.setEffect(colorAdjust);
		snap.setMouseTransparent(true);
		
		// These anchors take effect once setRoot makes globalInfo a child of root.
		AnchorPane.setBottomAnchor(globalInfo, 20.0);
		AnchorPane.setRightAnchor(globalInfo, 20.0);
		if(DEMO)
			root.getChildren().add(watermark);
	}
	
	public static Pane get() {
		return elem.root;
	}

	public static void setRoot(BorderPane root) {
		// Replaces all children and puts the layout first, so the drag image and the info box draw
		// over it.
		elem.root.getChildren().setAll(root, elem.snap, elem.globalInfo);
		root.prefWidthProperty().bind(elem.root.widthProperty()); // Bind the width of the root to the width of the AnchorPane
		root.prefHeightProperty().bind(elem.root.heightProperty());
	}

	public static void startFollowing(Image image, double dx, double dy) {
		offsetX = dx;
		offsetY = dy;
		elem.snap.setImage(image);
		elem.snap.setRotate(0);
	}

	public static void updateImage(Image image) {
		elem.snap.setImage(image);
	}

	public static void stopFollowing() {
		elem.snap.setImage(null);
	}

	public static void updateSnapPosition(MouseEvent dragEvent) {
		// The image follows the pointer in both directions, shifted by the grab offset.
		elem.snap.setTranslateX(dragEvent.getSceneX() - offsetX);
		elem.snap.setTranslateY(dragEvent.getSceneY() - offsetY);
	}
	
	/**
	 * Absolute placement; no grab offset is applied.
	 */
	public static void updateSnapPosition(double x, double y) {
		elem.snap.setTranslateX(x);
		elem.snap.setTranslateY(y);
	}
	
	/**
	 * Only the vertical position follows the pointer; the horizontal translate is set to the
	 * stored offset itself. Example: offset (40, 10) and sceneY 200 give translate (40, 190).
	 */
	public static void updateSnapPosition(DragEvent dragEvent) {
		elem.snap.setTranslateX(offsetX);
		elem.snap.setTranslateY(dragEvent.getSceneY() - offsetY);		
	}

	public static double getOffsetX() {
		return offsetX;
	}

	public static double getOffsetY() {
		return offsetY;
	}

	/**
	 * @param string
	 * @return an id to remove the message later if needed
	 */
	public static Integer addInfoMessage(String string) {
		return elem.globalInfo.addMessage(string);
	}

	public static void removeInfoMessage(Integer id) {
		elem.globalInfo.removeMessage(id);
	}

	public static void removeAllInfoMessage() {
		elem.globalInfo.removeAllMessages();
	}
	
}
