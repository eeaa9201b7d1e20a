package veltaLio.view.nodes;

import veltaLio.model.node.AcqNode;

import java.util.List;

import org.kordamp.ikonli.Ikon;

/**
 * Supplies the name, icons and info text that DimensionNodeView shows for a node of type T.
 */
public abstract class DimensionNodeViewParam<T extends AcqNode> {
	protected final T node;

	public DimensionNodeViewParam(T node) {
		this.node = node;
	}


	public String getName() {
		return node.getName();
	}

	/**
	 * Get the icons to set on top of the node
	 */
	protected abstract List<Ikon> getIcons();

	/**
	 * Get the text to set as node info
	 */
	protected abstract String getInfo();

}
