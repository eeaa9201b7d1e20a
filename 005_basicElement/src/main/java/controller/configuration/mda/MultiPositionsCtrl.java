/*
 * Manages a table of stage positions and turns a confirmed tiling preview into positions or mosaic
 * tiles. getSummary stamps each point with the current axes and adds the view's move strategy.
 * startPreview opens the preview with the last confirmed tiling, or with a new empty one.
 * confirmPreview keeps the confirmed tiling for the next preview, splits it per region, imports
 * the result in the chosen mode and then returns to the table view.
 */
package controller.configuration.mda;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.MultiPositionsSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem2;

import java.util.ArrayList;
import java.util.List;

import view.configuration.mda.MosaicElemView;
import view.configuration.mda.MultiPositionsView;
import view.configuration.mda.StagePoint;

public class MultiPositionsCtrl extends AbstractMultiPositionsCtrl  {



	/**
	 * Last tiling passed to confirmPreview, which startPreview reuses so the preview reopens where
	 * it was left.
	 */
	private RectangleMosaicElem2 previewTiling;

	public MultiPositionsCtrl(MultiPositionsView view, ChannelDimensionCtrl channels, List<MdaPaneCtrl<?>> allPaneCtrl, MdaGlobalCtrl mdaGlobalCtrl, boolean orderable) {
		super(view, channels, allPaneCtrl, mdaGlobalCtrl, orderable);
	}

	@Override
	public MultiPositionsSummary getSummary(boolean isUsed, boolean saveProject) {
		List<PositionObj> positions = new ArrayList<>();
		for (StagePoint p : getPoints()) {
			PositionObj pos = p.getData();
			// The point's PositionObj is given the current axes before it goes into the summary.
			pos.setAxis(getAxis());
			positions.add(pos);
		}
		MultiPositionsSummary multiPositionsSummary = new MultiPositionsSummary(getName(), getOrder(), positions, isUsed);
		multiPositionsSummary.setMoveStrategy(getView().getXyMoveStrategy());
		return multiPositionsSummary;
	}

	@Override
	public MultiPositionsView getView() {
		return (MultiPositionsView) super.getView();
	}

	@Override
	public void setAxis(AxisEditorParams axis) {
		super.setAxis(axis);
		getView().getPreview().setAxis(axis);;
	}

	@Override
	public void refreshPreview() {
		// Does nothing when the path view has no controller.
		if (getView().getPathView().getCtrl() != null)
			getView().getPathView().getCtrl().refreshPreview();
	}

	public void startPreview() {
		getView().switchToPreview();
		if (previewTiling != null) {
			getView().getPreview().setMosaicElem(previewTiling);
		}
		else {
			getView().getPreview().setMosaicElem(new RectangleMosaicElem2());
		}
	}

	public void confirmPreview(MosaicElem mosaicElem, boolean overwrite) {
		// Any other kind of MosaicElem is ignored.
		if (mosaicElem instanceof RectangleMosaicElem2 rectMosaic) {
			previewTiling = rectMosaic;

			List<RectangleMosaicElem2> subTilings = rectMosaic.splitPerRoi();
			
			boolean monoPositionTilings = true;
			for (RectangleMosaicElem2 subTiling : subTilings) {
				// Stays true only when no region tiling has more than one position; then the user
				// is not asked, and every position is imported.
				monoPositionTilings &= subTiling.getPositionList().size() <= 1;
			}

			MultiPositionsView.PreviewImportParameter importMode;

			if (!monoPositionTilings)
				importMode = getView().getPreviewImportMode();
			else
				importMode = new MultiPositionsView.PreviewImportParameter(MultiPositionsView.PreviewImportMode.ALL_POSITIONS);

			// With a null import mode nothing is imported and the view stays in preview.
			if (importMode != null) {

				List<PositionObj> positions = new ArrayList<>();

				switch (importMode.getImportMode()) {

				case ALL_POSITIONS:
					for (RectangleMosaicElem2 subTiling : subTilings) {
						positions.addAll(subTiling.getPositionList());
					}
					break;
				case CENTER_POSITION:
					// One position per region, at the centre of its tiling, built on the current
					// axes.
					for (RectangleMosaicElem2 subTiling : subTilings) {
						PositionObj pos = DeviceUtils.createPositionObj(this.getAxis());
						pos.put(this.getXAxis(), subTiling.getCenterX());
						pos.put(this.getYAxis(), subTiling.getCenterY());

						positions.add(pos);
					}
					break;

				case TILING:
					// Tiles go to the mosaic dimension instead, so positions stays empty and only
					// the overwrite below changes this table.
					showMosaicDimension();
					if (overwrite)
						mdaGlobalCtrl.mosaicCtrl.removeAll();
					for (RectangleMosaicElem2 subTiling : subTilings) {
						importMode.apply(subTiling);
						MosaicElemView newTiling = mdaGlobalCtrl.mosaicCtrl.createNewElem();
						newTiling.setData(subTiling);
						mdaGlobalCtrl.mosaicCtrl.addData(newTiling);
					}

				}

				// With overwrite, the existing positions are removed before the new ones are
				// added.
				if (overwrite)
					removeAll();
				addData(positions.stream().map(p-> getStagePoint(p)).toList());

				getView().switchToTableView();
			}



		}
	}


}
