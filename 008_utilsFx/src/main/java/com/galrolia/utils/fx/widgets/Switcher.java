/*
 * Draws a rounded track and a round knob whose colour and horizontal offset follow the selected
 * property. The initial state is applied at once; each later change is logged, slides the knob
 * over 150 ms and repaints both shapes. A mouse click flips the property unless it is bound, in
 * which case the binding alone drives the switch, as in ExpertModeSwitcher.
 */
package com.galrolia.utils.fx.widgets;

import javafx.animation.TranslateTransition;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Cursor;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * On/off switch: a pill whose knob slides right and turns green when selected. A click toggles it.
 */
public class Switcher extends Region {

	private static final double WIDTH = 40;
	private static final double HEIGHT = 20;
	private static final double KNOB_RADIUS = 7;
	/**
	 * Knob centre when off and when on: the knob keeps the same gap to either end.
	 */
	private static final double OFF_X = HEIGHT / 2;
	/**
	 * With a 40 by 20 track and a radius of 7, the knob centre moves from 10 to 30, so its edge
	 * stays 3 pixels from either end.
	 */
	private static final double ON_X = WIDTH - HEIGHT / 2;
	private static final Color COLOR_ON = Color.web("#20D5BE");
	private static final Color COLOR_OFF = Color.web("#9a9a9a");

	private final BooleanProperty selected = new SimpleBooleanProperty();
	private final Rectangle track = new Rectangle(WIDTH, HEIGHT);
	private final Circle knob = new Circle(KNOB_RADIUS);
	private String name;

	public Switcher() {
		this(false);
	}

	public Switcher(boolean selected) {
		getStyleClass().add("switcher");
		track.getStyleClass().add("switcherRectangle");
		knob.getStyleClass().add("switcherCircle");
		// Arcs equal to the height round both ends into half circles, which gives the pill shape.
		track.setArcWidth(HEIGHT);
		track.setArcHeight(HEIGHT);
		track.setFill(Color.TRANSPARENT);
		track.setStrokeWidth(2);
		knob.setCenterY(HEIGHT / 2);
		getChildren().addAll(track, knob);
		setMinSize(WIDTH, HEIGHT);
		setPrefSize(WIDTH, HEIGHT);
		setMaxSize(WIDTH, HEIGHT);
		setCursor(Cursor.HAND);

		this.selected.set(selected);
		// The knob is placed directly here because the animating listener below is not attached
		// yet.
		knob.setTranslateX(selected ? ON_X : OFF_X);
		paint();
		this.selected.addListener((obs, ov, nv) -> {
			WidgetLog.log("Switcher", this, name, nv ? "select" : "unselect");
			TranslateTransition slide = new TranslateTransition(Duration.millis(150), knob);
			slide.setToX(nv ? ON_X : OFF_X);
			slide.play();
			paint();
		});
		setOnMouseClicked(e -> {
			if (!this.selected.isBound()) {
				this.selected.set(!this.selected.get());
			}
		});
	}

	private void paint() {
		Color color = selected.get() ? COLOR_ON : COLOR_OFF;
		track.setStroke(color);
		knob.setFill(color);
	}

	public boolean isSelected() {
		return selected.get();
	}

	public void setSelected(boolean selected) {
		this.selected.set(selected);
	}

	public BooleanProperty selectedProperty() {
		return selected;
	}

	public void setName(String name) {
		this.name = name;
	}
}
