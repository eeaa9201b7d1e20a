/*
 * Contract for editors that load a ROI's data together with the view width and height that bound
 * its fields.
 */
package view.configuration.camera;

import basicElement.roi.RoiDataCommon;

import com.galrolia.utils.fx.widgets.INodeContainer;

import view.roiPane.roi.Roi;

public interface RoiEditorView<T extends RoiDataCommon> extends INodeContainer {
	void update(Roi<T> roiView, int maxX, int maxY);
}
