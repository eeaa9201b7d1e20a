/*
 * Contract for a duration editor that is also a scene node, with separate hour, minute, second and
 * millisecond properties plus a total duration in milliseconds.
 */
package basicElement.fxElement;

import com.galrolia.utils.fx.widgets.INodeContainer;

import javafx.beans.property.LongProperty;
import javafx.beans.property.Property;

public interface DurationField extends INodeContainer {
	public Property<? extends Number> hoursProperty();
	public Property<? extends Number> minutesProperty();
	public Property<? extends Number> secondsProperty();
	public Property<? extends Number> millisecondesProperty();	
	public LongProperty totalDurationProperty();
	
    public void setTotalDuration(long totalMs);
    
    public long getTotalDuration();
}
