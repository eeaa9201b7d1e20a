/*
 * Draws a dial: a background pane, a centred inner pane and an arc are grouped in a skin whose
 * rotation, in degrees, is the control's value, set by dragging around the centre. The azymutal
 * flag switches the arc between two modes. In one it is a sector of azymutalLength degrees centred
 * on the top, whose ellipse grows with trackPosition. In the other it is a full circle of radius
 * 10 that trackPosition slides from the middle up to the top. The flag also toggles the azymutal
 * CSS pseudo-class.
 */
package com.galrolia.devicecontrol.ui.javafx.utils;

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

    public PotentiometerField() {
        StackPane background = new StackPane();
        StackPane center = new StackPane();

        getStyleClass().add("potentiometer");
        center.getStyleClass().add("potentiometer-center");
        // A Group does not lay out its children, so these bindings centre the inner pane over the
        // background by hand.
        center.translateXProperty().bind(background.widthProperty().subtract(center.widthProperty()).divide(2));
        center.translateYProperty().bind(background.heightProperty().subtract(center.heightProperty()).divide(2));

        // Position fixe du centre
        motif.centerXProperty().bind(background.widthProperty().divide(2));

        motif.centerYProperty().bind(Bindings.createDoubleBinding(() -> {
            if (azymutal.get()) {
                // Mode azymutal : centre normal
                return background.getHeight() / 2.0;
            } else {
                // Mode track :
                double range = background.getHeight() / 2.0 - motif.getRadiusY() - motif.getStrokeWidth();

                // Track example: height 100, radius 10 and stroke 2 give a range of 38.
                // trackPosition 0 puts the centre at 50, the middle; 1 puts it at 12, where the
                // circle just reaches the top edge.
                double ratio = 1.0 - trackPosition.get();

                // Interpolation Y
                return range * ratio + motif.getRadiusY() + motif.getStrokeWidth();
            }
        }, azymutal, trackPosition, background.heightProperty(), motif.radiusYProperty(), motif.strokeWidthProperty()));

        // In azymutal mode trackPosition scales both radii from 0 up to half the background minus
        // the stroke, so 1 fills the background.
        motif.radiusXProperty().bind(Bindings.createDoubleBinding(() -> {
            if (azymutal.get()) {
                // Mode azymutal
                return (background.getWidth() / 2.0 - motif.getStrokeWidth()) * trackPosition.get();
            } else {
                // Mode track
                return 10.0;
            }
        }, azymutal, background.widthProperty(), trackPosition, motif.strokeWidthProperty()));

        motif.radiusYProperty().bind(Bindings.createDoubleBinding(() -> {
            if (azymutal.get()) {
                // Mode azymutal : rayon Y en fonction de la position
                return (background.getHeight() / 2.0 - motif.getStrokeWidth()) * trackPosition.get();
            } else {
                // Mode track : rayon fixe
                return 10.0;
            }
        }, azymutal, background.heightProperty(), trackPosition, motif.strokeWidthProperty()));

        // The azymutal length is kept at 1 degree or more; track mode draws a full 360 degree
        // circle.
        motif.lengthProperty().bind(
                new When(azymutal)
                        .then(Bindings.max(1, azymutalLength))
                        .otherwise(360)
        );

        // Arc angles count counterclockwise from the right, so a start of 90 minus half the length
        // centres the sector on the top: a length of 60 spans 60 to 120.
        motif.startAngleProperty().bind(azymutalLength.divide(2).subtract(90).negate());

        // Switch pseudo-class on azymut/track change
        azymutal.addListener((obs, ov, nv) -> {
            pseudoClassStateChanged(PseudoClass.getPseudoClass("azymutal"), nv);
        });

        // Init pseudo-class
        pseudoClassStateChanged(PseudoClass.getPseudoClass("azymutal"), azymutal.get());

        background.getStyleClass().add("potentiometer-background");
        motif.getStyleClass().add("potentiometer-track");

        potentiometerSkin.getChildren().add(background);
        potentiometerSkin.getChildren().add(center);
        potentiometerSkin.getChildren().add(motif);


        // The press point and the starting rotation are kept, so each drag event is measured from
        // the press rather than added up event by event.
        setOnMousePressed(e -> {
            dragStartX = e.getX();
            dragStartY = e.getY();
            dragStartRotate = getValue();
            e.consume();
        });

        setOnMouseDragged(e -> {
            double x = e.getX();
            double y = e.getY();
            // Calculer l'angle unique de rotation du rectangle autour de son centre
            // durant le drag depuis dragStartRotate
            Bounds rectLayout = getLayoutBounds();
            double rectCenterX = (rectLayout.getMinX() + rectLayout.getMaxX()) / 2;
            double rectCenterY = (rectLayout.getMinY() + rectLayout.getMaxY()) / 2;

            // atan2 with dx first measures from the downward axis and grows counterclockwise on
            // screen, while rotate grows clockwise; the minus sign in newAngle makes the dial
            // follow the pointer.
            double angleStart = Math.toDegrees(Math.atan2(
                    dragStartX - rectCenterX, dragStartY - rectCenterY));
            double angleCurrent = Math.toDegrees(Math.atan2(x - rectCenterX, y - rectCenterY));
            double newAngle = dragStartRotate - angleCurrent + angleStart;
            // Java's % keeps the sign, so adding 360 maps negatives into 0 to 360: from 350, a
            // further 20 degrees gives 370, stored as 10; -30 becomes 330.
            newAngle = ((newAngle % 360) + 360) % 360;
            setValue(newAngle);
            e.consume();
        });


        getChildren().add(potentiometerSkin);
    }

    public DoubleProperty valueProperty() {
        // The value is the skin's rotate property, so it turns the whole dial; pointer coordinates
        // stay unrotated because the handlers sit on this pane, not the skin.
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

    double dragStartX, dragStartY;
    double dragStartRotate;
}
