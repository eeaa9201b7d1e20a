/*
 * Turns per-position tile images into one assembled image per mosaic when the source summary's
 * mosaic is in use, and passes images through unchanged otherwise. processSummary clones the
 * summary and switches it to mosaic mode. processIndex rewrites each image's position index to the
 * mosaic index given by the source summary. createImage builds an empty MosaicAlignedImage sized
 * from the mosaic layout and seeds its tags from the tile that triggered it. processImage then
 * copies each incoming tile into its grid slot and fills in stage-position metadata the mosaic
 * does not have yet.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.io.MMTags;
import basicElement.io.TmpDataOnlySaverLoader;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageWrapper;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedImage;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.VirtualMosaicElem;
import basicElement.roi.PointInt;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleMosaicProcessor implements DataProcessor {
	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		// The caller's summary is never modified; the clone has its new image params cleared and
		// gets mosaic mode only when the mosaic is in use.
		MdaSummary newSummary = summary.clone();
		newSummary.setNewImageParams(null);
		if(newSummary.getMosaic().isUsed()) {
			newSummary.getMosaic().setMosaicMode(true);
		}
		return newSummary;
	}

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		int bitDepth = imageAdded.getBitDepth();
		// In mosaic mode the position index of the added tile selects the mosaic element whose
		// grid and overlap define the assembled image.
		if(srcSummary.getMosaic().isUsed()) {//mosaic mode
			MosaicAlignedImage mosaicImage = null;
			ImageIndex imageIndex = imageAdded.getImageIndex();
			int positionIndex = imageIndex.get(IndexType.position);
			MosaicElem mosaicElem = srcSummary.getMosaic().getMosaicByPosition(positionIndex);
			// The virtual-tile layout is used only when both stored tile sizes are positive; a
			// VirtualMosaicElem with a zero tile width or height takes the else branch and is
			// sized from the added image instead.
			if(mosaicElem instanceof VirtualMosaicElem && ((VirtualMosaicElem)mosaicElem).getTileWidth() > 0 && ((VirtualMosaicElem)mosaicElem).getTileHeight() > 0) {
				VirtualMosaicElem virtualMosaic = (VirtualMosaicElem) mosaicElem;
				// Stored tile sizes are used here, plus a separate last-tile width and height, so
				// the last column and row can differ from the others.
				mosaicImage = MosaicAlignedImage.withLastTileSize(
						imageAdded.getPixelSize(),
						bitDepth,
						mosaicElem.getXTileNb(),
						mosaicElem.getYTileNb(),
						virtualMosaic.getTileWidth(),
						virtualMosaic.getTileHeight(),
						virtualMosaic.getLastTileWidth(),
						virtualMosaic.getLastTileHeight(),
						mosaicElem.getOverlapX(),
						mosaicElem.getOverlapY(),
						null
				);
			}else {
				// Every tile is assumed to have the size of the image that triggered creation.
				mosaicImage = new MosaicAlignedImage(
						imageAdded.getPixelSize(),
						bitDepth,
						mosaicElem.getXTileNb(),
						mosaicElem.getYTileNb(),
						imageAdded.getWidth(),
						imageAdded.getHeight(),
						mosaicElem.getOverlapX(),
						mosaicElem.getOverlapY(),
						null
				);
			}
			mosaicImage.setPyramidLoaderSaver(new TmpDataOnlySaverLoader());
			mosaicImage.setTileNb(mosaicElem.getPositionNb());
			mosaicImage.setNum(imageAdded.getNum());
			mosaicImage.setSequenceNumOffset(imageAdded.getSequenceNumOffset());
			// Tile count and expected tile count are both the element's position count.
			mosaicImage.setExpectedTile(mosaicElem.getPositionNb());
			//metadata
			try {
				int mosaicIndex;
				JSONObject tags = imageAdded.getTags();
				JSONObject newTags;
				if(tags == null) {
					newTags = new JSONObject();
				}else {
					// The tile's tags are rebuilt from their string form so edits to newTags do
					// not reach the tile's own JSONObject.
					newTags = new JSONObject(tags.toString());
				}
					//ajout specific metadata (added before images)
					mosaicIndex = srcSummary.getMosaic().getMosaicIndexByPosition(positionIndex);
					// The position index written into the mosaic tags is the mosaic index, which
					// matches the index processIndex assigns to the output image.
					MMTags.setPositionIndex(newTags, mosaicIndex);
					MMTags.setPositionName(newTags, mosaicElem.getPositionName());
					MMTags.setWidth(newTags, mosaicImage.getWidth());
					MMTags.setHeight(newTags, mosaicImage.getHeight());
					MMTags.setTileWidth(newTags, mosaicImage.getTileWidth());
					MMTags.setTileHeight(newTags, mosaicImage.getTileHeight());
					PointInt tileIndex = srcSummary.getMosaic().getTileIndexes(positionIndex);
					// Passing true makes the first tile's stage values and pixel origin overwrite
					// whatever the copied tags hold.
					processMetadataPosition(mosaicImage, newTags, tags, tileIndex, true);
				mosaicImage.setTags(newTags);	
				
			} catch (JSONException e) {
				// On a JSON error the trace is printed and the mosaic is still returned, without
				// setTags having been called.
				e.printStackTrace();
			}
			return mosaicImage;
		}else {//not mosaic mode
			return new MdaImageWrapper(imageAdded);
		}
	}

	/**
	 * For each of the X and Y axes named in the mosaic tags, copies the tile's stage value into
	 * the mosaic tags when forced or when the mosaic has none yet, and only if the tile has one;
	 * NaN marks a missing value. It also sets the pixel origin of that tile.
	 */
	private static void processMetadataPosition(MosaicAlignedImage mosaicImage,JSONObject mosaicTags, JSONObject tileTags, PointInt tileIndex, boolean forceMetadataWrite) {
		AxisEditorParams axis = MMTags.getAxis(mosaicTags);
		try {
			double curMosaicXPos = MMTags.getDeviceDoubleValue(mosaicTags, axis.getxAxis(), Double.NaN);
			double curMosaicYPos = MMTags.getDeviceDoubleValue(mosaicTags, axis.getyAxis(), Double.NaN);
			double imageXPos = MMTags.getDeviceDoubleValue(tileTags, axis.getxAxis(), Double.NaN);
			double imageYPos = MMTags.getDeviceDoubleValue(tileTags, axis.getyAxis(), Double.NaN);
			if((forceMetadataWrite || Double.isNaN(curMosaicXPos)) && !Double.isNaN(imageXPos)) {
				MMTags.setDeviceValue(mosaicTags, axis.getxAxis(), imageXPos);
				// Pixel origin is tile index times tile width times the non-overlapping fraction,
				// e.g. tile x=2, width 512, overlap 0.1 gives 2*512*0.9 = 921.6.
				double pixelX = (tileIndex.getX() * mosaicImage.getTileWidth()) * (1 - mosaicImage.getOverlapX());
				MMTags.setPixelOriginX(mosaicTags, pixelX);
			}
			if((forceMetadataWrite || Double.isNaN(curMosaicYPos)) && !Double.isNaN(imageYPos)) {
				MMTags.setDeviceValue(mosaicTags, axis.getyAxis(), imageYPos);
				double pixelY = (tileIndex.getY() * mosaicImage.getTileHeight()) * (1 - mosaicImage.getOverlapY());
				MMTags.setPixelOriginY(mosaicTags, pixelY);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
		// Outside mosaic mode nothing is updated.
		if(srcSummary.getMosaic().isUsed()) {//mosaic mode
			for(MdaImage imageToUpdate : imagesToUpdate) {
				// Every image to update must be a MosaicAlignedImage; any other type throws and
				// stops the loop.
				if(imageToUpdate instanceof MosaicAlignedImage) {
					MosaicAlignedImage mosaicImage = (MosaicAlignedImage) imageToUpdate;
					ImageIndex imageIndex = imageAdded.getImageIndex();
					int positionIndex = imageIndex.get(IndexType.position);
					PointInt tileIndex = srcSummary.getMosaic().getTileIndexes(positionIndex);
					//metadata
					JSONObject mosaicTags = mosaicImage.getTags();
					// Not forced, so a mosaic axis value already set (normally by the first tile
					// in createImage) is kept and only missing axes are filled.
					processMetadataPosition(mosaicImage, mosaicTags, imageAdded.getTags(), tileIndex, false);
					mosaicImage.setTags(mosaicTags);
					//image
					try {
						// Failures while placing the tile are printed and the loop goes on with
						// the next image.
						mosaicImage.setTile(imageAdded, tileIndex.getX(), tileIndex.getY());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					throw new InvalidParameterException();
				}
			}
		}
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex index, MdaSummary curSummary) {
		if(srcSummary.getMosaic().isUsed()) {
			// All position indexes that map to the same mosaic index end up as one output index,
			// so their tiles are routed into one mosaic image.
			ImageIndex newIndex = index.clone();
			int positionIndex = index.get(IndexType.position);
			int mosaicIndex = srcSummary.getMosaic().getMosaicIndexByPosition(positionIndex);
			newIndex.set(IndexType.position, mosaicIndex);
			if(mosaicIndex == -1) {
				mosaicIndex = srcSummary.getMosaic().getMosaicIndexByPosition(positionIndex);//debug
			}
			return Collections.singletonList(newIndex);
		}else {
			return Collections.singletonList(index);
		}
	}
	
	@Override
	public boolean isImageLockNeeded() {
		// No image lock is requested for this processor.
		return false;
	}
}
