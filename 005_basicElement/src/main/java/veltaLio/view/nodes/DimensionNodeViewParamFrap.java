/*
 * Supplies the view parameters for a Frap node: one alert icon from the Ionicons set and no info
 * text.
 */
package veltaLio.view.nodes;

import veltaLio.model.node.FrapNode;

import java.util.List;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.ionicons.Ionicons;

public class DimensionNodeViewParamFrap extends DimensionNodeViewParam<FrapNode>{

	public DimensionNodeViewParamFrap(FrapNode data) {
		super(data);
	}

	@Override
	protected List<Ikon> getIcons() {
		return List.of(Ionicons.ION_ALERT);
	}

	@Override
	protected String getInfo() {
		return null;
	}

}
