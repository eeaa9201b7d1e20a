/*
 * Offers a one-axis joystick with left and right triangle buttons around a circular label that
 * nudge the x coordinate of a shared PointDouble by the current step. Pressing a button moves once
 * and starts a 150 ms repeating timeline until release. After each move, the optional action set
 * by addBtnAction runs so callers can react to the new position. Without a point, the buttons do
 * nothing unless callers install handlers with wBtnSetOnAction or eBtnSetOnAction, which replace
 * the press handler and so give one call per press without repeat.
 */
package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.math.PointDouble;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.GridPane;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Text;
import javafx.util.Duration;

public class XJoystickTirf extends Joystick {

    private InscButton w;
    private InscButton e;
    /**
     * Read on every move, so setStep takes effect on the next tick of a running repeat.
     */
    private double step = 0.1;
    private PointDouble point = null;
    private Circle labelCircle;
    private Runnable runAction = null;
    private final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");
    private Timeline timelineW;
    private Timeline timelineE;
    
    private XJoystickTirf(int dimensionNb, double step, PointDouble point) {
    	
    	super(dimensionNb);

		this.step = step;
		this.point = point;

    	labelCircle = new Circle(14);
	    labelCircle.getStyleClass().add("joystickLabelCircle");

	    // Both triangles are drawn pointing up and down, then rotated -90 degrees so they point
	    // left and right.
	    w = new InscButton(new Polygon(0, 0, TRIANGLE_BASE, 0, TRIANGLE_BASE / 2, -TRIANGLE_LENGHT));
	    e = new InscButton(new Polygon(0, 0, TRIANGLE_BASE, 0, TRIANGLE_BASE / 2, TRIANGLE_LENGHT));
	    w.setRotate(-90);
	    e.setRotate(-90);
	    Runnable wRun = () -> {
			// Moves left by the step; for example, x 1.0 and step 0.1 gives 0.9.
			this.point.setX(point.getX() - this.step);
			if(runAction != null) {
				runAction.run();
			}
		};

	    Runnable eRun = () -> {
			this.point.setX(point.getX() + this.step);
			if(runAction != null)
				runAction.run();
		};
			
		this.timelineW = new Timeline(new KeyFrame(Duration.millis(150), event -> wRun.run()));
		this.timelineW.setCycleCount(Animation.INDEFINITE);

		this.timelineE = new Timeline(new KeyFrame(Duration.millis(150), event -> eRun.run()));
		this.timelineE.setCycleCount(Animation.INDEFINITE);

	   	// Press handlers are only installed when there is a point, since each move writes to it.
	   	if(this.point != null){
	   		w.setOnMousePressed(event -> {
	   			wRun.run();
	   			this.timelineW.play();
	   		});

	   		e.setOnMousePressed(event -> {
	   			eRun.run();
	   			this.timelineE.play();
	   		});
	    }

	   	// Release handlers are set in every case; stopping a timeline that never played has no
	   	// effect.
	   	w.setOnMouseReleased( event -> this.timelineW.stop());
	   	e.setOnMouseReleased( event -> this.timelineE.stop());

	    grid.getStyleClass().add("gridBtn");
	    grid.add(w, 0, 1);
	    grid.add(labelCircle, 1, 1);
	    grid.add(e, 2, 1);
	    GridPane.setHalignment(w, HPos.CENTER);
	    GridPane.setHalignment(labelCircle, HPos.CENTER);
	    GridPane.setHalignment(e, HPos.CENTER);
	}

    public XJoystickTirf(double step) {
		this(1, step, null);
	}

    public XJoystickTirf() {
		this(1, 1, null);
	}

	public XJoystickTirf(PointDouble point) {
			this(1, 1, point);
	}

	public XJoystickTirf(double step, PointDouble point) {
			this(1, step, point);
	}

    @Override
    public void setSelected(boolean value) {
    	labelCircle.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, value);
    }
    
    public void wBtnSetOnAction(Runnable r) {
    	// Replaces the press handler, so the repeating timeline and the point move no longer start
    	// from this button.
    	w.setOnMousePressed(event -> r.run());
    }
    
    public void eBtnSetOnAction(Runnable r) {
    	e.setOnMousePressed(event -> r.run());
    }
    
    public void addBtnAction(Runnable r) {
    	this.runAction = r;
    }

    public void setStep(double newStep) {
    	this.step = newStep;
    }
    
    public void setName(String name) {
    	Text label = new Text(name);
    	label.getStyleClass().add("joystickLabel");
	    GridPane.setHalignment(label, HPos.CENTER);
	    GridPane.setValignment(label, VPos.CENTER);
	    // Puts the text on top of the circle in the same centre cell; each call adds another Text
	    // node rather than replacing the previous one.
	    grid.add(label, 1, 1);
    }
}
