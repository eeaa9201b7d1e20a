/*
 * Splits assembled mosaic images back into single tiles, and multi-channel images into single
 * channels, as a wrapping step. processSummary rebuilds the mosaic layout from the mosaic images
 * in the collection. Each mosaic element becomes a VirtualMosaicElem sized from the largest tile
 * grid seen for it, and the summary's channels are marked as used. processIndex expands one source
 * index into one index per tile position and channel. createImage then returns, for each expanded
 * index, a wrapper over the matching tile or channel source. processImage does nothing.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageWrapper;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.MosaicSummary;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.VirtualMosaicElem;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class SimpleMosaicUndoProcessor implements DataProcessor {
	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		MdaSummary newSummary = summary.clone();
		MosaicSummary mosaic = newSummary.getMosaic();
		if(mosaic.isUsed()) {
			// The per-mosaic arrays are indexed by each mosaic image's position index, which must
			// be below the number of mosaic elements.
			int mosaicNb = mosaic.getMosaicElems().size();
			int[] maxTileXPerMosaic = new int[mosaicNb];
			int[] maxTileYPerMosaic = new int[mosaicNb];
			MosaicImage[] refImagePerMosaic = new MosaicImage[mosaicNb];
			for(MdaImage image : srcImgCollection) {
				if(image instanceof MosaicImage) {
					int mosaicIdx = image.getImageIndex().get(IndexType.position);
					MosaicImage mosaicImg = (MosaicImage)image;
					// Grid size per mosaic is the maximum over all its images, e.g. across time
					// points.
					maxTileXPerMosaic[mosaicIdx] = Math.max(maxTileXPerMosaic[mosaicIdx], mosaicImg.getTileXNumber());
					maxTileYPerMosaic[mosaicIdx] = Math.max(maxTileYPerMosaic[mosaicIdx], mosaicImg.getTileYNumber());
					// The reference image is the one with the most tiles, and ties keep the first
					// seen; a 3x2 image (6 tiles) replaces a 2x2 one (4 tiles).
					if(refImagePerMosaic[mosaicIdx] == null || mosaicImg.getTileXNumber() * mosaicImg.getTileYNumber() > refImagePerMosaic[mosaicIdx].getTileXNumber() * refImagePerMosaic[mosaicIdx].getTileYNumber()) {
						refImagePerMosaic[mosaicIdx] = mosaicImg;
					}
				}
			}
			List<MosaicElem> newMosaicElems = new ArrayList<>();
			for(int mosaicIdx = 0 ; mosaicIdx < mosaicNb ; ++mosaicIdx) {
				// Tile coordinates are listed row by row: a 3x2 grid gives
				// (0,0),(1,0),(2,0),(0,1),(1,1),(2,1).
				PointInt[] tileCoord = new PointInt[maxTileXPerMosaic[mosaicIdx] * maxTileYPerMosaic[mosaicIdx]];
				int tileIdx = 0;
				for(int y = 0 ; y < maxTileYPerMosaic[mosaicIdx] ; ++y) {
					for(int x = 0 ; x < maxTileXPerMosaic[mosaicIdx] ; ++x) {
						tileCoord[tileIdx] = new PointInt(x,y);
						tileIdx++;
					}
				}
				MosaicImage refImage = refImagePerMosaic[mosaicIdx];
				int tileWidth = 0;
				int tileHeight = 0;
				int lastTileWidth = 0;
				int lastTileHeight = 0;
				// A mosaic with no image keeps zero tile sizes, which sends
				// SimpleMosaicProcessor.createImage to its non-virtual branch.
				if(refImage != null) {
					tileWidth = refImage.getTileWidth();
					tileHeight = refImage.getTileHeight();
					// The last tile is the width left after the preceding tiles' steps: width
					// 1800, tile 512, overlap 0.1 and 4 tiles give 1800 - (int)(3*512*0.9) = 1800
					// - 1382 = 418.
					lastTileWidth = refImage.getWidth() - (int)((refImage.getTileXNumber() - 1) * tileWidth * (1 - refImage.getOverlapX()));
					lastTileHeight = refImage.getHeight() - (int)((refImage.getTileYNumber() - 1) * tileHeight * (1 - refImage.getOverlapY()));
				}
				
				VirtualMosaicElem virtualMosaic = new VirtualMosaicElem(maxTileXPerMosaic[mosaicIdx], maxTileYPerMosaic[mosaicIdx], tileCoord, tileWidth, tileHeight, lastTileWidth, lastTileHeight);
				// Overlap settings come from the element at the same index in the original
				// summary.
				MosaicElem mosaicElem = summary.getMosaic().getMosaicElems().get(mosaicIdx);
				virtualMosaic.setOverlapBase(mosaicElem.getOverlapBase());
				virtualMosaic.setOverlapX(mosaicElem.getOverlapX());
				virtualMosaic.setOverlapY(mosaicElem.getOverlapY());
				newMosaicElems.add(virtualMosaic);
			}

			MosaicSummary mosaic2 = new MosaicSummary(mosaic.getName(), newMosaicElems, mosaic.getIndex(), true);
			// Mosaic mode is switched off so the summary describes separate tiles rather than
			// assembled images.
			mosaic2.setMosaicMode(false);
			newSummary.setMosaic(mosaic2);
		}
		// Channels are marked used in every case, because createImage splits multi-channel images
		// into one image per channel.
		newSummary.getChannels().setUsed(true);
		newSummary.refreshSortedList();
		return newSummary;
	}

	@Override
	public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
		if(curSummary.getMosaic().isUsed()) {
			MosaicElem mosaicElem = curSummary.getMosaic().getMosaicByPosition(newImageIndex.get(IndexType.position));
			PointInt tileIndexes = curSummary.getMosaic().getTileIndexes(newImageIndex.get(IndexType.position));
			// A multi-channel image is first reduced to the requested channel's source before the
			// tile is picked.
			if(imageAdded instanceof MultiChannelImage) {
				imageAdded = imageAdded.getSrc(newImageIndex.get(IndexType.channel));
			}
			// Null is returned unless the image is a mosaic and the element is virtual.
			if(imageAdded instanceof MosaicImage && mosaicElem instanceof VirtualMosaicElem) {
				MdaImage tile = ((MosaicImage)imageAdded).getTile(tileIndexes.getX(), tileIndexes.getY());
				// The wrapper holds a clone carrying the tile's storage index, but forwards tags,
				// data, completeness and validity to the tile itself.
				MdaImage copy = tile.clone();
				copy.setStorageIndex(tile.getStorageImageIndex());
				return new MdaImageWrapper(copy) {
					@Override
					public JSONObject getTags() {
						return tile.getTags();
					}
					@Override
					public ImageData getData() {
						return tile.getData();
					}
					@Override
					public ImageData getData(RoiData roi) {
						return tile.getData(roi);
					}
					@Override
					public boolean isDataCompleted() {
						return tile.isDataCompleted();
					}
					@Override
					public boolean isDataValid() {
						return tile.isDataValid();
					}
				};
			}else {
				return null;
			}
		}else{
			// A channel index past the number of source images means a mono-channel image, which
			// is returned unchanged.
			if(newImageIndex.get(IndexType.channel) < imageAdded.getSrcImagesSize()) {
				return imageAdded.getSrc(newImageIndex.get(IndexType.channel));
			}else {//mono channel
				return imageAdded;
			}
		}
	}

	@Override
	public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex index, MdaSummary curSummary) {
		MosaicSummary mosaicSummary = curSummary.getMosaic();
		int channelMin;
		int channelMax;
		// If the source already has channels, only that image's channel is kept; otherwise every
		// channel in the list is emitted, e.g. a 3-entry list gives channels 0, 1 and 2.
		if(srcSummary.getChannels().isUsed()) {
			channelMin = index.get(IndexType.channel);
			channelMax = index.get(IndexType.channel) + 1;
		}else {
			channelMin = 0;
			channelMax = srcSummary.getChannels().getChannelList().size();
		}
		if(mosaicSummary.isUsed()) {
			List<ImageIndex> indexes = new ArrayList<>();
			int mosaicIndex = index.get(IndexType.position);
			int positionIdxOffset = 0;
			// The first position of this mosaic is the sum of earlier mosaics' position counts:
			// with 4 and 6 positions, mosaic 2 starts at 10.
			for(int i = 0 ; i < mosaicIndex ; ++i) {
				positionIdxOffset += mosaicSummary.getMosaicElems().get(i).getPositionNb();
			}
			MosaicElem mosaic = mosaicSummary.getMosaicElems().get(mosaicIndex);
			// Indexes are ordered by position, then by channel within each position.
			for(int posIdx = 0 ; posIdx < mosaic.getPositionNb() ; ++posIdx) {
				for(int chanIdx = channelMin ; chanIdx < channelMax ; ++chanIdx) {
					ImageIndex newIndex = index.clone();
					newIndex.set(IndexType.position, positionIdxOffset + posIdx);
					newIndex.set(IndexType.channel, chanIdx);
					indexes.add(newIndex);
				}
			}
			return indexes;
		}else {
			//creating hyper index list
			List<ImageIndex> indexes = new ArrayList<>();
			for(int chanIdx = channelMin ; chanIdx < channelMax ; ++chanIdx) {
				ImageIndex newIndex = index.clone();
				newIndex.set(IndexType.channel, chanIdx);
				indexes.add(newIndex);
			}
			return indexes;
		}
	}

	@Override
	public boolean isWrapperProcess(MdaSummary srcSummary) {
		// Always reported as a wrapper process.
		return true;
	}
}
