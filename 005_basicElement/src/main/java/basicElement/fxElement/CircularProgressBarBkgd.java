/*
 * Progress ring drawn as stacked layers: a full back circle, then the arc, then a smaller mid
 * circle that covers the arc's center, so only a ring of width radius minus innerRadius shows. An
 * optional percentage label sits on top, and the layers are styled through CSS classes.
 */
package basicElement.fxElement;

import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Circle;

public class CircularProgressBarBkgd extends CircularProgressBar {
	private Circle midCircle;
	private Circle backCircle;
	
	private Label progressLabel = new Label();
	
	public CircularProgressBarBkgd() {
		this(RADIUS, INNER_RADIUS);
	}
	
	public CircularProgressBarBkgd(double radius, double innerRadius) {
		this(radius, innerRadius, true);
	}
	
	public CircularProgressBarBkgd(double radius, double innerRadius, boolean displayPercent) {
		super(radius, innerRadius);
		
		this.midCircle = new Circle(radius, radius, innerRadius);
		this.backCircle = new Circle(radius, radius, radius);
        
		this.midCircle.getStyleClass().add("midCircle");
		this.backCircle.getStyleClass().add("backCircle");
		
		Label percent = new Label("%");
		HBox percentProgress = new HBox(this.progressLabel, percent);
		// Shows progress × 100 with no decimals, so 0.456 displays as "46" next to the separate
		// "%" label.
		this.progressLabel.textProperty().bind(this.progressProperty().multiply(100).asString("%.0f"));
		
		this.progressLabel.getStyleClass().add("labelPercent");
		percent.getStyleClass().add("percent");
		percentProgress.getStyleClass().add("percentProgress");
		
		Pane arcPane = new Pane(this.arc);
        // Fixing the arc's pane to a square of twice the back circle's radius stops the StackPane
        // from resizing it, which keeps the arc aligned with both circles.
        arcPane.prefWidthProperty().bind(this.backCircle.radiusProperty().multiply(2));
        arcPane.prefHeightProperty().bind(this.backCircle.radiusProperty().multiply(2));
        arcPane.minWidthProperty().bind(this.backCircle.radiusProperty().multiply(2));
        arcPane.minHeightProperty().bind(this.backCircle.radiusProperty().multiply(2));
        arcPane.maxWidthProperty().bind(this.backCircle.radiusProperty().multiply(2));
        arcPane.maxHeightProperty().bind(this.backCircle.radiusProperty().multiply(2));
        // Child order sets the drawing order, so the mid circle hides the arc's center.
        StackPane root = new StackPane(this.backCircle, arcPane, this.midCircle);
        
        this.getChildren().addAll(root);
        
        // Added last so the percentage is drawn above the mid circle.
        if (displayPercent) {
			root.getChildren().addAll(percentProgress);
		}
	}
}
