/*
 * Stitches a tiled mosaic in two phases: pairwise relative offsets between neighbouring tiles of a
 * reference mosaic become one global position per tile, then the tiles of a source mosaic are
 * resampled into a new tiled image at those positions, with overlapping pixels blended.
 * computeGlobalOffset obtains every seam's relative offset, builds one TileIndexAndGlobalOffset
 * per tile with its accepted neighbour relations, and lets a correlation-weighted least squares
 * solver place the tiles while dropping outlier seams. mergeImages shifts those offsets so the
 * smallest is zero, sizes the output from their bounding box, and fills each output tile as a task
 * on the executor, waiting on a latch before it finishes. The offset objects are shared between
 * both phases and mutated by mergeImages, so offsets must be computed before merging.
 */
package basicElement.stitching;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.io.TmpDataOnlySaverLoader;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.MultiImageAlignedData;
import basicElement.mda.postAcquisition.imageData.NoData;
import basicElement.mda.postAcquisition.mosaic.ImageAndOffset;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedImage;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedMultiChannelImage;
import basicElement.mda.postAcquisition.mosaic.MosaicImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;
import basicElement.roi.PointInt;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.DoubleConsumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static entry points and helper types; all state between the offset phase and the merge
 * phase travels in the TileIndexAndGlobalOffset collection passed from one to the other.
 */
public class StitchingTask {
	/**
	 * Residual (after the weighted least squares alignment) above which a seam is
	 * considered to be a likely false match and gets dropped.
	 */
	private static final double OUTLIER_RESIDUAL_PX = 4;
	
	/**
	 * Offsets are measured on refMosaic but pixels are taken from srcMosaic and written into
	 * targetMosaic, so both mosaics must share the same tile layout. Progress is split in halves:
	 * the offset phase maps p to p/2 and the merge maps p to 0.5 + p/2, so a merge at 50% reports
	 * 0.75. A null onProgress is tolerated because both wrappers check it.
	 */
	public static void stitchMosaic(MosaicImage refMosaic, MosaicImage srcMosaic, MosaicImage targetMosaic, double correlationThreshold, StitchingErrorProcess invalidTileProcess, Executor executor, DoubleConsumer onProgress) {
		Logger.log(ELogLevel.LOG_INFO, "Computing offsets...");
		long t1 = System.currentTimeMillis();
		Collection<TileIndexAndGlobalOffset> imagesOffets = StitchingTask.computeGlobalOffset(refMosaic, correlationThreshold, invalidTileProcess, executor, (progress) -> {if (onProgress != null) onProgress.accept(progress/2);});
		
		long t2 = System.currentTimeMillis();
		Logger.log(ELogLevel.LOG_INFO, "Creating image...");
		mergeImages(srcMosaic, targetMosaic, imagesOffets, executor, (progress) -> {if (onProgress != null) onProgress.accept(0.5+progress/2);});
		long t3 = System.currentTimeMillis();
		
		Logger.log(ELogLevel.LOG_INFO, "Stitching : \n" + "\tstitching : " + (t2 - t1) + "\n" + "\tmerge : "+ (t3 - t2));
	}
	
	/**
	 * Builds an empty target with the same image index; the multi-channel branch keeps the channel
	 * size and colour ratios, the other starts at 1x1 and only gets its real size from
	 * initWidthHeight in mergeImages. Tags are copied by a JSON round trip through toString, so
	 * the new image does not share the source tags object; a parse failure is printed and the
	 * default tags are kept.
	 */
	public static MosaicImage createImage(MosaicImage mosaicToStitch) {
		MosaicImage mosaic;
		// create new image
		if (mosaicToStitch instanceof MosaicAlignedMultiChannelImage) {
			mosaic = new MosaicAlignedMultiChannelImage(mosaicToStitch.getChannelSize(), mosaicToStitch.getImageIndex(), ((MosaicAlignedMultiChannelImage)mosaicToStitch).getColorRatios());
		}
		else {
			mosaic = new MosaicAlignedImage(1, 1, mosaicToStitch.getPixelSize(), mosaicToStitch.getBitDepth(), mosaicToStitch.getImageIndex());
		}
		// Copy the metadata from the source
		try {
			mosaic.setTags(new JSONObject(mosaicToStitch.getTags().toString()));
		} catch (JSONException e) { e.printStackTrace(); }
		
		return mosaic;
	}
	
	public static void mergeImages(MosaicImage mosaicToMerge, MosaicImage targetMosaic, Collection<TileIndexAndGlobalOffset> imagesOffets, Executor executor, DoubleConsumer onProgress) {
		// Reached when no tile survived offset computation, for instance when HIDE removed every
		// tile; the target then gets a single NoData tile of its current size, one per source
		// channel for multi-channel images.
		if (imagesOffets.isEmpty()) {
			ImageData data = mosaicToMerge.getData();
			// no offsets : create an empty single tile image
			if (targetMosaic instanceof MosaicAlignedImage) {
				((MosaicAlignedImage) targetMosaic).init(targetMosaic.getWidth(), targetMosaic.getHeight(), 1, 1, 0, 0);
				((MosaicAlignedImage) targetMosaic).setPyramidLevel(0);
				((MosaicAlignedImage) targetMosaic).setTileNb(1);
				((MosaicAlignedImage) targetMosaic).setExpectedTile(1);
				targetMosaic.setTile(new MdaImageImpl(new NoData(targetMosaic.getWidth(), targetMosaic.getHeight(), targetMosaic.getBitDepth(), data.getPixelSize(), data.getPixelSizeOnDisk())), 0, 0);
			} else if (targetMosaic instanceof MosaicAlignedMultiChannelImage && mosaicToMerge instanceof MultiChannelImage) {
				MdaImage[] srcImages = new MdaImage[mosaicToMerge.getSrcImagesSize()];
				for (int i=0;i<mosaicToMerge.getSrcImagesSize();i++) {
					srcImages[i] = new MosaicAlignedImage(targetMosaic.getWidth(), targetMosaic.getHeight(), 1, 8, null);
					try {
						((MosaicAlignedImage)srcImages[i]).setTags(new JSONObject(mosaicToMerge.getSrc(i).getTags().toString()));
					} catch (JSONException e) { e.printStackTrace(); }
					((MosaicAlignedImage)srcImages[i]).setPyramidLevel(0);
					((MosaicAlignedImage)srcImages[i]).setTileNb(1);
					((MosaicAlignedImage)srcImages[i]).setExpectedTile(1);
					((MosaicAlignedImage)(srcImages[i])).setTile(new MdaImageImpl(new NoData(targetMosaic.getWidth(), targetMosaic.getHeight(), targetMosaic.getBitDepth(), data.getPixelSize(), data.getPixelSizeOnDisk())), 0, 0);
				}
				((MosaicAlignedMultiChannelImage)targetMosaic).setSrcImage(srcImages);
			}
		} else {
			// Compute final data
			int xMin = Integer.MAX_VALUE;
			// Bounding box of every placed tile. Example: 512 px tiles at x offsets -3 and 500
			// give xMin -3 and xMax 1012, so the stitched width is 1015.
			int yMin = Integer.MAX_VALUE;
			int xMax = Integer.MIN_VALUE;
			int yMax = Integer.MIN_VALUE;
			for (TileIndexAndGlobalOffset image : imagesOffets) {
				xMin = Math.min(xMin, image.getOffsetX());
				xMax = Math.max(xMax, image.getOffsetX()+image.getWidth(mosaicToMerge));
				yMin = Math.min(yMin, image.getOffsetY());
				yMax = Math.max(yMax, image.getOffsetY()+image.getHeight(mosaicToMerge));
			}

			// correct for negative offsets
			for (TileIndexAndGlobalOffset image : imagesOffets) {
				// Mutates the shared PointInt of each tile, so the smallest offset becomes 0 and
				// every later pixel lookup uses non-negative coordinates; DataAndOffset instances
				// built afterwards see the shifted values because they hold the same PointInt.
				image.offset.x -= xMin;
				image.offset.y -= yMin;
			}
			
			int stichedImageWidth = xMax - xMin;
			int stitchedImageHeight = yMax - yMin;


			// create data
			TmpDataOnlySaverLoader loaderSaver = new TmpDataOnlySaverLoader();
			// One data buffer and one mosaic per channel; in the single-channel case the target
			// itself is reused, which requires it to be a MosaicAlignedImage. Every channel shares
			// one TmpDataOnlySaverLoader.
			int chanNumber = 1;
			if(mosaicToMerge instanceof MultiChannelImage) {
				chanNumber = mosaicToMerge.getSrcImagesSize();
			}
			MosaicAlignedImage[] stitchedMosaics = new MosaicAlignedImage[chanNumber];
			MultiImageAlignedData[] stitchedDatas = new MultiImageAlignedData[chanNumber];
			for (int i=0;i<chanNumber;i++) {
				stitchedDatas[i] = new MultiImageAlignedData(stichedImageWidth, stitchedImageHeight, mosaicToMerge.getPixelSize(), mosaicToMerge.getBitDepth());
				stitchedDatas[i].setChannelNumber(mosaicToMerge.getChannelSize());
				
				ScaleAndLut lut;
				if(mosaicToMerge instanceof MultiChannelImage) {
					stitchedMosaics[i] = new MosaicAlignedImage(stichedImageWidth, stitchedImageHeight, mosaicToMerge.getPixelSize(), mosaicToMerge.getBitDepth(), null);
					lut = mosaicToMerge.getSrc(i).getLut();
				}
				else {
					stitchedMosaics[i] = (MosaicAlignedImage) targetMosaic;
					stitchedMosaics[i].initWidthHeight(stichedImageWidth, stitchedImageHeight);
					lut = mosaicToMerge.getLut();
				}
				stitchedMosaics[i].setLut(lut);
				stitchedMosaics[i].setPyramidLoaderSaver(loaderSaver);
			}
			
			
			// merge them tile by tile
			int xTileNb = stitchedMosaics[0].getTileXNumber();
			int yTileNb = stitchedMosaics[0].getTileYNumber();
			// One count per channel and tile task; each task counts down after its catch block, so
			// a failing tile still releases the wait below.
			CountDownLatch countDown = new CountDownLatch(xTileNb * yTileNb * chanNumber);
			AtomicInteger count = new AtomicInteger();
			int totalOpe = xTileNb * yTileNb * chanNumber;
			// Progress is only dispatched every couple of tiles
			int countIncr = Math.max(1, totalOpe / 100);
			for (int i=0;i<chanNumber;i++) {
				int curI = i;
				for (int yTileNum = 0; yTileNum < yTileNb; yTileNum++) {
					for (int xTileNum = 0; xTileNum < xTileNb; xTileNum++) {
						int curTileX = xTileNum;
						int curTileY = yTileNum;
						// Tile bounds in stitched pixels, clamped to the image: with width 1015
						// and 512 px tiles, the second column covers x 512 to 1014.
						int tileXMin = xTileNum * stitchedMosaics[curI].getTileWidth();
						int tileYMin = yTileNum * stitchedMosaics[curI].getTileHeight();
						int tileXMax = Math.min((xTileNum + 1)*stitchedMosaics[curI].getTileWidth(), stitchedMosaics[curI].getWidth());
						int tileYMax = Math.min((yTileNum + 1)*stitchedMosaics[curI].getTileHeight(), stitchedMosaics[curI].getHeight());
						
						Runnable mergeLineRunnable = () -> {
							try {
								// Pre-selects the source tiles touching this output tile so the
								// per-pixel search below only scans a few candidates.
								List<DataAndOffset> imagesOnTile = getImagesPerPixel(imagesOffets, mosaicToMerge, curI, tileXMin, tileYMin, tileXMax, tileYMax);
								if(!imagesOnTile.isEmpty()) {
									for (int y = tileYMin ; y < tileYMax; y++) {
										for (int x = tileXMin ; x < tileXMax ; x++) {
											setMergedPixelImage(imagesOnTile, stitchedDatas[curI], x, y);
										}
									}
								}
								
								// Only tiles the data buffer holds are tagged and saved. Tags
								// start as a copy of the target tags and then get this tile's own
								// width, height, bit depth and pixel type.
								MdaImage mdaImage = stitchedDatas[curI].getData()[curTileX][curTileY];
								if(mdaImage != null) {
									// Prepare the tile, set its tags, save its metadata and data
									JSONObject newTags = new JSONObject(targetMosaic.getTags().toString());
									MMTags.setWidth(newTags, mdaImage.getWidth());
									MMTags.setHeight(newTags, mdaImage.getHeight());
									MMTags.setBitDepth(newTags, mdaImage.getBitDepth());
									MMTags.setPixelType(newTags, mdaImage.getPixelSize(), mdaImage.getBitDepth());
									mdaImage.setTags(newTags);
									// The tile is registered in the mosaic before its loader is
									// set and it is saved.
									stitchedMosaics[curI].setTile(mdaImage, curTileX, curTileY);
									mdaImage.setImageLoaderSaver(loaderSaver);
									mdaImage.save();
								}
							} catch(Exception ex) {
								ex.printStackTrace();
							}
							int curCount = count.incrementAndGet();
							if (onProgress != null && curCount % countIncr == 0) {
								onProgress.accept((double) curCount / totalOpe);
							}
							countDown.countDown();
						};
						// Without an executor every task runs inline on the caller, so the latch
						// is already at zero when await is reached.
						if (executor != null) {
							executor.execute(mergeLineRunnable);
						} else {
							mergeLineRunnable.run();
						}
					}
				}
			}
			
			// Wait for all the tiles to be treated
			try {
				countDown.await();
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (MosaicAlignedImage stitchedMosaic : stitchedMosaics) {
				// Declares the mosaic complete with however many tiles were actually set,
				// including when some tasks failed.
				stitchedMosaic.setExpectedTile(stitchedMosaic.getReceivedTileNum());
			}
			// A multi-channel target receives the per-channel mosaics built above.
			if(targetMosaic instanceof MultiChannelImage) {
				((MultiChannelImage)targetMosaic).setSrcImage(stitchedMosaics);
			}
		}

		// Runs for both branches so the stored width and height tags always match the final target
		// size.
		try {
			MMTags.setWidth(targetMosaic.getTags(), targetMosaic.getWidth());
			MMTags.setHeight(targetMosaic.getTags(), targetMosaic.getHeight());
		} catch(JSONException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Writes one stitched pixel for every channel of data. One covering tile is copied directly;
	 * two tiles sharing an X or a Y offset are blended by a linear ramp across their overlap; any
	 * other case with several tiles uses a weighted average by distance to each tile's nearest
	 * edge. A pixel covered by no tile is left unwritten.
	 */
	private static void setMergedPixelImage(Collection<DataAndOffset> allImages, ImageData data, int curX, int curY) {
		List<DataAndOffset> images = getImagesPerPixel(allImages, curX, curY);
		for (int chanNum = 0 ; chanNum < data.getChannelNumber() ; chanNum++) {
			if(images.size() == 1) { //no stitching needed use only one image
				DataAndOffset image = images.get(0);
				int intValue = image.data.getChannelIntValue(chanNum, curX - image.offset.getX(), curY - image.offset.getY());
				data.setChannelIntValue(chanNum, curX, curY, intValue);
			} else if(images.size() == 2 && 
					(images.get(0).offset.getX() == images.get(1).offset.getX() 
					|| images.get(0).offset.getY() == images.get(1).offset.getY())) { 
					// we stitch only if we have two tiles and they have an X or Y offset between them (we have no use of diagonal reasoning)
				DataAndOffset image1 = images.get(0);
				DataAndOffset image2 = images.get(1);
				
				int offsetX1 = image1.offset.getX();
				int offsetX2 = image2.offset.getX();
				int offsetY1 = image1.offset.getY();
				int offsetY2 = image2.offset.getY();
				int width  = image1.data.getFullWidth();
				int height = image1.data.getFullHeight();
				
				// Compute the square of intersection between the two images
				// If on X, width between the two images is 0 we get the line (curX, curX), (offsetYMin, offsetYMax)
				// If on Y, height between the two images is 0 we get the line (offsetXMin, offsetXMax), (curY, curY)
				double intersectionXMin = offsetX1 == offsetX2 ? curX : Math.max(offsetX1, offsetX2);
				double intersectionYMin = offsetY1 == offsetY2 ? curY : Math.max(offsetY1, offsetY2);
				double intersectionXMax = offsetX1 == offsetX2 ? curX : Math.min(offsetX1, offsetX2) + width;
				double intersectionYMax = offsetY1 == offsetY2 ? curY : Math.min(offsetY1, offsetY2) + height;
				
				// Starting point of the intersection, on the edge of image 2
				// If offsetX1 < offsetX2, the point is the intersection left, otherwise the intersection right
				double intersectionToImg1X = offsetX2 - offsetX1 > 0 ? intersectionXMin : intersectionXMax;
				double intersectionToImg1Y = offsetY2 - offsetY1 > 0 ? intersectionYMin : intersectionYMax;
				
				// Compute the ratio of the linear distance of curPoint on the intersection
				// So ratio from intersectionXMin to intersectionXMax (or intersectionYMin/YMax if it is on Y)
				double r = dist(curX, curY, intersectionToImg1X, intersectionToImg1Y) / dist(intersectionXMin, intersectionYMin, intersectionXMax, intersectionYMax);
					
				int value = (int) (
					 (1-r) * image1.data.getChannelIntValue(chanNum, curX - offsetX1, curY - offsetY1)
					+  r   * image2.data.getChannelIntValue(chanNum, curX - offsetX2, curY - offsetY2));
				data.setChannelIntValue(chanNum, curX, curY, value);
			} else if(images.size() > 1) { 
				// stitch with linear distance ratio to the square delimited by the image offset
				double value = 0;
				double ratios = 0;
				int cpt = 0;
				double[] allRatios = new double[images.size()];
				double[] allValues = new double[images.size()];
				for (DataAndOffset image : images) {
					// Example: pixel (10,300) in a 512x512 tile at (0,0) gives xDist min(10, 502)
					// = 10 and yDist min(300, 212) = 212, so weight 10; pixels near a border
					// contribute little.
					double ratio = distToSquare(curX, curY, image.offset.getX(), image.offset.getY(), image.data.getFullWidth(), image.data.getFullHeight());
					float pix = image.data.getChannelIntValue(chanNum, curX - image.offset.getX(), curY - image.offset.getY());
					value += ratio*pix;
					ratios += ratio;
					allValues[cpt] = pix;
					allRatios[cpt] = ratio;
					cpt++;
				}
				if(ratios == 0) {
					data.setChannelIntValue(chanNum, curX, curY, 0);
				} else {
					data.setChannelIntValue(chanNum, curX, curY, (int) (value/ratios));
				}
			}
		}
	}
	
	/**
	 * Coarse per-tile filter: keeps each tile whose rectangle touches the range, with an inclusive
	 * test on x and a strict one on y; exact per-pixel coverage is checked later by the other
	 * overload.
	 */
	private static List<DataAndOffset> getImagesPerPixel(Collection<TileIndexAndGlobalOffset> allImages, MosaicImage mosaic, int subIndex, int xMin, int yMin, int xMax, int yMax) {
		List<DataAndOffset> res = new ArrayList<>();
		for (TileIndexAndGlobalOffset tileAndOffset : allImages) {
			// tileAndOffset.getX <= xMax : the tile begins before the bounding x
			// tileAndOffset.getX + tileAndOffset.getWidth >= xMin : the tile ends after the beginning x
			boolean xValid = tileAndOffset.offset.x <= xMax && tileAndOffset.offset.x + tileAndOffset.getWidth(mosaic) >= xMin;
			boolean yValid = tileAndOffset.offset.y < yMax && tileAndOffset.offset.y + tileAndOffset.getHeight(mosaic) >= yMin;
			if (xValid && yValid) {
				res.add(tileAndOffset.getDataAndOffset(mosaic, subIndex));
			}
		}
		return res;
	}
	
	/**
	 * Exact half-open containment: a tile at x 0 of width 512 covers x 0 to 511 only.
	 */
	private static List<DataAndOffset> getImagesPerPixel(Collection<DataAndOffset> allImages, int x, int y) {
		List<DataAndOffset> res = new ArrayList<>();
		for (DataAndOffset image : allImages) {
			if ( x >= image.offset.x && x < image.offset.x + image.data.getFullWidth()
				&& y >= image.offset.y && y < image.offset.y + image.data.getFullHeight()
				) {
				res.add(image);
			}
			
		}
		return res;
	}
	
	/**
	 * Distance from (x,y) to the nearest edge of the rectangle, negative outside it, clamped to at
	 * least 1 so every covering tile keeps a positive weight.
	 */
	static double distToSquare(double x, double y, double xRect, double yRect, double width, double height) {
		double xDist = Math.min(x - xRect, xRect + width - x);
		double yDist = Math.min(y - yRect, yRect + height - y);
		return Math.max(Math.min(xDist, yDist), 1);
	}
	
	/**
	 * Euclidean distance, used as both the numerator and denominator of the two-tile ramp.
	 */
	static double dist(double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
	}
	
	
	/**
	 * This function calculates the global offset of all the images from the
	 * relative offsets between neighbouring tiles.<br>
	 * It can work on multi channel images.
	 */
	public static Collection<TileIndexAndGlobalOffset> computeGlobalOffset(MosaicImage mosaic, final double correlationThreshold, StitchingErrorProcess invalidTileProcess, Executor executor, DoubleConsumer onProgress) {
		// Each entry is one seam between two neighbouring tiles. The factor 2 halves the reporting
		// rate, so 300 seams give an increment of 6.
		List<ImageToStitchMosaicRef> imagesToStitch = mosaic.getImageToStitch();
		// Progress is only dispatched every couple of relative offsets computed
		int countIncr = Math.max(1, 2 * imagesToStitch.size() / 100);
		
		// Start the computation of all the relative offsets of images
		if (executor != null) {
			CountDownLatch countDown = new CountDownLatch(imagesToStitch.size());
			AtomicInteger count = new AtomicInteger();
			for (ImageToStitchMosaicRef toStich : imagesToStitch) {
				executor.execute(() -> {
					// Force the computation of the relative offset
					toStich.getRelativeOffset();
					int curCount = count.incrementAndGet();
					if (onProgress != null && curCount % countIncr == 0) {
						onProgress.accept((double) curCount / imagesToStitch.size());
					}
					countDown.countDown();
				});
			}
			try {
				countDown.await();
			} catch(InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag so callers can still see the interruption after this
				// method returns.
				Thread.currentThread().interrupt();
			}
		}

		// calculate nodes and edges
		Map<MdaImage, TileIndexAndGlobalOffset> mapGlobalOffset = new HashMap<>();
		for (ImageToStitchMosaicRef toStich : imagesToStitch) {
			MdaImage tile1 = mosaic.getTile(toStich.getxTile1(), toStich.getyTile1());
			MdaImage tile2 = mosaic.getTile(toStich.getxTile2(), toStich.getyTile2());
			if(!mapGlobalOffset.containsKey(tile1)) {
				mapGlobalOffset.put(tile1, new TileIndexAndGlobalOffset(toStich.getTileIndex1(), correlationThreshold));
			}
			if(!mapGlobalOffset.containsKey(tile2)) {
				mapGlobalOffset.put(tile2, new TileIndexAndGlobalOffset(toStich.getTileIndex2(), correlationThreshold));
			}
			TileIndexAndGlobalOffset image1 = mapGlobalOffset.get(tile1);
			TileIndexAndGlobalOffset image2 = mapGlobalOffset.get(tile2);
			// add the relation in both tiles
			// addNeighboorImage ignores the relation if the correlation is too low
			ImageAndRelativeOffset imageAndRelativeOffset = new ImageAndRelativeOffset(image1, image2, toStich.getRelativeOffset(), toStich.getCorrelation());
			// The same relation is offered to both tiles; both use the same threshold, so either
			// both record it or neither does. A NaN correlation fails the >= test and is never
			// recorded.
			image1.addNeighboorImage(imageAndRelativeOffset);
			image2.addNeighboorImage(imageAndRelativeOffset);
		}

		// Compute a globally consistent set of tile positions : a least squares
		// alignment of all the relative offsets, iteratively discarding the seams
		// that break it the most (likely false matches).
		solveGlobalOffsets(mosaic, imagesToStitch, mapGlobalOffset, correlationThreshold);
		
		List<TileIndexAndGlobalOffset> res = new ArrayList<>(mapGlobalOffset.values());
		switch (invalidTileProcess) {
		case HIDE:
			// HIDE drops tiles whose seams all fell below the threshold; they would otherwise keep
			// positions not backed by any accepted match.
			res.removeIf(img -> img.neighboorImage.isEmpty());
			break;

		default:
			break;
		}
		return res;
	}

	/**
	 * Computes the global tile offsets from all the pairwise relative offsets by
	 * solving a global least squares alignment.
	 * <p>
	 * The nominal positions are fed to the solver and the seams are weighted by
	 * their correlation. Seams whose residual stays above {@link #OUTLIER_RESIDUAL_PX}
	 * once the alignment converged are considered false matches and dropped iteratively.
	 * If no seam reaches the correlation threshold, the nominal positions are used.
	 */
	private static void solveGlobalOffsets(MosaicImage mosaic, List<ImageToStitchMosaicRef> imagesToStitch, Map<MdaImage, TileIndexAndGlobalOffset> mapGlobalOffset, double correlationThreshold) {
		// Tile indexes follow the HashMap key order, which has no spatial meaning but stays
		// consistent within this call.
		List<MdaImage> tiles = new ArrayList<>(mapGlobalOffset.keySet());
		Map<MdaImage, Integer> tileIndex = new HashMap<>();
		for (int i = 0 ; i < tiles.size() ; i++) {
			tileIndex.put(tiles.get(i), i);
		}
		
		// Nominal positions from the stage displacement
		// Not all the tiles are present in each channel. Unavailable tiles start with an offset of (0,0) 
		double[] nominalX = new double[tiles.size()];
		double[] nominalY = new double[tiles.size()];
		for (ImageAndOffset imgOffset : mosaic.getImageAndOffset()) {
			Integer index = tileIndex.get(imgOffset.getImage());
			if (index != null) {
				nominalX[index] = imgOffset.getOffset().getX();
				nominalY[index] = imgOffset.getOffset().getY();
			}
		}
		
		GlobalOffsetSolver solver = new GlobalOffsetSolver(tiles.size(), imagesToStitch.size());
		int rejectedSeams = 0;
		for (ImageToStitchMosaicRef toStich : imagesToStitch) {
			PointInt relativeOffset = toStich.getRelativeOffset();
			double correlation = toStich.getCorrelation();
			// Rejected seams are only counted for the quality log and do not constrain the solver.
			if (relativeOffset == null || !Double.isFinite(correlation) || correlation < correlationThreshold) {
				rejectedSeams++;
				continue;
			}
			Integer index1 = tileIndex.get(mosaic.getTile(toStich.getxTile1(), toStich.getyTile1()));
			Integer index2 = tileIndex.get(mosaic.getTile(toStich.getxTile2(), toStich.getyTile2()));
			if (index1 != null && index2 != null) {
				solver.addSeam(index1, index2, relativeOffset.getX(), relativeOffset.getY(), correlation);
			}
		}
		
		// Without a single usable seam the stage positions are used, truncated towards zero by the
		// int cast.
		if (solver.getSeamCount() == 0) {
			Logger.log(ELogLevel.LOG_WARN, "Stitching : no seam reached the correlation threshold " + correlationThreshold + ", falling back to nominal tile positions");
			for (int i = 0 ; i < tiles.size() ; i++) {
				mapGlobalOffset.get(tiles.get(i)).setOffset(new PointInt((int) nominalX[i], (int) nominalY[i]));
			}
			return;
		}
		
		// pos[0] holds x and pos[1] holds y, both indexed by the tile indexes built above.
		double[][] pos = solver.solve(nominalX, nominalY);
		
		// Drop the worst outlier seams (likely false matches) while they degrade
		// the global alignment
		int maxDropped = Math.max(1, solver.getSeamCount() / 10);
		int droppedSeams = 0;
		for (int droppedSeam = 0 ; droppedSeam < maxDropped ; droppedSeam++) {
			GlobalOffsetSolver withoutWorst = solver.withoutWorstOutlier(pos[0], pos[1], OUTLIER_RESIDUAL_PX);
			if (withoutWorst == null) {
				break;
			}
			droppedSeams++;
			solver = withoutWorst;
			pos = solver.solve(nominalX, nominalY);
		}
		
		for (int i = 0 ; i < tiles.size() ; i++) {
			// Math.round rounds halves upward, so 12.5 gives 13 and -2.5 gives -2.
			mapGlobalOffset.get(tiles.get(i)).setOffset(new PointInt((int) Math.round(pos[0][i]), (int) Math.round(pos[1][i])));
		}
		
		// The total passed counts every seam, including those rejected before solving.
		logStitchingQuality(solver, pos, tiles.size(), imagesToStitch.size(), rejectedSeams, droppedSeams);
	}

	/**
	 * Residuals come from the final solver, so their count is the number of seams actually used.
	 * The warning can still fire when the drop limit was reached before every outlier was removed.
	 */
	private static void logStitchingQuality(GlobalOffsetSolver solver, double[][] pos, int tileCount, int seamCount, int rejectedSeams, int droppedSeams) {
		double[] residuals = solver.seamResiduals(pos[0], pos[1]);
		double maxResidual = 0;
		double sumResidual = 0;
		for (double residual : residuals) {
			maxResidual = Math.max(maxResidual, residual);
			sumResidual += residual;
		}
		double meanResidual = residuals.length == 0 ? 0 : sumResidual / residuals.length;
		Logger.log(ELogLevel.LOG_INFO, String.format(
				"Stitching : %d tiles, %d/%d seams used (%d below threshold, %d dropped as outliers), seam residual max %.2f px mean %.2f px",
				tileCount, residuals.length, seamCount, rejectedSeams, droppedSeams, maxResidual, meanResidual));
		if (maxResidual > OUTLIER_RESIDUAL_PX) {
			Logger.log(ELogLevel.LOG_WARN, String.format(
					"Stitching : worst seam is off by %.2f px, the mosaic may be misaligned there", maxResidual));
		}
	}
	
	/**
	 * One node of the seam graph: the tile's grid index, its global offset and its accepted
	 * neighbour relations. setOffset must run before the offset getters or getDataAndOffset are
	 * used, since offset starts as null.
	 */
	public static class TileIndexAndGlobalOffset {

		private PointInt tileIndex;
		private PointInt offset;
		/**
		 * Package-private so the HIDE filter in computeGlobalOffset can test it for emptiness.
		 */
		List<ImageAndRelativeOffset> neighboorImage = new ArrayList<>(); 
		private double correlationThreshold;

		public TileIndexAndGlobalOffset(PointInt tileIndex, double correlationThreshold) {
			super();
			this.tileIndex = tileIndex;
			this.correlationThreshold = correlationThreshold;
		}
		
		/**
		 * For a multi-channel tile the channel subIndex is taken; the returned object shares this
		 * tile's offset instance.
		 */
		public DataAndOffset getDataAndOffset(MosaicImage mosaic, int subIndex) {
			MdaImage image = mosaic.getTile(tileIndex.getX(), tileIndex.getY());
			MdaImage subImage;
			if(image instanceof MultiChannelImage) {
				subImage = image.getSrcImages().get(subIndex);
			}
			else subImage = image;
			return new DataAndOffset(subImage.getData(), offset);
		}

		public void addNeighboorImage(ImageAndRelativeOffset imageAndRelativeOffset) {
			// Relations below the threshold are silently ignored, which is what leaves a tile
			// empty for HIDE.
			if(imageAndRelativeOffset.correlation >= correlationThreshold) {
				this.neighboorImage.add(imageAndRelativeOffset);
			}
		}

		public int getOffsetX() {
			return offset.getX();
		}

		public int getOffsetY() {
			return offset.getY();
		}
		
		/**
		 * The tile itself is not consulted: every tile is taken to have the mosaic's tile size.
		 */
		public int getWidth(MosaicImage mosaic) {
			return mosaic.getTileWidth();
		}

		public int getHeight(MosaicImage mosaic) {
			return mosaic.getTileHeight();
		}

		public void setOffset(PointInt offset) {
			this.offset = offset;
		}

		
		@Override
		public String toString() {
			return "ImageAndGlobalOffset [index=" + tileIndex + ", offset=" + offset
					+ "]";
		}
	}
	
	/**
	 * A data and its offset
	 */
	private static class DataAndOffset {
		/**
		 * Pixel source of one tile; offset is its position in stitched coordinates after the shift
		 * in mergeImages.
		 */
		private ImageData data;
		private PointInt offset;
		
		public DataAndOffset(ImageData data, PointInt offset) {
			super();
			this.data = data;
			this.offset = offset;
		}

		@Override
		public String toString() {
			return "(" + offset.toString() + ",(" + data.getFullWidth() + "," + data.getFullHeight() + ")";
		}
	}
	
	/**
	 * An image and an offset relative to another image
	 */
	private static class ImageAndRelativeOffset {
		/**
		 * One seam shared by both of its tiles; its correlation decides whether each tile records
		 * it.
		 */
		private TileIndexAndGlobalOffset image1;
		private TileIndexAndGlobalOffset image2;
		private PointInt offset;
		private double correlation;
		
		public ImageAndRelativeOffset(TileIndexAndGlobalOffset image1, TileIndexAndGlobalOffset image2,
				PointInt offset, double correlation) {
			super();
			this.image1 = image1;
			this.image2 = image2;
			this.offset = offset;
			this.correlation = correlation;
		}

		@Override
		public String toString() {
			return "ImageAndRelativeOffset [index1=" + image1.tileIndex + ", index2=" + image2.tileIndex
					+ ", offset=" + offset + ", correlation=" + correlation + "]";
		}
	}
}
