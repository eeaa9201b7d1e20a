package basicElement.roi;

import java.util.function.BiConsumer;

import javafx.scene.input.MouseEvent;

/**
 * A functional interface to easily perform common action on a event and the RoiData associated
 * So the event mouse from the event and RoiData are passed as arguments. 
 *
 */
@FunctionalInterface
public interface RoiMouseEvent extends BiConsumer<MouseEvent, RoiData>{}
