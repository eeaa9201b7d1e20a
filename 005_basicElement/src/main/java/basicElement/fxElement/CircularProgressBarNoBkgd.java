/*
 * Progress ring with no background circles: the arc's pane is clipped to the annulus between
 * radius and innerRadius, so only a ring segment shows. The pane is held to a square of twice the
 * arc's radii.
 */
package basicElement.fxElement;

import javafx.scene.layout.Pane;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Shape;

public class CircularProgressBarNoBkgd extends CircularProgressBar {
	public CircularProgressBarNoBkgd() {
		this(RADIUS, INNER_RADIUS);
	}
	
	public CircularProgressBarNoBkgd(double radius, double innerRadius) {
		super(radius, innerRadius);
		
		Pane arcPane = new Pane(this.arc);
		// With the default radii 83 and 70 the clip leaves a ring 13 pixels wide.
		arcPane.setClip(Shape.subtract(new Circle(radius, radius, radius), new Circle(radius, radius, innerRadius)));
        arcPane.prefWidthProperty().bind(this.arc.radiusXProperty().multiply(2));
        arcPane.prefHeightProperty().bind(this.arc.radiusYProperty().multiply(2));
        arcPane.minWidthProperty().bind(this.arc.radiusXProperty().multiply(2));
        arcPane.minHeightProperty().bind(this.arc.radiusYProperty().multiply(2));
        arcPane.maxWidthProperty().bind(this.arc.radiusXProperty().multiply(2));
        arcPane.maxHeightProperty().bind(this.arc.radiusYProperty().multiply(2));
		
        this.getChildren().addAll(arcPane);
	}
}
