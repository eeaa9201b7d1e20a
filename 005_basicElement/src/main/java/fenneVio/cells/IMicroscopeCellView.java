/*
 * Callbacks for changes to a microscope cell, all doing nothing by default, so implementers
 * override only those they need.
 */
package fenneVio.cells;

public interface IMicroscopeCellView {

    default void onNameChanged() {
    }

    default void onPositionChanged() {
    }

    default void onDeviceStateChanged() {

    }

    default void onSourceEdgeChanged() {
    }

    default void onDestinationEdgeChanged() {
    }

    default void onDeviceChanged() {
    }

    default void onBehaviourChanged() {
    }

}
