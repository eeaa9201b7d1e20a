/*
 * Builds a JavaFX control panel for a two-axis integer device position. It combines optional X/Y
 * spinners, either a FrapJoystick or a generic XYJoystick, and an optional 150-pixel canvas
 * preview that draws the current point and an optional rectangle. Spinner edits, joystick steps,
 * preview clicks and the context menu write a new position to the device, and device value
 * listeners then refresh the spinners and redraw the preview. A fieldUpdating flag keeps those two
 * directions from feeding each other. getFieldNodeImpl assembles the nodes that the constructor
 * built into one HBox.
 */
package basicElement.fxElement.deviceField;

import basicElement.device.FrapHereDevice;
import basicElement.fxElement.joystick.FrapJoystick;
import basicElement.roi.PointInt;

import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.joystick.XYJoystick;
import com.galrolia.utils.fx.widgets.SpinnerInteger;
import com.galrolia.utils.math.PointDouble;

import javafx.beans.value.ChangeListener;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import utils.RectangleInt;

import view.displaySettings.FrapSettings;

public class FrapHereDeviceField extends DeviceField<FrapHereDevice> {
	private static final int PREVIEW_FRAP_SIZE = 150;
	private Canvas previewFrap;
	private Node frapJoystick;
	private Pane valueFieldsPane;
	private RectangleInt previewRectangle;
	/**
	 * Raised while either side of the spinner/device sync is writing, so a spinner change caused
	 * by the device listener is not sent back as a new device value.
	 */
	private boolean fieldUpdating = false;
	private ContextMenu contextMenu;

	public FrapHereDeviceField(FrapHereDevice device, boolean showValueFields, boolean showMapField, boolean useMultiJoystick) {
		super(device);
		Pane xField;
		Pane yField;
		if (showValueFields) {
			PointInt value = device.getValue();
			SpinnerInteger xSpinner = new SpinnerInteger(device.getMinX(), device.getMaxX(), value.getX());
			SpinnerInteger ySpinner = new SpinnerInteger(device.getMinY(), device.getMaxY(), value.getY());
			// Both spinners share this listener, so a change in either one sends the full (x, y)
			// pair read from both spinners.
			ChangeListener<? super Integer> fieldListener = (obs, ov, nv) -> {
				if (!fieldUpdating) {
					fieldUpdating = true;
					device.setValue(new PointInt(xSpinner.getValue(), ySpinner.getValue()));
					fieldUpdating = false;
				}
			};
			xSpinner.valueProperty().addListener(fieldListener);
			ySpinner.valueProperty().addListener(fieldListener);
			// Pushes device changes into the spinners with the flag raised; setting X fires the
			// shared listener, which without the flag would write back a point with the new X but
			// the old Y.
			device.addValueListener(() -> {
				fieldUpdating = true;
				xSpinner.setValue(device.getValue().getX());
				ySpinner.setValue(device.getValue().getY());
				fieldUpdating = false;
			});
			Label xLabel = new Label(device.getName() + " X");
			Label yLabel = new Label(device.getName() + " Y");
			xField = new HBox(xLabel, xSpinner);
			yField = new HBox(yLabel, ySpinner);
			xField.getStyleClass().add("fieldContainer");
			yField.getStyleClass().add("fieldContainer");
			xLabel.getStyleClass().add("name-label");
			yLabel.getStyleClass().add("name-label");
		} else {
			xField = null;
			yField = null;
		}
		if (useMultiJoystick) {
			frapJoystick = new FrapJoystick(device);
			if (xField != null) {
				valueFieldsPane = new VBox(xField, yField);
				valueFieldsPane.getStyleClass().add("deviceBox");
			}
		} else {
			// In single-joystick mode the spinners are embedded in the joystick through
			// addExtraNode, so valueFieldsPane stays null and getFieldNodeImpl adds no separate
			// value box.
			frapJoystick = new XYJoystick(500.0, null);
			((XYJoystick) frapJoystick).setFactorUpdateConsumer(steps -> {
				double xStep = steps[0];
				double yStep = steps[1];
				// FrapSettings converts the joystick steps into a device offset, which is added to
				// the current value; the int cast truncates toward zero, e.g. 100 + 2.7 gives 102.
				PointDouble realOffset = FrapSettings.getRealOffset(xStep, yStep);
				PointInt curPosition = device.getValue();
				setValue(new PointInt((int) (curPosition.getX() + realOffset.x), (int) (curPosition.getY() + realOffset.y)));
			});
			if (xField != null) {
				((XYJoystick) frapJoystick).addExtraNode(0, xField);
				((XYJoystick) frapJoystick).addExtraNode(1, yField);
			}
		}
		if (showMapField) {
			previewFrap = new Canvas(PREVIEW_FRAP_SIZE, PREVIEW_FRAP_SIZE);
			previewFrap.setCursor(Cursor.HAND);
			previewFrap.setOnMouseClicked(e -> {
				if (e.getButton() == MouseButton.PRIMARY) {
					// map the clicked preview position back to device coordinates
					double x = e.getX() * (device.getMaxX() - device.getMinX()) / PREVIEW_FRAP_SIZE;
					double y = e.getY() * (device.getMaxY() - device.getMinY()) / PREVIEW_FRAP_SIZE;
					// The click is scaled by device span / 150, e.g. with an X range of 0..1000 a
					// click at x=75 gives 500 before FrapSettings.getRealPoint converts it.
					PointDouble realPoint = FrapSettings.getRealPoint(x, y);
					setValue(new PointInt((int) realPoint.getX(), (int) realPoint.getY()));
				} else if (e.getButton() == MouseButton.SECONDARY) {
					// The menu is built on the first right-click and reused; an open one is hidden
					// first so that it reopens at the new click position.
					if (contextMenu == null) {
						contextMenu = new ContextMenu();
						MenuItem centerSpotItem = new MenuItem("Center spot");
						// Centers on the midpoint of both ranges using integer division, e.g. a
						// range of 0..1023 gives 511.
						centerSpotItem.setOnAction(event -> setValue(new PointInt((device.getMaxX() + device.getMinX()) / 2, (device.getMaxY() + device.getMinY()) / 2)));
						contextMenu.getItems().add(centerSpotItem);
					}
					if (contextMenu.isShowing())
						contextMenu.hide();
					contextMenu.show(previewFrap, e.getScreenX(), e.getScreenY());
				}
			});
		}
		// Registered even without a preview canvas, because updatePreviewFrap only draws when
		// previewFrap exists.
		device.addValueListener(() -> {
			updatePreviewFrap();
		});
		updatePreviewFrap();
		updateReadOnly();
	}

	private void updatePreviewFrap() {
		PointInt point = device.getValue();
		// Device coordinates go through FrapSettings.getDisplayPoint and are then scaled by 150 /
		// span, e.g. with a span of 1000, display x 500 lands on pixel 75.
		PointDouble displayPoint = FrapSettings.getDisplayPoint(point.getX(), point.getY());
		double width = device.getMaxX() - device.getMinX();
		double height = device.getMaxY() - device.getMinY();
		double xFactor = PREVIEW_FRAP_SIZE / width;
		double yFactor = PREVIEW_FRAP_SIZE / height;
		double x = displayPoint.getX() * xFactor;
		double y = displayPoint.getY() * yFactor;

		if (previewFrap != null) {
			// Each redraw clears to black, then draws a 5-pixel white dot starting 3 pixels up and
			// left of the point, a white border, and the rectangle if one is set.
			previewFrap.getGraphicsContext2D().setFill(Color.BLACK);
			previewFrap.getGraphicsContext2D().fillRect(0, 0, PREVIEW_FRAP_SIZE, PREVIEW_FRAP_SIZE);
			previewFrap.getGraphicsContext2D().setFill(Color.WHITE);
			previewFrap.getGraphicsContext2D().fillOval(x - 3, y - 3, 5, 5);
			previewFrap.getGraphicsContext2D().setStroke(Color.WHITE);
			previewFrap.getGraphicsContext2D().strokeRect(0, 0, previewFrap.getWidth(), previewFrap.getHeight());
			if (previewRectangle != null) {
				previewFrap.getGraphicsContext2D().setStroke(Color.WHITE);
				// The rectangle uses the same scale factors and is padded by 1 pixel on each side,
				// so its outline sits just outside the region.
				previewFrap.getGraphicsContext2D().strokeRect(previewRectangle.getX() * xFactor - 1, previewRectangle.getY() * yFactor - 1, previewRectangle.getWidth() * xFactor + 2, previewRectangle.getHeight() * yFactor + 2);
			}
		}
	}

	/**
	 * Stores the rectangle, where null removes it, and redraws at once.
	 */
	public void setPreviewImageRectangle(RectangleInt previewRectangle) {
		this.previewRectangle = previewRectangle;
		updatePreviewFrap();
	}

	@Override
	public PointInt getValue() {
		return getDevice().getValue();
	}

	@Override
	public void setValue(Object obj) {
		// Joystick, click and menu writes pass through here and are dropped while the base class
		// reports listeners disabled; the spinner listener calls the device directly and skips
		// this check.
		if (!isListenerDisabled()) {
			getDevice().setValue(obj);
		}
	}

	public Node getFieldNodeImpl() {
		// From left to right: the preview if built, then the joystick, then the value box if
		// multi-joystick mode built one.
		HBox frapControlPane = new HBox();
		if (previewFrap != null)
			frapControlPane.getChildren().add(previewFrap);
		frapControlPane.getChildren().add(frapJoystick);
		if (valueFieldsPane != null)
			frapControlPane.getChildren().add(valueFieldsPane);
		frapControlPane.getStyleClass().add("frapControlPane");
		return frapControlPane;
	}

}
