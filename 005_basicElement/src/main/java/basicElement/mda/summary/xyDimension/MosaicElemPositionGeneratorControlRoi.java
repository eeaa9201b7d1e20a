/*
 * Tiles regions drawn in pixel space on the mosaic's preview image. Control points are the ROI
 * vertices mapped to positions by mosaic.getPositionVertices. With no ROI, the whole preview image
 * is used; with neither an ROI nor a preview, the list stays empty and the base produces no tiles.
 * The same ROIs, mapped to the XY plane, become polygon position filters. splitPerRoi turns a
 * multi-ROI mosaic into one mosaic per ROI. Not being camera-based, the base adds no extra tile
 * and no half-field shift.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.RoiData;
import basicElement.roi.RoiDataPolygon;
import basicElement.roi.RoiDataRectangle;

import com.galrolia.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MosaicElemPositionGeneratorControlRoi extends MosaicElemPositionGeneratorControl
{
	private static final String ROI_PIXEL_FILTER = "RoiPixelFilter";
	/**
	 * ROIs are in preview-image pixel coordinates, as the full-image fallback below shows.
	 */
	private List<RoiData> roiPixelFilters = new ArrayList<>();
	
	public MosaicElemPositionGeneratorControlRoi(List<RoiData> roiPixelFilters)
	{
		this.roiPixelFilters = roiPixelFilters;
	}
	
	public MosaicElemPositionGeneratorControlRoi(JSONObject json)
	{
		this.roiPixelFilters = JsonConvertible.getList(json.optJSONArray(ROI_PIXEL_FILTER), RoiData::importRoi);
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		// A null list is skipped, so the key is then absent from the JSON.
		if (roiPixelFilters != null)
			json.put(ROI_PIXEL_FILTER, JsonConvertible.toJsonArray(roiPixelFilters, RoiData::toJson));
		return json;
	}
	
	@Override
	public MosaicDefMode getType()
	{
		return MosaicDefMode.PREVIEW;
	}
	
	@Override
	public List<RoiData> getRoiPositionFilters(RectangleMosaicElem2 mosaic)
	{
		List<RoiData> roiPositionFilters = new ArrayList<>();
		
		for (RoiData roi : roiPixelFilters)
		{
			// Works on a clone, so the stored ROI instance is never passed to getPositionVertices.
			RoiData roiCopy = roi.clone();
			// The mapper keeps only the XY point of each vertex, which gives polygon vertices in
			// the stage plane.
			roiPositionFilters.add(new RoiDataPolygon(mosaic.getPositionVertices(roiCopy, (pos) -> pos.getPointXY(mosaic.getAxis()))));
		}
			
		return roiPositionFilters;
	}
	
	public List<RoiData> getRoiPixelFilters()
	{
		return roiPixelFilters;
	}
	
	@Override
	protected List<PositionObj> getControlPoints(RectangleMosaicElem2 mosaic)
	{
		List<PositionObj> controlPoints = new ArrayList<>();
		MdaImage previewImage = mosaic.getPreviewImage();
		// The full-image rectangle spans from 0,0 to the preview width and height.
		if (roiPixelFilters.isEmpty() && previewImage != null)
		{
			RoiDataRectangle fullImageRoi = new RoiDataRectangle();
			fullImageRoi.set(0, 0, previewImage.getWidth(), previewImage.getHeight());
			// The identity mapper keeps the full PositionObj for each vertex, not just XY.
			controlPoints.addAll(mosaic.getPositionVertices(fullImageRoi, pos -> pos));
		}
		else
		{
			for (RoiData roi : this.getRoiPixelFilters())
				controlPoints.addAll(mosaic.getPositionVertices(roi, pos -> pos));
		}
		return controlPoints;
	}
	
	@Override
	protected boolean isCameraBased()
	{
		return false;
	}
	
	@Override
	protected List<RectangleMosaicElem2> splitPerRoi(RectangleMosaicElem2 mosaic)
	{
		// With no ROI, the mosaic is returned alone and unchanged.
		if (roiPixelFilters == null || roiPixelFilters.isEmpty())
			return List.of(mosaic);
		
		List<RectangleMosaicElem2> tilings = new ArrayList<>();
		Iterator<RoiData> roiPixelIte = roiPixelFilters.iterator();
		while(roiPixelIte.hasNext())
		{
			RoiData roiPixel = roiPixelIte.next();
			
			// one tiling per ROI, linked back to the source mosaic
			RectangleMosaicElem2 tiling = new RectangleMosaicElem2(mosaic);
			// Each split mosaic gets a generator holding only its own ROI, so its tiling covers
			// just that region; setPreviewTiling links it back to the source mosaic.
			tiling.setPositionGenerator(new MosaicElemPositionGeneratorControlRoi(List.of(roiPixel)));
			tiling.setPreviewTiling(mosaic);
			
			tilings.add(tiling);
		}
		return tilings;
	}
}
