package com.galrolia.utils.fx.undecorator2;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscTooltip;

import java.util.List;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * Frame of an undecorated (StageStyle.TRANSPARENT) window, to use as its scene root: a title bar
 * that moves the window (a double click maximizes it) with reduce, maximize and close buttons
 * (style classes reduceBtn, maximizeBtn, closeBtn), the content below, and a corner grip that
 * resizes a resizable window. The close button acts like the window manager's: it sends a close
 * request to the window's onCloseRequest handler and hides the window unless the event is consumed.
 */
public class UndecoratorRoot extends StackPane {

	/**
	 * Added to the content's preferred height to get the frame's minimum height.
	 */
	private static final double BAR_HEIGHT = 30;
	private static final double GRIP_SIZE = 12;
	private static final int REDUCE_KEY = 10009;
	private static final int MAXIMIZE_KEY = 10010;
	private static final int CLOSE_KEY = 10011;

	private final HBox windowButtons;
	/**
	 * Field initialisers run before the constructor body, so these buttons exist when
	 * windowButtons is built.
	 */
	private final Button reduceBtn = windowButton("\u2013", "reduceBtn", REDUCE_KEY);
	private final Button maximizeBtn = windowButton("\u25A1", "maximizeBtn", MAXIMIZE_KEY);
	private final Button closeBtn = windowButton("\u2715", "closeBtn", CLOSE_KEY);
	private boolean maximized;
	/**
	 * Bounds of the window before it was maximized.
	 */
	private Rectangle2D normalBounds;
	private double pressX;
	private double pressY;

	public UndecoratorRoot(Parent content) {
		getStyleClass().add("undecorator");
		// Measured before the content joins the frame; callers size the window from these.
		double contentWidth = preferredWidth(content);
		// The content's preferred size, plus the bar, becomes the root's minimum size.
		setMinWidth(contentWidth);
		setMinHeight(content.prefHeight(contentWidth) + BAR_HEIGHT);

		Label title = new Label();
		title.getStyleClass().add("undecorator-title");
		// The root may join a scene before that scene has a window. Both cases bind the title to
		// the stage's title.
		sceneProperty().addListener((obs, ov, scene) -> {
			if (scene != null) {
				if (scene.getWindow() instanceof Stage stage) {
					title.textProperty().bind(stage.titleProperty());
				}
				scene.windowProperty().addListener((wObs, oldWindow, window) -> {
					if (window instanceof Stage stage) {
						title.textProperty().bind(stage.titleProperty());
					}
				});
			}
		});
		Region spacer = new Region();
		HBox.setHgrow(spacer, Priority.ALWAYS);
		windowButtons = new HBox(reduceBtn, maximizeBtn, closeBtn);
		windowButtons.setAlignment(Pos.CENTER_RIGHT);
		HBox bar = new HBox(title, spacer, windowButtons);
		bar.getStyleClass().add("undecorator-bar");
		bar.setAlignment(Pos.CENTER_LEFT);
		bar.setMinHeight(BAR_HEIGHT);
		bar.setPrefHeight(BAR_HEIGHT);

		reduceBtn.setOnAction(e -> {
			if (getWindow() instanceof Stage stage) {
				stage.setIconified(true);
			}
		});
		maximizeBtn.setOnAction(e -> setMaximized(!maximized));
		closeBtn.setOnAction(e -> close());
		// Keeps the press offset inside the window, so dragging moves the window without making it
		// jump to the cursor.
		bar.setOnMousePressed(e -> {
			pressX = e.getScreenX() - getWindow().getX();
			pressY = e.getScreenY() - getWindow().getY();
		});
		bar.setOnMouseDragged(e -> {
			// A maximized window does not move.
			if (!maximized) {
				getWindow().setX(e.getScreenX() - pressX);
				getWindow().setY(e.getScreenY() - pressY);
			}
		});
		bar.setOnMouseClicked(e -> {
			// Only when the maximize button is shown, so a utility window cannot be maximized by
			// double click.
			if (e.getButton() == MouseButton.PRIMARY && e.getClickCount() == 2 && maximizeBtn.isVisible()) {
				setMaximized(!maximized);
			}
		});

		// The content takes the height the bar leaves.
		VBox.setVgrow(content, Priority.ALWAYS);
		VBox frame = new VBox(bar, content);
		frame.getStyleClass().add("undecorator-frame");

		Region grip = new Region();
		grip.getStyleClass().add("undecorator-resize");
		grip.setCursor(Cursor.SE_RESIZE);
		grip.setMaxSize(GRIP_SIZE, GRIP_SIZE);
		grip.setPrefSize(GRIP_SIZE, GRIP_SIZE);
		StackPane.setAlignment(grip, Pos.BOTTOM_RIGHT);
		grip.setOnMouseDragged(resizeHandler());

		// The grip is added after the frame, so it lies on top and gets the mouse.
		getChildren().addAll(frame, grip);
	}

	/**
	 * @return the content's preferred width, styled with the default stylesheet (the content is not
	 *         in a scene yet, so a throwaway one applies the styles that size the controls)
	 */
	private static double preferredWidth(Parent content) {
		// Only a node outside any scene and parent gets the throwaway scene. Otherwise its
		// existing styles are used.
		if (content.getScene() == null && content.getParent() == null) {
			new Scene(new Group(content));
			content.applyCss();
			((Group) content.getParent()).getChildren().clear();
		}
		return content.prefWidth(-1);
	}

	private static Button windowButton(String glyph, String styleClass, int tooltipKey) {
		Button button = new Button(glyph);
		button.getStyleClass().addAll("undecorator-button", styleClass);
		// Not focusable, so keyboard focus stays in the content.
		button.setFocusTraversable(false);
		button.setTooltip(new InscTooltip(I18N.createStringBinding(tooltipKey)));
		return button;
	}

	private EventHandler<javafx.scene.input.MouseEvent> resizeHandler() {
		return e -> {
			if (getWindow() instanceof Stage stage && stage.isResizable() && !maximized) {
				// Clamped to the stage minimum, so dragging left of or above the window does not
				// shrink it below that.
				stage.setWidth(Math.max(stage.getMinWidth(), e.getScreenX() - stage.getX()));
				stage.setHeight(Math.max(stage.getMinHeight(), e.getScreenY() - stage.getY()));
			}
		};
	}

	private Window getWindow() {
		return getScene() == null ? null : getScene().getWindow();
	}

	private void close() {
		Window window = getWindow();
		if (window == null) {
			return;
		}
		// The request is built here because hide() sends none. A handler that consumes it keeps
		// the window open.
		WindowEvent request = new WindowEvent(window, WindowEvent.WINDOW_CLOSE_REQUEST);
		if (window.getOnCloseRequest() != null) {
			window.getOnCloseRequest().handle(request);
		}
		if (!request.isConsumed()) {
			window.hide();
		}
	}

	/**
	 * Shows or hides all the window buttons.
	 */
	public void showWindowBtn(boolean show) {
		windowButtons.setVisible(show);
		// Unmanaged, so hidden buttons give their space back to the bar.
		windowButtons.setManaged(show);
	}

	public void setReducible(boolean reducible) {
		reduceBtn.setVisible(reducible);
		reduceBtn.setManaged(reducible);
	}

	/**
	 * A utility window has only the close button.
	 */
	public void setUtility(boolean utility) {
		setReducible(!utility);
		maximizeBtn.setVisible(!utility);
		maximizeBtn.setManaged(!utility);
	}

	/**
	 * Fills the visual bounds of the window's screen, or gives the window back its bounds from
	 * before. Does nothing before the root is in a window.
	 */
	public void setMaximized(boolean maximize) {
		Window window = getWindow();
		// Nothing happens in the same state, so normalBounds is never overwritten with the
		// maximized bounds.
		if (window == null || maximize == maximized) {
			return;
		}
		if (maximize) {
			normalBounds = new Rectangle2D(window.getX(), window.getY(), window.getWidth(), window.getHeight());
			// Takes the first screen the window overlaps, else the primary screen.
			List<Screen> screens = Screen.getScreensForRectangle(normalBounds);
			Rectangle2D screen = (screens.isEmpty() ? Screen.getPrimary() : screens.get(0)).getVisualBounds();
			setBounds(window, screen);
		} else if (normalBounds != null) {
			setBounds(window, normalBounds);
		}
		maximized = maximize;
	}

	private static void setBounds(Window window, Rectangle2D bounds) {
		window.setX(bounds.getMinX());
		window.setY(bounds.getMinY());
		window.setWidth(bounds.getWidth());
		window.setHeight(bounds.getHeight());
	}

	/**
	 * @return the window's bounds (those from before maximizing when maximized), or null before the
	 *         root is in a window
	 */
	public UndecoratorStatus getStatus() {
		Window window = getWindow();
		if (window == null) {
			return null;
		}
		// A maximized window reports its earlier bounds, so a saved status restores its normal
		// size.
		Rectangle2D bounds = maximized && normalBounds != null ? normalBounds
				: new Rectangle2D(window.getX(), window.getY(), window.getWidth(), window.getHeight());
		return new UndecoratorStatus(bounds.getMinX(), bounds.getMinY(), bounds.getWidth(), bounds.getHeight(), maximized);
	}

	/**
	 * Puts the window back where the status says.
	 */
	public void setStatus(UndecoratorStatus status) {
		Window window = getWindow();
		if (window == null || status == null) {
			return;
		}
		// Restore first, so the bounds apply to a normal window and a following maximize saves
		// them as normalBounds.
		setMaximized(false);
		// A negative width or height becomes 0.
		setBounds(window, new Rectangle2D(status.x, status.y, Math.max(0, status.width), Math.max(0, status.height)));
		setMaximized(status.maximized);
	}
}
