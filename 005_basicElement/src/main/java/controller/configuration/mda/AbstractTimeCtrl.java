/*
 * The image number is bound to the point count. Loading a summary sets the interval and point
 * count with the project-modified flag suppressed.
 */
package controller.configuration.mda;

import basicElement.mda.summary.AbstractTimeSummary;
import basicElement.project.CurrentProject;

import com.galrolia.devicecontrol.control.unit.TimeUnit;
import com.galrolia.utils.fx.i18n.I18N;

import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.StringProperty;

import view.configuration.mda.TimeView;

public abstract class AbstractTimeCtrl<T extends AbstractTimeSummary>
		extends
		MdaPaneCtrl<T> {
	static final String DEFAULT_NAME = I18N.get(823);

	TimeView time;

	/**
	 * True only while updateImpl loads a summary, so that those edits do not mark the project
	 * modified.
	 */
	private boolean initialization = false;

	/**
	 * Ordered from most to least recently edited; with the initial order, TOTAL is the first field
	 * to be recomputed.
	 */
	private LinkedList<TimeField> priority = new LinkedList<>();

	/**
	 * Re-entry guard: writing the recomputed field fires its own listener, which must not start
	 * another recomputation.
	 */
	private boolean changing = false;

	public AbstractTimeCtrl(Class<T> clazz,
			TimeView time,
			List<MdaPaneCtrl<?>> allPaneCtrl,
			boolean orderable) {
		super(clazz, time, allPaneCtrl, orderable);
		this.time = time;
		priority.add(TimeField.INTERVAL);
		priority.add(TimeField.NUMBER);
		priority.add(TimeField.TOTAL);
		imageNbProperty().bind(time.nbPoints.valueProperty());
		addListener(time.nbPoints.valueProperty(),
				(obs, ov,
						nv) -> updateFields(TimeField.NUMBER));
		addListener(time.interval.totalDurationProperty(),
				(obs, ov,
						nv) -> updateFields(TimeField.INTERVAL));
		addListener(time.totalTime.totalDurationProperty(),
				(obs, ov,
						nv) -> updateFields(TimeField.TOTAL));
	}

	/**
	 * Recomputes the least recently edited field from the two others.
	 */
	private void updateFields(TimeField field) {
		if (!initialization) {
			CurrentProject.setModified(true);
		}
		if (!changing) {
			changing = true;
			// The edited field moves to the front. From [INTERVAL, NUMBER, TOTAL], editing NUMBER
			// gives [NUMBER, INTERVAL, TOTAL], so TOTAL = interval × number, e.g. 500 × 10 = 5000.
			priority.remove(field);
			priority.addFirst(field);
			TimeField last = priority.getLast();
			int number = time.nbPoints.getValue();
			long totalDuration = time.totalTime.getTotalDuration();
			long interval = time.interval.getTotalDuration();
			switch (last) {
				case INTERVAL:
					// Integer division, and zero when there are no points: a total of 1000 over 3
					// points gives an interval of 333.
					time.interval.setTotalDuration(number == 0 ? 0
							: totalDuration / number);
					break;
				case TOTAL:
					time.totalTime.setTotalDuration(interval * number);
					break;
				case NUMBER:
					time.nbPoints.setValue(
							(int) (interval == 0 ? 0 : (totalDuration / interval)));
					break;
			}
			changing = false;
		}
	}

	public int getPointNumber() {
		return time.nbPoints.valueProperty().get();
	}

	public long getInterval() {
		return (long) TimeUnit.MS
				.toMicroSeconds(time.interval.totalDurationProperty().get());
	}

	@Override
	public String getDefaultName() {
		return DEFAULT_NAME;
	}

	@Override
	protected void updateImpl(T summary) {
		initialization = true;
		// Setting the interval and then the count each trigger updateFields; both times TOTAL is
		// last, so the total duration is derived from them.
		time.interval.setTotalDuration(
				(long) TimeUnit.MS.toCurrentUnit(summary.getInterval()));
		time.nbPoints.setValue(summary.getImageNumber());
		initialization = false;
		time.burstMode.setSelected(summary.isBurstMode());
	}

	@Override
	public void checkDimension() {
		// nothing to do here
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void reset() {
		// Each assignment fires its listener, so the total duration is recomputed as well.
		time.interval.setTotalDuration(0);
		time.nbPoints.setValue(0);
	}

	@Override
	protected void updateInfoPaneString(StringProperty infoPane) {
	}

	enum TimeField {
		INTERVAL, TOTAL, NUMBER;
	}

}
