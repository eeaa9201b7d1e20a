package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.stackImage.postAcquisition.MdaStackImage;
import basicElement.mda.summary.MdaSummary;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data processor producing stack images built from several source images.
 */
public interface StackDataProcessor extends DataProcessor{
	/**
	 * Decides whether the stack image must hold every source or can fold them in as they arrive.
	 */
	boolean isAllStackNeeded();//if false, no need to keep all the stack in memory, process progressively. if true, process the complete stack

	/**
	 * Builds an empty stack sized for its sources, with tags deep copied from the added image so
	 * later tag edits do not reach the source.
	 */
	@Override	
	default MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData){
		ImageIndex srcIndex = imageAdded.getImageIndex();
		int srcSize = getSrcSize(srcSummary, srcIndex, newImageIndex);		
		MdaStackImage stackImage = createStackImage(srcSummary, imageAdded, srcSize);
		// Temporary images keep only weak references to their sources.
		stackImage.setUseOnlyWeakRef(tempData);
		try {
			JSONObject tags = imageAdded.getTags();
			JSONObject newTags;
			if (tags==null) {
				newTags = new JSONObject();
				imageAdded.getTags();
			} 
			else {
				newTags = new JSONObject(tags.toString());//clone to unlink memory with reference
			}
			stackImage.setTags(newTags);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return stackImage;
	}

	
	
	/*
	 * add or change some tags of the stack image linked to the process, from the added source image
	 */
	default void processTags(MdaImage addedImage, JSONObject tags) throws JSONException {}
	
	/*
	 * build the tags of the output image from the source images:
	 * the first non null tags are cloned as a baseline, then each source image updates them
	 */
	default JSONObject processTags(List<MdaImage> srcImages) throws JSONException {
		JSONObject tags = null;
		for (MdaImage srcImage : srcImages) {
			if (srcImage==null) {
				continue;
			}
			if (tags==null) {//baseline image
				JSONObject srcTags = srcImage.getTags();
				if (srcTags!=null) {
					tags = new JSONObject(srcTags.toString());//clone to unlink memory with reference
				}
			}
			if (tags!=null) {
				processTags(srcImage, tags);
			}
		}		
		return tags;
	}
	
	/*
	 * index of the src that must be added to the stack image
	 */
	int getSrcIndex(MdaSummary srcSummary, MdaImage srcImage, ImageIndex imageIndex);

	/*
	 * create a new stack image
	 */
	MdaStackImage createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize);
	
	/*
	 * number of src images of the stack image
	 */
	int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex newImageIndex);
	
	/**
	 * Each image to update that is a stack gets the added image placed at its slot, then tags
	 * updated; other image types are ignored.
	 */
	@Override
	default void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
		for (MdaImage imageToUpdate : imagesToUpdate) {
			MdaStackImage stackImage = null;
			if (imageToUpdate instanceof MdaStackImage) {
				stackImage = (MdaStackImage)imageToUpdate;
				stackImage.setSrc(imageAdded, getSrcIndex(srcSummary, imageAdded, stackImage.getImageIndex()));
				try {
					JSONObject tags = stackImage.getTags();
					if (tags!=null) {
						processTags(imageAdded, tags);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * After a reload, reattaches each source image to every reloaded stack its index maps to,
	 * skipping slots outside the stack's source range.
	 */
	public default void restoreSrcImages(MdaSummary srcSummary, MdaSummary curSummary, Map<ImageIndex, MdaImage> reloadedImagePerIndex, MdaImageCollection srcImages) {
		if (srcImages==null) {
			return;
		}
		srcImages.forEach(srcImage->{
			if (srcImage==null) {
				return;
			}
			List<ImageIndex> newIndexes = processIndex(srcSummary, srcImage.getImageIndex(), curSummary);
			if (newIndexes == null) {
				return;
			}
			for (ImageIndex newIndex : newIndexes) {
				MdaImage reloadedImage = reloadedImagePerIndex.get(newIndex);
				if (reloadedImage instanceof MdaStackImage stackImage) {
					int srcIndex = getSrcIndex(srcSummary, srcImage, stackImage.getImageIndex());
					// Out of range slots are skipped instead of throwing, so a changed stack size
					// does not stop the reload.
					if (srcIndex>=0 && srcIndex<stackImage.getSrcImagesSize()) {
						stackImage.setSrc(srcImage, srcIndex);
					}
				}
			}
		});
	}
}
