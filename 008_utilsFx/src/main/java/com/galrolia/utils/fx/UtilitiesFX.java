/*
 * Small JavaFX helpers: ControlsFX notifications shown at the bottom centre of an owner stage,
 * context-menu wiring, showing or binding node visibility together with layout management, a
 * growing horizontal spacer, and moving a stage fully onto the screen it overlaps most. The popup
 * methods post their work with Platform.runLater, so they can be called from any thread and return
 * before the notification appears. The overloads without a duration use DEFAULT_POPUP_DURATION.
 */
package com.galrolia.utils.fx;

import javafx.application.Platform;
import javafx.beans.value.ObservableBooleanValue;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.stage.PopupWindow;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.controlsfx.control.Notifications;
import org.controlsfx.control.action.Action;

public class UtilitiesFX {

    /**
     * Seconds a notification stays visible when no duration is given.
     */
    private static final double DEFAULT_POPUP_DURATION = 2.0;

    public static void displayPopUp(Stage stage, String message, Action... actions) {
        displayPopUp(stage, message, DEFAULT_POPUP_DURATION, actions);
    }

    // calling Platform.runLater doesnt throw exception if running within a
    // JavaFXThread
    public static void displayPopUp(Stage stage, String message, double durationSec, Action... actions) {
        Platform.runLater(
                () -> Notifications.create().text(message)
                        .hideAfter(Duration.seconds(durationSec))
                        .owner(stage)
                        .action(actions)
                        .position(Pos.BOTTOM_CENTER)
                        .show());
    }

    public static void displayErrorPopUp(Stage stage, String message, Action... actions) {
        displayErrorPopUp(stage, message, DEFAULT_POPUP_DURATION, actions);
    }

    // calling Platform.runLater doesnt throw exception if running within a
    // JavaFXThread
    public static void displayErrorPopUp(Stage stage, String message, double durationSec, Action... actions) {
        // Same notification as displayPopUp, styled as an error by showError.
        Platform.runLater(
                () -> Notifications.create().text(message)
                        .hideAfter(Duration.seconds(durationSec))
                        .owner(stage)
                        .action(actions)
                        .position(Pos.BOTTOM_CENTER)
                        .showError());
    }

    public static void displayWarningPopUp(Stage stage, String message, Action... actions) {
        displayWarningPopUp(stage, message, DEFAULT_POPUP_DURATION, actions);
    }

    // calling Platform.runLater doesnt throw exception if running within a
    // JavaFXThread
    public static void displayWarningPopUp(Stage stage, String message, double durationSec, Action... actions) {
        // Warning-styled variant, shown through showWarning.
        Platform.runLater(
                () -> Notifications.create().text(message)
                        .hideAfter(Duration.seconds(durationSec))
                        .owner(stage)
                        .action(actions)
                        .position(Pos.BOTTOM_CENTER)
                        .showWarning());
    }

    /**
     * Shows the popup at the pointer's screen position unless another handler has already consumed
     * the request, then consumes it so that outer handlers do not open their own menu. Any mouse
     * press on the node hides the popup again.
     */
    public static void addContextMenu(Node node, PopupWindow popup) {
        node.setOnContextMenuRequested(event -> {
            if (event.isConsumed())
                return;
            popup.show(node, event.getScreenX(), event.getScreenY());
            event.consume();
        });
        node.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> popup.hide());
    }

    /**
     * Shows or hides the node; a hidden node takes no layout space.
     */
    public static void showNode(Node node, boolean visible) {
        node.setVisible(visible);
        node.setManaged(visible);
    }

    public static Pane generateHSpacer() {
        Pane res = new Pane();
        res.getStyleClass().add("hSpacer");
        HBox.setHgrow(res, Priority.ALWAYS);
        return res;
    }

    /**
     * The node's visibility follows condition from now on; setting either property directly
     * afterwards throws, because a bound JavaFX property cannot be set.
     */
    public static void bindVisible(Node node, ObservableBooleanValue condition) {
        node.visibleProperty().bind(condition);
        node.managedProperty().bind(condition); // hidden nodes take no layout space
    }

    /**
     * Chooses the screen whose visual bounds share the largest area with the stage, falling back
     * to the first screen when none overlaps, then clamps the position so that the stage lies
     * inside that screen.
     */
    public static void moveStageToSingleScreen(Stage stage) {
        Rectangle2D stageBounds = new Rectangle2D(stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
        Screen bestScreen = Screen.getScreens().get(0);
        double maxIntersection = 0.0;

        for (Screen screen : Screen.getScreens()) {
            Rectangle2D screenBounds = screen.getVisualBounds();
            Rectangle2D intersection = intersectBounds(stageBounds, screenBounds);
            double area = intersection.getWidth() * intersection.getHeight();

            if (area > maxIntersection) {
                maxIntersection = area;
                bestScreen = screen;
            }
        }

        Rectangle2D targetBounds = bestScreen.getVisualBounds();

        // The inner min pulls the right edge inside first, and the outer max puts the left edge
        // back at the screen edge when the stage is wider than the screen. Example: on a screen
        // spanning 0 to 1920, a 400-wide stage at x 1800 moves to 1520.
        double newX = Math.max(targetBounds.getMinX(),
                Math.min(stage.getX(), targetBounds.getMaxX() - stage.getWidth()));
        double newY = Math.max(targetBounds.getMinY(),
                Math.min(stage.getY(), targetBounds.getMaxY() - stage.getHeight()));

        stage.setX(newX);
        stage.setY(newY);
    }

    /**
     * Returns the overlapping rectangle, or an empty rectangle at the origin when the two are
     * disjoint; rectangles that only touch give zero width or height and so zero area.
     */
    private static Rectangle2D intersectBounds(Rectangle2D a, Rectangle2D b) {
        double x1 = Math.max(a.getMinX(), b.getMinX());
        double y1 = Math.max(a.getMinY(), b.getMinY());
        double x2 = Math.min(a.getMaxX(), b.getMaxX());
        double y2 = Math.min(a.getMaxY(), b.getMaxY());

        if (x2 >= x1 && y2 >= y1) {
            return new Rectangle2D(x1, y1, x2 - x1, y2 - y1);
        } else {
            return new Rectangle2D(0, 0, 0, 0); // no intersection
        }
    }

}
