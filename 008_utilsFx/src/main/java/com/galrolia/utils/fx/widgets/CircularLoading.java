package com.galrolia.utils.fx.widgets;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.geometry.Pos;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.scene.shape.Circle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;
import javafx.util.Duration;

/**
 * Loading ring: a quarter arc turning round while loading, or an arc as long as the progress once a
 * progress is given; an optional text is shown below.
 */
public class CircularLoading extends Pane {

	/**
	 * A negative length draws the arc clockwise, so -90 is a quarter of the ring.
	 */
	private static final double INDETERMINATE_LENGTH = -90;

	private final Arc arc;
	private final Rotate rotation;
	private final Timeline spin;
	private final Text percent = new Text();
	private final Text text = new Text();

	/**
	 * @param size outer diameter of the ring
	 * @param innerSize inner diameter of the ring
	 * @param speed turning speed: one turn takes 100000 / speed ms (100: one turn a second)
	 */
	public CircularLoading(int size, int innerSize, int speed) {
		getStyleClass().add("circularLoading");
		double center = size / 2.0;
		// The radius runs through the middle of the band. For size 40 and inner size 30, the
		// radius is 17.5 and the stroke is 5, so it covers 15 to 20.
		double radius = (size + innerSize) / 4.0;
		// At least 1 px, so an inner size at or above the outer size still draws a line.
		double thickness = Math.max(1, (size - innerSize) / 2.0);

		Circle track = new Circle(center, center, radius, null);
		track.setStroke(Color.web("#9a9a9a", 0.4));
		track.setStrokeWidth(thickness);
		arc = new Arc(center, center, radius, radius, 90, INDETERMINATE_LENGTH);
		arc.setType(ArcType.OPEN);
		arc.setFill(null);
		arc.setStroke(Color.web("#20D5BE"));
		arc.setStrokeWidth(thickness);
		arc.setStrokeLineCap(StrokeLineCap.ROUND);
		rotation = new Rotate(0, center, center);
		arc.getTransforms().add(rotation);

		// Shapes placed by their own coordinates, so the ring keeps its centre whatever the arc length.
		Pane ring = new Pane(track, arc);
		ring.setMinSize(size, size);
		ring.setPrefSize(size, size);
		ring.setMaxSize(size, size);
		percent.getStyleClass().add("circularLoading-percent");
		percent.setVisible(false);
		text.getStyleClass().add("circularLoading-text");
		// An empty text takes no room, so the 6 px gap below the ring goes away too.
		text.managedProperty().bind(text.textProperty().isNotEmpty());
		VBox content = new VBox(6, new StackPane(ring, percent), text);
		content.setAlignment(Pos.CENTER);
		getChildren().add(content);

		// Speed 100 gives 1000 ms per turn. A speed of 0 or below counts as 1, which is 100 s per
		// turn.
		spin = new Timeline(new KeyFrame(Duration.millis(100000.0 / Math.max(1, speed)),
				new KeyValue(rotation.angleProperty(), 360, Interpolator.LINEAR)));
		spin.setCycleCount(Animation.INDEFINITE);
	}

	/**
	 * Turns the ring round until {@link #stopLoading()} or a progress is given.
	 */
	public void startLoading() {
		arc.setLength(INDETERMINATE_LENGTH);
		percent.setVisible(false);
		spin.playFromStart();
	}

	public void stopLoading() {
		spin.stop();
	}

	/**
	 * Stops the turning and draws the progress, in percent.
	 */
	public void setProgress(int progress) {
		// Out-of-range values are kept within 0..100.
		int clamped = Math.max(0, Math.min(100, progress));
		spin.stop();
		// Resets the turn, so the progress arc starts from the top whatever angle the spin stopped
		// at.
		rotation.setAngle(0);
		// Each percent is 3.6 degrees: 25 % gives -90 (a quarter), 100 % gives -360 (the full
		// ring).
		arc.setLength(-3.6 * clamped);
		percent.setText(clamped + " %");
		percent.setVisible(true);
	}

	public void setText(String text) {
		this.text.setText(text == null ? "" : text);
	}
}
