/*
 * Supplies the shading correction base class with one fixed background image, given at
 * construction and returned for every image processed.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.MdaImage;

public class ShadingCorrectionProcessor extends AbstractShadingCorrectionProcessor {

	private MdaImage background;

	public ShadingCorrectionProcessor(MdaImage background) {
		this.background = background;
	}


	@Override
	protected MdaImage getBackgroundImage(MdaImage imageToProcess) {
		return background;
	}

	
}
