/*
 * Supplies the view parameters for a tiling loop node: a single grid icon, the same as the
 * position node, and as info the number of active mosaic elements.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;

import veltaLio.model.node.DimensionLoopNode2;

import java.util.Collections;
import java.util.List;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.material.Material;

public class DimensionNodeViewParamTiling extends DimensionNodeViewParam<DimensionLoopNode2>{

	public DimensionNodeViewParamTiling(DimensionLoopNode2 node) {
		super(node);
	}

	@Override
	protected List<Ikon> getIcons() {
		return Collections.singletonList(Material.GRID_ON);
	}

	@Override
	protected String getInfo() {
		DimensionSummary dimension = node.getDimension();
		// A summary that is not a MosaicSummary leaves the count at 0. For example, three elements
		// with two active give 2 Tilings, and one active gives 1 Tiling.
		int mosaicNumber = 0;
		if(dimension instanceof MosaicSummary) {
			for(MosaicElem mosaic : ((MosaicSummary)dimension).getMosaicElems()) {
				if(mosaic.isActive()) {
					mosaicNumber++;
				}
			}
		}
		if(mosaicNumber > 1) {
			return mosaicNumber + " Tilings";
		}
		return mosaicNumber + " Tiling";
	}

}
