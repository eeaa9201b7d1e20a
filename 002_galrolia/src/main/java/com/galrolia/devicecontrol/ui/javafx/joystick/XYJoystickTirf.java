/*
 * Builds a four-arrow joystick around a caller-supplied centre box, with no step or value of its
 * own; each arrow runs whatever Runnable the caller registers for it. Pressing an arrow runs its
 * action once, then starts a 150 ms repeating timeline that keeps running it until the mouse is
 * released. An arrow with no registered action ignores presses, so the setters can be called at
 * any time after construction.
 */
package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.utils.fx.widgets.InscButton;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Polygon;
import javafx.util.Duration;

public class XYJoystickTirf extends Joystick{

	private InscButton n;
	private InscButton s;
	private InscButton w;
	private InscButton e;
	/**
	 * Null until the matching setter is called; the press handlers check for null, and the
	 * timelines call the current value on every tick.
	 */
	private Runnable nRunAction = null;
	private Runnable sRunAction = null;
	private Runnable wRunAction = null; 
	private Runnable eRunAction = null;
	private Timeline timelineN;
	private Timeline timelineS;
	private Timeline timelineW;
	private Timeline timelineE;
	
	public XYJoystickTirf(int dimensionNb, VBox labelCenter) {
		super(dimensionNb);
		 n = new InscButton(new Polygon(0, 0, TRIANGLE_BASE, 0, TRIANGLE_BASE / 2, -TRIANGLE_LENGHT));
		 s = new InscButton(new Polygon(0, 0, TRIANGLE_BASE, 0, TRIANGLE_BASE / 2, TRIANGLE_LENGHT));
		 // West and east reuse the north and south triangles and are rotated -90 degrees to point
		 // left and right.
		 w = new InscButton(new Polygon(0, 0, TRIANGLE_BASE, 0, TRIANGLE_BASE / 2, -TRIANGLE_LENGHT));
		 e = new InscButton(new Polygon(0, 0, TRIANGLE_BASE, 0, TRIANGLE_BASE / 2, TRIANGLE_LENGHT));
				
		w.setRotate(-90);
		e.setRotate(-90);
		
		grid.getStyleClass().add("gridBtn");
		grid.add(w, 0, 1);
		grid.add(labelCenter, 1, 1);
		grid.add(e, 2, 1);
		grid.add(n, 1, 0);
		grid.add(s, 1, 2);
		
		GridPane.setValignment(n, VPos.CENTER);
		GridPane.setHalignment(n, HPos.CENTER);
		GridPane.setHalignment(w, HPos.CENTER);
		GridPane.setHalignment(labelCenter, HPos.CENTER);
		GridPane.setValignment(labelCenter, VPos.CENTER);
		GridPane.setHalignment(e, HPos.CENTER);
		GridPane.setValignment(s, VPos.CENTER);
		GridPane.setHalignment(s, HPos.CENTER);

		 // Each timeline reads its action field when it fires, so a setter called while an arrow
		 // is held changes what the following ticks run.
		 this.timelineN = new Timeline(new KeyFrame(Duration.millis(150), event -> nRunAction.run()));
		 this.timelineN.setCycleCount(Animation.INDEFINITE);

		this.timelineS = new Timeline(new KeyFrame(Duration.millis(150), event -> sRunAction.run()));
		this.timelineS.setCycleCount(Animation.INDEFINITE);

		this.timelineW = new Timeline(new KeyFrame(Duration.millis(150), event -> wRunAction.run()));
		this.timelineW.setCycleCount(Animation.INDEFINITE);

		this.timelineE = new Timeline(new KeyFrame(Duration.millis(150), event -> eRunAction.run()));
		this.timelineE.setCycleCount(Animation.INDEFINITE);

		// Both the first run and the repeat start only if an action is set, so pressing an
		// unassigned arrow does nothing.
		n.setOnMousePressed((e) -> {
			if(this.nRunAction != null){
				nRunAction.run();
				this.timelineN.play();
			}
		});

		s.setOnMousePressed((e) -> {
			if(this.sRunAction != null){
				sRunAction.run();
				this.timelineS.play();
			}
		});

		w.setOnMousePressed((e) -> {
			if(this.wRunAction != null){
				wRunAction.run();
				this.timelineW.play();
			}
		});

		e.setOnMousePressed((e0) -> {
			if(this.eRunAction != null){
				eRunAction.run();
				this.timelineE.play();
			}
		});

		// Releasing stops the repeat whether or not it started; a later press plays the timeline
		// again from its start.
		n.setOnMouseReleased((e) -> this.timelineN.stop());
		s.setOnMouseReleased((e) -> this.timelineS.stop());
		w.setOnMouseReleased((e) -> this.timelineW.stop());
		e.setOnMouseReleased((e0) -> this.timelineE.stop());
		
	}

	public void wBtnSetOnAction(Runnable r) {
		this.wRunAction = r;
		
	}
	
	public void eBtnSetOnAction(Runnable r) {
		this.eRunAction = r;
	}

	public void nBtnSetOnAction(Runnable r) {
		this.nRunAction = r;
		
	}
	
	public void sBtnSetOnAction(Runnable r) {
		this.sRunAction = r;
	}
	

}
