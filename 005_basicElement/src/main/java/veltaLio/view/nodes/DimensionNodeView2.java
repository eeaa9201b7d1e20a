/*
 * Builds the box for a dimension loop node straight from its DimensionSummary: a header with the
 * node name and an icon chosen by the dimension's image index, then a text summary when a
 * dimension is present. getDimensionInformation picks that summary by the dimension's runtime
 * type. It formats time intervals, position counts, channel names or tiling counts, and falls back
 * to toString for any other type.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.TimeSummary;

import com.galrolia.utils.date.DateUtils;

import veltaLio.model.node.DimensionLoopNode2;
import veltaLio.view.VeltaLioCellParamView;

import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class DimensionNodeView2 extends VBox implements VeltaLioCellParamView{
	public static final Material CHANNEL_ICON = Material.WB_SUNNY; 
	public static final Material FOCUS_ICON = Material.CLEAR_ALL; 
	public static final Material POSITION_ICON = Material.GRID_ON; 
	public static final Material TIME_ICON = Material.ACCESS_TIME;
	public static final Material FRAP_ICON = Material.GPS_FIXED;


	public DimensionNodeView2(DimensionLoopNode2 node) {
		Text title = new Text(node.getName());
		title.getStyleClass().add("title");

		HBox dimensionTitlePane = new HBox(new FontIcon(getIcon(node.getDimension())), title);
		dimensionTitlePane.getStyleClass().add("dimensionTitlePane");

		getChildren().addAll(dimensionTitlePane);

		DimensionSummary dimension = node.getDimension();
		if(dimension != null) {
			Text nodeInfo = new Text(getDimensionInformation(dimension));
			nodeInfo.getStyleClass().add("nodeInfo");
			getChildren().add(nodeInfo);
		}



		getStyleClass().add("dimensionNode");

	}


	/**
	 * Maps each known image index to its icon constant; any other index yields null.
	 */
	private static Ikon getIcon(DimensionSummary dimension) {
		switch(dimension.getImageIndex()) {
		case channel:
			return CHANNEL_ICON;
		case focus:
			return FOCUS_ICON;
		case frap:
			return FRAP_ICON;
		case position:
			return POSITION_ICON;
		case time:
			return TIME_ICON;
		default:
			return null;
		}	
	}


	private static String getDimensionInformation(DimensionSummary dimension) {
		if(dimension instanceof TimeSummary) {
			// Burst mode forces the interval to 0, so the time components below are built from
			// zero.
			long interval = ((TimeSummary) dimension).isBurstMode() ? 0 : ((TimeSummary) dimension).getInterval();
			long[] values = new long[] {DateUtils.getHoursLong(interval), DateUtils.getMinutesLong(interval),
					DateUtils.getSecondsLong(interval), DateUtils.getMillisecondsLong(interval)};
			String[] formats = new String[] {"%02d", "%02d", "%02d", "%03d"};

			String[] units = new String[] {"h", "min", "s", "ms"};

			int min = 0;
			int max = values.length - 1;
			// min stops at the first non-zero component and max at the last. Leading and trailing
			// zero units are dropped, while zeros between them stay; e.g. components 0, 1, 0, 500
			// give 01min00s500ms.
			for(; min < values.length && values[min] == 0; min++);
			for(; max >= 0 && values[max] == 0; max--);
			// Both scans run off their ends only when all four components are zero, and that case
			// is shown as burst mode.
			if(max == -1 && min == values.length) {
				return "Burst Mode\nTime Points : " + dimension.getImageNumber();
			}
			StringBuilder builder = new StringBuilder("Intervals : ");
			for(int i = min; i <= max; i++) {
				builder.append(String.format(formats[i], values[i]));
				builder.append(units[i]);
			}
			builder.append("\nTime Points : " + dimension.getImageNumber());
			return builder.toString();
		}
		else if(dimension instanceof MultiPositionsSummary) {
			// Only counts above one take the plural, so 0 and 1 both read Position.
			if(dimension.getImageNumber() > 1) {
				return dimension.getImageNumber()+ " Positions";
			}
			return dimension.getImageNumber()+ " Position";
		}
		else if(dimension instanceof ChannelSummary) {
			StringBuilder builder = new StringBuilder();
			boolean isFirst = true;
			// Channel names are joined with a comma and space; an empty list gives an empty
			// string.
			for(ChannelObjSummary chan : ((ChannelSummary)dimension).getChannelList()) {
				if(!isFirst) {
					builder.append(", ");
				}
				builder.append(chan.getName());
				isFirst = false;
			}
			return builder.toString();
		}
		else if (dimension instanceof MosaicSummary) {
			// Counts every mosaic element, active or not.
			int mosaicNumber = ((MosaicSummary) dimension).getMosaicElems().size();
			if(mosaicNumber > 1) {
				return mosaicNumber + " Tilings";
			}
			return mosaicNumber + " Tiling";
		}
		// Any other summary type is shown through its own toString.
		return dimension.toString();
	}


	@Override
	public Node getNode() {
		return this;
	}

}
