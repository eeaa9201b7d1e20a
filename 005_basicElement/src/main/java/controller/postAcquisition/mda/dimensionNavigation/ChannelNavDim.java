/*
 * Shows the summary's channels in a check-list and provides a channel filter that was given the
 * combo's checked-indices list. Each check or uncheck notifies the registered listeners.
 */
package controller.postAcquisition.mda.dimensionNavigation;

import basicElement.mda.imageFilter.ImageFilter;
import basicElement.mda.imageFilter.SpecificChannelFilter;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

import javafx.collections.ListChangeListener;

import org.controlsfx.control.CheckComboBox;

public class ChannelNavDim extends CustomDimensionNavigation {
	
	SpecificChannelFilter specificChannelFilter = new SpecificChannelFilter();
	
	public ChannelNavDim(MdaSummary summary) {
		CheckComboBox<ChannelObjSummary> cb = new CheckComboBox<>();
		cb.getItems().addAll(summary.getChannels().getChannelList());
		specificChannelFilter.setList(cb.getCheckModel().getCheckedIndices());
		
		// This listener only runs the listeners and does not update the filter, because the filter
		// was given this same checked-indices list above.
		cb.getCheckModel().getCheckedIndices().addListener(new ListChangeListener<Integer>() {
			@Override
			public void onChanged(Change<? extends Integer> c) {
				runListeners();
			}
		});
		getChildren().add(cb);
	}

	@Override
	public ImageFilter getImageFilter() {
		return specificChannelFilter;
	}

}
