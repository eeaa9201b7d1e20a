/*
 * Drives the photomanipulation pane of the acquisition setup. It rebuilds FrapChannel rows from a
 * FrapSummary, reports rows that lack a preset channel or any ROI, and packs the rows back into a
 * FrapSummary. The view's channel list is the shared state: addFrapChannel appends to it, reset
 * clears it, and getFrapChannels and getErrorMessage read it in list order.
 */
package controller.configuration.mda;

import basicElement.mda.summary.FrapChannelSummary;
import basicElement.mda.summary.FrapSummary;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.List;

import view.configuration.mda.FrapChannel;
import view.configuration.mda.FrapDimensionView;

public class FrapDimensionCtrl extends MdaPaneCtrl<FrapSummary> {

	/**
	 * Package-private so MdaDimensionConfiguration can use it as the default photomanipulation
	 * name; it is resolved once, when the class is initialised.
	 */
	static final String DEFAULT_NAME = I18N.get(562);

	public FrapDimensionCtrl(FrapDimensionView view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable) {
		super(FrapSummary.class, view, allPaneCtrl, orderable);
		// Starts at one image because the base class marks an active pane as OK only while this
		// count is above zero.
		imageNbProperty().set(1);
		view.setCtrl(this);
	}

	@Override
	protected void updateImpl(FrapSummary summary) {
		getView().setSequencialLoop(summary.isIndividualLoop());

		// Rows are appended to whatever the view already holds; nothing here clears the list, so
		// an existing pane keeps its old rows.
		for (FrapChannelSummary chanSummary : summary.getChannels()) {
			addFrapChannel(chanSummary);
		}
	}

	@Override
	public void checkDimension() {

	}

	@Override
	public String getErrorMessage() {
		int index = 0;
		String res = null;
		// Adds one line per failure, with a zero-based index, so a second row with no channel and
		// no ROI adds two lines for "FRAP channel 1". Returns null, not an empty string, when
		// every row passes or there are no rows.
		for (FrapChannel chan : getView().getFrapChannel()) {
			if (chan.getPresetChannelCb().getValue() == null) {
				res = (res == null ? "" : res) + "FRAP channel " + index + " : no channel selected\n";

			}
			if (chan.getRois().isEmpty()) {
				res = (res == null ? "" : res) + "FRAP channel " + index + " : no ROI selected\n";
			}
			index++;
		}

		return res;

	}

	@Override
	public void reset() {
		getView().getFrapChannel().clear();
	}

	@Override
	public String getDefaultName() {
		return DEFAULT_NAME;
	}

	public List<FrapChannelSummary> getFrapChannels() {
		List<FrapChannelSummary> res = new ArrayList<FrapChannelSummary>();
		for (FrapChannel chan : getView().getFrapChannel()) {
			res.add(chan.getFrapChanSummary());
		}
		return res;
	}

	@Override
	public FrapDimensionView getView() {
		return (FrapDimensionView) super.getView();
	}

	@Override
	public FrapSummary getSummary(boolean isUsed, boolean saveProject) {
		FrapDimensionView view = getView();
		return new FrapSummary(getName(), getOrder(), isUsed, getFrapChannels(), view.isSequencialLoop());
	}

	public void addFrapChannel(FrapChannelSummary chanSummary) {
		// The new row is wired to its own FrapChannelCtrl that displays through this pane; a null
		// summary leaves the row as built.
		FrapChannel frapChannel = new FrapChannel(getView().getFrapChannel());
		FrapChannelCtrl frapChanCtrl = new FrapChannelCtrl(frapChannel);
		frapChanCtrl.setImageDisplayer(this);
		if (chanSummary != null) {
			frapChannel.update(chanSummary);
		}
		getView().addFrapChannel(frapChannel);
	}

}
