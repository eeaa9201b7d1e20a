/*
 * Lays out a two-axis joystick as four triangle buttons in a 3 by 3 grid around the centre cell.
 * Each button calls the parent's update with the current step on one axis and zero on the other.
 * Up is negative y and down is positive y, matching screen coordinates, so a step of 1 gives
 * update(0, -1) for up and update(1, 0) for right. The centre label starts as XY.
 */
package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.fx.widgets.InscButton;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.RowConstraints;
import javafx.scene.shape.Polygon;

/**
 * <p>Class extending DeviceJoystick to create a Joystick with two dimensions,
 * x and y, driven by four arrow buttons.</p>
 */
public class XYJoystick extends DeviceJoystick{

	public XYJoystick(double initialStep, ObjectProperty<UnitConverter> unit) {
		super(2, initialStep, unit);

		// Each polygon is drawn with its tip pointing in its button's direction, so no rotation is
		// needed.
		InscButton n = new InscButton(new Polygon(0.0, 0.0, TRIANGLE_BASE, 0.0, TRIANGLE_BASE / 2, -TRIANGLE_LENGHT));
		InscButton s = new InscButton(new Polygon(0.0, 0.0, TRIANGLE_BASE, 0.0, TRIANGLE_BASE / 2, TRIANGLE_LENGHT));
		InscButton e = new InscButton(new Polygon(0.0, 0.0, 0.0, TRIANGLE_BASE, TRIANGLE_LENGHT, TRIANGLE_BASE / 2));
		InscButton w = new InscButton(new Polygon(0.0, 0.0, 0.0, TRIANGLE_BASE, -TRIANGLE_LENGHT, TRIANGLE_BASE / 2));

		n.setName("xyJoystickUp");
		s.setName("xyJoystickDown");
		w.setName("xyJoystickLeft");
		e.setName("xyJoystickRight");

		// Columns and rows follow compass positions: north at top middle, south at bottom middle,
		// west and east in the middle row.
		grid.add(n, 1, 0);
		grid.add(s, 1, 2);
		grid.add(e, 2, 1);
		grid.add(w, 0, 1);

		ColumnConstraints colConstraint0 = new ColumnConstraints();
		ColumnConstraints colConstraint1 = new ColumnConstraints();
		ColumnConstraints colConstraint2 = new ColumnConstraints();

		// Outer columns and rows align toward the middle so the arrows sit tight against the
		// centre cell.
		colConstraint0.setHalignment(HPos.RIGHT);
		colConstraint1.setHalignment(HPos.CENTER);
		colConstraint2.setHalignment(HPos.LEFT);

		grid.getColumnConstraints().add(colConstraint0);
		grid.getColumnConstraints().add(colConstraint1);
		grid.getColumnConstraints().add(colConstraint2);

		RowConstraints rowConstraint0 = new RowConstraints();
		RowConstraints rowConstraint1 = new RowConstraints();
		RowConstraints rowConstraint2 = new RowConstraints();

		rowConstraint0.setValignment(VPos.BOTTOM);
		rowConstraint1.setValignment(VPos.CENTER);
		rowConstraint2.setValignment(VPos.TOP);

		grid.getRowConstraints().add(rowConstraint0);
		grid.getRowConstraints().add(rowConstraint1);
		grid.getRowConstraints().add(rowConstraint2);

		n.setOnAction(event -> update(0.0, -getStep()));
		s.setOnAction(event -> update(0.0, getStep()));
		w.setOnAction(event -> update(-getStep(), 0.0));
		e.setOnAction(event -> update(getStep(), 0.0));

		this.setCenterLabel("XY");
	}



}
