/*
 * Draws a plus-shaped marker centred on a point, made of two 20-unit lines merged into one shape.
 */
package basicElement.fxElement;

import javafx.scene.Group;
import javafx.scene.shape.Line;
import javafx.scene.shape.Shape;

public class Cross extends Group {

	/**
	 * NaN never equals anything, so the first setCoordinate always builds the shape.
	 */
	private double x = Double.NaN;
	private double y = Double.NaN;

	public Cross(double x, double y) {
		setCoordinate(x, y);
	}
	
	public void setCoordinate(double x, double y){
		if(this.x != x || this.y != y) {
			
			this.x = x;
			this.y = y;

			Line line1 = new Line(x, y-10, x, y+10);
			Line line2 = new Line(x-10, y, x+10, y);
			
			getChildren().setAll(Shape.union(line1, line2));
			
		}
	}
}
