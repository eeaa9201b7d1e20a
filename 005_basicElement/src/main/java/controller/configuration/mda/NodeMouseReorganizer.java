/*
 * Lets the user reorder the nodes of a list by dragging them with the mouse inside a pane. While a
 * node is dragged it is hidden, and a snapshot of it follows the pointer through GlobalBackground.
 * Entering another node moves the dragged node to that node's index in the list and runs the
 * order-changed listeners. draggedNode is shared by all handlers: it is set when a drag starts and
 * reset when the drag is done, and clear removes every handler and listener.
 */
package controller.configuration.mda;

import com.galrolia.utils.consumer.RunnableList;

import java.util.List;

import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Pane;

import view.GlobalBackground;

public class NodeMouseReorganizer<T extends VisualElement> {
	
	/**
	 * Null when no drag started on one of these nodes; every handler that checks it ignores other
	 * drags.
	 */
	T draggedNode = null;
	private boolean movable = true;
	private Pane root;
	private List<T> nodeList;
	private RunnableList orderChangedListeners;

	public NodeMouseReorganizer(Pane root, List<T> nodeList) {
		orderChangedListeners = new RunnableList();
		this.root = root;		
		this.nodeList = nodeList;
		
		// The root also accepts the drag, so the snapshot keeps following the pointer between
		// nodes.
		root.setOnDragOver(event -> {
			if(draggedNode!=null) {
				GlobalBackground.updateSnapPosition(event);
				// Accepter quel mode de transfert est supporte
				event.acceptTransferModes(TransferMode.ANY);
	
			}
			event.consume();
	
		});
	}

	public void addDragAndDrop(T node) {
		node.getView().setOnDragDetected(event -> {
			if(movable) {
				/* drag was detected, start a drag-and-drop gesture*/
	
				Dragboard db = node.getView().startDragAndDrop(TransferMode.MOVE);
				// Recorded before the view is hidden, so the later handlers can show it again.
				draggedNode = node;  
				
				draggedNode.getView().setCache(true);
				
				/* put a string on dragboard */
				ClipboardContent content = new ClipboardContent();
				content.putString(draggedNode.toString());
				db.setContent(content);
	
				WritableImage snapshot = node.getView().snapshot(null, null);
				GlobalBackground.startFollowing(snapshot, event.getSceneX() - event.getX() , event.getY());
				// Hidden so that only the floating snapshot is seen; drop or done makes it visible
				// again.
				draggedNode.getView().setVisible(false);
				
				event.consume();
	
			}
		});
	
		node.getView().setOnDragOver(event -> {
	
			if(draggedNode != null) {
				if (event.getDragboard().hasString()) {
					GlobalBackground.updateSnapPosition(event);
				}
	
				event.acceptTransferModes(TransferMode.MOVE);
				event.consume();
	
			}
	
		});
	
	
		node.getView().setOnDragEntered(event -> {
			if(draggedNode != null) {
				if(event.getGestureSource() != node) {
					// move the dragged node to the place of the entered node
					int i = nodeList.indexOf(node);

					// The index is taken before removal. Example: in [A,B,C], dragging A onto C
					// gives i = 2, removal leaves [B,C], and insertion gives [B,C,A].
					nodeList.remove(draggedNode);
					nodeList.add(i, draggedNode);

					orderChangedListeners.run();
				}
				event.acceptTransferModes(TransferMode.MOVE);
				// Shown briefly so the snapshot captures its current look, then hidden again.
				draggedNode.getView().setVisible(true);
				
				WritableImage snapshot = draggedNode.getView().snapshot(null, null);
				draggedNode.getView().setVisible(false);
				GlobalBackground.updateImage(snapshot);
	
				event.consume();
	
			}
	
		});
	
	
		node.getView().setOnDragExited(event -> {
			/* the drag-and-drop gesture exited the target */
	
			event.consume();
	
		});
	
		node.getView().setOnDragDropped(event -> {
	
			/* data dropped */
			boolean success = false;
	
			if(draggedNode != null) {
	
				success=true;
	
			}
	
			GlobalBackground.stopFollowing();
			draggedNode.getView().setVisible(true);           
			draggedNode.getView().setCache(false);
			/* let the source know whether the drop was completed */
			event.setDropCompleted(success);
	
			event.consume();
	
		});
	
		node.getView().setOnDragDone(event -> {
			/* the drag-and-drop gesture ended */
	
			GlobalBackground.stopFollowing();
	
			// Resetting draggedNode ends the drag for every handler.
			if(draggedNode != null) {
				draggedNode.getView().setVisible(true);
				draggedNode = null;
			}
	
			event.consume();
	
		});
	
	}

	public void addOrderChangedListener(Runnable r) {
		orderChangedListeners.add(r);
	}

	public void setMovable(boolean movable) {
		this.movable  = movable;
	}

	public void clear() {
		//clear all callbacks
		for(T node : nodeList) {
			node.getView().setOnDragDetected(null);
			node.getView().setOnDragOver(null);
			node.getView().setOnDragEntered(null);
			node.getView().setOnDragExited(null);
			node.getView().setOnDragDropped(null);
			node.getView().setOnDragDone(null);
		}
		root.setOnDragOver(null);
		orderChangedListeners.clear();
	}
}
