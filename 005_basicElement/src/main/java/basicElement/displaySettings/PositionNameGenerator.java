/*
 * Names an image by the position name read from its tags. When reading the name throws
 * JSONException, it falls back to "pos" followed by the position index text.
 */
package basicElement.displaySettings;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.PositionNameGeneratorView;

public class PositionNameGenerator extends NameGeneratorElement{
	
	private static final long serialVersionUID = -4404722238801568634L;
	/**
	 * Static and shared by all instances, so it is not serialized and always uses the no-argument
	 * constructor's settings.
	 */
	private static PositionIndexGenerator indexGenerator = new PositionIndexGenerator();

	@Override
	public PositionNameGeneratorView createView() {
		return new PositionNameGeneratorView();
	}

	@Override
	public String generateName(ImageIndex imageIndex, JSONObject tags) {

		try {
			return MMTags.getPositionName(tags);	
			
		} catch (JSONException e) {
			return "pos"+indexGenerator.generateName(imageIndex, tags);
		}

	}

	@Override
	public String toString() {
		return "Position Name";
	}

	
}
