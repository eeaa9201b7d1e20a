/*
 * Index element bound to the channel index type, with an optional minimum digit count passed on to
 * the base class. Its channel count of 1 makes NameGenerator's channel count 1 whenever this
 * element is in the list.
 */
package basicElement.displaySettings;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.MdaSummary;

import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.ChannelIndexGeneratorView;

public class ChannelIndexGenerator extends ImageIndexGenerator {
	private static final long serialVersionUID = 8491315307814172803L;

	public ChannelIndexGenerator(int minDigitNb) {
		super(IndexType.channel, minDigitNb);
	}

	public ChannelIndexGenerator() {
		super(IndexType.channel);
	}

	@Override
	public ChannelIndexGeneratorView createView() {
		return new ChannelIndexGeneratorView(this);
	}

	@Override
	public String toString() {
		return "Channel Index";
	}

	@Override
	public int getChannelCount(JSONObject tags, MdaSummary summary) {
		// NameGenerator keeps the minimum over its elements, so this caps its channel count at 1.
		return 1;
	}
}
