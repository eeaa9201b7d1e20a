/*
 * Callbacks that mosaic editing, focus-map and pattern views use to hand results back to their
 * owning mosaic controller.
 */
package controller.configuration.mda;

import basicElement.mda.summary.xyDimension.MosaicElem;

public interface MosaicDimensionCtrlI extends AxisProvider {
    void confirmMosaicElemEdition(MosaicElem mosaicElem, boolean overwrite);

    void cancelMosaicElemEdition();

    void startFocusMapEdition(MosaicElem mosaicElem);

    void confirmFocusMap(MosaicElem mosaicElem);

    void cancelFocusMapEdition();

    void startPatternEdition(MosaicElem mosaicElem);
}
