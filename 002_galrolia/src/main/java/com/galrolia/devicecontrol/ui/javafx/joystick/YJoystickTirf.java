/*
 * Builds a one-axis vertical joystick: an up triangle, a central circle and a down triangle,
 * stacked in column 1 of the inherited grid. When built with a point, pressing a triangle shifts
 * the point's Y by the step at once, then again every 150 ms until release. Each shift is followed
 * by the optional callback set through addBtnAction. Without a point the triangles get no press
 * handler, so the timelines never start unless a handler is set later. The selected state shows
 * only as a CSS pseudo-class on the circle.
 */
package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.math.PointDouble;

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

public class YJoystickTirf extends Joystick {

    private InscButton n;
    private InscButton s;
    private double step = 0.1d;
    private PointDouble point = null;
    private Circle labelCircle;
    private Runnable runAction = null;
    private final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");
    private Timeline timelineN;
    private Timeline timelineS;

    private YJoystickTirf(int dimensionNb, double step, PointDouble point) {
        super(dimensionNb);
        this.step = step;
        this.point = point;

        labelCircle = new Circle(14);
        labelCircle.getStyleClass().add("joystickLabelCircle");

        n = new InscButton(new Polygon(0, 0, TRIANGLE_BASE, 0, TRIANGLE_BASE / 2, -TRIANGLE_LENGHT));
        s = new InscButton(new Polygon(0, 0, TRIANGLE_BASE, 0, TRIANGLE_BASE / 2, TRIANGLE_LENGHT));

        // Up subtracts the step from Y: with step 0.1 and Y at 5.0, one run gives 4.9. The step is
        // read on every run, so setStep changes a press already under way.
        Runnable nRun = () -> {
            this.point.setY(point.getY() - this.step);
            if (runAction != null) {
                runAction.run();
            }
        };

        Runnable sRun = () -> {
            this.point.setY(point.getY() + this.step);
            if (runAction != null) {
                runAction.run();
            }
        };

        // Both timelines repeat until stopped. The press handlers run the move once themselves, so
        // a short click still moves one step before the first 150 ms frame.
        timelineN = new Timeline(new KeyFrame(Duration.millis(150), e -> nRun.run()));
        timelineN.setCycleCount(Timeline.INDEFINITE);
        timelineS = new Timeline(new KeyFrame(Duration.millis(150), e -> sRun.run()));
        timelineS.setCycleCount(Timeline.INDEFINITE);

        if (this.point != null) {
            n.setOnMousePressed(event -> {
                nRun.run();
                timelineN.play();
            });

            s.setOnMousePressed(event -> {
                sRun.run();
                timelineS.play();
            });
        }

        n.setOnMouseReleased(e -> timelineN.stop());
        s.setOnMouseReleased(e -> timelineS.stop());

        grid.getStyleClass().add("gridBtn");

        grid.add(n, 1, 0);
        grid.add(labelCircle, 1, 1);
        grid.add(s, 1, 2);

        GridPane.setValignment(n, VPos.CENTER);
        GridPane.setValignment(labelCircle, VPos.CENTER);
        GridPane.setValignment(s, VPos.CENTER);
        GridPane.setHalignment(labelCircle, HPos.CENTER);
    }

    public YJoystickTirf(double step) {
        this(1, step, null);
    }

    public YJoystickTirf() {
        this(1, 1, null);
    }

    public YJoystickTirf(PointDouble point) {
        this(1, 1, point);
    }

    public YJoystickTirf(double step, PointDouble point) {
        this(1, step, point);
    }

    @Override
    public void setSelected(boolean value) {
        labelCircle.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, value);
    }

    /**
     * Replaces the constructor's press handler, so this triangle no longer moves the point or
     * starts its timeline; release still stops the timeline.
     */
    public void nBtnSetOnAction(Runnable r) {
        n.setOnMousePressed(event -> r.run());
    }

    public void sBtnSetOnAction(Runnable r) {
        s.setOnMousePressed(event -> r.run());
    }

    public void addBtnAction(Runnable r) {
        runAction = r;
    }

    public void setStep(double newStep) {
        step = newStep;
    }

    public void setName(String name) {
        Text label = new Text(name);
        label.getStyleClass().add("joystickLabel");
        GridPane.setHalignment(label, HPos.CENTER);
        GridPane.setValignment(label, VPos.CENTER);
        // The text goes in the same cell as the circle, so it is drawn over it; each call adds
        // another Text node.
        grid.add(label, 1, 1);
    }
}
