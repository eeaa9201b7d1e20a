/*
 * Lists what a mosaic element editor must offer: its display node, axis and controller setup,
 * focus map creator, loading and reading the element, preview refresh and clearing.
 */
package view.configuration.mda;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.focusMap.FocusMapCreatorView;
import basicElement.mda.summary.xyDimension.MosaicElem;

import controller.configuration.mda.MosaicDimensionCtrlI;

import javafx.scene.Node;

public interface MosaicElemEditView {

    Node getNode();

    void setAxis(AxisEditorParams axis);

    FocusMapCreatorView getFocusMapCreator();

    void setCtrl(MosaicDimensionCtrlI ctrl);

    void setMosaicElem(MosaicElem mosaic);

    void updateMosaicPreview();

    void clear();

    MosaicElem getMosaicElem();
}
