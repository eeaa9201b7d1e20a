/*
 * Links the tag table to the acquisition results controller: ROI change events from the base class
 * add or remove table rows, clearing resets both, and add-to-sequence requests are passed on when
 * the list holds at least one tag.
 */
package controller.postAcquisition;

import controller.configuration.camera.RoiCameraPosition;
import controller.configuration.mda.MdaGlobalCtrl;

import java.util.Collection;
import java.util.List;

/**
 * The TagListCtrl is the controller associated to the TagListView
 *
 */
public class TagListCtrl extends ImageDisplayerBaseCtrl {		
	/** The Table view displaying the table */
	private TagListView view;		
	/** The controller of the entire interface */
	private AcquisitionResultsCtrl acqCtrl;
		
	
	/**
	 * TagListCtrl constructor.
	 */
	public TagListCtrl(AcquisitionResultsCtrl acqCtrl, TagListView view) {
		super(acqCtrl);
		this.acqCtrl = acqCtrl;
		this.view = view;
		// Linking the view back here is what lets its add-to-sequence button reach addToSequence.
		view.setCtrl(this);
	}
	
	
	@Override
	public void clear() {
		super.clear();
		view.clear();
	}
	

	@Override
	protected void roiChanged(Collection<RoiCameraPosition> added,
			Collection<RoiCameraPosition> changed,
			Collection<RoiCameraPosition> removed,
			Collection<RoiCameraPosition> all) {
		super.roiChanged(added,changed,removed, all);
		// Guards a call arriving before view is assigned; changed ROIs are not passed on, so
		// existing rows stay as they are.
		if(view != null)
			view.update(added,removed);
	}

	// ------------------- Other methods -------------------
	
	public void addToSequence(MdaGlobalCtrl mdaGlobalCtrl, List<RoiCameraPosition> res, boolean addAsMosaic, boolean mosaicSnakeMode, double overlap) {
		if(res == null || res.isEmpty())
			return;
		
		acqCtrl.addToSequence(mdaGlobalCtrl,res,addAsMosaic,mosaicSnakeMode,overlap);
	}

}
