package test.clearvolume;

import clearvolume.renderer.ClearVolumeRendererInterface;

import com.jogamp.opengl.math.Quaternion;

import javafx.scene.canvas.Canvas;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

/**
 * Turns mouse gestures on the JavaFX canvas, which shows the rendered frames, into moves of the
 * volume: a primary drag rotates it, a secondary drag translates it, and the wheel moves it closer
 * or farther.
 */
public class MouseControl {

	private static final float RADIANS_PER_PIXEL = 0.01f;
	private static final double TRANSLATION_PER_PIXEL = 0.005;
	private static final double TRANSLATION_PER_SCROLL = 0.002;

	private ClearVolumeRendererInterface renderer;
	private double lastX;
	private double lastY;

	public MouseControl(Canvas canvas) {
		canvas.addEventHandler(MouseEvent.MOUSE_PRESSED, this::onPressed);
		canvas.addEventHandler(MouseEvent.MOUSE_DRAGGED, this::onDragged);
		canvas.addEventHandler(ScrollEvent.SCROLL, this::onScroll);
	}

	/**
	 * Gestures are ignored until a renderer is set.
	 */
	public void setRenderer(ClearVolumeRendererInterface renderer) {
		this.renderer = renderer;
	}

	/**
	 * Scene coordinates are used because the canvas is drawn flipped vertically.
	 */
	private void onPressed(MouseEvent e) {
		lastX = e.getSceneX();
		lastY = e.getSceneY();
	}

	private void onDragged(MouseEvent e) {
		double dx = e.getSceneX() - lastX;
		double dy = e.getSceneY() - lastY;
		lastX = e.getSceneX();
		lastY = e.getSceneY();
		if (renderer == null)
			return;
		if (e.getButton() == MouseButton.PRIMARY) {
			// The drag turns the volume about the screen axes, before its current rotation.
			Quaternion drag = new Quaternion().rotateByAngleY((float) dx * RADIANS_PER_PIXEL)
					.rotateByAngleX((float) dy * RADIANS_PER_PIXEL);
			renderer.setQuaternion(drag.mult(renderer.getQuaternion()));
		} else if (e.getButton() == MouseButton.SECONDARY) {
			renderer.addTranslationX(dx * TRANSLATION_PER_PIXEL);
			renderer.addTranslationY(-dy * TRANSLATION_PER_PIXEL);
		} else {
			return;
		}
		renderer.notifyChangeOfVolumeRenderingParameters();
	}

	private void onScroll(ScrollEvent e) {
		if (renderer != null && e.getDeltaY() != 0) {
			renderer.addTranslationZ(e.getDeltaY() * TRANSLATION_PER_SCROLL);
			renderer.notifyChangeOfVolumeRenderingParameters();
		}
	}
}
