/*
 * Base for circular progress indicators: a protected arc whose length tracks a progress value that
 * setProgress clamps to 0 to 1. Each progress change restarts a 100 ms timeline that animates the
 * arc's length to -progress × 360, sweeping clockwise from the top. A stopped flag switches the
 * "stopped" CSS pseudo-class. Subclasses place the arc in their own layout and use the inner
 * radius passed to the constructor.
 */
package basicElement.fxElement;

import com.galrolia.utils.number.parser.clamp.NumberClamp;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Group;
import javafx.scene.shape.Arc;
import javafx.scene.shape.ArcType;
import javafx.util.Duration;

public abstract class CircularProgressBar extends Group {
	
	private final static PseudoClass STOPPED_PSEUDO_CLASS = PseudoClass.getPseudoClass("stopped");
	
	// IHM part
	protected final Arc arc;				// Progress bar
	
	// Public state
	private final DoubleProperty progress = new SimpleDoubleProperty();
	private final BooleanProperty stopped = new SimpleBooleanProperty(false);
	
	// private state
	private Timeline progressAnimation;
	
	protected static final double RADIUS = 83;
	protected static final double INNER_RADIUS = 70;
	
	public CircularProgressBar() {
		this(RADIUS, INNER_RADIUS);
	}

	public CircularProgressBar(double radius, double innerRadius) {
		this.getStyleClass().add("circularProgressBar");
		
		// Centered at (radius, radius) so the arc's bounding square starts at the origin; it
		// starts at 90 degrees, the top, with zero length.
		this.arc = new Arc(radius, radius, radius, radius, 90, 0);
        this.arc.setType(ArcType.ROUND);
        
        this.progress.addListener((ChangeListener<Number>) (obs, ov, nv) -> {
            this.arc.setStartAngle(90);
            
            // Stops any running animation so a fast run of updates does not leave two timelines
            // driving the same length.
            if (this.progressAnimation != null)
            	this.progressAnimation.stop();
            this.progressAnimation = new Timeline();
            // A negative length draws clockwise: progress 0.25 gives -90 degrees, a quarter ring
            // from the top to the right side.
            this.progressAnimation.getKeyFrames().addAll(
                    new KeyFrame(new Duration(100), 
                                new KeyValue(this.arc.lengthProperty(), -nv.doubleValue() * 360.0)));
            this.progressAnimation.playFromStart();
        });
        
        this.stopped.addListener(e -> pseudoClassStateChanged(STOPPED_PSEUDO_CLASS, this.stopped.get()));
	}
	
	// == MUTATORS ==
	
    public DoubleProperty progressProperty() {
        return this.progress;
    }

	public void setProgress(double d) {
		// Values outside 0 to 1 are clamped; setting progressProperty directly skips the clamp.
		this.progress.set(NumberClamp.clamp(d, 0, 1));
	}
	
	// == ACCESSORS ==
	
	public double getProgress() {
		return this.progress.get();
	}
	
	public void setStopped(boolean isStopped) {
		this.stopped.set(isStopped);
	}
	
	public BooleanProperty stoppedProperty() {
		return this.stopped;
	}
	
}
