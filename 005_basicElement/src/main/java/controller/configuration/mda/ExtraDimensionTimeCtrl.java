/*
 * Time dimension controller whose summary holds the name, real image count, order, interval, used
 * flag and burst-mode flag.
 */
package controller.configuration.mda;

import basicElement.mda.summary.ExtraDimensionTimeSummary;

import java.util.List;

import view.configuration.mda.TimeView;

/**
 * This class is used for Time.
 */
public class ExtraDimensionTimeCtrl extends AbstractTimeCtrl<ExtraDimensionTimeSummary> {

    public ExtraDimensionTimeCtrl(String name, TimeView timeView, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
        super(ExtraDimensionTimeSummary.class, timeView, allPaneCtrl, orderable);
        setName(name);
    }

    @Override
    public ExtraDimensionTimeSummary getSummary(boolean isUsed, boolean saveProject) {
        // The burst-mode flag is read directly from the time view's checkbox when the summary is
        // built.
        return new ExtraDimensionTimeSummary(getName(), getRealImageNumber(), getOrder(), getInterval(), isUsed, time.burstMode.isSelected());
    }

    @Override
    public String getDefaultName() {
        return "Time";
    }
}
