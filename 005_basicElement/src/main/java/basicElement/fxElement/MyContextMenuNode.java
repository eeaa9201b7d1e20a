package basicElement.fxElement;

/**
 * This interface is used
 * to get the {@link MyContextMenu} from a JavaFX {@link Node}
 */
@FunctionalInterface
public interface MyContextMenuNode {

    /**
     * Returns the context menu attached to the implementing node.
     */
    public MyContextMenu<?> getContextMenu();
    
}
