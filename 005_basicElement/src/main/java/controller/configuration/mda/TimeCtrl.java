/*
 * Builds the time dimension's summary from the inherited name, order, interval and real image
 * count, plus the state of the burst-mode checkbox.
 */
package controller.configuration.mda;

import basicElement.mda.summary.TimeSummary;

import java.util.List;

import view.configuration.mda.TimeView;

public class TimeCtrl extends AbstractTimeCtrl<TimeSummary> {

	public TimeCtrl(TimeView time, List<MdaPaneCtrl< ? >> allPaneCtrl, boolean orderable) {
		super(TimeSummary.class, time, allPaneCtrl, orderable);
	}

	@Override
	public TimeSummary getSummary(boolean isUsed, boolean saveProject) {
		return new TimeSummary(getName(), getRealImageNumber(), getOrder(), getInterval(), isUsed, time.burstMode.isSelected());
	}

	
}
