/*
 * Supplies the view parameters for an autofocus modifier node: a single search icon and no info
 * text, so the node view shows only its header row.
 */
package veltaLio.view.nodes;

import veltaLio.model.node.AcquisitionModifierNode;

import java.util.Collections;
import java.util.List;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.material.Material;

public class DimensionNodeViewParamAutofocus extends DimensionNodeViewParam<AcquisitionModifierNode>{

	public DimensionNodeViewParamAutofocus(AcquisitionModifierNode node) {
		super(node);
	}

	@Override
	protected List<Ikon> getIcons() {
		return Collections.singletonList(Material.SEARCH);
	}

	@Override
	protected String getInfo() {
		return null;
	}

}
