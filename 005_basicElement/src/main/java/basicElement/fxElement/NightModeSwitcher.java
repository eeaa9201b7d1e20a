/*
 * A 136 by 38 toggle drawn as a rounded rectangle with a circle and a label. Each click flips
 * valueProperty and over 200 ms slides the circle between x 19 and x 118 while its fill and the
 * rectangle's stroke fade between the day and night colors. The onChange flag ignores clicks until
 * the slide ends. Label text and padding follow the value through bindings, placing the text on
 * the side away from the circle.
 */
package basicElement.fxElement;

import javafx.animation.FillTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.StrokeTransition;
import javafx.animation.TranslateTransition;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import main.application.ResourcesImagesIIS;

public class NightModeSwitcher extends Pane {
    private static final int WIDTH = 136;
    private static final int HEIGHT = 38;
    private static final int DURATION = 200;

    /**
     * At x 19 the circle's left edge is 4 from the left; at x 118 its right edge is 133, 3 short
     * of the width 136.
     */
    static final double CIRCLE_RADIUS = 15d;
    static final double NIGHT_MODE = 118d;
    /**
     * Also used as the circle's Y, which is HEIGHT / 2, so the circle is vertically centered.
     */
    static final double DAY_MODE = 19d;
    static final Color COLOR_DAY = Color.web("#18242D");
    static final Color COLOR_NIGHT = ResourcesImagesIIS.BLUE_GREEN;
    /**
     * Insets are top, right, bottom, left: night pads 43 on the right to clear the circle there,
     * day pads 43 on the left.
     */
    static final Insets insetsNight = new Insets(10, 43, 11, 19);
    static final Insets insetsDay = new Insets(10, 19, 11, 43);

    Rectangle rect;
    Circle circle;
    Label lab = new Label();
    private SimpleBooleanProperty valueProperty = new SimpleBooleanProperty();
    /**
     * True while an animation runs.
     */
    private boolean onChange = false;

    /**************************************************************************
     * 
     * Constructors
     * 
     **************************************************************************/
    public NightModeSwitcher() {
        this(false);
    }
    
    public NightModeSwitcher(boolean isNightMode) {
        getStyleClass().add("nightModeSwitcher");
        lab.getStyleClass().add("nightModeSwitcher-lab");
        setMaxHeight(HEIGHT);
        setMaxWidth(WIDTH);

        rect = new Rectangle(WIDTH, HEIGHT);
        circle = new Circle(CIRCLE_RADIUS);
        circle.getStyleClass().add("switcherCircle");
        rect.getStyleClass().add("switcherRectangle");

        rect.setFill(Color.TRANSPARENT);
        rect.setStrokeWidth(2);
        // An arc of min(38, 136) = 38 rounds both short ends fully.
        rect.setArcHeight(Math.min(HEIGHT, WIDTH));
        rect.setArcWidth(Math.min(HEIGHT, WIDTH));

        // day/night text
        lab.paddingProperty().bind(new When(valueProperty).then(insetsNight).otherwise(insetsDay));
        lab.textProperty().bind(new When(valueProperty).then("Night Mode").otherwise("Day Mode"));

        // The bindings are already in place, so the label matches the initial state.
        valueProperty.set(isNightMode);
        setCursor(Cursor.HAND);
        if (isNightMode) {
            circle.setTranslateX(NIGHT_MODE);
            rect.setStroke(COLOR_NIGHT);
            circle.setFill(COLOR_NIGHT);
        } else {
            circle.setTranslateX(DAY_MODE);
            rect.setStroke(COLOR_DAY);
            circle.setFill(COLOR_DAY);
        }
        circle.setTranslateY(DAY_MODE);
        getChildren().addAll(rect, circle, lab);
        setOnMouseClicked(event -> {
            if (!onChange) {
                onChange = true;

                // get current color
                final Color prec = getCurColor();
                valueProperty.set(!valueProperty.get());
                // get new color
                final Color cur = getCurColor();
                final TranslateTransition tt = new TranslateTransition(Duration.millis(DURATION), circle);
                final FillTransition stCircle = new FillTransition(Duration.millis(DURATION), circle, prec, cur);
                final StrokeTransition stRect = new StrokeTransition(Duration.millis(DURATION), rect, prec, cur);
                // dist is 118 - 19 = 99; byX moves right by 99 into night mode and left by 99 back
                // to day.
                final double dist = NIGHT_MODE - DAY_MODE;
                tt.setByX(valueProperty.get() ? dist : -dist);

                final ParallelTransition pt = new ParallelTransition(circle, tt, stCircle, stRect);
                // resets onChange when animation is finished
                tt.setOnFinished(finished -> {
                    onChange = false;
                });

                pt.play();
            }
        });
    }

    /**************************************************************************
     * 
     * Private methods
     * 
     **************************************************************************/
    
    private Color getCurColor() {
        if (valueProperty.get()) {
            return COLOR_NIGHT;
        } else {
            return COLOR_DAY;
        }
    }
    
    /**************************************************************************
     * 
     * Properties
     * 
     **************************************************************************/
    public boolean getValue() {
        return valueProperty.get();
    }

    /**
     * The label follows any change made through this property; the circle's position and colors
     * change only in the click handler.
     */
    public BooleanProperty valueProperty() {
        return valueProperty;
    }

}
