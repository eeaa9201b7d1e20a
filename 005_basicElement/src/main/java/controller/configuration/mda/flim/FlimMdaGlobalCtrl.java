/*
 * Adds a FLIM dimension to the global acquisition controller. It builds a FlimCtrl on top of the
 * base dimensions, wraps the base summary together with the FLIM summary, and multiplies the total
 * image count by the FLIM image count. When restoring, the FLIM pane is updated from a FLIM
 * summary if one is given, or from a default one otherwise.
 */
package controller.configuration.mda.flim;

import basicElement.mda.summary.FlimSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.flim.MdaFlimSummary;

import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;

import controller.configuration.mda.MdaGlobalCtrl;
import controller.configuration.mda.MultiMdaCtrl;

import javafx.scene.control.ScrollPane;

import view.configuration.mda.MdaGlobal;
import view.configuration.mda.flim.Flim;

public class FlimMdaGlobalCtrl extends MdaGlobalCtrl{
	
	public FlimCtrl flimCtrl;

	public FlimMdaGlobalCtrl(MdaGlobal view, ScrollPane mdaContainer, MultiMdaCtrl multiMdaCtrl, ExternalParameterViewContainer parameterContainer) {
		super(view, mdaContainer, multiMdaCtrl, parameterContainer);
		
		// Runs after the base constructor has finished.
		openFirstDimension();
		refreshTotalImageNumber();
	}
	
	@Override
	protected void createAllDimensions() {
		super.createAllDimensions();
		
		createFlimDimension();
	}

	private void createFlimDimension() {
		Flim flim = new Flim();
		flimCtrl = new FlimCtrl(flim, allPaneCtrl, getChannelsCtrl());
		flimCtrl.setImageDisplayer(this);
		addDimension(flim, flimCtrl, false, true);
		}

	@Override
	public MdaFlimSummary getSummary(boolean saveProject) {
		return new MdaFlimSummary(super.getSummary(saveProject), flimCtrl.getSummary(isDimensionUsed(flimCtrl), saveProject));
	}
	
	@Override
	protected void updateAllDimensions(MdaSummary summary) {
		super.updateAllDimensions(summary);
		
		if(summary instanceof MdaFlimSummary)
			updateDimension(flimCtrl, ((MdaFlimSummary)summary).flim);
		else {
			FlimSummary flim = new FlimSummary();
			flim.setUsed(true);
			updateDimension(flimCtrl, flim);
		}
	}
	
	@Override
	protected int computeImageNumber() {
		int imageNb = super.computeImageNumber();
		
		// FLIM contributes its stack size plus one, or 1 while flimCtrl is still null.
		int flimImageNumber = flimCtrl != null ? flimCtrl.getImageNb()+1 : 1;
		
		// Base 3 with stack 5 gives 3 × 6 = 18. Base 0 gives 6. An inactive FLIM pane leaves the
		// base count unchanged.
		return flimCtrl != null && flimCtrl.isActived() ? (imageNb == 0?flimImageNumber : imageNb*flimImageNumber): imageNb;
	}
	
	@Override
	protected void setDimensionVisibilities() {
		// FLIM is forced active and not ignored before the base applies its visibility rules.
		flimCtrl.setActivated(true);
		flimCtrl.setIgnored(false);
		super.setDimensionVisibilities();
	}
	
	@Override
	public void clear() {
		flimCtrl.clear();
		super.clear();
	}
	
	public FlimCtrl getFlimCtrl() {
		return flimCtrl;
	}

}
