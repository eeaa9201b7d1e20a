/*
 * Names an image by its position index. It sets the inherited index generator to the position
 * axis, optionally with a minimum digit count, and opens an editor view bound to this instance.
 */
package basicElement.displaySettings;

import basicElement.mda.postAcquisition.IndexType;

import view.displaySettings.nameGeneratorElem.PositionIndexGeneratorView;

public class PositionIndexGenerator extends ImageIndexGenerator {

	private static final long serialVersionUID = -8904724723114414787L;

	public PositionIndexGenerator(int minDigitNb) {
		super(IndexType.position, minDigitNb);
	}

	public PositionIndexGenerator() {
		super(IndexType.position);
	}

	@Override
	public PositionIndexGeneratorView createView() {
		return new PositionIndexGeneratorView(this);
	}

	@Override
	public String toString() {
		return "Position Index";
	}
}
