/*
 * Adapts a navigation controller to the volume data contract. Each method reads from the
 * controller's current array at call time and keeps no copy, so results follow whatever array the
 * controller holds then.
 */
package test.clearvolume;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.FocusSummary;

import controller.postAcquisition.DatashaperNavigationCtrl;

public class ClearVolumeDataProviderDatashaper implements ClearVolumeDataProvider {
	private final DatashaperNavigationCtrl ctrl;
	
	public ClearVolumeDataProviderDatashaper(DatashaperNavigationCtrl ctrl) {
		this.ctrl = ctrl;
	}
	
	@Override
	public int getChannelsNumber() {
		// Counts channels from the summary, a separate source from the filtered channel indexes
		// below.
		return ctrl.getCurArray().getSummary().getChannels().getImageNumber();
	}

	@Override
	public Iterable<Integer> getChannelsIndexes() {
		return ctrl.getCurArray().getFilterMap().get(IndexType.channel);
	}

	@Override
	public Iterable<Integer> getFocusIndexes() {
		return ctrl.getCurArray().getFilterMap().get(IndexType.focus);
	}

	@Override
	public MdaImage getImage(ImageIndex index) {
		return ctrl.getCurArray().getImages().get(index);
	}

	@Override
	public double getPixelZSize() {
		final FocusSummary focusSummary = ctrl.getCurArray().getSummary().getFocus();
		// With focus unused or only one plane there is no z step to report, so 1 is returned; five
		// planes instead return the summary's step.
		if (!focusSummary.isUsed() || focusSummary.getImageNumber() <=1) {
			return 1;
		}
		return focusSummary.getStepNm();
	}
	
	
}
