/*
 * Supplies the view parameters for a time loop node: a single clock icon and, as info, the
 * interval between time points plus their number, read from the node's TimeSummary.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.TimeSummary;

import com.galrolia.devicecontrol.control.unit.TimeUnit;
import com.galrolia.utils.date.DateUtils;

import veltaLio.model.node.DimensionLoopNode2;

import java.util.Collections;
import java.util.List;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.material.Material;

public class DimensionNodeViewParamTime extends DimensionNodeViewParam<DimensionLoopNode2>{

	public DimensionNodeViewParamTime(DimensionLoopNode2 node) {
		super(node);
	}

	@Override
	protected List<Ikon> getIcons() {
		return Collections.singletonList(Material.ACCESS_TIME);
	}

	@Override
	protected String getInfo() {
		DimensionSummary dimension = node.getDimension();
		String info = null;
		if(dimension instanceof TimeSummary) {
			TimeSummary timeDimension = (TimeSummary) dimension;
			// The stored interval goes through TimeUnit.MS.toCurrentUnit and is truncated to long
			// before being split into hours, minutes, seconds and milliseconds. Burst mode skips
			// this and uses 0.
			long interval = timeDimension.isBurstMode() ? 0 : (long) TimeUnit.MS.toCurrentUnit(timeDimension.getInterval());
			long[] values = new long[] {DateUtils.getHoursLong(interval), DateUtils.getMinutesLong(interval),
					DateUtils.getSecondsLong(interval), DateUtils.getMillisecondsLong(interval)};
			String[] formats = new String[] {"%02d", "%02d", "%02d", "%03d"};

			String[] units = new String[] {"h", "min", "s", "ms"};

			int min = 0;
			int max = values.length - 1;
			// The scans trim zero units at both ends only, so components 2, 0, 0, 0 give Intervals
			// : 02h. An all-zero interval falls through to the Burst Mode text.
			for(; min < values.length && values[min] == 0; min++);
			for(; max >= 0 && values[max] == 0; max--);
			if(max == -1 && min == values.length) {
				info = "Burst Mode\nTime Points : " + dimension.getImageNumber();
			}
			else {
				StringBuilder builder = new StringBuilder("Intervals : ");
				for(int i = min; i <= max; i++) {
					builder.append(String.format(formats[i], values[i]));
					builder.append(units[i]);
				}
				builder.append("\nTime Points : " + dimension.getImageNumber());
				info = builder.toString();
			}
		}
		return info;
	}

}
