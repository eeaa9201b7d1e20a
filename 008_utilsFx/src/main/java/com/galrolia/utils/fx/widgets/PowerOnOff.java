/*
 * Shows an on/off switch as a rounded outline with a coloured circle and an "On"/"Off" label, all
 * driven by one boolean property. A click flips the property, and each real change logs a debug
 * message and runs a 200 ms animation that slides the circle between x 19 and 66 and recolours it.
 * The onChange flag ignores clicks from the moment a click flips the value until the slide
 * finishes.
 */
package com.galrolia.utils.fx.widgets;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import javafx.animation.FillTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.StrokeTransition;
import javafx.animation.TranslateTransition;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * Power Switch custom Control
 */
public class PowerOnOff extends HBox
{
	private static final int WIDTH = 84;
	private static final int HEIGHT = 38;
	private static final int DURATION = 200;

	final static double CIRCLE_RADIUS = 15;
	
	/**
	 * OFF_MODE also serves as the circle's vertical centre.
	 */
	final static double OFF_MODE = 19;
	final static double ON_MODE = 66;

	final static Color COLOR_ON = Color.web("#20D5BE");
	final static Color COLOR_OFF = Color.web("#e96a6a");

	/**
	 * The padding keeps the label clear of the circle: when on, the text sits at the left with the
	 * circle at the right.
	 */
	final static Insets insetsOn = new Insets(8,43,11,16);
	final static Insets insetsOff = new Insets(8,0,11,43);

	private static final int STROKE_WIDTH = 2;

	Rectangle rect;
	Circle circle;
	Label lab = new Label(); 

	String name;

	private SimpleBooleanProperty selectedProperty = new SimpleBooleanProperty();
	private boolean onChange = false;

	public PowerOnOff()
	{
		this(false);
	}

	public PowerOnOff(boolean initValue)
	{
		selectedProperty().addListener(obs -> {
			String message = "[CheckBox] ";
			if (getId() != null)
			{
				message += "Id:'" + getId() + "' ";
			}
			if (name != null)
			{
				message += "Name:'" + name + "' ";
			}
			message += isSelected() ? "select" : "unselect";
			Logger.log(ELogLevel.LOG_DEBUG, message);
		});
		
		this.getStyleClass().add("switcher");
		rect = new Rectangle(WIDTH, HEIGHT);
		circle = new Circle(CIRCLE_RADIUS);

		rect.setFill(Color.TRANSPARENT);

		rect.setStrokeWidth(STROKE_WIDTH);

		// Arc size min(84, 38) = 38 equals the height, so both ends are full half circles.
		rect.setArcHeight(Math.min(WIDTH, HEIGHT));
		rect.setArcWidth(Math.min(WIDTH, HEIGHT));

		lab.paddingProperty().bind(new When(selectedProperty).then(insetsOn).otherwise(insetsOff));
		lab.textProperty().bind(new When(selectedProperty).then("On").otherwise("Off"));


		// Set before the animation listener is added, so the start value does not animate; the
		// matching position and colours are set directly below.
		selectedProperty.set(initValue);
		// A disabled switch is drawn at 40% opacity.
		this.opacityProperty().bind(new When(disabledProperty()).then(0.4).otherwise(1));
		this.setCursor(Cursor.HAND);

		if(initValue)
		{
			circle.setTranslateX(ON_MODE);
			rect.setStroke(COLOR_ON);
			circle.setFill(COLOR_ON);
		}else{
			circle.setTranslateX(OFF_MODE);
			rect.setStroke(COLOR_OFF);
			circle.setFill(COLOR_OFF);
		}
		circle.setTranslateY(OFF_MODE);

		// Runs the animation only when the value actually changes.
		selectedProperty.addListener((obs, ov, nv) -> {
			if (nv.booleanValue() != ov.booleanValue()) {
				doAnimation();
			}

		});

		getChildren().addAll( new Group(rect, circle, lab));
		setOnMouseClicked(e -> {
			if(!onChange)
			{
				onChange = true;
				selectedProperty.set(!selectedProperty.get());
			}
		});
	}

	/**
	 * Moves the circle by 47 (66 - 19) from where it is, which assumes it rests at the opposite
	 * end. getCurColor reads the property after it changed, so it gives the new state's colour.
	 */
	private void doAnimation()
	{
		Color prec = getCurColor();
		Color cur = getCurColor();

		TranslateTransition tt = new TranslateTransition(Duration.millis(DURATION), circle);
		FillTransition stCircle = new FillTransition(Duration.millis(DURATION),circle, prec, cur);
		StrokeTransition stRect = new StrokeTransition(Duration.millis(DURATION),rect, prec, cur);

		double dist = ON_MODE-OFF_MODE;
		tt.setByX(selectedProperty.get() ? dist : -dist);

		ParallelTransition pt = new ParallelTransition(circle, tt, stCircle, stRect);

		// allow the next click once the move is done
		tt.setOnFinished(event -> {
			onChange = false;	
		});

		pt.play();

	}

	private Color getCurColor()
	{
		if(selectedProperty.get())
		{
			return COLOR_ON;
		}else{
			return COLOR_OFF;
		}
	}

	public boolean isSelected() {
		return selectedProperty.get();
	}

	public void setSelected(boolean b)
	{
		selectedProperty.set(b);
	}

	public BooleanProperty selectedProperty() {
		return selectedProperty;
	}

	/**
	 * The name appears only in the debug log message.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
