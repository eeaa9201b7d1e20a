/*
 * A pill-shaped toggle switch built from an outlined rounded rectangle, a circle and a label,
 * whose state lives in activatedProperty. A click flips the property, and both the click handler
 * and the property's change listener start a color transition between the selected and disabled
 * colors. The onChange flag makes clicks that arrive during a transition do nothing, and it is
 * cleared when the circle's fill animation ends. Hovering fades the outline and the label in, and
 * leaving fades them out; they start hidden. The label's text and horizontal offset are bound to
 * the property, and each change of the property is logged at debug level.
 */
package basicElement.fxElement;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.logger.Logger;

import javafx.animation.FadeTransition;
import javafx.animation.FillTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.StrokeTransition;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

import main.application.ResourcesImagesIIS;

public class ActivateDimension extends StackPane {
    private static final int Y_OFFSET = 8;
    private static final int X_OFFSET = 92;
    
    private static final int WIDTH = 127;
    private static final int HEIGHT = 38;
    
    private static final int DURATION = 100;
    
    private static final double CIRCLE_RADIUS = 10.5;
    
    private static final Color COLOR_DISABLED = ResourcesImagesIIS.DARK_PEACH;
    private static final Color COLOR_SELECTED = ResourcesImagesIIS.BLUE_GREEN;
    
    private static final int STROKE_WIDTH = 1;
    
    private Rectangle rect;
    private Circle circle;
    private Label label = new Label();
    
    private SimpleBooleanProperty activatedProperty = new SimpleBooleanProperty();
    
    /**
     * Set by a click and cleared by the circle's fill transition when it finishes, so while it is
     * true further clicks are ignored.
     */
    private boolean onChange = false;
    
    private String name;
    
    public ActivateDimension() {
    	this(true);
    }
    
    public ActivateDimension(boolean isActivated) {
    	// IHM properties
    	
        this.getStyleClass().add("activateDimension");
        this.setPrefSize(WIDTH, HEIGHT);
        
        // Invalidation listener used only for logging; the message includes the node id and the
        // name from setName when they are set.
        this.activatedProperty.addListener(obs -> {
        	String message = "[ActivateDimension] ";
        	if (this.getId() != null) {
				message += "Id:'"+this.getId()+"' ";
			}
        	if (this.name != null) {
				message += "Name:'"+this.name+"' ";
			}
        	message += this.isActive() ? "select" : "unselect";
        	Logger.log(ELogLevel.LOG_DEBUG, message);
		});
        
        this.rect = new Rectangle(WIDTH, HEIGHT);
        this.circle = new Circle(CIRCLE_RADIUS);
        
        this.rect.setFill(Color.TRANSPARENT);
        this.rect.setStrokeWidth(STROKE_WIDTH);
        // Arc diameter of min(127, 38) = 38 equals the height, so each short end becomes a full
        // half circle of radius 19 and the outline reads as a pill.
        this.rect.setArcHeight(Math.min(WIDTH, HEIGHT));
        this.rect.setArcWidth(Math.min(WIDTH, HEIGHT));
	        
	    // The color listener is added further down, so this initial value plays no animation and
	    // the colors are assigned directly just below; a true value still reaches the logging
	    // listener above.
	    this.activatedProperty.set(isActivated);
	    
	    this.setCursor(Cursor.HAND);
	    
	    if (isActivated) {
			this.rect.setStroke(COLOR_SELECTED);
			this.circle.setFill(COLOR_SELECTED);
	    } else {
	    	this.rect.setStroke(COLOR_DISABLED);
			this.circle.setFill(COLOR_DISABLED);
		}
	    
		this.getChildren().addAll(new Group(this.rect, this.circle, this.label));
		// Inside the Group the circle is centered on its origin, so these offsets put its center
		// at (102.5, 18.5), near the right end and about halfway down the 38-pixel height.
		this.circle.setTranslateX(X_OFFSET+CIRCLE_RADIUS);
		this.circle.setTranslateY(CIRCLE_RADIUS+Y_OFFSET);
	            
		// IHM logics
		
        this.setOnMouseClicked((MouseEvent event) -> {
        	// Ignores clicks while a color transition is running.
        	if (!this.onChange) {
        		this.onChange = true;
		        // The color is read before and after the flip so the transition runs from the old
		        // state's color to the new one.
		        Color prec = getCurColor();
		        activatedProperty.set(!this.activatedProperty.get());
		        Color cur = getCurColor();
		        this.makeColorTransition(prec, cur);
			}
        });
        
        // Also fires for changes made through setActive or a binding, which skip the click guard,
        // so those changes are animated too.
        this.activatedProperty.addListener((ChangeListener<Boolean>) (obs, ov, nv) ->  {
        	Color prec = getColor(ov);
        	Color cur = getColor(nv);
        	this.makeColorTransition(prec, cur);
        });
        
        this.setOnMouseEntered(event -> makeFadeTransition(0,1));
        
        this.setOnMouseExited(event -> makeFadeTransition(1,0));
        
        // The label text follows the state through two localized strings chosen by key.
        this.label.textProperty().bind(
        	new When(this.activatedProperty).then(I18N.createStringBinding(1594)).otherwise(I18N.createStringBinding(1595))
        );
        
        // The label shifts from 19 to 25 pixels when active, so the text moves with the state.
        this.label.translateXProperty().bind(
        	new When(this.activatedProperty).then(25).otherwise(19)
        );
        this.label.setTranslateY(6);
        
        // Runs once at construction so the outline and label start fully transparent, over 200 ms.
        this.makeFadeTransition(1,0);
    }
    
    /**
     * Plays the circle fill and rectangle stroke changes side by side over 100 ms; only the fill
     * transition clears onChange, which works because both transitions last the same time.
     */
    private void makeColorTransition(Color prec, Color cur) {
    	// Change colors
        FillTransition stCircle = new FillTransition(Duration.millis(DURATION), this.circle, prec, cur);
        StrokeTransition stRect = new StrokeTransition(Duration.millis(DURATION), this.rect, prec, cur);
        ParallelTransition pt = new ParallelTransition(stCircle, stRect);
        stCircle.setOnFinished(event -> this.onChange = false);
        pt.play();
    }
    
    /**
     * Runs over twice the color duration, 200 ms, and acts on the rectangle and the label but not
     * the circle, so the knob stays visible.
     */
    private void makeFadeTransition(double from, double to) {
    	// Fade the border and the label
        FadeTransition ft = new FadeTransition(Duration.millis(DURATION*2), this.rect);
        ft.setFromValue(from);
        ft.setToValue(to);
        FadeTransition ftLabel = new FadeTransition(Duration.millis(DURATION*2), this.label);
        ftLabel.setFromValue(from);
        ftLabel.setToValue(to);
        ParallelTransition pt = new ParallelTransition(ft,ftLabel);
        pt.play();
    }
    
    private Color getCurColor() {
        if (this.activatedProperty.get()) {
            return COLOR_SELECTED;
        } else {
            return COLOR_DISABLED;
        }
    }
    
    /**
     * Maps a given state to its color, so the change listener can use the old and new values it
     * receives rather than the current property value.
     */
    private static Color getColor(boolean selected) {
        if (selected) {
            return COLOR_SELECTED;
        } else {
            return COLOR_DISABLED;
        }
    }
    
    // == ACCESSORS ==
    
    public boolean isActive() {
        return this.activatedProperty.get();
    }

    /**
     * Changes the state without setting onChange; the change listener still animates the colors.
     */
    public void setActive(boolean active) {
        this.activatedProperty.set(active);
    }
    
    public BooleanProperty activatedProperty() {
		return activatedProperty;
	}
    
    // == MUTATORS ==

    public void setName(String name) {
		this.name = name;
	}
}
