package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.dataProcessor.StackDataProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * A GenericStackImage is a MdaImage where the behaviour doesn't depends on the specific source images
 * but rather computed in the processor. It can handle 1 or more images. 
 * It is composed of one or more source images taken into account by an external method that process them and generate Tags and ImageData
 */
public abstract class GenericStackImage<T extends StackDataProcessor> extends MdaStackImageImpl{

	final T processor;
	private boolean loadedFromDisk = false;
	public GenericStackImage(T processor,int stackSize, ImageIndex imageIndex) {
		// Size and depth start at 0 and the stack is empty. Everything else comes from the source
		// images and the processor.
		super(new MdaImage[stackSize], 0,0,0,0, imageIndex,false);		
		if(processor == null) throw new IllegalArgumentException("DataProcessor cannot be null");
		this.processor =processor;
	}

	/**
	 * If the processor needs the whole stack, the data is valid only when dataCompleted returns true.
	 * Otherwise it's valid as soon as at least one src image is available.
	 */
	@Override
	public boolean isDataValid() {
		if(processor == null) return false;
		if(isLoadedFromDisk()) return true;
		boolean allStackNeeded = processor.isAllStackNeeded();
		// A processor that needs the whole stack waits for completion. Any other processor is
		// valid once one source image is in.
		return (isDataCompleted() && allStackNeeded) || (!allStackNeeded &&  getStackImageReceived() > 0);
	}

	/**
	 * Returns true when all the src images are received and the data is available (in memory, weak reference only, or saved)
	 */
	@Override
	public boolean isDataCompleted() {
		synchronized (srcLock) {
			if(isLoadedFromDisk()) return true;
			boolean allStacks = getStackImageReceived() == getSrcImagesSize();
			boolean dataNonNull = this.data != null;
			boolean useOnlyWeakRef = isUseOnlyWeakRef();
			boolean saved = isSaved();
			boolean ioNonNull = getImageLoaderSaver() != null;
			// Completion also accepts weak-reference-only data, or a saved copy that an image
			// loader can reload.
			return allStacks && (dataNonNull || useOnlyWeakRef || (saved && ioNonNull));		
		}
	}
	private boolean isLoadedFromDisk() {
		// The disk flag only counts while the image is still saved and a loader exists.
		return loadedFromDisk && isSaved() && getImageLoaderSaver() != null;
	}
	
	public void setLoadedFromDisk() {
		loadedFromDisk = true;
	}
	
	@Override
	public double dataProgress() {
		if(isLoadedFromDisk()) return 1;
		return (double)getStackImageReceived() / (double)getSrcImagesSize();
	}

	@Override
	public JSONObject getTags(){
		JSONObject tags = super.getTags();
		// Tags come from the processor only when the superclass has none and the image was not
		// loaded from disk. A JSON failure returns null.
		if(tags == null && !isLoadedFromDisk()){
			try{
				tags = processor.processTags(getSrcImages());
			} catch(JSONException e){e.printStackTrace();}
		}
		return tags;
	}
	

}
