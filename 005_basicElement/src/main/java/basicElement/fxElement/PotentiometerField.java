/*
 * Draws a round knob and makes its rotation the value. A Group holds a background pane, a centre
 * pane kept in the middle of the background, and an Arc track; the value is the Group's rotate
 * property, so the whole skin turns. The Arc's shape is bound to the azymutal flag, azymutalLength
 * and trackPosition. Dragging the mouse turns the value by how far the pointer's angle around the
 * pane's centre has moved since the press.
 */
package basicElement.fxElement;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.layout.StackPane;
import javafx.scene.shape.Arc;

public class PotentiometerField extends StackPane {

	private Group potentiometerSkin = new Group();
	private Arc motif = new Arc();
	
	private BooleanProperty azymutal = new SimpleBooleanProperty();
	private DoubleProperty azymutalLength = new SimpleDoubleProperty();
	private DoubleProperty trackPosition = new SimpleDoubleProperty();
	
    double dragStartX;
    double dragStartY;
    double dragStartRotate;

	public PotentiometerField() {

		StackPane background = new StackPane();
		StackPane center = new StackPane();

		getStyleClass().add("potentiometer");
		center.getStyleClass().add("potentiometer-center");

		// Offsets the centre pane by half the size difference, e.g. background 100 wide and centre
		// 40 gives a shift of 30.
		center.translateXProperty().bind(background.widthProperty().subtract(center.widthProperty()).divide(2));
		center.translateYProperty().bind(background.heightProperty().subtract(center.heightProperty()).divide(2));

		motif.centerXProperty().bind(background.widthProperty().divide(2));
		// Example: height 100, radius 10, stroke 2 gives (50 - 12) * (1 - t) + 12, so 50 at track
		// 0 and 12 at track 1.
		motif.centerYProperty().bind(Bindings.createDoubleBinding(() -> {
			
			// Azimuthal mode centres the arc vertically; otherwise the centre moves from the
			// middle (track 0) to the top (track 1), kept one radius plus stroke inside the edge.
			return azymutal.get() ?
					background.getHeight() / 2.0 :
						(background.getHeight() / 2.0 - motif.getRadiusY() - motif.getStrokeWidth()) * 
						(1 - trackPosition.get()) + motif.getRadiusY() + motif.getStrokeWidth();
						
		}, azymutal, trackPosition, background.heightProperty(), motif.radiusYProperty(), motif.strokeWidthProperty()));

		// In azimuthal mode the radius grows with trackPosition up to half the width less the
		// stroke, e.g. width 100, stroke 2 and track 0.5 give 24; otherwise it stays at 10.
		motif.radiusXProperty().bind(Bindings.createDoubleBinding(() -> {
			return azymutal.get() ?
					(background.getWidth() / 2.0 - motif.getStrokeWidth()) * trackPosition.get() :
					10;
		}, azymutal, background.widthProperty(), trackPosition, motif.strokeWidthProperty()));

		motif.radiusYProperty().bind(Bindings.createDoubleBinding(() -> {
			return azymutal.get() ?
					(background.getHeight() / 2.0 - motif.getStrokeWidth()) * trackPosition.get() :
					10;
		}, azymutal, background.heightProperty(), trackPosition, motif.strokeWidthProperty()));
		
		// Azimuthal mode draws an arc at least one degree long; otherwise the track is a full
		// circle.
		motif.lengthProperty().bind(new When(azymutal).then(Bindings.max(1, azymutalLength)).otherwise(360));
		
		// Centres the arc on 90 degrees, the top: a length of 90 starts at -(45 - 90) = 45 and
		// ends at 135.
		motif.startAngleProperty().bind(azymutalLength.divide(2).subtract(90).negate());

		azymutal.addListener((obs, ov, nv) -> {
			pseudoClassStateChanged(PseudoClass.getPseudoClass("azymutal"), nv);
		});
		pseudoClassStateChanged(PseudoClass.getPseudoClass("Azymutal"), azymutal.get());
		
		background.getStyleClass().add("potentiometer-background");
		motif.getStyleClass().add("potentiometer-track");
		
		potentiometerSkin.getChildren().add(background);
		potentiometerSkin.getChildren().add(center);
		potentiometerSkin.getChildren().add(motif);

		// Keeps the press point and the current value as the reference for the whole drag.
		setOnMousePressed(e -> {
            dragStartX = e.getX();
            dragStartY = e.getY();
            dragStartRotate = getValue();
			e.consume();
        });
        setOnMouseDragged(e -> {
            double x = e.getX();
            double y = e.getY();
            
            // Centre is taken in local coordinates, like the mouse positions.
            Bounds rectLayout = getLayoutBounds();
            
            double rectCenterX = (rectLayout.getMinX() + rectLayout.getMaxX()) / 2;
            double rectCenterY = (rectLayout.getMinY() + rectLayout.getMaxY()) / 2;

            // atan2 takes (dx, dy), so angles are measured from the downward axis toward +x.
            double angleStart = Math.toDegrees(Math.atan2(dragStartX - rectCenterX, dragStartY - rectCenterY));
            double angleCurrent = Math.toDegrees(Math.atan2(x - rectCenterX, y - rectCenterY));
            
            // Only the change in pointer angle is applied, so the knob does not jump to where the
            // pointer is.
            double newAngle = dragStartRotate - angleCurrent + angleStart;
            // normalize to [0, 360)
            newAngle = (newAngle % 360 + 360) % 360;
            setValue(newAngle);
			e.consume();
        });

		getChildren().add(potentiometerSkin);
	}
	
	public DoubleProperty valueProperty() {
		return potentiometerSkin.rotateProperty();
	}
	public void setValue(double value) {
		valueProperty().set(value);
	}
	public double getValue() {
		return valueProperty().get();
	}
	
	public BooleanProperty azymutalProperty() {
		return azymutal;
	}
	
	public DoubleProperty azymutalLengthProperty() {
		return azymutalLength;
	}
	
	public DoubleProperty trackPositionProperty() {
		return trackPosition;
	}
}
