/*
 * Stack processor where one set of sources yields several output images, one per sibling.
 * processImage first registers the new source in each image to update. It then checks that every
 * source of every sibling is present and completed, and only then calls processSrcImage once. The
 * returned array is spread over the images in list order. Reloaded images get their sources
 * restored, and siblings are relinked by regrouping them through processIndex.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageMultiAllInOne;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public interface StackDataProcessorMultiAllInOne extends StackDataProcessor{
	/**
	 * 
	 * @param sequenceNum
	 * @param index
	 * @param srcImage
	 * @return one data per image to update
	 */
	ImageData[] processSrcImage(int sequenceNum, ImageIndex index, List<MdaImage> srcImage);

	@Override
	default boolean isAllStackNeeded() {
		return true;
	}

	@Override
	default GenericStackImageMultiAllInOne createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize) {
		return new GenericStackImageMultiAllInOne(this, srcSize, null);		
	}
	
	@Override
	default MdaImage reloadImage(MdaSummary srcSummary, MdaSummary curSummary, ImageIndex newImageIndex, JSONObject savedTags, boolean tempImage) {
		// A reloaded image has no triggering source, so null is passed and the new index stands in
		// for the source index when sizing the stack.
		GenericStackImageMultiAllInOne stackImage = createStackImage(srcSummary, null, getSrcSize(srcSummary, newImageIndex, newImageIndex));
		stackImage.setIndex(newImageIndex);
		stackImage.setUseOnlyWeakRef(tempImage);
		stackImage.setLoadedFromDisk();
		stackImage.setTags(savedTags);
		return stackImage;
	}
	
	
	@Override
	default void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
		// The super call must come first: it stores imageAdded in each stack image's sources, and
		// the completeness check below depends on that.
		StackDataProcessor.super.processImage(srcSummary, imageAdded, curSummary, imagesToUpdate, newDataSet, executor, onProgress);
		
		boolean dataCompleted = true;
		Iterator<MdaImage> siblingIte = imagesToUpdate.iterator();
		MdaImage imageLast = null;
		// Stops at the first missing or incomplete source. A stack with a null slot is still
		// waiting for acquisition, so nothing is computed yet.
		while(dataCompleted && siblingIte.hasNext()) {
			imageLast = siblingIte.next();
			Iterator<MdaImage> srcIte = imageLast.getSrcImages().iterator();
			while(dataCompleted && srcIte.hasNext()) {
				MdaImage srcImage = srcIte.next();
				dataCompleted &= srcImage!=null && srcImage.isDataCompleted();//null : source data not completely acquired
			}
		}
		if (dataCompleted && imageLast!=null) {
			// The last sibling's sources and index drive the single computation. processedDatas
			// must have at least as many entries as imagesToUpdate, because element i goes to the
			// i-th image.
			ImageData[] processedDatas = processSrcImage(imageLast.getSequenceNum(), imageLast.getImageIndex(), imageLast.getSrcImages());	
			
			linkSiblings(imagesToUpdate);
			int index = 0;
			for (MdaImage image : imagesToUpdate) {
				image.setData(processedDatas[index]);
				index++;
			}
		}
	}
	
	default void linkSiblings(List<MdaImage> siblings) {
		// Each sibling receives the same list, so all of them share one view of the group.
		if (isSiblingImage()) {
			for (MdaImage image : siblings) {
				image.setSiblingImages(siblings);
			}
		}
	}
	
	@Override
	default void imagesReloaded(MdaSummary srcSummary, MdaSummary curSummary, List<MdaImage> reloadedImages, MdaImageCollection srcImages) {
		Map<ImageIndex, MdaImage> imagePerIndex = new HashMap<ImageIndex, MdaImage>();
		for (MdaImage image : reloadedImages) {
			imagePerIndex.put(image.getImageIndex(), image);
		}
		restoreSrcImages(srcSummary, curSummary, imagePerIndex, srcImages);
		
		if (!isSiblingImage()) {
			return;
		}
		Set<ImageIndex> alreadyLinked = new HashSet<ImageIndex>();
		for (MdaImage image : reloadedImages) {
			// Images already placed in a group are skipped, so each group is built once even
			// though every member lists the others.
			if (!alreadyLinked.add(image.getImageIndex())) {
				continue;
			}
			List<ImageIndex> siblingIndexes = processIndex(srcSummary, image.getImageIndex(), curSummary);
			if (siblingIndexes == null) {
				continue;
			}
			List<MdaImage> siblings = new ArrayList<MdaImage>();
			for (ImageIndex siblingIndex : siblingIndexes) {
				MdaImage sibling = imagePerIndex.get(siblingIndex);
				if (sibling != null) {
					siblings.add(sibling);
					alreadyLinked.add(siblingIndex);
				}
			}
			// A lone image has no sibling to link. Sorting by getNum restores a stable order,
			// since the reloaded list may come in any order.
			if (siblings.size() > 1) {
				Collections.sort (siblings, (i1, i2) -> Integer.compare(i1.getNum(), i2.getNum()));
				linkSiblings(siblings);
			}
		}
	}
	
	boolean isSiblingImage();

}
