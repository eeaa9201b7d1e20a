/*
 * Names an image by its time index, setting the inherited index generator to the time axis, and
 * opens an editor view bound to this instance.
 */
package basicElement.displaySettings;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.MdaSummary;

import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.TimeIndexGeneratorView;

public class TimeIndexGenerator extends ImageIndexGenerator {
	
	private static final long serialVersionUID = 4373086647103983840L;

	public TimeIndexGenerator(int minDigitNb) {
		super(IndexType.time, minDigitNb);
	}

	public TimeIndexGenerator() {
		super(IndexType.time);
	}
	
    @Override
    public TimeIndexGeneratorView createView() {
        return new TimeIndexGeneratorView(this);
    }

	@Override
	public String toString() {
		return "Time Index";
	}
	
	/**
	 * Always reports one time point, whatever the tags or summary hold; the summary is not read,
	 * so it may be null here.
	 */
	@Override
	public int getTimeCount(JSONObject tags, MdaSummary summary) {
		return 1;
	}
}
