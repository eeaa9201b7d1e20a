/*
 * Index element bound to the focus index type, with an optional minimum character count passed on
 * to the base class.
 */
package basicElement.displaySettings;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.MdaSummary;

import org.json.JSONObject;

import view.displaySettings.nameGeneratorElem.FocusIndexGeneratorView;

public class FocusIndexGenerator extends ImageIndexGenerator {
	private static final long serialVersionUID = 4712193234975052786L;

	public FocusIndexGenerator(int minCharNb) {
		super(IndexType.focus, minCharNb);
	}

	public FocusIndexGenerator() {
		super(IndexType.focus);
	}

	@Override
	public FocusIndexGeneratorView createView() {
		return new FocusIndexGeneratorView(this);
	}

	@Override
	public String toString() {
		return "Focus Index";
	}

	@Override
	public int getFocusCount(JSONObject tags, MdaSummary summary) {
		// NameGenerator keeps the minimum over its elements, so this caps its focus count at 1.
		return 1;
	}
}
